/*
 * Home screen of the app: it shows a pager of home sections, and a navigation drawer whose entries
 * open other screens, most of them through BaseActivity with a "check" extra naming the screen. On
 * creation it registers a "showRedDot" receiver, attaches the presenter, builds the pager over the
 * shared homeData list and wires every click to onClick. It then connects the chat socket if the
 * user is logged in, and routes any push-notification extras to a target screen. Each onResume
 * reloads the stored profile and asks HomePresenter for home data. The presenter answers through
 * the HomeContract.View callbacks, which refill homeData in place and toggle drawer entries. Login
 * state is read throughout as PrefsManager LOGIN_STATUS equal to 1.
 */
package com.evvilor.starthubnation.ui.home

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.NewArray
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.socket.SocketManager
import com.evvilor.starthubnation.socket.UserChatSocket
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.chat.chatonetoone.ChatOneToOneActivity
import com.evvilor.starthubnation.ui.home.chat.managerchat.ManagerChatActivity
import com.evvilor.starthubnation.ui.home.members.innermembers.search.SearchActivity
import com.evvilor.starthubnation.ui.home.policy.PolicyViewActivity
import com.evvilor.starthubnation.ui.home.webview.WebViewActivity
import com.evvilor.starthubnation.ui.loginsignup.LoginSignUpActivity
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.clearAllNotifications
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.getPlaceHolder
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.ResponseBody
import java.util.ArrayList

/**
 * Implements HomeContract.View so HomePresenter can report loading state, errors and results, and
 * acts as the one OnClickListener for every drawer and dashboard view, dispatching by view id in
 * onClick.
 */
class HomeActivity : AppCompatActivity(), View.OnClickListener, HomeContract.View {

    /**
     * Last response from apiSuccess, null until the first success; settings, policy and contact-us
     * intents read their content strings from it.
     */
    private var data: SignUpData? = null
    private var loadingBox: LoadingDialog? = null
    /**
     * Created with the activity, attached in init and detached in onDestroy, so callbacks can
     * reach the view only between those two points.
     */
    private val presenter = HomePresenter()
    private var pagerAdapter: HomePagerAdapter? = null
    /**
     * Stays true until the first apiSuccess and is passed to apiHomeData on every resume, so each
     * request after a successful load goes out with false.
     */
    private var firstLoad = true
    /**
     * Handed to HomePagerAdapter in setViewPager; apiSuccess clears and refills this same instance
     * rather than assigning a new list before calling notifyDataSetChanged.
     */
    private var homeData = arrayListOf<ArrayList<NewArray>>()
    /**
     * Profile object stored in preferences, reread on each onResume by setData; its _id is the
     * target of the own-profile click.
     */
    private var userData: SignUpData? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registered before anything else and paired with unregisterReceiver in onDestroy; any
        // "showRedDot" broadcast while the activity exists switches the bell icon to active.
        registerReceiver(broadcast, IntentFilter("showRedDot"))
        // Must run before any presenter call, because it attaches this view and creates the dialog
        // that showLoader drives.
        init()
        setViewPager()
        setClickEvents()
        setToolbar()

        // The socket is opened only with a network and a logged-in user; without a network a
        // snackbar is shown instead, and nothing in onCreate retries the connection.
        if (isNetworkActive()) {

            if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) == 1) {
                connectSocket()
            }
        } else tvDes?.showSnack(R.string.network_error)

        // Push routing runs after the views are set up; each target screen is started on top of
        // this activity, which stays beneath it as the back destination.
        checkPushData()

        this.clearAllNotifications()
    }

    private fun setViewPager() {
        pagerAdapter = HomePagerAdapter(this, homeData)
        vpHome.adapter = pagerAdapter
    }


    /**
     * Reads the launching intent. A "type" extra picks the target screen, and the "id" extra
     * carries the object to open. With no type but an "id", event detail is opened. For example,
     * type "12" falls into the 11..14 branch and starts BaseActivity with check "event" and
     * eventId copied from "id".
     */
    private fun checkPushData() {
        if (intent != null && intent.hasExtra("type")) {
            // The type extra arrives as a string; one that is not an integer (the empty type of a
            // push without one) and types not listed here open nothing.
            when (intent.getStringExtra("type").toIntOrNull()) {
                2 -> {
                    //Order History
                    startActivity(Intent(this, BaseActivity::class.java).putExtra("check", "orderHistory"))
                }

                // Types 3, 5 and 16 all open the same post detail, with postId taken from the "id"
                // extra.
                3-> {
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "postDetail")
                            .putExtra("postId", intent.getStringExtra("id")))
                }
                4 -> {
                    // Jobs
                    startActivity(Intent(this, BaseActivity::class.java).putExtra("check", "jobs"))
                }


                5 -> {
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "postDetail")
                            .putExtra("postId", intent.getStringExtra("id")))
                    
                }
                // Copies the sender fields from the push (id, image, lastSeen, isOnline, name)
                // straight into the one-to-one chat; isOnline falls back to false when the extra
                // is absent.
                7 -> {
                    //New Message
                    startActivity(Intent(this, ChatOneToOneActivity::class.java).putExtra("userId", intent.getStringExtra("id")).putExtra("userImage", intent.getStringExtra("image")).putExtra("lastSeen", intent.getStringExtra("lastSeen")).putExtra("onlineStatus", intent.getBooleanExtra("isOnline", false)).putExtra("userName", intent.getStringExtra("name")))
                }
                // The admin screen receives its message text from the "adminpp" extra, not from
                // "id".
                8 -> {
                    //Admin profile
                    startActivity(Intent(this, BaseActivity::class.java).putExtra("check", "admin").putExtra("message", intent.getStringExtra("adminpp")))
                }
                10 -> {
                    //User profile
                    startActivity(Intent(this, BaseActivity::class.java).putExtra("check", "profile").putExtra("userId", intent.getStringExtra("id")))
                }
                11,12,13,14-> {
                    //Events
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "event")
                            .putExtra("eventId", intent.getStringExtra("id")))
                }
                
                // The community id is passed under the "userId" key, the same key the profile
                // branch uses.
                15 -> {
                    //Community page
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "communityDetail")
                            .putExtra("userId", intent.getStringExtra("id")))
                }
                16 -> {
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "postDetail")
                            .putExtra("postId", intent.getStringExtra("id")))
                }
            }
        } else if (intent!=null && intent.hasExtra("id")) {
            startActivity(Intent(this, BaseActivity::class.java).putExtra("check", "event").putExtra("eventId", intent.getStringExtra("id")))
        }
    }


    /**
     * The toolbar navigation icon opens the drawer from the start edge; drawer entries close it
     * again in onClick.
     */
    private fun setToolbar() {
        toolbar.setNavigationOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    private fun init() {
        presenter.attachView(this)
        loadingBox = LoadingDialog(this)
    }

    /**
     * Delegates to the dialog created in init; the safe call skips it while loadingBox is still
     * null.
     */
    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Both failure paths anchor their message on tvUserName, which is always part of the layout.
     */
    override fun apiFaliure() {
        tvUserName?.showSomeWWerror()
    }

    override fun apiError(errorBody: ResponseBody?) {
        displayApiError(errorBody, tvUserName)
    }

    /**
     * Applies a home response: it picks the bell icon, sets the stories counter, refills the
     * pager, sets indicator visibility and toggles the optional drawer entries. For guests it also
     * hides logout and may show the policy screen.
     */
    override fun apiSuccess(data: SignUpData?) {
        this.data = data
        firstLoad = false
        // A non-zero unread count shows the active bell; the receiver and the notification click
        // also change this icon between loads.
        if (data?.unreadCount != 0) {
            ivNotification.setImageResource(R.drawable.ic_notification_active)
        } else {
            ivNotification.setImageResource(R.drawable.ic_notification_inactive)
        }
        // Counter text is the news count followed by the tab_stories string; a count of 4 gives "4
        // " and then that string.
        tvOrder.text = "${data?.newsCount} ${getString(R.string.tab_stories)}"

        // Clearing and refilling the list the adapter holds, then notifying it, updates the pages
        // without building a new adapter.
        this.homeData.clear()
        this.homeData.addAll(data?.newArray!!)
        pagerAdapter?.notifyDataSetChanged()

        // The indicator is bound only once data exists. It is hidden for exactly one page and
        // shown otherwise, including zero pages.
        indicator.setViewPager(vpHome)
        if (homeData.size == 1) {
            indicator.visibility = View.GONE
        } else {
            indicator.visibility = View.VISIBLE
        }

        // Both entries are reset to hidden before the scan, so after a reload an entry shows only
        // if some item on some page still has type ORDER or MEETING_ROOM.
        tvOrderHistory.visibility = View.GONE
        tvMyBookings.visibility = View.GONE

        for (i in homeData.indices) {
            for (j in homeData[i].indices) {
                if (homeData[i][j].type.equals("ORDER")) {
                    tvOrderHistory.visibility = View.VISIBLE
                }
                if (homeData[i][j].type.equals("MEETING_ROOM")) {
                    tvMyBookings.visibility = View.VISIBLE
                }
            }
        }

        if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) != 1) {
            tvLogout.visibility = View.GONE
        }
        // A guest whose APP_POLICY flag is not 1 is sent to the privacy policy on each successful
        // load; apiSuccessLogout stores 1 there, so a user who logged out is not prompted.
        if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) != 1 && PrefsManager.get().getInt(AppConstants.APP_POLICY, 0) != 1) {
            startActivity(Intent(this, PolicyViewActivity::class.java).putExtra("title", getString(R.string.privacy_policy)).putExtra("content", data.privacyPolicy))
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
    }

     /**
      * Runs on first show and on every return to this screen: the profile is refreshed from
      * preferences first, then home data is requested when a network is available.
      */
     override fun onResume() {
        super.onResume()
        setData()

        if (isNetworkActive())
            presenter.apiHomeData(firstLoad)
    }

    /**
     * Opens the user chat socket with the stored user id, or an empty string when none is stored.
     * Every callback is empty, so this screen opens the connection and reacts to no chat event
     * itself.
     */
    private fun connectSocket() {
        UserChatSocket(this, PrefsManager.get().getString(AppConstants.USER_ID, ""), object : UserChatSocket.SocketChatCallback {
            override fun allMessagesSeen(senderId: String, receiverId: String) {

            }

            override fun isUserTyping(senderId: String, receiverId: String) {

            }

            override fun onBadgeReceived() {

            }

            override fun onMessageReceived(senderId: String?, receiverId: String?, msg: String?, msgSentAt: String?, messageType: Int) {

            }

            override fun onMessageSentSuccessfully(timestamp: String) {

            }

            override fun otherUserOnline(isOnline: Boolean, userId: String, lastSeen: String) {

            }

            override fun stoppedTyping(senderId: String, receiverId: String) {

            }
        }).socketOn()

    }

    /**
     * Fills the drawer header from the stored profile. Logged-in users get name, branch and a
     * circle-cropped thumbnail in both avatar views, with a placeholder built from the first
     * letter of the upper-cased name; for "ab" that letter is "A". Guests get fixed guest texts
     * and the launcher icon.
     */
    private fun setData() {

        userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)

        // The stories tile label and icon are set on every resume, whatever the login state.
        tvOrderText.text = getString(R.string.tab_stories)
        ivOrders.setImageResource(R.drawable.stories)


        if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) == 1) {
            tvUserName.text = userData?.userName
            tvBranch.text = userData?.branchId?.name
            tvBranch.visibility=View.VISIBLE
            Glide.with(this).load(userData?.imageUrl?.thumbnail)
                    .apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(userData?.userName?.toUpperCase()?.substring(0, 1)!!))).into(ivUser)
            Glide.with(this).load(userData?.imageUrl?.thumbnail)
                    .apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(userData?.userName?.toUpperCase()?.substring(0, 1)!!))).into(ivProfilePic)
        } else {
            tvUserName.text = getString(R.string.text_guest)
            tvDes.text = getString(R.string.login)
            tvChatText.text = getString(R.string.chat_with_manager)
            ivUser.setImageResource(R.mipmap.ic_launcher)
            ivProfilePic.setImageResource(R.mipmap.ic_launcher)
        }

    }

    /**
     * Every clickable view reports to onClick, which tells them apart by id.
     */
    private fun setClickEvents() {
        tvHelpDesk.setOnClickListener(this)
        tvInviteTeam.setOnClickListener(this)
        ivNotification.setOnClickListener(this)
        tvSettings.setOnClickListener(this)
        tvMyPackages.setOnClickListener(this)
        rlTop.setOnClickListener(this)
        tvReminder.setOnClickListener(this)
        rlBottom.setOnClickListener(this)
        ivProfilePic.setOnClickListener(this)
        tvLogout.setOnClickListener(this)
        tvHome.setOnClickListener(this)
        tvOrderHistory.setOnClickListener(this)
        tvMyBookings.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        listOf(rlMembers, rlMeetings, rlJobs, rlOrders, tvChangePassword, tvContactUs, tvPolicy, tvInviteFriend).forEach { it.setOnClickListener(this) }
    }

    /**
     * Most targets start BaseActivity with a "check" value naming the screen, plus the slide
     * animations. Entries guarded by checkLoginStatus do nothing here unless it returns true. Some
     * drawer entries close the drawer before that check and others only after it passes.
     */
    override fun onClick(view: View?) {

        when (view?.id) {

            R.id.tvInviteFriend -> {
                // invite via share sheet
                drawerLayout.closeDrawer(GravityCompat.START)
                openShareSheet()
            }

            R.id.tvInviteTeam -> {
                drawerLayout.closeDrawer(GravityCompat.START)
                if (checkLoginStatus()) {
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "MyTeam"))

                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            R.id.tvHome -> {
                drawerLayout.closeDrawer(GravityCompat.START)
            }

            R.id.tvMyPackages -> {
                drawerLayout.closeDrawer(GravityCompat.START)
                if (checkLoginStatus()) {
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "myPlans"))

                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            R.id.tvHelpDesk -> {
                drawerLayout.closeDrawer(GravityCompat.START)
                if (checkLoginStatus()) {
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "helpDesk"))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            R.id.tvOrderHistory -> {
                if (checkLoginStatus()) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "orderHistory"))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            R.id.tvMyBookings -> {
                if (checkLoginStatus()) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "UpcomingPastBookingFragment"))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            // The three content strings come from the last home response, so they are null if
            // settings is opened before the first load succeeds.
            R.id.tvSettings -> {
                drawerLayout.closeDrawer(GravityCompat.START)
                startActivity(Intent(this, BaseActivity::class.java)
                        .putExtra("check", "settings")
                        .putExtra("privacy", data?.privacyPolicy)
                        .putExtra("contactUs", data?.contactUs)
                        .putExtra("aboutUs", data?.aboutUs))
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            // The bell is reset to inactive as soon as the notification screen is opened, before
            // any new response arrives.
            R.id.ivNotification -> {
                if (checkLoginStatus()) {
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "notification"))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                    ivNotification.setImageResource(R.drawable.ic_notification_inactive)
                }
            }

            // The dashboard tiles navigate without a login check, unlike most drawer entries.
            R.id.rlMembers -> {
                startActivity(Intent(this, BaseActivity::class.java)
                        .putExtra("check", "members"))
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            R.id.rlMeetings -> {
                startActivity(Intent(this, BaseActivity::class.java)
                        .putExtra("check", "meetingRoom"))
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            R.id.rlJobs -> {
                startActivity(Intent(this, BaseActivity::class.java)
                        .putExtra("check", "events"))
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            R.id.rlOrders -> {
                startActivity(Intent(this, BaseActivity::class.java)
                        .putExtra("check", "stories"))
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            R.id.tvChangePassword -> {
                // change password
                if (checkLoginStatus()) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "changePassword"))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            R.id.tvSearch -> {
                startActivity(Intent(this, SearchActivity::class.java))
            }

            R.id.rlBottom -> {
                // chats for members, manager chat for guests
                if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) == 1) {
                    startActivity(Intent(this, BaseActivity::class.java).putExtra("check", "chats"))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                } else {
                    startActivity(Intent(this, ManagerChatActivity::class.java))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            R.id.ivProfilePic, R.id.rlTop -> {
                // own profile
                if (checkLoginStatus()) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    startActivity(Intent(this, BaseActivity::class.java)
                            .putExtra("check", "profile")
                            .putExtra("userId", userData?._id))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            R.id.tvPolicy -> {
                // privacy policy
                drawerLayout.closeDrawer(GravityCompat.START)
                startActivity(Intent(this, WebViewActivity::class.java)
                        .putExtra("title", getString(R.string.privacy_policy))
                        .putExtra("content", data?.privacyPolicy))
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            R.id.tvContactUs -> {
                // contact us
                drawerLayout.closeDrawer(GravityCompat.START)
                startActivity(Intent(this, WebViewActivity::class.java)
                        .putExtra("title", getString(R.string.contact_us))
                        .putExtra("content", data?.contactUs))
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            // Logout needs both a login and a network; the confirmation dialog comes next, and the
            // session is cleared only in apiSuccessLogout.
            R.id.tvLogout -> {
                if (checkLoginStatus()) {
                    if (isNetworkActive()) {
                        showPopUpMsg()
                    } else tvLogout?.showSnack(R.string.network_error)
                }
            }


            // Launches the calendar app's launch activity by explicit package and class name,
            // passing no date or event data.
            R.id.tvReminder -> {
                val intent = Intent()
                intent.setComponent(ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity"))
                startActivity(intent)
            }
        }
    }


    /**
     * Sends plain text made of the invite_string resource, a newline and the invite link, through
     * a chooser titled with share_app.
     */
    private fun openShareSheet() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBody = "${getString(R.string.invite_string)}\ninvite.example"

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(sharingIntent, resources?.getString(R.string.share_app)))
    }


    /**
     * Yes asks the presenter to log out and closes the dialog; No only closes it.
     */
    private fun showPopUpMsg() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.logout_message))
        builder.setPositiveButton(getString(R.string.option_yes)) { di: DialogInterface, _: Int ->
            presenter.apiLogout()
            di.cancel()
        }
        builder.setNegativeButton(getString(R.string.option_no)) { di: DialogInterface, _: Int ->
            di.cancel()
        }
        builder.show()
    }

    /**
     * Clears notifications and disconnects the socket. The device token is read before removeAll
     * wipes the preferences and is then written back, and the policy flag is set to 1. The login
     * screen is started and finishAffinity closes this task's activities, so back does not return
     * to home.
     */
    override fun apiSuccessLogout() {
        this.clearAllNotifications()
        SocketManager.disconnect()
        val token = PrefsManager.get().getString("deviceToken", "")
        PrefsManager.get().removeAll()
        PrefsManager.get().save("deviceToken", token)
        PrefsManager.get().save(AppConstants.APP_POLICY, 1)
        startActivity(Intent(this, LoginSignUpActivity::class.java))
        finishAffinity()
    }


    /**
     * Created as part of the activity's construction, so it exists before onCreate registers it;
     * it only switches the bell icon to active.
     */
    private val broadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {


            ivNotification.setImageResource(R.drawable.ic_notification_active)
        }
    }

    /**
     * Undoes the two registrations made in onCreate and init: the broadcast receiver and the
     * presenter's view.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcast)
        presenter.detachView()
    }

    override fun apiSuccessOnOff(data: SignUpData?) {
    }

}
