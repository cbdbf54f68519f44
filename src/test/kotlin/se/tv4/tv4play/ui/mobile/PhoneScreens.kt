package se.tv4.tv4play.ui.mobile

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.startup.InitializationProvider
import com.google.gson.Gson
import fi.welnevik.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.koin.compose.LocalKoinApplication
import org.koin.compose.LocalKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.ui.mobile.player.PlayerActivity
import se.tv4.tv4play.ui.mobile.login.AccountWebHostActivity
import se.tv4.tv4play.ui.mobile.page.StartPage
import stand.gateway.Gateway
import stand.rest.StandIns
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/**
 * A test class over the app's graph and the stand-in servers: the servers run for the whole class, and each test
 * ends with [PhoneScreens.tearDown].
 */
abstract class StandInServersTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()
}

/**
 * What the phone screen tests share: the stand-in servers on the app's remote-config ports (as the start command
 * runs them), signing in through the app's account web host, and waiting for and finding what a screen shows.
 */
object PhoneScreens {
    fun startServers() {
        Gateway.start(18081)
        StandIns.startAll()
    }

    fun stopServers() {
        StandIns.stopAll()
        Gateway.stop()
    }

    /**
     * Runs what the screens left queued while the graph is still there, then stops the graph the application started.
     * Compose keeps a composition local's default for the JVM once read, so Koin's would hand a later test's screens
     * this graph and its closed root scope: they are read anew, from the next graph.
     */
    @OptIn(KoinInternalApi::class)
    fun tearDown() {
        shadowOf(Looper.getMainLooper()).idle()
        stopKoin()
        readAnew(LocalKoinApplication) { GlobalContext.get() }
        readAnew(LocalKoinScope) { GlobalContext.get().scopeRegistry.rootScope }
    }

    private fun <T> readAnew(local: CompositionLocal<T>, default: () -> T) {
        val holder = CompositionLocal::class.java.getDeclaredField("defaultValueHolder").apply { isAccessible = true }.get(local)
        holder.javaClass.getDeclaredField("current\$delegate").apply { isAccessible = true }.set(holder, lazy(default))
    }

    /** What the platform does for the manifest's App Startup provider (WorkManager, process lifecycle). */
    fun startup() {
        composeDispatch()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /**
     * Compose's main-thread dispatcher lives as long as the JVM and posts its dispatch only when none is posted;
     * between the tests of a class Robolectric drops the posted one with the main looper's messages and the
     * Choreographer's callbacks, so a later test's screens would never recompose. Posts it again.
     */
    private fun composeDispatch() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }
        dispatcher.choreographer.postFrameCallback(callback.get(dispatcher) as Choreographer.FrameCallback)
    }

    /**
     * What the platform gives a player: frames come with the clock, so the spinner's endless animation does not keep
     * the looper busy; App Startup runs; and the notification service the player binds is created and hands its binder.
     */
    fun playerPlatform() {
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        startup()
        StartPage.bindReno()
    }

    /** The intent a page opens the player [type] with for [asset]. */
    fun playerIntent(type: Class<out Activity>, asset: String): Intent =
        Intent(RuntimeEnvironment.getApplication(), type).putExtra("se.tv4.tv4play.asset", asset)

    /** The phone player as the content page opens it for [asset], on the [playerPlatform]. */
    fun startPlayer(asset: String): PlayerActivity {
        playerPlatform()
        return Robolectric.buildActivity(PlayerActivity::class.java, playerIntent(PlayerActivity::class.java, asset)).setup().get()
    }

    /** What a TV reports as its UI mode (the TV screens ask it). */
    fun television() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    }

    /**
     * A D-pad key to a window (an activity's or a dialog's decor view), as a TV delivers it: the window's dispatch, then,
     * for an arrow nothing consumed, the view root's focus move (with nothing focused, the window's default focus).
     */
    fun key(window: View, code: Int) {
        val handled = window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        val direction = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[code]
        val focused = window.findFocus()
        if (!handled && direction != null) {
            if (focused == null) window.restoreDefaultFocus() else focused.focusSearch(direction)?.takeIf { it != focused }?.requestFocus(direction)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** A plain activity in the app's theme to hold a screen fragment. */
    fun host(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()

    fun idleUntil(what: String, timeoutMillis: Long = 20_000, onTimeout: () -> String = { "" }, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!check()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what ${onTimeout()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Lets the main looper and background work run for [millis]. */
    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        idleUntil("nothing", millis + 5_000) { System.currentTimeMillis() >= end }
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun findText(view: View, text: String): TextView? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView -> view.takeIf { it.text.toString() == text }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** Registers [username] with the account stand-in. */
    fun register(username: String) {
        val body = FormBody.Builder().add("username", username).add("password", "secret").build()
        OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${StandIns.ACCOUNT}/register").post(body).build())
            .execute().use { check(it.isSuccessful) { "register: ${it.code}" } }
    }

    /**
     * Signs in as a person does on the account web host: the login page it loads is filled in and sent, and what
     * the answer page posts to the AvodAuthHostApi bridge is handed to the bridge the screen registered.
     */
    fun signIn(username: String): AccountWebHostActivity {
        val controller = Robolectric.buildActivity(AccountWebHostActivity::class.java, AccountWebHostActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        val activity = controller.get()
        sendLoginPage(activity, username, "secret")
        idleUntil("the sign-in") { activity.isFinishing }
        return activity
    }

    /** Fills in and sends the login page [activity] loaded, and hands what the answer page posts to its bridge. */
    fun sendLoginPage(activity: AccountWebHostActivity, username: String, password: String) {
        val webView = find(activity.window.decorView, WebView::class.java) ?: error("no web view")
        val web = shadowOf(webView)
        val page = web.lastLoadedUrl ?: error("no page loaded")
        val client = android.net.Uri.parse(page).getQueryParameter("client")!!
        val form = FormBody.Builder().add("username", username).add("password", password).add("client", client).build()
        val html = OkHttpClient().newCall(Request.Builder().url(page.substringBefore('?')).post(form).build()).execute().use { it.body!!.string() }
        val literal = Regex("""AvodAuthHostApi\.postMessage\(("(?:[^"\\]|\\.)*")\)""").find(html)!!.groupValues[1]
        val bridge = web.getJavascriptInterface("AvodAuthHostApi") ?: error("no AvodAuthHostApi bridge")
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, Gson().fromJson(literal, String::class.java))
    }

    fun userStore(): UserStore = GlobalContext.get().get()

    /** Registers [username] with the account stand-in and keeps the tokens it gives as the graph's user's session. */
    fun signInWithSession(username: String): UserStore {
        val accountUrl = GlobalContext.get().get<RemoteConfigCache>().currentConfig().accountApiUrl
        val (access, refresh) = AuthServiceImplTest.register(accountUrl, username)
        return userStore().also { it.saveUser(User.EMPTY.copy(username = username, session = Session(access, refresh, null))) }
    }

    /** Runs the main looper until the value [until] waits for is there, and gives it. */
    fun <T : Any> LiveData<T>.awaitState(until: (T) -> Boolean): T {
        idleUntil("a matching state", onTimeout = { "last: $value" }) { value?.let(until) == true }
        return value!!
    }

    /** Every fragment [manager] holds, with the fragments they hold in turn. */
    fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** Every window's root view (a dialog has its own window), as the platform's window manager holds them. */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (views.get(global.getMethod("getInstance").invoke(null)) as List<View>).toList()
    }

    /**
     * Draws the screen as a device does (Compose lays a new element out, and so gives Glide its size, only when drawing),
     * then tells whether [composeView]'s content shows an image.
     */
    fun showsImage(composeView: ViewGroup): Boolean {
        val screen = composeView.rootView
        screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return all((composeView.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
            .any { node -> node.config.any { it.key.name == "DisplayedDrawable" && (it.value as () -> Any?)() != null } }
    }

    /** The texts the Compose content under [view] shows, as its semantics tree holds them. */
    fun composeTexts(view: View): List<String> =
        (if (view is ViewRootForTest) composeTexts(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { composeTexts(group.getChildAt(it)) } } ?: emptyList())

    private fun composeTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { composeTexts(it) }
}
