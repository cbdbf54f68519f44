@file:JvmName("Main")

package fi.welnevik.host

import org.junit.runner.JUnitCore
import stand.gateway.Gateway
import stand.rest.StandIns
import kotlin.system.exitProcess

/** Starts the stand-in servers of stubs/, then [AppHost] ([CastHost] with -Dhost.cast=true) outside Surefire (see README, "Start"). */
fun main() {
    Gateway.start(18081)
    StandIns.startAll()
    val result = JUnitCore.runClasses(if (System.getProperty("host.cast") == "true") CastHost::class.java else AppHost::class.java)
    StandIns.stopAll()
    Gateway.stop()
    result.failures.forEach { println("host: failed: ${it.trace}") }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
