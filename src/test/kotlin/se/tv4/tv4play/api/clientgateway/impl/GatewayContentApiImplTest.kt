package se.tv4.tv4play.api.clientgateway.impl

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The program page API of the graph MtvApplication starts, against the stand-in gateway: an id the gateway has no
 * program for ends in the API's own RemoteApiException. (Pages, program pages, search and favorites that load are
 * the screen tests' paths: ContentPageFragmentTest, CdpActivityTest, SearchFragmentTest, MyListFragmentTest.)
 */
@RunWith(RobolectricTestRunner::class)
class GatewayContentApiImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() = PhoneScreens.startServers()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    private inline fun <reified T : Any> api(): T = GlobalContext.get().get()

    @Test
    fun unknownProgramIsRemoteApiException() = runBlocking {
        try {
            api<CdpApi>().fetchCdpProgram("no-such-program", true)
            fail()
        } catch (e: RemoteApiException) {
        }
    }
}
