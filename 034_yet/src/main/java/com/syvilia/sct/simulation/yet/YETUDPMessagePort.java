package com.syvilia.sct.simulation.yet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

/**
 * Receives the trace as UDP datagrams (one or more lines each) on a port of 127.0.0.1, or of the
 * multicast group of the address, joined on the loopback interface.
 */
public class YETUDPMessagePort extends YETAbstractMessagePort {

	protected final String address;

	protected final int port;

	protected DatagramSocket socket;

	public YETUDPMessagePort(String address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	protected void open() throws IOException {
		// An empty address binds a plain socket to the loopback address; any other address is
		// taken as a multicast group to join on the loopback interface.
		if (address.isEmpty()) {
			socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		} else {
			MulticastSocket multicast = new MulticastSocket(port);
			multicast.joinGroup(new InetSocketAddress(InetAddress.getByName(address), port),
					NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
			socket = multicast;
		}
	}

	@Override
	protected void read() throws IOException {
		// 65536 bytes hold any UDP datagram. The buffer is reused, which is fine because each
		// packet is decoded before the next receive.
		byte[] buffer = new byte[65536];
		while (!stopped) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			// Only getLength bytes are decoded, so leftovers of a longer earlier datagram are
			// never read. \R splits at any line break: "a\r\nb" gives "a" and "b".
			for (String line : new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\\R")) {
				receive(line);
			}
		}
	}

	@Override
	protected void close() {
		if (socket != null) {
			socket.close();
		}
	}
}
