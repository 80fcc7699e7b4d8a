/*
 * Shows one member's profile, chosen by the "userId" fragment argument, and lets the viewer
 * connect, accept or reject, edit their own profile, like posts and share a post as an image.
 * Setup in onViewCreated attaches the presenter, wires the views and then asks the presenter for
 * the profile; results come back through the contract callbacks (apiSuccess, apiSuccessPost,
 * apiSuccessConnect, apiError, apiFaliure). The posts list is the dataList instance shared with
 * StoriesAdapter, paged by pageNo and moreData. The connect flow is tracked in dataStatus,
 * statusNew and fromAccept, which decide both what a tvEdit tap sends and how the connect response
 * updates the screen.
 */
package com.evvilor.starthubnation.ui.home.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BlurMaskFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.profiledetail.ProfileData
import com.evvilor.starthubnation.model.stories.StoriesData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.members.story.StoriesAdapter
import com.evvilor.starthubnation.ui.home.profile.editprofile.EditProfileFragment
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.requireView
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import com.evvilor.starthubnation.utils.takeScreenShot

import okhttp3.ResponseBody

class ProfileDetailFragment : Fragment(),View.OnClickListener,ProfileDetailContract.View {

    /**
     * Status last sent from the tvEdit connect action (1 or 3); apiSuccessConnect reads it to
     * choose the tvEdit label after the request succeeds.
     */
    private var statusNew:Int = 0
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Connection status copied from the profile: 0 shows the connect label, 1 pending, 2 remove. A
     * tvEdit tap only sends a request when it is 0 or 2.
     */
    private var dataStatus:Int = 0
    /**
     * Set by accept and reject so the connect response reloads the whole profile instead of only
     * relabelling tvEdit.
     */
    private var fromAccept: Boolean = false
    override fun apiSuccessLike(data: SignUpData?) {
    }

    private var loadingBox: LoadingDialog?=null
    /**
     * Logged-in user's saved data, loaded in init; its _id matching the userId argument marks the
     * profile as the viewer's own.
     */
    private var userData: SignUpData? = null

    private val presenter = ProfileDetailPresenter()
    /**
     * Page number that hitApi sends; reset to 1 when the profile loads and raised by one for each
     * non-empty posts page.
     */
    private var pageNo = 1
    /**
     * Full-size image for the image viewer; empty until the profile loads, so tapping the image
     * before then does nothing.
     */
    private var imageUrl:String = ""
    /**
     * The loaded profile's _id, passed to the members and events screens.
     */
    private var userId = ""
    private val MY_PERMISSIONS_REQUEST_STORAGE = 20
    /**
     * The same list object the StoriesAdapter displays, so changing it only needs
     * notifyDataSetChanged.
     */
    private val dataList = ArrayList<StoriesData>()
    /**
     * Paging gate: true only after a batch of exactly 20 posts, cleared just before each page
     * request so further scroll events cannot send duplicates.
     */
    private var moreData: Boolean = false
    /**
     * Post item view to capture when sharing; kept here because the permission request returns
     * asynchronously.
     */
    private var sharedView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_detail, container, false)
    }

    /**
     * The order matters: init attaches the presenter and creates the loading dialog before any
     * request, and setRecyclerView assigns the lateinit layoutManager that the scroll listener
     * reads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setToolBar()
        setClickEvents()
        setRecyclerView()
        recyclerViewScrollPaging()
        /*CALL HIT API*/
        if (view.context.isNetworkActive()) {
            val map = HashMap<String, String>()
            map["key"] = "YOUR_API_KEY"
            map["userId"] = arguments?.getString("userId", "")!!
            presenter.apiGetProfile(map)
        } else {
            view.showSnack(R.string.network_error)
        }

    }
    /**
     * When accept or reject was tapped, reloads the profile to pick up the new state. Otherwise
     * relabels tvEdit from statusNew: after sending 1 it shows pending and sets dataStatus 1;
     * after sending 3 it resets dataStatus to 0, blurs the contact fields and shows connect.
     */
    override fun apiSuccessConnect(data: SignUpData?) {
        if(fromAccept) {
            if(context!=null&& context!!.isNetworkActive()) {
                val map = HashMap<String, String>()
                map["key"] = "YOUR_API_KEY"
                map["userId"] = arguments?.getString("userId", "")!!
                presenter.apiGetProfile(map)
            }else {
                view?.showSnack(R.string.network_error)
            }
        }else {
            if (statusNew == 1) {
                dataStatus = 1
                requireView().findViewById<TextView>(R.id.tvEdit).text = context?.getString(R.string.status_pending)
            } else {
                dataStatus = 0
                requireView().findViewById<TextView>(R.id.tvEmail).setBlur()
                requireView().findViewById<TextView>(R.id.tvNumber).setBlur()
                requireView().findViewById<TextView>(R.id.tvEdit).text = context?.getString(R.string.connect)
            }
        }
        // Sent after each connect response in both branches, so receivers of "refreshData" can
        // reload.
        activity?.sendBroadcast(Intent("refreshData"))

    }



    /*SETTING RECYCLER VIEW*/
    private fun setRecyclerView() {
        // Adapter gets callbacks for like and share; the like callback passes the new like state
        // and the post id.
        layoutManager = LinearLayoutManager(view?.context)
        requireView().findViewById<RecyclerView>(R.id.rvPosts).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvPosts).adapter = StoriesAdapter(context,
                dataList, object : StoriesAdapter.OnItemClickListener {
            override fun onItemClick(like: Boolean, newsId: String) {
                /*CALL HIT API*/
                val map = HashMap<String, String>()
                map["key"] = "YOUR_API_KEY"
                map["newsId"] = newsId
                // A like sends status 1 and an unlike sends status 2.
                if (like) {
                    map["status"] = "1"
                } else {
                    map["status"] = "2"
                }
                presenter.apiLikeDislike(map)

            }
        }, object : StoriesAdapter.OnItemClickListenerShare {
            override fun onItemClick(itemView: View) {
                // Stored before the permission check so openShareSheet can capture it after a
                // grant.
                sharedView = itemView
                checkPermissionStatus()
            }
        })
    }

    /*CHECK WRITE EXTERNAL STORAGE PERMISSSION STATUS*/
    private fun checkPermissionStatus() {
        // When the write-storage permission is missing, both branches request it and the outcome
        // arrives in onRequestPermissionsResult; when it is granted, the share sheet opens at
        // once.
        val permissioncheck = ContextCompat.checkSelfPermission(context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissioncheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_STORAGE)
            } else {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_STORAGE)
            }
        } else {
            openShareSheet()
        }
    }

    /*ONPERMISSION RESULT*/
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        // Only the storage request code is handled; a grant opens the share sheet and a denial
        // shows the storage permission message.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openShareSheet()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                context?.showMessageOKCancel(context!!.getString(R.string.storage_permission))
            } else {
                openShareSheet()
            }
        }
    }

    /*OPENING SHARE SHEET*/
    private fun openShareSheet() {
        // Captures sharedView with takeScreenShot, puts the resulting string as the image stream
        // and opens the system chooser titled with share_via.
        var uri: String? = null
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "image/*"
        if (sharedView != null) {
            uri = sharedView!!.takeScreenShot(context!!)
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
        // Lets the app picked in the chooser read the shared URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (context != null) {
            val shareString = context?.resources?.getString(R.string.share_via)
            context!!.startActivity(Intent.createChooser(sendIntent, shareString))
        }
    }

    /*ON ACTIVITY RESULT*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 with RESULT_OK repeats the permission check, which opens the share
        // sheet once permission is granted.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            checkPermissionStatus()
        }
    }

    /*SETTING RECYCLERVIEW SCROLL PAGING*/
    private fun recyclerViewScrollPaging() {
        // Loads the next page when the last post is fully visible. Example: the profile returns 20
        // posts, moreData is true, and when index 19 is fully shown moreData is cleared and hitApi
        // sends pageNo 1.
        requireView().findViewById<RecyclerView>(R.id.rvPosts).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (moreData) {
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                        moreData = false
                        hitApi()
                    }
                }

            }
        })
    }

    /*CALL HIT API FOR PAGING*/
    private fun hitApi() {
        // Sends the profile's userId and the current pageNo; if the view is gone or offline, no
        // request is sent and the paging gate stays closed.
        if (getView() != null && getView()!!.context.isNetworkActive()) {
            /*CALL HIT API*/
            val map = HashMap<String, String>()
            map["key"] = "YOUR_API_KEY"
            map["userId"] = arguments?.getString("userId", "")!!
            map["pageNo"] = pageNo.toString() + ""
            presenter.apiGetPosts(map)
        } else {
            getView()?.showSnack(R.string.network_error)
        }
    }


    /*SETTING TOOLBAR*/
    private fun setToolBar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /*SETTING CLICK EVENTS*/
    private fun setClickEvents() {
        // All six views share this fragment's onClick and are told apart by view id.
        requireView().findViewById<TextView>(R.id.tvEdit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAccept).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvReject).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvViewEvents).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvViewCommunities).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivUserImage).setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tvViewCommunities -> {
                // The "check" extra tells BaseActivity which screen to open; the userId field is
                // filled only after the profile has loaded.
                startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "members").putExtra("userId",userId))
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

            }
            R.id.tvViewEvents -> {
                startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "events").putExtra("userId",userId))
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

            }
            R.id.ivUserImage -> {
                if(imageUrl.isNotEmpty()) {
                    startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "imageViewer").putExtra("imageUrl", imageUrl))
                    activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }
            // Accept sends status "2" and reject sends status "3"; both set fromAccept so
            // apiSuccessConnect reloads the profile.
            R.id.tvAccept -> {
                /*ACCEPT HIT API*/
                if(context!=null&&context!!.isNetworkActive()){
                    val map = HashMap<String, String>()
                    map["key"] = "YOUR_API_KEY"
                    map["userId"] = arguments?.getString("userId", "")!!
                    map["status"] = "2"
                    fromAccept = true
                    presenter.apiConnect(map)
                }
            }
            R.id.tvReject -> {
                if(context!=null&&context!!.isNetworkActive()){
                    val map = HashMap<String, String>()
                    map["key"] = "YOUR_API_KEY"
                    fromAccept = true
                    map["userId"] = arguments?.getString("userId", "")!!
                    map["status"] = "3"
                    presenter.apiConnect(map)
                }
            }
            R.id.tvEdit -> {
                // The tvEdit actions run only when checkLoginStatus passes.
                if (requireView().findViewById<TextView>(R.id.tvEdit).context.checkLoginStatus()) {
                    // On the viewer's own profile the button opens EditProfileFragment in
                    // frameLayout and adds it to the back stack, so back returns here.
                    if (userData != null && userData?._id != null && userData?._id
                            == arguments?.getString("userId", "")) {
                        activity?.supportFragmentManager
                                ?.beginTransaction()
                                ?.setCustomAnimations(R.anim.slide_in,
                                        R.anim.slide_out,
                                        R.anim.slide_left_in,
                                        R.anim.slide_out_right)
                                ?.replace(R.id.frameLayout, EditProfileFragment())
                                ?.addToBackStack(null)
                                ?.commit()
                    } else {
                        /*API HIT TO CONNECT USER WITH CURRENT USER OR UPDATE REQUEST*/
                        if(context!=null&&context!!.isNetworkActive()) {
                            val map = HashMap<String, String>()
                            map["key"] = "YOUR_API_KEY"
                            map["userId"] = arguments?.getString("userId", "")!!
                            // From status 0 the tap sends 1, from status 2 it sends 3, and from
                            // pending (1) it sends nothing.
                            if(dataStatus==0) {
                                statusNew = 1
                                map["status"] = statusNew.toString()
                                presenter.apiConnect(map)
                            }
                            if(dataStatus==2){
                                statusNew = 3
                                map["status"] = statusNew.toString()
                                presenter.apiConnect(map)
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * Detaches before the view is torn down, because the callbacks below look up views through
     * requireView.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
    }
    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
    }
    /**
     * Fills the header, replaces the first page of posts and sets the action buttons from the
     * viewer's login state, the request sender and the connection status.
     */
    override fun apiSuccess(data: ProfileData?) {
        Glide.with(this).load(data?.imageUrl?.thumbnail)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder))
                .into(requireView().findViewById(R.id.ivUserImage))
        requireView().findViewById<TextView>(R.id.tvEdit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvUserName).text = data?.userName
        // Asserts the profile is non-null; the lines after it use data without null checks.
        userId = data?._id!!
        requireView().findViewById<TextView>(R.id.tvDescription).text = data.description
        if(data.description==null||data.description!!.isEmpty()){
            requireView().findViewById<TextView>(R.id.tvDescription).visibility=View.GONE
        }
        // For example, designation "Lead" and businessName "Orbit" show as "Lead @ Orbit".
        requireView().findViewById<TextView>(R.id.tvPosiitionCompany).text = data.designation + " @ " + data.businessName
        requireView().findViewById<TextView>(R.id.tvEmail).text = data.email
        requireView().findViewById<TextView>(R.id.tvNumber).text = data.countryCode + "-" + data.phoneNumber
        imageUrl = data.imageUrl?.original ?: " "
        // A fresh profile load restarts paging, so a reload after accept or reject does not
        // duplicate posts.
        dataList.clear(); pageNo = 1
        dataList.addAll(data.posts!!)
        if (data.website == null) {
            requireView().findViewById<TextView>(R.id.tvWeb).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvWeb).text = data.website
        }
        if(dataList.isEmpty()){
            requireView().findViewById<TextView>(R.id.tvNoData).visibility=View.VISIBLE
        }
        // A first batch of exactly 20 posts turns on paging; with fewer, no later page is
        // requested.
        if (dataList.size == 20) {
            moreData = true
        }
        requireView().findViewById<RecyclerView>(R.id.rvPosts).adapter.notifyDataSetChanged()
        // With login status 1, the accept/reject row appears only when senderId is set and differs
        // from the stored USER_ID, and tvEdit is hidden while that row shows.
        val loginStatus = PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0)
        if (loginStatus == 1) {
            val senderId = data.senderId
            if (senderId != null && senderId.isNotEmpty()) {
                if (PrefsManager.get().getString(AppConstants.USER_ID, "") != data.senderId) {
                    requireView().findViewById<LinearLayout>(R.id.llAcceptReject).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvEdit).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llAcceptReject).visibility = View.GONE
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llAcceptReject).visibility = View.GONE
            }
        }


        // On the viewer's own profile tvEdit becomes the edit button and the connection status is
        // ignored.
        if (userData != null && userData?._id != null && userData?._id
                == arguments?.getString("userId", "")) {
            requireView().findViewById<TextView>(R.id.tvEdit).text = getString(R.string.edit_profile)
        } else {
            dataStatus = data.status
            when (data.status) {
                0 -> requireView().findViewById<TextView>(R.id.tvEdit).text = context?.getString(R.string.connect)
                1 -> requireView().findViewById<TextView>(R.id.tvEdit).text = context?.getString(R.string.status_pending)
                2 -> requireView().findViewById<TextView>(R.id.tvEdit).text = context?.getString(R.string.status_remove)
            }
            // Contact details are only readable once connected
            if (data.status != 2) {
                requireView().findViewById<TextView>(R.id.tvEmail).setBlur()
                requireView().findViewById<TextView>(R.id.tvNumber).setBlur()
            }else{
                // Clearing the mask filter undoes setBlur; Linkify then makes the email and number
                // tappable.
                requireView().findViewById<TextView>(R.id.tvEmail).paint.maskFilter = null
                requireView().findViewById<TextView>(R.id.tvNumber).paint.maskFilter = null
                Linkify.addLinks(requireView().findViewById<TextView>(R.id.tvEmail), Linkify.ALL)
                Linkify.addLinks(requireView().findViewById<TextView>(R.id.tvNumber), Linkify.ALL)
            }
        }
    }

    /**
     * Blurs the text with a radius of one third of the text size; for example, 42px text gives a
     * 14px blur. Any failure is printed and the text stays readable.
     */
    private fun TextView.setBlur() {

        try {
            val radius = this.textSize / 3
            val filter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            // BlurMaskFilter is not drawn on hardware-accelerated layers on many Android versions,
            // so the view is switched to a software layer.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            this.paint.maskFilter = filter
        }catch (e:Exception){
            e.printStackTrace()
        }


    }
    /**
     * A null or empty page is dropped; moreData was already cleared by the scroll listener, so
     * paging stops.
     */
    override fun apiSuccessPost(data: List<StoriesData>?) {
        if (data!=null && data.isNotEmpty()) {
            setData(data as ArrayList<StoriesData>)
        }
    }

    /**
     * Appends a page and reopens paging only for a full batch. Example: after a 20-item page,
     * moreData is true and pageNo goes from 1 to 2; after a 7-item page, moreData becomes false.
     */
    private fun setData(arrayList: ArrayList<StoriesData>) {
        dataList.addAll(arrayList)
        moreData = arrayList.size == 20
        pageNo+=1
        requireView().findViewById<RecyclerView>(R.id.rvPosts).adapter.notifyDataSetChanged()

    }

    /**
     * Runs first in onViewCreated: it loads the saved user, attaches this view to the presenter
     * and creates the dialog that showLoader toggles.
     */
    private fun init(view: View) {
        userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

}
