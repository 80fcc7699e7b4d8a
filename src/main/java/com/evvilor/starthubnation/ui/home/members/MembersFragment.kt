/*
 * Hosts a pager that shows either a Members tab and a Community tab, or, when a non-blank userId
 * argument is passed, a single community page for that user. On view creation it attaches itself
 * to the presenter and fetches branches if the device is online. It then works out the mode from
 * the arguments and builds the pager, toolbar and click handlers in that order, because
 * setViewPager reads memberUser. Fetched branches fill branchList, which the filter dialog shows
 * through FilterAdapter. The dialog's result is kept in selectedList and passed to the member
 * tab's hitFilterApi.
 */
package com.evvilor.starthubnation.ui.home.members

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.travoolala.ui.home.adapter.CommonPagerAdapter
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.members.communitylist.CommunityListFragment
import com.evvilor.starthubnation.ui.home.members.innermembers.MemberInnerFragment
import com.evvilor.starthubnation.ui.home.members.innermembers.search.SearchActivity
import com.evvilor.starthubnation.ui.loginsignup.signup.SignupContract
import com.evvilor.starthubnation.ui.loginsignup.signup.SignupPresenter
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import com.evvilor.starthubnation.utils.displayApiError
import kotlinx.android.synthetic.main.fragment_members.*
import okhttp3.ResponseBody

class MembersFragment : Fragment(), SignupContract.View {

    private val presenter = SignupPresenter()
    /**
     * Set only in the two-tab mode and null otherwise, so the filter calls made through ?. do
     * nothing when another user's community is shown.
     */
    private var memberFragment: MemberInnerFragment? = null
    /**
     * Decided in onViewCreated before setViewPager reads it, and false whenever the arguments
     * cannot be read.
     */
    private var memberUser: Boolean = false
    private var loadingBox: LoadingDialog? = null
    /**
     * Serves as the dialog's model as well: FilterAdapter writes isChecked straight into these
     * items.
     */
    private val branchList = ArrayList<BranchData>()
    /**
     * The branches last applied as the filter. It outlives each dialog and is used to tick rows
     * again the next time the dialog opens.
     */
    private val selectedList = ArrayList<BranchData>()

    override fun apiSuccessBranches(data: List<BranchData>?) {
        // Replaces the list, so the filter dialog shows no branches until this call has returned and
        // each branch once when the view is created again.
        branchList.clear()
        branchList.addAll(data as ArrayList<BranchData>? ?: ArrayList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_members, container, false)
    }

    /**
     * Must run before any presenter call so the presenter has this view to report to. Without
     * network it only shows a snackbar, and branchList stays empty.
     */
    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        if (view.context != null && view.context.isNetworkActive()) {
            presenter.apiBranchList()
        } else {
            view.showSnack(R.string.network_error)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //To init data and view related to this Fragment
        init(view)

        // Any exception here, such as arguments being null, falls back to the full member mode.
        try {
            //If UserId has been passed show that user's community
            if (arguments!!.getString("userId") != null && arguments!!.getString("userId").trim().isNotEmpty()) {
                // Viewing another user's community gives a single page, so filter and search are
                // hidden.
                memberUser = true
                tvTitle.text = getString(R.string.tab_community)
                ivFilter.visibility = View.GONE
                ivSearch.visibility = View.GONE
            } else {
                ivFilter.visibility = View.VISIBLE
                ivSearch.visibility = View.VISIBLE
                memberUser = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            memberUser = false
        }

        //Set Up PagerAdapter
        setViewPager()

        //Tool Bar
        setToolBar()

        //Set Click Event for Filter and Search Button
        setClickEvents()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiSuccess(data: SignUpData?) {
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    /**
     * The error is shown only while the fragment is attached to an activity.
     */
    override fun apiError(errorBody: ResponseBody?) {
        if (activity != null)
            activity!!.displayApiError(errorBody, view)
    }

    private fun setClickEvents() {
        ivSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shared-element transition from the search icon into SearchActivity. The cast
                // requires the host context to be an AppCompatActivity.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context as AppCompatActivity, ivSearch,
                        ViewCompat.getTransitionName(ivSearch))
                val intent = Intent(context, SearchActivity::class.java)
                startActivity(intent, options.toBundle())
            }
        })

        ivFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialog()
            }
        })
    }

    /**
     * Builds a new dialog on every open and ticks rows from selectedList, so ticks left by a
     * cancelled dialog are dropped.
     */
    private fun showDialog() {
        // Clears every tick first, because the matching loop below never runs when selectedList is
        // empty.
        for (i in 0 until branchList.size) {
            branchList[i].isChecked = false
        }
        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_filter_members)
        val rvBranches = dialog.findViewById(R.id.rvBranches) as RecyclerView
        val tvCancel = dialog.findViewById(R.id.tvCancel) as TextView
        val tvReset = dialog.findViewById(R.id.tvReset) as TextView
        val tvInvite = dialog.findViewById(R.id.tvInvite) as TextView
        rvBranches.layoutManager = LinearLayoutManager(context)
        // Matching is by _id. With selectedList holding A and C and branches A, B, C: B is
        // compared with A and then C and stays unticked, while C is unticked on A and then ticked
        // on C before the break.
        for (i in 0 until branchList.size) {
            for (j in 0 until selectedList.size) {
                if (branchList[i]._id == selectedList[j]._id) {
                    branchList[i].isChecked = true
                    break
                } else {
                    branchList[i].isChecked = false
                }
            }
        }

        // The adapter mutates branchList directly, so the buttons below read the ticks from that
        // list.
        rvBranches.adapter = FilterAdapter(context, branchList)
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        // Clears the filter and asks the member tab to reload with an empty selection. The rows
        // are unticked only when the dialog next opens.
        tvReset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectedList.clear()
                memberFragment?.hitFilterApi(selectedList)
                dialog.dismiss()
            }
        })
        // Replaces the previous selection with the branches ticked right now, then sends it to the
        // member tab.
        tvInvite.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectedList.clear()
                for (i in 0 until branchList.size) {
                    if (branchList[i].isChecked)
                        selectedList.add(branchList[i])
                }
                memberFragment?.hitFilterApi(selectedList)
                dialog.dismiss()
            }
        })
        // Closes the dialog and opens BaseActivity with the extra check set to companyList.
        dialog.findViewById<TextView>(R.id.tvCompany).setOnClickListener { dialog.dismiss(); startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "companyList")) }
        dialog.show()
    }

    private fun setToolBar() {
        // The toolbar's navigation icon behaves like the system back button for the host activity.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                activity?.onBackPressed()
            }
        })
    }

    //Function to set View Pager
    private fun setViewPager() {
        // User mode builds one page with one title. Otherwise it builds Members then Community,
        // and the shared community title appended after the branch becomes the second title.
        var fragmentList = ArrayList<Fragment>()
        var tabTitle = ArrayList<String>()
        if (memberUser) {
            tabLayout.visibility = View.GONE
            //Add community list fragment to show other user's community
            fragmentList.add(CommunityListFragment(arguments!!.getString("userId")))
        } else {
            memberFragment = MemberInnerFragment()
            fragmentList.add(memberFragment!!)
            tabLayout.visibility = View.VISIBLE
            tabTitle.add(getString(R.string.tab_members))
            fragmentList.add(CommunityListFragment(""))
        }
        tabTitle.add(getString(R.string.tab_community))

        viewPager.adapter = CommonPagerAdapter(childFragmentManager, fragmentList, tabTitle)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            // Page 0 is Members in the two-tab layout, and search and filter apply only there.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    tvTitle.text = getString(R.string.tab_members)
                    ivSearch.visibility = View.VISIBLE
                } else {
                    tvTitle.text = getString(R.string.tab_community)
                    ivSearch.visibility = View.GONE
                }
                ivFilter.visibility = if (position == 0) View.VISIBLE else View.GONE
            }

        })
        // Index 1 is the Community page in the two-tab layout, and the page is set without
        // animation.
        if (arguments?.getBoolean("communities") == true) {
            //Set Community Fragment
            viewPager.setCurrentItem(1, false)
        }
    }
}
