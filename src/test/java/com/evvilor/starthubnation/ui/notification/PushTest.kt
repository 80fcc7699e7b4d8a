/*
 * Tests how the app handles push messages and the notification list. push feeds a data map
 * straight to MyFirebaseMessagingService and reads back the notification it posts. tap and home
 * replay that notification's intent into HomeActivity and return whatever Home starts next, which
 * the tests compare with the expected "check" route and id extras. Other tests seed
 * StubServer.db.notifs and page through the notifications screen, run steps inside offline, and
 * check that answers arriving after away still show once the screen is back.
 */
package com.evvilor.starthubnation.ui.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.away
import com.evvilor.starthubnation.TestApp.end
import com.evvilor.starthubnation.TestApp.offline
import com.evvilor.starthubnation.TestApp.pull
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.service.MyFirebaseInstanceIDService
import com.evvilor.starthubnation.service.MyFirebaseMessagingService
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.ui.splash.SplashActivity
import com.evvilor.starthubnation.ui.stories.Posts
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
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
import stubs.server.Notif
import stubs.server.StubServer
import stubs.server.newId

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Hands [data] to the messaging service as the push service does; returns the notification it posts, if any. */
    private fun push(vararg data: Pair<String, String>): Notification? {
        // Cleared first so singleOrNull sees only what this message posts; if nothing or more than
        // one notification is posted, the result is null.
        nm.cancelAll()
        // A fresh service instance handles each message, with the pairs as the RemoteMessage's
        // data map.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))
        return shadowOf(nm).allNotifications.singleOrNull()
    }

    /** HomeActivity opened with [i] (a tapped notification's intent); returns what Home opens on top. */
    private fun home(i: Intent): Intent? {
        val c = Robolectric.buildActivity(HomeActivity::class.java, i).setup()
        // Null when Home starts nothing; the controller is destroyed before returning either way.
        return shadowOf(c.get()).nextStartedActivity.also { c.destroy() }
    }

    /**
     * The PendingIntent's saved intent is what a tap in the tray would deliver.
     */
    private fun tap(n: Notification) = home(shadowOf(n.contentIntent).savedIntent)

    /**
     * The resource id the bell drawable was created from, which is how the active and inactive
     * states are told apart.
     */
    private fun bell(a: HomeActivity) = shadowOf(a.findViewById<ImageView>(R.id.ivNotification).drawable).createdFromResId

    @Test
    fun j78_eachPushTypeOpensItsScreen() {
        TestApp.guest(); PrefsManager.get().save(AppConstants.APP_POLICY, 1)
        val n = push("type" to "3", "msg" to "Ann liked your post", "id" to "p3")!!
        assertEquals("Ann liked your post", n.extras.getString(Notification.EXTRA_TEXT))
        // For a type-3 push the content intent targets HomeActivity, which then forwards by type.
        assertEquals(HomeActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        val routes = listOf("2" to "orderHistory", "3" to "postDetail", "5" to "postDetail", "16" to "postDetail", "4" to "jobs",
                "10" to "profile", "11" to "event", "12" to "event", "13" to "event", "14" to "event", "15" to "communityDetail")
        // The extra that must carry the push id for each route; orderHistory and jobs have no
        // entry, so no id is checked for them.
        val idKey = mapOf("postDetail" to "postId", "event" to "eventId", "profile" to "userId", "communityDetail" to "userId")
        for ((type, check) in routes) {
            // Each push uses id "id<type>", so type 15, for example, must open communityDetail
            // with userId "id15".
            val i = tap(push("type" to type, "msg" to "m$type", "id" to "id$type")!!)!!
            assertEquals("type $type", check, i.getStringExtra("check"))
            idKey[check]?.let { assertEquals("id$type", i.getStringExtra(it)) }
        }
        // Type 8 is an admin message, so its text travels in the "message" extra instead of an id.
        val admin = tap(push("type" to "8", "msg" to "The lounge is closed today", "id" to "")!!)!!
        assertEquals(listOf("admin", "The lounge is closed today"), listOf(admin.getStringExtra("check"), admin.getStringExtra("message")))
        // A chat push (type 7) opens ChatOneToOneActivity, with "isOnline" "true" turned into a
        // boolean onlineStatus extra.
        val chat = tap(push("type" to "7", "msg" to "Hi", "id" to "u7", "userName" to "Ann", "imageUrl" to "", "isOnline" to "true", "lastSeen" to "")!!)!!
        assertTrue(chat.component!!.className.endsWith("ChatOneToOneActivity"))
        assertEquals(listOf("u7", "Ann", true), listOf(chat.getStringExtra("userId"), chat.getStringExtra("userName"), chat.getBooleanExtra("onlineStatus", false)))
        // These types still post a notification, but tapping it makes Home start nothing.
        for (type in listOf("1", "6", "9", "17")) assertNull("type $type", tap(push("type" to type, "msg" to "m", "id" to "x")!!))
        // A message without a type still posts a notification, and that notification opens
        // nothing.
        assertNull(tap(push("msg" to "no type")!!))
    }

    @Test
    fun j13_aPushLightsTheBellAndOpeningNotificationsResetsIt() {
        val me = TestApp.member()
        // Marks the member's stored notifications read so the bell starts out inactive.
        StubServer.db.notifs.filter { it.userId == me._id }.forEach { it.isRead = true }
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup(); val a = c.get()
        // Waits for the indicator view group to be populated before reading the bell.
        assertTrue(TestApp.waitFor { a.findViewById<View>(R.id.indicator).let { it is android.view.ViewGroup && it.childCount > 0 } })
        assertEquals(R.drawable.ic_notification_inactive, bell(a))
        push("type" to "7", "msg" to "Hi", "id" to "u7")
        // Even after time passes, a type-7 chat push leaves the bell inactive.
        TestApp.waitFor(1) { false }
        assertEquals(R.drawable.ic_notification_inactive, bell(a))
        // The last push the stub server addressed to this member, with the "to" key removed so
        // only its payload is replayed.
        val welcome = StubServer.pushes().last { it["to"] == me._id } - "to" // what the server sent this member
        push(*welcome.toList().toTypedArray())
        assertTrue(TestApp.waitFor { bell(a) == R.drawable.ic_notification_active })
        // Tapping the bell opens the notifications screen and resets the bell right away.
        a.findViewById<View>(R.id.ivNotification).performClick()
        assertEquals("notification", shadowOf(a).nextStartedActivity.getStringExtra("check"))
        assertEquals(R.drawable.ic_notification_inactive, bell(a))
        c.destroy()
    }

    @Test
    fun j77_notificationsPageAndEachTapOpensItsScreen() {
        val me = TestApp.member(); val id = me._id!!
        val db = StubServer.db
        // 21 plain notices, then five typed ones added last. The list shows the newest first, so
        // row 0 is "Kind 2" and rows 0 to 4 are types 2, 3, 4, 8 and 10.
        repeat(21) { db.notifs += Notif(newId(), id, 6, "Note $it", null, null) }
        for (t in listOf(10, 8, 4, 3, 2)) db.notifs += Notif(newId(), id, t, "Kind $t", id, "post$t")
        val a = TestApp.open("notification").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvOrderHistory)
        assertTrue(TestApp.waitFor { rv.adapter!!.itemCount == 20 })
        // A RecyclerView lays out no children until it is measured and laid out, so this gives it
        // a 1080×1920 window before view holders are looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        assertEquals("Kind 2", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvMessage).text.toString())
        // Scrolling far past the end loads the next page: 27 is the 26 added here plus one the
        // member already had.
        rv.scrollBy(0, 100000)
        assertTrue(TestApp.waitFor { rv.adapter!!.itemCount == 27 })
        rv.scrollToPosition(0); rv.layout(0, 0, 1080, 1920)
        val want = listOf("orderHistory" to null, "postDetail" to "post3", "jobs" to null, "admin" to "Kind 8", "profile" to id)
        for ((pos, w) in want.withIndex()) {
            rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
            val i = shadowOf(a).nextStartedActivity
            assertEquals(w.first, i.getStringExtra("check"))
            // The elvis chain reads whichever id-like extra the route uses: postId for post
            // detail, message for admin, userId for profile, and null for orderHistory and jobs.
            assertEquals(w.second, i.getStringExtra("postId") ?: i.getStringExtra("message") ?: i.getStringExtra("userId"))
        }
        a.finish()
    }

    @Test
    fun j79_anAdminMessageTappedFromTheTrayShowsItsText() {
        TestApp.guest(); PrefsManager.get().save(AppConstants.APP_POLICY, 1)
        // The push payload arrives as launch extras on SplashActivity, which must hand it on to
        // Home.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Intent().putExtra("type", "8").putExtra("msg", "The lounge closes at 6 today").putExtra("id", "")).setup().get()
        assertTrue(TestApp.waitFor { shadowOf(splash).peekNextStartedActivity() != null })
        val open = home(shadowOf(splash).nextStartedActivity)!!
        // Home's next activity is a BaseActivity host, and building it shows the admin text in
        // tvText.
        val screen = Robolectric.buildActivity(BaseActivity::class.java, open).setup().get()
        assertEquals("The lounge closes at 6 today", screen.findViewById<TextView>(R.id.tvText).text.toString())
    }

    @Test
    fun j10_aNewPushTokenReachesTheServer() {
        val me = TestApp.member()
        FirebaseInstanceId.getInstance().token = "token-${me._id}"
        // With the token set, starting the service must get the token to the server and into prefs
        // under "deviceToken".
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java).create().startCommand(0, 1)
        assertTrue(TestApp.waitFor { StubServer.db.users[me._id]!!.deviceToken == "token-${me._id}" })
        assertEquals("token-${me._id}", PrefsManager.get().getString("deviceToken", ""))
    }

    @Test
    fun j77_noListIsEmpty_offlinePagingAndPullStop_answerAfterTheViewWentAway() {
        val me = TestApp.member()
        repeat(21) { StubServer.db.notifs += Notif(newId(), me._id!!, 6, "Note $it", null, null) }
        // The first getNotifications answer is empty, so the empty-state animation shows.
        StubServer.noData += "user/getNotifications"
        val a = TestApp.open("notification").get()
        assertTrue(TestApp.until { a.findViewById<View>(R.id.animationView).visibility == View.VISIBLE })
        val rv = a.findViewById<RecyclerView>(R.id.rvOrderHistory)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // Pulling to refresh reloads, and the 21 stored notices fill one page of 20.
        pull(swipe)
        assertTrue(TestApp.until { rv.adapter!!.itemCount == 20 })
        // Reaching the end while offline must neither add rows nor leave the refresh spinner on.
        offline { end(rv); assertFalse(swipe.isRefreshing) }
        end(rv)
        // Back online, the end loads the second page: the 21 added plus the one the member already
        // had gives 22.
        assertTrue(TestApp.until { rv.adapter!!.itemCount == 22 })
        offline { pull(swipe); assertFalse(swipe.isRefreshing) }
        pull(swipe)
        // The last pull is answered while the list's view is away; after popping back, the list
        // must show a fresh first page of 20.
        away(a)
        TestApp.until(1) { false }
        a.supportFragmentManager.popBackStackImmediate()
        assertTrue(TestApp.until { a.findViewById<RecyclerView>(R.id.rvOrderHistory).adapter!!.itemCount == 20 })
    }

    @Test
    fun j43_postWithNoCommentList_commentAnsweredAfterTheViewWentAway() {
        val id = Posts.add(TestApp.signUp("Friend"), 2, "Single story")
        TestApp.member("Visitor")
        // The first getNewsLogs answer is empty, so the post opens without a comment list; the
        // wait also requires that entry to have been used up.
        StubServer.noData += "user/getNewsLogs"
        val a = TestApp.open("postDetail") { putExtra("postId", id) }.get()
        assertTrue(TestApp.until { "Single story" in TestApp.texts(a) && "user/getNewsLogs" !in StubServer.noData })
        TestApp.until(1) { false }
        a.findViewById<EditText>(R.id.etComment).setText("Well said")
        a.findViewById<View>(R.id.ivSend).performClick()
        // The comment request is still in flight when the view leaves. The server must still store
        // it, and the restored screen must show it with "1 Comment".
        away(a)
        assertTrue(TestApp.until { StubServer.db.posts[id]!!.comments.isNotEmpty() })
        TestApp.until(1) { false }
        a.supportFragmentManager.popBackStackImmediate()
        assertTrue(TestApp.until { TestApp.texts(a).containsAll(listOf("Well said", "1 Comment")) })
    }
}
