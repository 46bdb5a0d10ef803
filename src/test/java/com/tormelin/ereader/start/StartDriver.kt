package com.tormelin.ereader.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.ui.activity.ChooseGenderActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Drives the app as a user would under Robolectric: the stand-in server answers, the main looper's
 * clock runs on, and each activity the app starts is launched in turn.
 */
object StartDriver {
    val server get() = StartServer.server

    /** Runs the main looper (and the coroutines' delays) until [done], for at most 30 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        // The 30 s limit is wall time. Each round advances the main looper's clock by 100 ms, so
        // delays posted there run faster than real time.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The sleep gives background threads, such as HTTP and IO work, real time between
            // rounds.
            Thread.sleep(10)
        }
    }

    /** Waits until the app starts an activity of [cls] and launches it with the app's intent. */
    fun <T : Activity> launchNext(cls: Class<T>): T {
        var next: Intent? = null
        waitFor("${cls.simpleName} to be started") {
            // nextStartedActivity removes the intent it returns. An activity started earlier and
            // never consumed comes out first and fails the check below.
            next = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            next != null
        }
        check(next!!.component?.className == cls.name) { "the app started ${next!!.component?.className}, not ${cls.name}" }
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /**
     * The app's own start path on a first run: the launcher activity, the privacy consent (agree),
     * the gender choice ([genderBtn]), the main screen, then each bottom tab in turn. [onScreen]
     * sees each screen as it shows.
     */
    fun runStartPath(genderBtn: Int, onScreen: (String, View) -> Unit): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher()).setup().get()
        onScreen("splash", splash.window.decorView)
        // The app's settings live on in its objects across the tests of one JVM: a later run has agreed and chosen already.
        if (!SettingsPreferencesHelper.isAgreedPrivacy()) {
            waitFor("the privacy dialog") { dialog(splash, "privacyDialog") != null }
            val privacy = dialog(splash, "privacyDialog")!!
            onScreen("privacy", privacy.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
            privacy.findViewById<View>(R.id.positiveBtn).performClick()
        }
        // The gender screen appears only on a first install run while the chosen gender is still
        // the default.
        if (CDConfigs.isFirstInstallRun && SettingsPreferencesHelper.getChosenGender() == SettingsPreferencesHelper.DEF_CHOSEN_GENDER) {
            val gender = launchNext(ChooseGenderActivity::class.java)
            onScreen("gender", gender.window.decorView)
            gender.findViewById<View>(genderBtn).performClick()
        }

        val main = launchNext(MainActivity::class.java)
        val tabs = main.findViewById<ViewGroup>(R.id.bottomTabLayout)
        // Tabs are clicked in order, so the last tab is the one selected when this returns.
        for (i in 0 until tabs.childCount) {
            tabs.getChildAt(i).performClick()
            // Lets the tab's fragment transaction run before the screen is handed to onScreen.
            shadowOf(Looper.getMainLooper()).idle()
            onScreen("main-tab${i + 1}", main.window.decorView)
        }
        return main
    }

    /** A returning user's start (a first run goes through the consent and the gender choice before): its main screen. */
    fun start(): MainActivity {
        // A fresh JVM first needs the full path to agree to the consent and choose a gender.
        if (!SettingsPreferencesHelper.isAgreedPrivacy()) runStartPath(R.id.womanBtn) { _, _ -> }
        Robolectric.buildActivity(SplashActivity::class.java, launcher()).setup()
        return launchNext(MainActivity::class.java)
    }

    /**
     * Destroys, as each test ends, every activity it left alive, then runs the main looper: Robolectric leaves
     * them alive, and the app's objects (the bus, the user, the stand-in server's late answers) would go on
     * feeding them in the next test. Each class that starts the app or one of its activities uses it as a rule.
     */
    class CloseActivities : ExternalResource() {
        override fun after() {
            val monitor = ActivityLifecycleMonitorRegistry.getInstance()
            val instrumentation = InstrumentationRegistry.getInstrumentation()
            for (stage in listOf(Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.RESTARTED, Stage.STOPPED, Stage.CREATED))
                // toList copies the activities, because the lifecycle calls move them between
                // stages during the loop. Each activity is taken through only the callbacks its
                // stage still lacks.
                for (activity in monitor.getActivitiesInStage(stage).toList()) shadowOf(Looper.getMainLooper()).runPaused {
                    if (stage == Stage.RESUMED) instrumentation.callActivityOnPause(activity)
                    if (stage != Stage.STOPPED && stage != Stage.CREATED) instrumentation.callActivityOnStop(activity)
                    instrumentation.callActivityOnDestroy(activity)
                    // Removes a decor view that is still attached, so it stays out of the window
                    // manager afterwards.
                    activity.window.decorView.takeIf { it.isAttachedToWindow }?.let { activity.windowManager.removeViewImmediate(it) }
                }
            // Runs the work the destroy calls posted before the next test starts.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun launcher(): Intent = ApplicationProvider.getApplicationContext<android.app.Application>().let {
        // Fails if the app has no launcher activity.
        it.packageManager.getLaunchIntentForPackage(it.packageName)!!
    }

    /**
     * Returns null while no DialogFragment has this tag or while its dialog is not yet created.
     */
    fun dialog(activity: FragmentActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog

    /** The texts a view tree shows, in drawing order. */
    fun texts(view: View): List<String> = when {
        // INVISIBLE and GONE views add nothing, and neither do their children.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays a view tree out on the screen (a dialog's content only as tall as it needs) and draws it into target/start-NAME.png. */
    fun screenshot(view: View, name: String): File {
        val screen = view.resources.displayMetrics
        // A root view fills the screen height. A view inside a parent, such as a dialog's content,
        // takes only the height it needs, up to the screen's.
        val heightMode = if (view.parent == null || view.rootView == view) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST
        view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(screen.heightPixels, heightMode))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // A view measured to zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist.
        val file = File("target/start-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
