package se.tv4.tv4play.ui.mobile.util

import android.content.Context

/** [Context.isPortrait] in the form decompiled callers use it: the context passed as the argument. */
fun isPortrait(context: Context): Boolean = context.isPortrait()
