package se.tv4.tv4play.ui.common.util.device

import android.content.Context

/** [Context.isTablet] in the form decompiled callers use it: the context passed as the argument. */
fun isTablet(context: Context): Boolean = context.isTablet()
