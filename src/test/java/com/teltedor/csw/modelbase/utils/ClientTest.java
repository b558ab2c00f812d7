/*
 * Checks Client's wire format against a plain loopback server socket. An int and a double go out
 * low byte first. The same bytes, sent back one at a time, are read back as the same values across
 * partial reads, and ReceiveInt gives -1 once the peer ends its output.
 */
package com.teltedor.csw.modelbase.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.jupiter.api.Test;

class ClientTest {

    @Test
    void intsAndDoublesGoLowByteFirstAndComeBackTheSame() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Client client = new Client("127.0.0.1", server.getLocalPort());
            assertEquals(0, client.Connect());
            try (Socket peer = server.accept()) {
                assertEquals(0, client.SendInt(0x01020304));
                assertEquals(0, client.SendDouble(1.5));
                // Twelve bytes: four for the int, eight for the double.
                byte[] sent = peer.getInputStream().readNBytes(12);
                // 1.5 is 0x3FF8000000000000
                assertArrayEquals(new byte[] {4, 3, 2, 1, 0, 0, 0, 0, 0, 0, (byte) 0xF8, 0x3F}, sent);

                // One byte at a time while the client reads, so each value comes in several reads.
                Thread writer = new Thread(() -> {
                    try {
                        for (byte b : sent) {
                            peer.getOutputStream().write(b);
                            Thread.sleep(10);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                writer.start();
                assertEquals(0x01020304, client.ReceiveInt());
                assertEquals(1.5, client.ReceiveDouble());

                // Joining first makes sure every byte is written before the end of the stream is
                // signalled.
                writer.join();
                // Shutting down output ends the stream but keeps the socket open.
                peer.shutdownOutput();
                assertEquals(-1, client.ReceiveInt());
            }
        }
    }
}
