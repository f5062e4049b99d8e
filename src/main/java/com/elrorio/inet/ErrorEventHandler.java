/*
 * Tagged callback contract that takes an OffsetReply through onError.
 */
package com.elrorio.inet;

public interface ErrorEventHandler extends Tagged {
  void onError(OffsetReply reply);
}
