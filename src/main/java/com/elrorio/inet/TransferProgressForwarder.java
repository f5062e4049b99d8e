/*
 * Adapts ProgressListener2 callbacks to a TransferProgressListener, forwarding only the byte count
 * and dropping the session.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

class TransferProgressForwarder implements ProgressListener2 {

    private final TransferProgressListener listener;


    TransferProgressForwarder(TransferProgressListener listener){
        // A null listener is rejected here, so onProgress needs no check.
        Parameters.assertNotNull(listener);
        this.listener=listener;
    }

    public void onProgress(Session session, long bytesTransferred){
        listener.onTransferFileProgress(bytesTransferred);
    }

}
