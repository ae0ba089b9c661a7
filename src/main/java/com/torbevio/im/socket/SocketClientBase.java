/*
 * Runs a TCP client on three daemon threads. The receiver is this Runnable: it connects through
 * reset and reads framed packets. A dispatch thread drains receiveQueue into onPushMessage, and a
 * send thread writes encoded packets taken from sendQueue. Each frame has a 5-byte header whose
 * bytes 3 and 4 hold the body length. Subclasses supply the network checks, the sleep hook and the
 * connect, disconnect, error and message callbacks. stop sets stoped, closes the channel and
 * interrupts the threads so their loops end.
 */
package com.torbevio.im.socket;

import com.torbevio.im.protocol.Packet;
import com.torbevio.im.protocol.TcpPacket;
import com.torbevio.im.utils.LogUtil;
import com.torbevio.im.utils.StringUtil;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 这个类主要用来接收服务器的返回
 *
 */
public abstract class SocketClientBase implements Runnable{

	private final static String TAG = SocketClientBase.class.getSimpleName();
	public static final long SLEEP_TIME = 5000;
	protected Thread receiverT;//接收
	/**
	 * 网络连接时长
	 */
	protected static int connectTimeout = 10;
	protected Thread dispatchWorker;//本类的数据，派发
	private SendPacketTask sendTask;
	protected Thread sendWorker;//发送的线程
	
	/**
	 * The limit of buffer marks how much of the current frame is still to be read: 5 while reading
	 * the header, then 5 plus the body length while reading the body.
	 */
	protected ByteBuffer buffer;
	protected byte[] bufferArray;
	
	protected DispatchPacketTask dispatchTask;
	
	protected SocketChannel channel;
	
	protected long lastSent=0;//上一次发送数据的时间
	protected int remotePort = 9966;
	protected String remoteAddress = null;
	protected ConcurrentLinkedQueue<TcpPacket> receiveQueue = new ConcurrentLinkedQueue<TcpPacket>();//接收的消息
	protected LinkedBlockingQueue<Packet> sendQueue = new LinkedBlockingQueue<Packet>();//发送的消息

	/**
	 * This is only the starting size; ensureCapacity replaces the array when a frame needs more,
	 * and later frames keep using the larger array.
	 */
	protected int bufferSize = 5005;

	/**
	 * Starts true so the first reset opens a connection, and is set back to true after any
	 * receiver error so that the next loop reconnects.
	 */
	protected boolean needReset = true;
	protected boolean started = false;
	/**
	 * Marked volatile because all three threads test it in their loop conditions while stop writes
	 * it from another thread.
	 */
	protected volatile boolean stoped=false;//线程是否已经中止了
	
	public abstract void onNetworkError();
	
	public abstract boolean hasNetworkConnection();
	
	public abstract void trySystemSleep();
	
	public abstract void onPushMessage(TcpPacket message);
	
	public abstract void onDisconnected() ;
	
	public abstract void onConnected();
	
	public SocketClientBase(String serverAddr,int serverPort, int connectTimeout) throws Exception {
		if (serverAddr == null|| serverAddr.trim().length() == 0) {
			throw new IllegalArgumentException("server address illegal: " + serverAddr);
		}
		this.remoteAddress = serverAddr;
		this.remotePort = serverPort;
		// connectTimeout is static, so constructing another instance changes the timeout for every
		// instance. The value is in seconds.
		SocketClientBase.connectTimeout = connectTimeout;
	}
	
	private synchronized void init() {
		// A limit of 5 makes the first reads fill only the header, from which hasPacket learns the
		// body length.
		bufferArray = new byte[bufferSize];
		buffer = ByteBuffer.wrap(bufferArray);
		((Buffer) buffer).limit(5);//先读5字节的包头
	}
	
	/**
	 * 重新连接
	 *
	 * @throws Exception
	 */
	protected synchronized void reset() throws Exception {

		// Does nothing once connected. With no network it sleeps 5 s and returns with needReset
		// still true, so a later call tries again.
		if (needReset) {
			LogUtil.i(TAG, "reset connect...");
			LogUtil.logFile(TAG, "reset connect...");
			if (hasNetworkConnection()) {
				channel = SocketChannel.open();
				channel.configureBlocking(true);
				// The timeout is given in seconds and converted here, so 10 becomes 10000 ms.
				channel.socket().connect(new InetSocketAddress(remoteAddress, remotePort), connectTimeout * 1000);
				channel.socket().setSoTimeout(5000);//自动断开前需等待数据接收的时间，毫秒为单位
				needReset = false;
				onConnected();
			} else {
				LogUtil.logFile(TAG, "reset : no network, wait...");
				try {
					Thread.sleep(SLEEP_TIME);//没有网络就睡眠
				} catch (Exception e) {
					
				}
			}

		}
	}
	
	/**
	 * 启动连接
	 *
	 * @throws Exception
	 */
	public synchronized void start() throws Exception {
		//连接开始
		LogUtil.i(TAG,"Tcp client connect start....");
		LogUtil.logFile(TAG,"Tcp client connect start....");
		if (started) {
			LogUtil.i(TAG, "Tcp client already started....");
			LogUtil.logFile(TAG,"Tcp client already start....");
		} else {
			stoped = false;
			init();
			//开启读取数据线程
			receiverT = new Thread(this, "TCP-CLIENT-RECEIVER");
			receiverT.setDaemon(true);

			// start holds the thread's monitor across start() and wait(), and run takes the same
			// monitor before calling notifyAll. The notification therefore cannot arrive before
			// start is waiting, and start goes on only once the receiver is running.
			synchronized (receiverT) {
				receiverT.start();
				receiverT.wait();
			}
			//开启内部消息派发任务和相关线程
			dispatchTask = new DispatchPacketTask();

			dispatchWorker = new Thread(dispatchTask, "TCP-CLIENT-WORKER");//消息派发线程
			dispatchWorker.setDaemon(true);
			// The dispatch thread uses the same handshake; the send thread below is started
			// without waiting for it.
			synchronized (dispatchWorker) {
				dispatchWorker.start();
				dispatchWorker.wait();
			}
			sendTask = new SendPacketTask();
			sendWorker = new Thread(sendTask, "TCP-CLIENT-SEND-WORKER");
			sendWorker.setDaemon(true);
			synchronized (sendWorker) {
				sendWorker.start();
			}
			started = true;
		}
	}
	
	/**
	 * Closes only the socket, leaving channel assigned and needReset unchanged. The receiver's
	 * next read then fails and goes through its error path.
	 */
	public void closeSocket() {
		if (channel != null) {
			try {
				channel.socket().close();
			} catch (Exception e) {//关闭套接字失败
				LogUtil.i(TAG, "close failed:" + e.getMessage());
			}
		}
	}
	/**
	 * 停止socket client 包括关闭channel, socket，中止线程...
	 */
	public synchronized void stop(){
		LogUtil.i(TAG,"Tcp client stop....");
		LogUtil.logFile(TAG,"Tcp client stop....");
		// This is set before closing and interrupting, so each thread sees it when its blocking
		// call is broken and leaves its loop.
		stoped = true;
		if(channel !=null){
			try {
				channel.socket().close();
			} catch (Exception e) {
				LogUtil.i(TAG,"close failed:"+e.getMessage());
			}
			try {
				channel.close();
			} catch (Exception e) {
				LogUtil.i(TAG,"close failed:"+e.getMessage());
			}
		}
		channel=null;
		
		// Interrupts wake the threads from sleep, wait and sendQueue.take. A receiver blocked in a
		// read is freed by the channel close above.
		if(receiverT!=null){
			try {
				receiverT.interrupt();
			} catch (Exception e) {
				LogUtil.i(TAG,"interrupt  receiverT failed"+e.getMessage());	
			}
		}
		
		if(dispatchWorker!=null){
			try {
				dispatchWorker.interrupt();
			} catch (Exception e) {
				LogUtil.i(TAG,"interrupt dispatchWorker failed"+e.getMessage());	
			}
		}
		if(sendWorker!=null){
			try {
				sendWorker.interrupt();
			} catch (Exception e) {
				LogUtil.i(TAG,"interrupt sendWorker failed"+e.getMessage());	
			}
		}
		
		// Clearing started lets a later start create new threads. onDisconnected runs even if
		// start was never called.
		started=false;
		onDisconnected();
	}
	
	@Override
	public void run() {
		LogUtil.i(TAG, "receive thread start...");
		synchronized (receiverT) {
			receiverT.notifyAll();
		}
		while (!stoped) {
			try {
				if (hasNetworkConnection()) {
					reset();//连接
					receiveData();//接收数据和唤醒派发
				} else {
					try {
						trySystemSleep();
						Thread.sleep(SLEEP_TIME);//网络不给力。。。。
						LogUtil.i(TAG,"no network , sleep ..SLEEP_TIME ..ms");
					} catch (Exception e) {
					}
					continue;
				}
			} catch (Exception e) {
				// Any failure in reset or receiveData lands here: the channel is dropped and the
				// next pass reconnects.
				this.needReset = true;
				onSocketError();
				LogUtil.e(TAG,"socket exception:"+e.getMessage());
				LogUtil.logFile(TAG,"socket exception:"+e.getMessage());
			} finally {
				// Waits 2 s before retrying whenever a reconnect is pending, either after an error
				// or after reset found no network.
				if (needReset) {
					try {
						trySystemSleep();
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	private void onSocketError() {
		LogUtil.d(TAG, "close socket");
		LogUtil.logFile(TAG,"close socket");
		// Each close step ignores its own failure so the later steps still run. onNetworkError is
		// reported only when there was a channel to drop.
		if (channel != null) {
			try {
				channel.finishConnect();
			} catch (Exception ignore) {
			}
			try {
				channel.socket().close();
			} catch (Exception ignore) {
			}
			try {
				channel.close();
			} catch (Exception ignore) {
			}
			channel = null;
			onNetworkError();//连接失败
		}
	}
	
	/**
	 * 接收传输数据
	 * @throws Exception
	 */
	private void receiveData() throws Exception {
		// One call may span many reads. hasPacket widens the limit after the header so that the
		// body is read into the same buffer.
		while (!hasPacket()) {//直到读完一个packet
			LogUtil.d(TAG, "receive thread loop");
			int len = channel.read(buffer);//以为没有数据而阻塞，既read函数会等到有数据可读或发生异常时才会返回
			// A negative count means the peer closed the stream. Throwing sends run down its error
			// path, which reconnects.
			if (len < 0) {
				channel.close();
				//对端调用了shutdown()或close()
				LogUtil.e(TAG,"connect is disconnected by server");
				LogUtil.logFile(TAG,"connect is disconnected by server");
				throw new Exception("end of stream");
			}
			if(hasPacket()){
				break;
			}
			
			// Backs off 200 ms between partial reads while the queue is drained or the network is
			// gone.
			if(receiveQueue.isEmpty()||!hasNetworkConnection()){//已处理完或没有网络，则休息一下，主要防止return太快
				try {
					trySystemSleep(); 
					Thread.sleep(200);	
				} catch (Exception e) {
				}
			}
			
		}
		// position equals the frame length. For example, a 300-byte body gives 5 + 300 = 305 bytes
		// copied.
		byte[] recvData = new byte[buffer.position()];
		System.arraycopy(bufferArray, 0, recvData, 0, buffer.position());//Copies an array from the specified source array, beginning at the specified position，to the specified position of the destination array
		// The bytes are copied out because buffer is cleared and limited to 5 right after, and
		// bufferArray is then reused for the next header.
		TcpPacket packet = new TcpPacket(channel.socket().getRemoteSocketAddress(), recvData);
		((Buffer) buffer).clear();
		((Buffer) buffer).limit(5);
		enqueue(packet);//加入到待处理的队列。。。
		dispatchTask.wakeup();//唤醒派发线程
		LogUtil.d(TAG, "wake up dispatch message");
		LogUtil.logFile(TAG,"wake up dispatch message");
	}
	
	/**
	 *有数据包
	 *
	 * @return
	 */
	private boolean hasPacket() {
		boolean hasOne = false;
		if (buffer.limit() == 5) {
			if (!buffer.hasRemaining()) {
				//包头第3、4字节为包体长度
				int bodyLength = ByteBuffer.wrap(bufferArray, 3, 2).getChar();
				// bodyLength comes from bytes 3 and 4 read big-endian as an unsigned 16-bit value
				// from 0 to 65535. For example, 0x01 0x2C gives 300 and a limit of 305. Zero means
				// a header-only frame; otherwise this returns false so the read loop continues
				// into the body.
				if (bodyLength == 0) {
					hasOne = true;
				} else {
					ensureCapacity(5 + bodyLength);
					((Buffer) buffer).limit(5 + bodyLength);
				}
			}

		} else {
			// The body phase ends once position reaches 5 plus the body length.
			if (!buffer.hasRemaining()) {//全部读取完
				hasOne = true;
			}
		}
		return hasOne;
	}

	/**
	 * 保证缓冲区能容纳整个数据包，已读取的数据保留
	 *
	 * @param capacity
	 */
	private void ensureCapacity(int capacity) {
		// The buffer only grows. Bytes already read, which is the header, are copied over and
		// position is restored. The limit is set by hasPacket right after.
		if (capacity > bufferArray.length) {
			int position = buffer.position();
			byte[] larger = new byte[capacity];
			System.arraycopy(bufferArray, 0, larger, 0, position);
			bufferArray = larger;
			buffer = ByteBuffer.wrap(bufferArray);
			((Buffer) buffer).position(position);
		}
	}
	
	
	/**
	 * null packets are dropped. sendQueue is unbounded, so offer does not block the caller.
	 */
	public void addToSendQueue(Packet packet) throws Exception {//添加到队列，准备发送
		if (packet != null) {
			sendQueue.offer(packet);
		}
	}
	
	/**
	 * 添加到队列中
	 * 
	 * @param message
	 * @return
	 */
	protected boolean enqueue(TcpPacket message) {
		boolean ret = this.receiveQueue.add(message);
		try {
			LogUtil.d(TAG, "enqueue:"+ StringUtil.getHexString(message.getData()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 从队列中拿消息出来 。
	 * @return
	 */
	protected TcpPacket dequeue() {
		TcpPacket ret = receiveQueue.poll();//取出这个队列的第一个元素，如果这个队列为空，就返回null
		if (ret != null) {
			try {
				LogUtil.d(TAG, "dequeue:"+ StringUtil.getHexString(ret.getData()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	
	/**
	 * 消息派发的类
	 *
	 */
	private class DispatchPacketTask implements Runnable {

		/**
		 * Records a wakeup that came while the thread was not waiting, so it is not lost. Several
		 * wakeups collapse into one, which is enough because handleEvent drains the whole queue.
		 */
		private boolean pending = false;//有未处理的唤醒

		@Override
		public void run() {
			synchronized (dispatchWorker) {//通知start()派发线程已启动
				dispatchWorker.notifyAll();
			}
			// Drains once before the first wait, then alternates between waiting and draining. An
			// exception escaping handleEvent ends the loop.
			while (!stoped) {
				try {
					
					LogUtil.d(TAG, "handle  message event start");
					handleEvent();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				} finally {
					waitMsg();
				}
			}
		}

		/**
		 * 线程自身  等待消息
		 */
		private void waitMsg() {//阻塞消息派发线程
			synchronized (this) {
				try {
					LogUtil.d(TAG, "handle  message  wait");
					// Looping on pending keeps a spurious wakeup from starting a drain. An
					// interrupt from stop leaves the wait, and run then checks stoped.
					while (!pending) {
						wait();
					}
					pending = false;
				} catch (InterruptedException e1) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 唤醒当前消息派发线程
		 */
		private void wakeup() {
			synchronized (this) {
				LogUtil.d(TAG, "handle  message  notify all");
				pending = true;
				notifyAll();
			}
		}
			
		/**
		 * 消息通知
		 * @throws Exception
		 */
		private void handleEvent() throws Exception {
			while (true) {
				TcpPacket message = dequeue();
				if (message == null) {
					break;
				} else {
					//交给代码处理
					try {
						// Failures are caught per message, so the remaining packets are still
						// delivered.
						onPushMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			LogUtil.d(TAG, "no  message...");

		}
	}
	
	/**
	 * 发送消息的类
	 *
	 */
	private class SendPacketTask implements Runnable {

		@Override
		public void run() {
			while (!stoped) {
				try {
					// Blocks until a packet is queued. An interrupt from stop throws here, and the
					// loop then checks stoped again.
					Packet sendMessage = sendQueue.take();
					byte[] data = sendMessage.encode();
					LogUtil.d(TAG, "send packet task wake up:"+StringUtil.getHexString(data));
					LogUtil.logFile(TAG,"send packet task wake up");
					send(data);
				} catch (Exception e) {
				}
			}

		}

		public void send(byte[] data) {
			// When the channel is missing or not connected, the packet already taken from the
			// queue is not written.
			if (data != null && channel != null && channel.isOpen() && channel.isConnected()&& channel.socket().isConnected()) {
				ByteBuffer bb = ByteBuffer.wrap(data);
				// write may send only part of the buffer, so it repeats until every byte is out. A
				// failure abandons the rest of this packet.
				while (bb.hasRemaining()) {//判断有无未读取的数据
					try {
						channel.write(bb);
						channel.socket().getOutputStream().flush();
						lastSent = System.currentTimeMillis();
					} catch (Exception e) {
						LogUtil.e(TAG, "send failed:" + e.getMessage());
						LogUtil.logFile(TAG, "send failed:" + e.getMessage());
						break;
					}
				}
			}
		}
	}
	
}
