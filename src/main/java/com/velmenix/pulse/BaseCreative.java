/*
 * Base for creatives: each owns one SessionContext, created with the object and returned by
 * getContext.
 */
package com.velmenix.pulse;

class BaseCreative implements Trackable {
  public UniversalAdId universalAdId;

  public final SessionContext context = new SessionContext();

  public BaseCreative() {}
  
  @Override
  public final SessionContext getContext() {
    return context;
  }
}
