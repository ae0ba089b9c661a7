/*
 * Converts between a Packet and its wire frame. encode writes the five header bytes, taking
 * version and client type from ProtocolConstant, and appends the UTF-8 body. decode reads only the
 * command and body length back, skipping the first two header bytes.
 */
package com.torbevio.im.protocol;

import com.peldenia.dt.commons.ProtocolConstant;

import java.nio.charset.Charset;

/**
 * 协议包：5字节包头 + 包体
 * 包头：协议版本、客户端类型、命令、包体长度（第3、4字节，无符号大端）；包体为UTF-8编码的JSON，可以为空
 */
public class Packet {

	public static final int HEADER_LENGTH = 5;
	/**
	 * 包头只有两个字节放包体长度
	 */
	public static final int MAX_BODY_LENGTH = 0xFFFF;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final int command;
	private final String body;

	public Packet(int command, String body) {
		this.command = command;
		this.body = body;
	}

	/**
	 * 解析一个完整的数据包（包头 + 包体）
	 *
	 * @param data
	 * @return
	 */
	public static Packet decode(byte[] data) {
		// Big-endian unsigned length, e.g. bytes 0x01 0x2C give 256 + 44 = 300.
		int bodyLength = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
		// A zero length yields a null body, so an empty-string body comes back as null.
		String body = bodyLength == 0 ? null : new String(data, HEADER_LENGTH, bodyLength, UTF_8);
		return new Packet(data[2] & 0xFF, body);
	}

	public byte[] encode() {
		byte[] content = body == null ? new byte[0] : body.getBytes(UTF_8);
		// The limit counts UTF-8 bytes, not characters, and most Chinese characters take three
		// bytes each.
		if (content.length > MAX_BODY_LENGTH) {
			throw new IllegalArgumentException("packet body too long: " + content.length);
		}
		byte[] data = new byte[HEADER_LENGTH + content.length];
		data[0] = (byte) ProtocolConstant.PROTOCOL_VERSION;
		data[1] = (byte) ProtocolConstant.CLIENT_TYPE;
		data[2] = (byte) command;
		data[3] = (byte) (content.length >> 8);
		data[4] = (byte) content.length;
		System.arraycopy(content, 0, data, HEADER_LENGTH, content.length);
		return data;
	}

	public int getCommand() {
		return command;
	}

	public String getBody() {
		return body;
	}
}
