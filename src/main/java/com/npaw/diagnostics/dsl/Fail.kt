/*
 * Worst result; it outranks Warn and Pass when results are combined.
 */
package com.npaw.diagnostics.dsl

class Fail(val description: String = "") : Result(priority = 2)
