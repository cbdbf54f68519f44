/*
 * Marks the diagnostics DSL scopes so nested blocks cannot implicitly call outer receivers.
 */
package com.npaw.diagnostics.dsl

import kotlin.DslMarker

@DslMarker
internal annotation class DiagnosticsDslMarker
