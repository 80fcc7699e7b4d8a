/*
 * Shows one community's details and lets the user invite members, edit the community or leave it.
 * A load starts when the view is created and again whenever a "refreshCommunityDetails" broadcast
 * arrives. The presenter reports back through showLoader, apiSuccess, apiError or apiFaliure.
 * apiSuccess passes the data to setData, which fills the screen and stores dataCommunity, imageUrl
 * and communityId. The image click and the popup menu read those fields later, so until the first
 * successful load they still hold their initial values. Leaving sends "refreshCommunity" and then
 * goes back.
 */
package com.evvilor.starthubnation.ui.home.members.communityDetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.communityDetails.DataInside
import com.evvilor.starthubnation.model.eventlisting.EventListingData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.events.AddEventFragment
import com.evvilor.starthubnation.ui.home.events.eventlist.EventListAdapter
import com.evvilor.starthubnation.ui.home.members.addcommunity.AddCommunityFragment
import com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers.AddMembersFragment
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import java.util.ArrayList
import okhttp3.ResponseBody

class CommunityDetailFragment : Fragment(), CommunityDetailContract.View {
    /**
     * Reassigned for each list in setData, so after binding it refers only to the events list's
     * manager.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private var loadingBox: LoadingDialog? = null
    private val presenter = CommunityDetailsPresenter()
    /**
     * Stays empty until the first successful load; the image click passes whatever it holds at tap
     * time.
     */
    private var imageUrl = ""
    /**
     * Filled from the loaded data's _id; the invite, edit and leave actions use it rather than the
     * fragment argument.
     */
    private var communityId = ""
    /**
     * A default instance until setData replaces it; the popup reads isMyCommunity from it, so a
     * popup opened before loading uses the default flag.
     */
    private var dataCommunity = DataInside()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        clickEvents()
    }

    private fun clickEvents() {
        // By the time onViewCreated calls this, getView returns the inflated layout.
        view!!.findViewById<RelativeLayout>(R.id.rlImage).setOnClickListener {
            // Starts BaseActivity with the "check" and "imageUrl" extras, then applies the slide
            // transition right after the start.
            startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "imageViewer")
                .putExtra("imageUrl", imageUrl)
            )
            activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
    }

    private fun init(view: View) {
        // Lets other screens trigger a reload; onDestroy unregisters it.
        activity?.registerReceiver(broadcast, IntentFilter("refreshCommunityDetails"))
        // Attached before any request so the callbacks can reach this fragment.
        presenter.attachView(this)
        // Created before the first request, because apiGetDetails shows the loader before it
        // enqueues the call.
        loadingBox = LoadingDialog(view.context)
        setToolBar()
        peopleAdapter()

        if (view.context?.isNetworkActive() == true) {
            // The value stored under "userId" is sent as the community id.
            presenter.apiGetDetails(true, arguments!!.getString("userId"))
        } else {
            // Offline, no request is made; the layout keeps its inflated defaults until a refresh
            // broadcast succeeds.
            view.showSnack(R.string.network_error)
        }
        // setData decides whether the menu icon is visible; the click listener is attached here in
        // either case.
        view.findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
            showPopupMenu(view.findViewById<ImageView>(R.id.ivMenu))
        }

    }


    private fun peopleAdapter() {
        view!!.findViewById<RecyclerView>(R.id.rvManaged).visibility = View.GONE

    }


    private fun setToolBar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Binding runs inside one try block. A null image, events or member list binds as no image and
     * empty lists; an events value that is not an ArrayList throws and skips every later line.
     * Fields set earlier keep their values.
     */
    private fun setData(data: DataInside) {
        // Stored before the try, so the popup sees the new data even when binding throws partway
        // through.
        dataCommunity = data
        try {

                // Only members get the menu icon; without it, invite, edit and leave cannot be
                // reached.
                if(data.isMember)
                {
                    view!!.findViewById<ImageView>(R.id.ivMenu).visibility = View.VISIBLE
                }
            else{
                    view!!.findViewById<ImageView>(R.id.ivMenu).visibility = View.GONE
                }
            imageUrl = data.images?.original.orEmpty()
            communityId = data._id.toString()
            view!!.findViewById<TextView>(R.id.tvDes).text = data.description
            // With three events this reads "Event (3)"; a null list reads "Event (0)".
            view!!.findViewById<TextView>(R.id.tvEvent).text = "Event (" + (data.events?.size ?: 0) + ")"
            view!!.findViewById<TextView>(R.id.tvCommunityName).text = data.name
            // Because an error drawable is set, a null or unloadable url shows image_placeholder
            // in ivUser.
            Glide.with(context)
                .load(data.images?.original)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                )
                .into(view!!.findViewById<ImageView>(R.id.ivUser))
            // The members show as a horizontal strip through ImageAdapter.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            view!!.findViewById<RecyclerView>(R.id.rvCommuntity).layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(R.id.rvCommuntity).adapter = ImageAdapter(
                context,
                data.member ?: ArrayList()
            )
            // A new manager is needed because one LayoutManager cannot be attached to two
            // RecyclerViews.
            layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.rvEvent).layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(R.id.rvEvent).adapter = EventListAdapter(
                context,
                data.events as ArrayList<EventListingData>? ?: ArrayList()
            )
        } catch (e: Exception) {
            // Only printed; the views bound before the failure keep their new values.
            e.printStackTrace()
        }


    }


    /**
     * Does the same reload as init. It uses view? because the receiver stays registered until
     * onDestroy, after the view may be gone.
     */
    private val broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // With no view, the check fails and the snackbar call in the else branch does nothing.
            if (view?.context?.isNetworkActive() == true) {
                presenter.apiGetDetails(true, arguments!!.getString("userId"))
            } else {
                view?.showSnack(R.string.network_error)
            }
        }
    }

    override fun showLoader(isLoading: Boolean) {
        // Does nothing if it runs before init has created the dialog.
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
    }

    override fun apiSuccess(data: DataInside?) {
        // A null result leaves the screen and stored fields unchanged.
        data?.let { setData(it) }

    }


    /**
     * The parameter view hides the fragment's own view inside this method.
     */
    private fun showPopupMenu(view: ImageView) {
        val popup = PopupMenu(context, view)
        popup.menuInflater.inflate(R.menu.menu_community, popup.menu)
        popup.menu.findItem(R.id.cancel).isVisible=false
        // Owners get edit but not leave; everyone else gets leave but not edit.
        if (dataCommunity.isMyCommunity) {
            popup.menu.findItem(R.id.ivCommunityEdit).isVisible = true
            popup.menu.findItem(R.id.ivCommunity).isVisible = false
        } else {
            popup.menu.findItem(R.id.ivCommunityEdit).isVisible = false
            popup.menu.findItem(R.id.ivCommunity).isVisible = true

        }
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    // Opens AddMembersFragment in invite mode. add, not replace, keeps this
                    // fragment underneath, and the back stack entry returns to it.
                    R.id.ivInvite -> {
                        var fragment = AddMembersFragment()
                        var bundle = Bundle()
                        bundle.putString("communityId", communityId)
                        bundle.putBoolean("invite", true)
                        fragment.arguments = bundle
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.setCustomAnimations(
                                R.anim.slide_in,
                                R.anim.slide_out,
                                R.anim.slide_left_in,
                                R.anim.slide_out_right
                            )
                            ?.add(R.id.frameLayout, fragment)?.addToBackStack(null)?.commit()
                    }
                    // The edit form is prefilled from the last loaded data, not from a fresh
                    // request.
                    R.id.ivCommunityEdit -> {
                        val fragment = AddCommunityFragment()
                        var bundle = Bundle()
                        bundle.putString("communityId", communityId)
                        bundle.putString("communityName", dataCommunity.name)
                        bundle.putString("communityDescreption", dataCommunity.description)
                        bundle.putString("communityImage", dataCommunity.images?.original)
                        bundle.putBoolean("edit", true)
                        fragment.arguments = bundle
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.setCustomAnimations(
                                R.anim.slide_in,
                                R.anim.slide_out,
                                R.anim.slide_left_in,
                                R.anim.slide_out_right
                            )
                            ?.add(R.id.frameLayout, fragment)?.addToBackStack(null)?.commit()
                    }

                    // Sends the stored community id with status "2" through the presenter; a
                    // successful response leads to apiSuccessLeave.
                    R.id.ivCommunity -> {
                        var map=java.util.HashMap<String,String>()
                        map["key"]="API_KEY_PLACEHOLDER"
                        map["communityId"]=communityId
                        map["status"]="2"
                        presenter.apiLeaveCommunity(map)
                    }
                    R.id.cancel -> {
                        var fragment=AddEventFragment()
                        var bundle =Bundle()
                        bundle.putString("fromCommunity","jordan")
                        fragment.arguments=bundle
                        fragmentManager?.beginTransaction()?.
                            setCustomAnimations(
                            R.anim.slide_in,
                            R.anim.slide_out,
                            R.anim.slide_left_in,
                            R.anim.slide_out_right
                        )?.
                            replace(R.id.frameLayout, fragment)?.addToBackStack(null)?.commit()
                    }
                }


                // Returning true marks every click as handled, including ids with no branch.
                return true
            }
        })
        popup.show() //showing popup menu
    }

    override fun apiSuccessLeave() {
        // The list screen is told to refresh before this screen is popped.
        activity?.sendBroadcast(Intent("refreshCommunity"))
        activity?.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered here rather than in onDestroyView, so broadcasts can arrive while the view
        // is gone.
        activity?.unregisterReceiver(broadcast)
        presenter.detachView()
    }
}
