/*
 * Callback receiving a session and a byte count as a transfer proceeds.
 */
package com.elrorio.inet;

public interface ProgressListener2 {

    void onProgress(Session session, long bytesTransferred);
}
