/*
 * Response callback whose success and error handlers both do nothing.
 */
package com.velmenix.pulse;

final class TrackerResponseHandler implements HTTPRequest.ResponseCallback {
  @Override
  public final void onError(Error error) {}

  @Override
  public final void onResponse(String s) {}
}
