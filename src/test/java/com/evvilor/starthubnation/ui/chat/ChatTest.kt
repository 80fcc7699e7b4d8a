/*
 * Robolectric tests for the chat features: the conversation list, one-to-one chat with history,
 * typing and presence, link previews, photo messages, blocking and clearing, and the guided
 * enquiry a guest has with the manager. The other party is a real socket.io client connected to
 * the stub server's socket URL, while server-side state such as messages, blocks, enquiries and
 * uploaded files is read from StubServer.db. Activities are started through Robolectric
 * controllers recorded in opened. Every test starts and ends with SocketManager.disconnect, so the
 * app's shared socket does not carry over between tests. Teardown destroys activities first, then
 * the extra clients, then the app's own socket.
 */
package com.evvilor.starthubnation.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.ImageView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.socket.SocketManager
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.ui.home.policy.PolicyViewActivity
import com.evvilor.starthubnation.ui.home.chat.chatonetoone.ChatAdapter
import com.evvilor.starthubnation.ui.home.chat.chatonetoone.ChatOneToOneActivity
import com.evvilor.starthubnation.ui.home.chat.managerchat.ManagerChatActivity
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.*

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    // Controllers of the activities started by the tests, destroyed in close.
    private val opened = mutableListOf<ActivityController<*>>()
    // Sockets opened by client on behalf of other users, disconnected in close.
    private val clients = mutableListOf<Socket>()

    // Drops any app socket left by an earlier test, so each test starts from a fresh connection.
    @Before fun fresh() = SocketManager.disconnect()

    @After fun close() {
        // Destroys activities in reverse order, so those opened later go first.
        opened.reversed().forEach { it.pause().stop().destroy() }
        clients.forEach { it.disconnect() }
        SocketManager.disconnect()
    }

    /** A second user's own socket.io connection, as their phone would open it. */
    private fun client(user: SignUpData): Socket {
        // forceNew gives each simulated user a connection of their own instead of sharing a
        // manager, and the query identifies them to the stub as a USER.
        val s = IO.socket(TestApp.server.socketUrl, IO.Options().apply { forceNew = true; query = "userId=${user._id}&userType=USER" })
        clients += s.connect()
        // Later events are emitted only once the connection is up, so none are lost.
        assertTrue(TestApp.waitFor { s.connected() })
        return s
    }

    // Builds a JSON payload from the key and value pairs and emits it under the given event name.
    private fun Socket.say(event: String, vararg kv: Pair<String, Any?>) = emit(event, JSONObject(mapOf(*kv)))

    // A user counts as online once the stub reports at least one open socket for them; an unknown
    // user counts as zero.
    private fun online(user: SignUpData) = TestApp.waitFor { (StubServer.db.users[user._id]?.sockets ?: 0) > 0 }

    // Lays the list out at 1080 by 1920 and returns the texts of each attached child, so only rows
    // that fit on that screen appear.
    private fun rows(rv: RecyclerView): List<List<String>> {
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { TestApp.texts(rv.getChildAt(it)) }
    }

    // setup drives the activity to the resumed state, and the controller is kept for teardown.
    private fun <T : Activity> start(c: ActivityController<T>): T = c.setup().also { opened += c }.get()

    // The conversation list opened by openChatWith, kept so tests can check it again after leaving
    // the chat.
    private lateinit var list: Activity

    private fun openChatWith(ben: SignUpData): ChatOneToOneActivity {
        list = TestApp.open("chats").also { opened += it }.get()
        val rv = list.findViewById<RecyclerView>(R.id.rvOrderHistory)
        // Waits until a row names the partner, then taps the first row, which assumes that row is
        // the partner's conversation.
        assertTrue(TestApp.waitFor { rows(rv).any { ben.userName in it } })
        rv.getChildAt(0).performClick()
        val intent = shadowOf(list).nextStartedActivity
        // The chat is started from the intent that the list fired, just as the system would start
        // it.
        return start(Robolectric.buildActivity(ChatOneToOneActivity::class.java, intent))
    }

    /** Taps Home's chat tile and returns what it opens. */
    private fun chatTile(): Intent {
        val home = start(Robolectric.buildActivity(HomeActivity::class.java))
        home.findViewById<View>(R.id.rlBottom).performClick()
        // Started activities are read until one is not PolicyViewActivity, so a policy screen
        // opened along with the tile is skipped. The sequence ends on null, so first throws if
        // nothing else was started.
        return generateSequence { shadowOf(home).nextStartedActivity }.first { it.component!!.className != PolicyViewActivity::class.java.name }
    }

    // Waits for the string to appear anywhere in the activity's texts, as a snackbar's does.
    private fun snack(a: Activity, res: Int) = TestApp.waitFor { a.getString(res) in TestApp.texts(a) }

    @Test
    fun j72_conversationsShowLastMessageTypingAndSeen() {
        val ben = TestApp.signUp("Ben")
        val ann = TestApp.member("Ann")
        val b = client(ben)
        // The message is sent before the member opens anything, so the list has to load it as
        // history.
        b.say("sendMessage", "senderId" to ben._id, "receiverId" to ann._id, "message" to "Hello Ann", "messageType" to 1)
        val tile = chatTile()
        // For a member the tile opens the generic host activity with "chats" as its "check" extra.
        assertEquals("chats", tile.getStringExtra("check"))
        val a = start(Robolectric.buildActivity(BaseActivity::class.java, tile))
        val rv = a.findViewById<RecyclerView>(R.id.rvOrderHistory)
        // The first row shows the sender's name, the last message and an unread count of 1.
        assertTrue(TestApp.waitFor { rows(rv).firstOrNull()?.containsAll(listOf(ben.userName, "Hello Ann", "1")) == true })
        // Live events count only after the member's own socket is registered with the stub.
        assertTrue(online(ann))
        b.say("isTyping", "senderId" to ben._id, "receiverId" to ann._id)
        assertTrue(TestApp.waitFor { a.getString(R.string.str_typing) in rows(rv)[0] })
        b.say("sendMessage", "senderId" to ben._id, "receiverId" to ann._id, "message" to "Are you in?", "messageType" to 1)
        // A second message updates the last text and raises the unread count to 2.
        assertTrue(TestApp.waitFor { rows(rv)[0].containsAll(listOf("Are you in?", "2")) })
        // The member's reply is written straight into the stub database.
        StubServer.db.sendMessage(mapOf("senderId" to ann._id, "receiverId" to ben._id, "message" to "Yes"), ann._id)
        b.say("isSeen", "senderId" to ben._id, "receiverId" to ann._id)
        // After the partner's isSeen event the unread count of 2 disappears from the row.
        assertTrue(TestApp.waitFor { "2" !in rows(rv)[0] })
    }

    @Test
    fun j73_chatOneToOneHistorySendTypingPresenceProfile() {
        val ben = TestApp.signUp("Ben")
        val ann = TestApp.member("Ann")
        // Stores 32 messages, from m0 to m31, so history needs more than one page.
        repeat(32) { StubServer.db.sendMessage(mapOf("senderId" to ben._id, "receiverId" to ann._id, "message" to "m$it"), ben._id) }
        val b = client(ben)
        val heard = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Collects what the partner's client hears, including the member's messages and typing
        // events.
        b.on("sendMessage") { heard += (it[0] as JSONObject).getString("message") }
        b.on("isTyping") { heard += "typing" }
        val chat = openChatWith(ben)
        val rv = chat.findViewById<RecyclerView>(R.id.rvChat)
        // The first page holds 30 messages.
        assertTrue(TestApp.waitFor { rv.adapter!!.itemCount == 30 })
        assertEquals(chat.getString(R.string.is_online), chat.findViewById<android.widget.TextView>(R.id.tvStatus).text.toString())
        // older page on pull down
        val swipe = chat.findViewById<SwipeRefreshLayout>(R.id.swipe)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(TestApp.waitFor { rv.adapter!!.itemCount == 32 })
        // The older page is placed in front, so the oldest message ends up at index 0.
        assertEquals("m0", (rv.adapter as ChatAdapter).chatList[0].message)
        // a blank message only shakes the send icon
        val etMsg = chat.findViewById<EditText>(R.id.etMsg)
        val ivSend = chat.findViewById<ImageView>(R.id.ivSend)
        etMsg.setText("   ")
        ivSend.performClick()
        assertTrue(ivSend.animation != null)
        // A blank message is neither added nor sent; it only starts an animation on the send icon.
        assertEquals(32, rv.adapter!!.itemCount)
        etMsg.setText("Hi Ben")
        ivSend.performClick()
        // A sent message is added to the list at once, before any reply from the server.
        assertEquals(33, rv.adapter!!.itemCount)
        // The partner hears both the message and a typing event.
        assertTrue(TestApp.waitFor { "Hi Ben" in heard && "typing" in heard })
        assertTrue(StubServer.db.msgs.any { it.from == ann._id && it.text == "Hi Ben" })
        // partner typing, then gone
        val status = chat.findViewById<android.widget.TextView>(R.id.tvStatus)
        b.say("isTyping", "senderId" to ben._id, "receiverId" to ann._id)
        assertTrue(TestApp.waitFor { status.text == chat.getString(R.string.str_typing) })
        b.say("isTypingStop", "senderId" to ben._id, "receiverId" to ann._id)
        assertTrue(TestApp.waitFor { status.text == chat.getString(R.string.is_online) })
        b.disconnect()
        // Once the partner disconnects, the status turns into a last-seen text.
        assertTrue(TestApp.waitFor { status.text.startsWith(chat.getString(R.string.last_seen)) })
        // the partner's profile
        chat.findViewById<View>(R.id.rlProfile).performClick()
        val profile = shadowOf(chat).nextStartedActivity
        assertEquals("profile", profile.getStringExtra("check"))
        assertEquals(ben._id, profile.getStringExtra("userId"))
        chat.onBackPressed()
        // Going back to the list shows the message just sent as the latest one.
        assertTrue(TestApp.waitFor { "Hi Ben" in rows(list.findViewById(R.id.rvOrderHistory))[0] })
    }

    @Test
    fun j73_anHttpsLinkShowsItsPreview() {
        // The temp file is deleted so that keytool can create a new keystore at that path.
        val ks = java.io.File.createTempFile("tls", ".p12").apply { delete(); deleteOnExit() }
        val pw = "secret1".toCharArray()
        assertEquals(0, ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.path, "-storepass", "secret1")
                .inheritIO().start().waitFor())
        val store = KeyStore.getInstance("PKCS12").apply { ks.inputStream().use { load(it, pw) } }
        val tls = SSLContext.getInstance("TLS")
        // The same store serves as both key and trust material, so this context trusts its own
        // self-signed certificate.
        tls.init(KeyManagerFactory.getInstance("PKIX").apply { init(store, pw) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null)
        // A page that carries only Open Graph title and description tags, which the preview is
        // expected to show.
        val page = """<html><head><meta property="og:title" content="Deals"><meta property="og:description" content="Half off"></head></html>""".toByteArray()
        // Port 0 lets the system pick a free port, which is read back from site.address.
        val site = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/") { it.responseHeaders.add("Content-Type", "text/html"); it.sendResponseHeaders(200, page.size.toLong()); it.responseBody.use { o -> o.write(page) } }
            start()
        }
        val was = HttpsURLConnection.getDefaultSSLSocketFactory()
        // Swaps the process-wide default socket factory so the app's HTTPS requests trust the
        // local server; it is restored in finally.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        try {
            val ben = TestApp.signUp("Ben")
            StubServer.db.sendMessage(mapOf("senderId" to ben._id, "receiverId" to TestApp.member("Ann")._id, "message" to "Hi"), ben._id)
            val chat = openChatWith(ben)
            chat.findViewById<EditText>(R.id.etMsg).setText("See https://127.0.0.1:${site.address.port}/deals")
            val hint = chat.findViewById<View>(R.id.rlHint)
            // Typing a link is enough to bring up the preview, without sending anything.
            assertTrue(TestApp.waitFor { hint.isShown })
            assertEquals(listOf("Deals", "Half off"), TestApp.texts(hint))
            chat.findViewById<View>(R.id.ivSend).performClick()
            // Sending the message hides the preview.
            assertFalse(hint.isShown)
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(was)
            site.stop(0)
        }
    }

    /** Answers the picker's gallery choice with a small picture. */
    private fun pickPhoto(a: Activity) {
        // Waits for the picker, which may appear after the tap has returned.
        assertTrue(TestApp.waitFor { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing })
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the picker is the gallery choice.
        picker.listView.performItemClick(null, 1, 1)
        val ask = shadowOf(a).nextStartedActivityForResult
        val uri = Uri.parse("content://media/external/images/media/7")
        // Makes the content URI readable through the shadow content resolver, with bytes decoded
        // from the PNG constant.
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(java.util.Base64.getDecoder().decode(PNG)))
        // Answers the pending request with RESULT_OK and that URI as the picked image.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun j74_sendPhotoInChat() {
        val ben = TestApp.signUp("Ben")
        val ann = TestApp.member("Ann")
        StubServer.db.sendMessage(mapOf("senderId" to ben._id, "receiverId" to ann._id, "message" to "Send the plan"), ben._id)
        val chat = openChatWith(ben)
        // Storage permission is granted before the attach tap, so the picker opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        chat.findViewById<View>(R.id.ivAttachement).performClick()
        pickPhoto(chat)
        // A message of type 2 from the member marks the uploaded photo.
        assertTrue(TestApp.waitFor { StubServer.db.msgs.any { it.from == ann._id && it.type == 2 } })
        val url = StubServer.db.msgs.last().text
        // The message text is the URL of the file uploaded to the stub server.
        assertTrue(url.startsWith(TestApp.server.baseUrl + "uploads/"))
        val rv = chat.findViewById<RecyclerView>(R.id.rvChat)
        // Runs a layout pass so the view holders exist.
        rows(rv)
        // Position 1 is the photo, after the seeded message at position 0.
        val bubble = rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.ivImage)
        assertEquals(View.VISIBLE, bubble.visibility)
        bubble.performClick()
        val viewer = shadowOf(chat).nextStartedActivity
        assertEquals("imageViewer", viewer.getStringExtra("check"))
        // Tapping the bubble opens the image viewer with that same URL.
        assertEquals(url, viewer.getStringExtra("imageUrl"))
    }

    @Test
    fun j75_blockUnblockAndClearChat() {
        val ben = TestApp.signUp("Ben")
        val ann = TestApp.member("Ann")
        StubServer.db.sendMessage(mapOf("senderId" to ben._id, "receiverId" to ann._id, "message" to "Hello"), ben._id)
        val chat = openChatWith(ben)
        val status = chat.findViewById<View>(R.id.tvStatus)
        val toolbar = chat.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar)
        shadowOf(chat).clickMenuItem(R.id.menuBlock)
        assertTrue(snack(chat, R.string.msg_blocked))
        assertEquals(View.GONE, status.visibility)
        // The stub stores a block as "blocker>blocked".
        assertTrue("${ann._id}>${ben._id}" in StubServer.db.blocks)
        // The menu item's title turns into the unblock text, possibly later than the snackbar.
        assertTrue(TestApp.waitFor { toolbar.menu.findItem(R.id.menuBlock)?.title == chat.getString(R.string.unblock) })
        shadowOf(chat).clickMenuItem(R.id.menuBlock)
        assertTrue(snack(chat, R.string.msg_unblocked))
        assertEquals(View.VISIBLE, status.visibility)
        assertFalse("${ann._id}>${ben._id}" in StubServer.db.blocks)
        shadowOf(chat).clickMenuItem(R.id.menuClear)
        assertTrue(snack(chat, R.string.msg_chat_clear))
        assertEquals(0, chat.findViewById<RecyclerView>(R.id.rvChat).adapter!!.itemCount)
        // Clearing hides every message addressed to the member, for the member only, rather than
        // deleting them.
        assertTrue(StubServer.db.msgs.filter { it.to == ann._id }.all { ann._id in it.hidden })
        chat.onBackPressed()
        assertTrue(TestApp.waitFor { list.findViewById<View>(R.id.tvNoData).isShown })
        // After clearing, the list shows its empty view and has no rows.
        assertEquals(listOf<List<String>>(), rows(list.findViewById(R.id.rvOrderHistory)))
    }

    @Test
    fun j76_guestEnquiryWithTheManager() {
        TestApp.guest()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val tile = chatTile()
        // For a guest the same tile opens the manager chat instead of the chat list.
        assertEquals(ManagerChatActivity::class.java.name, tile.component!!.className)
        val a = start(Robolectric.buildActivity(ManagerChatActivity::class.java, tile))
        val rv = a.findViewById<RecyclerView>(R.id.rvChat)
        val etMsg = a.findViewById<EditText>(R.id.etMsg)
        val ivSend = a.findViewById<ImageView>(R.id.ivSend)
        // All texts of the laid-out chat rows, flattened into one list.
        fun shown() = rows(rv).flatten()
        fun answer(text: String) { etMsg.setText(text); ivSend.performClick() }
        assertTrue(TestApp.waitFor { "Hi! May I know your name?" in shown() })
        answer("  ")
        // A blank answer only animates the send icon.
        assertTrue(ivSend.animation != null)
        answer("Dana")
        assertTrue(TestApp.waitFor { "Which company are you with?" in shown() })
        answer("Acme")
        assertTrue(TestApp.waitFor { "Please share a photo of your ID card." in shown() })
        // The input bar is hidden while the question asks for a photo.
        assertEquals(View.GONE, a.findViewById<View>(R.id.rlBottom).visibility)
        // Moves the main looper clock on by one second, so delayed work ahead of the picker runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        pickPhoto(a)
        assertTrue(TestApp.waitFor { "Please sign to accept our visitor policy." in shown() })
        // Two more seconds let the signature pad dialog appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val pad = ShadowDialog.getLatestDialog()
        assertTrue(pad.isShowing)
        // Submits the signature on the pad.
        pad.findViewById<View>(R.id.getsign).performClick()
        assertTrue(TestApp.waitFor { "What brings you to our space today?" in shown() })
        // The input bar comes back for the text question that follows.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rlBottom).visibility)
        answer("A meeting")
        assertTrue(snack(a, R.string.thanks_time))
        // After the last answer a thank-you shows and the input bar is hidden again.
        assertEquals(View.GONE, a.findViewById<View>(R.id.rlBottom).visibility)
        val sent = StubServer.db.enquiries.values.last()
        assertTrue(listOf("Dana", "Acme", "A meeting").all { it in sent })
        // The sent enquiry carries two uploaded files, the ID photo and the signature.
        assertEquals(2, Regex("uploads/").findAll(sent).count())
    }

    @Test
    fun j72_noChatDataShowsTheEmptyListAndALeftListKeepsNoSocketListener() {
        TestApp.member()
        // The chat summary answers with no data.
        StubServer.noData.add("user/chatSummary")
        try {
            val c = TestApp.open("chats"); val a = c.get()
            // Waits for the loader to close before checking the empty view.
            assertTrue(TestApp.waitFor { !ShadowDialog.getLatestDialog().isShowing })
            assertTrue(a.findViewById<View>(R.id.tvNoData).isShown)
            c.pause().stop().destroy()
        } finally { StubServer.noData.remove("user/chatSummary") }
        // Once the list is destroyed, the app's socket must no longer have a sendMessage listener.
        assertFalse(SocketManager.getInstance(null)!!.hasListeners("sendMessage"))
    }

    // Runs a guest manager-chat test with only the questions whose order is listed, and restores
    // the full question list afterwards.
    private fun managerChat(vararg order: Int, test: () -> Unit) {
        TestApp.guest()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val seed = StubServer.db.seed; val all = seed.questions
        seed.questions = all.filter { it.order in order }
        // Also removes the no-data flag for questions, so a test that set it does not leak it into
        // later tests.
        try { test() } finally { seed.questions = all; StubServer.noData.remove("user/getQuestions") }
    }

    // Advances the main looper clock by s seconds, so delayed tasks run.
    private fun idle(s: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(s))

    @Test
    fun j76_noQuestionsHideTheBar_leavingBeforeThePadShowsNoPad_aLastSignatureIsSent() = managerChat(4) {
        StubServer.noData.add("user/getQuestions")
        val none = start(Robolectric.buildActivity(ManagerChatActivity::class.java))
        // With no questions the input bar is hidden.
        assertTrue(TestApp.waitFor { none.findViewById<View>(R.id.rlBottom).visibility == View.GONE })
        // Started by hand rather than through start, because the test destroys it itself.
        val gone = Robolectric.buildActivity(ManagerChatActivity::class.java).setup()
        assertTrue(TestApp.waitFor { "Please sign to accept our visitor policy." in rows(gone.get().findViewById(R.id.rvChat)).flatten() })
        // Leaves the screen before the delayed signature pad would appear.
        gone.get().onBackPressed(); gone.pause().stop().destroy()
        val last = ShadowDialog.getLatestDialog()
        idle(3)
        // Three seconds later no new dialog has been shown, so the departed screen opened no pad.
        assertTrue(last === ShadowDialog.getLatestDialog())
        val n = StubServer.db.enquiries.size
        val a = start(Robolectric.buildActivity(ManagerChatActivity::class.java))
        assertTrue(TestApp.waitFor { "Please sign to accept our visitor policy." in rows(a.findViewById(R.id.rvChat)).flatten() })
        idle(2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.getsign).performClick()
        // When the signature is the only question, signing it still sends one enquiry with an
        // uploaded file.
        assertTrue(TestApp.waitFor { StubServer.db.enquiries.size == n + 1 })
        assertTrue("uploads/" in StubServer.db.enquiries.values.last())
    }

    @Test
    fun j76_replacingAnEarlierPhotoKeepsTheCurrentQuestion() = managerChat(3, 4, 5) {
        val a = start(Robolectric.buildActivity(ManagerChatActivity::class.java))
        val rv = a.findViewById<RecyclerView>(R.id.rvChat)
        fun shown() = rows(rv).flatten()
        assertTrue(TestApp.waitFor { "Please share a photo of your ID card." in shown() })
        idle(1)
        pickPhoto(a)
        assertTrue(TestApp.waitFor { "Please sign to accept our visitor policy." in shown() })
        val files = StubServer.db.files.size; val n = StubServer.db.enquiries.size
        // Tapping the earlier photo at position 1 reopens the picker to replace it.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivImage).performClick()
        pickPhoto(a)
        // The new upload finishes and its loader closes.
        assertTrue(TestApp.waitFor { StubServer.db.files.size > files && !ShadowDialog.getLatestDialog().isShowing })
        // Replacing the photo does not move the conversation past the signature question.
        assertFalse("What brings you to our space today?" in shown())
        idle(2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.getsign).performClick()
        assertTrue(TestApp.waitFor { "What brings you to our space today?" in shown() })
        a.findViewById<EditText>(R.id.etMsg).setText("A meeting"); a.findViewById<View>(R.id.ivSend).performClick()
        assertTrue(TestApp.waitFor { StubServer.db.enquiries.size == n + 1 })
        // The enquiry still holds two uploads, the replaced photo and the signature.
        assertEquals(2, Regex("uploads/").findAll(StubServer.db.enquiries.values.last()).count())
    }

    @Test
    fun j76_aFailedAnswerCanBeSentAgain() = managerChat(1, 2) {
        val a = start(Robolectric.buildActivity(ManagerChatActivity::class.java))
        val rv = a.findViewById<RecyclerView>(R.id.rvChat)
        assertTrue(TestApp.waitFor { "Hi! May I know your name?" in rows(rv).flatten() })
        // Makes the next add-enquiry call fail on the stub.
        StubServer.failNext.add("user/addEnquiry")
        a.findViewById<EditText>(R.id.etMsg).setText("Dana"); a.findViewById<View>(R.id.ivSend).performClick()
        // The server error is shown, and the question does not move on.
        assertTrue(TestApp.until { "Something went wrong on the server" in TestApp.texts(a) })
        a.findViewById<EditText>(R.id.etMsg).setText("Dana"); a.findViewById<View>(R.id.ivSend).performClick()
        // Sending the same answer again succeeds, and the next question follows.
        assertTrue(TestApp.waitFor { "Which company are you with?" in rows(rv).flatten() })
    }

    private companion object {
        /**
         * Base64 image bytes that pickPhoto serves through the shadow content resolver.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="
    }
}
