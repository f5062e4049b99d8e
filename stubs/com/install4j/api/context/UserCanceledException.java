// Stand-in for the install4j installer API (not served by any registry): thrown when the
// user cancels the installer.
package com.install4j.api.context;

public class UserCanceledException extends Exception {

    public UserCanceledException() {
    }
}
