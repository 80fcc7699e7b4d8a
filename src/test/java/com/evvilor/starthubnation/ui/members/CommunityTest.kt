/*
 * Robolectric tests that drive the community screens against the in-process stub server. Each test
 * first seeds users, communities, events and connections straight through RetrofitClient.api. It
 * then opens BaseActivity screens, either with TestApp.open or by replaying the intent that a tap
 * started, and checks views, toasts, popup menus and StubServer.db. fresh resets the stub before
 * every test, so a test sees only what it seeds. The private helpers at the bottom create
 * communities, connect two users, open the grid or a detail page, and read rows through the shared
 * Screens object.
 */
package com.evvilor.starthubnation.ui.members

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.offline
import com.evvilor.starthubnation.TestApp.pull
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.communityDetails.DataInside
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.home.members.addcommunity.AddCommunityFragment
import com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers.AddMembersFragment
import com.evvilor.starthubnation.ui.home.members.communityDetail.CommunityDetailFragment
import com.evvilor.starthubnation.ui.home.members.communitylist.CommunityListFragment
import com.evvilor.starthubnation.ui.members.Screens.frag
import com.evvilor.starthubnation.ui.members.Screens.pick
import com.evvilor.starthubnation.ui.members.Screens.row
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** The community grid, a community's page, creating, editing, inviting to and leaving a community (J27-J32). */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    @Before
    fun fresh() {
        // The value is discarded; the property is read only for its side effect, and the read
        // comes before the reset.
        TestApp.server
        // Wipes the stub's data so that no test depends on another test's users or communities.
        StubServer.reset()
    }

    @Test
    fun j27_communityGridShowsAndRefreshes() {
        val bea = TestApp.signUp("Bea")
        community(bea, "Bea's club")
        val me = TestApp.member("Me")
        val mine = community(me, "My club")
        // The event date is now plus 86,400,000 ms (24 hours), sent as a string, and the event is
        // tied to Me's community so that its row reads "1 Event".
        RetrofitClient.api.apiAddEvent("bearer ${me.accessToken}", hashMapOf("key" to "k", "name" to "Meetup", "description" to "Talk",
                "venue" to "Hall", "date" to "${System.currentTimeMillis() + 86_400_000}", "original" to img(), "thumbnail" to img(),
                "communityId" to mine)).execute()
        val grid = openGrid()
        val rv = rv(grid)
        assertEquals("Community", text(grid.get().findViewById<View>(R.id.tvTitle)))
        // The grid lists newest first, so "My club", created after "Bea's club", is row 0.
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 2 })
        assertEquals("My club", text(row(rv, 0), R.id.tvCommunityName))
        assertEquals("1 Event", text(row(rv, 0), R.id.tvEvent))
        // The status view shows only on the row for a community of the signed-in member; Bea's row
        // hides it.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.tvStatus).visibility)
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.tvStatus).visibility)
        community(bea, "New club")
        // A pull on the swipe layout reloads the list, and "New club", being newest, must move to
        // row 0.
        pull(grid.get().frag<CommunityListFragment>()!!.view!!.findViewById(R.id.swipe))
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 3 && text(row(rv, 0), R.id.tvCommunityName) == "New club" })
        grid.destroy()
    }

    @Test
    fun j27j29_rules_emptyGridAndGuestCannotCreate() {
        TestApp.guest()
        val grid = openGrid()
        val view = grid.get().frag<CommunityListFragment>()!!.view!!
        // With no communities the fragment shows its empty-state animation.
        assertTrue(TestApp.waitFor { view.findViewById<View>(R.id.animationView).visibility == View.VISIBLE })
        // A guest who taps add gets the login dialog, and no create screen is started.
        view.findViewById<View>(R.id.tvAddPost).performClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvLogin))
        assertNull(shadowOf(grid.get()).nextStartedActivity)
        grid.destroy()
    }

    @Test
    fun j28_communityDetail() {
        val bea = TestApp.signUp("Bea")
        val me = TestApp.member("Me")
        // Passing me as member makes Bea's club hold two people, Bea and Me, which the people list
        // counts later.
        val id = community(bea, "Bea's club", me)
        RetrofitClient.api.apiAddEvent("bearer ${bea.accessToken}", hashMapOf("key" to "k", "name" to "Meetup", "description" to "Talk",
                "venue" to "Hall", "date" to "${System.currentTimeMillis() + 86_400_000}", "original" to img(), "thumbnail" to img(),
                "communityId" to id)).execute()
        // Me is not in this community; its detail page must hide the menu.
        val other = community(bea, "Closed club")
        val grid = openGrid()
        val rv = rv(grid)
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 2 })
        // Row 1 is "Bea's club" because "Closed club" is newer and sits at row 0.
        row(rv, 1).findViewById<View>(R.id.cvMain).performClick()
        // Builds the detail screen from the intent the tap recorded, since Robolectric does not
        // start it by itself.
        val detail = Robolectric.buildActivity(BaseActivity::class.java, shadowOf(grid.get()).nextStartedActivity).setup()
        val a = detail.get()
        assertTrue(TestApp.waitFor { text(a.findViewById<View>(R.id.tvCommunityName)) == "Bea's club" })
        assertEquals("About Bea's club", text(a.findViewById<View>(R.id.tvDes)))
        assertEquals("Event (1)", text(a.findViewById<View>(R.id.tvEvent)))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ivMenu).visibility)
        assertTrue(TestApp.texts(a).contains("Meetup"))
        val people = a.findViewById<RecyclerView>(R.id.rvCommuntity)
        assertEquals(2, people.adapter!!.itemCount)
        // People are listed owner first, so row 1 is Me; the tap opens a profile keyed by the
        // "userId" extra.
        row(people, 1).performClick()
        assertEquals(me._id, shadowOf(a).nextStartedActivity.getStringExtra("userId"))
        // A tap on the header image opens a viewer with the community's image URL.
        a.findViewById<View>(R.id.rlImage).performClick()
        assertEquals(img(), shadowOf(a).nextStartedActivity.getStringExtra("imageUrl"))
        val closed = detail(other)
        assertTrue(TestApp.waitFor { text(closed.get().findViewById<View>(R.id.tvCommunityName)) == "Closed club" })
        assertEquals(View.GONE, closed.get().findViewById<View>(R.id.ivMenu).visibility)
        closed.destroy()
        detail.destroy()
        grid.destroy()
    }

    @Test
    fun j29_createCommunityWithImageAndMembers() {
        val bea = TestApp.signUp("Bea")
        val me = TestApp.member("Me")
        connected(me, bea)
        val grid = openGrid()
        val view = grid.get().frag<CommunityListFragment>()!!.view!!
        // The condition never holds, so the call just waits its full time and lets the grid finish
        // loading before the tap.
        TestApp.waitFor(1) { false }
        view.findViewById<View>(R.id.tvAddPost).performClick()
        val create = Robolectric.buildActivity(BaseActivity::class.java, shadowOf(grid.get()).nextStartedActivity).setup()
        val a = create.get()
        field(a, R.id.etCommunity).setText("Makers")
        field(a, R.id.etDes).setText("We make things")
        // Picking an image uploads it at once; one stored file shows the upload happened.
        pick(a, R.id.ivAddImage)
        assertTrue(TestApp.waitFor { StubServer.db.files.size == 1 })
        TestApp.waitFor(1) { false }
        a.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(TestApp.waitFor { a.frag<AddMembersFragment>()?.view != null })
        val members = a.frag<AddMembersFragment>()!!.view!!
        val list = members.findViewById<RecyclerView>(R.id.rvMembers)
        // Only connected users are offered for selection, so Bea is the single row.
        assertTrue(TestApp.waitFor { list.adapter?.itemCount == 1 })
        row(list, 0).performClick()
        assertEquals(1, members.findViewById<RecyclerView>(R.id.rvSelected).adapter!!.itemCount)
        assertEquals("Create community", text(members.findViewById<View>(R.id.tvPost)))
        members.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(TestApp.waitFor { a.isFinishing })
        assertEquals("Community created", ShadowToast.getTextOfLatestToast())
        val made = StubServer.db.communities.values.single()
        // The creator comes first, followed by the chosen members.
        assertEquals(listOf(me._id, bea._id), made.members)
        assertEquals("We make things", made.description)
        assertTrue(made.images.original.startsWith(StubServer.baseUrl + "uploads/"))
        // After creating, the app opens the new community, passing its id under the "userId" extra
        // that detail() also uses.
        assertEquals(made._id, shadowOf(a).nextStartedActivity.getStringExtra("userId"))
        assertTrue(TestApp.waitFor { rv(grid).adapter?.itemCount == 1 })
        create.destroy()
        grid.destroy()
    }

    @Test
    fun j29_rules_validationMessagesInOrder() {
        TestApp.member("Me")
        val create = TestApp.open("community")
        val a = create.get()
        val post = a.findViewById<View>(R.id.tvPost)
        post.performClick()
        // Checks run in order: name, then description, then image. Each click stops at the first
        // failure.
        assertEquals(a.getString(R.string.community_name_not), field(a, R.id.etCommunity).error)
        field(a, R.id.etCommunity).setText("Makers")
        post.performClick()
        assertEquals(a.getString(R.string.error_about_community), field(a, R.id.etDes).error)
        field(a, R.id.etDes).setText("We make things")
        post.performClick()
        // The missing-image message is not an EditText error, so the test searches all visible
        // texts for it.
        assertTrue(TestApp.waitFor(2) { TestApp.texts(a).contains(a.getString(R.string.add_community_image)) })
        // Without an image the flow must not move on to choosing members.
        assertNull(a.frag<AddMembersFragment>())
        create.destroy()
    }

    @Test
    fun j30_editCommunity() {
        val me = TestApp.member("Me")
        val detail = detail(community(me, "My club"))
        val a = detail.get()
        assertTrue(TestApp.waitFor { text(a.findViewById<View>(R.id.tvCommunityName)) == "My club" })
        val menu = menu(a)
        // The owner sees edit and not leave.
        assertTrue(menu.menu.findItem(R.id.ivCommunityEdit).isVisible)
        assertFalse(menu.menu.findItem(R.id.ivCommunity).isVisible)
        // The popup is never really shown, so the item is fired through its shadow's click
        // listener.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.ivCommunityEdit))
        assertTrue(TestApp.waitFor { a.frag<AddCommunityFragment>()?.view != null })
        assertEquals("Edit community", text(a.frag<AddCommunityFragment>()!!.view!!.findViewById(R.id.tvCommunity)))
        val name = a.frag<AddCommunityFragment>()!!.view!!.findViewById<EditText>(R.id.etCommunity)
        assertEquals("My club", name.text.toString())
        val save = a.frag<AddCommunityFragment>()!!.view!!.findViewById<TextView>(R.id.tvPost)
        assertEquals("Save", save.text.toString())
        // Saving with a blank name gives the same error as creating.
        name.setText("")
        save.performClick()
        assertEquals(a.getString(R.string.community_name_not), name.error)
        name.setText("Our club")
        save.performClick()
        // A successful save pops the edit fragment and refreshes the name on the detail page.
        assertTrue(TestApp.waitFor { a.frag<AddCommunityFragment>() == null })
        assertEquals("Community updated", ShadowToast.getTextOfLatestToast())
        assertTrue(TestApp.waitFor { text(a.findViewById<View>(R.id.tvCommunityName)) == "Our club" })
        assertEquals("Our club", StubServer.db.communities.values.single().name)
        detail.destroy()
    }

    @Test
    fun j31_inviteMembersToCommunity() {
        val bea = TestApp.signUp("Bea")
        val me = TestApp.member("Me")
        connected(me, bea)
        val detail = detail(community(me, "My club"))
        val a = detail.get()
        assertTrue(TestApp.waitFor { text(a.findViewById<View>(R.id.tvCommunityName)) == "My club" })
        val menu = menu(a)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.ivInvite))
        assertTrue(TestApp.waitFor { a.frag<AddMembersFragment>()?.view != null })
        val view = a.frag<AddMembersFragment>()!!.view!!
        assertEquals("Invite members", text(view.findViewById<View>(R.id.tvTitle)))
        val list = view.findViewById<RecyclerView>(R.id.rvMembers)
        assertTrue(TestApp.waitFor { list.adapter?.itemCount == 1 })
        // Posting with nobody selected shows the select-members error and does not close the
        // screen.
        view.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(TestApp.waitFor(2) { TestApp.texts(a).contains(a.getString(R.string.error_select_members)) })
        row(list, 0).performClick()
        view.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(TestApp.waitFor { a.isFinishing })
        assertEquals(a.getString(R.string.invited_community), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(me._id, bea._id), StubServer.db.communities.values.single().members)
        detail.destroy()
    }

    @Test
    fun j32_leaveCommunity() {
        val bea = TestApp.signUp("Bea")
        val me = TestApp.member("Me")
        val detail = detail(community(bea, "Bea's club", me))
        val a = detail.get()
        assertTrue(TestApp.waitFor { text(a.findViewById<View>(R.id.tvCommunityName)) == "Bea's club" })
        val menu = menu(a)
        // A member who is not the owner sees leave and not edit.
        assertFalse(menu.menu.findItem(R.id.ivCommunityEdit).isVisible)
        assertTrue(menu.menu.findItem(R.id.ivCommunity).isVisible)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.ivCommunity))
        assertTrue(TestApp.waitFor { a.isFinishing })
        // Leaving drops Me, so only the owner Bea remains.
        assertEquals(listOf(bea._id), StubServer.db.communities.values.single().members)
        detail.destroy()
    }

    @Test
    fun j24j27_rules_noDataOfflinePullAndRecreatedGrid() {
        val bea = TestApp.signUp("Bea")
        community(bea, "Bea's club")
        community(TestApp.signUp("Olga"), "Other club")
        TestApp.member("Me")
        // Makes the first list-communities call come back empty; the stub drops the entry once it
        // has used it.
        StubServer.noData.add("user/listCommunities")
        // Opened with Bea's id, the grid shows only her one community, not Olga's.
        val grid = TestApp.open("members") { putExtra("userId", bea._id) }
        TestApp.waitFor(1) { false }
        val view = grid.get().frag<CommunityListFragment>()!!.view!!
        assertTrue(TestApp.waitFor { view.findViewById<View>(R.id.animationView).visibility == View.VISIBLE })
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        offline {
            pull(swipe)
            // With no network, a pull must end the refresh spinner instead of leaving it running.
            assertFalse("offline pull stops the spinner", swipe.isRefreshing)
        }
        pull(swipe)
        assertTrue(TestApp.waitFor { !swipe.isRefreshing && view.findViewById<RecyclerView>(R.id.rvData).adapter?.itemCount == 1 })
        // After recreation every restored list fragment must still be limited to Bea, showing 1
        // row.
        grid.recreate()
        assertTrue("the recreated grid keeps to Bea's communities", TestApp.waitFor {
            Screens.all(grid.get().supportFragmentManager).filterIsInstance<CommunityListFragment>()
                    .let { l -> l.isNotEmpty() && l.all { it.view?.findViewById<RecyclerView>(R.id.rvData)?.adapter?.itemCount == 1 } }
        })
        grid.destroy()
    }

    @Test
    fun j28j31_rules_nullFieldsNoDataAndNamelessMember() {
        val me = TestApp.member("Me")
        val bea = TestApp.signUp("Bea")
        connected(me, bea)
        // An empty user name checks that rows for nameless members still bind.
        StubServer.db.users.getValue(bea._id!!).userName = ""
        val id = community(me, "My club")
        val detail = detail(id)
        val a = detail.get()
        assertTrue(TestApp.waitFor { text(a.findViewById<View>(R.id.tvCommunityName)) == "My club" })
        // Feeds the fragment a payload with null images, events and member to check that nulls are
        // handled: the name updates and the people list is empty.
        a.frag<CommunityDetailFragment>()!!.apiSuccess(Gson().fromJson(
                "{\"_id\":\"$id\",\"name\":\"Our club\",\"images\":null,\"events\":null,\"member\":null}", DataInside::class.java))
        assertEquals("Our club", text(a.findViewById<View>(R.id.tvCommunityName)))
        assertEquals(0, a.findViewById<RecyclerView>(R.id.rvCommuntity).adapter!!.itemCount)
        // The first invite screen gets no members and shows its no-data view; the second, opened
        // after popping back, gets Bea.
        StubServer.noData.add("user/listMyMember")
        var menu = menu(a)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.ivInvite))
        assertTrue(TestApp.waitFor { a.frag<AddMembersFragment>()?.view?.findViewById<View>(R.id.tvNoData)?.visibility == View.VISIBLE })
        a.supportFragmentManager.popBackStackImmediate()
        menu = menu(a)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.ivInvite))
        assertTrue(TestApp.waitFor { a.frag<AddMembersFragment>()?.view != null })
        val view = a.frag<AddMembersFragment>()!!.view!!
        val list = view.findViewById<RecyclerView>(R.id.rvMembers)
        assertTrue(TestApp.waitFor { list.adapter?.itemCount == 1 })
        row(list, 0).performClick()
        // Binds the selected row only to prove that a nameless member lays out; the !! inside row
        // fails the test if no row exists.
        row(view.findViewById(R.id.rvSelected), 0)
        view.findViewById<View>(R.id.tvPost).performClick()
        assertTrue(TestApp.waitFor { a.isFinishing })
        assertEquals(listOf(me._id, bea._id), StubServer.db.communities.values.single().members)
        val again = detail(id)
        val people = again.get().findViewById<RecyclerView>(R.id.rvCommuntity)
        assertTrue(TestApp.waitFor { people.adapter?.itemCount == 2 })
        row(people, 1)
        StubServer.noData.add("user/communityDetail")
        val empty = detail(id)
        // Waits until the stub has served the empty detail answer, then waits one more second so
        // the screen handles it without crashing.
        assertTrue(TestApp.waitFor { "user/communityDetail" !in StubServer.noData })
        TestApp.waitFor(1) { false }
        empty.destroy()
        again.destroy()
        detail.destroy()
    }

    private fun img() = "${StubServer.baseUrl}uploads/c-3366CC.png"

    /**
     * Creates a community as owner and returns its id; memberId is a JSON array string with one
     * id, and the !! calls fail the test if the stub returns no data.
     */
    private fun community(owner: SignUpData, name: String, member: SignUpData? = null): String {
        val form = hashMapOf("key" to "k", "name" to name, "description" to "About $name", "original" to img(), "thumbnail" to img())
        member?.let { form["memberId"] = "[\"${it._id}\"]" }
        return RetrofitClient.api.apiCreateCommunity("bearer ${owner.accessToken}", form).execute().body()!!.data!!._id!!
    }

    private fun connected(a: SignUpData, b: SignUpData) {
        // Status 1 from a sends a request, and status 2 from b accepts it, leaving the two
        // connected.
        RetrofitClient.api.apiConnect("bearer ${a.accessToken}", hashMapOf("key" to "k", "userId" to b._id!!, "status" to "1")).execute()
        RetrofitClient.api.apiConnect("bearer ${b.accessToken}", hashMapOf("key" to "k", "userId" to a._id!!, "status" to "2")).execute()
    }

    /**
     * The "communities" extra switches the members screen to the community grid.
     */
    private fun openGrid() = TestApp.open("members") { putExtra("communities", true) }
    private fun detail(id: String) = TestApp.open("communityDetail") { putExtra("userId", id) }
    private fun rv(grid: ActivityController<BaseActivity>): RecyclerView {
        // Waits first so that the list fragment's view exists before the lookup.
        TestApp.waitFor(1) { false }
        return grid.get().frag<CommunityListFragment>()!!.view!!.findViewById(R.id.rvData)
    }

    private fun menu(a: Activity): android.widget.PopupMenu {
        // Opens the overflow menu and returns the popup Robolectric recorded last.
        a.findViewById<View>(R.id.ivMenu).performClick()
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    private fun field(a: Activity, id: Int) = a.findViewById<EditText>(id)
    private fun text(v: View) = (v as TextView).text.toString()
    private fun text(v: View, id: Int) = Screens.text(v, id)
}
