/*
 * Robolectric tests of the home screen against StubServer. Each test signs a user in through
 * TestApp, opens HomeActivity with home(), and then reads the pager tiles, the drawer entries and
 * the notification bell, or clicks them and checks the intent the activity started. Started
 * intents are read through started(), which takes them off the shadow's queue, so each one is read
 * right after its click. Tests that change StubServer.db.seed put the old value back in a finally
 * block, because later tests share that seed.
 */
package com.evvilor.starthubnation.ui.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.ui.home.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Home opened and its homeData shown. */
    private fun home(): ActivityController<HomeActivity> {
        // setup() drives create, start and resume. The assert makes every caller start from a
        // pager that already holds at least one page.
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(TestApp.waitFor { c.get().findViewById<ViewGroup>(R.id.vpHome).childCount > 0 })
        return c
    }

    /**
     * Returns the resource id the bell's drawable was created from, so tests can compare it with
     * ic_notification_active or ic_notification_inactive.
     */
    private fun bell(a: HomeActivity) = shadowOf(a.findViewById<ImageView>(R.id.ivNotification).drawable).createdFromResId
    private fun <T : View> HomeActivity.v(id: Int) = findViewById<T>(id)
    /**
     * nextStartedActivity removes the intent it returns, so a second call gives the next start, or
     * null if there was none.
     */
    private fun started(a: android.app.Activity): Intent = shadowOf(a).nextStartedActivity
    /**
     * Marks each of the user's stub notifications as read directly in the stub database, without
     * going through the app, so the bell has nothing unread when home opens.
     */
    private fun readAll(userId: String) = StubServer.db.notifs.filter { it.userId == userId }.forEach { it.isRead = true }

    @Test
    fun j11_dashboardShowsTilesIndicatorBellAndDrawerEntries() {
        val me = TestApp.member("Dana")
        val c = home(); val a = c.get()
        val texts = TestApp.texts(a)
        assertTrue(texts.toString(), texts.containsAll(listOf("Members", "Communities", "Events", "Stories")))
        // Looks across all pager pages for the one tile whose first label reads Members; single()
        // fails if no tile or several tiles match.
        val page = (0 until a.v<ViewGroup>(R.id.vpHome).childCount).map { a.v<ViewGroup>(R.id.vpHome).getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.tvOne).text.toString() == "Members" }
        assertEquals(R.drawable.members, shadowOf(page.findViewById<ImageView>(R.id.ivOne).drawable).createdFromResId)
        // Only posts that are neither deleted nor tied to an event are counted; with 7 such posts
        // the label reads 7, a space, then the tab_stories text.
        val feed = StubServer.db.posts.values.count { !it.deleted && it.eventId == null }
        assertEquals("$feed ${app.getString(R.string.tab_stories)}", a.v<TextView>(R.id.tvOrder).text.toString())
        assertEquals(View.VISIBLE, a.v<ViewGroup>(R.id.indicator).visibility)
        assertEquals(2, a.v<ViewGroup>(R.id.indicator).childCount)
        assertEquals(R.drawable.ic_notification_active, bell(a)) // the welcome notification is unread
        assertEquals(View.VISIBLE, a.v<View>(R.id.tvOrderHistory).visibility)
        assertEquals(View.VISIBLE, a.v<View>(R.id.tvMyBookings).visibility)
        assertEquals(me.userName, a.v<TextView>(R.id.tvUserName).text.toString())
        c.destroy()
    }

    @Test
    fun j11_onePageHidesIndicatorAndEntriesOfMissingTypes_noUnreadKeepsBellInactive() {
        val me = TestApp.member()
        readAll(me._id!!)
        val seed = StubServer.db.seed; val pages = seed.homeData
        // Serving only the first page gives the pager one page, and the test expects that to hide
        // the indicator and both order entries.
        seed.homeData = pages.take(1)
        try {
            val c = home(); val a = c.get()
            assertEquals(View.GONE, a.v<View>(R.id.indicator).visibility)
            assertEquals(View.GONE, a.v<View>(R.id.tvOrderHistory).visibility)
            assertEquals(View.GONE, a.v<View>(R.id.tvMyBookings).visibility)
            assertEquals(R.drawable.ic_notification_inactive, bell(a))
            c.destroy()
        } finally { seed.homeData = pages }
    }

    @Test
    fun j12_eachTileBottomTileAndDrawerEntryOpensItsScreen() {
        TestApp.member()
        val c = home(); val a = c.get()
        val pager = a.v<ViewGroup>(R.id.vpHome)
        val checks = mutableListOf<String?>()
        // Clicks all four tiles on every page. Tiles may open the same screen more than once, so
        // the check extras are compared as a set of seven names.
        for (p in 0 until pager.childCount) for (id in listOf(R.id.rlOne, R.id.rlTwo, R.id.rlThree, R.id.rlFour)) {
            pager.getChildAt(p).findViewById<View>(id).performClick()
            checks += started(a).getStringExtra("check")
        }
        assertEquals(setOf("members", "events", "stories", "jobs", "offers", "meetingRoom", "orderMenu"), checks.toSet())
        // Maps each drawer, header and bottom view to the check extra its BaseActivity intent must
        // carry; ivProfilePic and rlTop both lead to profile.
        val entries = linkedMapOf(R.id.rlMembers to "members", R.id.rlMeetings to "meetingRoom", R.id.rlJobs to "events",
                R.id.rlOrders to "stories", R.id.tvMyPackages to "myPlans", R.id.tvInviteTeam to "MyTeam", R.id.tvHelpDesk to "helpDesk",
                R.id.tvOrderHistory to "orderHistory", R.id.tvMyBookings to "UpcomingPastBookingFragment", R.id.tvSettings to "settings",
                R.id.tvChangePassword to "changePassword", R.id.rlBottom to "chats", R.id.ivProfilePic to "profile", R.id.rlTop to "profile",
                R.id.ivNotification to "notification")
        for ((id, check) in entries) {
            a.v<View>(id).performClick()
            val i = started(a)
            assertEquals(BaseActivity::class.java.name, i.component!!.className)
            assertEquals("view $check", check, i.getStringExtra("check"))
        }
        a.v<View>(R.id.tvSearch).performClick()
        assertTrue(started(a).component!!.className.endsWith("SearchActivity"))
        c.destroy()
    }

    @Test
    fun j14_reminderOpensTheCalendar() {
        TestApp.member()
        val c = home(); val a = c.get()
        a.v<View>(R.id.tvReminder).performClick()
        // The reminder must start an explicit component, compared here in its flattened
        // package/class form.
        assertEquals("com.google.android.calendar/com.android.calendar.LaunchActivity", started(a).component!!.flattenToString())
        c.destroy()
    }

    @Test
    fun j15_inviteFriendsOpensTheShareSheetFromDrawerAndSettings() {
        TestApp.member()
        val c = home()
        val settings = TestApp.open("settings").get()
        // The same tvInviteFriend id exists in home's drawer and on the settings screen, and both
        // must build the same chooser.
        for (a in listOf(c.get(), settings)) {
            a.findViewById<View>(R.id.tvInviteFriend).performClick()
            val chooser = started(a)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(app.getString(R.string.share_app), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            // The shared text must start with the invite_string resource followed by a newline;
            // whatever comes after that is not checked.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(app.getString(R.string.invite_string) + "\n"))
        }
        c.destroy()
    }

    @Test
    fun j16_aboutContactAndPrivacyPagesShowTheServersText() {
        TestApp.member()
        val c = home(); val a = c.get()
        a.v<View>(R.id.tvSettings).performClick()
        // Builds the settings screen from the very intent home started, so its about, contact and
        // policy views can be clicked.
        val settings = Robolectric.buildActivity(BaseActivity::class.java, started(a)).setup().get()
        val seed = StubServer.db.seed
        // Kotlin's infix to groups from the left, so settings to R.id.tvAboutUs to seed.aboutUs
        // becomes ((settings, tvAboutUs), aboutUs). In the loop, from.first is the activity and
        // from.second is the view id.
        val pages = listOf(settings to R.id.tvAboutUs to seed.aboutUs, settings to R.id.tvContactUs to seed.contactUs,
                settings to R.id.tvPolicy to seed.privacyPolicy, a to R.id.tvContactUs to seed.contactUs, a to R.id.tvPolicy to seed.privacyPolicy)
        for ((from, page) in pages) {
            from.first.findViewById<View>(from.second).performClick()
            val i = started(from.first)
            assertEquals(WebViewActivity::class.java.name, i.component!!.className)
            val web = Robolectric.buildActivity(WebViewActivity::class.java, i).setup().get()
            assertEquals(i.getStringExtra("title"), web.findViewById<TextView>(R.id.tvTitle).text.toString())
            // The web view must load exactly the seed text through loadDataWithBaseURL, and the
            // title view must show the intent's title extra.
            assertEquals(page, shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data)
        }
        c.destroy()
    }
}
