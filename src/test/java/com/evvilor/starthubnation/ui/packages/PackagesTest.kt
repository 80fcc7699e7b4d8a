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
    private val hotDesk = "5b8f08000000000000000001"
    private val cabin = "5b8f08000000000000000003"
    private val suite = "5b8f08000000000000000004"

    /** A package held on the server with [contact] as its contact person and [others] in its team. */
    private fun holds(pkg: String, contact: SignUpData, vararg others: SignUpData): Sub {
        val k = StubServer.db.seed.packages.first { it._id == pkg }
        return Sub(newId(), pkg, contact._id!!, k.billingCycle, k.price, System.currentTimeMillis() + 86_400_000L, k.branchId)
                .also { s -> s.members += others.map { it._id!! }; StubServer.db.subs += s }
    }

    private fun friends(a: SignUpData, b: SignUpData) { StubServer.db.friends += StubServer.db.fk(a._id!!, b._id!!) }

    /** Lays the screen out as the window would and lists what shows. */
    private fun look(a: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val root = a.window.decorView
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return TestApp.texts(a)
    }

    private fun see(a: Activity, vararg t: String) = TestApp.waitFor { look(a).containsAll(t.toList()) }

    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun alertYes() = (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    private fun select(a: Activity, spinner: Spinner, pos: Int) { spinner.setSelection(pos); look(a) }

    @Test
    fun j80_myPackagesByBranch() {
        val ann = TestApp.member("Ann")
        holds(suite, ann)
        val a = TestApp.open("myPlans").get()
        assertTrue(see(a, "Team Suite", "10 seats", "1 seats filled", "65000", "Private meeting room"))
        assertTrue(look(a).any { it.startsWith("Expire on : ") })
        val spinner = a.findViewById<Spinner>(R.id.spinner)
        assertEquals(listOf("All", "Central", "Riverside", "Tech Park"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        select(a, spinner, 1)
        assertTrue(TestApp.waitFor { look(a); a.findViewById<View>(R.id.animationView).visibility == View.VISIBLE })
        select(a, spinner, 3)
        assertTrue(see(a, "Team Suite"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.animationView).visibility)
    }

    private fun button(a: Activity, text: String): View {
        look(a)
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(a.window.decorView)!!
    }

    @Test
    fun j81_renewPackageAsContactPerson() {
        val ann = TestApp.member("Ann")
        val sub = holds(cabin, ann)
        val before = sub.expiry
        val a = TestApp.open("myPlans").get()
        assertTrue(see(a, "Private Cabin", "Renew"))
        button(a, "Renew").performClick()
        assertTrue((dialog() as AlertDialog).isShowing)
        alertYes()
        assertTrue(TestApp.waitFor { (dialog() as? AlertDialog)?.let { d -> d.isShowing && TestApp.texts(d.window!!.decorView).any { it.startsWith("Private Cabin is renewed until") } } == true })
        assertTrue(sub.expiry > before)
        // a member who is not the contact person gets no renew button
        val ben = TestApp.member("Ben")
        sub.members += ben._id!!
        val b = TestApp.open("myPlans").get()
        assertTrue(see(b, "Private Cabin"))
        assertFalse("Renew" in look(b))
    }

    @Test
    fun j82_chooseAndBookAPackage() {
        val ann = TestApp.member("Ann")
        val a = TestApp.open("myPlans").get()
        assertTrue(TestApp.waitFor { look(a); a.findViewById<View>(R.id.animationView).isShown })
        a.findViewById<View>(R.id.tvSkip).performClick()
        assertTrue(see(a, "Choose a package", "Hot Desk", "4999", "1 seats"))
        val left = StubServer.db.seed.packages.first { it._id == hotDesk }.packageLeft
        assertTrue(look(a).contains("$left packages left"))
        button(a, "Choose").performClick()
        alertYes()
        assertTrue(TestApp.waitFor { (dialog() as? AlertDialog)?.let { d -> TestApp.texts(d.window!!.decorView).any { it.startsWith("Hot Desk is booked for you") } } == true })
        assertTrue(StubServer.db.subs.any { it.packageId == hotDesk && it.contact == ann._id })
        assertTrue(see(a, "${left - 1} packages left"))
        // the suite at Tech Park has payment off: its button says Contact and books nothing
        val spinners = mutableListOf<Spinner>()
        fun all(v: View) { if (v is Spinner && v.isShown) spinners += v; (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).forEach { all(g.getChildAt(it)) } } }
        all(a.window.decorView)
        select(a, spinners.last(), 3)
        assertTrue(see(a, "Team Suite", "Contact"))
        button(a, "Contact").performClick()
        assertFalse(dialog().isShowing && TestApp.texts(dialog().window!!.decorView).contains(a.getString(R.string.book_message)))
    }
}
