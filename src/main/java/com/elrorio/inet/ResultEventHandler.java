/*
 * Tagged callback contract that takes an OffsetMessage through onResult.
 */
package com.elrorio.inet;

public interface ResultEventHandler extends Tagged {
  void onResult(OffsetMessage msg);
}
