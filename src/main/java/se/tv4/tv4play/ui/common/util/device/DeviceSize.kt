package se.tv4.tv4play.ui.common.util.device

import android.content.Context

/** A phone: neither a TV nor a tablet. */
fun Context.isPhone(): Boolean = !isTv() && !isTablet()

