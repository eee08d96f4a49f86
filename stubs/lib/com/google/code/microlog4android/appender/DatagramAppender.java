/*
 * A small working replacement of microlog4android's DatagramAppender: after open(), sends each formatted line
 * as one UDP datagram to the set address and port, from a background thread (so logging on the UI thread
 * works).
 */
package com.google.code.microlog4android.appender;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatagramAppender extends Appender {

	private String ip = "127.0.0.1";
	private int port;
	private DatagramSocket socket;
	private ExecutorService sender;

	public void setIP(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public synchronized void open() throws IOException {
		if (socket == null) {
			socket = new DatagramSocket();
			sender = Executors.newSingleThreadExecutor();
		}
		super.open();
	}

	@Override
	protected void write(String line) throws IOException {
		final byte[] data = line.getBytes("UTF-8");
		sender.execute(new Runnable() {
			public void run() {
				try {
					socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(ip, port)));
				} catch (IOException e) {
					System.err.println("DatagramAppender: " + e);
				}
			}
		});
	}
}
