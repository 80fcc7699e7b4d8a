/*
 * Robolectric tests for the members list: paging, refresh, branch and company filters, search, and
 * connection requests, all run against the stub server. Each test registers users through
 * RetrofitClient.api, opens the members screen or the search screen, drives taps, scrolls and
 * keyboard actions, and then checks rows and StubServer.db. StubServer.noData empties one
 * endpoint's next answer, which lets the tests reach the no-data branches. The Screens object
 * below serves every test class in this package: it walks nested fragment managers to find
 * fragments, forces a RecyclerView layout so a given row exists, and fakes picking an image from
 * the gallery.
 */
package com.evvilor.starthubnation.ui.members

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.offline
import com.evvilor.starthubnation.TestApp.pull
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.home.members.MembersFragment
import com.evvilor.starthubnation.ui.home.members.innermembers.MemberInnerFragment
import com.evvilor.starthubnation.ui.home.members.innermembers.search.SearchActivity
import com.evvilor.starthubnation.ui.members.Screens.frag
import com.evvilor.starthubnation.ui.members.Screens.row
import com.evvilor.starthubnation.ui.members.Screens.text
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import stubs.server.solidPng

/** Members list, branch and company filters, search, connection requests (J17-J22). */
@RunWith(RobolectricTestRunner::class)
class MembersTest {
    @Before
    fun fresh() {
        TestApp.server
        StubServer.reset()
    }

    @Test
    fun j17_membersListPagesAndRefreshes() {
        // 21 users make the first page hold 20 rows, and scrolling to the end loads the 21st.
        repeat(21) { TestApp.signUp("Zed") }
        TestApp.member("Me")
        val members = TestApp.open("members")
        val rv = list(members.get())
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 20 })
        assertEquals("Connect", text(row(rv, 0, 600), R.id.tvConnect))
        assertTrue(text(row(rv, 0, 600), R.id.tvName).startsWith("Zed"))
        // A member with no designation shows nothing before the " @" part.
        assertTrue("no designation shows as nothing", text(row(rv, 0, 600), R.id.tvDes).startsWith(" @Biz "))
        // Lays out row 19 in a 600 px window and then scrolls past the end, which triggers loading
        // the next page.
        row(rv, 19, 600)
        rv.scrollBy(0, 2000)
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 21 })
        TestApp.signUp("Aaron")
        pull(members.get().findViewById(R.id.swipe))
        // A refresh reloads only the first page of 20; rows are in name order, so "Aaron" comes
        // before the "Zed" users.
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 20 && text(row(rv, 0, 600), R.id.tvName).startsWith("Aaron") })
        members.destroy()
    }

    @Test
    fun j17j21_rules_emptyListGuestGateAndPendingRow() {
        TestApp.guest()
        var members = TestApp.open("members")
        var rv = list(members.get())
        val noData = members.get().frag<MemberInnerFragment>()!!.view!!.findViewById<View>(R.id.tvNoData)
        assertTrue(TestApp.waitFor { noData.visibility == View.VISIBLE })
        val bea = TestApp.signUp("Bea")
        pull(members.get().findViewById(R.id.swipe))
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 1 && noData.visibility == View.GONE })
        // A guest's Connect tap shows the login dialog and stores no request.
        row(rv, 0).findViewById<View>(R.id.tvConnect).performClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvLogin))
        assertTrue(StubServer.db.pending.isEmpty())
        members.destroy()

        val me = TestApp.member("Me")
        // A pending request is seeded before opening, so the row reads "Pending" and tapping it
        // changes nothing.
        connect(me, bea, 1)
        members = TestApp.open("members")
        rv = list(members.get())
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 1 && text(row(rv, 0), R.id.tvConnect) == "Pending" })
        row(rv, 0).findViewById<View>(R.id.tvConnect).performClick()
        TestApp.waitFor(1) { false }
        assertEquals("Pending", text(row(rv, 0), R.id.tvConnect))
        // Pending requests are stored as "from>to" id pairs.
        assertEquals(setOf("${me._id}>${bea._id}"), StubServer.db.pending)
        members.destroy()
    }

    @Test
    fun j18_filterMembersByBranch() {
        reg("River", branch = RIVERSIDE)
        reg("Centra", branch = CENTRAL)
        TestApp.member("Me")
        val members = TestApp.open("members")
        val rv = list(members.get())
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 2 })
        members.get().findViewById<View>(R.id.ivFilter).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        val branches = dialog.findViewById<RecyclerView>(R.id.rvBranches)
        // Row 1 of the branch list is Riverside; checking it and applying keeps only River.
        assertEquals("Riverside", text(row(branches, 1), R.id.tvBranchName))
        row(branches, 1).findViewById<CheckBox>(R.id.tvBranchName).performClick()
        dialog.findViewById<View>(R.id.tvInvite).performClick()
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 1 && text(row(rv, 0), R.id.tvName) == "River" })
        members.get().findViewById<View>(R.id.ivFilter).performClick()
        dialog = ShadowDialog.getLatestDialog()
        // Reopening the filter keeps the earlier choice, and Reset brings back both members.
        assertTrue(row(dialog.findViewById(R.id.rvBranches), 1).findViewById<CheckBox>(R.id.tvBranchName).isChecked)
        dialog.findViewById<View>(R.id.tvReset).performClick()
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 2 })
        members.destroy()
    }

    @Test
    fun j19_filterMembersByCompany() {
        reg("Ann", business = "Acme")
        reg("Abe", business = "Acme")
        reg("Olga", business = "Other")
        TestApp.member("Me")
        val members = TestApp.open("members")
        val rv = list(members.get())
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 3 })
        members.get().findViewById<View>(R.id.ivFilter).performClick()
        // The company filter starts a company-list screen, marked by the "check" extra.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCompany).performClick()
        val intent = shadowOf(members.get()).nextStartedActivity
        assertEquals("companyList", intent.getStringExtra("check"))
        val companies = Robolectric.buildActivity(BaseActivity::class.java, intent).setup()
        val rvCompanies = companies.get().findViewById<RecyclerView>(R.id.rvOrderHistory)
        assertTrue(TestApp.waitFor { rvCompanies.adapter?.itemCount ?: 0 >= 2 })
        val acme = row(rvCompanies, 0)
        assertEquals("Acme", text(acme, R.id.tvCompanyName))
        // Acme's row counts its two registered members, Ann and Abe.
        assertEquals("2 Members", text(acme, R.id.tvOwnerName))
        acme.performClick()
        // Choosing a company closes the list and filters members; name order puts Abe at row 0 and
        // Ann at row 1.
        assertTrue(companies.get().isFinishing)
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 2 && text(row(rv, 1), R.id.tvName) == "Ann" })
        companies.destroy()
        members.destroy()
    }

    @Test
    fun j20_searchMembers() {
        reg("Dana", designation = "Android developer")
        reg("Gus", designation = "Graphic designer")
        TestApp.member("Me")
        val members = TestApp.open("members")
        TestApp.waitFor(2) { false }
        members.get().findViewById<View>(R.id.ivSearch).performClick()
        val intent = shadowOf(members.get()).nextStartedActivity
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        val rv = search.get().findViewById<RecyclerView>(R.id.rvSearch)
        // The preset tap searches for designations and matches only Dana.
        search.get().findViewById<View>(R.id.tvAndroid).performClick()
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 1 })
        assertEquals("Dana", text(row(rv, 0), R.id.tvName))
        // The description is the designation, then "@", then the business.
        assertEquals("Android developer @Acme", text(row(rv, 0), R.id.tvDes))
        // A lower-case "gus" still finds Gus by name.
        type(search.get(), "gus")
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 1 && text(row(rv, 0), R.id.tvName) == "Gus" })
        search.destroy()
        members.destroy()
    }

    @Test
    fun j20_rules_blankQueryIgnoredAndNoDataClearsRows() {
        reg("Dana")
        reg("Gus")
        TestApp.member("Me")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val rv = search.get().findViewById<RecyclerView>(R.id.rvSearch)
        val noData = search.get().findViewById<View>(R.id.tvNoData)
        type(search.get(), "dana")
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 1 })
        type(search.get(), "   ")
        // A blank query is ignored: the one row stays for the full wait, so waitFor returns false.
        assertFalse(TestApp.waitFor(2) { rv.adapter?.itemCount != 1 })
        type(search.get(), "nobody")
        // A query with no match shows the no-data view and clears the rows.
        assertTrue(TestApp.waitFor { noData.visibility == View.VISIBLE && rv.adapter?.itemCount == 0 })
        search.destroy()
    }

    @Test
    fun j21_connectThenRemove() {
        val bea = TestApp.signUp("Bea")
        val me = TestApp.member("Me")
        val members = TestApp.open("members")
        val rv = list(members.get())
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 1 })
        row(rv, 0).findViewById<View>(R.id.tvConnect).performClick()
        assertTrue(TestApp.waitFor { text(row(rv, 0), R.id.tvConnect) == "Pending" })
        assertTrue("${me._id}>${bea._id}" in StubServer.db.pending)
        // Bea accepting with status 2 turns Me's button into "Remove".
        connect(bea, me, 2)
        pull(members.get().findViewById(R.id.swipe))
        assertTrue(TestApp.waitFor { text(row(rv, 0), R.id.tvConnect) == "Remove" })
        row(rv, 0).findViewById<View>(R.id.tvConnect).performClick()
        // Removing the connection goes back to "Connect" and clears the stored friendship.
        assertTrue(TestApp.waitFor { text(row(rv, 0), R.id.tvConnect) == "Connect" })
        assertTrue(StubServer.db.friends.isEmpty())
        members.destroy()
    }

    @Test
    fun j22_acceptAndRejectRequests() {
        val bea = TestApp.signUp("Bea")
        val cid = TestApp.signUp("Cid")
        val me = TestApp.member("Me")
        connect(bea, me, 1)
        connect(cid, me, 1)
        val members = TestApp.open("members")
        val rv = list(members.get())
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 2 })
        // Incoming requests show accept and reject buttons on the row.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.llAcceptReject).visibility)
        row(rv, 0).findViewById<View>(R.id.tvAccept).performClick()
        assertTrue(TestApp.waitFor { text(row(rv, 0), R.id.tvConnect) == "Remove" })
        assertEquals(View.GONE, row(rv, 0).findViewById<View>(R.id.llAcceptReject).visibility)
        // Accepting stores the friendship under the stub's key for the pair.
        assertTrue(StubServer.db.fk(me._id!!, bea._id!!) in StubServer.db.friends)
        // Rejecting hides the buttons, shows "Connect" and leaves nothing pending.
        row(rv, 1).findViewById<View>(R.id.tvReject).performClick()
        assertTrue(TestApp.waitFor { row(rv, 1).findViewById<View>(R.id.llAcceptReject).visibility == View.GONE })
        assertEquals("Connect", text(row(rv, 1), R.id.tvConnect))
        assertTrue(StubServer.db.pending.isEmpty())
        members.destroy()
    }

    @Test
    fun j17_rules_noDataNamelessMemberOfflinePagingAndReturn() {
        // This first "Zed" has an empty name, which sorts ahead of the rest, so it is row 0 later
        // on.
        StubServer.db.users.getValue(TestApp.signUp("Zed")._id!!).userName = ""
        repeat(20) { TestApp.signUp("Zed") }
        TestApp.member("Me")
        // The first load comes back empty and shows no data; the pull that follows gets the real
        // first page.
        StubServer.noData.add("user/getMember")
        val members = TestApp.open("members")
        val rv = list(members.get())
        val noData = members.get().frag<MemberInnerFragment>()!!.view!!.findViewById<View>(R.id.tvNoData)
        assertTrue(TestApp.waitFor { noData.visibility == View.VISIBLE })
        val swipe = members.get().findViewById<SwipeRefreshLayout>(R.id.swipe)
        pull(swipe)
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 20 })
        assertEquals("", text(row(rv, 0, 600), R.id.tvName))
        offline {
            row(rv, 19, 600)
            rv.scrollBy(0, 2000)
            // Paging without a network must stop the spinner.
            assertFalse("offline paging stops the spinner", swipe.isRefreshing)
        }
        // Scrolling back and forth triggers paging again once online, which adds the 21st row.
        rv.scrollBy(0, -300)
        rv.scrollBy(0, 300)
        assertTrue("paging comes back online", TestApp.waitFor { rv.adapter?.itemCount == 21 })
        // Leaving and returning, plus the "refreshData" broadcast, must reload the first page only
        // once; the extra second checks that no second load adds rows.
        members.pause().stop().restart().resume()
        members.get().sendBroadcast(Intent("refreshData"))
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 20 })
        TestApp.waitFor(1) { false }
        assertEquals("one reload after leaving and returning", 20, rv.adapter!!.itemCount)
        members.destroy()
    }

    @Test
    fun j18j19_rules_noDataBranchesCompaniesFilterAndPlainFragment() {
        reg("Ann", business = "Acme")
        TestApp.member("Me")
        StubServer.noData.add("user/listBranches")
        val members = TestApp.open("members")
        val rv = list(members.get())
        // The branch list loads empty once, and the members list still shows Ann.
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 1 && "user/listBranches" !in StubServer.noData })
        StubServer.noData.add("user/companyList")
        var companies = TestApp.open("companyList")
        assertTrue(TestApp.waitFor { "user/companyList" !in StubServer.noData })
        TestApp.waitFor(1) { false }
        // An empty company answer leaves the company list with 0 rows.
        assertEquals(0, companies.get().findViewById<RecyclerView>(R.id.rvOrderHistory).adapter!!.itemCount)
        companies.destroy()
        companies = TestApp.open("companyList")
        val rvCompanies = companies.get().findViewById<RecyclerView>(R.id.rvOrderHistory)
        assertTrue(TestApp.waitFor { rvCompanies.adapter?.itemCount ?: 0 >= 1 })
        // Choosing a company while the member query comes back empty leaves the members list with
        // 0 rows.
        StubServer.noData.add("user/getMember")
        row(rvCompanies, 0).performClick()
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 0 })
        companies.destroy()
        val fm = members.get().supportFragmentManager
        val plain = MembersFragment()
        // A standalone MembersFragment is added, detached and reattached, so its view is built
        // twice before the filter is used.
        fm.beginTransaction().add(R.id.frameLayout, plain).commitNow()
        fm.beginTransaction().detach(plain).commitNow()
        fm.beginTransaction().attach(plain).commitNow()
        TestApp.waitFor(2) { false }
        plain.view!!.findViewById<View>(R.id.ivFilter).performClick()
        // The rebuilt fragment's filter dialog still lists all 3 branches.
        assertEquals(3, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvBranches).adapter!!.itemCount)
        members.destroy()
    }

    @Test
    fun j20_rules_noDataShowsNoResults() {
        reg("Dana")
        TestApp.member("Me")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup()
        // Set after the screen opens, so only the search query gets the empty answer.
        StubServer.noData.add("user/getMember")
        type(search.get(), "dana")
        assertTrue(TestApp.waitFor { search.get().findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE })
        search.destroy()
    }

    /**
     * Registers a user through the API; the email gets System.nanoTime() so repeated names stay
     * unique, and branchId is sent only when given.
     */
    private fun reg(name: String, business: String = "Acme", designation: String = "Designer", branch: String? = null): SignUpData {
        val form = hashMapOf("countryCode" to "+91", "phoneNumber" to "9876543210", "key" to "k", "userName" to name,
                "businessName" to business, "designation" to designation, "email" to "${name.lowercase()}${System.nanoTime()}@example.com",
                "password" to "secret1", "deviceType" to "ANDROID", "deviceToken" to "")
        branch?.let { form["branchId"] = it }
        return RetrofitClient.api.apiRegister(form).execute().body()!!.data!!
    }

    private fun connect(from: SignUpData, to: SignUpData, status: Int) {
        // The status goes to the API as a string, for example 1 to request and 2 to accept.
        RetrofitClient.api.apiConnect("bearer ${from.accessToken}", hashMapOf("key" to "k", "userId" to to._id!!, "status" to "$status")).execute()
    }

    private fun type(a: Activity, query: String) {
        val et = a.findViewById<EditText>(R.id.etSearch)
        et.setText(query)
        // Fires the keyboard's search action, which is what starts a search; setting the text
        // alone does not.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Waits first so that the inner fragment's view exists before the lookup.
     */
    private fun list(a: Activity): RecyclerView { TestApp.waitFor(1) { false }; return a.frag<MemberInnerFragment>()!!.view!!.findViewById(R.id.rvData) }

    /**
     * Branch ids that reg passes as branchId in the filter tests.
     */
    companion object {
        const val CENTRAL = "5b8f01000000000000000001"
        const val RIVERSIDE = "5b8f01000000000000000002"
    }
}

/** Steps shared by the members, profile and community tests. */
internal object Screens {
    /**
     * Depth-first list of every fragment, each parent followed by its child fragments, so nested
     * screens can be found.
     */
    fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
    /**
     * Returns the first fragment of type T, or null; the activity must be a FragmentActivity or
     * the cast fails.
     */
    inline fun <reified T : Fragment> Activity.frag(): T? = all((this as FragmentActivity).supportFragmentManager).filterIsInstance<T>().firstOrNull()
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Row [i] of [rv], scrolled into a [height] px window. */
    fun row(rv: RecyclerView, i: Int, height: Int = 1920): View {
        // Scrolls and then forces a measure and layout at 1080 px wide so that Robolectric creates
        // the view holder; the !! fails the test if row i is still not bound.
        rv.scrollToPosition(i)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, height)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps an image, allows storage, picks "gallery" and returns a small image file as the gallery would. */
    fun pick(a: Activity, id: Int) {
        // Grants storage up front so that the tap goes straight to the source chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(id).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val request = shadowOf(a).nextStartedActivityForResult
        // The file name includes the view id, so picks on different views do not share a file.
        val file = File(a.cacheDir, "photo$id.png").apply { writeBytes(solidPng("CC6633")) }
        // Returns the file's URI to the pending request, as a gallery would.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
