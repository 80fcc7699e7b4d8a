/*
 * Shows one event's detail screen. On view creation it attaches a presenter, builds a two-tab
 * pager (about and feed) and wires click handlers, then asks the presenter for the event whose id
 * comes from the "eventId" argument. The presenter answers through the contract callbacks, and
 * apiSuccess stores the result in dataEvent, which the popup menu and the join and leave requests
 * read later. Cover posts fill a second pager whose pages scale and fade while swiping, and
 * setData sizes the cover image and that pager by whether any cover posts exist. Both the
 * "refreshData" broadcast and apiSuccessEvent fetch the detail again.
 */
package com.evvilor.starthubnation.ui.home.events.eventdetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.travoolala.ui.home.adapter.CommonPagerAdapter
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.eventdetail.EventDetailData
import com.evvilor.starthubnation.model.stories.StoriesData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.events.AddEventFragment
import com.evvilor.starthubnation.ui.home.members.story.EventStoriesFragment
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.hideKeyboard
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.shareDeepLink
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import kotlinx.android.synthetic.main.fragment_event_detail.*

import okhttp3.ResponseBody

@Suppress("PrivatePropertyName")
class EventDetailFragment : Fragment(), EventDetailContract.View {
    /**
     * Created in init; null before onViewCreated, so showLoader does nothing until then.
     */
    private var loadingBox: LoadingDialog? = null
    private val presenter = EventDetailPresenter()
    /**
     * Null until the first apiSuccess; menu checks use safe calls, so before loading they all read
     * as false.
     */
    private var dataEvent: EventDetailData? = null
    private var screenHeight: Int = 0
    private var aboutFragment: AboutFragment? = null
    private var storiesFragment: EventStoriesFragment? = null

    /**
     * x and y hold the scale last computed for the current and the next cover page in
     * onPageScrolled.
     */
    private var x = 0f
    private var y = 0f
    /**
     * Set from the event's original image in apiSuccess and passed to the image viewer when the
     * cover is tapped.
     */
    private var imageUrl = ""
    /**
     * MIN_SCALE plus the largest step of 1/7 gives 1.0, so the incoming page grows to full size as
     * the swipe completes.
     */
    private val MIN_SCALE = 0.85714287f
    /**
     * Incoming page alpha runs from 0.75 at offset 0 to 0.95 at offset 1 (0.75 + 1/5).
     */
    private val MIN_SCALE_alpha = 0.75f
    private val MAX_SCALE = 1f

    /**
     * Backing list for the cover adapter, cleared and refilled on every setCoverViewPager call.
     */
    private val coverPost = ArrayList<StoriesData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_detail, container, false)
    }

    /**
     * init must run first so the presenter is attached before apiEventDetail, and the tab pager
     * must exist before apiSuccess hands data to its fragments.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setViewPager()
        setToolBar()
        clickEvents()
        if (view.context.isNetworkActive()) {
            // Throws if the fragment has no arguments; a missing "eventId" key sends an empty id.
            presenter.apiEventDetail(arguments!!.getString("eventId", ""))
        } else view.showSnack(R.string.network_error)
    }

    private fun clickEvents() {
        tvGoing.setOnClickListener {
            // Only logged-in users can mark going; the network is checked before building the
            // request.
            if (tvGoing.context.checkLoginStatus()) {
                if (view?.context != null && view?.context!!.isNetworkActive()) {
                    val params = HashMap<String, String>()
                    params["key"] = "API_KEY_PLACEHOLDER"
                    params["eventId"] = arguments!!.getString("eventId", "")
                    // Status "1" joins the event; the menu's leave action sends "2" with the same
                    // keys.
                    params["status"] = "1"
                    presenter.apiAddLeaveEvent(params)
                } else if (view != null) {
                    view?.showSnack(R.string.network_error)
                }
            }
        }
        // Opens BaseActivity in its "imageViewer" mode with the cover image URL.
        ivCoverImage.setOnClickListener {
            startActivity(
                    Intent(context, BaseActivity::class.java)
                            .putExtra("check", "imageViewer").putExtra("imageUrl", imageUrl))
            activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
        ivMenu.setOnClickListener { showPopupMenu(ivMenu) }
    }

    /**
     * Rebuilds the menu from dataEvent on every tap, and later checks override earlier ones.
     * Example: a public event with addPost true and not editable gets "Join", then "leave", with
     * invite visible and cancel hidden. A private event with addPost and isEditable both false
     * hides both ivCommunity and invite.
     */
    private fun showPopupMenu(ivMenu: ImageView) {

        val menu = PopupMenu(context, ivMenu)
        menu.menuInflater.inflate(R.menu.menu_community, menu.menu)

        val itemShare: MenuItem = menu.menu.findItem(R.id.ivShare)
        itemShare.isVisible = true

        // String?.equals returns false when eventType is null, so an unloaded event never matches.
        if (dataEvent?.eventType.equals("PUBLIC", false)) {
            val item: MenuItem = menu.menu.findItem(R.id.ivCommunity)
            item.title = "Join"
        }
        if (dataEvent?.addPost == true) {
            val item: MenuItem = menu.menu.findItem(R.id.ivCommunity)
            item.title = getString(R.string.leave)
        } else {
            val item: MenuItem = menu.menu.findItem(R.id.ivInvite)
            item.isVisible = false
        }
        // This comparison is case-sensitive, unlike the ignoreCase checks elsewhere.
        if (dataEvent?.eventType.equals("PRIVATE")) {
            if (dataEvent?.addPost == false && dataEvent?.isEditable == false) {
                val item: MenuItem = menu.menu.findItem(R.id.ivCommunity)
                item.isVisible = false
            }
        }
        // Editors get "add organizer" on the community item plus visible edit and cancel entries.
        if (dataEvent?.isEditable == true) {
            val item: MenuItem = menu.menu.findItem(R.id.ivCommunity)
            item.title = getString(R.string.text_add_organizer)
            val cancelItem: MenuItem = menu.menu.findItem(R.id.cancel)
            cancelItem.isVisible = true
            val editItem: MenuItem = menu.menu.findItem(R.id.edit)
            editItem.isVisible = true
            // The same cancel entry is given the delete title, so for editors it acts as delete.
            val deleteItem: MenuItem = menu.menu.findItem(R.id.cancel)
            deleteItem.title = resources.getString(R.string.delete)
        } else {
            val cancelItem: MenuItem = menu.menu.findItem(R.id.cancel)
            cancelItem.isVisible = false
        }
        // Every branch returns true, so each click counts as handled.
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // The item reads "add organizer" for an editor, else "leave" or "join", and does
                // just that one action.
                R.id.ivCommunity -> {
                    if (dataEvent?.isEditable == true) {
                        startActivity(Intent(context, BaseActivity::class.java)
                                .putExtra("check", "addMemebers").putExtra("eventOrg", true).putExtra("eventName", dataEvent?.name).putExtra("eventId", dataEvent?._id.toString()))
                        activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                    } else if (dataEvent?.addPost == true) {
                        val params = HashMap<String, String>()
                        params["key"] = "API_KEY_PLACEHOLDER"
                        params["eventId"] = arguments!!.getString("eventId", "")
                        params["status"] = "2"
                        // The login check runs after the params are built; a logged-out user sends
                        // nothing.
                        if (tvGoing.context.checkLoginStatus())
                            presenter.apiAddLeaveEvent(params)
                    } else if (dataEvent?.eventType.equals("PUBLIC", false) && dataEvent?.addPost == false) {
                        val params = HashMap<String, String>()
                        params["key"] = "API_KEY_PLACEHOLDER"
                        params["eventId"] = arguments!!.getString("eventId", "")
                        params["status"] = "1"
                        if (tvGoing.context.checkLoginStatus())
                            presenter.apiAddLeaveEvent(params)
                    }
                }
                // Asks for confirmation before deleting; "yes" calls apiDelete with the loaded
                // event id, so dataEvent must already be set.
                R.id.cancel -> {
                    val context = context!!
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(context.getString(R.string.delete_message))
                    builder.setPositiveButton(context.getString(R.string.option_yes)) { dialog, _ ->
                        presenter.apiDelete(dataEvent?._id!!)
                        dialog.cancel()
                    }
                    builder.setNegativeButton(context.getString(R.string.option_no)) { dialog, _ ->
                        dialog.cancel()
                    }
                    builder.show()
                    // The popup is closed at once while the dialog stays open.
                    menu.dismiss()
                }
                R.id.edit -> {
                    val addEventFragment = AddEventFragment()
                    val bundle = Bundle()
                    // The edit screen receives the whole loaded event as JSON under "eventData".
                    bundle.putString("eventData", Gson().toJson(dataEvent))
                    addEventFragment.arguments = bundle
                    // Added over frameLayout and put on the back stack, so back returns to this
                    // detail screen.
                    fragmentManager?.beginTransaction()?.setCustomAnimations(
                            R.anim.slide_in, R.anim.slide_out,
                            R.anim.slide_left_in, R.anim.slide_out_right)
                            ?.add(R.id.frameLayout, addEventFragment)?.addToBackStack(null)?.commit()
                }
                R.id.ivShare -> activity?.let {
                    // Shares the loaded id, or falls back to the argument id if the event has not
                    // loaded.
                    it.shareDeepLink("Hey there! You have been invited to an event. Open the link to see the details.", dataEvent?._id ?: arguments!!.getString("eventId", ""), "")
                }
                R.id.ivInvite -> {
                    // Opens the member picker in event-invite mode for this event.
                    startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "addMemebers").putExtra("event", true).putExtra("eventId", dataEvent?._id))
                    activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
                else->{}
            }
            true
        }
        menu.show()
    }

    private fun setToolBar() {
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    /**
     * Attaches this fragment as the presenter's view and creates the loading dialog with the
     * view's context.
     */
    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

    /**
     * Lets the activity show the server's error body against this view.
     */
    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    /**
     * dataEvent is assigned before setApiData because its private-event check for llGoing reads
     * dataEvent rather than data.
     */
    override fun apiSuccess(data: EventDetailData?) {
        dataEvent = data
        if (dataEvent?.isEditable == false) {
            // Hides the menu for a private event the user can neither post to nor edit, the same
            // case in which showPopupMenu would hide the community item.
            if (dataEvent?.addPost == false && dataEvent?.eventType.equals("PRIVATE", false))
                ivMenu.visibility = View.GONE
        }
        setApiData(data)
        rlGone.visibility = View.VISIBLE
        // The hidden content is revealed with a one-second fade once data arrives.
        rlGone.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_1000))
        imageUrl = data?.images?.original!!
        // Runs after setApiData so coverPost is already filled when the layout sizes are chosen.
        setData()
    }

    /**
     * Fetches the detail again to show the new status, and always broadcasts "refreshEvents" so
     * other screens reload, even with no network.
     */
    override fun apiSuccessEvent(data: ImageUrl?) {
        if (view?.context != null && view?.context!!.isNetworkActive())
            presenter.apiEventDetail(arguments!!.getString("eventId", ""))
        else if (view != null)
            view?.showSnack(R.string.network_error)
        activity?.sendBroadcast(Intent("refreshEvents"))
    }

    /**
     * Tells listening screens to reload, then leaves this screen.
     */
    override fun apiDelete() {
        activity?.sendBroadcast(Intent("refreshEvents"))
        activity?.onBackPressed()
    }


    /**
     * Copies the given posts into coverPost and, for editors, hides the going row and appends one
     * extra page.
     */
    private fun setCoverViewPager(coverPost: List<StoriesData>?, editable: Boolean?, eventId: String?) {
        this.coverPost.clear()
        this.coverPost.addAll(coverPost as ArrayList<StoriesData>)
        if (editable == true) {
            llGoing.visibility = View.INVISIBLE
            // Editors get one extra trailing page, marked with isEdit = true.
            this.coverPost.add(StoriesData().apply {
                isEdit = true
            })
        }


        vpCoverPost.adapter = EventCoverAdapter(context, this.coverPost, eventId)
        vpCoverPost.pageMargin = 0

        // Each child's tag is read as its adapter position; the current page shrinks and fades
        // while the next one grows.
        vpCoverPost.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                Log.e("positionOffset", "" + positionOffset.toString())

                x = 0f
                y = 0f
                (0 until vpCoverPost.childCount).forEach {
                    val cursor = vpCoverPost.getChildAt(it)
                    val tag = cursor.tag as Int
                    // apply scaling
                    if (tag == position) {
                        // Example: at positionOffset 0.5 the current page scales to 1 − 0.5/7 ≈
                        // 0.929 with alpha 0.9.
                        x = MAX_SCALE - positionOffset / 7f
                        cursor.scaleX = MAX_SCALE - positionOffset / 7f
                        cursor.scaleY = MAX_SCALE - positionOffset / 7f
                        cursor.alpha = MAX_SCALE - positionOffset / 5f
                    }
                    if (tag == position + 1) {
                        // At positionOffset 0.5 the next page scales to 0.857 + 0.071 ≈ 0.929 with
                        // alpha 0.85, so both meet mid-swipe.
                        y = MIN_SCALE + positionOffset / 7f
                        cursor.scaleX = MIN_SCALE + positionOffset / 7f
                        cursor.scaleY = MIN_SCALE + positionOffset / 7f
                        cursor.alpha = MIN_SCALE_alpha + positionOffset / 5f
                    }
                }
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // With three or more pages the pager opens on the second one, without animation.
        if (this.coverPost.size >= 3)
            vpCoverPost.setCurrentItem(1, false)
    }

    /**
     * The tabs are about at index 0 and feed at index 1; setApiData later selects index 1.
     */
    private fun setViewPager() {
        aboutFragment = AboutFragment()
        storiesFragment = EventStoriesFragment()
        val fragmentList: MutableList<Fragment> = ArrayList()
        val pageTitle: MutableList<String> = ArrayList()
        fragmentList.add(aboutFragment!!)
        fragmentList.add(storiesFragment!!)

        pageTitle.add(getString(R.string.about))
        pageTitle.add(getString(R.string.tab_feed))
        viewPagerTab.adapter =
                CommonPagerAdapter(childFragmentManager, fragmentList, pageTitle)
        tabLayout.setupWithViewPager(viewPagerTab)
    }

    /**
     * Sizes the cover from screen height. For heightPixels 2000 with cover posts, the image is
     * 1500 px and the pager 900 px. With none, the image is 800 px and the pager 0 px.
     */
    private fun setData() {
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels


        if (coverPost.isNotEmpty()) {
            ivCoverImage.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (screenHeight * 0.75).toInt())
            viewFull?.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (screenHeight * 0.75).toInt())
            val param = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (screenHeight * 0.45).toInt())
            param.addRule(RelativeLayout.BELOW, R.id.tvPostBy)
            // The pager sits 36 pixels below tvPostBy when shown.
            param.setMargins(0, 36, 0, 0)
            vpCoverPost.layoutParams = param
        } else {
            ivCoverImage.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (screenHeight * 0.4).toInt())
            viewFull?.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (screenHeight * 0.4).toInt())
            val param = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight * 0)
            param.addRule(RelativeLayout.BELOW, R.id.tvPostBy)
            vpCoverPost.layoutParams = param
        }
    }

    /**
     * Fills the header and cover pager, then hands the event to the about and feed tabs and sets
     * the going row.
     */
    private fun setApiData(data: EventDetailData?) {
        setCoverViewPager(data?.coverPost, data?.isEditable, data?._id)
        tvName.text = data?.name
        Glide.with(context).load(data?.images?.original).into(ivCoverImage)
        viewPagerTab.setCurrentItem(1, false)
        // The child fragments get the data 100 ms later through a Handler on the current thread's
        // looper; the add button appears only for users who can post.
        Handler().postDelayed({
            aboutFragment?.setData(data)
            storiesFragment?.setApiData(data?._id, data?.addPost)
            if (data?.addPost == true) {
                fab?.visibility = View.VISIBLE
                fab?.setOnClickListener { storiesFragment?.performClickAction() }
            }
        }, 100)

        if (data?.addPost == true) {
            llGoing.visibility = View.INVISIBLE
        } else {
            llGoing.visibility = View.VISIBLE
        }
        // This block always overrides the one above. llGoing ends visible unless the event is
        // private and the user can neither post nor edit, so editors see it even though
        // setCoverViewPager hid it.
        if (data?.addPost == false && data.isEditable == false) {
            if (dataEvent?.eventType.equals("PRIVATE", false))
                llGoing.visibility = View.INVISIBLE
            else llGoing.visibility = View.VISIBLE
        } else llGoing.visibility = View.VISIBLE

        // An invited user always sees the going row together with the server's message.
        if (data?.myStatus.equals("INVITED", false)) {
            llGoing.visibility = View.VISIBLE
            tvMsg.text = data?.msg
        }
    }

    /**
     * Shows or hides the shared loading dialog on the presenter's request.
     */
    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver registered in onCreate is released here, and the presenter is detached so
        // late responses do not reach this view.
        activity?.unregisterReceiver(broadcastRefresh)
        presenter.detachView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered once, pairing with the unregister in onDestroy.
        activity?.registerReceiver(broadcastRefresh, IntentFilter("refreshData"))
    }

    /**
     * Fetches the detail again only while the fragment has a view, and shows a snack when offline.
     */
    private val broadcastRefresh = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (view?.context != null && view?.context!!.isNetworkActive()) {
                presenter.apiEventDetail(arguments!!.getString("eventId", ""))
            } else if (view != null)
                view?.showSnack(R.string.network_error)
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the keyboard each time the screen resumes; view must exist here.
        if (context != null) context!!.hideKeyboard(view!!)
    }
}
