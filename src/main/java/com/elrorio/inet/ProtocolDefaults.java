/*
 * Static holder of default protocol parts: the version number, message codec, key exchange, label,
 * a limit of 16, connection source, rate limiter factory and stream transformer. All of them are
 * created during class initialization, so the first access to any member builds every default. The
 * codec, connection source, rate limiter factory and stream transformer are public and non-final,
 * so any code can replace them at runtime and later readers get the new object. The other fields
 * are fixed.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

/**
 * Default protocol parts.
 */
public class ProtocolDefaults {

    public static final int VERSION = 2;

    public static DataCodec<Message2> defaultCodec = MessageCodec2.create();
    public static final KeyExchange2 defaultLoader = new DhKeyExchange();
    public static final String label = decodeString(decodeChars(""));
    public static final int LIMIT = 16;
    public static ConnectionSource loader = EndpointFactory.createDefault();
    public static RateLimiterFactory transport = new DefaultRateLimiterFactory();
    public static StreamTransformer factory = new DeflateCompression();

    /**
     * Private constructor, so the class is never instantiated.
     */
    private ProtocolDefaults() {
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
