/*
 * Picks the StringMatcher subtype from a JSON object's "type" field, "list" or "regex"; any other
 * label yields null, which Cache.status then treats as if that matcher were absent.
 */
@file:JvmName("ParserKt")

package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.ListMatcher
import com.npaw.balancer.models.cdn.Parser.RegexMatcher
import com.npaw.balancer.models.cdn.Parser.StringMatcher

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

val parserStringMatcherJsonAdapterFactory: PolymorphicJsonAdapterFactory<StringMatcher> =
    PolymorphicJsonAdapterFactory.of(StringMatcher::class.java, "type")
        .withSubtype(ListMatcher::class.java, "list")
        .withSubtype(RegexMatcher::class.java, "regex")
        .withDefaultValue(null)
