/*
 * Response callback whose handlers do nothing, so tracking requests need no follow-up.
 */
package com.velmenix.pulse;

final class TrackerResponseCallback implements HTTPRequest.ResponseCallback {
  @Override
  public final void onError(Error error) {}

  @Override
  public final void onResponse(String s) {}

  public TrackerResponseCallback() {}
}
