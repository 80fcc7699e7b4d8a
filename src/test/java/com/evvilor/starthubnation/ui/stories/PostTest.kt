/*
 * Robolectric tests of creating, editing and reading story posts. AddPostActivity is built from
 * the Intent the feed starts, or from no Intent, and the post detail screen is opened through
 * TestApp. Each post is checked on the screen (the activity finishing with the msg_post toast, the
 * feed's rows) and in StubServer.db.posts. pickImage plays the gallery's part: it taps through the
 * photo chooser, catches the pick Intent, writes a real 64×48 PNG to the cache directory and
 * returns its file Uri as the result.
 */
package com.evvilor.starthubnation.ui.stories

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.ui.home.members.addstory.AddPostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PostTest {
    /**
     * setup runs the lifecycle up to resume, so the form is ready. The same start Intent opens a
     * fresh add screen each time it is reused.
     */
    private fun add(start: Intent) = Robolectric.buildActivity(AddPostActivity::class.java, start).setup().get()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * 0 while no adapter is set.
     */
    private fun images(a: Activity) = a.findViewById<RecyclerView>(R.id.rvImageList).adapter?.itemCount ?: 0

    /** Photo → gallery, and the gallery answering with a small picture, as the device does. */
    private fun pickImage(a: Activity) {
        // Storage permission is granted up front, so the photo choice can go straight to the
        // gallery pick.
        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val before = images(a)
        // The first image is added through tvImage; once the list has one, the add control is
        // tvAdd.
        tap(a, if (before == 0) R.id.tvImage else R.id.tvAdd)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A real PNG is written so the app has an image it can read.
        val f = File(a.cacheDir, "gallery.png").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Delivers RESULT_OK for the pick just started, with the file's Uri as data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        assertTrue(TestApp.waitFor { images(a) == before + 1 })
    }

    /**
     * The && short-circuits, so the toast is only compared once the add screen has finished.
     */
    private fun posted(a: Activity) = TestApp.waitFor { a.isFinishing } && ShadowToast.getTextOfLatestToast() == a.getString(R.string.msg_post)

    @Test
    fun j34_createsATextAnImageAndAVideoPost() {
        TestApp.member("Writer")
        val feed = TestApp.open("stories").get()
        tap(feed, R.id.rlAdd)
        val start = shadowOf(feed).nextStartedActivity
        var a = add(start)
        type(a, R.id.etText, "Just words")
        tap(a, R.id.tvPost)
        assertTrue(posted(a))
        val rv = feed.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 && Posts.text(Posts.row(rv, 0), R.id.tvText) == "Just words" })

        a = add(start)
        pickImage(a)
        pickImage(a)
        type(a, R.id.etText, "Two photos")
        tap(a, R.id.tvPost)
        assertTrue(posted(a))
        val photo = StubServer.db.posts.values.last()
        assertEquals(1, photo.type)
        assertEquals(2, photo.images.size)
        // Matches each image's original URL by the file name after its last slash.
        assertTrue(photo.images.all { StubServer.db.files.containsKey(it.original.substringAfterLast('/')) })

        a = add(start)
        tap(a, R.id.tvLink)
        type(a, R.id.etLink, "https://www.youtube.com/watch?v=dQw4w9WgXcQ")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.cvImage).visibility) // the thumbnail preview
        tap(a, R.id.tvPost)
        assertTrue(posted(a))
        val video = StubServer.db.posts.values.last()
        assertEquals(3, video.type)
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", video.link)
    }

    @Test
    fun eachPostTypeSaysWhatIsMissing() {
        TestApp.member("Writer")
        val a = Robolectric.buildActivity(AddPostActivity::class.java).setup().get()
        val count = StubServer.db.posts.size
        fun post(message: Int) {
            tap(a, R.id.tvPost)
            assertTrue(TestApp.waitFor { Posts.snack(a) == a.getString(message) })
        }
        post(R.string.error_abt_post)
        pickImage(a)
        val delete = a.findViewById<RecyclerView>(R.id.rvImageList).let { Posts.row(it, 0) }.findViewById<View>(R.id.tvDelete)
        delete.performClick()
        // The second tap reaches the same row view before a new layout; the count must still end
        // at 0.
        delete.performClick() // a quick second tap, before the list is laid out again
        assertEquals(0, images(a))
        post(R.string.error_post_image)
        tap(a, R.id.tvLink)
        post(R.string.error_video_linkk)
        type(a, R.id.etLink, "not a link")
        post(R.string.error_invalid_video)
        type(a, R.id.etLink, "https://youtu.be/short")
        assertEquals(a.getString(R.string.error_video_link), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.cvImage).visibility)
        assertEquals(count, StubServer.db.posts.size)
    }

    @Test
    fun j35_editsOwnPost() {
        val me = TestApp.member("Editor")
        val id = Posts.add(me, 2, "First draft")
        val feed = TestApp.open("stories").get()
        val rv = feed.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        Posts.menu(Posts.row(rv, 0), R.id.tvEdit)
        val a = add(shadowOf(feed).nextStartedActivity)
        assertEquals("First draft", a.findViewById<EditText>(R.id.etText).text.toString())
        type(a, R.id.etText, "Second draft")
        tap(a, R.id.tvPost)
        assertTrue(posted(a))
        assertEquals("Second draft", StubServer.db.posts[id]!!.description)
        assertTrue(TestApp.waitFor { Posts.text(Posts.row(rv, 0), R.id.tvText) == "Second draft" })
    }

    @Test
    fun j43_singlePostWithCommentsApplaudAndInlineReply() {
        val friend = TestApp.signUp("Friend")
        val id = Posts.add(friend, 2, "Single story")
        Posts.comment(friend, id, "First!")
        val me = TestApp.member("Visitor")
        val a = TestApp.open("postDetail") { putExtra("postId", id) }.get()
        // The counts read "1 Comment" and "0 Applauds": singular only at one.
        assertTrue(TestApp.waitFor { TestApp.texts(a).containsAll(listOf("Single story", "First!", "1 Comment", "0 Applauds")) })
        tap(a, R.id.ivLike)
        // Checked without waiting: the count changes on the tap itself, before the server answers.
        assertTrue("1 Applaud" in TestApp.texts(a))
        assertTrue(TestApp.waitFor { me._id in StubServer.db.posts[id]!!.likes })
        type(a, R.id.etComment, "Well said")
        tap(a, R.id.ivSend)
        // Sending a comment appends it and raises the count to "2 Comments".
        assertTrue(TestApp.waitFor { TestApp.texts(a).containsAll(listOf("Well said", "2 Comments")) })
        assertEquals("Well said", StubServer.db.posts[id]!!.comments.last().text)
        tap(a, R.id.tvLikeCount)
        val likers = shadowOf(a).nextStartedActivity
        assertEquals("likeListing", likers.getStringExtra("check"))
        assertEquals(id, likers.getStringExtra("postId"))
    }

    @Test
    fun blankCommentsAreIgnored() {
        val id = Posts.add(TestApp.signUp("Friend"), 2, "Quiet")
        TestApp.member("Visitor")
        val a = TestApp.open("postDetail") { putExtra("postId", id) }.get()
        assertTrue(TestApp.waitFor { "Quiet" in TestApp.texts(a) })
        type(a, R.id.etComment, "   ")
        tap(a, R.id.ivSend)
        val feed = TestApp.open("stories").get()
        val rv = feed.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        Posts.row(rv, 0).findViewById<View>(R.id.tvComments).performClick()
        // A condition that never holds makes waitFor run its full short wait, giving the dialog
        // fragment time to attach.
        TestApp.waitFor(1) { false }
        val v = feed.supportFragmentManager.findFragmentByTag("comment")!!.view!!
        v.findViewById<EditText>(R.id.etComment).setText(" \n ")
        v.findViewById<View>(R.id.ivSend).performClick()
        TestApp.waitFor(1) { false }
        assertEquals(0, v.findViewById<RecyclerView>(R.id.rvComment).adapter.itemCount)
        // The detail screen still shows "0 Comments" after both attempts.
        assertEquals("0 Comments", TestApp.texts(a).first { it.endsWith("Comments") })
        assertTrue(StubServer.db.posts[id]!!.comments.isEmpty())
    }

    @Test
    fun otherSitesLinksAreSentAndAVideoPostKeepsItsLinkWhenEdited() {
        val id = Posts.add(TestApp.member("Vlogger"), 3, "Clip", link = "https://youtu.be/dQw4w9WgXcQ")
        val feed = TestApp.open("stories").get()
        val rv = feed.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 0 })
        tap(feed, R.id.rlAdd)
        var a = add(shadowOf(feed).nextStartedActivity)
        tap(a, R.id.tvLink)
        type(a, R.id.etLink, "https://vimeo.com/76979871")
        tap(a, R.id.tvPost)
        assertTrue(posted(a))
        assertEquals("https://vimeo.com/76979871", StubServer.db.posts.values.last().link)
        assertTrue(TestApp.waitFor { rv.adapter.itemCount > 1 && Posts.text(Posts.row(rv, 1), R.id.tvDes) == "Clip" })
        Posts.menu(Posts.row(rv, 1), R.id.tvEdit)
        a = add(shadowOf(feed).nextStartedActivity)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.cvImage).visibility)
        type(a, R.id.etText, "Clip, edited")
        tap(a, R.id.tvPost)
        assertTrue(posted(a))
        assertEquals("https://youtu.be/dQw4w9WgXcQ", StubServer.db.posts[id]!!.link)
    }
}
