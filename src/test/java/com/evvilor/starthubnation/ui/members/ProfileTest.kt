/*
 * Robolectric tests that drive the profile screens against the in-process stub server. Each test
 * creates users and content through RetrofitClient.api, opens a screen through TestApp.open with a
 * "userId" extra, and polls with TestApp.waitFor until the asynchronous load has landed. It then
 * checks views, started intents and StubServer.db. The helpers at the bottom wrap the API calls
 * that seed posts and communities, and openEdit walks from the member's own profile into
 * EditProfileFragment.
 */
package com.evvilor.starthubnation.ui.members

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BlurMaskFilter
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.TestApp
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.stories.StoriesDataApi
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.customviews.ImageViewerFragment
import com.evvilor.starthubnation.ui.home.profile.ProfileDetailFragment
import com.evvilor.starthubnation.ui.home.profile.editprofile.EditProfileFragment
import com.evvilor.starthubnation.ui.members.Screens.frag
import com.evvilor.starthubnation.ui.members.Screens.pick
import com.evvilor.starthubnation.ui.members.Screens.row
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Member profiles, their communities and events, editing one's own profile, the image viewer (J23-J26). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun fresh() {
        TestApp.server
        // Counts such as db.files.size in j25 are absolute, so they hold only because the stub
        // store is reset before every test.
        StubServer.reset()
    }

    @Test
    fun j23_profileWithPostsAndContactsBlurredUntilConnected() {
        // Registers through the API rather than TestApp.signUp so the designation and business
        // name are known values; the nanoTime suffix makes the email different on each run.
        val bea = RetrofitClient.api.apiRegister(hashMapOf("countryCode" to "+91", "phoneNumber" to "9876543210", "key" to "k",
                "userName" to "Bea", "businessName" to "Acme", "designation" to "Designer", "email" to "bea${System.nanoTime()}@example.com",
                "password" to "secret1", "deviceType" to "ANDROID", "deviceToken" to "")).execute().body()!!.data!!
        post(bea, "Hello from Bea")
        val me = TestApp.member("Me")
        // Bea sends the connection request to the viewer with status "1", which is what puts the
        // accept and reject buttons on her profile.
        RetrofitClient.api.apiConnect("bearer ${bea.accessToken}", hashMapOf("key" to "k", "userId" to me._id!!, "status" to "1")).execute()
        val profile = TestApp.open("profile") { putExtra("userId", bea._id) }
        val a = profile.get()
        assertTrue(TestApp.waitFor { text(a, R.id.tvUserName) == bea.userName })
        assertEquals("Designer @ Acme", text(a, R.id.tvPosiitionCompany))
        val posts = a.findViewById<RecyclerView>(R.id.rvPosts)
        assertTrue(TestApp.texts(row(posts, 0)).contains("Hello from Bea"))
        val email = a.findViewById<TextView>(R.id.tvEmail)
        // Until the request is accepted, contact details are drawn with a blur mask filter rather
        // than hidden.
        assertTrue(email.paint.maskFilter is BlurMaskFilter)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvEdit).visibility)
        a.findViewById<View>(R.id.tvAccept).performClick()
        // Accepting hides the accept/reject row, and the same tvEdit view then reads "Remove".
        assertTrue(TestApp.waitFor { a.findViewById<View>(R.id.llAcceptReject).visibility == View.GONE })
        assertEquals("Remove", text(a, R.id.tvEdit))
        assertNull(email.paint.maskFilter)
        // Once connected, the email becomes a link: the first URLSpan on its text carries a
        // mailto: URL with Bea's address.
        assertEquals("mailto:${bea.email}", (email.text as Spanned).getSpans(0, email.length(), URLSpan::class.java)[0].url)
        assertEquals(1, posts.adapter!!.itemCount)
        // Sharing writes the post image through the content resolver, so the storage permission is
        // granted and an output stream is registered for this content URI to receive the write in
        // the test environment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(a.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), java.io.ByteArrayOutputStream())
        row(posts, 0).findViewById<View>(R.id.ivShare).performClick()
        // The started activity is a chooser; the send intent it offers is wrapped inside it under
        // EXTRA_INTENT.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        profile.destroy()
    }

    @Test
    fun j24_memberCommunitiesAndEvents() {
        val bea = TestApp.signUp("Bea")
        val other = TestApp.signUp("Olga")
        community(bea, "Bea's club")
        community(other, "Other club")
        // The date is sent as epoch milliseconds one day ahead (86,400,000 ms), so it lies in the
        // future.
        RetrofitClient.api.apiAddEvent("bearer ${bea.accessToken}", hashMapOf("key" to "k", "name" to "Bea's meetup", "description" to "Talk",
                "venue" to "Hall", "date" to "${System.currentTimeMillis() + 86_400_000}", "original" to img(), "thumbnail" to img())).execute()
        TestApp.member("Me")
        val profile = TestApp.open("profile") { putExtra("userId", bea._id) }
        assertTrue(TestApp.waitFor { text(profile.get(), R.id.tvUserName) == bea.userName })
        // Bea came from TestApp.signUp, whose data leaves the designation empty here, so the line
        // starts with a space before "@".
        assertTrue(text(profile.get(), R.id.tvPosiitionCompany).startsWith(" @ Biz "))
        profile.get().findViewById<View>(R.id.tvViewCommunities).performClick()
        var intent = shadowOf(profile.get()).nextStartedActivity
        val communities = Robolectric.buildActivity(BaseActivity::class.java, intent).setup()
        assertEquals("Community", text(communities.get(), R.id.tvTitle))
        val grid = communities.get().findViewById<RecyclerView>(R.id.rvData)
        // Olga's club was created too, so a count of exactly 1 shows the list holds only Bea's
        // communities.
        assertTrue(TestApp.waitFor { grid.adapter?.itemCount == 1 })
        assertEquals("Bea's club", text(row(grid, 0), R.id.tvCommunityName))
        profile.get().findViewById<View>(R.id.tvViewEvents).performClick()
        intent = shadowOf(profile.get()).nextStartedActivity
        // Both links start the same BaseActivity host, and the "check" extra selects which screen
        // it shows.
        assertEquals("events", intent.getStringExtra("check"))
        val events = Robolectric.buildActivity(BaseActivity::class.java, intent).setup()
        assertTrue(TestApp.waitFor { TestApp.texts(events.get()).contains("Bea's meetup") })
        events.destroy()
        communities.destroy()
        profile.destroy()
    }

    @Test
    fun j25_editOwnProfileWithAvatarAndCover() {
        val me = TestApp.member("Me")
        val edit = openEdit(me)
        val a = edit.get()
        assertEquals(me.userName, field(a, R.id.etName).text.toString())
        assertTrue(!field(a, R.id.etEmail).isEnabled)
        // withIndex gives n = 0 for the avatar and n = 1 for the cover, so after each pick exactly
        // n + 1 files must be stored.
        for ((n, id) in listOf(R.id.ivUserImage, R.id.ivCoverPic).withIndex()) {
            pick(a, id)
            // Taken right after the pick, so this is the dialog shown for that upload; waiting for
            // it to close keeps the two uploads from overlapping.
            val loader = ShadowDialog.getLatestDialog()
            assertTrue(TestApp.waitFor { StubServer.db.files.size == n + 1 && !loader.isShowing })
        }
        field(a, R.id.etName).setText("New Name")
        field(a, R.id.etPosition).setText("CTO")
        field(a, R.id.etBussinesName).setText("NewCo")
        field(a, R.id.etWebsite).setText("https://new.example")
        field(a, R.id.etBio).setText("Builds things")
        a.findViewById<View>(R.id.tvSave).performClick()
        // Saving returns to ProfileDetailFragment, and the wait passes once its name shows the
        // saved value.
        assertTrue(TestApp.waitFor { a.frag<ProfileDetailFragment>()?.view?.let { text(it, R.id.tvUserName) } == "New Name" })
        val user = StubServer.db.users.getValue(me._id!!)
        assertEquals("CTO", user.designation)
        // The two uploads must land in separate fields, so image and cover are both set and
        // differ.
        assertTrue(user.image != null && user.cover != null && user.image != user.cover)
        // The saved name also reaches the locally cached SignUpData stored under USER_DATA.
        assertEquals("New Name", PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)!!.userName)
        edit.destroy()
    }

    @Test
    fun j25_rules_validationMessagesInOrder() {
        val me = TestApp.member("Me")
        val a = openEdit(me).get()
        val save = a.findViewById<View>(R.id.tvSave)
        // Each call taps Save, expects the given error on the given field, then fills in a value
        // and clears the error so the next tap can get further. The messages are therefore
        // expected one field at a time, in the order of the calls below.
        fun check(id: Int, value: String, msg: Int) {
            save.performClick()
            assertEquals(a.getString(msg), field(a, id).error?.toString())
            field(a, id).setText(value)
            field(a, id).error = null
        }
        listOf(R.id.etName, R.id.etBussinesName, R.id.etPosition, R.id.etNumber, R.id.etWebsite).forEach { field(a, it).setText("") }
        check(R.id.etName, "New", R.string.name_cannot_empty)
        check(R.id.etBussinesName, "Co", R.string.bus_name_cannot_empty)
        check(R.id.etPosition, "CTO", R.string.position_name_cannot_empty)
        // Number trace: empty gives phone_cannot_empty, "12ab" and "0987654" each give
        // eror_valid_number, and "98765" gives length_msg. "987654" then passes, and the website
        // check runs.
        check(R.id.etNumber, "12ab", R.string.phone_cannot_empty)
        check(R.id.etNumber, "0987654", R.string.eror_valid_number)
        check(R.id.etNumber, "98765", R.string.eror_valid_number)
        check(R.id.etNumber, "987654", R.string.length_msg)
        check(R.id.etWebsite, "https://co.example", R.string.invalid_web_url)
        // The condition is never true, so this only lets time pass for any request a Save tap
        // might have started.
        TestApp.waitFor(1) { false }
        // No tap ever had all fields valid, so the stored name must still be the original.
        assertEquals(me.userName, StubServer.db.users.getValue(me._id!!).userName)
    }

    @Test
    fun j26_photoOpensFullScreen() {
        val bea = TestApp.signUp("Bea")
        RetrofitClient.api.apiEditProfile("bearer ${bea.accessToken}", hashMapOf("key" to "k", "userName" to bea.userName!!,
                "original" to img(), "thumbnail" to img())).execute()
        TestApp.member("Me")
        val profile = TestApp.open("profile") { putExtra("userId", bea._id) }
        assertTrue(TestApp.waitFor { text(profile.get(), R.id.tvUserName) == bea.userName })
        // The avatar was set above through apiEditProfile; tapping it passes that URL to the
        // viewer in the "imageUrl" extra.
        profile.get().findViewById<View>(R.id.ivUserImage).performClick()
        val intent = shadowOf(profile.get()).nextStartedActivity
        assertEquals(img(), intent.getStringExtra("imageUrl"))
        val viewer = Robolectric.buildActivity(BaseActivity::class.java, intent).setup()
        assertTrue(viewer.get().frag<ImageViewerFragment>() != null)
        val image = viewer.get().findViewById<ImageView>(R.id.ivImage)
        // The image loads asynchronously, so the wait ends only once a drawable is set.
        assertTrue(TestApp.waitFor { image.drawable != null })
        viewer.destroy()
        profile.destroy()
    }

    /**
     * Fixed upload URL on the stub server, used as both original and thumbnail wherever an image
     * is required.
     */
    private fun img() = "${StubServer.baseUrl}uploads/c-3366CC.png"

    private fun post(user: SignUpData, text: String) {
        RetrofitClient.api.apiPost("bearer ${user.accessToken}", StoriesDataApi().apply { description = text; type = "2" }).execute()
    }

    private fun community(user: SignUpData, name: String) {
        RetrofitClient.api.apiCreateCommunity("bearer ${user.accessToken}", hashMapOf("key" to "k", "name" to name,
                "description" to "About $name", "original" to img(), "thumbnail" to img())).execute()
    }

    /**
     * Waits for the member's own profile to load with tvEdit reading "Edit profile", taps it, and
     * waits for EditProfileFragment's view to exist. It returns the controller so callers can
     * destroy it.
     */
    private fun openEdit(me: SignUpData) = TestApp.open("profile") { putExtra("userId", me._id) }.also {
        assertTrue(TestApp.waitFor { text(it.get(), R.id.tvEdit) == "Edit profile" })
        it.get().findViewById<View>(R.id.tvEdit).performClick()
        assertTrue(TestApp.waitFor { it.get().frag<EditProfileFragment>()?.view != null })
    }

    private fun field(a: Activity, id: Int) = a.findViewById<EditText>(id)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * View-scoped lookup used for RecyclerView rows and fragment views; it delegates to
     * Screens.text.
     */
    private fun text(v: View, id: Int) = Screens.text(v, id)
}
