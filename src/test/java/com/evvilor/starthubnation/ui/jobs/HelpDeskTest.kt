/*
 * Robolectric tests of the help desk list and its raise-ticket form against StubServer. Tickets
 * are created either through the Retrofit client or through the form, and are then read back from
 * the list. The form replaces the list inside frameLayout. Each asynchronous result is awaited by
 * asserting until before the results are read.
 */
package com.evvilor.starthubnation.ui.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.until
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HelpDeskTest {
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    private fun row(rv: RecyclerView, i: Int): View {
        // Scrolling alone binds nothing under Robolectric. An exact 1080 by 1920 measure and
        // layout pass makes the RecyclerView create and bind the holder for position i, so the !!
        // below holds.
        rv.scrollToPosition(i); rv.measure(exactly(1080), exactly(1920)); rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The add form and the list take turns in frameLayout, so the form's views are reached through
     * whichever fragment sits there now.
     */
    private fun form(a: Activity) = (a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frameLayout)!!.view!!

    /**
     * Raises a ticket through the API with the stored token, skipping the UI, and returns the
     * reply's data; it throws if the reply has no body or no data.
     */
    private fun raise(description: String, titleId: String) = RetrofitClient.api.apiRaiseTicket(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            hashMapOf("key" to "k", "description" to description, "titleId" to titleId)).execute().body()!!.data!!

    @Test
    fun j68_myTicketsWithTheirStatus() {
        TestApp.member("Tenant")
        val titles = StubServer.db.seed.ticketTitles
        // Raises four tickets and gives them statuses 1 to 4, with ticket s using titles[s], so
        // the seed must hold at least five titles.
        val tickets = listOf(1, 2, 3, 4).map { s -> raise("Issue $s", titles[s]._id).also { t -> StubServer.db.tickets.first { it._id == t._id }.status = s } }
        val a = TestApp.open("helpDesk").get()
        val rv = a.findViewById<RecyclerView>(R.id.rvTickets)
        assertTrue(until { rv.adapter!!.itemCount == 4 })
        val rows = (0 until 4).map { TestApp.texts(row(rv, it)) }
        // Rows come newest first, so their last texts show statuses 4 down to 1: closeddd, closed,
        // status_progress, pendingd.
        assertEquals(listOf(R.string.closeddd, R.string.closed, R.string.status_progress, R.string.pendingd).map { a.getString(it) }, rows.map { it.last() })
        // Row 0 is the last ticket raised: the name of titles[4], its ticket number after a #,
        // then Issue 4.
        assertEquals(listOf(titles[4].name, "#" + tickets[3].ticketNumber, "Issue 4"), rows[0].take(3))
    }

    @Test
    fun j69_raiseTicketWithImage() {
        TestApp.member("Tenant")
        val a = TestApp.open("helpDesk").get()
        // Waits for the list's loader to close before tapping add.
        assertTrue(until { !ShadowDialog.getLatestDialog().isShowing })
        a.findViewById<View>(R.id.rlAdd).performClick()
        val titles = StubServer.db.seed.ticketTitles
        assertTrue(until { form(a).findViewById<Spinner?>(R.id.spinner)?.adapter?.count == titles.size })
        val f = form(a)
        f.findViewById<View>(R.id.tvSubmit).performClick()
        // Submitting with an empty description must show des_cannot_empty and raise nothing.
        assertTrue(until { a.getString(R.string.des_cannot_empty) in TestApp.texts(a) })
        f.findViewById<Spinner>(R.id.spinner).setSelection(3)
        f.findViewById<EditText>(R.id.etDes).setText("Printer is jammed")
        // With storage already granted, the image tap opens the picker dialog. Its item 0 starts
        // an activity for result, which is answered below with a 40 by 30 bitmap in the data
        // extra.
        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        f.findViewById<View>(R.id.ivAddImage).performClick()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 0, 0)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
        val loader = ShadowDialog.getLatestDialog()
        // The upload keeps a loader showing, and submit is pressed only after the loader closes.
        assertTrue("uploading", loader.isShowing)
        assertTrue(until { !loader.isShowing })
        f.findViewById<View>(R.id.tvSubmit).performClick()
        assertTrue(until { ShadowToast.getTextOfLatestToast() == a.getString(R.string.msg_ticket) })
        assertTrue("back on the reloaded list", until { a.findViewById<RecyclerView?>(R.id.rvTickets)?.adapter?.itemCount == 1 })
        val rv = a.findViewById<RecyclerView>(R.id.rvTickets)
        // Positions 0, 2 and 5 of the row's texts hold the title, the description and the status.
        assertEquals(listOf(titles[3].name, "Printer is jammed", a.getString(R.string.pendingd)), TestApp.texts(row(rv, 0)).filterIndexed { i, _ -> i in listOf(0, 2, 5) })
        val t = StubServer.db.tickets.last()
        assertTrue(t.image!!.original.startsWith(TestApp.server.baseUrl + "uploads/"))
    }

    @Test
    fun ticketsAndTitlesWithoutData() {
        TestApp.member("Tenant")
        // noData names an endpoint whose replies come without data, so the ticket list loads
        // empty.
        StubServer.noData.add("user/listTicket")
        val a = TestApp.open("helpDesk").get()
        assertTrue(until { !ShadowDialog.getLatestDialog().isShowing })
        // The titles endpoint is added only after the list has loaded, so only the form's request
        // for titles is affected.
        StubServer.noData.add("user/listTicketTitle")
        a.findViewById<View>(R.id.rlAdd).performClick()
        assertTrue(until { form(a).findViewById<Spinner?>(R.id.spinner)?.adapter != null })
        form(a).findViewById<EditText>(R.id.etDes).setText("Door is stuck")
        form(a).findViewById<View>(R.id.tvSubmit).performClick()
        // With no title to choose, submitting shows sww_error and no ticket is stored.
        assertTrue("no titles to choose from", until { a.getString(R.string.sww_error) in TestApp.texts(a) })
        assertTrue(StubServer.db.tickets.none { it.description == "Door is stuck" })
    }
}
