package com.elrorio.inet.mft.transport.web.tokens;

/** Marks the values that the web pages keep in the HTTP session. */
public interface Token {
}
