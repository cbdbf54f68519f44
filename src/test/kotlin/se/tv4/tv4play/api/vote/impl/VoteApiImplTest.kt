package se.tv4.tv4play.api.vote.impl

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.vote.VoteApi
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.ui.mobile.PhoneScreens
import stand.rest.StandIns

/**
 * The vote API of the graph MtvApplication starts, over its authenticated client: a refused access token (401) is
 * refreshed and the request sent again. (Votes cast and read with a valid token are EliminationVotingFragmentTest's
 * path.)
 */
@RunWith(RobolectricTestRunner::class)
class VoteApiImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() = StandIns.startAll()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = StandIns.stopAll()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun refusedAccessTokenIsRefreshedAndTheRequestRetried() = runBlocking {
        AuthServiceImplTest.signIn("refused@example.com")
        val userStore = GlobalContext.get().get<UserStore>()
        val session = userStore.session
        // The same claims with a broken signature: the vote backend refuses it.
        val signature = session.accessToken.substringAfterLast('.')
        val broken = session.accessToken.substringBeforeLast('.') + "." + (if (signature[0] == 'A') 'B' else 'A') + signature.drop(1)
        userStore.saveUser(userStore.getUser().copy(session = Session(broken, session.refreshToken, session.profileId)))

        assertEquals(mapOf("opt-leo" to 1), GlobalContext.get().get<VoteApi>().castVote("poll-kitchen", "opt-leo", 1).noOfVotesByOptionId)
        assertNotEquals(broken, userStore.session.accessToken)
    }
}
