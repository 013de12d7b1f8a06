package com.syvilia.sct.simulation.yet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.syvilia.sct.simulation.yet.writer.YETWriter;
import com.syvilia.sct.simulation.yet.writer.YETWriterException;

/**
 * Serves the trace on a TCP port of 127.0.0.1: reads the lines of one connection after the other,
 * and sends messages to the connection it reads (dropped while there is none).
 */
public class YETTCPMessagePort extends YETAbstractMessagePort implements IYETMessageSender {

	protected final int port;

	protected final YETWriter writer = new YETWriter();

	protected ServerSocket server;

	protected volatile Socket connection;

	public YETTCPMessagePort(int port) {
		this.port = port;
	}

	@Override
	protected void open() throws IOException {
		// Backlog 1 on the loopback address: only local clients can connect, and at most one
		// further connection waits while one is being read.
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
	}

	@Override
	protected void read() throws IOException {
		while (!stopped) {
			// The socket is closed when its lines end or reading fails; the loop then accepts the
			// next connection until stopped.
			try (Socket socket = server.accept()) {
				connection = socket;
				read(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
			} finally {
				// Cleared in finally, so send drops messages as soon as the connection is gone,
				// also when read throws.
				connection = null;
			}
		}
	}

	@Override
	public synchronized void send(YETMessage<?> message) {
		// Read once into a local, since the read thread may clear the field between the null check
		// and the write.
		Socket socket = connection;
		if (socket != null) {
			try {
				socket.getOutputStream().write(writer.writeMessage(message).getBytes(StandardCharsets.UTF_8));
				socket.getOutputStream().flush();
			} catch (IOException | YETWriterException e) {
				logger.log(e.toString());
			}
		}
	}

	@Override
	protected void close() {
		try {
			if (server != null) {
				server.close();
			}
			Socket socket = connection;
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			logger.log(e.toString());
		}
	}
}
