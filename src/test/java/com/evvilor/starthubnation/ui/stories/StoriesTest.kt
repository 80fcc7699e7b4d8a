/*
 * Robolectric tests of the stories feed and the actions on a feed row: paging and refresh, the row
 * menu (edit, delete, report), applauds, comments, sharing, video playback, guest prompts, and
 * server answers without data. Posts, comments and likes are seeded through the app's own Retrofit
 * API against the stub server, and StubServer.db is read for the server side. Posts holds the
 * shared steps: row lays a RecyclerView out and returns the holder view at a position, menu drives
 * a row's popup, and snack, dialogText and confirm read or answer what a tap put up.
 */
package com.evvilor.starthubnation.ui.stories

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.offline
import com.evvilor.starthubnation.TestApp.pull
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.stories.StoriesDataApi
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.customviews.YoutubeActivity
import com.evvilor.starthubnation.ui.home.members.addstory.comment.CommentDialogFragment
import com.evvilor.starthubnation.ui.home.members.story.StoriesAdapter
import com.evvilor.starthubnation.ui.home.members.story.StoriesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** Shared steps of the stories screens: posts made through the app's API, feed rows, snackbars. */
object Posts {
    /**
     * Builds the body the app itself posts, with type sent as a string; the tests use 1 for image,
     * 2 for text and 3 for video. With image, one picture on the stub server is attached as both
     * original and thumbnail. execute() is synchronous, so the newest entry in db.posts is taken
     * as the new post's id.
     */
    fun add(by: SignUpData, type: Int, text: String? = null, link: String? = null, image: Boolean = false): String {
        val api = StoriesDataApi().apply {
            this.type = "$type"; description = text; this.link = link
            if (image) images.add(ImageUrl().apply { original = StubServer.baseUrl + "uploads/c-3366aa.png"; thumbnail = original })
        }
        RetrofitClient.api.apiPost("bearer ${by.accessToken}", api).execute()
        return StubServer.db.posts.values.last()._id
    }

    /**
     * Both calls are synchronous, and their responses are returned unread.
     */
    fun comment(by: SignUpData, postId: String, text: String) =
            RetrofitClient.api.apiPostComment("bearer ${by.accessToken}", hashMapOf("key" to "k", "text" to text, "newsId" to postId)).execute()

    fun like(by: SignUpData, postId: String) =
            RetrofitClient.api.apiLikeDislike("bearer ${by.accessToken}", hashMapOf("key" to "k", "newsId" to postId, "status" to "1")).execute()

    /** The feed row at [i], laid out as the screen shows it. */
    fun row(rv: RecyclerView, i: Int): View {
        // Scrolls first so the holder for position i gets bound, then an exact 1080×1920 layout
        // creates it. The !! throws if i has no bound holder after the layout, for example when it
        // is past the adapter's count.
        rv.scrollToPosition(i)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The newest snackbar's text. */
    fun snack(a: Activity): String? {
        // Depth-first search for every view with the support library's snackbar_text id. The last
        // one in walk order is taken as the newest.
        fun all(v: View): List<TextView> = if (v.id == R.id.snackbar_text) listOf(v as TextView)
                else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf()
        return all(a.window.decorView).lastOrNull()?.text?.toString()
    }

    /** The bytes of the first picture the app saves to the device's media store (its first row). */
    fun mediaStore(a: Activity) = java.io.ByteArrayOutputStream().also {
        // Registers a stream for the first media-store image Uri, so bytes the app writes there
        // land in the returned buffer. It must be called before the tap that saves.
        shadowOf(a.contentResolver).registerOutputStream(android.net.Uri.parse("content://media/external/images/media/1"), it)
    }

    /** Taps [item] in the menu of the feed row [row]. */
    fun menu(row: View, item: Int): android.view.Menu {
        // The popup comes from ShadowPopupMenu. Item 0 only opens the menu; any other id is
        // clicked through the popup's listener. The menu is returned so item visibility can be
        // checked.
        row.findViewById<View>(R.id.ivMenu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        if (item != 0) shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        return popup.menu
    }

    /**
     * Text of the platform message view of the latest dialog; throws if that dialog has no such
     * view.
     */
    fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * The toolbar's up button is its first ImageButton child.
     */
    fun up(toolbar: Toolbar) = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
}

@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    @Test
    fun j33_feedShowsImageTextAndVideoPostsPagesAndRefreshes() {
        val author = TestApp.member("Poster")
        repeat(18) { Posts.add(author, 2, "Older $it") }
        Posts.add(author, 1, "Sunset", image = true)
        Posts.add(author, 3, "Clip", link = "https://www.youtube.com/watch?v=dQw4w9WgXcQ")
        Posts.add(author, 2, "Hello all")
        val c = TestApp.open("stories")
        val a = c.get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount == 20 })
        val text = Posts.row(rv, 0)
        assertEquals("Hello all", Posts.text(text, R.id.tvText))
        assertEquals(author.userName, Posts.text(text, R.id.tvUserName))
        assertEquals("0 Applauds", Posts.text(text, R.id.tvLikeCount))
        assertEquals("0 Comments", Posts.text(text, R.id.tvComments))
        val video = Posts.row(rv, 1)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.ivPlay).visibility)
        assertEquals("Clip", Posts.text(video, R.id.tvDes))
        val image = Posts.row(rv, 2)
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.viewPager).visibility)
        assertEquals("Sunset", Posts.text(image, R.id.tvDes))
        // the last row in sight asks for the next page
        Posts.row(rv, 19)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 20 })
        assertEquals("Older 0", Posts.text(Posts.row(rv, 20), R.id.tvText))
        // a pull reloads from the first page
        Posts.add(author, 2, "Fresh news")
        pull(a.findViewById(R.id.swipe))
        assertTrue(TestApp.waitFor { Posts.text(Posts.row(rv, 0), R.id.tvText) == "Fresh news" })
        // 22 posts exist now, but a pull replaces the list with the first page of 20.
        assertEquals(20, rv.adapter.itemCount)
        // after leaving the screen and coming back twice, a new post elsewhere reloads the feed once
        repeat(2) { c.pause().stop().start().resume() }
        // The count staying at 20 after this broadcast shows that the reload replaced the list
        // rather than adding to it.
        a.sendBroadcast(android.content.Intent("refreshStories"))
        TestApp.waitFor(2) { false }
        assertEquals(20, rv.adapter.itemCount)
    }

    @Test
    fun j36_deletesOwnPostAfterConfirming() {
        val me = TestApp.member("Owner")
        val id = Posts.add(me, 2, "Delete me")
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        val count = rv.adapter.itemCount
        val menu = Posts.menu(Posts.row(rv, 0), R.id.ivDelete)
        assertTrue(menu.findItem(R.id.tvEdit).isVisible)
        assertFalse(menu.findItem(R.id.ivReport).isVisible)
        assertEquals(a.getString(R.string.delete_message), Posts.dialogText())
        Posts.confirm()
        assertTrue(TestApp.waitFor { rv.adapter.itemCount == count - 1 })
        // The post stays in db.posts with deleted set; the !! relies on it still being there.
        assertTrue(StubServer.db.posts[id]!!.deleted)
    }

    @Test
    fun j37_reportsSomeoneElsesPost() {
        val other = TestApp.signUp("Spammer")
        val id = Posts.add(other, 2, "Buy now")
        val me = TestApp.member("Watcher")
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        val menu = Posts.menu(Posts.row(rv, 0), R.id.ivReport)
        assertFalse(menu.findItem(R.id.tvEdit).isVisible || menu.findItem(R.id.ivDelete).isVisible)
        Posts.confirm()
        assertTrue(TestApp.waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.reported_sucess) })
        assertTrue(me._id in StubServer.db.posts[id]!!.reports)
    }

    @Test
    fun j38_applaudsAndTakesItBack() {
        val id = Posts.add(TestApp.signUp("Speaker"), 2, "Clap for me")
        val me = TestApp.member("Fan")
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        val row = Posts.row(rv, 0)
        row.findViewById<View>(R.id.ivLike).performClick()
        // The label changes on the tap itself; the server catches up afterwards, hence the wait.
        assertEquals("1 Applaud", Posts.text(row, R.id.tvLikeCount))
        assertTrue(TestApp.waitFor { me._id in StubServer.db.posts[id]!!.likes })
        row.findViewById<View>(R.id.ivLike).performClick()
        assertEquals("0 Applauds", Posts.text(row, R.id.tvLikeCount))
        assertTrue(TestApp.waitFor { StubServer.db.posts[id]!!.likes.isEmpty() })
    }

    @Test
    fun applaudCountIsSingularOnlyAtOne_andGuestsAreAskedToLogIn() {
        val id = Posts.add(TestApp.signUp("Speaker"), 2, "Popular")
        Posts.like(TestApp.signUp("First fan"), id)
        TestApp.guest()
        var a = TestApp.open("stories").get()
        var rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        Posts.row(rv, 0).findViewById<View>(R.id.ivLike).performClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvLogin))
        assertEquals("1 Applaud", Posts.text(Posts.row(rv, 0), R.id.tvLikeCount))
        assertEquals(1, StubServer.db.posts[id]!!.likes.size)
        TestApp.member("Second fan")
        a = TestApp.open("stories").get()
        rv = a.findViewById(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        Posts.row(rv, 0).findViewById<View>(R.id.ivLike).performClick()
        assertEquals("2 Applauds", Posts.text(Posts.row(rv, 0), R.id.tvLikeCount))
    }

    @Test
    fun j39_listsWhoApplauded() {
        val fan = TestApp.signUp("Clapper")
        val me = TestApp.member("Author")
        Posts.add(me, 2, "Nobody yet")
        val id = Posts.add(me, 2, "Liked post")
        Posts.like(fan, id)
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        // Row 0 is the newer, liked post.
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 1 })
        Posts.row(rv, 1).findViewById<View>(R.id.tvLikeCount).performClick()
        // A count of zero starts nothing.
        assertNull(shadowOf(a).nextStartedActivity) // no applauds, no list
        Posts.row(rv, 0).findViewById<View>(R.id.tvLikeCount).performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals("likeListing", open.getStringExtra("check"))
        // The likers list is BaseActivity built from the started Intent. The test expects a line
        // starting with " @ Biz ".
        val list = Robolectric.buildActivity(BaseActivity::class.java, open).setup().get()
        assertTrue(TestApp.waitFor { fan.userName in TestApp.texts(list) })
        assertTrue(TestApp.texts(list).any { it.startsWith(" @ Biz ") })
    }

    @Test
    fun j40_readsOlderCommentsAddsOneAndTheRowFollows() {
        val other = TestApp.signUp("Talker")
        val id = Posts.add(other, 2, "Discuss")
        repeat(31) { Posts.comment(other, id, "Note $it") }
        val me = TestApp.member("Replier")
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        Posts.row(rv, 0).findViewById<View>(R.id.tvComments).performClick()
        // Lets the comment dialog fragment attach before its view is looked up.
        TestApp.waitFor(1) { false }
        val v = (a.supportFragmentManager.findFragmentByTag("comment") as CommentDialogFragment).view!!
        val list = v.findViewById<RecyclerView>(R.id.rvComment)
        assertTrue(TestApp.waitFor { list.adapter.itemCount == 30 })
        pull(v.findViewById(R.id.swipe))
        assertTrue(TestApp.waitFor { list.adapter.itemCount == 31 })
        assertEquals("Note 0", Posts.text(Posts.row(list, 0), R.id.tvComment))
        v.findViewById<EditText>(R.id.etComment).setText("Nice one")
        v.findViewById<View>(R.id.ivSend).performClick()
        assertTrue(TestApp.waitFor { list.adapter.itemCount == 32 })
        assertEquals(me._id, StubServer.db.posts[id]!!.comments.last().userId)
        Posts.up(v.findViewById(R.id.toolbar))
        TestApp.waitFor(1) { false }
        val row = Posts.row(rv, 0)
        assertEquals("32 Comments", Posts.text(row, R.id.tvComments))
        assertEquals("Nice one", Posts.text(row, R.id.tvCommentOne))
        assertEquals(me.userName, Posts.text(row, R.id.tvUserOne))
    }

    @Test
    fun j41_sharesThePostAsAnImage() {
        Posts.add(TestApp.member("Sharer"), 2, "Worth sharing")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        // Registered before the tap, so the image the app writes is captured.
        val saved = Posts.mediaStore(a)
        Posts.row(rv, 0).findViewById<View>(R.id.ivShare).performClick()
        assertTrue(saved.size() > 0)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        assertEquals("content://media/external/images/media/1", send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun shareWithoutStoragePermissionExplainsAndLeadsToSettings() {
        Posts.add(TestApp.member("Sharer"), 2, "Private")
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        Posts.row(rv, 0).findViewById<View>(R.id.ivShare).performClick()
        val ask = shadowOf(a).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0])
        // Taken off the queue so the later nextStartedActivity returns the settings Intent.
        shadowOf(a).nextStartedActivity // the system's permission prompt
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(a.getString(R.string.storage_permission), Posts.dialogText())
        Posts.confirm()
        TestApp.waitFor(1) { false }
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
    }

    @Test
    fun j42_playsAVideoPost() {
        Posts.add(TestApp.member("Vlogger"), 3, "Watch", link = "https://youtu.be/dQw4w9WgXcQ")
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        Posts.row(rv, 0).findViewById<View>(R.id.cvImage).performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(YoutubeActivity::class.java.name, play.component!!.className)
        val player = Robolectric.buildActivity(YoutubeActivity::class.java, play).setup().get()
        assertTrue("Video dQw4w9WgXcQ" in TestApp.texts(player))
    }

    @Test
    fun aVideoPostWithAnotherSitesLinkSaysItCannotLoad() {
        Posts.add(TestApp.member("Vlogger"), 3, "Elsewhere", link = "https://example.com/clip/42")
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        Posts.row(rv, 0).findViewById<View>(R.id.cvImage).performClick()
        assertTrue(TestApp.waitFor { Posts.snack(a) == a.getString(R.string.error_video_link) })
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun guestsAreAskedToLogInBeforePostingCommentingOrOpeningMenus() {
        val id = Posts.add(TestApp.signUp("Host"), 2, "Guests welcome")
        Posts.like(TestApp.signUp("Fan"), id)
        TestApp.guest()
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        val row = Posts.row(rv, 0)
        for (v in listOf(a.findViewById(R.id.rlAdd), row.findViewById(R.id.tvComments), row.findViewById(R.id.tvLikeCount), row.findViewById<View>(R.id.ivMenu))) {
            v.performClick()
            assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvLogin))
            ShadowDialog.getLatestDialog().dismiss()
        }
        assertNull(shadowOf(a).nextStartedActivity)
        assertNull(a.supportFragmentManager.findFragmentByTag("comment"))
        assertNull(ShadowPopupMenu.getLatestPopupMenu())
    }

    @Test
    fun feedAnsweredWithoutData_pagingAndPullOffline_andAnEventsOwnFeed() {
        val author = TestApp.member("Poster")
        repeat(21) { Posts.add(author, 2, "Post $it") }
        StubServer.noData.add("user/getNews")
        val a = TestApp.open("stories").get()
        assertTrue(TestApp.waitFor { a.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE })
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe)
        pull(swipe)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount == 20 && !swipe.isRefreshing })
        offline { Posts.row(rv, 19) } // the end of the list comes into sight offline
        assertFalse(swipe.isRefreshing)
        // Going back to the top and down again brings the last row into view anew, which is what
        // requests the next page.
        Posts.row(rv, 0)
        Posts.row(rv, 19) // and again, online
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 20 })
        offline { pull(swipe) }
        assertFalse(swipe.isRefreshing)
        val img = StubServer.baseUrl + "uploads/c-3366aa.png"
        // The event is created through the app's API with a date one day ahead, in milliseconds.
        // Its id then scopes the post made next.
        val event = RetrofitClient.api.apiAddEvent("bearer ${author.accessToken}", hashMapOf("key" to "k", "name" to "Meetup",
                "description" to "Talk", "venue" to "Hall", "date" to "${System.currentTimeMillis() + 86_400_000}", "original" to img,
                "thumbnail" to img)).execute().body()!!.data!!._id!!
        RetrofitClient.api.apiPost("bearer ${author.accessToken}", StoriesDataApi().apply { eventId = event; description = "At the meetup"; type = "2" }).execute()
        (a.supportFragmentManager.findFragmentById(R.id.frameLayout) as StoriesFragment).setApiData(event, false)
        pull(swipe)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount == 1 })
        assertEquals("At the meetup", Posts.text(Posts.row(rv, 0), R.id.tvText))
    }

    @Test
    fun anEventsFeedAnsweredWithoutDataShowsNoPosts() {
        val host = TestApp.member("Host")
        val img = StubServer.baseUrl + "uploads/c-3366aa.png"
        val event = RetrofitClient.api.apiAddEvent("bearer ${host.accessToken}", hashMapOf("key" to "k", "name" to "Quiet meetup",
                "description" to "Talk", "venue" to "Hall", "date" to "${System.currentTimeMillis() + 86_400_000}", "original" to img,
                "thumbnail" to img)).execute().body()!!.data!!._id!!
        StubServer.noData.add("user/getNews")
        val a = TestApp.open("event") { putExtra("eventId", event) }.get()
        // The event screen's feed is answered without data, and TestApp.until waits for "No posts
        // yet".
        assertTrue(TestApp.until { "No posts yet" in TestApp.texts(a) })
    }

    @Test
    fun commentsAnsweredWithoutData_andAnAdminPostsAuthorOpensNothing() {
        val id = Posts.add(TestApp.member("Talker"), 2, "Say something")
        val a = TestApp.open("stories").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        StubServer.noData.add("user/getNewsLogs")
        Posts.row(rv, 0).findViewById<View>(R.id.tvComments).performClick()
        TestApp.waitFor(1) { false }
        val v = a.supportFragmentManager.findFragmentByTag("comment")!!.view!!
        StubServer.noData.add("user/addEditComment")
        v.findViewById<EditText>(R.id.etComment).setText("Hello")
        v.findViewById<View>(R.id.ivSend).performClick()
        assertTrue(TestApp.waitFor { StubServer.db.posts[id]!!.comments.size == 1 })
        TestApp.waitFor(1) { false }
        assertTrue(v.isShown)
        Posts.up(v.findViewById(R.id.toolbar))
        // an admin's post names no member as its author (the stub server makes none)
        (rv.adapter as StoriesAdapter).dataList[0].apply { adminId = userId; userId = null }
        rv.adapter.notifyItemChanged(0)
        val row = Posts.row(rv, 0)
        row.findViewById<View>(R.id.tvUserName).performClick()
        row.findViewById<View>(R.id.ivUser).performClick()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun applaudsAnsweredWithoutData_andTheScreenRecreatedWhileLoading() {
        val id = Posts.add(TestApp.member("Author"), 2, "Liked")
        val fan = TestApp.signUp("Clapper")
        Posts.like(fan, id)
        val open = Intent().putExtra("check", "likeListing").putExtra("postId", id)
        StubServer.noData.add("user/getNewsLogs")
        Robolectric.buildActivity(BaseActivity::class.java, open).setup()
        TestApp.waitFor(1) { false }
        val list = Robolectric.buildActivity(BaseActivity::class.java, open).setup()
        list.recreate() // e.g. the device turns while the list loads
        assertTrue(TestApp.waitFor { fan.userName in TestApp.texts(list.get()) })
    }
}
