/*
 * Robolectric tests for the meeting-room booking screen and the upcoming and past bookings tabs,
 * run against the in-process stub server in StubServer. Each test seeds data either directly in
 * StubServer.db or through the app's own Retrofit API (book, apiCancelBooking). It then signs a
 * user in with TestApp, opens a screen through TestApp.open, taps views and checks rendered text,
 * dialogs, started intents and the stub database. RecyclerView rows are bound by measuring and
 * laying the list out at a fixed size, because no real window ever draws them. Every activity
 * opened through open is recorded so close can tear it down after each test.
 */
package com.evvilor.starthubnation.ui.bookings

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.until
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.meeting.Slot
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.home.meetingroom.availablespace.SlotAdapter
import com.evvilor.starthubnation.ui.home.meetingroom.mybookings.MyBookingsFragment
import com.evvilor.starthubnation.ui.home.mybooking.PastBookingsFragment
import com.evvilor.starthubnation.utils.PrefsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Booking
import stubs.server.StubServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BookingsTest {
    /**
     * A getter, so each use reads StubServer.db at that moment rather than a value captured when
     * the test instance was built.
     */
    private val db get() = StubServer.db
    /**
     * Controllers of the activities started through open, kept only so close can shut them down.
     */
    private val opened = mutableListOf<ActivityController<BaseActivity>>()
    private fun open(check: String) = TestApp.open(check).also { opened += it }.get()

    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * Scrolls to position i and runs a measure and layout pass at 1080 by h pixels, because
     * without that pass no view holder is bound and the !! below throws; h is 1920 for screen
     * lists and 200 for the nested slot lists.
     */
    private fun RecyclerView.row(i: Int, h: Int = 1920): View {
        scrollToPosition(i)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, h)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The rooms once loaded; the screen loads twice (on start and on the day spinner), so both answers are awaited. */
    private fun rooms(a: Activity) = a.findViewById<RecyclerView>(R.id.rvData).also { rv ->
        assertTrue(until { rv.adapter!!.itemCount == 4 })
        // The condition is never true, so this only spends the whole wait and gives the second
        // load of the screen time to arrive before anything is read.
        TestApp.waitFor(1) { false }
        // The list counts as settled only once no shown dialog, such as a loader, is still
        // visible.
        assertTrue(until { ShadowDialog.getShownDialogs().none { it.isShowing } })
    }
    /**
     * The slot list nested inside the row of the given room.
     */
    private fun slotList(rv: RecyclerView, room: Int) = rv.row(room).findViewById<RecyclerView>(R.id.rvSlots)
    private fun slots(rv: RecyclerView, room: Int): List<Slot> = (slotList(rv, room).adapter as SlotAdapter).slots
    /**
     * Slot cells are laid out 200 pixels high, because they live inside the laid-out room row
     * rather than a full screen.
     */
    private fun slot(rv: RecyclerView, room: Int, i: Int): TextView = slotList(rv, room).row(i, 200).findViewById(R.id.tvTime)
    /**
     * A slot counts as selected only when its time text is opaque white (0xFFFFFFFF).
     */
    private fun picked(rv: RecyclerView, room: Int, i: Int) = slot(rv, room, i).currentTextColor == 0xFFFFFFFF.toInt()
    /**
     * Returns the first start index of n slots in a row that are all free, with a null isBooked
     * counting as free; for example, with isBooked [true, false, false, true] and n = 2 it rejects
     * i = 0 and returns 1. It throws NoSuchElementException when no such run exists.
     */
    private fun freeRun(rv: RecyclerView, room: Int, n: Int) = slots(rv, room).let { s -> (0..s.size - n).first { i -> (i until i + n).all { s[it].isBooked != true } } }

    /**
     * Dialogs are told apart by a child view that only one of them has. The latest visible match
     * wins, so a dialog left open from an earlier step does not shadow a newer one.
     */
    private fun dialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
    /**
     * Null when there is no dialog or it has no standard message view.
     */
    private fun message(d: Dialog?) = d?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    private fun shows(a: Activity, res: Int) = a.getString(res) in TestApp.texts(a)
    /**
     * Reads the text of an ACTION_SEND wrapped in a chooser, and is null for any other kind of
     * next activity. It takes the started intent off Robolectric's queue, so it can be read only
     * once.
     */
    private fun sharedText(a: Activity): String? = shadowOf(a).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }
            ?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.takeIf { it.action == Intent.ACTION_SEND }?.getStringExtra(Intent.EXTRA_TEXT)

    /** A booking made through the app's own API (type 1 today, 2 tomorrow) at the first free slot of [room]. */
    private fun book(u: SignUpData, room: Int, type: Int, at: Int? = null): Booking {
        val r = db.seed.rooms[room]
        // With no explicit slot it takes the first of the 24 slot indexes that the stub shows as
        // free on dayStart(type - 1), so type 1 maps to day offset 0 (today) and type 2 to offset
        // 1 (tomorrow).
        val i = at ?: (0 until 24).first { !db.booked(r, db.dayStart(type - 1), it) }
        // The slot list travels as a JSON string inside the form map, and execute runs the call
        // synchronously, so the booking exists once this returns.
        RetrofitClient.api.apiBookRoom("bearer ${u.accessToken}", hashMapOf("slots" to """[{"slotId":"$i"}]""", "key" to "k",
                "amenitiyId" to r._id, "type" to "$type", "isExtraCredits" to "true", "extraPaidSlots" to "0")).execute()
        // Relies on the stub appending new bookings at the end of its list.
        return db.bookings.last { it.userId == u._id }
    }

    private fun bookingsTab(past: Boolean): View {
        val a = open("UpcomingPastBookingFragment")
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = if (past) 1 else 0
        // The tab fragments are children of the first top-level fragment, and the right one is
        // picked by its type rather than by position.
        val f = a.supportFragmentManager.fragments[0].childFragmentManager.fragments
                .first { if (past) it is PastBookingsFragment else it is MyBookingsFragment }
        // Assumes the tab fragment's view has already been created after the pager switch.
        return f.view!!
    }

    @Test
    fun j59_roomsAndSlotsForTodayAndTomorrow() {
        val huddle = db.seed.rooms[1]
        // The slot must be free on both days, so that a booking made for tomorrow is the only
        // thing that changes its state.
        val i = (0 until 24).first { !db.booked(huddle, db.dayStart(0), it) && !db.booked(huddle, db.dayStart(1), it) }
        // Another user books tomorrow (type 2), and only then does the member sign in, so the
        // booking is not the viewer's own.
        book(TestApp.signUp("Other"), 1, 2, i)
        TestApp.member()
        val a = open("meetingRoom")
        val rv = rooms(a)
        val board = rv.row(0)
        // Row 0 is the Board Room, with 2 slots left on the member's allowance.
        assertEquals(listOf("Board Room", "12 seats, video conferencing, whiteboard.", "Price per slot: ₹ 500", "Slots left: 2"),
                listOf(R.id.tvName, R.id.tvDes, R.id.tvSlotPrice, R.id.tvHoursLeft).map { board.findViewById<TextView>(it).text.toString() })
        assertEquals("08:00 AM - 08:30 AM", slot(rv, 0, 0).text.toString())
        // Today the slot is drawn at full opacity, because the booking is only for tomorrow.
        assertEquals(1f, slot(rv, 1, i).alpha)
        a.findViewById<Spinner>(R.id.spinner).setSelection(1)
        // Picking the second day reloads the slots, and the booked one is dimmed to 0.6.
        assertTrue("booked slot dimmed tomorrow", until { slot(rv, 1, i).alpha == 0.6f })
    }

    @Test
    fun j60_bookContiguousSlotsWithinCreditOpensInvitationSheet() {
        val me = TestApp.member()
        val a = open("meetingRoom")
        val rv = rooms(a)
        // Two adjacent free slots fit within the two-slot allowance shown in the previous test.
        val i = freeRun(rv, 0, 2)
        slot(rv, 0, i).performClick(); slot(rv, 0, i + 1).performClick()
        a.findViewById<View>(R.id.tvBookNow).performClick()
        val s = slots(rv, 0)
        val confirm = dialogWith(R.id.tvConfirm)!!
        assertEquals("Are you sure you want to book Board Room from ${s[i].start} to ${s[i + 1].end} ?",
                confirm.findViewById<TextView>(R.id.tvText).text.toString())
        confirm.findViewById<View>(R.id.tvConfirm).performClick()
        assertTrue(until { dialogWith(R.id.tvQR) != null })
        val b = db.bookings.single { it.userId == me._id }
        // An amount of 0 shows that both slots were covered by the allowance and nothing was
        // charged.
        assertEquals(listOf(i, i + 1) to 0, b.slots to b.amount)
        // The allowance drops from 2 to 0, and the booked slot turns dimmed.
        assertTrue(until { rv.row(0).findViewById<TextView>(R.id.tvHoursLeft).text.toString() == "Slots left: 0" && slot(rv, 0, i).alpha == 0.6f })
    }

    @Test
    fun j60_selectionRules_nothingSelected_gap_middleSlot_guest() {
        TestApp.member()
        val a = open("meetingRoom")
        val rv = rooms(a)
        a.findViewById<View>(R.id.tvBookNow).performClick()
        assertTrue(until { shows(a, R.string.error_select_slot) })
        val i = freeRun(rv, 0, 3)
        // Picking slots i and i + 2 leaves a gap, so the second pick is refused and only the first
        // stays selected.
        slot(rv, 0, i).performClick(); slot(rv, 0, i + 2).performClick()
        assertTrue(until { shows(a, R.string.error_slots) })
        assertEquals(listOf(true, false, false), (i..i + 2).map { picked(rv, 0, it) })
        // Picks i + 1 and then i + 2 to make a run of three, then taps the middle slot again,
        // which is refused because it would split the run.
        slot(rv, 0, i + 1).performClick(); slot(rv, 0, i + 2).performClick(); slot(rv, 0, i + 1).performClick()
        assertTrue(until { shows(a, R.string.error_slot_unselect) })
        assertEquals(listOf(true, true, true), (i..i + 2).map { picked(rv, 0, it) })
        // Removing the end slot of a run is allowed.
        slot(rv, 0, i + 2).performClick()
        assertEquals(listOf(true, true, false), (i..i + 2).map { picked(rv, 0, it) })

        // Preferences are cleared before switching to a guest, so nothing from the member's
        // session carries over.
        PrefsManager.get().removeAll(); TestApp.guest()
        val g = open("meetingRoom")
        val grv = rooms(g)
        // A guest sees no allowance text.
        assertEquals("", grv.row(0).findViewById<TextView>(R.id.tvHoursLeft).text.toString())
        slot(grv, 0, freeRun(grv, 0, 1)).performClick()
        g.findViewById<View>(R.id.tvBookNow).performClick()
        // A guest trying to book is shown the login dialog instead of a confirmation.
        assertTrue("guest dialog", dialogWith(R.id.tvLogin) != null)
    }

    @Test
    fun j60_freeRoomConfirms_overCreditShowsSummaryThenServerMessage() {
        val me = TestApp.member()
        val a = open("meetingRoom")
        val rv = rooms(a)
        // Five slots in room 2 still lead to the plain confirmation rather than a charge summary,
        // which the test checks on the text only and then cancels.
        val f = freeRun(rv, 2, 5)
        (f until f + 5).forEach { slot(rv, 2, it).performClick() }
        a.findViewById<View>(R.id.tvBookNow).performClick()
        val confirm = dialogWith(R.id.tvConfirm)!!
        assertTrue(confirm.findViewById<TextView>(R.id.tvText).text.startsWith("Are you sure you want to book Focus Pod"))
        confirm.findViewById<View>(R.id.tvCancel).performClick()

        val i = freeRun(rv, 0, 3)
        (i until i + 3).forEach { slot(rv, 0, it).performClick() }
        // Selecting slots in one room clears the selection made in another.
        assertFalse("other room's choice cleared", picked(rv, 2, f))
        a.findViewById<View>(R.id.tvBookNow).performClick()
        val sum = dialogWith(R.id.tvConfirmBooking)!!
        // Three Board Room slots at 500 each give 1500; the two-slot allowance covers 1000 of it
        // and leaves 500 to pay.
        assertEquals(listOf("Board Room", "Today", "₹1500", "-₹1000", "₹500"),
                listOf(R.id.tvName, R.id.tvDate, R.id.tvTotalAmount, R.id.tvAmountLess, R.id.tvActualPaid).map { sum.findViewById<TextView>(it).text.toString() })
        sum.findViewById<View>(R.id.tvConfirmBooking).performClick()
        val s = slots(rv, 0)
        // The server's reply names the booked range and the one extra slot that was charged.
        assertTrue(until { message(dialogWith(android.R.id.message)) == "Board Room is booked from ${s[i].start} to ${s[i + 2].end}. 1 extra slot(s) charged: 500" })
        val b = db.bookings.single { it.userId == me._id }
        assertEquals(listOf(i, i + 1, i + 2) to 500, b.slots to b.amount)
    }

    @Test
    fun j61_upcomingBookingsListAndCancel() {
        val me = TestApp.member()
        val b = book(me, 1, 1)
        val v = bookingsTab(past = false)
        val rv = v.findViewById<RecyclerView>(R.id.rvMyBookings)
        assertTrue(until { rv.adapter!!.itemCount == 1 })
        val row = rv.row(0)
        // The same US-locale "MMMM dd yyyy" pattern that the row shows.
        val day = SimpleDateFormat("MMMM dd yyyy", Locale.US).format(Date(b.day))
        assertTrue(TestApp.texts(row).containsAll(listOf("Huddle Room", "₹ 0", day, "${b.start} - ${b.end}")))
        row.findViewById<View>(R.id.tvCancel).performClick()
        val ask = dialogWith(android.R.id.message) as AlertDialog
        assertEquals(v.context.getString(R.string.cancel_booking_message), message(ask))
        // The positive button confirms the cancellation.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(until { v.context.getString(R.string.msg_booking_canceled) in TestApp.texts(v.rootView) })
        assertEquals(0, rv.adapter!!.itemCount)
        // The stub marks the cancelled booking as deleted rather than removing it.
        assertTrue(b.deleted)
    }

    @Test
    fun j62_inviteGuestByTextWithMeetingDateAndTime() {
        // A booking for tomorrow (type 2), so the shared date is day offset 1.
        val b = book(TestApp.member(), 1, 2)
        val v = bookingsTab(past = false)
        val rv = v.findViewById<RecyclerView>(R.id.rvMyBookings)
        assertTrue(until { rv.adapter!!.itemCount == 1 })
        rv.row(0).findViewById<View>(R.id.tvInvite).performClick()
        // The plain-text choice of the invite sheet, which shares through a chooser.
        dialogWith(R.id.tvTextSimple)!!.findViewById<View>(R.id.tvTextSimple).performClick()
        val text = sharedText(v.context as Activity)!!
        val day = SimpleDateFormat("MMMM dd yyyy", Locale.US).format(Date(db.dayStart(1)))
        // The expected text keeps two spaces after "meeting on".
        assertTrue(text, text.contains("meeting on  $day at ${b.start}"))
    }

    @Test
    fun j63_visitorQrCardRightAfterBookingIsShared() {
        val me = TestApp.member("Host")
        // Grants storage permission so the generated card can be saved to shared images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = open("meetingRoom")
        val rv = rooms(a)
        slot(rv, 1, freeRun(rv, 1, 1)).performClick()
        a.findViewById<View>(R.id.tvBookNow).performClick()
        dialogWith(R.id.tvConfirm)!!.findViewById<View>(R.id.tvConfirm).performClick()
        assertTrue(until { dialogWith(R.id.tvQR) != null })
        dialogWith(R.id.tvQR)!!.findViewById<View>(R.id.tvQR).performClick()
        val card = dialogWith(R.id.tvGenrate)!!
        val b = db.bookings.single { it.userId == me._id }
        assertEquals("Host: ${me.userName}", card.findViewById<TextView>(R.id.tvHost).text.toString())
        // The card shows the booking's start time in the US-locale "MMMM dd yyyy,hh:mm a" pattern.
        assertEquals(SimpleDateFormat("MMMM dd yyyy,hh:mm a", Locale.US).format(Date(b.startMs)), card.findViewById<TextView>(R.id.tvTimeNew).text.toString())
        val go = card.findViewById<TextView>(R.id.tvGenrate)
        go.performClick()
        // The fields are checked in order: an empty name is reported first, and the phone number
        // only after the name is filled in.
        assertEquals(a.getString(R.string.name_cannot_empty), ShadowToast.getTextOfLatestToast())
        card.findViewById<EditText>(R.id.etName).setText("Ravi")
        go.performClick()
        assertEquals(a.getString(R.string.phone_cannot_empty), ShadowToast.getTextOfLatestToast())
        card.findViewById<EditText>(R.id.etNumber).setText("9876543210")
        go.performClick()
        // The button label turning into the invite text marks that the card was generated.
        assertTrue(until { go.text.toString() == a.getString(R.string.invite) })
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ivQrCode).visibility)
        assertEquals("Ravi", b.guests.single()["name"])
        var shared: Intent? = null
        // Polls until an activity is started and keeps it, since reading nextStartedActivity
        // removes it from the queue.
        assertTrue("card auto-shared", until { shadowOf(a).nextStartedActivity?.also { shared = it } != null })
        val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared stream is a MediaStore external image URI, which shows the card was written
        // to the gallery before sharing.
        assertTrue("card saved to the gallery", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/images/media/"))
    }

    @Test
    fun j64_pastBookingsShowCanceledAndCompleted() {
        val me = TestApp.member()
        val gone = book(me, 1, 1)
        // Cancelled through the real API, so the stub records it the same way a user's
        // cancellation would be recorded.
        RetrofitClient.api.apiCancelBooking("bearer ${me.accessToken}", "k", gone._id).execute()
        val room = db.seed.rooms[0]
        val yesterday = db.dayStart(-1)
        // Adds a finished booking straight into the stub for yesterday at slot index 2, starting
        // at midnight plus 9 hours (9 × 3,600,000 ms), to match "09:00 AM".
        db.bookings += Booking("5b8f0700000000000000ab01", me._id!!, room._id, yesterday, listOf(2), "09:00 AM", "09:30 AM", yesterday + 9 * 3_600_000L, 0, 0)
        val v = bookingsTab(past = true)
        val rv = v.findViewById<RecyclerView>(R.id.rvMyBookings)
        assertTrue(until { rv.adapter!!.itemCount == 2 })
        val rows = (0..1).map { TestApp.texts(rv.row(it)) }
        // A cancelled row offers no invite.
        assertTrue(rows.toString(), rows[0].containsAll(listOf("Huddle Room", "Canceled")) && "Invite" !in rows[0])
        assertTrue(rows.toString(), rows[1].containsAll(listOf("Board Room", "Completed", "09:00 AM - 09:30 AM")))
    }

    @Test
    fun j61_j64_rowsShowTheirOwnBookingNumber_roomPhotoOpens() {
        val me = TestApp.member()
        // Two bookings for today in the same room; the second is cancelled, so each tab holds
        // exactly one.
        val up = book(me, 1, 1); val gone = book(me, 1, 1)
        RetrofitClient.api.apiCancelBooking("bearer ${me.accessToken}", "k", gone._id).execute()
        for ((past, b) in listOf(false to up, true to gone)) {
            val rv = bookingsTab(past).findViewById<RecyclerView>(R.id.rvMyBookings)
            assertTrue(until { rv.adapter!!.itemCount == 1 })
            // The row shows "#" followed by the id from index 18 on, for example the last six
            // characters of a 24-character id.
            assertTrue(TestApp.texts(rv.row(0)).toString(), "#" + b._id.substring(18) in TestApp.texts(rv.row(0)))
            // Only the upcoming row is checked for opening its room photo.
            if (past) continue
            rv.row(0).findViewById<View>(R.id.ivService).performClick()
            // The image viewer is reached through a "check" extra rather than its own activity
            // class.
            assertEquals("imageViewer", shadowOf(rv.context as Activity).nextStartedActivity?.getStringExtra("check"))
        }
    }

    @Test
    fun j64_noDataShowsEmpty_offlineStopsLoaderAndSpinner() {
        TestApp.member()
        // Makes the stub answer this path with no data.
        StubServer.noData += "user/getBookings"
        try {
            val v = bookingsTab(past = true)
            // Waits both for the stub to drop the path from noData and for the empty-state view to
            // show.
            assertTrue(until { "user/getBookings" !in StubServer.noData && v.findViewById<View>(R.id.tvNoData).isShown })
        } finally { StubServer.noData -= "user/getBookings" }
        // Lets any late answer from the first screen settle before the offline part starts.
        TestApp.waitFor(1) { false }
        TestApp.offline {
            val swipe = bookingsTab(past = true).findViewById<SwipeRefreshLayout>(R.id.swipe)
            // Offline, the loader must still close.
            assertTrue("loader hidden", until { ShadowDialog.getShownDialogs().none { it.isShowing } })
            TestApp.pull(swipe)
            // A pull to refresh while offline must not leave the spinner running.
            assertFalse(swipe.isRefreshing)
        }
    }

    @Test
    fun j63_nextVisitorCardCarriesNoEarlierPhoto() {
        val b = book(TestApp.member(), 1, 1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val rv = bookingsTab(past = false).findViewById<RecyclerView>(R.id.rvMyBookings)
        val a = rv.context as Activity
        assertTrue(until { rv.adapter!!.itemCount == 1 })
        // Two rounds on the same booking, the first with a photo and the second without.
        for (photo in listOf(true, false)) {
            rv.row(0).findViewById<View>(R.id.tvInvite).performClick()
            dialogWith(R.id.tvQR)!!.findViewById<View>(R.id.tvQR).performClick()
            val card = dialogWith(R.id.tvGenrate)!!
            if (photo) {
                card.findViewById<View>(R.id.ivAddImage).performClick()
                (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
                // Answers the request with a 40 by 30 bitmap in the "data" extra.
                shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                        Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
                // The latest dialog after the result is the upload loader, which must close before
                // the form is filled in.
                val loader = ShadowDialog.getLatestDialog()
                assertTrue(until { !loader.isShowing })
            }
            card.findViewById<EditText>(R.id.etName).setText(if (photo) "Ravi" else "Mira")
            card.findViewById<EditText>(R.id.etNumber).setText("9876543210")
            card.findViewById<View>(R.id.tvGenrate).performClick()
            assertTrue(until { card.findViewById<TextView>(R.id.tvGenrate).text.toString() == a.getString(R.string.invite) })
            // Dismissed so the next round opens a fresh card.
            card.dismiss()
        }
        // Only the first guest has an imageUrl, so a photo chosen for one card is not sent with
        // the next one.
        assertEquals(listOf(true, false), b.guests.map { it["imageUrl"] != null })
    }
}
