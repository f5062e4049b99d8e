package com.elrorio.inet;

class ConnectionException2 extends Exception {
  private ConnectionException2() {}

  // Gives code outside this class access to the private constructor.
  ConnectionException2(AccessMarker marker) {
    this();
  }
}
