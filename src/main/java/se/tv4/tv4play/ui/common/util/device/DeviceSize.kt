package se.tv4.tv4play.ui.common.util.device

import android.content.Context

/** A phone: neither a TV nor a tablet. */
fun Context.isPhone(): Boolean = !isTv() && !isTablet()

fun isSmallDevice(context: Context): Boolean = context.isPhone()

/** A tablet-sized screen (the small or large tablet flag). */
fun isLargeScreen(context: Context): Boolean = context.isTablet()
