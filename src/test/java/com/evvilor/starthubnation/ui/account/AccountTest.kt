/*
 * Covers the account flows against StubServer: login with its field checks, server errors and
 * approval, and sign-up with its branch list and ordered validation. It also covers forgot
 * password, logout, an expired session, the notification switch and password change. Members come
 * from TestApp.signUp or member, sessions are set through PrefsManager, and screens are built with
 * Robolectric and driven through their views. Assertions read both the screen and StubServer.db,
 * so each test checks the effect on the server side too.
 */
package com.evvilor.starthubnation.ui.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.ui.loginsignup.LoginSignUpActivity
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Getters, so each use reads the current application and PrefsManager instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PrefsManager.get()
    private fun s(id: Int) = app.getString(id)

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.error(id: Int) = findViewById<EditText>(id).error?.toString()
    private fun Activity.root(): View = window.decorView
    /**
     * Peeks until some activity has been started, then takes it with nextStartedActivity, which
     * also removes it from the queue; null if nothing starts within ten seconds.
     */
    private fun waitStarted(a: Activity) = TestApp.waitFor { shadowOf(a).peekNextStartedActivity() != null }.let { shadowOf(a).nextStartedActivity }
    /**
     * The failure message lists the texts that did show, so a missing message can be told from a
     * different one.
     */
    private fun waitText(root: View, text: String) = assertTrue("$text in ${TestApp.texts(root)}", TestApp.waitFor { text in TestApp.texts(root) })
    private fun login(extras: Intent.() -> Unit = {}) =
            Robolectric.buildActivity(LoginSignUpActivity::class.java, Intent().apply(extras)).setup().get()

    /** Types into [id], sets the others' errors aside, taps [button] and returns the error that shows on [on]. */
    private fun View.errorAfter(set: Pair<Int, String>?, button: Int, on: Int): String? {
        // Clearing every listed field's error first keeps a stale error from an earlier tap from
        // passing for the new one; mapNotNull skips fields a given screen lacks.
        set?.let { type(it.first, it.second) }
        listOf(R.id.etName, R.id.etEmail, R.id.etNumber, R.id.etPassword, R.id.etBussinesName, R.id.etWebsite, R.id.etNewPassword)
                .mapNotNull { findViewById<EditText>(it) }.forEach { it.error = null }
        click(button)
        // Null when the tap left that field without an error, e.g. because an earlier field failed
        // or the form went through.
        return error(on)
    }

    @Test
    fun j03_logInShowsTheMemberInTheDrawer() {
        val u = TestApp.signUp("Lee")
        val branch = StubServer.db.seed.branches[0]
        // Gives the stub user a branch so the drawer has a branch name to show.
        StubServer.db.users[u._id]!!.branchId = branch._id
        // The device token saved here must reach the stub user on login, as checked below.
        TestApp.guest(); prefs.save("deviceToken", "device-1")
        val a = login()
        a.root().type(R.id.etEmail, u.email!!); a.root().type(R.id.etPassword, "secret1"); a.root().click(R.id.tvSignIn)
        assertEquals(HomeActivity::class.java.name, waitStarted(a).component!!.className)
        assertEquals("device-1", StubServer.db.users[u._id]!!.deviceToken)
        // Built without the started intent, so Home must read the session from preferences alone.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(u.userName, home.get().findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals(branch.name, home.get().findViewById<TextView>(R.id.tvBranch).text.toString())
        home.destroy()
    }

    @Test
    fun j03_theLoginRequestCarriesThePasswordInItsBodyNotItsUrl() {
        TestApp.server
        // request() builds the OkHttp request without sending it; the body is then written into an
        // okio Buffer so the form encoding can be read as text.
        val r = RetrofitClient.api.apiLogin(hashMapOf("email" to "lee@example.com", "password" to "secret1")).request()
        assertNull(r.url().queryParameter("password"))
        assertTrue(okio.Buffer().also { r.body()!!.writeTo(it) }.readUtf8().contains("password=secret1"))
    }

    @Test
    fun j03_j88_aRecreatedScreenShowsItsFormOnceAndLoginStillWorks() {
        val u = TestApp.signUp(); TestApp.guest()
        val c = Robolectric.buildActivity(LoginSignUpActivity::class.java).setup()
        fun signIn() = c.get().root().run { type(R.id.etEmail, u.email!!); type(R.id.etPassword, "secret1"); click(R.id.tvSignIn) }
        signIn()
        // The activity is rebuilt while the first login answer is pending; TestApp.until then runs
        // the looper with the clock moving so that answer is handled.
        c.recreate() // turned while the login request is on its way
        TestApp.until(2) { false }
        // Exactly one fragment in frameLayout shows the rebuilt screen did not add its form a
        // second time.
        assertEquals(1, c.get().supportFragmentManager.fragments.count { it.id == R.id.frameLayout })
        signIn()
        assertEquals(HomeActivity::class.java.name, waitStarted(c.get()).component!!.className)
        // The same single-form check for BaseActivity opened on changePassword and recreated.
        val settings = TestApp.open("changePassword").recreate().get()
        assertEquals(1, settings.supportFragmentManager.fragments.count { it.id == R.id.frameLayout })
    }

    @Test
    fun j04_noBranchDataLeavesTheBranchListEmpty() {
        TestApp.guest()
        // With no branch data the spinner must still get an adapter, with zero entries.
        StubServer.noData.add("user/listBranches")
        try {
            val spinner = login { putExtra("guestCheck", false) }.findViewById<Spinner>(R.id.spinner)
            assertTrue(TestApp.waitFor { spinner.adapter != null })
            assertEquals(0, spinner.adapter.count)
        } finally { StubServer.noData.remove("user/listBranches") }
    }

    @Test
    fun j03_loginChecksFieldsThenServerAndApproval() {
        val u = TestApp.signUp(); TestApp.guest()
        val v = login().root()
        // Each call fixes the previous error and checks the next: empty email, a malformed one,
        // then a missing password.
        assertEquals(s(R.string.please_enter_your_email_addr), v.errorAfter(null, R.id.tvSignIn, R.id.etEmail))
        assertEquals(s(R.string.email_validation_msg), v.errorAfter(R.id.etEmail to "lee@", R.id.tvSignIn, R.id.etEmail))
        assertEquals(s(R.string.error_password), v.errorAfter(R.id.etEmail to u.email!!, R.id.tvSignIn, R.id.etPassword))
        v.type(R.id.etPassword, "wrong12"); v.click(R.id.tvSignIn)
        // A wrong password passes the local checks, and the stub's message shows as text on the
        // screen.
        waitText(v, "The password is incorrect")
        // An unapproved member gets the msg_login toast and is not logged in, so LOGIN_STATUS
        // stays 0.
        StubServer.db.users[u._id]!!.approved = false
        v.type(R.id.etPassword, "secret1"); v.click(R.id.tvSignIn)
        assertTrue(TestApp.waitFor { ShadowToast.getTextOfLatestToast() == s(R.string.msg_login) })
        assertEquals(0, prefs.getInt(AppConstants.LOGIN_STATUS, 0))
    }

    @Test
    fun j04_signUpWithABranchReachesHome() {
        TestApp.guest()
        val a = login { putExtra("guestCheck", false) }; val v = a.root()
        val spinner = v.findViewById<Spinner>(R.id.spinner)
        // Waits until the spinner lists every seeded branch; position 1 must then map to
        // branches[1], as the stored user shows.
        assertTrue(TestApp.waitFor { spinner.adapter?.count == StubServer.db.seed.branches.size })
        val email = "new.${System.nanoTime()}@example.com"
        for ((id, text) in listOf(R.id.etName to "Robin Roe", R.id.etEmail to email, R.id.etNumber to "9876543210",
                R.id.etPassword to "secret1", R.id.etBussinesName to "Roe Ltd", R.id.etPosition to "Designer", R.id.etWebsite to "roe.example.com"))
            v.type(id, text)
        spinner.setSelection(1)
        v.click(R.id.tvSignUp)
        assertEquals(HomeActivity::class.java.name, waitStarted(a).component!!.className)
        // single fails unless exactly one stub user has the new email.
        val u = StubServer.db.users.values.single { it.email == email }
        assertEquals(listOf("Robin Roe", "Roe Ltd", "Designer", StubServer.db.seed.branches[1]._id), listOf(u.userName, u.businessName, u.designation, u.branchId))
        assertEquals(1, prefs.getInt(AppConstants.LOGIN_STATUS, 0))
    }

    @Test
    fun j04_signUpChecksEachFieldInOrder() {
        TestApp.guest()
        val v = login { putExtra("guestCheck", false) }.root()
        // Each step types one value, taps Sign Up and expects the named error on the named field;
        // values carry over, so each step clears the error before it. A letter or a leading zero
        // gives eror_valid_number, five digits give length_msg and six pass; five password
        // characters are too short, six are enough.
        val steps = listOf(
                null to (R.id.etName to R.string.name_cannot_empty),
                (R.id.etName to "Robin") to (R.id.etEmail to R.string.please_enter_your_email_addr),
                (R.id.etEmail to "robin@") to (R.id.etEmail to R.string.email_validation_msg),
                (R.id.etEmail to "robin@example.com") to (R.id.etNumber to R.string.phone_cannot_empty),
                (R.id.etNumber to "98a76") to (R.id.etNumber to R.string.eror_valid_number),
                (R.id.etNumber to "0987654") to (R.id.etNumber to R.string.eror_valid_number),
                (R.id.etNumber to "98765") to (R.id.etNumber to R.string.length_msg),
                (R.id.etNumber to "987654") to (R.id.etPassword to R.string.error_password),
                (R.id.etPassword to "abc12") to (R.id.etPassword to R.string.error_pass_short),
                (R.id.etPassword to "abc123") to (R.id.etBussinesName to R.string.bus_name_cannot_empty),
                (R.id.etBussinesName to "Roe Ltd") to (R.id.etWebsite to R.string.invalid_web_url))
        // Typed before the loop so the last step, with all else valid, stops on the website;
        // etPosition is never filled, so it is not among the checks reached.
        v.type(R.id.etWebsite, "not a site")
        for ((set, want) in steps) assertEquals(s(want.second), v.errorAfter(set, R.id.tvSignUp, want.first))
    }

    @Test
    fun j05_forgotPasswordSendsTheLinkAndCloses() {
        val u = TestApp.signUp(); TestApp.guest()
        val a = login()
        a.root().click(R.id.tvForgot)
        // The dialog is a DialogFragment tagged forgot, and its view exists only once the looper
        // has run the show.
        TestApp.waitFor { a.supportFragmentManager.findFragmentByTag("forgot")?.view != null }
        val f = a.supportFragmentManager.findFragmentByTag("forgot") as DialogFragment
        val v = f.view!!
        assertEquals(s(R.string.please_enter_your_email_addr), v.errorAfter(null, R.id.tvReset, R.id.etEmail))
        assertEquals(s(R.string.email_validation_msg), v.errorAfter(R.id.etEmail to "lee", R.id.tvReset, R.id.etEmail))
        v.type(R.id.etEmail, "nobody@example.com"); v.click(R.id.tvReset)
        // The stub's error shows inside the dialog's own window, so that decor view is searched
        // rather than the activity's.
        waitText(f.dialog!!.window!!.decorView, "No account is registered with this email")
        v.type(R.id.etEmail, u.email!!); v.click(R.id.tvReset)
        assertTrue(TestApp.waitFor { ShadowToast.getTextOfLatestToast() == s(R.string.msg_done) })
        // A known address brings the msg_done toast, and the dialog is dismissed, leaving no
        // fragment under that tag.
        assertTrue(TestApp.waitFor { a.supportFragmentManager.findFragmentByTag("forgot") == null })
    }

    @Test
    fun j08_logOutConfirmsThenReturnsToLogin() {
        val me = TestApp.member(); prefs.save("deviceToken", "device-8")
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup(); val a = c.get()
        a.findViewById<View>(R.id.tvLogout).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(s(R.string.logout_message), d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming must make the stub drop the session token and set LOGIN_STATUS to 0 while
        // deviceToken stays in preferences.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginSignUpActivity::class.java.name, waitStarted(a).component!!.className)
        assertFalse(StubServer.db.tokens.containsKey(me.accessToken))
        assertEquals(0, prefs.getInt(AppConstants.LOGIN_STATUS, 0))
        assertEquals("device-8", prefs.getString("deviceToken", ""))
        c.destroy()
    }

    @Test
    fun j09_anExpiredSessionShowsThePopupAndOkReturnsToLogin() {
        // The token is replaced with one the stub never issued, so the notification screen's
        // request is refused and the bad-token popup shows.
        TestApp.member(); prefs.save(AppConstants.APP_TOKEN, "bearer no-such-token"); prefs.save("deviceToken", "device-9")
        val a = TestApp.open("notification").get()
        assertTrue(TestApp.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(s(R.string.bad_token_msg), d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginSignUpActivity::class.java.name, waitStarted(a).component!!.className)
        assertEquals(0, prefs.getInt(AppConstants.LOGIN_STATUS, 0))
        assertEquals("device-9", prefs.getString("deviceToken", ""))
    }

    @Test
    fun j87_notificationSwitchTurnsPushesOffAndOn() {
        val me = TestApp.member(); prefs.save("notifyKey", true)
        val sw = TestApp.open("settings").get().findViewById<Switch>(R.id.switchNotification)
        assertTrue(sw.isChecked)
        sw.performClick()
        // Each tap must reach the stub user's getNotifications flag: off after the first, on after
        // the second, with notifyKey back to true.
        assertTrue(TestApp.waitFor { !StubServer.db.users[me._id]!!.getNotifications })
        sw.performClick()
        assertTrue(TestApp.waitFor { StubServer.db.users[me._id]!!.getNotifications })
        assertTrue(prefs.getBoolean("notifyKey", false))
    }

    @Test
    fun j87_j88_guestsSeeNoSwitchOrPasswordEntry() {
        TestApp.guest()
        val v = TestApp.open("settings").get().root()
        // Guests get neither the notification switch nor its label nor the change-password entry.
        for (id in listOf(R.id.switchNotification, R.id.tvNotification, R.id.tvChangePassword)) assertEquals(View.GONE, v.findViewById<View>(id).visibility)
    }

    @Test
    fun j88_changePasswordChecksEachFieldThenSaves() {
        val me = TestApp.member()
        val a = TestApp.open("changePassword").get(); val v = a.root()
        // Local checks run on the old password first, then the new: empty, then too short. wrong12
        // passes locally, so the next error is on the empty new password.
        assertEquals(s(R.string.error_password), v.errorAfter(null, R.id.tvPost, R.id.etPassword))
        assertEquals(s(R.string.error_pass_short), v.errorAfter(R.id.etPassword to "abc", R.id.tvPost, R.id.etPassword))
        assertEquals(s(R.string.error_password), v.errorAfter(R.id.etPassword to "wrong12", R.id.tvPost, R.id.etNewPassword))
        assertEquals(s(R.string.error_pass_short), v.errorAfter(R.id.etNewPassword to "new", R.id.tvPost, R.id.etNewPassword))
        v.type(R.id.etNewPassword, "newpass1"); v.click(R.id.tvPost)
        // The stub refuses the wrong old password and its message shows; with secret1 the stub
        // stores the new password, a toast shows and the screen finishes.
        waitText(v, "The old password is incorrect")
        v.type(R.id.etPassword, "secret1"); v.click(R.id.tvPost)
        assertTrue(TestApp.waitFor { ShadowToast.getTextOfLatestToast() == s(R.string.msg_password_change) })
        assertEquals("newpass1", StubServer.db.users[me._id]!!.password)
        assertTrue(a.isFinishing)
    }
}
