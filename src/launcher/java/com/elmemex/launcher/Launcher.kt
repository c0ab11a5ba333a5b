/*
 * Builds a Robolectric app environment from system properties, starts one activity, then plays
 * each step and prints what is on screen after it. The list stack stands in for the system's back
 * stack: start pushes a controller, settle pushes the app's own started activities and pops
 * finished ones, and "restart" empties it. Every step runs in the same order: record the toast
 * count, play the step, settle until no work is left, then report. Intents the app sends elsewhere
 * are kept in outside and asked, so the "return", "grant" and "deny" steps can answer them later.
 */
package com.elmemex.launcher

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.elmemex.app.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/**
 * Starts the real app under Robolectric as Android would, then plays the steps it is given.
 * Run: mvn test -Dtest=Launcher -Dlaunch.steps=... (see README.md). System properties:
 * launch.storage (folder used as external storage), launch.apps (installed package names, comma
 * separated), launch.permission (grant | deny, default grant), launch.activity (class to start
 * instead of SplashActivity), launch.extras (key=value,... string extras), launch.steps (comma
 * separated: wait:MS, tap:ID_OR_TEXT[#N], link:TEXT, grant, deny, back, return, restart), launch.png (screenshot file).
 * After each step it prints the screen on top, its texts and a toast shown during the step.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Launcher {
    /**
     * The Robolectric application that every shadow call and resource lookup in this class goes
     * through.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers in start order, and the last one is the screen on top; activities beneath it are
     * paused and stopped but not destroyed.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * Null once every screen has finished, which report prints as "(app closed)".
     */
    private val top get() = stack.lastOrNull()?.get()
    /**
     * Toast count taken before each step, so report shows a toast only if the count rose during
     * that step.
     */
    private var toasts = 0
    /**
     * Last intent sent to another package, which the "return" step answers as canceled.
     */
    private var outside: Intent? = null
    /**
     * Last permission request intent, whose result answerPermission delivers.
     */
    private var asked: Intent? = null
    private val storagePermissions =
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Test
    fun launch() {
        // The folder is created before being set as external storage, so the app finds it
        // existing.
        System.getProperty("launch.storage")?.let {
            File(it).mkdirs()
            ShadowEnvironment.setExternalStorageDirectory(File(it).absoluteFile.toPath())
        }
        // Storage is reported as mounted whether or not launch.storage is given.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        prop("launch.apps").forEach { install(it) }
        // A missing property means grant, and any value other than "grant" denies both storage
        // permissions.
        if (System.getProperty("launch.permission", "grant") == "grant") {
            shadowOf(app).grantPermissions(*storagePermissions)
        } else {
            shadowOf(app).denyPermissions(*storagePermissions)
        }
        val cls = System.getProperty("launch.activity")?.let { Class.forName(it) } ?: SplashActivity::class.java
        val intent = Intent(app, cls)
        // Splits at the first '=', so "a=b=c" puts key "a" with value "b=c", and an entry without
        // '=' uses the whole entry as both key and value.
        prop("launch.extras").forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        // native graphics sets up its java.nio classes on first use; done here on the main thread, as
        // on a worker thread (Glide's) the JVM may abort
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        start(intent)
        settle()
        report("start")
        prop("launch.steps").forEach { step ->
            toasts = ShadowToast.shownToastCount()
            play(step)
            settle()
            report(step)
        }
        // Only the final screen is saved, after all steps.
        System.getProperty("launch.png")?.let { screenshot(File(it)) }
    }

    /**
     * Blank entries are dropped, so "a, ,b" gives [a, b], and a missing property gives an empty
     * list.
     */
    private fun prop(name: String) =
        System.getProperty(name)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    private fun install(packageName: String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                name = packageName
                // Each package gets its own new empty temp file as its source path.
                sourceDir = File.createTempFile(packageName, ".apk").path
            }
        })
    }

    private fun play(step: String) {
        // A step without ':' gets the whole step as its arg, which the argument-free steps ignore.
        val arg = step.substringAfter(':')
        when (step.substringBefore(':')) {
            "wait" -> repeat((arg.toLong() / 50).toInt()) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            "tap" -> {
                // ID#N taps the Nth (from 0) of several such views, as rows of a list
                var view = find(arg.substringBefore('#'), arg.substringAfter('#', "0").toInt())
                    ?: error("no view '$arg' on screen")
                // Climbs from the matched view, such as a label, to its nearest clickable
                // ancestor, but stops below an AdapterView so the list row itself is kept.
                while (!view.isClickable && view.parent is View && view.parent !is AdapterView<*>) view = view.parent as View
                val list = view.parent as? AdapterView<*>
                if (list != null && !view.isClickable) {
                    // a list row is chosen through its list's item click
                    val position = list.getPositionForView(view)
                    // The position comes from the list itself, so the row's place in the view tree
                    // need not match its data index.
                    list.performItemClick(view, position, list.getItemIdAtPosition(position))
                } else view.performClick()
            }
            "link" -> clickLink(arg)
            "grant", "deny" -> answerPermission(step == "grant")
            "back" -> top?.onBackPressed()
            // back from the screen outside the app last sent to: its sender gets "canceled"
            "return" -> shadowOf(top).receiveResult(outside ?: error("no intent sent"), Activity.RESULT_CANCELED, null)
            "restart" -> {
                // closes every screen and starts the app again; its stored settings stay
                stack.reversed().forEach { it.pause().stop().destroy() }
                stack.clear()
                // Always starts SplashActivity without launch.extras, even when launch.activity
                // was given.
                start(Intent(app, SplashActivity::class.java))
            }
            else -> error("unknown step '$step'")
        }
    }

    private fun start(intent: Intent) {
        // The intent must name an explicit component, or the !! throws.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The outgoing screen is paused and stopped but kept, as it would be under a new activity.
        stack.lastOrNull()?.pause()?.stop()
        // setup() takes the new activity through create, start and resume so it is on screen.
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /**
     * Runs posted work, opens the screens the app started and closes those it finished, as the
     * system would.
     */
    private fun settle() {
        // Each round handles at most one started intent or one finished screen and returns once
        // there is neither, with a cap of 20 rounds.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            // Reading nextStartedActivity removes it from the queue, so each intent is handled
            // once.
            val next = shadowOf(app).nextStartedActivity
            val finished = stack.lastOrNull()?.takeIf { it.get().isFinishing }
            when {
                // Only activities of the app's own package are opened on the stack, and all other
                // intents are just recorded.
                next != null && next.component?.packageName == app.packageName -> start(next)
                next != null -> {
                    println("   intent sent: $next")
                    // The permission dialog's intent is kept apart from the others, so "return"
                    // never answers a permission request.
                    if (next.action == "android.content.pm.action.REQUEST_PERMISSIONS") asked = next else outside = next
                }
                finished != null -> {
                    stack.remove(finished)
                    finished.pause().stop().destroy()
                    // The screen now on top is restarted and resumed, as it would be when coming
                    // back to it.
                    stack.lastOrNull()?.restart()?.resume()
                }
                else -> return
            }
        }
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * The activity's window comes first, then each showing dialog in the order it was shown.
     */
    private fun roots(): List<View> = listOfNotNull(top?.window?.decorView) + dialogs().map { it.window!!.decorView }

    /**
     * Depth-first pre-order: a group comes before its children, and children keep their layout
     * order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun find(name: String, index: Int): View? {
        // Looks the name up as an id of the app and then of android, and yields 0 when neither has
        // it.
        val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(name, "id", "android")
        // Roots are reversed so the latest dialog's views come first and the activity's come last,
        // and hidden views are left out.
        val all = roots().reversed().flatMap { views(it) }.filter { it.isShown }
        // Id matches win, and only when there are none is a view matched by its exact text; an
        // index past the matches gives null, which play reports as an error.
        return (all.filter { id != 0 && it.id == id }.ifEmpty { all.filter { (it as? TextView)?.text?.toString() == name } })
            .getOrNull(index)
    }

    private fun clickLink(text: String) {
        // Searches views in root order and clicks only the first ClickableSpan whose covered text
        // equals the given text exactly.
        roots().flatMap { views(it) }.mapNotNull { it as? TextView }.forEach { view ->
            val spanned = view.text as? Spanned ?: return@forEach
            spanned.getSpans(0, spanned.length, ClickableSpan::class.java).forEach { span ->
                if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString() == text) {
                    span.onClick(view)
                    return
                }
            }
        }
        error("no link '$text' on screen")
    }

    private fun answerPermission(grant: Boolean) {
        // With no screen open, the step does nothing.
        val activity = top ?: return
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request")
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        else shadowOf(app).denyPermissions(*request.requestedPermissions)
        // Every requested permission gets the same answer.
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // answered through the activity's own result dispatch, as the system does, so it can ask again
        shadowOf(activity).receiveResult(asked ?: error("no permission request"), Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result }))
    }

    private fun report(step: String) {
        println("== $step -> ${top?.javaClass?.simpleName ?: "(app closed)"}")
        // Prints one line per root, with the shown non-blank texts joined by " | " and line breaks
        // flattened.
        roots().forEach { root ->
            val texts = views(root).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }
                .filter { it.isNotBlank() }
            println("   " + texts.joinToString(" | ") { it.replace('\n', ' ') })
        }
        if (ShadowToast.shownToastCount() > toasts) println("   toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    private fun screenshot(file: File) {
        // With no screen open, no file is written.
        val root = top?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialogs().forEach { dialog ->
            val v = dialog.window!!.decorView
            canvas.save()
            // Each dialog is drawn centred on the screen, whatever its real window position.
            canvas.translate((root.width - v.width) / 2f, (root.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
