// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.balancer.utils.extensions

import com.npaw.shared.extensions.Log
import com.npaw.shared.extensions.Logger

private val balancerLogger = Logger("NpawBalancer")

val Log.balancer: Logger
    get() = balancerLogger
