package com.elrorio.inet;

/**
 * A request for the account and groups of a login, to be authenticated through PAM.
 */
public class AuthenticationRequest extends AccountGroupRequest {

    public AuthenticationRequest(String name, String displayName, String path, boolean recursive) {
        super(name, displayName, path, recursive);
    }
}
