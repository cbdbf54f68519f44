// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.core.params

/** Marks a getter whose value is sent as the request parameter [key]; higher [priority] wins. */
@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Param(val key: String, val priority: Int = 0)
