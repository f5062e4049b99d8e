package com.elrorio.inet;

class SessionException extends Exception {
  private SessionException() {}

  // Gives code outside this class access to the private constructor.
  SessionException(AccessMarker marker) {
    this();
  }
}
