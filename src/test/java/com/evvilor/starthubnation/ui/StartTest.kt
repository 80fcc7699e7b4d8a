/*
 * Drives the launch path under Robolectric against StubServer: the splash version check and its
 * optional and forced update dialogs, skipping login as a guest, the guest dialog on members'
 * entries, and the policy screen a guest must accept. Each test touches TestApp.server before
 * building any activity so the app's API address points at the stub. Looper waits and clock moves
 * stand in for the time a user would spend on each screen.
 */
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
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.ui.home.policy.PolicyViewActivity
import com.evvilor.starthubnation.ui.loginsignup.LoginSignUpActivity
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun j01_launcherChecksVersionThenOpensHome() {
        // Reading the lazy property starts the stub and sets the API system properties; it must
        // come before the activity is built so its requests go to the stub.
        TestApp.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The condition never holds, so this runs the main looper for the full five seconds while
        // the version request completes; idleFor then moves the clock three seconds so delayed
        // posts run.
        TestApp.waitFor(5) { false }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun j01_aVersionAnswerWithNoDataStillOpensHome() {
        TestApp.server
        // The stub answers this path with no data; the wait below ends once the path has left the
        // set, and finally removes it in any case so later tests get normal answers.
        StubServer.noData.add("user/checkVersion")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertTrue(TestApp.waitFor { "user/checkVersion" !in StubServer.noData })
            TestApp.until(5) { shadowOf(splash).peekNextStartedActivity() != null }
            assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        } finally { StubServer.noData.remove("user/checkVersion") }
    }

    private fun s(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().also { c ->
        assertTrue(TestApp.waitFor { c.get().findViewById<android.view.ViewGroup>(R.id.vpHome).childCount > 0 })
    }

    @Test
    fun j01_anOptionalUpdateCanBeSkippedAForcedOneCannot() {
        TestApp.server
        // seed is StubServer's shared data, so both versions are set back to 0 when the test ends.
        val seed = StubServer.db.seed
        // latestVersion 2 with minVersion 0 must bring the optional dialog, showing the seed's
        // message and a cancel entry.
        seed.latestVersion = 2
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertTrue(TestApp.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
            val d = ShadowDialog.getLatestDialog()
            assertEquals(seed.updateMessage, d.findViewById<TextView>(R.id.tvTitle).text.toString())
            d.findViewById<View>(R.id.tvCancel).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
            // Raising minVersion to 2 turns the same update into a forced one: the cancel entry is
            // hidden.
            seed.minVersion = 2
            val forced = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Waits for a dialog other than the first, which ShadowDialog keeps reporting as
            // latest until the new one shows.
            assertTrue(TestApp.waitFor { ShadowDialog.getLatestDialog() !== d })
            val f = ShadowDialog.getLatestDialog()
            assertEquals(View.GONE, f.findViewById<View>(R.id.tvCancel).visibility)
            f.findViewById<View>(R.id.tvUpdate).performClick()
            // Update opens the store page for the app's package, and the next five seconds must
            // start nothing else, so a forced update never falls through to Home.
            assertEquals(Uri.parse("market://details?id=com.evvilor.starthubnation"), shadowOf(forced).nextStartedActivity.data)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertNull(shadowOf(forced).nextStartedActivity)
        } finally { seed.latestVersion = 0; seed.minVersion = 0 }
    }

    @Test
    fun j02_skipBrowsesAsAGuest() {
        TestApp.server
        // The policy is marked accepted so Home does not push the policy screen over itself.
        PrefsManager.get().save(AppConstants.APP_POLICY, 1)
        val login = Robolectric.buildActivity(LoginSignUpActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvSkip).performClick()
        assertEquals("bearer", PrefsManager.get().getString(AppConstants.APP_TOKEN, ""))
        // Home is built from the intent the login screen started, so any extras it passed take
        // effect.
        val c = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        assertTrue(TestApp.waitFor { c.get().findViewById<android.view.ViewGroup>(R.id.vpHome).childCount > 0 })
        val a = c.get()
        assertEquals(s(R.string.text_guest), a.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals(s(R.string.chat_with_manager), a.findViewById<TextView>(R.id.tvChatText).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvLogout).visibility)
        c.destroy()
    }

    @Test
    fun j06_aGuestTappingAMembersOnlyEntryGetsTheGuestDialog() {
        TestApp.guest(); PrefsManager.get().save(AppConstants.APP_POLICY, 1)
        val c = home(); val a = c.get()
        // Each call taps My Packages again and returns the dialog that tap opened.
        fun dialog() = a.findViewById<View>(R.id.tvMyPackages).performClick().let { ShadowDialog.getLatestDialog() }
        dialog().findViewById<View>(R.id.tvLaterView).performClick()
        assertTrue(!ShadowDialog.getLatestDialog().isShowing && shadowOf(a).nextStartedActivity == null)
        for ((button, login) in listOf(R.id.tvLogin to true, R.id.tvCreate to false)) {
            dialog().findViewById<View>(button).performClick()
            val i = shadowOf(a).nextStartedActivity
            assertEquals(LoginSignUpActivity::class.java.name, i.component!!.className)
            // The default is the opposite of the expected value, so a missing extra fails the
            // check; Login must send guestCheck true, Create false, and only the sign-up form has
            // a name field.
            assertEquals(login, i.getBooleanExtra("guestCheck", !login))
            val form = Robolectric.buildActivity(LoginSignUpActivity::class.java, i).setup().get()
            assertEquals(!login, form.findViewById<View>(R.id.etName) != null)
        }
        c.destroy()
    }

    @Test
    fun j07_aGuestMustTickThePolicyToGoOn() {
        // No APP_POLICY is saved here, so Home is expected to open the policy screen right away.
        TestApp.guest()
        val c = home(); val a = c.get()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(PolicyViewActivity::class.java.name, i.component!!.className)
        val policy = Robolectric.buildActivity(PolicyViewActivity::class.java, i).setup().get()
        policy.findViewById<View>(R.id.tvSubmit).performClick()
        // Submitting without the tick only shows a toast and keeps the screen open.
        assertEquals(s(R.string.select_policy), ShadowToast.getTextOfLatestToast())
        assertTrue(!policy.isFinishing)
        policy.findViewById<CheckBox>(R.id.chTick).isChecked = true
        policy.findViewById<View>(R.id.tvSubmit).performClick()
        assertTrue(policy.isFinishing)
        assertEquals(1, PrefsManager.get().getInt(AppConstants.APP_POLICY, 0))
        // Pausing and resuming Home after acceptance must not open the policy screen again, since
        // APP_POLICY is now 1.
        c.pause().resume()
        TestApp.waitFor(2) { false }
        assertNull(shadowOf(a).nextStartedActivity)
        c.destroy()
    }
}
