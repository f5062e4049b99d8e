package com.elrorio.inet;

/**
 * A request for the account and groups of a login, to be authenticated by a directory (LDAP) with fail-over.
 */
public class LoginRequest extends AccountGroupRequest {

    public LoginRequest(String name, String displayName, String path, boolean recursive) {
        super(name, displayName, path, recursive);
    }
}
