package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.Cache

import fw.h_2
import fw.k_2
import fw.r_2
import fw.u_2

import hw.c_2

class ParserJsonAdapter(
    moshi: u_2
) : h_2<Parser>() {
    private val options: k_2.b_2 = k_2.b_2.a("cache")

    private val cacheAdapter: h_2<Cache> = moshi.g(Cache::class.java, emptySet(), "cache")

    @Suppress("ktlint")

    override fun fromJson(reader: k_2): Parser {
        reader.b()
        var cache: Cache? = null
        while (reader.hasNext()) {
            // Index 0 is "cache". Index -1 is any other name, whose value is skipped, so extra
            // fields are tolerated.
            when (reader.s(options)) {
                // An explicit null for cache throws here. An absent cache key throws below, once
                // the object has been read.
                0 -> cache = cacheAdapter.fromJson(reader)
                    ?: throw c_2.B("cache", "cache", reader)
                -1 -> {
                    reader.A()
                    reader.skipValue()
                }
            }
        }
        reader.e()
        return Parser(
        cache = cache ?: throw c_2.s("cache", "cache", reader)
        )
    }

    override fun toJson(writer: r_2, value_: Parser?) {
        // A null Parser cannot be written by this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.d()
        writer.p("cache")
        cacheAdapter.toJson(writer, value_.cache)
        writer.j()
    }

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Parser").append(')')
    }
}
