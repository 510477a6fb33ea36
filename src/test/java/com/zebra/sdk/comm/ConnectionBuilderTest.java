/*
 * Checks the text form of the connections that ConnectionBuilder.build makes from description
 * strings.
 */
package com.zebra.sdk.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConnectionBuilderTest {

    private static String built(String description) throws ConnectionException {
        return ConnectionBuilder.build(description).toString();
    }

    @Test
    void buildsTcpOrTlsByPrefixOrPort() throws ConnectionException {
        // A bare address gets TCP on 9100, and port 9143 alone selects TLS unless a TCP prefix
        // overrides it. TLS without a port gets 9143, prefixes ignore case and IPv6 addresses are
        // bracketed.
        assertEquals("TCP:1.2.3.4:9100", built("1.2.3.4"));
        assertEquals("TCP:1.2.3.4:6101", built("1.2.3.4:6101"));
        assertEquals("TLS:1.2.3.4:9143", built("1.2.3.4:9143"));
        assertEquals("TCP:host:9143", built("TCP:host:9143"));
        assertEquals("TLS:host:9143", built("TLS:host"));
        assertEquals("TLS:host:7000", built("tls:host:7000"));
        assertEquals("TCP:[fe80::4aa4:93ff:fefa:3a64]:9100", built("fe80::4aa4:93ff:fefa:3a64"));
        assertEquals("TCP:[fe80::1]:6101", built("[fe80::1]:6101"));
    }

    @Test
    void buildsRemoteConnectionsThroughTheirConnectionInfo() throws ConnectionException {
        // A remote id without a port gets 11995, and a given port is kept for both REMOTE and
        // REMOTE_STATUS.
        assertEquals("REMOTE:XXQLJ120900310:11995", built("REMOTE:XXQLJ120900310"));
        assertEquals("REMOTE:XXQLJ120900310:12000", built("REMOTE:XXQLJ120900310:12000"));
        assertEquals("REMOTE_STATUS:XXQLJ120900310:12000", built("REMOTE_STATUS:XXQLJ120900310:12000"));
    }
}
