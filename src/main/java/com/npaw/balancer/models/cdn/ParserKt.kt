@file:JvmName("ParserKt")

package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.ListMatcher
import com.npaw.balancer.models.cdn.Parser.RegexMatcher
import com.npaw.balancer.models.cdn.Parser.StringMatcher

import gw.c_2

/**
 * The JSON "type" value picks the subtype: "list" gives ListMatcher and "regex" gives
 * RegexMatcher.
 */
val parserStringMatcherJsonAdapterFactory: c_2<StringMatcher> =
    c_2.c(StringMatcher::class.java, "type")
        .f(ListMatcher::class.java, "list")
        .f(RegexMatcher::class.java, "regex")
        .d(null)
