package com.npaw.diagnostics

/**
 * Event names required for the balancer check; "cdn" is the only entry.
 */
private val mandatoryCDNEvents = setOf("cdn")
