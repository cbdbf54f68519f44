/*
 * Lowest-ranked result; any Warn or Fail combined with it wins.
 */
package com.npaw.diagnostics.dsl

class Pass(val description: String = "") : Result(priority = 0)
