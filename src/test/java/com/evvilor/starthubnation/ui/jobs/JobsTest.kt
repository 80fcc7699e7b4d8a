/*
 * Robolectric tests of the job board and its post-job form against StubServer. Jobs are seeded
 * with postJob, which calls the Retrofit API directly, and are found on screen with rowWith, which
 * binds rows one by one through row(). The form is the fragment in frameLayout. Its place pick is
 * answered by hand with receiveResult, and the city comes from HostGeocoder, whose shared places
 * list each test sets before picking.
 */
package com.evvilor.starthubnation.ui.jobs

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.until
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.IOException
import java.util.Locale

/** The device's geocoder, answering the city of a picked place. */
@Implements(Geocoder::class)
class HostGeocoder {
    /** null: the service can't be reached. */
    companion object { var places: List<Address>? = listOf() }

    /**
     * Robolectric calls this in place of Geocoder.getFromLocation. It returns at most max entries
     * of places, or throws IOException when places is null. places lives in the companion, so its
     * value carries over from one test to the next.
     */
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = places?.take(max) ?: throw IOException("no service")
}

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i); rv.measure(exactly(1080), exactly(1920)); rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Returns the first row whose texts contain text, or null if none does. It binds each position
     * in turn, binds the match again to return it, and treats a list with no adapter yet as empty.
     */
    private fun rowWith(rv: RecyclerView, text: String) =
            (0 until (rv.adapter?.itemCount ?: 0)).firstOrNull { text in TestApp.texts(row(rv, it)) }?.let { row(rv, it) }

    /**
     * Posts a job with fixed fields. token defaults to the stored login token; the guest test
     * passes another user's bearer token instead. A min of 10 and a max of 20 show on the board as
     * 10 - 20.
     */
    private fun postJob(title: String, token: String = PrefsManager.get().getString(AppConstants.APP_TOKEN, "")) =
            RetrofitClient.api.apiAddJob(token, hashMapOf("title" to title,
                    "description" to "Build things", "company" to "Acme", "minSalary" to "10", "maxSalary" to "20", "location" to "Central",
                    "lat" to "12.97", "long" to "77.59", "payType" to "Per Hour", "countryCode" to "+44", "phoneNumber" to "7700900123")).execute()

    /**
     * Opens the jobs screen and returns it with its list, so callers can destructure it as (a,
     * rv).
     */
    private fun jobs(): Pair<Activity, RecyclerView> = TestApp.open("jobs").get().let { it to it.findViewById<RecyclerView>(R.id.rvData) }

    private fun form(a: Activity) = (a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frameLayout)!!.view!!

    @Test
    fun j55_jobPostsPageAndEmptyMessage() {
        // Resetting first leaves the board empty, so no_jobs_available must show.
        StubServer.reset()
        TestApp.member("Seeker")
        val (a, rv) = jobs()
        assertTrue(until { a.getString(R.string.no_jobs_available) in TestApp.texts(a) })
        repeat(25) { postJob("Role $it") }
        val (b, rv2) = jobs()
        // Twenty-five jobs are posted but twenty rows appear, because the first page holds 20
        // jobs, newest first.
        assertTrue(until { rv2.adapter!!.itemCount == 20 })
        assertFalse(a.getString(R.string.no_jobs_available) in TestApp.texts(b))
        // Row 0 is Role 24, and its texts in order are title, company, location, salary range min
        // - max, pay type and description.
        assertEquals(listOf("Role 24", "Acme", "Central", "10 - 20", "Per Hour", "Build things"), TestApp.texts(row(rv2, 0)).take(6))
        // Binding the last row of the page makes the board fetch the next page, raising the count
        // to 25 with Role 0 among the rows.
        row(rv2, 19)
        assertTrue("the next page loads at the end of the list", until { rv2.adapter!!.itemCount == 25 })
        assertTrue(rowWith(rv2, "Role 0") != null)
    }

    @Test
    @Config(shadows = [HostGeocoder::class])
    fun j56_postJob() {
        val me = TestApp.member("Employer")
        val (a, _) = jobs()
        assertTrue("the list has loaded", until { !ShadowDialog.getLatestDialog().isShowing })
        a.findViewById<View>(R.id.rlAdd).performClick()
        assertTrue(until { form(a).findViewById<Spinner?>(R.id.spinnerBranch)?.adapter?.count == StubServer.db.seed.branches.size })
        val f = form(a)
        f.findViewById<EditText>(R.id.etPosition).setText("Android developer")
        f.findViewById<EditText>(R.id.etCompany).setText("Acme")
        f.findViewById<EditText>(R.id.etNumber).setText("9876543210")
        f.findViewById<EditText>(R.id.etMin).setText("5000")
        f.findViewById<EditText>(R.id.etMax).setText("8000")
        f.findViewById<Spinner>(R.id.spinner).setSelection(3)
        f.findViewById<Spinner>(R.id.spinnerBranch).setSelection(2)
        f.findViewById<EditText>(R.id.etDes).setText("Kotlin and coffee")
        // The label must show the geocoder's locality, Bengaluru, not the picked place's name,
        // Tech Park.
        HostGeocoder.places = listOf(Address(Locale.US).apply { locality = "Bengaluru" })
        f.findViewById<View>(R.id.tvLocation).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("name", "Tech Park").putExtra("address", "1 Park Road").putExtra("latitude", 12.97).putExtra("longitude", 77.59))
        assertEquals("Bengaluru", f.findViewById<TextView>(R.id.tvLocation).text.toString())
        f.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(until { ShadowToast.getTextOfLatestToast() == a.getString(R.string.msg_job) })
        fun posted() = a.findViewById<RecyclerView?>(R.id.rvData)?.let { rowWith(it, "Android developer") }
        assertTrue("back on the refreshed board", until { posted() != null })
        val t = TestApp.texts(posted()!!)
        // The pay type at spinner index 3 shows as Per Month, the branch at index 2 shows under
        // its seed name, and the poster's user name also appears on the row.
        assertTrue(t.toString(), listOf("Acme", StubServer.db.seed.branches[2].name, "5000 - 8000", "Per Month", "Kotlin and coffee", me.userName).all { it in t })
        val job = StubServer.db.jobs.last().f
        // The stub keeps lat and long as strings taken from the picked coordinates, and keeps the
        // phone number as it was typed.
        assertEquals(listOf("12.97", "77.59", "9876543210"), listOf(job["lat"], job["long"], job["phoneNumber"]))
    }

    @Test
    fun j57_callJobPoster() {
        TestApp.member("Poster")
        postJob("Barista")
        val (a, rv) = jobs()
        assertTrue(until { rowWith(rv, "Barista") != null })
        // The poster gets no call button on their own job; another member, signed in below, does.
        assertFalse("no call button on your own post", rowWith(rv, "Barista")!!.findViewById<View>(R.id.tvConnect).isShown)
        TestApp.member("Applicant")
        val (b, rv2) = jobs()
        assertTrue(until { rowWith(rv2, "Barista") != null })
        rowWith(rv2, "Barista")!!.findViewById<View>(R.id.tvConnect).performClick()
        val dial = shadowOf(b).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial URI joins countryCode and phoneNumber, so +44 and 7700900123 give
        // tel:+447700900123.
        assertEquals("tel:+447700900123", dial.data.toString())
    }

    @Test
    fun j58_openJobLocationInMaps() {
        TestApp.member("Poster")
        postJob("Cook")
        val (a, rv) = jobs()
        assertTrue(until { rowWith(rv, "Cook") != null })
        rowWith(rv, "Cook")!!.findViewById<View>(R.id.tvLocation).performClick()
        val map = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The map link carries the job's stored lat and long, 12.97 and 77.59, with a label after
        // them.
        assertEquals("http://maps.google.com/maps?q=loc:12.97,77.59 (StartHub Nation)", map.data.toString())
    }

    @Test
    fun guestIsAskedToLogInToPostOrCall() {
        TestApp.guest()
        // The job is posted with a second user's token while the app itself stays signed in as a
        // guest.
        postJob("Cleaner", "bearer " + TestApp.signUp("Poster").accessToken)
        val (a, rv) = jobs()
        assertTrue(until { rowWith(rv, "Cleaner") != null })
        rowWith(rv, "Cleaner")!!.findViewById<View>(R.id.tvConnect).performClick()
        assertTrue(TestApp.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(a.getString(R.string.guest_message)))
        // The guest dialog takes the place of the dialer, so no activity is started.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        ShadowDialog.getLatestDialog().dismiss()
        a.findViewById<View>(R.id.rlAdd).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(TestApp.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(a.getString(R.string.guest_message)))
        // After add, the fragment in frameLayout has no etPosition, which shows the form never
        // opened.
        assertEquals(null, (a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frameLayout)!!.view!!.findViewById<View>(R.id.etPosition))
    }

    @Test
    @Config(shadows = [HostGeocoder::class])
    fun postJobRules() {
        TestApp.member("Employer")
        val (a, _) = jobs()
        assertTrue("the list has loaded", until { !ShadowDialog.getLatestDialog().isShowing })
        a.findViewById<View>(R.id.rlAdd).performClick()
        assertTrue(until { form(a).findViewById<Spinner?>(R.id.spinnerBranch)?.adapter?.count == StubServer.db.seed.branches.size })
        val f = form(a)
        fun field(id: Int) = f.findViewById<EditText>(id)
        // Clicks post and returns the error of the field that took focus. first() throws if none
        // of the six fields is focused, so every post here must fail on one of them.
        fun post(): CharSequence? { f.findViewById<View>(R.id.tvPost).performClick(); return listOf(R.id.etPosition, R.id.etCompany, R.id.etNumber,
                R.id.etMin, R.id.etMax, R.id.etDes).map { field(it) }.first { it.isFocused }.error }
        // The empty form fails on position. Chef moves the failure to company, and Acme to an
        // empty phone. 12a456 and 0123456 fail as invalid numbers, and 12345 fails on length.
        // 123456 passes, so min is next; min 1 leaves max, and max 2 leaves the description.
        val seen = mutableListOf(post())
        field(R.id.etPosition).setText("Chef"); seen += post()
        field(R.id.etCompany).setText("Acme"); seen += post()
        field(R.id.etNumber).setText("12a456"); seen += post()
        field(R.id.etNumber).setText("0123456"); seen += post()
        field(R.id.etNumber).setText("12345"); seen += post()
        field(R.id.etNumber).setText("123456"); seen += post()
        field(R.id.etMin).setText("1"); seen += post()
        field(R.id.etMax).setText("2"); seen += post()
        assertEquals(listOf(R.string.job_pos_cannot_empty, R.string.company_name_cannot_empty, R.string.phone_cannot_empty, R.string.eror_valid_number,
                R.string.eror_valid_number, R.string.length_msg, R.string.min_ctc_name_cannot_empty, R.string.max_ctc_name_cannot_empty,
                R.string.job_des_cannot_empty).map { a.getString(it) }, seen.map { it.toString() })
        // a place whose city the geocoder can't tell
        HostGeocoder.places = listOf(Address(Locale.US))
        f.findViewById<View>(R.id.tvLocation).performClick()
        // Only coordinates come back and the geocoded address has no locality, so msg_city shows
        // and no Chef job is stored.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("latitude", 1.5).putExtra("longitude", 2.5))
        assertTrue(until { a.getString(R.string.msg_city) in TestApp.texts(a) })
        assertEquals(0, StubServer.db.jobs.count { it.f["title"] == "Chef" })
    }

    @Test
    fun emptyReplyAndLeavingDuringRefresh() {
        TestApp.member("Seeker")
        // A getJobs reply without data must still show the empty board.
        StubServer.noData.add("user/getJobs")
        val (a, _) = jobs()
        assertTrue("a reply without data shows the empty board", until { a.getString(R.string.no_jobs_available) in TestApp.texts(a) })
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // Pulling to refresh while offline must leave the refresh spinner stopped.
        TestApp.offline { TestApp.pull(swipe); assertFalse("offline, the pull's spinner stops", swipe.isRefreshing) }
        // a pull-to-refresh still loading when the user opens the form
        TestApp.pull(swipe)
        // Opening the form while a pull is still loading must not stop the form from filling its
        // branch spinner.
        a.findViewById<View>(R.id.rlAdd).performClick()
        (a as FragmentActivity).supportFragmentManager.executePendingTransactions()
        assertTrue(until { form(a).findViewById<Spinner?>(R.id.spinnerBranch)?.adapter?.count == StubServer.db.seed.branches.size })
    }

    @Test
    @Config(shadows = [HostGeocoder::class])
    fun postJobWithoutBranchesOrGeocoder() {
        TestApp.member("Employer")
        val c = TestApp.open("jobs")
        val a = c.get()
        assertTrue(until { !ShadowDialog.getLatestDialog().isShowing })
        // Branches come back without data only after the list has loaded, so only the form's
        // branch request is affected, and the spinner still gets an adapter.
        StubServer.noData.add("user/listBranches")
        a.findViewById<View>(R.id.rlAdd).performClick()
        assertTrue(until { form(a).findViewById<Spinner?>(R.id.spinnerBranch)?.adapter != null })
        val f = form(a)
        listOf(R.id.etPosition to "Baker", R.id.etCompany to "Acme", R.id.etNumber to "9876543210", R.id.etMin to "1", R.id.etMax to "2",
                R.id.etDes to "Bread").forEach { (id, t) -> f.findViewById<EditText>(id).setText(t) }
        // A null places list makes the geocoder throw. Posting then shows sww_error and stores no
        // Baker job.
        HostGeocoder.places = null
        f.findViewById<View>(R.id.tvLocation).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("latitude", 1.5).putExtra("longitude", 2.5))
        f.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(until { a.getString(R.string.sww_error) in TestApp.texts(a) })
        assertEquals(0, StubServer.db.jobs.count { it.f["title"] == "Baker" })
        // the form is opened again, and the device turns while its branches load
        a.onBackPressed()
        assertTrue(until { a.findViewById<View?>(R.id.rlAdd)?.isShown == true && !ShadowDialog.getLatestDialog().isShowing })
        a.findViewById<View>(R.id.rlAdd).performClick()
        (a as FragmentActivity).supportFragmentManager.executePendingTransactions()
        // Recreating the activity while the branches load must destroy the old activity and leave
        // no loader showing.
        c.recreate()
        assertTrue(until { a.isDestroyed && !ShadowDialog.getLatestDialog().isShowing })
    }
}
