/*
 * Event key that also carries a name, so two keys are equal only when both type and name match;
 * hashCode multiplies the two hashes.
 */
package com.velmenix.pulse;

final class EventNameKey extends EventKey {
  public String name;
  
  public EventNameKey(EventType type) {
    super(type);
  }
  
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true; 
    if (obj == null || getClass() != obj.getClass()) return false; 
    EventNameKey other = (EventNameKey)obj;
    // name must be set before equals or hashCode runs, since both call methods on it.
    return type.equals(other.type) && name.equals(other.name);
  }
  
  @Override
  public final int hashCode() {
    int result = name.hashCode();
    return type.hashCode() * result;
  }
}
