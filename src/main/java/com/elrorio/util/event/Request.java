/*
 * Contract for a request that an event context dispatches to handlers of type H, one at a time,
 * until one claims it. accept returns true to claim the request and stop dispatch. onNotHandled is
 * called once when every handler declined or none was registered, and it may throw.
 * RequestException carries the request that failed, and RequestNotHandledException is a subtype
 * built from the request alone.
 */
package com.elrorio.util.event;

public interface Request<H extends Request.RequestHandler> {

    /**
     * Returning true ends dispatch, so later handlers never see the request; false passes it on to
     * the next one.
     */
    boolean accept(H handler, EventContext context) throws RequestException;

    void onNotHandled() throws RequestException;

    /**
     * Marker type with no methods; it only bounds which handlers a request type accepts.
     */
    public interface RequestHandler {
    }

    public class RequestException extends Exception {

        /**
         * The request that failed; it may be null, since no constructor checks it.
         */
        private final Request request;

        public RequestException(Request request) {
            this(request, null, null);
        }

        public RequestException(Request request, String message) {
            this(request, message, null);
        }

        public RequestException(Request request, String message, Throwable cause) {
            super(message, cause);
            this.request = request;
        }

        /**
         * Uses the cause's toString as the message. For example, an IOException with message x
         * gives the message "java.io.IOException: x", and a null cause gives a null message.
         */
        public RequestException(Request request, Throwable cause) {
            this(request, cause != null ? cause.toString() : null, cause);
        }

        public Request getRequest() {
            return this.request;
        }

        /**
         * Wraps the request and the standard Throwable text in fixed labels.
         */
        public String toString() {
            return messages[1] + this.request + messages[0] + super.toString();
        }

        private static final String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

        public static boolean flipped = false;

        private static String decodeString(char[] c) {
            int t = 5;
            int s = 0;
            int i = c.length;
            for (; i > s; s++) {
                switch (s % 5) {
                    case 0:
                        t = 89;
                        break;
                    case 1:
                        t = 117;
                        break;
                    case 2:
                        t = 73;
                        break;
                    case 3:
                        t = 41;
                        break;
                    default:
                        t = 113;
                }
                c[s] = (char) (c[s] ^ t);
            }
            return new String(c).intern();
        }

        private static char[] decodeChars(String s) {
            char[] c = s.toCharArray();
            if (c.length < 2) {
                c[0] = (char) (c[0] ^ (char) 113);
            }
            return c;
        }
    }

    class RequestNotHandledException extends RequestException {

        /**
         * Has no message or cause; only the request is recorded.
         */
        public RequestNotHandledException(Request request) {
            super(request);
        }

        public String toString() {
            return prefix + super.toString();
        }

        private static final String prefix = decodeString(decodeChars(""));

        private static char[] decodeChars(String s) {
            char[] c = s.toCharArray();
            if (c.length < 2) {
                c[0] = (char) (c[0] ^ (char) 37);
            }
            return c;
        }

        private static String decodeString(char[] c) {
            int t = 5;
            int s = 0;
            int i = c.length;
            for (; i > s; s++) {
                switch (s % 5) {
                    case 0:
                        t = 123;
                        break;
                    case 1:
                        t = 102;
                        break;
                    case 2:
                        t = 94;
                        break;
                    case 3:
                        t = 119;
                        break;
                    default:
                        t = 37;
                }
                c[s] = (char) (c[s] ^ t);
            }
            return new String(c).intern();
        }

        public static int counter = 0;
    }
}
