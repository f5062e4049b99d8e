package com.elrorio.inet.mime;

/**
 * Common type of the MIME classes (messages, headers and header attributes).
 */
public interface MimeConstants {
}
