package com.elrorio.inet.mft.transport.web;

import java.util.Locale;

/** The web client a session uses: the HTML pages or the applet. */
public enum UserInterface {
    HTML,
    APPLET;

    public static int counter;

    /** The interface named by the value, in any case; IllegalArgumentException when it names none. */
    public static UserInterface fromString(String value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        return valueOf(value.trim().toUpperCase(Locale.ENGLISH));
    }
}
