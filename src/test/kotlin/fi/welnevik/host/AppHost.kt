package fi.welnevik.host

import android.app.Activity
import android.app.Service
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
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
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
class AppHost {
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val forResult = HashMap<Activity, ShadowActivity.IntentForResult>()
    private val shotDir = File(System.getProperty("screenshot.dir", "target/screenshots"))
    private var shots = 0

    @Test
    fun run() {
        val tv = System.getProperty("host.device", "phone") == "tv"
        if (tv) {
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television-mdpi")
        }
        val app = RuntimeEnvironment.getApplication()
        // What the platform does for the manifest's App Startup provider (WorkManager, process lifecycle).
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        if (tv) {
            shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        }
        println("host: application ${app.javaClass.name} (package ${app.packageName}) as ${if (tv) "TV" else "phone"}")
        val uri = System.getProperty("host.uri")
        val intent = when {
            uri != null -> Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName)
            tv -> app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)
            else -> app.packageManager.getLaunchIntentForPackage(app.packageName)
        } ?: error("no launcher activity in the manifest")
        bindServices()
        launch(intent)
        idle(Duration.ofMillis(500))
        show()
        if (System.getProperty("host.repl") == "true") repl()
        println("host: finished")
    }

    /**
     * What the platform does for bindService: the manifest's own services are created and their binders handed to the
     * activities that bind them (Robolectric otherwise connects with a null name and binder).
     */
    private fun bindServices() {
        val app = RuntimeEnvironment.getApplication()
        val services = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        for (info in services) {
            val component = ComponentName(app.packageName, info.name)
            val bind = Intent().setComponent(component)
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name) as Class<Service>
            val binder = Robolectric.buildService(cls, bind).create().get().onBind(bind) ?: continue
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder)
        }
    }

    private fun launch(intent: Intent) {
        val resolved = intent.component?.className
            ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            ?: error("nothing handles $intent")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(resolved) as Class<Activity>
        println("host: launched $resolved")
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
                if (next.intent.component == null && app.packageManager.resolveActivity(next.intent, 0) == null) {
                    println("host: to the platform: ${next.intent.action}")
                    continue
                }
                launch(next.intent)
                if (next.requestCode >= 0) forResult[stack.last().get()] = next
            }
            while (stack.isNotEmpty() && stack.last().get().isFinishing) {
                val done = stack.removeLast()
                done.pause().stop().destroy()
                // An activity started for a result hands it back to the one below, as the platform does.
                forResult.remove(done.get())?.let { started ->
                    val caller = stack.lastOrNull()?.get()
                    if (caller != null) {
                        val finished = shadowOf(done.get())
                        shadowOf(caller).receiveResult(started.intent, finished.resultCode, finished.resultIntent)
                    }
                }
                stack.lastOrNull()?.restart()?.resume()
            }
        } while (left > 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun show() {
        val activity = current ?: return println("host: no activity")
        println("host: screen ${activity.javaClass.name}")
        dump(activity.window.decorView, "")
        shot()
    }

    private fun shot(name: String? = null) {
        val activity = current ?: return
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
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
        if (view is ViewRootForTest) dumpSemantics(view.semanticsOwner.unmergedRootSemanticsNode, "$indent  ")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }

    private fun dumpSemantics(node: SemanticsNode, indent: String) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val edit = node.config.getOrNull(SemanticsProperties.EditableText)?.text
        val desc = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        val label = listOfNotNull(texts, edit, desc?.let { "[$it]" }).joinToString(" ")
        if (label.isNotEmpty()) println("${indent}compose \"$label\"")
        node.children.forEach { dumpSemantics(it, indent) }
    }

    private fun repl() {
        println("host: commands: tree | shot [file] | click ID|TEXT | type ID TEXT | key UP|DOWN|LEFT|RIGHT|CENTER|BACK|ENTER | back | wait MS | quit")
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
                    "type" -> { type(arg); idle(Duration.ofMillis(300)); show() }
                    "key" -> { key(arg); idle(Duration.ofMillis(300)); show() }
                    "back" -> { key("BACK"); idle(Duration.ofMillis(300)); show() }
                    else -> println("host: unknown command $cmd")
                }
            } catch (e: Throwable) {
                println("host: $cmd failed: $e")
            }
        }
    }

    private fun find(target: String): View? {
        val root = current?.window?.decorView ?: return null
        val id = root.resources.getIdentifier(target, "id", root.context.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { return it }
        return findByText(root, target)
    }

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
            (clickable ?: view).performClick()
            println("host: clicked $target")
            return
        }
        if (clickCompose(target)) return
        println("host: nothing shows $target")
    }

    private fun clickCompose(text: String): Boolean {
        fun search(view: View): Boolean {
            if (view is ViewRootForTest) {
                val nodes = ArrayDeque(listOf(view.semanticsOwner.unmergedRootSemanticsNode))
                while (nodes.isNotEmpty()) {
                    val node = nodes.removeFirst()
                    val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: ""
                    if (texts.contains(text, ignoreCase = true)) {
                        var n: SemanticsNode? = node
                        while (n != null) {
                            val action = n.config.getOrNull(androidx.compose.ui.semantics.SemanticsActions.OnClick)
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

    private fun type(arg: String) {
        val (target, text) = arg.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val view = find(target) as? EditText ?: current?.currentFocus as? EditText
            ?: return println("host: no text field $target")
        view.requestFocus()
        view.setText(text)
        view.setSelection(text.length)
        view.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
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
            else -> error("unknown key $name")
        }
        val activity = current ?: return
        val handled = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        // An arrow no view consumed moves the focus, as the platform's view root does.
        val direction = when (code) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> null
        }
        if (!handled && direction != null) activity.window.decorView.findFocus()?.focusSearch(direction)?.requestFocus(direction)
        println("host: key $name")
    }
}
