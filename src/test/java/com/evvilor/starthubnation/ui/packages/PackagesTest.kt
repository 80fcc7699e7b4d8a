/*
 * Robolectric tests of the My plans and My team screens. Each test seeds the in-memory stub server
 * with members, subscriptions and friendships, opens a screen through TestApp, and then checks
 * both what the laid-out window shows and what StubServer.db holds afterwards. holds and friends
 * write straight into the database before a screen opens. look runs the main looper and lays the
 * decor view out at 1080×1920, and see, views, shown, button and rows all read from that layout.
 * Dialog steps rely on ShadowDialog reporting the most recently created dialog, so each tap that
 * opens one must come right before dialog() or alertYes().
 */
package com.evvilor.starthubnation.ui.packages

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.model.SignUpData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.Sub
import stubs.server.newId
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PackagesTest {
    /**
     * Ids of seed packages, looked up in StubServer.db.seed.packages; the tests pair them with the
     * titles Hot Desk, Private Cabin and Team Suite.
     */
    private val hotDesk = "5b8f08000000000000000001"
    private val cabin = "5b8f08000000000000000003"
    private val suite = "5b8f08000000000000000004"

    /** A package held on the server with [contact] as its contact person and [others] in its team. */
    private fun holds(pkg: String, contact: SignUpData, vararg others: SignUpData): Sub {
        // The subscription copies billing cycle, price and branch from the seed row, so it matches
        // what the catalogue lists. Its expiry is 86,400,000 ms (one day) after now. The others
        // are appended to whatever members the new Sub starts with, and the Sub is added to
        // db.subs. It is returned so a test can change members or read expiry while a screen is
        // open.
        val k = StubServer.db.seed.packages.first { it._id == pkg }
        return Sub(newId(), pkg, contact._id!!, k.billingCycle, k.price, System.currentTimeMillis() + 86_400_000L, k.branchId)
                .also { s -> s.members += others.map { it._id!! }; StubServer.db.subs += s }
    }

    /**
     * Adds the pair key that db.fk builds for the two ids; the add-member tests expect people
     * linked this way to show in the member picker.
     */
    private fun friends(a: SignUpData, b: SignUpData) { StubServer.db.friends += StubServer.db.fk(a._id!!, b._id!!) }

    /** Lays the screen out as the window would and lists what shows. */
    private fun look(a: Activity): List<String> {
        // Advances the main looper by 50 ms of virtual time and runs what falls due, so server
        // answers posted to the main thread are handled before the layout below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val root = a.window.decorView
        // An explicit exact measure and layout gives RecyclerViews and spinners a real size, so
        // they bind the rows and text that TestApp.texts then reads.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return TestApp.texts(a)
    }

    /**
     * Polls through TestApp.waitFor until every given text is present. Each poll lays the window
     * out again, so answers that arrive late are seen. The Boolean from waitFor is what tests
     * assert.
     */
    private fun see(a: Activity, vararg t: String) = TestApp.waitFor { look(a).containsAll(t.toList()) }

    /**
     * The latest dialog created, which may already be dismissed; that is why several tests check
     * isShowing as well.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    /**
     * Casts to the AppCompat AlertDialog; if the last tap opened any other kind of dialog, this
     * throws ClassCastException.
     */
    private fun alertYes() = (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /**
     * The layout and looper run inside look are what let the new selection reach the spinner's
     * listener and start the filtered reload.
     */
    private fun select(a: Activity, spinner: Spinner, pos: Int) { spinner.setSelection(pos); look(a) }

    @Test
    fun j80_myPackagesByBranch() {
        // The member holds the suite, so its seats, price and features show. The branch spinner
        // lists All and then three branch names. Position 1 leaves this member with nothing, so
        // the empty animation shows. Position 3 is the suite's branch, so it comes back.
        val ann = TestApp.member("Ann")
        holds(suite, ann)
        val a = TestApp.open("myPlans").get()
        assertTrue(see(a, "Team Suite", "10 seats", "1 seats filled", "65000", "Private meeting room"))
        // Only the prefix is checked, because the expiry date text depends on the current time.
        assertTrue(look(a).any { it.startsWith("Expire on : ") })
        val spinner = a.findViewById<Spinner>(R.id.spinner)
        assertEquals(listOf("All", "Central", "Riverside", "Tech Park"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        select(a, spinner, 1)
        assertTrue(TestApp.waitFor { look(a); a.findViewById<View>(R.id.animationView).visibility == View.VISIBLE })
        select(a, spinner, 3)
        assertTrue(see(a, "Team Suite"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.animationView).visibility)
    }

    /** Every view that shows, laid out first. */
    private fun views(a: Activity): List<View> {
        // Lays out first, so rows created by the layout are part of the walk.
        look(a)
        val out = mutableListOf<View>()
        // Depth-first from the decor view. Children of a hidden parent are still visited, but
        // isShown is false for them too, so they are left out.
        fun walk(v: View) { if (v.isShown) out += v; (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).forEach { walk(g.getChildAt(it)) } } }
        walk(a.window.decorView)
        return out
    }

    /**
     * Results keep walk order, so tests take last() when they want the one that comes later in the
     * tree.
     */
    private inline fun <reified T : View> shown(a: Activity) = views(a).filterIsInstance<T>()

    /**
     * Buttons are TextViews, so this finds any shown control with exactly this text; it takes the
     * first in walk order and throws NoSuchElementException if none shows.
     */
    private fun button(a: Activity, text: String) = shown<TextView>(a).first { it.text == text }

    @Test
    fun j81_renewPackageAsContactPerson() {
        val ann = TestApp.member("Ann")
        val sub = holds(cabin, ann)
        // Kept to compare after renewing. The later assertion reads the same Sub object, so it
        // relies on the stub updating that object in place.
        val before = sub.expiry
        val a = TestApp.open("myPlans").get()
        assertTrue(see(a, "Private Cabin", "Renew"))
        button(a, "Renew").performClick()
        // The first alert asks for confirmation; its positive button is what sends the renewal.
        assertTrue((dialog() as AlertDialog).isShowing)
        alertYes()
        // dialog() keeps returning the confirmation until the result alert is created, so the wait
        // holds out for a showing alert whose text starts with the renewal message.
        assertTrue(TestApp.waitFor { (dialog() as? AlertDialog)?.let { d -> d.isShowing && TestApp.texts(d.window!!.decorView).any { it.startsWith("Private Cabin is renewed until") } } == true })
        assertTrue(sub.expiry > before)
        // a member who is not the contact person gets no renew button
        val ben = TestApp.member("Ben")
        // Adding the id to the Sub makes the package show on the second screen, so the assertion
        // below tests the Renew button and not the package's absence.
        sub.members += ben._id!!
        val b = TestApp.open("myPlans").get()
        assertTrue(see(b, "Private Cabin"))
        assertFalse("Renew" in look(b))
    }

    @Test
    fun j82_chooseAndBookAPackage() {
        val ann = TestApp.member("Ann")
        val a = TestApp.open("myPlans").get()
        // A member holding no package first sees the empty-state animation; tvSkip moves on to the
        // catalogue.
        assertTrue(TestApp.waitFor { look(a); a.findViewById<View>(R.id.animationView).isShown })
        a.findViewById<View>(R.id.tvSkip).performClick()
        assertTrue(see(a, "Choose a package", "Hot Desk", "4999", "1 seats"))
        // The seed row's packageLeft is read before booking, so the count after booking can be
        // checked as exactly one less.
        val left = StubServer.db.seed.packages.first { it._id == hotDesk }.packageLeft
        assertTrue(look(a).contains("$left packages left"))
        button(a, "Choose").performClick()
        alertYes()
        assertTrue(TestApp.waitFor { (dialog() as? AlertDialog)?.let { d -> TestApp.texts(d.window!!.decorView).any { it.startsWith("Hot Desk is booked for you") } } == true })
        // The booking lands on the server as a Sub for this package with the booking member as
        // contact.
        assertTrue(StubServer.db.subs.any { it.packageId == hotDesk && it.contact == ann._id })
        assertTrue(see(a, "${left - 1} packages left"))
        // branches filter the catalogue; the suite at Tech Park has payment off: Contact, and no booking
        val pager = shown<android.support.v4.view.ViewPager>(a).last()
        select(a, shown<Spinner>(a).last(), 1)
        assertTrue(TestApp.waitFor { look(a); pager.adapter!!.count == 3 })
        select(a, shown<Spinner>(a).last(), 3)
        assertTrue(TestApp.waitFor { look(a); pager.adapter!!.count == 4 })
        pager.currentItem = 3
        assertTrue(see(a, "Team Suite", "Contact"))
        button(a, "Contact").performClick()
        // Passes when the latest dialog is not showing, or when it shows without book_message, so
        // Contact never reaches the booking confirmation.
        assertFalse(dialog().isShowing && TestApp.texts(dialog().window!!.decorView).contains(a.getString(R.string.book_message)))
    }

    /**
     * One string per attached team row: the row's texts joined with no separator. For example, j83
     * expects a name, " @ Private Cabin" and "Remove" run together. Only children the RecyclerView
     * has laid out count, not the adapter's full size.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.rvTeam).let { rv -> look(a); (0 until rv.childCount).map { TestApp.texts(rv.getChildAt(it)).joinToString("") } }

    /** Opens the add-member dialog of My team on package [pos] with Inside or Outside, and submits. */
    private fun addTo(a: Activity, pos: Int, outside: Boolean = false): Dialog {
        a.findViewById<View>(R.id.ivAdd).performClick()
        val d = dialog()
        d.findViewById<Spinner>(R.id.spinnerDialog).setSelection(pos)
        if (outside) d.findViewById<RadioButton>(R.id.rbOutside).isChecked = true
        d.findViewById<View>(R.id.tvSubmit).performClick()
        return d
    }

    /** Taps the row of [name] in the member picker. */
    private fun pick(a: Activity, name: String) {
        // Lays out first so the picker's rows exist. The row view itself is clicked, matched by
        // any text equal to name, and first throws if that name is not in sight.
        val rv = a.findViewById<RecyclerView>(R.id.rvMembers)
        look(a)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { name in TestApp.texts(it) }.performClick()
    }

    @Test
    fun j83_myTeamByPackage() {
        val ben = TestApp.signUp("Ben"); val dan = TestApp.signUp("Dan")
        val ann = TestApp.member("Ann")
        holds(cabin, ann, ben)
        val desk = holds(hotDesk, dan, ann)
        val a = TestApp.open("MyTeam").get()
        assertTrue(TestApp.waitFor { rows(a).toSet() == setOf("${ben.userName} @ Private CabinRemove", "${dan.userName} @ Hot Desk") })
        val spinner = a.findViewById<Spinner>(R.id.spinner)
        assertEquals(listOf("All", "Private Cabin", "Hot Desk"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        select(a, spinner, 2)
        assertTrue(TestApp.waitFor { rows(a) == listOf("${dan.userName} @ Hot Desk") })
        // The new teammate is added on the server only; the screen learns of it through the
        // refresh below.
        val eve = TestApp.signUp("Eve"); desk.members += eve._id!!
        val swipe = a.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe)
        (swipe.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The Hot Desk filter still applies after the refresh: the desk's contact plus the new
        // teammate, two rows.
        assertTrue(TestApp.waitFor { rows(a).size == 2 && "${eve.userName} @ Hot Desk" in rows(a) })
        // Row 0 here is the desk contact's. A tap starts the profile screen with check=profile and
        // that user's id.
        a.findViewById<RecyclerView>(R.id.rvTeam).getChildAt(0).performClick()
        val profile = shadowOf(a).nextStartedActivity
        assertEquals("profile", profile.getStringExtra("check"))
        assertEquals(dan._id, profile.getStringExtra("userId"))
    }

    @Test
    fun j84_removeATeamMember() {
        val ben = TestApp.signUp("Ben")
        val ann = TestApp.member("Ann")
        val sub = holds(cabin, ann, ben)
        val a = TestApp.open("MyTeam").get()
        // Passes only when exactly one row shows and it carries both the teammate's name and
        // Remove.
        assertTrue(TestApp.waitFor { rows(a).singleOrNull()?.let { ben.userName!! in it && "Remove" in it } == true })
        button(a, "Remove").performClick()
        assertTrue(TestApp.texts(dialog().window!!.decorView).contains(a.getString(R.string.remove_member_message)))
        alertYes()
        assertTrue(TestApp.waitFor { rows(a).isEmpty() })
        // The contact's id remains, so members goes from [contact, teammate] to [contact].
        assertEquals(listOf(ann._id), sub.members)
    }

    @Test
    fun j85_addCommunityMembersToAPackage() {
        val ben = TestApp.signUp("Ben"); val cara = TestApp.signUp("Cara")
        val ann = TestApp.member("Ann")
        friends(ann, ben); friends(ann, cara)
        val sub = holds(cabin, ann, ben)
        val a = TestApp.open("MyTeam").get()
        assertTrue(TestApp.waitFor { rows(a).size == 1 })
        addTo(a, 0)
        assertTrue(see(a, cara.userName!!))
        assertFalse(ben.userName in look(a))
        pick(a, cara.userName!!)
        button(a, a.getString(R.string.invite_team)).performClick()
        assertTrue(TestApp.waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.member_add_event) })
        assertEquals(listOf(ann._id, ben._id, cara._id), sub.members)
        assertTrue(TestApp.waitFor { rows(a).size == 2 })
    }

    @Test
    fun j85_addMembersNeedsContactPersonFreeSeatsAndAFewPicks() {
        val dan = TestApp.signUp("Dan"); val ben = TestApp.signUp("Ben"); val cara = TestApp.signUp("Cara"); val eve = TestApp.signUp("Eve")
        val ann = TestApp.member("Ann")
        listOf(ben, cara, eve).forEach { friends(ann, it) }
        holds(hotDesk, dan, ann)
        holds("5b8f08000000000000000002", ann)
        holds(cabin, ann, dan)
        val a = TestApp.open("MyTeam").get()
        assertTrue(TestApp.waitFor { rows(a).isNotEmpty() })
        // A rejected submit leaves the dialog open and gives its reason as a toast; the dialog is
        // dismissed before the next try.
        assertTrue(addTo(a, 0).isShowing)
        assertEquals(a.getString(R.string.error_no_leader), ShadowToast.getTextOfLatestToast())
        dialog().dismiss()
        assertTrue(addTo(a, 1).isShowing)
        assertEquals(a.getString(R.string.error_no_seats), ShadowToast.getTextOfLatestToast())
        dialog().dismiss()
        addTo(a, 2)
        assertTrue(TestApp.waitFor { look(a).containsAll(listOf(ben.userName, cara.userName, eve.userName)) })
        button(a, a.getString(R.string.invite_team)).performClick()
        // Inviting with nothing picked shows error_select_members on screen.
        assertTrue(see(a, a.getString(R.string.error_select_members)))
        listOf(ben, cara, eve).forEach { pick(a, it.userName!!) }
        button(a, a.getString(R.string.invite_team)).performClick()
        assertTrue(see(a, "You can't select more than 2 members"))
    }

    @Test
    fun j86_inviteAnOutsidePerson() {
        val ben = TestApp.signUp("Ben")
        val ann = TestApp.member("Ann")
        val sub = holds(cabin, ann, ben)
        val a = TestApp.open("MyTeam").get()
        assertTrue(TestApp.waitFor { rows(a).size == 1 })
        addTo(a, 0, outside = true)
        assertTrue(see(a, "Invite"))
        a.findViewById<EditText>(R.id.etName).setText("Olga")
        a.findViewById<EditText>(R.id.etEmail).setText("olga@example.com")
        a.findViewById<EditText>(R.id.etNumber).setText("9876501234")
        a.findViewById<View>(R.id.tvInvite).performClick()
        assertTrue(TestApp.waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.mdg_invited_sucessfully) })
        assertTrue(a.isFinishing)
        // db.invites holds pairs of subscription id and email address.
        assertTrue(StubServer.db.invites.contains(sub._id to "olga@example.com"))
    }

    @Test
    fun j86_inviteChecksEachFieldInOrder() {
        val ben = TestApp.signUp("Ben")
        val ann = TestApp.member("Ann")
        val sub = holds(cabin, ann, ben)
        val a = TestApp.open("MyTeam").get()
        assertTrue(TestApp.waitFor { rows(a).size == 1 })
        addTo(a, 0, outside = true)
        assertTrue(see(a, "Invite"))
        val name = a.findViewById<EditText>(R.id.etName); val email = a.findViewById<EditText>(R.id.etEmail)
        val phone = a.findViewById<EditText>(R.id.etNumber)
        fun tap(n: String, e: String, p: String): String? {
            listOf(name, email, phone).forEach { it.error = null }
            name.setText(n); email.setText(e); phone.setText(p)
            a.findViewById<View>(R.id.tvInvite).performClick()
            return listOf(name, email, phone).mapNotNull { it.error?.toString() }.singleOrNull()
        }
        assertEquals(a.getString(R.string.name_cannot_empty), tap(" ", "x", "1"))
        assertEquals(a.getString(R.string.please_enter_your_email_addr), tap("Olga", "", "1"))
        assertEquals(a.getString(R.string.email_validation_msg), tap("Olga", "olga@", "1"))
        assertEquals(a.getString(R.string.phone_cannot_empty), tap("Olga", "olga@example.com", ""))
        assertEquals(a.getString(R.string.eror_valid_number), tap("Olga", "olga@example.com", "98x"))
        assertEquals(a.getString(R.string.eror_valid_number), tap("Olga", "olga@example.com", "0987654"))
        assertEquals(a.getString(R.string.length_msg), tap("Olga", "olga@example.com", "98765"))
        // None of the rejected forms reached the server.
        assertTrue(StubServer.db.invites.none { it.first == sub._id })
    }

    @Test
    fun j80_j83_noDataFromServerShowsEmptyLists() {
        TestApp.member("Ann")
        // myPackages appears twice because each screen below loads it once.
        val paths = listOf("user/myPackages", "user/myTeam", "user/listBranches", "user/myPackages")
        try {
            // The waits below need noData to become empty, so they rely on the stub dropping each
            // entry once it has answered that path.
            StubServer.noData += paths.take(2)
            val a = TestApp.open("MyTeam").get()
            assertTrue(TestApp.waitFor { look(a); StubServer.noData.isEmpty() && ShadowDialog.getShownDialogs().none { it.isShowing } })
            // With no packages, the filter spinner holds only its first entry.
            assertEquals(1, a.findViewById<Spinner>(R.id.spinner).count)
            StubServer.noData += paths.drop(2)
            val b = TestApp.open("myPlans").get()
            // My plans falls back to the empty animation when its answers carry no data.
            assertTrue(TestApp.waitFor { look(b); StubServer.noData.isEmpty() && b.findViewById<View>(R.id.animationView).isShown })
        } finally { StubServer.noData -= paths }
    }

    @Test
    fun j85_addWithNoPackageSaysOnlyTheContactPersonCan() {
        TestApp.member("Ann")
        val a = TestApp.open("MyTeam").get()
        assertTrue(TestApp.waitFor { look(a); ShadowDialog.getShownDialogs().none { it.isShowing } })
        a.findViewById<View>(R.id.ivAdd).performClick()
        dialog().findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals(a.getString(R.string.error_no_leader), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j85_leaveWhileTeamReloadsThenComeBack() {
        val ben = TestApp.signUp("Ben")
        val ann = TestApp.member("Ann")
        holds(cabin, ann, ben)
        val a = TestApp.open("MyTeam").get()
        assertTrue(TestApp.waitFor { rows(a).size == 1 })
        val swipe = a.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe)
        (swipe.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The picker opens while the refresh started just above may still be running.
        addTo(a, 0)
        // Runs the picker's fragment transaction at once, so rvMembers exists for the wait below.
        a.supportFragmentManager.executePendingTransactions()
        assertTrue(TestApp.waitFor { look(a); a.findViewById<View?>(R.id.rvMembers) != null && ShadowDialog.getShownDialogs().none { it.isShowing } })
        // Back leaves the picker; the team list must come back with its one row.
        a.onBackPressed()
        assertTrue(TestApp.waitFor { rows(a).size == 1 })
    }
}
