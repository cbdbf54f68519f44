/*
 * Checked exception carrying an Error in domain Core built from the same code and message; the
 * two-argument constructor passes flags as 0.
 */
package com.velmenix.pulse;

final class PulseException extends Exception {
  public final Error error;
  
  public PulseException(int errorCode, String message, int flags) {
    super(message);
    this.error = new Error("Core", errorCode, message);
  }

  public PulseException(int errorCode, String message) {
    this(errorCode, message, 0);
  }
}
