package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.Cache
import com.npaw.balancer.models.cdn.Parser.StringMatcher

import fw.h_2
import fw.k_2
import fw.r_2
import fw.u_2

class Parser_CacheJsonAdapter(
    moshi: u_2
) : h_2<Cache>() {
    private val options: k_2.b_2 = k_2.b_2.a("hit", "miss")

    /**
     * This single adapter is shared by both the hit and miss fields.
     */
    private val nullableStringMatcherAdapter: h_2<StringMatcher?> =
        moshi.g(StringMatcher::class.java, emptySet(), "hitMatcher")

    @Suppress("ktlint")

    override fun fromJson(reader: k_2): Cache {
        reader.b()
        var hitMatcher: StringMatcher? = null
        var missMatcher: StringMatcher? = null
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one.
            when (reader.s(options)) {
                // Unlike the other adapters, null is accepted. A null or absent matcher stays
                // null, and status() treats it as unconfigured.
                0 -> hitMatcher = nullableStringMatcherAdapter.fromJson(reader)
                1 -> missMatcher = nullableStringMatcherAdapter.fromJson(reader)
                -1 -> {
                    reader.A()
                    reader.skipValue()
                }
            }
        }
        reader.e()
        return Cache(
        hitMatcher = hitMatcher,
        missMatcher = missMatcher
        )
    }

    override fun toJson(writer: r_2, value_: Cache?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.d()
        // Both keys are always written, even when a matcher is null.
        writer.p("hit")
        nullableStringMatcherAdapter.toJson(writer, value_.hitMatcher)
        writer.p("miss")
        nullableStringMatcherAdapter.toJson(writer, value_.missMatcher)
        writer.j()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Parser.Cache").append(')')
    }
}
