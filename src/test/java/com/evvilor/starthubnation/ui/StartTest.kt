package com.evvilor.starthubnation.ui

import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun j01_launcherChecksVersionThenOpensHome() {
        TestApp.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestApp.waitFor(5) { false }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
