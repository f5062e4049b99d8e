/*
 * Tagged callback contract that takes a DataMessage through onStatus.
 */
package com.elrorio.inet;

public interface StatusEventHandler extends Tagged {
  void onStatus(DataMessage msg);
}
