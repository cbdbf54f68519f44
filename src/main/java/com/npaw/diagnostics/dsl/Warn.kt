/*
 * Middle result: it outranks Pass but is overridden by Fail.
 */
package com.npaw.diagnostics.dsl

class Warn(val description: String = "") : Result(priority = 1)
