/*
 * An FTP reply event made of a three-digit code and its text. The constructor enforces the code
 * range and non-null text. The predicates classify the code by its hundreds digit (outcome) and
 * its tens digit (subject area). fire3 routes the reply through a RouteEvent, and accept delivers
 * it to ReplyEventHandler instances.
 */
package com.elrorio.inet.ftp.a;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.RouteEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class FtpReply extends NamedEvent2 {
    /**
     * Bounds of the code check in the constructor, which passes the same values as literals.
     */
    public static final int MIN_REPLY_CODE = 100;
    public static final int MAX_REPLY_CODE = 999;
    public static final int RESTART_MARKER = 110;
    public static final int SERVICE_READY_IN_MINUTES = 120;
    public static final int DATA_CONNECTION_ALREADY_OPEN = 125;
    public static final int FILE_STATUS_OKAY = 150;
    public static final int PRELIMINARY_REPLY_151 = 151;
    public static final int COMMAND_OK = 200;
    public static final int COMMAND_SUPERFLUOUS = 202;
    public static final int SYSTEM_STATUS = 211;
    public static final int DIRECTORY_STATUS = 212;
    public static final int FILE_STATUS = 213;
    public static final int HELP_MESSAGE = 214;
    public static final int SYSTEM_TYPE = 215;
    public static final int SERVICE_READY = 220;
    public static final int SERVICE_CLOSING = 221;
    public static final int DATA_CONNECTION_OPEN = 225;
    public static final int CLOSING_DATA_CONNECTION = 226;
    public static final int ENTERING_PASSIVE_MODE = 227;
    public static final int LONG_PASSIVE_MODE = 228;
    public static final int EXTENDED_PASSIVE_MODE = 229;
    public static final int USER_LOGGED_IN = 230;
    public static final int SECURITY_EXCHANGE_COMPLETE = 234;
    public static final int FILE_ACTION_OK = 250;
    public static final int PATH_CREATED = 257;
    public static final int USER_NAME_OK_NEED_PASSWORD = 331;
    public static final int NEED_ACCOUNT = 332;
    public static final int SECURITY_DATA_NEEDED = 334;
    public static final int FILE_ACTION_PENDING = 350;
    public static final int SERVICE_NOT_AVAILABLE = 421;
    public static final int CANT_OPEN_DATA_CONNECTION = 425;
    public static final int CONNECTION_CLOSED_TRANSFER_ABORTED = 426;
    public static final int NEED_UNAVAILABLE_RESOURCE = 431;
    public static final int REQUESTED_HOST_UNAVAILABLE = 434;
    public static final int FILE_UNAVAILABLE = 450;
    public static final int LOCAL_ERROR = 451;
    public static final int INSUFFICIENT_STORAGE = 452;
    public static final int SYNTAX_ERROR = 500;
    public static final int PARAMETER_SYNTAX_ERROR = 501;
    public static final int COMMAND_NOT_IMPLEMENTED = 502;
    public static final int BAD_COMMAND_SEQUENCE = 503;
    public static final int PARAMETER_NOT_IMPLEMENTED = 504;
    public static final int ADDRESS_FAMILY_NOT_SUPPORTED = 521;
    public static final int PROTOCOL_NOT_SUPPORTED = 522;
    public static final int NOT_LOGGED_IN = 530;
    public static final int NEED_ACCOUNT_FOR_STORING = 532;
    public static final int SECURITY_MECHANISM_NOT_SUPPORTED = 534;
    public static final int PROTOCOL_NOT_SUPPORTED_FOR_LOGIN = 536;
    public static final int PERMISSION_DENIED = 550;
    public static final int PAGE_TYPE_UNKNOWN = 551;
    public static final int EXCEEDED_STORAGE = 552;
    public static final int FILE_NAME_NOT_ALLOWED = 553;
    private final int code;
    private final String parameters;
    /**
     * Message passed to the range assertion; it is built once at class load.
     */
    private static final String RANGE_MESSAGE = xorDecode(xorChars(""));

    /**
     * A code outside 100 to 999 or null parameters are rejected by Assert before the object is
     * usable; receiveReply depends on this check for parsed codes.
     */
    public FtpReply(ConnectionContext2 userContext, int code, String parameters) {
        super(userContext);
        Assert.inRangeInclusive(code, 100L, 999L, RANGE_MESSAGE);
        this.code = code;
        Assert.notNull(parameters);
        this.parameters = parameters;
    }

    public int getCode() {
        return code;
    }

    public String getParameters() {
        return parameters;
    }

    /**
     * The hundreds digit selects the outcome class. For example, 150 / 100 = 1 is preliminary and
     * 331 / 100 = 3 is intermediate.
     */
    public boolean isPositivePreliminary() {
        return code / 100 == 1;
    }

    public boolean isPositiveCompletion() {
        return code / 100 == 2;
    }

    public boolean isPositiveIntermediate() {
        return code / 100 == 3;
    }

    public boolean isTransientNegative() {
        return code / 100 == 4;
    }

    public boolean isPermanentNegative() {
        return code / 100 == 5;
    }

    /**
     * The tens digit selects the subject. For example, 425 % 100 = 25 and 25 / 10 = 2, so it is a
     * connection reply. No predicate here covers a tens digit of 4 or above 5.
     */
    public boolean isSyntaxReply() {
        return code % 100 / 10 == 0;
    }

    public boolean isInformationReply() {
        return code % 100 / 10 == 1;
    }

    public boolean isConnectionReply() {
        return code % 100 / 10 == 2;
    }

    public boolean isAuthenticationReply() {
        return code % 100 / 10 == 3;
    }

    public boolean isFileSystemReply() {
        return code % 100 / 10 == 5;
    }

    /**
     * The decimal code, such as 226, doubles as the event name.
     */
    public String getName() {
        return Integer.toString(code);
    }

    public String getParametersString() {
        return parameters;
    }

    /**
     * A HandleException from dispatch is caught and dropped here, so fire3 declares no checked
     * exception, unlike FtpCommand.fire2.
     */
    public void fire3() {
        try {
            new RouteEvent(getJob(), this).dispatch();
        } catch (HandleException e) {
        }
    }

    /**
     * Handlers must be ReplyEventHandler instances, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ReplyEventHandler)handler).handle(this);
    }

    /**
     * Arrays shorter than two chars get their first char XORed with 109 here, and then with 87 at
     * index 0 in xorDecode.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 109;
        }
        return chars;
    }

    /**
     * Each char is XORed with the key at its index modulo 5 (87, 88, 5, 31, 109). For example,
     * index 5 wraps back to 87. The array changes in place and the String is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLen = 5;
        int xorTok;
        for (int charIdx = 0; charIdx < chars.length; charIdx++) {
            // Start 'xor' algorithm
            switch (charIdx % keyLen) {
                case 0:
                    xorTok = 87;
                    break;
                case 1:
                    xorTok = 88;
                    break;
                case 2:
                    xorTok = 5;
                    break;
                case 3:
                    xorTok = 31;
                    break;
                default:
                    xorTok = 109;
                    break;
            }
            chars[charIdx] ^= xorTok;
        }

        return (new String(chars)).intern();
    }
}
