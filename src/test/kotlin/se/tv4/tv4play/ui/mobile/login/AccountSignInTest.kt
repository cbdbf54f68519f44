package se.tv4.tv4play.ui.mobile.login

import android.app.Activity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens

/** Signing in on the phone's account web host (account stand-in) sets the user and closes the screen with OK. */
@RunWith(RobolectricTestRunner::class)
class AccountSignInTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() = PhoneScreens.startServers()
        @AfterClass @JvmStatic fun stopServers() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun signingInOnTheAccountPageSetsTheUser() {
        PhoneScreens.startup()
        PhoneScreens.register("viewer@example.com")
        val activity = PhoneScreens.signIn("viewer@example.com")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("viewer@example.com", PhoneScreens.userStore().getUser().username)
    }
}
