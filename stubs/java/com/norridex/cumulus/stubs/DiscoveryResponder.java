/*
 * Stand-in for the catalog server, which cannot be had: its answer to Server.findServer. It
 * listens on the loopback UDP port that the configuration names (PortNumber) and answers each
 * discovery pack (a 4-byte big-endian length, then a pack with bMID, bSOC, bCPC and bSer as
 * findServer sends them) with a pack in the same form that carries the same identifiers and the
 * server's address (SNam). Anything else gets no answer.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class DiscoveryResponder implements AutoCloseable {

    private static final int MESSAGE_ID = JPack.buildKey("bMID"), SOCKET_CLASS = JPack.buildKey("bSOC"),
            PROTOCOL_CLASS = JPack.buildKey("bCPC"), SERVICE = JPack.buildKey("bSer"), SERVER_NAME = JPack.buildKey("SNam");
    private static final int DISCOVERY_MESSAGE = 0x736F5251, DISCOVERY_SERVICE = 0x55746520;
    private static final GUID SOCKET = new GUID("{D9EB8A00-47EF-11D2-AB9E-008048E82F96}"),
            PROTOCOL = new GUID("{4AEBFA90-2AC4-11D2-83CF-008048E85C63}");

    private final ServerState server;
    private final DatagramSocket socket;
    private final Thread thread;

    private DiscoveryResponder(ServerState server) throws IOException {
        this.server = server;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(StandInRuntime.configuration("PortNumber"))));
        thread = new Thread(this::answer, "stand-in discovery");
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers discovery for the server, as the host of that server would. */
    public static DiscoveryResponder start(ServerState server) throws IOException {
        return new DiscoveryResponder(server);
    }

    @Override
    public void close() {
        socket.close();
        // the port is free once the answering thread has left its receive
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void answer() {
        byte[] buffer = new byte[32768];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                JPack request = discovery(Arrays.copyOf(buffer, packet.getLength()));
                if (request == null)
                    continue;
                request.putString(SERVER_NAME, server.address);
                byte[] data = request.getData();
                byte[] reply = ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed, or the asker is gone
            }
        }
    }

    /** The discovery pack in the datagram; null for anything else. */
    private static JPack discovery(byte[] datagram) {
        ByteBuffer in = ByteBuffer.wrap(datagram);
        if (datagram.length < 4 || in.getInt() != datagram.length - 4)
            return null;
        try {
            JPack pack = new JPack(Arrays.copyOfRange(datagram, 4, datagram.length));
            return pack.getInt(MESSAGE_ID) == DISCOVERY_MESSAGE && pack.getInt(SERVICE) == DISCOVERY_SERVICE
                    && SOCKET.equals(pack.getGUID(SOCKET_CLASS)) && PROTOCOL.equals(pack.getGUID(PROTOCOL_CLASS)) ? pack : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
