// Stand-in for the install4j installer API (not served by any registry): only what
// inet/mft/application/install/SaveConfigurationAction calls. Messages go to standard error.
package com.install4j.api;

public class Util {

    public static void showErrorMessage(String message) {
        System.err.println(message);
    }
}
