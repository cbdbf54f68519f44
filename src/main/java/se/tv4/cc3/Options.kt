package se.tv4.cc3

import android.content.Context

/**
 * What the sender is started with: the application context and the activity that the cast notification and the
 * expanded controls open.
 */
class Options(
    val appContext: Context,
    val controlsActivityClass: Class<*>? = null
)
