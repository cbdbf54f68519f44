package com.npaw.diagnostics.dsl

sealed class Result(private val priority: Int) {
    // Keeps the result with the higher priority
    operator fun plus(value: Result): Result = if (priority >= value.priority) {
        // On equal priority the left operand wins, so the earlier description is kept.
        this
    } else {
        value
    }
}
