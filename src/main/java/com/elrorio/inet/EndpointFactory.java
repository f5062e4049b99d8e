/*
 * Builds UDP endpoints that all share one static message codec. Static methods fill in defaults
 * step by step: createDefault calls createWithRetries with 10, which calls create with a 30-second
 * timeout, and create hands the constructor 1052, 4096 and 4194304 for the packet, buffer and
 * window fields. Each instance create call then makes a new UdpEndpoint from these stored fields.
 */
package com.elrorio.inet;

import com.elrorio.util.Time;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;

import java.util.concurrent.TimeUnit;

public class EndpointFactory implements ConnectionSource {

    /**
     * Built once when the class loads and shared by every endpoint this factory makes.
     */
    private static final DataCodec<AbstractEndpoint> codec = MessageRegistryCodec.createDefault();

    private static final int defaultRetries = 10;

    private static final int defaultBufferSize = 1052;

    private static final int defaultReceiveBuffer = 4096;

    /**
     * Timeout used when only a retry count is given.
     */
    private static final Time defaultTimeout = new Time(30L, TimeUnit.SECONDS);

    /**
     * 4194304 is 4 × 1024 × 1024.
     */
    private static final int defaultWindowSize = 4194304;

    private final int port;
    private final int packetSize;
    private final int bufferSize;
    private final int windowSize;
    private final Time timeout;

    public static int instanceCount;

    private static final String[] strings = new String[] {
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars(""))
    };

    public static EndpointFactory create(int port, Time timeout) {
        return new EndpointFactory(port, defaultBufferSize, defaultReceiveBuffer, defaultWindowSize, timeout);
    }

    public static EndpointFactory createWithRetries(int retries) {
        return create(retries, defaultTimeout);
    }

    public static EndpointFactory createDefault() {
        return createWithRetries(defaultRetries);
    }

    public EndpointFactory(int port, int packetSize, int bufferSize, int windowSize, Time timeout) {
        this.port = port;
        this.packetSize = packetSize;
        this.bufferSize = bufferSize;
        this.windowSize = windowSize;
        this.timeout = timeout;
    }

    public SocketManager create() {
        // Each call returns a new UdpEndpoint; its constructor rejects a zero or negative value
        // for any of the four numbers and a null timeout.
        return new UdpEndpoint(codec, port, packetSize, bufferSize, windowSize, timeout);
    }

    public SocketManager create(int port) {
        return new UdpEndpoint(codec, port, packetSize, bufferSize, windowSize, timeout);
    }

    @Override
    public String toString() {
        int count = instanceCount;
        // Labels are taken from the table in the order 1, 3, 2, 0, 4, each followed by its field,
        // and the text ends with a closing brace.
        String text = strings[1] + port +
            strings[3] + packetSize +
            strings[2] + bufferSize +
            strings[0] + windowSize +
            strings[4] + timeout +
            '}';
        if (AbstractEvent.flipped) {
            instanceCount = count + 1;
        }
        return text;
    }

    /**
     * A one-character value is XORed with '-' first.
     */
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ '-');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Keys cycle by index mod 5; index 6 gives 6 % 5 = 1 and so key 61.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
