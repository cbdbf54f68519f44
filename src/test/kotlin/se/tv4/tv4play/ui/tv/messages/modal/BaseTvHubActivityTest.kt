package se.tv4.tv4play.ui.tv.messages.modal

import android.app.Application
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import com.google.gson.Gson
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.api.messages.ServiceMessagesService
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.api.storage.MessageStore
import se.tv4.tv4play.api.storage.SharedEngineeringSettingsStore
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.services.message.impl.MessagesToShowUseCaseImpl
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction

/**
 * The TV hub shows the remote config's modal message for this (non-Google) device; closing it
 * marks it shown and leaves. A message only for Google devices is not shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseTvHubActivityTest {

    private val store = object : MessageStore {
        override var lastDisplayedServiceMessageDate: Calendar? = null
        override var lastDisplayedModalMessageDate: Calendar? = null
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun modalMessageIsShownAndClosingMarksItShown() {
        start("""[{"date":"2026-01-02T10:00:00+01:00","message":"Planned maintenance","url":"about:blank","isBlocking":false,"appliesToNonGoogleDevice":true}]""")
        val activity = Robolectric.buildActivity(BaseTvHubActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val fragment = activity.supportFragmentManager.fragments.single() as MessageModalFragment
        val view = fragment.requireView()
        assertEquals("Planned maintenance", view.findViewById<TextView>(fi.welnevik.R.id.messageTitle).text.toString())
        view.findViewById<Button>(fi.welnevik.R.id.closeButton).performClick()

        assertNotNull(store.lastDisplayedModalMessageDate)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun messageForGoogleDevicesOnlyIsNotShown() {
        start("""[{"date":"2026-01-02T10:00:00+01:00","message":"Update the app","url":"about:blank","isBlocking":true,"appliesToNonGoogleDevice":false}]""")
        val activity = Robolectric.buildActivity(BaseTvHubActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        assertTrue(activity.isFinishing)
        assertNull(store.lastDisplayedModalMessageDate)
    }

    private fun start(modalMessages: String) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val defaults = HashMap(DefaultsXmlParser.getDefaultsFromXml(app, fi.welnevik.R.xml.remote_config_defaults))
        defaults["modal_messages"] = modalMessages
        val cache = object : RemoteConfigCache {
            override val config = RemoteConfigMapperImpl(Gson()).fromMap(defaults)
        }
        val useCase = MessagesToShowUseCaseImpl(cache, noServiceMessages, store, engineering)
        val loaded = object : LoadRemoteConfigAction {
            override suspend fun invoke() = true
        }
        startKoin {
            androidContext(app)
            modules(module { viewModel { BaseTvHubViewModel(loaded, store, useCase) } })
        }
    }

    private val noServiceMessages = object : ServiceMessagesService {
        override suspend fun fetchServiceMessages() = emptyList<ServiceMessage>()
    }

    private val engineering = object : SharedEngineeringSettingsStore {
        override var isShowFakeServiceMessage = false
        override var isProductionPlayer = false
        override var isForcePulse = false
    }
}
