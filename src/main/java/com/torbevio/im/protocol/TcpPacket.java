/*
 * Pairs one received frame, in the form Packet.decode reads, with the address it came from; both
 * are fixed at construction.
 */
package com.torbevio.im.protocol;

import java.net.SocketAddress;

/**
 * 从服务器收到的一个完整数据包（包头 + 包体）
 */
public class TcpPacket {

	private final SocketAddress address;
	private final byte[] data;

	public TcpPacket(SocketAddress address, byte[] data) {
		this.address = address;
		this.data = data;
	}

	public SocketAddress getAddress() {
		return address;
	}

	public byte[] getData() {
		return data;
	}
}
