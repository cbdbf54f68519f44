/*
 * Tests the gateway API classes resolved from the global Koin graph that StandInServersTest sets
 * up, against the Gateway server on port 18081. Most tests call an API and check the data it
 * returns, signing in first through AuthServiceImplTest where the call is per user. The error
 * tests put a one-answer HttpServer on the same port through insteadOfTheGateway, or stop the
 * gateway outright. They then check which exception the API raises: RemoteApiException for an
 * error answer or an unknown id, HttpException for a failing status, NetworkException when nothing
 * listens. Every swap restarts Gateway on that port in a finally block, so later tests find it
 * running.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.ChildProfilesConfigurationApi
import se.tv4.tv4play.api.clientgateway.ContinueWatchingApi
import se.tv4.tv4play.api.clientgateway.LandingPageTrailerApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.clientgateway.TermsApi
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.util.HttpException
import se.tv4.tv4play.api.util.NetworkException
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.TermsType
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.ui.mobile.StandInServersTest
import stand.gateway.Gateway

/**
 * The gateway API classes of the graph MtvApplication starts, over its Apollo client, against the stand-in gateway.
 * (What the screens load through them is the screen tests' path: pages, program pages, search and favorites, the
 * channels' schedule, the sport tableau, polls, the end screen, recommendations and the playable asset.)
 */
@RunWith(RobolectricTestRunner::class)
class GatewayApiImplTest : StandInServersTest() {
    companion object {
        /**
         * Restarts and replacement servers bind this port, so it must be the one the graph's
         * client calls.
         */
        private const val GATEWAY_PORT = 18081
    }

    /**
     * Resolves T from the global Koin context; this throws if the graph has no definition for it.
     */
    private inline fun <reified T : Any> api(): T = GlobalContext.get().get()

    @Test
    fun termsComeBackPerType() = runBlocking {
        val terms = api<TermsApi>().fetchTerms()
        // Compared as a set, so neither order nor duplicate entries affect the result.
        assertEquals(setOf(TermsType.USER_TERMS, TermsType.PRIVACY_POLICY), terms.map { it.type }.toSet())
        assertTrue(terms.all { it.url.isNotBlank() })
    }

    @Test
    fun childProfilesFollowTheGatewaysConfigurationAndAreOffWithoutOne() = runBlocking {
        // The stand-in's data enables them.
        assertTrue(api<ChildProfilesConfigurationApi>().getChildProfilesConfiguration().isEnabled)
        // A gateway answer without the misc section falls back to disabled.
        insteadOfTheGateway(200, """{"data":{"misc":null}}""") {
            // The status is 200, so it is the null misc section itself, not a failure, that turns
            // the flag off.
            assertFalse(api<ChildProfilesConfigurationApi>().getChildProfilesConfiguration().isEnabled)
        }
    }

    @Test
    fun landingPageTrailerIsTheLoginVideo() = runBlocking {
        assertTrue(api<LandingPageTrailerApi>().getLandingPageTrailer()!!.endsWith(".mp4"))
    }

    @Test
    fun profilesAreAddedUpdatedAndRemovedPerUser() = runBlocking {
        AuthServiceImplTest.signIn("profiles@example.com")
        val api = api<UserApi>()
        // The first avatar URL is reused for both add and update; the cast to String fails the
        // test if the list holds something else.
        val avatar = api.fetchProfileAvatarUrls().first() as String
        val added = api.addProfile("Kid", null, avatar, kidsProfile = true)
        // single fails the test unless exactly one profile in the returned list has the name Kid.
        val kid = added.profiles.single { it.name == "Kid" }
        assertTrue(kid.isChild)
        assertEquals("Junior", api.updateProfile(kid.id, "Junior", null, avatar, kidsProfile = true).profiles.single { it.id == kid.id }.name)
        // Removing the added profile leaves one fewer than after adding, since each response
        // carries the user's full profile list.
        assertEquals(added.profiles.size - 1, api.removeProfile(kid.id).profiles.size)
        // Adding a profile leaves the active profile unchanged.
        assertEquals(api.fetchProfileSettings().active, added.active)
        assertTrue(api.fetchPackage().name.isNotBlank())
    }

    @Test
    fun unknownProfileIsRemoteApiException() = runBlocking {
        AuthServiceImplTest.signIn("unknown-profile@example.com")
        try {
            api<UserApi>().removeProfile("no-such-profile")
            fail()
        } catch (e: RemoteApiException) {
        }
    }

    @Test
    fun unknownProgramIsRemoteApiException() = runBlocking {
        try {
            api<CdpApi>().fetchCdpProgram("no-such-program", true)
            fail()
        } catch (e: RemoteApiException) {
        }
    }

    @Test
    fun seenEpisodeLeadsToNextEntryWhichCanBeRemoved() = runBlocking {
        AuthServiceImplTest.signIn("watcher@example.com")
        val api = api<ContinueWatchingApi>()
        // Marking the first episode seen returns an entry for the next episode; removing it by
        // that entry's id reports true.
        val next = api.markAsSeen("ep-valley-1-1")!!
        assertEquals("ep-valley-1-2", next.asset.id)
        assertTrue(api.removeContinueWatching(next.id))
    }

    @Test
    fun personalizedSeries() = runBlocking {
        assertEquals("series-valley", api<PersonalizedMediaApi>().getPersonalizedMedia("series-valley")!!.id)
    }

    @Test
    fun graphQlErrorWithoutDataIsRemoteApiException() = runBlocking {
        insteadOfTheGateway(200, """{"data":null,"errors":[{"message":"boom"}]}""") {
            try {
                api<TermsApi>().fetchTerms()
                fail()
            } catch (e: RemoteApiException) {
                // The message from the answer's errors array is carried into the exception
                // message.
                assertTrue(e.message!!.contains("boom"))
            }
        }
    }

    @Test
    fun httpFailureIsHttpException() = runBlocking {
        // An empty body makes insteadOfTheGateway send -1 as length, so the 503 comes with no
        // body.
        insteadOfTheGateway(503, "") {
            try {
                api<TermsApi>().fetchTerms()
                fail()
            } catch (e: HttpException) {
                assertEquals(503, e.statusCode)
            }
        }
    }

    @Test
    fun unreachableGatewayIsNetworkException() = runBlocking {
        // Nothing listens while the gateway is stopped, so the call fails to connect and must
        // surface as NetworkException.
        Gateway.stop()
        try {
            api<TermsApi>().fetchTerms()
            fail()
        } catch (e: NetworkException) {
        } finally {
            // Restarted in finally, so later tests reach the gateway even when this assertion
            // fails.
            Gateway.start(GATEWAY_PORT)
        }
    }

    /** A server on the gateway's port giving [body] with [status] to every request, while [block] runs. */
    private suspend fun insteadOfTheGateway(status: Int, body: String, block: suspend () -> Unit) {
        // Stopped first so the replacement server can bind the same port.
        Gateway.stop()
        // A backlog of 0 lets the system choose the connection queue length.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", GATEWAY_PORT), 0).apply {
            createContext("/") { exchange ->
                val bytes = body.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                // A length of -1 tells HttpServer that no body follows; otherwise the exact byte
                // count is sent.
                exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        try {
            block()
        } finally {
            // stop(0) closes at once without waiting for open exchanges. The gateway restarts even
            // if block threw, and the exception then propagates to the test.
            server.stop(0)
            Gateway.start(GATEWAY_PORT)
        }
    }
}
