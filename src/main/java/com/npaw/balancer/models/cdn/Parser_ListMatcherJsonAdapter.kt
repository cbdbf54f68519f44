package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.ListMatcher

import fw.h_2
import fw.k_2
import fw.r_2
import fw.u_2
import fw.z_2

import hw.c_2

class Parser_ListMatcherJsonAdapter(
    moshi: u_2
) : h_2<ListMatcher>() {
    private val options: k_2.b_2 = k_2.b_2.a("header", "pattern")

    private val stringAdapter: h_2<String> = moshi.g(String::class.java, emptySet(), "header")

    /**
     * The pattern is read as a list of String elements.
     */
    private val listOfStringAdapter: h_2<List<String>> =
            moshi.g(z_2.m(List::class.java, String::class.java), emptySet(), "pattern")

    @Suppress("ktlint")

    override fun fromJson(reader: k_2): ListMatcher {
        reader.b()
        var header: String? = null
        var pattern: List<String>? = null
        // A repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.s(options)) {
                0 -> header = stringAdapter.fromJson(reader)
                    ?: throw c_2.B("header_", "header", reader)
                // An explicit null pattern is rejected, but an empty list is accepted, and then
                // matches() never succeeds.
                1 -> pattern = listOfStringAdapter.fromJson(reader)
                    ?: throw c_2.B("pattern", "pattern", reader)
                -1 -> {
                    reader.A()
                    reader.skipValue()
                }
            }
        }
        reader.e()
        // Both fields are required. A missing one throws only after the whole object has been
        // consumed.
        return ListMatcher(
        header = header ?: throw c_2.s("header_", "header", reader),
        pattern = pattern ?: throw c_2.s("pattern", "pattern", reader)
        )
    }

    override fun toJson(writer: r_2, value_: ListMatcher?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.d()
        writer.p("header")
        stringAdapter.toJson(writer, value_.header)
        writer.p("pattern")
        listOfStringAdapter.toJson(writer, value_.pattern)
        writer.j()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("Parser.ListMatcher").append(')')
    }
}
