package com.npaw.balancer.models.cdn

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import okhttp3.Response

@JsonClass(generateAdapter = true)
data class Parser(
    val cache: Cache,
) {
    @JsonClass(generateAdapter = true)
    class Cache(
        @Json(name = "hit")
        val hitMatcher: StringMatcher?,
        @Json(name = "miss")
        val missMatcher: StringMatcher?,
    ) {

        enum class Status {
            HIT,
            MISS,
            UNKNOWN,
        }

        /*
        The response is treated as HIT if the `hit` matcher matches, or if there is no `hit` matcher and the `miss` matcher does not match.
        Otherwise it is treated as MISS if the `miss` matcher matches, or if there is no `miss` matcher and the `hit` matcher does not match.
        In any other case the response is treated as UNKNOWN.
        */
        fun status(response: Response): Status {
            // A null result means that matcher is not configured, which is distinct from a false
            // result.
            val hit = hitMatcher?.matches(response)
            val miss = missMatcher?.matches(response)

            // For example, hit=false and miss=null gives isHit=false and isMiss=true, so MISS.
            // Both null gives UNKNOWN.
            val isHit = hit == true || (hit == null && miss == false)
            val isMiss = miss == true || (miss == null && hit == false)

            // HIT is checked first, so it wins when both matchers match.
            return when {
                isHit -> Status.HIT
                isMiss -> Status.MISS
                else -> Status.UNKNOWN
            }
        }
    }

    sealed class StringMatcher {
        abstract fun matches(response: Response): Boolean
    }

    @JsonClass(generateAdapter = true)
    data class ListMatcher(
        val header: String,
        val pattern: List<String>,
    ) : StringMatcher() {

        /**
         * A null from E(header) counts as no match. Matching is exact and whole-value, and an
         * empty list never matches.
         */
        override fun matches(response: Response) =
            response.header(header)?.let { value -> pattern.contains(value) } ?: false
    }

    @JsonClass(generateAdapter = true)
    data class RegexMatcher(
        val header: String,
        val pattern: String,
    ) : StringMatcher() {

        /**
         * The regex is compiled once at construction, so a malformed pattern throws then rather
         * than at match time.
         */
        @Transient
        private val regex = Regex(pattern)

        /**
         * A partial match is enough; for example, pattern "HIT" matches the value "TCP_HIT".
         */
        override fun matches(response: Response) =
            response.header(header)?.let { value -> regex.containsMatchIn(value) } ?: false
    }
}
