package com.evvilor.starthubnation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command (not one of the tests): launches the manifest's launcher activity under Robolectric
 * against the stub server on this machine, follows the screens it opens, and prints what shows on each.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        System.setProperty("starthub.api", System.getProperty("starthub.api") ?: "http://127.0.0.1:8002/")
        System.setProperty("starthub.socket", System.getProperty("starthub.socket") ?: "http://127.0.0.1:8003/")
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var hops = 0
        while (intent != null && hops++ < 3) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            TestApp.waitFor(5) { false }
            println("== ${activity.javaClass.simpleName}: ${TestApp.texts(activity)}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
