/*
 * Progress listener whose callback discards each delta and does nothing.
 */
package com.elrorio.inet;

public class NullTransferListener implements TransferProgressListener {

    public void onTransferFileProgress(long delta) {
    }
}
