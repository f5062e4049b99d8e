/*
 * Checks a ServerLicense against a remote HTTP endpoint. process casts the attribute bag and fills
 * urlFormat with the normalized owner, the host (or a fallback entry) and the normalized type. It
 * fetches that URL with a 10-second timeout and trims the body. A body equal to expectedResponse,
 * ignoring case, raises LicenseException. A MimeException, WrappedException or RuntimeException is
 * only logged at INFO, and process then returns normally; any other Throwable is wrapped in
 * LicenseException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.AttributeBag;
import com.elrorio.HostValidator;
import com.elrorio.LicenseException;
import com.elrorio.inet.HttpSession2;
import com.elrorio.inet.WrappedException;
import com.elrorio.inet.RequestClient;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseChecker implements HostValidator {

    private static final int timeoutMillis = 10 * 1000;
    private final String urlFormat;
    private final String expectedResponse;
    private final Logger logger;

    public LicenseChecker(String urlFormat, String expectedResponse) {
        Assert.notNull(urlFormat);
        this.urlFormat = urlFormat;
        Assert.notNull(expectedResponse);
        this.expectedResponse = expectedResponse;
        logger = Logger.getLogger(strings[0]);
    }

    public void process(AttributeBag attributeBag) throws LicenseException {
        try {
            // The bag must be a ServerLicense; any other type throws ClassCastException, a
            // RuntimeException, which is logged rather than rethrown.
            ServerLicense serverLicense = (ServerLicense) attributeBag;
            String requestUrl = buildRequest(serverLicense);
            String response = fetchResponse(requestUrl);
            checkResponse(response);
        } catch (MimeException e) {
            logError(e);
        } catch (WrappedException e) {
            logError(e);
        } catch (RuntimeException e) {
            logError(e);
        } catch(Throwable t) {
            throw LicenseException.wrap(t);
        }
    }

    private String buildRequest(ServerLicense serverLicense) {
        // Owner and type must be non-null, since replaceAll on null raises NullPointerException,
        // which process then only logs.
        String owner = normalize(serverLicense.getOwner());
        String host = serverLicense.getHost() != null ? serverLicense.getHost() : strings[4];
        String type = normalize(serverLicense.getType());
        // The format receives exactly three arguments in the order owner, host, type.
        return String.format(urlFormat, owner, host, type);
    }

    private String fetchResponse(String requestUrl) throws Exception {
        RequestClient settings = new RequestClient();
        settings.setTimeout(timeoutMillis);
        HttpSession2 session = new HttpSession2(settings);
        // Trimming drops surrounding whitespace such as a trailing newline before checkResponse
        // compares the body.
        return session.fetch(requestUrl).getBody().trim();
    }

    // a response equal to the configured one rejects the license
    private void checkResponse(String response) throws LicenseException {
        if (expectedResponse.equalsIgnoreCase(response)) {
            throw new LicenseException(strings[3]);
        }
    }

    private String normalize(String value) {
        // strings[1] is used as a regular expression and strings[2] as its replacement, so every
        // match in the value is replaced.
        return value.replaceAll(strings[1], strings[2]);
    }

    private void logError(Exception e) {
        // The exception is passed with the message so its stack trace reaches the log.
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[5], e);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each char is XORed with the key for its index modulo 5, and the result is interned.
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= xorKey(i);
        }
        return new String(chars).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0: return 0x2d;
            case 1: return 0x07;
            case 2: return 0x77;
            case 3: return 0x34;
            default: return 0x50;
        }
    }

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };
}
