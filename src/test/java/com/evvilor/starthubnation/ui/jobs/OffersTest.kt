/*
 * Robolectric tests of the offer category grid and of each category's offer list, served by
 * StubServer to a guest. category() taps a tile and builds a fresh activity of the same class from
 * the intent that tap started; row() forces a layout so bound rows can be read. Tests that replace
 * seed.offerCategories restore it in finally. Others use StubServer.noData to get replies without
 * data, leave mid-request, then wait so that late answers arrive after destroy.
 */
package com.evvilor.starthubnation.ui.jobs

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.TestApp.end
import com.evvilor.starthubnation.TestApp.offline
import com.evvilor.starthubnation.TestApp.pull
import com.evvilor.starthubnation.TestApp.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.Offer
import stubs.server.OfferCat
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class OffersTest {
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i); rv.measure(exactly(1080), exactly(1920)); rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun offers() = TestApp.open("offers").get().let { it to it.findViewById<RecyclerView>(R.id.rvOrderHistory) }

    /** Opens a category as its grid tile does. */
    private fun category(a: Activity, rv: RecyclerView, i: Int): Pair<Activity, RecyclerView> {
        row(rv, i).performClick()
        val intent = shadowOf(a).nextStartedActivity
        // The category screen is the same activity class, built from the intent the tile started.
        val b = Robolectric.buildActivity(a.javaClass, intent).setup().get()
        return b to b.findViewById(R.id.rvOrderHistory)
    }

    @Test
    fun j70_offerCategoriesInTwoColumns() {
        TestApp.guest()
        val names = StubServer.db.seed.offerCategories.map { it.name }
        val (a, rv) = offers()
        assertTrue(until { rv.adapter!!.itemCount == names.size })
        // Categories sit in a two-column grid, and each tile holds only its name.
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        assertEquals(names, names.indices.map { TestApp.texts(row(rv, it)).single() })
        assertTrue(a.getString(R.string.no_offers_available) !in TestApp.texts(a))
    }

    @Test
    fun j71_offersOfACategoryAndGetOffer() {
        TestApp.guest()
        val cat = StubServer.db.seed.offerCategories[0]
        val (a, rv) = offers()
        assertTrue(until { rv.adapter!!.itemCount > 0 })
        val (b, list) = category(a, rv, 0)
        assertTrue(until { list.adapter!!.itemCount == cat.offers.size })
        assertTrue(cat.name in TestApp.texts(b))
        val first = cat.offers[0]
        val r = row(list, 0)
        // An offer row reads sponsor name, offer name, description and the Get offer label;
        // tapping Get offer only shows a toast.
        assertEquals(listOf(first.sponserName, first.name, first.description, "Get offer"), TestApp.texts(r))
        r.findViewById<View>(R.id.tvGet).performClick()
        assertEquals("Please contact admin for complete details", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyCategoriesAndEmptyCategorySayNoOffers() {
        TestApp.guest()
        val seed = StubServer.db.seed
        val cats = seed.offerCategories
        try {
            seed.offerCategories = listOf()
            val (a, _) = offers()
            assertTrue(until { a.getString(R.string.no_offers_available) in TestApp.texts(a) })
            // A single category with no offers: its tile must still open a category screen, and
            // that screen must show no_offers_available.
            seed.offerCategories = listOf(OfferCat("5b8f04000000000000000099", "Books"))
            val (c, rv) = offers()
            assertTrue(until { rv.adapter!!.itemCount == 1 })
            val (b, _) = category(c, rv, 0)
            assertTrue(until { b.getString(R.string.no_offers_available) in TestApp.texts(b) })
        } finally {
            seed.offerCategories = cats
        }
    }

    @Test
    fun noCategoryListSaysNoOffers_leavingBeforeTheAnswerIsQuiet() {
        TestApp.guest()
        StubServer.noData += "user/OfferCategory"
        val c = TestApp.open("offers")
        val a = c.get()
        assertTrue(until { a.getString(R.string.no_offers_available) in TestApp.texts(a) })
        TestApp.away(a)
        // Popping the back stack loads the categories again, and leaving right after must not fail
        // when that answer arrives.
        a.supportFragmentManager.popBackStackImmediate() // the categories load again
        a.onBackPressed()
        c.pause().stop().destroy()
        // A wait whose condition never holds gives pending replies time to arrive after destroy.
        TestApp.waitFor(1) { false }
    }

    @Test
    fun offersOfACategory_noList_offlinePaging_leavingDuringAPull() {
        TestApp.guest()
        val seed = StubServer.db.seed
        val cats = seed.offerCategories
        try {
            // Twenty-one offers fill a first page of 20 and leave one offer for the next page.
            seed.offerCategories = listOf(OfferCat("5b8f04000000000000000098", "Books", offers = List(21) { Offer("o$it", "Offer $it") }))
            StubServer.noData += "user/listOffers"
            // Opens the listing directly, with the catId and name extras a tile would pass.
            val c = TestApp.open("offersListing") { putExtra("catId", "5b8f04000000000000000098"); putExtra("name", "Books") }
            val a = c.get()
            val rv = a.findViewById<RecyclerView>(R.id.rvOrderHistory)
            val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe)
            assertTrue(until { a.getString(R.string.no_offers_available) in TestApp.texts(a) })
            pull(swipe)
            // Even with listOffers in noData, the pull is expected to bring in the first page of
            // 20.
            assertTrue(until { rv.adapter!!.itemCount == 20 })
            // Scrolling to the end while offline must leave the spinner stopped; back online, the
            // same scroll loads the 21st offer.
            offline { end(rv); assertFalse(swipe.isRefreshing) }
            end(rv)
            assertTrue(until { rv.adapter!!.itemCount == 21 })
            pull(swipe)
            // Leaving while the last pull is still loading must not fail once its answer arrives.
            a.onBackPressed()
            c.pause().stop().destroy()
            TestApp.waitFor(1) { false }
        } finally {
            seed.offerCategories = cats
        }
    }
}
