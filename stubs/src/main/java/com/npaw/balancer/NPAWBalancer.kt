// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.balancer

/** Holder of a [Balancer]. */
interface NPAWBalancer {
    val balancer: Balancer
}
