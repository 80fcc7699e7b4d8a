/*
 * Hosts one screen per launch: onCreate copies selected intent extras into a shared bundle, then
 * the "check" extra picks a fragment, gives it that bundle, a fresh bundle or no arguments, and
 * adds it to R.id.frameLayout. Three of those fragments are also kept in fields so
 * onActivityResult can pass results on to them. Back first hides the keyboard, then pops the
 * fragment back stack or, when the stack is empty, finishes the activity with a slide animation.
 */
package com.evvilor.starthubnation.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.ui.customviews.ImageViewerFragment
import com.evvilor.starthubnation.ui.home.chat.ChatListFragment
import com.evvilor.starthubnation.ui.home.events.eventdetail.EventDetailFragment
import com.evvilor.starthubnation.ui.home.events.eventlist.EventListingFragment
import com.evvilor.starthubnation.ui.home.helpdesk.HelpDeskFragment
import com.evvilor.starthubnation.ui.home.jobs.JobsFragment
import com.evvilor.starthubnation.ui.home.meetingroom.MeetingRoomsFragment
import com.evvilor.starthubnation.ui.home.members.MembersFragment
import com.evvilor.starthubnation.ui.home.members.addcommunity.AddCommunityFragment
import com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers.AddMembersFragment
import com.evvilor.starthubnation.ui.home.members.addstory.likelisting.LikeListingFragment
import com.evvilor.starthubnation.ui.home.members.communityDetail.CommunityDetailFragment
import com.evvilor.starthubnation.ui.home.members.companylist.CompanyListFragment
import com.evvilor.starthubnation.ui.home.members.story.StoriesFragment
import com.evvilor.starthubnation.ui.home.mybooking.UpcomingPastBookingFragment
import com.evvilor.starthubnation.ui.home.myplans.MyPlansFragment
import com.evvilor.starthubnation.ui.home.myteam.MyTeamFragment
import com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory.OrderHistoryFragment
import com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory.changepassword.ChangePasswordFragment
import com.evvilor.starthubnation.ui.home.notification.NotificationFragment
import com.evvilor.starthubnation.ui.home.notification.adminmessage.AdminMessageFragment
import com.evvilor.starthubnation.ui.home.notification.singlepost.SinglePostFragment
import com.evvilor.starthubnation.ui.home.offerlisting.OfferListingFragment
import com.evvilor.starthubnation.ui.home.offerscategory.OffersFragment
import com.evvilor.starthubnation.ui.home.orders.OrderMenuFragment
import com.evvilor.starthubnation.ui.home.profile.ProfileDetailFragment
import com.evvilor.starthubnation.ui.home.settings.SettingsFragment
import com.evvilor.starthubnation.ui.packages.ChoosePackageFragment
import com.evvilor.starthubnation.utils.hideKeyboard

class BaseActivity : AppCompatActivity() {

    /**
     * Shared arguments, filled in onCreate and used as-is by the imageViewer, choosePackage,
     * meetingRoom, communityDetail, profile, event, postDetail and settings cases; cases that
     * build a local Bundle shadow this one, so their fragments never see the extras copied here.
     */
    private var bundle: Bundle? = null
    /**
     * Set only in the "choosePackage" case, so onActivityResult can reach that fragment.
     */
    private var choosePackage: ChoosePackageFragment? = null
    private var myPlansFragment: MyPlansFragment? = null
    private var meetingRoomsFragment: MeetingRoomsFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // A fresh bundle on every onCreate; it is filled before the recreation check returns, so
        // it is rebuilt even when no fragment is added.
        bundle = Bundle()
        // Each extra is copied under the same key it has in the intent, and only when present, so
        // absent keys stay absent in the bundle.
        if (intent.hasExtra("MyBookings")) {
            bundle?.putString("MyBookings", intent.getStringExtra("MyBookings"))
        }
        if (intent.hasExtra("stories")) {
            bundle?.putString("stories", intent.getStringExtra("stories"))
        }
        // userName gates the whole group: phoneNumber and email are copied whenever userName
        // exists, even when those two extras are missing, in which case null is stored under their
        // keys.
        if (intent.hasExtra("userName")) {
            // removeGuest is copied only together with userName; alone it is dropped.
            if (intent.hasExtra("removeGuest")) {
                bundle?.putString("removeGuest", intent.getStringExtra("removeGuest"))
            }
            bundle?.putString("userName", intent.getStringExtra("userName"))
            bundle?.putString("phoneNumber", intent.getStringExtra("phoneNumber"))
            bundle?.putString("email", intent.getStringExtra("email"))
        }
        if (intent.hasExtra("postId")) {
            bundle?.putString("postId", intent.getStringExtra("postId"))
        }
        if (intent.hasExtra("eventId")) {
            bundle?.putString("eventId", intent.getStringExtra("eventId"))
        }
        // aboutUs and privacy are copied only when contactUs is present; without it none of the
        // three reach the settings screen.
        if (intent.hasExtra("contactUs")) {
            bundle?.putString("contactUs", intent.getStringExtra("contactUs"))
            bundle?.putString("aboutUs", intent.getStringExtra("aboutUs"))
            bundle?.putString("privacy", intent.getStringExtra("privacy"))
        }
        // A recreated activity gets its screen back from the fragment manager; adding it again
        // would stack a second one over it.
        if (savedInstanceState != null) return
        // The "check" extra selects which screen is shown in this activity
        when (intent.getStringExtra("check")) {
            "imageViewer" -> {
                val fragment = ImageViewerFragment()
                // imageUrl goes into the shared bundle only in this case, after the common extras.
                bundle?.putString("imageUrl", intent.getStringExtra("imageUrl"))
                fragment.arguments = bundle
                supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragment).commit()
            }
            "MyTeam" -> {
                val fragment = MyTeamFragment()
                supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragment).commit()
            }
            "stories" -> {
                val fragment = StoriesFragment()
                supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragment).commit()
            }
            "addMemebers" -> {
                val fragment = AddMembersFragment()
                // This local bundle hides the shared one, so eventId is read again straight from
                // the intent and no other copied extra is passed.
                val bundle = Bundle()
                bundle.putString("eventId", intent?.getStringExtra("eventId"))
                // Exactly one flag is set: an intent carrying any "eventOrg" value gives
                // eventOrg=true and no "event" key; otherwise event=true and no "eventOrg" key.
                if (intent?.hasExtra("eventOrg") == true) {
                    bundle.putBoolean("eventOrg", true)
                } else {
                    bundle.putBoolean("event", true)
                }
                bundle.putString("eventName", intent?.getStringExtra("eventName"))
                fragment.arguments = bundle
                supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragment).commit()
            }
            "choosePackage" -> {
                // Kept in the field, not a local, so results can be forwarded to it later.
                choosePackage = ChoosePackageFragment()
                choosePackage?.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, choosePackage).commit()
            }
            "community" -> {
                val fragment = AddCommunityFragment()
                supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragment).commit()
            }
            "events" -> {
                val fragment = EventListingFragment()
                // Local bundle again: userId is the only possible argument, and without that extra
                // the fragment gets an empty bundle rather than null arguments.
                val bundle = Bundle()
                if (intent?.hasExtra("userId") == true) {
                    bundle.putString("userId", intent?.getStringExtra("userId"))
                }
                fragment.arguments = bundle
                supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragment).commit()
            }
            "offers" -> {
                val fragment = OffersFragment()
                supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragment).commit()
            }
            "meetingRoom" -> {
                // Stored in its field for result forwarding and given the shared bundle, which
                // holds MyBookings when that extra was sent.
                meetingRoomsFragment = MeetingRoomsFragment()
                meetingRoomsFragment?.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, meetingRoomsFragment).commit()
            }
            "helpDesk" -> {
                val helpDeskFragment = HelpDeskFragment()
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, helpDeskFragment).commit()
            }
            "UpcomingPastBookingFragment" -> {
                val upcomingPastBookingFragment = UpcomingPastBookingFragment()
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, upcomingPastBookingFragment).commit()
            }
            "companyList" -> {
                val companyListFragment = CompanyListFragment()
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, companyListFragment).commit()
            }

            "communityDetail" -> {
                // Unlike the "events" and "members" cases, userId is written without a presence
                // check, so a missing extra stores null under "userId".
                bundle?.putString("userId", intent.getStringExtra("userId"))
                val communityDetailFragment = CommunityDetailFragment()
                communityDetailFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, communityDetailFragment).commit()
            }

            "orderMenu" -> {
                val orderMenuFragment = OrderMenuFragment()
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, orderMenuFragment).commit()
            }

            "profile" -> {
                // Same unchecked userId copy as "communityDetail"; both fragments share one bundle
                // that also carries any userName group.
                bundle?.putString("userId", intent.getStringExtra("userId"))
                val profileDetailFragment = ProfileDetailFragment()
                profileDetailFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, profileDetailFragment).commit()
            }

            "jobs" -> {
                val jobsFragment = JobsFragment()
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, jobsFragment).commit()
            }
            "admin" -> {
                val adminMessageFragment = AdminMessageFragment()
                // Only "message" is passed; the shared extras are not.
                val bundle = Bundle()
                bundle.putString("message", intent.getStringExtra("message"))
                adminMessageFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, adminMessageFragment).commit()
            }
            "chats" -> {
                val chatListFragment = ChatListFragment()

                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, chatListFragment).commit()
            }

            "event" -> {
                val eventDetailFragment = EventDetailFragment()
                // Relies on eventId having been copied into the shared bundle at the top of
                // onCreate.
                eventDetailFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, eventDetailFragment).commit()
            }
            "notification" -> {
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, NotificationFragment()).commit()
            }
            "changePassword" -> {
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, ChangePasswordFragment()).commit()
            }
            "members" -> {
                val membersFragment = MembersFragment()
                // Both keys are added only when their extras exist, so the fragment can tell "not
                // given" from a given value.
                val bundle = Bundle()
                if (intent?.hasExtra("userId") == true) {
                    bundle.putString("userId", intent?.getStringExtra("userId"))
                }
                if (intent?.hasExtra("communities") == true) {
                    // The default false is used only if the extra exists but is not a boolean,
                    // since presence was already checked.
                    bundle.putBoolean("communities", intent.getBooleanExtra("communities",false))
                }
                membersFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, membersFragment).commit()
            }
            "postDetail" -> {
                val singlePostFragment = SinglePostFragment()
                // Uses postId from the shared bundle, copied above only if the intent had it.
                singlePostFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, singlePostFragment).commit()
            }
            "offersListing" -> {
                val offerListingFragment = OfferListingFragment()
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, offerListingFragment).commit()
            }
            "settings" -> {
                val setting = SettingsFragment()
                // Receives the contactUs, aboutUs and privacy strings copied into the shared
                // bundle, when contactUs was sent.
                setting.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, setting).commit()
            }
            "myPlans" -> {
                // Stored for result forwarding, but given no arguments.
                myPlansFragment = MyPlansFragment()
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, myPlansFragment).commit()
            }
            "likeListing" -> {
                val likeListingFragment = LikeListingFragment()
                // A separate bundle holding only postId, read straight from the intent even when
                // it is absent.
                val bundle = Bundle()
                bundle.putString("postId", intent.getStringExtra("postId"))
                likeListingFragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, likeListingFragment).commit()
            }
            "orderHistory" -> {
                // An unknown or missing "check" value matches no case, so nothing is added and the
                // frame stays empty.
                supportFragmentManager.beginTransaction()
                        .add(R.id.frameLayout, OrderHistoryFragment()).commit()
            }

        }
    }

    /**
     * Results reach only the fragments held in fields; any other screen shown here gets none from
     * this activity unless it is stored and forwarded too. Each field stays null unless its case
     * ran, as in a recreated activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        choosePackage?.onActivityResult(requestCode, resultCode, data)
        myPlansFragment?.onActivityResult(requestCode, resultCode, data)
        meetingRoomsFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The keyboard is hidden before either path, so it does not stay open over the previous
        // screen or the closing activity.
        hideKeyboard(this@BaseActivity)
        val fragmentManager = supportFragmentManager
        // The adds in onCreate never call addToBackStack, so with nothing else pushed the count is
        // 0 and Back closes the activity instead of removing the first screen and leaving an empty
        // frame.
        if (fragmentManager.backStackEntryCount == 0) {
            finish()
            // Called right after finish so the exit uses these slide animations instead of the
            // default transition.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
        } else {
            // Removes only the top back stack entry; the activity stays open and the screen under
            // it shows again.
            fragmentManager.popBackStack()
        }
    }
}
