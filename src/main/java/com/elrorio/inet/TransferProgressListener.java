/*
 * Callback contract that receives a running byte count while a file transfers.
 */
package com.elrorio.inet;

public interface TransferProgressListener {
  void onTransferFileProgress(long transferredBytes);
}
