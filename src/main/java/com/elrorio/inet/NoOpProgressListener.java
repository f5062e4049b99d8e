/*
 * ProgressListener2 that ignores every progress report it receives.
 */
package com.elrorio.inet;

public class NoOpProgressListener implements ProgressListener2 {

    @Override
    public void onProgress(Session session, long bytesTransferred) {
    }
}
