package fi.welnevik.host

import android.app.Activity
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.tv.TvContract
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stand.tv.TvProviderStandIn
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host: starts the app under Robolectric the way a device would (the manifest's launcher activity, the TV
 * launcher one with -Dhost.device=tv, or a VIEW intent with -Dhost.uri=...), prints what the screen shows and writes
 * a PNG. With -Dhost.repl=true it then reads commands from standard input (see README, "Start").
 * Started by [Main]; its name keeps Surefire from running it as a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-mdpi", shadows = [DeviceServices::class, DeviceDecoders::class, DeviceSurfaceView::class, DeviceAudioTrack::class])
open class AppHost {
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val forResult = HashMap<Activity, ShadowActivity.IntentForResult>()
    private val stopped = HashSet<Activity>()
    private val shotDir = File(System.getProperty("screenshot.dir", "target/screenshots"))
    private var shots = 0
    private var lastToast: Toast? = null

    @Test
    fun run() {
        val device = System.getProperty("host.device", "phone")
        val tv = device == "tv"
        if (tv) {
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television-mdpi")
        } else if (device == "tablet") {
            RuntimeEnvironment.setQualifiers("w600dp-h960dp-port-mdpi")
        }
        // Frames come with the clock (as on a device), so an endless animation (the player's spinner) does not keep
        // the looper busy for ever.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        val app = RuntimeEnvironment.getApplication()
        // The app's process is named after its package, as on a device (WorkManager runs work only in that process).
        ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
        // What the platform does for the manifest's App Startup provider (WorkManager, process lifecycle).
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        if (tv) {
            shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
            // A TV has no touch screen: its windows are not in touch mode, so D-pad focus reaches every focusable view.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
            // The TV's provider of home-screen channels and their programmes.
            Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)
        }
        // As on a device: starting an activity that no app's manifest registers throws ActivityNotFoundException to the
        // caller; what the device's own apps handle goes to them.
        shadowOf(app).checkActivities(true)
        platformApps()
        println("host: application ${app.javaClass.name} (package ${app.packageName}) as ${if (tv) "TV" else device}")
        val uri = System.getProperty("host.uri")
        val intent = when {
            uri != null -> Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName)
            tv -> app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)
            else -> app.packageManager.getLaunchIntentForPackage(app.packageName)
        } ?: error("no launcher activity in the manifest")
        launch(intent)
        idle(Duration.ofMillis(500))
        show()
        if (System.getProperty("host.repl") == "true") repl()
        println("host: finished")
    }

    /** The device's own apps, for the intents the app hands them: a browser, the share chooser, settings, the TV home screen. */
    private fun platformApps() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val platform = ComponentName("android", "android.app.Platform")
        pm.addActivityIfNotPresent(platform)
        fun filter(action: String, vararg schemes: String) =
            IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); schemes.forEach { addDataScheme(it) } }
        listOf(filter(Intent.ACTION_VIEW, "http", "https", "market"), filter(Intent.ACTION_CHOOSER),
            filter(Settings.ACTION_APP_NOTIFICATION_SETTINGS), filter(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE))
            .forEach { pm.addIntentFilterForActivity(platform, it) }
    }

    private fun launch(intent: Intent) {
        val resolved = intent.component?.className
            ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            ?: error("nothing handles $intent")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(resolved) as Class<Activity>
        println("host: launched $resolved")
        // The platform pauses and stops the activity the new one covers (its onResume runs again when it is back on top).
        stack.lastOrNull()?.takeIf { stopped.add(it.get()) }?.pause()?.stop()
        stack.addLast(Robolectric.buildActivity(cls, intent).setup())
    }

    private val current: Activity? get() = stack.lastOrNull()?.get()

    /** Runs the main looper for [time] (in real time too), starting each activity the app asks for and dropping finished ones. */
    private fun idle(time: Duration) {
        val app = RuntimeEnvironment.getApplication()
        var left = time.toMillis()
        do {
            val step = minOf(left, 100L)
            // Background work (coroutines on IO, OkHttp) runs on real time: let it pass with the looper's.
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
            while (true) {
                val next = shadowOf(app).nextStartedActivityForResult ?: break
                // An intent no activity of the app handles goes to the platform (e.g. the TV provider's dialogs).
                if (next.intent.component == null && app.packageManager.resolveActivity(next.intent, 0)?.activityInfo?.packageName != app.packageName) {
                    println("host: to the platform: ${next.intent.action}")
                    continue
                }
                launch(next.intent)
                if (next.requestCode >= 0) forResult[stack.last().get()] = next
            }
            while (stack.isNotEmpty() && stack.last().get().isFinishing) {
                val done = stack.removeLast()
                if (stopped.remove(done.get())) done.destroy() else done.pause().stop().destroy()
                // An activity started for a result hands it back to the one below, as the platform does.
                forResult.remove(done.get())?.let { started ->
                    val caller = stack.lastOrNull()?.get()
                    if (caller != null) {
                        val finished = shadowOf(done.get())
                        shadowOf(caller).receiveResult(started.intent, finished.resultCode, finished.resultIntent)
                    }
                }
                stack.lastOrNull()?.let { below -> if (stopped.remove(below.get())) below.restart().resume() }
            }
        } while (left > 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun show() {
        val activity = current ?: return println("host: no activity")
        println("host: screen ${activity.javaClass.name}")
        dump(activity.window.decorView, "")
        for (dialog in dialogs()) {
            println("host: dialog ${dialog.javaClass.name}")
            dump(dialog, "")
        }
        // A toast newer than the last one printed (e.g. the engineering settings' add-to-My-list answer).
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let { lastToast = it; println("host: toast \"${ShadowToast.getTextOfLatestToast()}\"") }
        shot()
    }

    private fun shot(name: String? = null) {
        val activity = current ?: return
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawn at the clock's time, as a device's frame is, so view animations (a fragment's fade) advance.
        org.robolectric.util.ReflectionHelpers.getField<Any>(view, "mAttachInfo")?.let {
            org.robolectric.util.ReflectionHelpers.setField(it, "mDrawingTime", SystemClock.uptimeMillis())
        }
        view.draw(Canvas(bitmap))
        shotDir.mkdirs()
        val file = File(shotDir, name ?: "screen-${shots++}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("host: screenshot ${view.width}x${view.height} -> ${file.absolutePath}")
    }

    private fun dump(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " text=\"$it\"" } ?: ""
        val focus = if (view.isFocused) " (focused)" else ""
        val loc = IntArray(2).also { view.getLocationInWindow(it) }
        println("$indent${view.javaClass.simpleName}$id [${loc[0]},${loc[1]} ${view.width}x${view.height}]$text$focus")
        // The subtitle text a player view's subtitles show (drawn on a canvas, so no text view holds it).
        (view as? androidx.media3.ui.PlayerView)?.player?.currentCues?.cues?.mapNotNull { it.text }?.takeIf { it.isNotEmpty() }
            ?.let { println("$indent  subtitles \"${it.joinToString(" / ")}\"") }
        if (view is ViewRootForTest) dumpSemantics(view.semanticsOwner.unmergedRootSemanticsNode, "$indent  ")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }

    private fun dumpSemantics(node: SemanticsNode, indent: String) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val edit = node.config.getOrNull(SemanticsProperties.EditableText)?.text
        val desc = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        val label = listOfNotNull(texts, edit, desc?.let { "[$it]" }).joinToString(" ")
        // Where it is in the window (for `tap`); an unlabelled control shows as (clickable).
        val clickable = node.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        val at = node.boundsInWindow.let { " [${it.left.toInt()},${it.top.toInt()} ${it.width.toInt()}x${it.height.toInt()}]" }
        // An image Glide shows (e.g. the pause ad), which has no text.
        val image = node.config.any { it.key.name == "DisplayedDrawable" && (it.value as? () -> Any?)?.invoke() != null }
        if (label.isNotEmpty()) println("${indent}compose \"$label\"$at")
        else if (clickable) println("${indent}compose (clickable)$at")
        else if (image) println("${indent}compose (image)$at")
        node.children.forEach { dumpSemantics(it, indent) }
    }

    private fun repl() {
        println("host: commands: tree | shot [file] | click ID|TEXT[#N] | tap X Y | longclick ID|TEXT[#N] | scroll [UP|DOWN|LEFT|RIGHT] [ID|TEXT] | type ID TEXT | web [ACTION] FIELD=VALUE... | menu TITLE | key UP|DOWN|LEFT|RIGHT|CENTER|BACK|ENTER | query URI [TEXT] | notification [TEXT] | back | wait MS | quit")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val (cmd, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (cmd) {
                    "quit" -> return
                    "tree" -> show()
                    "shot" -> shot(arg.ifEmpty { null })
                    "wait" -> { idle(Duration.ofMillis(arg.toLong())); show() }
                    "click" -> { click(arg); idle(Duration.ofMillis(300)); show() }
                    "tap" -> { tap(arg); idle(Duration.ofMillis(300)); show() }
                    "longclick" -> { longClick(arg); idle(Duration.ofMillis(300)); show() }
                    "scroll" -> { scroll(arg); idle(Duration.ofMillis(300)); show() }
                    "query" -> query(arg)
                    "web" -> { web(arg); idle(Duration.ofMillis(300)); show() }
                    "menu" -> { menu(arg); idle(Duration.ofMillis(300)); show() }
                    "type" -> { type(arg); idle(Duration.ofMillis(300)); show() }
                    "key" -> { key(arg); idle(Duration.ofMillis(300)); show() }
                    "back" -> { key("BACK"); idle(Duration.ofMillis(300)); show() }
                    "cast" -> { cast(arg); idle(Duration.ofMillis(300)); show() }
                    "notification" -> { notification(arg); idle(Duration.ofMillis(300)); if (arg.isNotEmpty()) show() }
                    else -> println("host: unknown command $cmd")
                }
            } catch (e: Throwable) {
                println("host: $cmd failed: $e")
                // Where it was thrown, for whoever mends it.
                generateSequence(e) { it.cause }.last().stackTrace.take(8).forEach { println("host:     at $it") }
            }
        }
    }

    /** What choosing cast device [device] in the cast dialog does; only a host with one on its network ([CastHost]) has it. */
    protected open fun cast(device: String) = println("host: no cast device on the network (start with --cast)")

    /** The device's notifications: lists them, or with TEXT opens (taps) the one whose text holds it. */
    private fun notification(text: String) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)
        val shown = shadowOf(manager).allNotifications.map { it to "${it.extras.getCharSequence("android.title")}: ${it.extras.getCharSequence("android.text")}" }
        if (text.isEmpty()) return println("host: ${shown.size} notifications" + shown.joinToString("") { "\n  ${it.second}" })
        val (notification, label) = shown.firstOrNull { it.second.contains(text, ignoreCase = true) } ?: return println("host: no notification shows $text")
        notification.contentIntent.send()
        println("host: opened the notification $label")
    }

    /** The windows of the dialogs the screen shows over the activity (dialog fragments, bottom sheets), topmost last. */
    private fun dialogs(): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** TARGET is an id or a text; TARGET#N is the Nth shown view with that id or text (e.g. the cards of a row). */
    private fun find(target: String): View? {
        val nth = Regex("(.+)#(\\d+)").matchEntire(target)
        for (root in dialogs().reversed() + listOfNotNull(current?.window?.decorView)) {
            if (nth != null) {
                val (name, n) = nth.destructured
                val id = root.resources.getIdentifier(name, "id", root.context.packageName)
                all(root).filter { (id != 0 && it.id == id) || (it as? TextView)?.text?.toString()?.contains(name, ignoreCase = true) == true }
                    .getOrNull(n.toInt() - 1)?.let { return it }
                continue
            }
            val id = root.resources.getIdentifier(target, "id", root.context.packageName)
            if (id != 0) root.findViewById<View>(id)?.let { return it }
            findByText(root, target)?.let { return it }
        }
        return null
    }

    private fun all(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList() else
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun findByText(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text?.toString()?.contains(text, ignoreCase = true) == true) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findByText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun click(target: String) {
        val view = find(target)
        if (view != null) {
            var clickable: View? = view
            while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
            // A disabled view takes the touch and does nothing, as on a device.
            if (!(clickable ?: view).isEnabled) return println("host: $target is disabled")
            (clickable ?: view).performClick()
            println("host: clicked $target")
            return
        }
        if (clickCompose(target)) return
        println("host: nothing shows $target")
    }

    /** A finger's tap at X Y of the window in front (as `tree` prints places): down, then up, to views and Compose alike. */
    private fun tap(arg: String) {
        val (x, y) = arg.split(" ").filter { it.isNotEmpty() }.map { it.toFloat() }
        val window = dialogs().lastOrNull() ?: current?.window?.decorView ?: return
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0).apply {
            source = InputDevice.SOURCE_TOUCHSCREEN
            window.dispatchTouchEvent(this)
            recycle()
        }
        touch(MotionEvent.ACTION_DOWN)
        idle(Duration.ofMillis(50))
        touch(MotionEvent.ACTION_UP)
        println("host: tapped ${x.toInt()},${y.toInt()}")
    }

    /** A long press, as a finger held on [target]: the nearest view that takes long clicks gets it. */
    private fun longClick(target: String) {
        val view = find(target) ?: return println("host: nothing shows $target")
        var pressable: View? = view
        while (pressable != null && !pressable.isLongClickable) pressable = pressable.parent as? View
        if (!(pressable ?: view).isEnabled) return println("host: $target is disabled")
        (pressable ?: view).performLongClick()
        println("host: long-clicked $target")
    }

    /**
     * What a browser does for the web page the current screen's WebView loaded (Robolectric's WebView renders
     * nothing): the page's form is sent with the given fields (to [ACTION], a path next to the page, or to the page
     * itself), and the answer page's calls into the JavaScript bridges the screen registered are made on them.
     */
    private fun web(arg: String) {
        val webView = current?.window?.decorView?.let { findWebView(it) } ?: return println("host: no web page")
        val web = shadowOf(webView)
        val page = web.lastLoadedUrl ?: return println("host: no web page loaded")
        val words = arg.split(" ").filter { it.isNotEmpty() }
        val action = words.firstOrNull()?.takeIf { '=' !in it }
        val form = okhttp3.FormBody.Builder()
        // The page's hidden fields are its query parameters (e.g. the client id).
        val uri = Uri.parse(page)
        uri.queryParameterNames.forEach { form.add(it, uri.getQueryParameter(it) ?: "") }
        words.filter { '=' in it }.forEach { form.add(it.substringBefore('='), it.substringAfter('=')) }
        val base = page.substringBefore('?')
        val url = if (action == null) base else base.substringBeforeLast('/') + "/" + action
        val html = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).post(form.build()).build())
            .execute().use { it.body?.string().orEmpty() }
        println("host: sent the page's form to $url")
        // A script's call with a string literal (the buttons' onclick calls with '...' are the person's to make).
        val call = Regex("""(\w+)\.postMessage\(("(?:[^"\\]|\\.)*")\)""")
        for (match in call.findAll(html)) {
            val bridge = web.getJavascriptInterface(match.groupValues[1]) ?: continue
            val message = com.google.gson.Gson().fromJson(match.groupValues[2], String::class.java)
            bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message)
            println("host: the page called ${match.groupValues[1]}.postMessage")
            return
        }
        println("host: the page answered ${html.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").take(300)}")
    }

    /** Opens the toolbar's overflow and taps the item titled [title], as a person does. */
    private fun menu(title: String) {
        val toolbar = current?.window?.decorView?.let { findToolbar(it) } ?: return println("host: no toolbar")
        val menu = toolbar.menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.isVisible && it.title?.toString().equals(title, ignoreCase = true) }
            ?: return println("host: the menu has no $title (it has ${(0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title }})")
        menu.performIdentifierAction(item.itemId, 0)
        println("host: picked $title from the menu")
    }

    private fun findToolbar(view: View): androidx.appcompat.widget.Toolbar? = when {
        view is androidx.appcompat.widget.Toolbar -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findToolbar(view.getChildAt(it)) }
        else -> null
    }

    private fun findWebView(view: View): android.webkit.WebView? = when {
        view is android.webkit.WebView -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun clickCompose(text: String): Boolean {
        fun search(view: View): Boolean {
            if (view is ViewRootForTest) {
                val nodes = ArrayDeque(listOf(view.semanticsOwner.unmergedRootSemanticsNode))
                while (nodes.isNotEmpty()) {
                    val node = nodes.removeFirst()
                    // Its text, or for an icon-only button its content description.
                    val texts = (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
                        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")
                    if (texts.contains(text, ignoreCase = true)) {
                        var n: SemanticsNode? = node
                        while (n != null) {
                            val action = n.config.getOrNull(androidx.compose.ui.semantics.SemanticsActions.OnClick)
                            if (action != null && n.config.contains(SemanticsProperties.Disabled)) {
                                println("host: compose \"$texts\" is disabled")
                                return true
                            }
                            if (action?.action?.invoke() != null) {
                                println("host: clicked compose \"$texts\"")
                                return true
                            }
                            n = n.parent
                        }
                    }
                    nodes.addAll(node.children)
                }
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) if (search(view.getChildAt(i))) return true
            return false
        }
        return current?.window?.decorView?.let { search(it) } ?: false
    }

    /**
     * A swipe: the list or scroll view that holds [target] (else the largest one on screen that can move that way) moves
     * by two thirds of its size; where no view scrolls, the largest Compose scrollable does.
     */
    private fun scroll(arg: String) {
        val words = arg.split(" ", limit = 2).filter { it.isNotEmpty() }
        val way = words.firstOrNull()?.uppercase()?.takeIf { it in setOf("UP", "DOWN", "LEFT", "RIGHT") }
        val target = (if (way != null) words.drop(1) else words).firstOrNull()
        val (dx, dy) = when (way ?: "DOWN") { "UP" -> 0 to -1; "LEFT" -> -1 to 0; "RIGHT" -> 1 to 0; else -> 0 to 1 }
        fun moves(v: View) = v.isEnabled && (if (dy != 0) v.canScrollVertically(dy) else v.canScrollHorizontally(dx))
        val root = dialogs().lastOrNull() ?: current?.window?.decorView ?: return
        val view = if (target != null) {
            generateSequence(find(target) ?: return println("host: nothing shows $target")) { it.parent as? View }.firstOrNull(::moves)
        } else {
            all(root).filter(::moves).maxByOrNull { it.width * it.height }
        }
        if (view != null) {
            view.scrollBy(dx * view.width * 2 / 3, dy * view.height * 2 / 3)
            return println("host: scrolled ${way ?: "DOWN"} ${view.javaClass.simpleName}")
        }
        val nodes = all(root).filterIsInstance<ViewRootForTest>().flatMap { composeNodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .filter { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.ScrollBy) }
        val node = nodes.maxByOrNull { it.size.width * it.size.height } ?: return println("host: nothing scrolls ${way ?: "DOWN"}")
        node.config[androidx.compose.ui.semantics.SemanticsActions.ScrollBy].action?.invoke(
            dx * node.size.width * 2f / 3, dy * node.size.height * 2f / 3)
        println("host: scrolled ${way ?: "DOWN"} compose")
    }

    private fun composeNodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { composeNodes(it) }

    /**
     * What the TV's global search does with a content provider: it asks [arg]'s URI from another thread, with TEXT as
     * the selection argument (the searchable's " ?"), and shows the rows.
     */
    private fun query(arg: String) {
        val (uri, text) = arg.split(" ", limit = 2).let { it[0] to it.getOrNull(1) }
        var rows: Cursor? = null
        var failure: Throwable? = null
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val asker = Thread {
            try {
                rows = resolver.query(Uri.parse(uri), null, text?.let { " ?" }, text?.let { arrayOf(it) }, null)
            } catch (e: Throwable) {
                failure = e
            }
        }.apply { start() }
        val deadline = System.currentTimeMillis() + 20_000
        while (asker.isAlive && System.currentTimeMillis() < deadline) idle(Duration.ofMillis(100))
        failure?.let { throw it }
        val cursor = rows ?: return println("host: no answer for $uri")
        cursor.use {
            println("host: ${it.count} rows: ${it.columnNames.joinToString(" | ")}")
            while (it.moveToNext()) println("  " + (0 until it.columnCount).joinToString(" | ") { c -> it.getString(c) ?: "" })
        }
    }

    private fun type(arg: String) {
        val (target, text) = arg.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val view = find(target) as? EditText ?: current?.currentFocus as? EditText
            ?: return println("host: no text field $target")
        view.requestFocus()
        view.setText(text)
        view.setSelection(text.length)
        // The keyboard's action key: the field's own IME action, Search where it declares none.
        val action = view.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION
        view.onEditorAction(if (action > android.view.inputmethod.EditorInfo.IME_ACTION_NONE) action else android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        println("host: typed \"$text\"")
    }

    private fun key(name: String) {
        val code = when (name.uppercase()) {
            "UP" -> KeyEvent.KEYCODE_DPAD_UP
            "DOWN" -> KeyEvent.KEYCODE_DPAD_DOWN
            "LEFT" -> KeyEvent.KEYCODE_DPAD_LEFT
            "RIGHT" -> KeyEvent.KEYCODE_DPAD_RIGHT
            "CENTER" -> KeyEvent.KEYCODE_DPAD_CENTER
            "ENTER" -> KeyEvent.KEYCODE_ENTER
            "BACK" -> KeyEvent.KEYCODE_BACK
            // A remote's media keys.
            "PLAY_PAUSE" -> KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            "PLAY" -> KeyEvent.KEYCODE_MEDIA_PLAY
            "PAUSE" -> KeyEvent.KEYCODE_MEDIA_PAUSE
            "STOP" -> KeyEvent.KEYCODE_MEDIA_STOP
            "REWIND" -> KeyEvent.KEYCODE_MEDIA_REWIND
            "FAST_FORWARD" -> KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
            else -> error("unknown key $name")
        }
        val activity = current ?: return
        // The keys go to the window in front: a shown dialog's, else the activity's.
        val window = dialogs().lastOrNull() ?: activity.window.decorView
        val handled = window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        // An arrow no view consumed moves the focus, as the platform's view root does.
        val direction = when (code) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> null
        }
        if (!handled && direction != null) {
            // As the view root does: a search that returns the focused view itself moves nothing, and
            // with nothing focused the window's default focus (or its first focusable) takes it.
            val focused = window.findFocus()
            val next = focused?.focusSearch(direction)
            if (focused == null) window.restoreDefaultFocus() else if (next != null && next != focused) next.requestFocus(direction)
        }
        println("host: key $name")
    }
}
