/*
 * Tests for ordering: the menu with stock limits and a running cart, checkout that places an
 * order, order history with cancelling, and the empty, offline and paging cases of both lists.
 * Screens open through open, which records each controller so close can tear them all down after
 * the test. row scrolls, measures and lays out a RecyclerView so a row's views exist before they
 * are read or tapped. Orders for the history tests are placed directly through RetrofitClient.api
 * by order and then looked up in StubServer.db.
 */
package com.evvilor.starthubnation.ui.orders

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.end
import com.evvilor.starthubnation.TestApp.offline
import com.evvilor.starthubnation.TestApp.pull
import com.evvilor.starthubnation.TestApp.until
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.home.orders.checkout.CheckoutFragment
import com.evvilor.starthubnation.utils.PrefsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.Order
import stubs.server.Product
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private val db get() = StubServer.db
    /**
     * Controllers of every screen opened during a test, kept in opening order for close.
     */
    private val opened = mutableListOf<ActivityController<BaseActivity>>()
    private fun open(check: String) = TestApp.open(check).also { opened += it }.get()

    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private fun RecyclerView.row(i: Int): View {
        // Scrolls first so the row is bound, then measures and lays out at a fixed 1080×1920
        // because nothing is laid out on its own in the test; without this the view holder lookup
        // returns null.
        scrollToPosition(i)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * The most recent dialog that is still showing and contains the given view id, or null if
     * there is none.
     */
    private fun dialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
    private fun message(d: Dialog?) = d?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    /**
     * True if the resource's text appears anywhere among the activity's view texts, which is how
     * short-lived messages are checked.
     */
    private fun shows(a: Activity, res: Int) = a.getString(res) in TestApp.texts(a)

    /**
     * Waits for the seeded menu of 8 products before returning the list.
     */
    private fun menu(a: Activity) = a.findViewById<RecyclerView>(R.id.rvData).also { rv -> assertTrue(until { rv.adapter!!.itemCount == 8 }) }
    private fun checkout(a: AppCompatActivity): View {
        assertTrue(until { a.supportFragmentManager.fragments.any { it is CheckoutFragment && it.view != null } })
        return a.supportFragmentManager.fragments.first { it is CheckoutFragment }.view!!
    }

    /** An order placed through the app's own API: product index (in the seed) to quantity. */
    private fun order(u: SignUpData, vararg items: Pair<Int, Int>): Order {
        // Builds a JSON array such as [{"productId":"…","quantity":"2","price":"1"}] from pairs of
        // seed index and quantity; price and netAmount are sent as a flat "1".
        val json = items.joinToString(",", "[", "]") { (i, q) -> """{"productId":"${db.seed.products[i]._id}","quantity":"$q","price":"1"}""" }
        RetrofitClient.api.apiPlaceOrder("bearer ${u.accessToken}", hashMapOf("key" to "k", "netAmount" to "1", "products" to json)).execute()
        // The server's record of the order, taken as this user's latest.
        return db.orders.last { it.userId == u._id }
    }

    @Test
    fun j65_productsWithStock_addAndRemoveUpToStock_cartCountAndTotal() {
        TestApp.member()
        val a = open("orderMenu")
        val rv = menu(a)
        assertEquals(listOf("Coffee", "Freshly brewed filter coffee.", "₹ 2.5"), listOf(R.id.tvName, R.id.tvPack, R.id.tvPrice).map { rv.row(0).text(it) })
        val juice = rv.row(6)
        // Row 6 is out of stock: its price text says so, its row is dimmed to alpha 0.2, and
        // tapping add leaves the cart count at 0.
        assertEquals("Out of stock" to 0.2f, juice.text(R.id.tvPrice) to juice.findViewById<View>(R.id.rlClick).alpha)
        juice.tap(R.id.rlAdd)
        assertEquals("0", a.findViewById<View>(R.id.rlBottom).text(R.id.tvCartCount))
        assertEquals("3 left", rv.row(5).text(R.id.tvLeft))
        // Row 5 has 3 left, so four taps add only 3 and the counter shows "0 left".
        repeat(4) { rv.row(5).tap(R.id.rlAdd) }
        assertEquals("3" to "0 left", rv.row(5).text(R.id.tvText) to rv.row(5).text(R.id.tvLeft))
        repeat(3) { rv.row(0).tap(R.id.rlAdd) }
        rv.row(0).tap(R.id.rlMinus); rv.row(0).tap(R.id.rlMinus)
        assertEquals("1", rv.row(0).text(R.id.tvText))
        // The cart count is the number of distinct products, not units. Coffee ×1 at ₹2.5 plus row
        // 5 ×3 makes ₹8.50, so row 5 costs ₹2.00 each, and two products give a count of 2.
        assertEquals("2" to "₹ 8.50", a.findViewById<TextView>(R.id.tvCartCount).text.toString() to a.findViewById<TextView>(R.id.tvTotal).text.toString())
        rv.row(0).tap(R.id.rlMinus)
        // Dropping Coffee to zero hides its minus button; the total falls to 3 × ₹2.00 = ₹6.00 and
        // the count to 1.
        assertEquals(View.GONE, rv.row(0).findViewById<View>(R.id.rlMinus).visibility)
        assertEquals("1" to "₹ 6.00", a.findViewById<TextView>(R.id.tvCartCount).text.toString() to a.findViewById<TextView>(R.id.tvTotal).text.toString())
    }

    @Test
    fun j66_checkoutPlacesOrderWithNote() {
        val me = TestApp.member()
        val a = open("orderMenu")
        val rv = menu(a)
        repeat(2) { rv.row(0).tap(R.id.rlAdd) }
        rv.row(7).tap(R.id.rlAdd)
        a.findViewById<View>(R.id.rlBottom).performClick()
        val v = checkout(a)
        // 2 Coffee plus 1 Mineral water: "2 items" counts lines, and ₹6.00 = 2 × ₹2.5 + ₹1.00 by
        // the totals asserted here.
        assertEquals("2 items" to "₹ 6.00", v.text(R.id.tvItems) to v.text(R.id.tvTotal))
        assertEquals(listOf("Coffee", "Mineral water"), (0..1).map { v.findViewById<RecyclerView>(R.id.rvCheckout).row(it).text(R.id.tvName) })
        v.findViewById<EditText>(R.id.etNote).setText("No sugar, please")
        v.tap(R.id.tvPlaceOrder)
        // Success is a dialog whose message is msg_order; its positive button makes the menu
        // activity finish.
        assertTrue(until { message(dialogWith(android.R.id.message)) == a.getString(R.string.msg_order) })
        val o = db.orders.single { it.userId == me._id }
        assertEquals(listOf(2, 1) to "No sugar, please", o.lines.map { it.quantity } to o.notes)
        assertEquals(6.0, o.netAmount, 0.001)
        (dialogWith(android.R.id.message) as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(until { a.isFinishing })
    }

    @Test
    fun j66_emptyCartBeforeAndAtPlaceOrder_guestGated() {
        val me = TestApp.member()
        val a = open("orderMenu")
        val rv = menu(a)
        a.findViewById<View>(R.id.rlBottom).performClick()
        // The empty-cart message must appear and then go away by itself.
        assertTrue(until { shows(a, R.string.error_empty_cart) })
        assertTrue(until { !shows(a, R.string.error_empty_cart) })
        rv.row(0).tap(R.id.rlAdd)
        a.findViewById<View>(R.id.rlBottom).performClick()
        val v = checkout(a)
        // Reducing the only item to zero inside checkout leaves a ₹0.00 total, and placing the
        // order is refused with the same message and no stored order.
        v.findViewById<RecyclerView>(R.id.rvCheckout).row(0).tap(R.id.rlMinus)
        assertEquals("₹ 0.00", v.text(R.id.tvTotal))
        v.tap(R.id.tvPlaceOrder)
        assertTrue(until { shows(a, R.string.error_empty_cart) })
        assertTrue(db.orders.none { it.userId == me._id })

        // Clears the member's session and continues as a guest, whose cart button must show the
        // login dialog instead.
        PrefsManager.get().removeAll(); TestApp.guest()
        val g = open("orderMenu")
        g.findViewById<View>(R.id.rlBottom).performClick()
        assertTrue("guest dialog", dialogWith(R.id.tvLogin) != null)
    }

    @Test
    fun j67_orderHistoryStatusesAndCancelPendingOrder() {
        val me = TestApp.member()
        val done = order(me, 0 to 1)
        val pending = order(me, 7 to 2)
        // The status is changed directly on the stored order; 3 shows as Delivered, with no cancel
        // action.
        done.status = 3
        val a = open("orderHistory")
        val rv = a.findViewById<RecyclerView>(R.id.rvOrderHistory)
        // The list shows the newest first, so the pending order is row 0.
        assertTrue(until { rv.adapter!!.itemCount == 2 })
        val top = TestApp.texts(rv.row(0))
        assertTrue(top.toString(), top.containsAll(listOf("#${pending.number}", "Pending", "2 x Mineral water", "₹ 2.0", "Cancel order")))
        val old = TestApp.texts(rv.row(1))
        assertTrue(old.toString(), old.containsAll(listOf("#${done.number}", "Delivered", "1 x Coffee")) && "Cancel order" !in old)
        rv.row(0).tap(R.id.tvCancel)
        val ask = dialogWith(android.R.id.message) as AlertDialog
        assertEquals(a.getString(R.string.order_message), message(ask))
        // Confirming cancels on the server (status becomes 4), shows a confirmation with the order
        // number, and updates the row in place.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(until { "Your order with ${pending.number} has been canceled successfully." in TestApp.texts(a) })
        assertEquals("Canceled", rv.row(0).text(R.id.tvStatus))
        assertEquals(View.GONE, rv.row(0).findViewById<View>(R.id.tvCancel).visibility)
        assertEquals(4, pending.status)
    }

    @Test
    fun j65_noProductList_offlinePagingResumes() {
        TestApp.member()
        val products = db.seed.products
        try {
            // The first getProducts answer is empty; the wait requires that entry to be used up,
            // and the pause gives the screen time to show nothing.
            StubServer.noData += "user/getProducts"
            val a = open("orderMenu")
            assertTrue(until { "user/getProducts" !in StubServer.noData })
            TestApp.waitFor(1) { false }
            assertEquals(0, a.findViewById<RecyclerView>(R.id.rvData).adapter!!.itemCount)
            // 21 products make one full page of 20 plus one more; the original seed is put back in
            // finally even when an assertion fails.
            db.seed.products = List(21) { Product("p$it", "Snack $it", "", 1.0, 5) }
            val rv = open("orderMenu").findViewById<RecyclerView>(R.id.rvData)
            assertTrue(until { rv.adapter!!.itemCount == 20 })
            // An end reached offline loads nothing, and the next one online brings in the 21st
            // product.
            offline { end(rv) }
            end(rv)
            assertTrue(until { rv.adapter!!.itemCount == 21 })
        } finally {
            db.seed.products = products
        }
    }

    @Test
    fun j67_noOrderList_offlinePagingAndPullStop_answerAfterTheViewWentAway() {
        val me = TestApp.member()
        // The first myOrders answer is empty, so the no-orders text shows; 21 orders are placed
        // afterwards, and a pull loads the first 20.
        StubServer.noData += "user/myOrders"
        val a = open("orderHistory")
        assertTrue(until { shows(a, R.string.no_order_available) })
        repeat(21) { order(me, 0 to 1) }
        val rv = a.findViewById<RecyclerView>(R.id.rvOrderHistory)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe)
        pull(swipe)
        assertTrue(until { rv.adapter!!.itemCount == 20 })
        // While offline, neither reaching the end nor pulling may add rows or leave the spinner
        // on.
        offline { end(rv); assertFalse(swipe.isRefreshing) }
        end(rv)
        assertTrue(until { rv.adapter!!.itemCount == 21 })
        offline { pull(swipe); assertFalse(swipe.isRefreshing) }
        pull(swipe)
        // The last pull is answered while the view is away; after popping back, the list shows the
        // first page of 20.
        TestApp.away(a)
        TestApp.waitFor(1) { false }
        a.supportFragmentManager.popBackStackImmediate()
        assertTrue(until { a.findViewById<RecyclerView>(R.id.rvOrderHistory).adapter!!.itemCount == 20 })
    }
}
