package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.RegexMatcher

import fw.h_2
import fw.k_2
import fw.r_2
import fw.u_2

import hw.c_2

class Parser_RegexMatcherJsonAdapter(
    moshi: u_2
) : h_2<RegexMatcher>() {
    private val options: k_2.b_2 = k_2.b_2.a("header", "pattern")

    /**
     * This one String adapter reads and writes both header and pattern.
     */
    private val stringAdapter: h_2<String> = moshi.g(String::class.java, emptySet(), "header")

    @Suppress("ktlint")

    override fun fromJson(reader: k_2): RegexMatcher {
        reader.b()
        var header: String? = null
        var pattern: String? = null
        while (reader.hasNext()) {
            when (reader.s(options)) {
                0 -> header = stringAdapter.fromJson(reader)
                    ?: throw c_2.B("header_", "header", reader)
                // The pattern is kept as its raw string. toJson writes it back unchanged, and the
                // compiled regex is never serialized.
                1 -> pattern = stringAdapter.fromJson(reader)
                    ?: throw c_2.B("pattern", "pattern", reader)
                -1 -> {
                    reader.A()
                    reader.skipValue()
                }
            }
        }
        reader.e()
        // Constructing the matcher compiles the pattern, so a malformed regex throws here,
        // separately from the missing-field errors.
        return RegexMatcher(
        header = header ?: throw c_2.s("header_", "header", reader),
        pattern = pattern ?: throw c_2.s("pattern", "pattern", reader)
        )
    }

    override fun toJson(writer: r_2, value_: RegexMatcher?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.d()
        writer.p("header")
        stringAdapter.toJson(writer, value_.header)
        writer.p("pattern")
        stringAdapter.toJson(writer, value_.pattern)
        writer.j()
    }

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("Parser.RegexMatcher").append(')')
    }
}
