/*
 * Tests how TcpConnection.sendAndWaitForResponse collects an answer from a local server socket
 * that replies in timed pieces. The first test shows that the read waits for the first byte and
 * then stops once a long gap follows, so "a" and "b" come back but the late "c" does not. The
 * second lowers maxTimeoutForRead and expects an empty answer well before the first piece is due.
 */
package com.zebra.sdk.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class ConnectionATest {

    /** A printer that answers "a", 200 ms later "b", and 1500 ms later "c". */
    private static void answerSlowly(ServerSocket server) {
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                // Waits for the request's first byte, so the reply timing starts after the send.
                socket.getInputStream().read();
                OutputStream out = socket.getOutputStream();
                for (String part : new String[] {"a", "b", "c"}) {
                    // It sleeps 1500 ms before "a" and "c" and 200 ms before "b", so after the
                    // request "a" arrives at about 1500 ms, "b" at 1700 and "c" at 3200.
                    Thread.sleep(part.equals("b") ? 200 : 1500);
                    out.write(part.getBytes());
                }
                // Keeps the socket open for a further second after "c".
                Thread.sleep(1000);
            } catch (Exception e) {
                // the test closed the connection
            }
        }).start();
    }

    @Test
    void waitsForTheFirstByteThenUntilNoMoreDataComes() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            answerSlowly(server);
            TcpConnection connection = new TcpConnection("localhost", server.getLocalPort());
            connection.open();
            // The 1500 ms wait for "a" and the 200 ms gap to "b" are waited out, but the 1500 ms
            // gap before "c" ends the read.
            assertEquals("ab", new String(connection.sendAndWaitForResponse("x".getBytes())));
            connection.close();
        }
    }

    @Test
    void givesUpAfterTheMaximumReadTimeout() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            answerSlowly(server);
            TcpConnection connection = new TcpConnection("localhost", server.getLocalPort());
            connection.maxTimeoutForRead = 300;
            connection.open();
            long start = System.currentTimeMillis();
            assertEquals(0, connection.sendAndWaitForResponse("x".getBytes()).length);
            // With "a" not due until 1500 ms, returning before 1400 ms shows the 300 ms limit
            // stopped the wait.
            assertTrue(System.currentTimeMillis() - start < 1400);
            connection.close();
        }
    }
}
