package com.elrorio.util.net.ssl;

import javax.net.ssl.SSLContext;

/**
 * Creates the SSL contexts that connections are protected with.
 */
public interface SSLContextFactory {

    SSLContext create() throws Exception;
}
