/*
 * Robolectric tests that drive the events screens (list, detail, joining, invitations, organisers,
 * editing, deleting, sharing, feed and cover posts) against a stub server, whose in-memory db the
 * tests read to see what the app sent. Each test signs a user in through TestApp, creates events
 * and connections directly through RetrofitClient.api, then opens activities with TestApp.open or
 * by following the intent the previous screen started. Asynchronous loads are waited for with
 * until, whose result is always asserted true. RecyclerView rows are laid out at a fixed size so
 * their holders exist. Editor helpers need the edit form on top before pickDate, pickTime or form
 * lookups run.
 */
package com.evvilor.starthubnation.ui.events

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.until
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.stories.StoriesDataApi
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.ui.splash.SplashActivity
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    /**
     * Reads the stored app token at call time, so as a default argument in newEvent it follows
     * whoever TestApp signed in most recently.
     */
    private fun token() = PrefsManager.get().getString(AppConstants.APP_TOKEN, "")

    /** Events can't be created in the app (its add button is hidden): a member makes one through the app's own API. */
    private fun newEvent(name: String, token: String = token(), type: String = "PUBLIC"): String {
        // Original and thumbnail share one stub-server upload path, so events carry an image
        // without going through the upload flow.
        val img = TestApp.server.baseUrl + "uploads/c-3366cc.png"
        // The date is two days ahead in epoch milliseconds (2 × 86,400,000 ms), so the event stays
        // in the future for the form's past-time checks. The description "All about <name>" is
        // what j45 and j50_editEventRules later expect.
        val form = hashMapOf("key" to "k", "name" to name, "description" to "All about $name", "venue" to "Hall A",
                "date" to "${System.currentTimeMillis() + 2 * 86_400_000L}", "original" to img, "thumbnail" to img, "eventType" to type)
        // A blocking call. If the reply lacks a body, data or id, the !! chain throws and the test
        // fails at setup rather than at a later assertion.
        return RetrofitClient.api.apiAddEvent(token, form).execute().body()!!.data!!._id!!
    }

    /**
     * Lowercase "bearer " plus the user's access token, for calls made as a user other than the
     * signed-in one. token() is passed as stored.
     */
    private fun bearer(u: SignUpData) = "bearer ${u.accessToken}"

    /**
     * a sends status "1" toward b, then b answers toward a with status "2". Tests call this before
     * opening member pickers that should list the other user.
     */
    private fun connect(a: SignUpData, b: SignUpData) {
        RetrofitClient.api.apiConnect(bearer(a), hashMapOf("key" to "k", "userId" to b._id!!, "status" to "1")).execute()
        RetrofitClient.api.apiConnect(bearer(b), hashMapOf("key" to "k", "userId" to a._id!!, "status" to "2")).execute()
    }

    /**
     * Posts as u a story of type "2" tied to the event. The event detail's feed is expected to
     * show its text.
     */
    private fun feedPost(u: SignUpData, eventId: String, text: String) = RetrofitClient.api.apiPost(bearer(u),
            StoriesDataApi().apply { this.eventId = eventId; description = text; type = "2" }).execute()

    /** Starts the activity the app just asked for, with its intent. */
    @Suppress("UNCHECKED_CAST")
    private fun follow(from: Activity): Activity {
        // nextStartedActivity consumes the recorded intent, so a second follow on the same
        // activity gets the next start, or null, and fails.
        val i = shadowOf(from).nextStartedActivity
        // setup runs the lifecycle up to resumed, and the new activity receives the app's own
        // intent with all its extras.
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
    }

    private fun openEvent(id: String) = TestApp.open("event") { putExtra("eventId", id) }.get()

    /** Opens the event's menu and taps [id] (unless [tap] is false); answers the item's title. */
    private fun menu(a: Activity, id: Int, tap: Boolean = true): CharSequence {
        // Robolectric records each popup shown; the click makes the event screen build its menu so
        // getLatestPopupMenu returns it.
        a.findViewById<View>(R.id.ivMenu).performClick()
        val p = ShadowPopupMenu.getLatestPopupMenu()
        val title = p.menu.findItem(id).title
        // Without a tap the popup is dismissed and only its title is read. j47 uses this to poll
        // until the label flips to "Join".
        if (tap) p.menu.performIdentifierAction(id, 0) else p.dismiss()
        return title
    }

    /**
     * EXACTLY forces the RecyclerView to the given pixel size, so measuring does not depend on a
     * parent.
     */
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    private fun row(rv: RecyclerView, i: Int): View {
        // Scrolling and then a measure and layout pass at 1080 × 1920 bind a holder for position
        // i. Without the pass, findViewHolderForAdapterPosition can return null and the !! throws.
        rv.scrollToPosition(i); rv.measure(exactly(1080), exactly(1920)); rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Lays out each position in turn and returns the first row whose texts contain text. It lays
     * that row out again because later positions may have recycled its holder. A null adapter
     * counts as zero items and yields null.
     */
    private fun rowWith(rv: RecyclerView, text: String) =
            (0 until (rv.adapter?.itemCount ?: 0)).firstOrNull { text in TestApp.texts(row(rv, it)) }?.let { row(rv, it) }

    @Test
    fun j44_eventListShowsRowsAndPerUserList() {
        // The member's token is the default for newEvent, so this user hosts the event and is its
        // only going member, hence "1 going" below.
        val me = TestApp.member("Host")
        newEvent("Launch party")
        val a = TestApp.open("events").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(until { rowWith(rv, "Launch party") != null })
        val t = TestApp.texts(rowWith(rv, "Launch party")!!)
        assertTrue(t.toString(), "Organizer" in t && "1 going" in t && t.any { it.endsWith("· Hall A") })
        // Taps the first avatar in the row's nested going list. It should request the profile
        // screen with the host's id.
        rowWith(rv, "Launch party")!!.findViewById<RecyclerView>(R.id.rvGoing).let { row(it, 0) }.performClick()
        assertEquals(listOf("profile", me._id), shadowOf(a).nextStartedActivity.run { listOf(getStringExtra("check"), getStringExtra("userId")) })
        // signUp does not switch the session (j46 needs logIn for that). The userId extra filters
        // the list to that user's events, which are none here.
        val other = TestApp.signUp("Guest")
        val b = TestApp.open("events") { putExtra("userId", other._id) }.get()
        assertTrue(until { b.getString(R.string.no_events_available) in TestApp.texts(b) })
        val c = TestApp.open("events") { putExtra("userId", me._id) }.get()
        assertTrue(until { TestApp.texts(c).contains("Launch party") })
        // The host's own list holds exactly the one event.
        assertEquals(1, c.findViewById<RecyclerView>(R.id.rvData).adapter!!.itemCount)
    }

    @Test
    fun j45_eventDetailShowsAboutAndFeed() {
        val host = TestApp.member("Host")
        val id = newEvent("Tech talk")
        feedPost(host, id, "Slides are up")
        // A different member signs in, so the detail is viewed by someone who is not the
        // organiser.
        TestApp.member("Viewer")
        val list = TestApp.open("events").get()
        val rv = list.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(until { rowWith(rv, "Tech talk") != null })
        rowWith(rv, "Tech talk")!!.performClick()
        val a = follow(list)
        assertTrue(until { "Slides are up" in TestApp.texts(a) })
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("About", "Feed"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The detail opens on the Feed tab, index 1, rather than About.
        assertEquals(1, a.findViewById<ViewPager>(R.id.viewPagerTab).currentItem)
        val t = TestApp.texts(a)
        // The About details are expected among the activity's texts even while Feed is selected.
        assertTrue(t.toString(), listOf("Tech talk", "Hall A", "All about Tech talk", host.userName).all { it in t })
        a.findViewById<View>(R.id.ivCoverImage).performClick()
        assertEquals("imageViewer", shadowOf(a).nextStartedActivity.getStringExtra("check"))
    }

    @Test
    fun j46_joinEventAndAcceptInvitation() {
        val host = TestApp.signUp("Host")
        // The event belongs to another account, so the Joiner starts out not going and tvGoing is
        // offered.
        val id = newEvent("Open day", bearer(host))
        val me = TestApp.member("Joiner")
        val a = openEvent(id)
        assertTrue(until { "Open day" in TestApp.texts(a) && a.findViewById<View>(R.id.tvGoing).isShown })
        a.findViewById<View>(R.id.tvGoing).performClick()
        // The floating button appears once the viewer is going, and the tests use it throughout as
        // the "going" signal.
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        assertTrue(me._id in StubServer.db.events[id]!!.going)
        // an invitation: the inviter's message shows, and Going accepts it
        val guest = TestApp.signUp("Invitee")
        connect(me, guest)
        // userId carries a JSON array of ids as a string, here with one element.
        RetrofitClient.api.apiInviteMembers(bearer(me), hashMapOf("key" to "k", "eventId" to id, "userId" to "[\"${guest._id}\"]")).execute()
        // Switches the session so the detail is loaded as the invitee.
        TestApp.logIn(guest)
        val b = openEvent(id)
        assertTrue(until { "${me.userName} has invited you to this event" in TestApp.texts(b) })
        b.findViewById<View>(R.id.tvGoing).performClick()
        assertTrue(until { b.findViewById<View>(R.id.fab).isShown })
        assertTrue(guest._id in StubServer.db.events[id]!!.going)
    }

    @Test
    fun j47_leaveEvent() {
        val host = TestApp.signUp("Host")
        val id = newEvent("Book club", bearer(host))
        val me = TestApp.member("Leaver")
        // Joins through the API (status "1") before the screen opens, so the menu item reads Leave
        // rather than Join.
        RetrofitClient.api.apiJoinOrLeaveEvent(token(), hashMapOf("key" to "k", "eventId" to id, "status" to "1")).execute()
        val a = openEvent(id)
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        assertEquals(a.getString(R.string.leave), menu(a, R.id.ivCommunity))
        assertTrue(until { me._id !in StubServer.db.events[id]!!.going })
        // The label updates only after the reply, so the menu is reopened without tapping until
        // its title is "Join".
        assertTrue(until { menu(a, R.id.ivCommunity, false) == "Join" })
    }

    @Test
    fun j48_inviteMembersToEvent() {
        val me = TestApp.member("Inviter")
        val id = newEvent("Hack night")
        val friend = TestApp.signUp("Friend")
        connect(me, friend)
        val a = openEvent(id)
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        menu(a, R.id.ivInvite)
        val inv = follow(a)
        val rv = inv.findViewById<RecyclerView>(R.id.rvMembers)
        assertTrue(until { rowWith(rv, friend.userName!!) != null })
        inv.findViewById<View>(R.id.tvPost).performClick()
        // Posting with nothing selected shows an error and sends nothing.
        assertTrue(until { inv.getString(R.string.error_select_members) in TestApp.texts(inv) })
        rowWith(rv, friend.userName!!)!!.performClick()
        inv.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(until { ShadowToast.getTextOfLatestToast() == inv.getString(R.string.invited_event) })
        assertTrue(inv.isFinishing)
        // The db maps each invited user's id to the inviter's id.
        assertEquals(me._id, StubServer.db.events[id]!!.invited[friend._id])
    }

    @Test
    fun j49_addOrganisers() {
        val me = TestApp.member("Organiser")
        val id = newEvent("Summit")
        val friend = TestApp.signUp("Co-host")
        connect(me, friend)
        val a = openEvent(id)
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        // For the event's own organiser, the same menu item reads "add organizer" instead of Leave
        // as in j47.
        assertEquals(a.getString(R.string.text_add_organizer), menu(a, R.id.ivCommunity))
        val org = follow(a)
        assertTrue(org.getString(R.string.title_organizer) in TestApp.texts(org))
        val rv = org.findViewById<RecyclerView>(R.id.rvMembers)
        assertTrue(until { rowWith(rv, friend.userName!!) != null })
        rowWith(rv, friend.userName!!)!!.performClick()
        org.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(until { ShadowToast.getTextOfLatestToast() == org.getString(R.string.organizer_add_event) })
        assertTrue(org.isFinishing)
        val e = StubServer.db.events[id]!!
        assertTrue(friend._id in e.admins)
        // Adding an admin must not drop the creator from the going list.
        assertTrue("the organiser stays going", me._id in e.going)
    }

    private fun pickDate(a: Activity, c: Calendar) {
        // Opens the date picker from the form's label, sets year, month and day, then presses OK.
        form(a).findViewById<View>(R.id.tvEventDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DATE]) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the dialog, so the label and any error
        // are updated before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickTime(a: Activity, h: Int, m: Int) {
        // Same pattern for time, with hour and minute in 24-hour form.
        form(a).findViewById<View>(R.id.tvEventTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(h, m) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The form on top: the editor is added over the event detail, whose About tab has views of the same ids. */
    private fun form(a: Activity) = (a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frameLayout)!!.view!!

    /**
     * Signs in a fresh member, creates the event as them and opens it. It waits for the going
     * state, then taps edit, and waits until the form's name field shows the event name, which
     * means the form has loaded its data.
     */
    private fun editorOf(name: String, type: String = "PUBLIC"): Activity {
        TestApp.member("Editor")
        val a = openEvent(newEvent(name, type = type))
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        menu(a, R.id.edit)
        assertTrue(until { form(a).findViewById<EditText?>(R.id.etEventName)?.text?.toString() == name })
        return a
    }

    @Test
    fun j50_editEventWithPickersAndNewImage() {
        // A PRIVATE event should load with the private switch on.
        val a = editorOf("Demo day", "PRIVATE")
        assertTrue(form(a).findViewById<SwitchCompat>(R.id.switchPrivate).isChecked)
        val id = a.intent.getStringExtra("eventId")!!
        val old = StubServer.db.events[id]!!.images.original
        form(a).findViewById<EditText>(R.id.etEventName).setText("Demo day 2")
        // Three days ahead at 18:30:00.000, so day.timeInMillis equals exactly what the app saves
        // and can be compared below.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, 3); set(Calendar.HOUR_OF_DAY, 18); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        pickDate(a, day)
        pickTime(a, 18, 30)
        // The label uses a 12-hour clock with a lowercase suffix.
        assertEquals("6:30 pm", form(a).findViewById<TextView>(R.id.tvEventTime).text.toString())
        form(a).findViewById<View>(R.id.tvVenue).performClick()
        // Answers the venue picker's started-for-result intent with name, address and coordinates.
        // The form then shows the address, not the name.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("name", "Town hall").putExtra("address", "1 Main Street").putExtra("latitude", 12.9).putExtra("longitude", 77.6))
        assertEquals("1 Main Street", form(a).findViewById<TextView>(R.id.tvVenue).text.toString())
        // The permission is granted first so the add-image tap goes straight to the chooser
        // dialog.
        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        form(a).findViewById<View>(R.id.ivAddImage).performClick()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 0, 0)
        // Item 0 of the chooser is answered with a 40 × 30 bitmap in the "data" extra, which
        // starts an upload.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        // The latest dialog is the upload loader. It must be showing at once and hide when the
        // upload completes.
        val loader = ShadowDialog.getLatestDialog()
        assertTrue("uploading", loader.isShowing)
        assertTrue(until { !loader.isShowing })
        form(a).findViewById<View>(R.id.tvPost).performClick()
        assertTrue(until { ShadowToast.getTextOfLatestToast() == a.getString(R.string.msg_event_edit) })
        assertTrue(a.isFinishing)
        val e = StubServer.db.events[id]!!
        assertEquals(listOf("Demo day 2", "1 Main Street", day.timeInMillis, "PRIVATE"), listOf(e.name, e.venue, e.date, e.eventType))
        // The saved image must differ from the one newEvent set and point under the stub server's
        // uploads path.
        assertTrue(e.images.original != old && e.images.original.startsWith(TestApp.server.baseUrl + "uploads/"))
    }

    @Test
    fun j50_editEventRules() {
        val a = editorOf("Workshop")
        val name = form(a).findViewById<EditText>(R.id.etEventName)
        val des = form(a).findViewById<EditText>(R.id.etDes)
        val post = form(a).findViewById<View>(R.id.tvPost)
        // A lone space counts as an empty name.
        name.setText(" ")
        post.performClick()
        assertEquals(a.getString(R.string.error_event_name), name.error)
        name.setText("Workshop")
        des.setText("")
        post.performClick()
        assertEquals(a.getString(R.string.error_event), des.error)
        des.setText("Hands on")
        // today at midnight has passed: the time picker refuses it and keeps the label
        val time = form(a).findViewById<TextView>(R.id.tvEventTime).text.toString()
        pickDate(a, Calendar.getInstance())
        pickTime(a, 0, 0)
        assertTrue(until { a.getString(R.string.error_past_time) in TestApp.texts(a) })
        assertEquals(time, form(a).findViewById<TextView>(R.id.tvEventTime).text.toString())
        // a time set on a later day, then the day moved back to today, is refused on saving
        pickDate(a, Calendar.getInstance().apply { add(Calendar.DATE, 1) })
        pickTime(a, 0, 0)
        // Midnight tomorrow is accepted and shown as "12:00 am".
        assertEquals("12:00 am", form(a).findViewById<TextView>(R.id.tvEventTime).text.toString())
        pickDate(a, Calendar.getInstance())
        // Moving the date back to today does not re-check the time right away.
        assertTrue(until { a.getString(R.string.error_past_time) !in TestApp.texts(a) })
        // Clearing toasts lets the null check below prove that no save-success toast appeared.
        ShadowToast.reset()
        post.performClick()
        assertTrue(until { a.getString(R.string.error_past_time) in TestApp.texts(a) })
        // The description was changed to "Hands on" but the db still holds the original, so
        // nothing was sent.
        assertEquals("All about Workshop", StubServer.db.events[a.intent.getStringExtra("eventId")]!!.description)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j51_deleteEvent() {
        TestApp.member("Owner")
        val id = newEvent("Retro")
        val list = TestApp.open("events").get()
        val rv = list.findViewById<RecyclerView>(R.id.rvData)
        assertTrue(until { rowWith(rv, "Retro") != null })
        val a = openEvent(id)
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        // For the owner, the cancel item is titled Delete and opens a confirmation dialog.
        assertEquals(a.getString(R.string.delete), menu(a, R.id.cancel))
        val d = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertEquals(a.getString(R.string.delete_message), d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(until { a.isFinishing })
        // Deletion sets a flag on the stored event; the entry stays in the db.
        assertTrue(StubServer.db.events[id]!!.deleted)
        // The list opened earlier must drop the row once the event is gone.
        assertTrue("the list reloads", until { rowWith(rv, "Retro") == null })
    }

    @Test
    fun j52_shareEventLinkAndOpenIt() {
        TestApp.member("Sharer")
        val id = newEvent("Gala")
        val a = openEvent(id)
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        menu(a, R.id.ivShare)
        // Sharing starts a chooser; the actual send intent is its EXTRA_INTENT.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Hey there! You have been invited to an event."))
        // whoever taps the link opens the app with it: the link resolves to the splash screen
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(text.lines().last())).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolved through the manifest's intent filters, as a tap from outside the app would be.
        val target = a.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(SplashActivity::class.java.name, target.name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link.setClassName(target.packageName, target.name)).setup().get()
        // The splash screen forwards asynchronously, so the test waits for a started intent before
        // consuming it.
        assertTrue(until { shadowOf(splash).peekNextStartedActivity() != null })
        val i = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, i.component!!.className)
        // The controller is kept so the home activity can be destroyed at the end.
        val home = Robolectric.buildActivity(HomeActivity::class.java, i).setup()
        // Home forwards the link onward to the event detail for the shared id.
        val ev = follow(home.get())
        assertEquals(id, ev.intent.getStringExtra("eventId"))
        assertTrue(until { "Gala" in TestApp.texts(ev) })
        home.destroy()
    }

    @Test
    fun j53_postToEventFeedAndCover() {
        TestApp.member("Poster")
        val id = newEvent("Fair")
        val a = openEvent(id)
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        // The floating button opens the post composer for this event's feed.
        a.findViewById<View>(R.id.fab).performClick()
        val post = follow(a)
        post.findViewById<EditText>(R.id.etText).setText("See you at the fair")
        post.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(until { post.isFinishing })
        assertTrue(until { "See you at the fair" in TestApp.texts(a) })
        // the organiser's last cover page, "Post Something", adds a cover post
        val vp = a.findViewById<ViewPager>(R.id.vpCoverPost)
        assertTrue(until { (0 until vp.childCount).any { "Post Something" in TestApp.texts(vp.getChildAt(it)) } })
        (0 until vp.childCount).map { vp.getChildAt(it) }.first { "Post Something" in TestApp.texts(it) }.performClick()
        val cover = follow(a)
        // The composer knows it is making a cover post through this extra.
        assertTrue(cover.intent.hasExtra("coverPost"))
        cover.findViewById<EditText>(R.id.etText).setText("Doors open at nine")
        cover.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(until { cover.isFinishing })
        assertTrue(until { "Doors open at nine" in TestApp.texts(vp) })
        // The db entry must carry the cover flag and the event id.
        assertTrue(StubServer.db.posts.values.any { it.cover && it.eventId == id && it.description == "Doors open at nine" })
    }

    @Test
    fun guestIsAskedToLogInToJoin() {
        // Guest mode. The event is hosted by a separately signed-up account.
        TestApp.guest()
        val id = newEvent("Open mic", "bearer " + TestApp.signUp("Host").accessToken)
        val a = openEvent(id)
        assertTrue(until { "Open mic" in TestApp.texts(a) })
        a.findViewById<View>(R.id.tvGoing).performClick()
        assertTrue(a.getString(R.string.guest_message) in TestApp.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // The guest was not added; only the host is going.
        assertEquals(1, StubServer.db.events[id]!!.going.size)
    }

    @Test
    fun eventListWithEmptyReplyOrNamelessMember() {
        val me = TestApp.member("Host")
        // The stub answers this path without data, which the list must show as its empty state.
        StubServer.noData.add("user/listEvents")
        val a = TestApp.open("events").get()
        assertTrue(until { a.getString(R.string.no_events_available) in TestApp.texts(a) })
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // Offline, a pull-to-refresh must end with the spinner stopped.
        TestApp.offline { TestApp.pull(swipe); assertFalse("offline, the pull's spinner stops", swipe.isRefreshing) }
        newEvent("Quiet evening")
        // A blank user name tests rendering. It is restored in finally even if an assertion fails.
        StubServer.db.users[me._id]!!.userName = ""
        try {
            val rv = TestApp.open("events").get().findViewById<RecyclerView>(R.id.rvData)
            assertTrue(until { rowWith(rv, "Quiet evening") != null })
            // The going avatar still shows for a member with no name.
            assertTrue(row(rowWith(rv, "Quiet evening")!!.findViewById(R.id.rvGoing), 0).isShown)
        } finally { StubServer.db.users[me._id]!!.userName = me.userName!! }
    }

    @Test
    fun eventDetailShareOfflineInviteAndVideoCover() {
        TestApp.member("Host")
        val id = newEvent("Film night")
        // A cover post of type "3" with a video link whose query has both a video id and a time
        // offset.
        RetrofitClient.api.apiPost(token(), StoriesDataApi().apply { eventId = id; description = "Trailer"; type = "3"
            link = "https://www.youtube.com/watch?v=abc123&t=42s"; isCoverPost = true }).execute()
        lateinit var off: android.app.Activity
        // Opened offline: the event data cannot load, yet sharing should still build a link
        // containing the id.
        TestApp.offline { off = openEvent(id) }
        menu(off, R.id.ivShare)
        assertTrue(shadowOf(off).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(id))
        val a = openEvent(id)
        assertTrue(until { a.findViewById<View>(R.id.fab).isShown })
        // Once the viewer is going, tvInvite is visible and opens the member picker for this
        // event.
        a.findViewById<View>(R.id.tvInvite).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertEquals(listOf("addMemebers", id), shadowOf(a).nextStartedActivity.run { listOf(getStringExtra("check"), getStringExtra("eventId")) })
        val vp = a.findViewById<ViewPager>(R.id.vpCoverPost)
        assertTrue(until { (0 until vp.childCount).any { "Trailer" in TestApp.texts(vp.getChildAt(it)) } })
        (0 until vp.childCount).map { vp.getChildAt(it) }.first { "Trailer" in TestApp.texts(it) }.findViewById<View>(R.id.ivEvent).performClick()
        // Only the link's v parameter is passed on; the time offset is not part of videoId.
        assertEquals("abc123", shadowOf(a).nextStartedActivity.getStringExtra("videoId"))
    }

    @Test
    fun editFormWithEmptyCommunityReply() {
        // The community list comes back without data while the edit form loads.
        StubServer.noData.add("user/listMyCommunities")
        val a = editorOf("Meetup")
        // The loader must still close, and the form keeps the event's name.
        assertTrue(until { !ShadowDialog.getLatestDialog().isShowing })
        assertEquals("Meetup", form(a).findViewById<EditText>(R.id.etEventName).text.toString())
    }
}
