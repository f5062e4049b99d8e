/*
 * Authenticates a login on a file session either by password or by public key. Each variant
 * reports failure through one of four checked exceptions, and release is the matching call for a
 * session.
 */
package com.elrorio.inet.vfs;

import java.security.PublicKey;

public interface FileAuthenticator {

    void authenticate(FileSession session, String login, String password)
            throws AuthenticationException, LoginDeniedException, CredentialsRejectedException, AccountUnavailableException;

    void authenticate(FileSession session, String login, PublicKey publicKey)
            throws AuthenticationException, LoginDeniedException, CredentialsRejectedException, AccountUnavailableException;

    void release(FileSession session);
}
