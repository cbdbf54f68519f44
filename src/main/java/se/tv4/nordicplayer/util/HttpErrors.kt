package se.tv4.nordicplayer.util

import retrofit2.HttpException

/** HTTP 401: the request's token was refused. */
fun isUnauthorizedCode(code: Int): Boolean = code == 401

fun HttpException.isUnauthorized(): Boolean = isUnauthorizedCode(code())

fun Int.isUnauthorized(): Boolean = isUnauthorizedCode(this)
