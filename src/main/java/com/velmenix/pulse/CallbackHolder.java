/*
 * Nests an ErrorCallback interface that declares no methods.
 */
package com.velmenix.pulse;

final class CallbackHolder {
  public interface ErrorCallback {}
}
