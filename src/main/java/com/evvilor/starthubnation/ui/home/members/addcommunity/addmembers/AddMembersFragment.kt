/*
 * Loads a member list through AddMembersPresenter, lets the user tick members, and submits the
 * ticked ids for one of five flows chosen by boolean arguments: "invite", "event", "myTeam",
 * "eventOrg", or creating a community when none is set. onViewCreated attaches the presenter,
 * wires the views and requests members with parameters for the flow. The presenter answers through
 * the AddMembersContract.View callbacks, and apiSuccessMember fills dataList. Both adapters share
 * dataList, whose isSelected flags hold the selection; getSelected reads them when posting. In
 * each if-chain the first true flag wins.
 */
package com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import kotlinx.android.synthetic.main.fragment_add_member.*

import okhttp3.ResponseBody

/**
 * UNCHECKED_CAST covers the cast of the member list in apiSuccessMember.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
class AddMembersFragment : Fragment(), AddMembersContract.View {
    /**
     * Attached in init and detached in onDestroy; its callbacks land on this fragment in between.
     */
    private val presenter = AddMembersPresenter()
    private var loadingBox: LoadingDialog? = null
    /**
     * Upper limit on selected members in the myTeam flow. It is only set from the "count"
     * argument, so it stays 0 in the other flows.
     */
    private var count: Int = 0
    /**
     * Backs rvMembers. Each item's isSelected flag is the single record of what the user has
     * ticked.
     */
    private val dataList = ArrayList<MembersData>()
    /**
     * Subset of dataList shown in the horizontal rvSelected strip. It is rebuilt from dataList on
     * every main-list click.
     */
    private val dataListSelected = ArrayList<MembersData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_member, container, false)
    }

    // called after onCreateView()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. init must attach the presenter and setRecyclerView must set the
        // adapters before apiGetMyMembers runs, because apiSuccessMember calls rvMembers.adapter
        // directly.
        init(view)
        setClickEvents()
        setToolBar()
        setRecyclerView()
        // Offline, no request is sent, so the list stays empty until the fragment is recreated.
        if (view.context.isNetworkActive()) {
            // arguments is force-unwrapped, so the fragment must be created with an arguments
            // Bundle.
            if (arguments!!.getBoolean("invite"))
            {
                tvPost.text = getString(R.string.invite_community)
                tvTitle.text = getString(R.string.title_invite)
                val params : HashMap<String,String> = HashMap<String, String>()
                // A missing id falls back to "" rather than null, since the map only takes
                // non-null values.
                params.put("communityId",arguments!!.getString("communityId",""))
                params.put("key","YOUR_API_KEY")
                presenter.apiGetMyMembers(params)
            }
            else if (arguments!!.getBoolean("event"))
            {
                tvPost.text = getString(R.string.invite_event)
                tvTitle.text = getString(R.string.title_invite)
                val params : HashMap<String,String> = HashMap<String, String>()
                params.put("eventId",arguments!!.getString("eventId",""))
                params.put("key","YOUR_API_KEY")
                presenter.apiGetMyMembers(params)
            }
            else if (arguments!!.getBoolean("myTeam"))
            {
                // Read only in this flow and used later by the size check in the tvPost click
                // handler.
                count = arguments!!.getInt("count",0)
                tvPost.text = getString(R.string.invite_team)
                tvTitle.text = getString(R.string.title_invite)
                val params : HashMap<String,String> = HashMap<String, String>()
                params.put("packageId",arguments!!.getString("packageId",""))
                params.put("key","YOUR_API_KEY")
                presenter.apiGetMyMembers(params)
            }
            else if (arguments!!.getBoolean("eventOrg"))
            {
                tvPost.text = getString(R.string.add_event)
                tvTitle.text = getString(R.string.title_organizer)
                val params : HashMap<String,String> = HashMap<String, String>()
                params.put("eventId",arguments!!.getString("eventId",""))
                params.put("key","YOUR_API_KEY")
                // The extra type "1" is the only difference from the "event" request, which sends
                // the same eventId.
                params.put("type","1")
                presenter.apiGetMyMembers(params)
            }
            else
            {
                // The community-creation flow sends only the key, so no community, event or
                // package scope is given.
                val params : HashMap<String,String> = HashMap<String, String>()
                tvPost.text = getString(R.string.create_community)
                params.put("key","YOUR_API_KEY")
                presenter.apiGetMyMembers(params)
            }
        } else view.showSnack(R.string.network_error)

    }

    private fun setToolBar() {
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
    }

    private fun setClickEvents() {
        tvPost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // tvPost is nullable through the synthetic view, so a null context after the view
                // is gone skips the request.
                val postContext = tvPost?.context
                if (postContext != null && postContext.isNetworkActive()) {
                    // A fresh map is built on each click, so nothing carries over from an earlier
                    // attempt.
                    val params: HashMap<String, String> = HashMap<String, String>()
                    if (arguments!!.getBoolean("invite")) {
                        if (!getSelected().isEmpty()) {
                            params.put("key", "YOUR_API_KEY")
                            params.put("communityId", arguments!!.getString("communityId"))
                            // status "1" goes with the selected ids. Gson turns the list into a
                            // JSON array string, for example ["a1","b2"].
                            params.put("status", "1")
                            if (getSelected().isNotEmpty()) {
                                params.put("userId", Gson().toJson(getSelected()))
                            }
                            presenter.apiLeaveCommunity(params)
                        } else {
                            view?.showSnack(getString(R.string.error_select_members))
                        }
                    } else if (arguments!!.getBoolean("event"))
                    {
                        if (!getSelected().isEmpty()) {
                            params.put("key", "YOUR_API_KEY")
                            params.put("eventId", arguments!!.getString("eventId"))
                            if (getSelected().isNotEmpty()) {
                                params.put("userId", Gson().toJson(getSelected()))
                            }
                            presenter.apiInviteMembers(params)
                        } else {
                            view?.showSnack(getString(R.string.error_select_members))
                        }

                    }
                    else if (arguments!!.getBoolean("eventOrg"))
                    {
                        if (!getSelected().isEmpty()) {
                        params.put("key", "YOUR_API_KEY")
                        params.put("eventId", arguments!!.getString("eventId"))
                        // Only this flow also passes the event name. The ids go under "ids"
                        // instead of "userId".
                        params.put("eventName", arguments!!.getString("eventName"))
                       if (getSelected().isNotEmpty())
                           params.put("ids", Gson().toJson(getSelected()))

                        presenter.apiAddAdmins(params)
                        }

                        else
                        {
                            view?.showSnack(getString(R.string.error_select_members))
                        }

                    }
                    else if (arguments!!.getBoolean("myTeam"))
                    {
                        if (!getSelected().isEmpty()) {
                            params.put("key", "YOUR_API_KEY")
                            params.put("packageId", arguments!!.getString("packageId",""))
                            params.put("type","2")
                            // For example, with count 3, picking four members shows the snack and
                            // sends nothing, while picking three posts. If the "count" argument
                            // was absent, count is 0 and any selection is refused.
                            if (getSelected().size > count) {
                                view?.showSnack("You can't select more than $count members")
                            } else {
                                params.put("userId", Gson().toJson(getSelected()))
                                presenter.apiAddMember(params)
                            }
                        } else {
                            view?.showSnack(getString(R.string.error_select_members))
                        }

                    }
                    else
                    {
                        // The "image" argument must hold ImageUrl JSON, and original and thumbnail
                        // must be non-null, or the !! calls throw.
                        val image: ImageUrl
                        image = Gson().fromJson(arguments!!.getString("image",""), ImageUrl::class.java)
                        params.put("name", arguments!!.getString("name",""))
                        params.put("description", arguments!!.getString("description",""))
                        params.put("key", "YOUR_API_KEY")
                        params.put("original", image.original!!)
                        params.put("thumbnail", image.thumbnail!!)
                        // Unlike the other flows, members are optional here. The community is
                        // created even with no selection, and memberId is simply left out.
                        if (getSelected().isNotEmpty()) {
                            params.put("memberId", Gson().toJson(getSelected()))
                        }
                        presenter.apiAddCommunity(params)
                    }
                } else {
                    view?.showSnack(R.string.network_error)
                }
            }
        })
    }

    /**
     * Collects ids in dataList order. Every selected item must have a non-null _id, or the !!
     * throws.
     */
    private fun getSelected(): ArrayList<String> {
        val selectedIds = ArrayList<String>()
        for (i in 0 until dataList.size) {
            if (dataList[i].isSelected) selectedIds.add(dataList[i]._id!!)
        }
        return selectedIds
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()

    }

    /**
     * A null response yields an empty list. Clearing first replaces the old contents rather than
     * appending to them.
     */
    override fun apiSuccessMember(data: List<MembersData>?) {
        dataList.clear()
        dataList.addAll(data as ArrayList<MembersData>? ?: ArrayList())
        // tvNoData is shown only when no members came back.
        if (dataList.isEmpty()) tvNoData.visibility = View.VISIBLE else tvNoData.visibility = View.GONE
        rvMembers.adapter.notifyDataSetChanged()
    }

    override fun apiSuccessCommunity(data: SignUpData?) {
        // Broadcasts "refreshCommunity" so receivers can reload. It then finishes this activity
        // and opens BaseActivity on "communityDetail", passing the returned _id as "userId".
        activity?.sendBroadcast(Intent("refreshCommunity"))
        Toast.makeText(context, getString(R.string.msg_community), Toast.LENGTH_SHORT).show()
        activity?.finish()
        context?.startActivity(
            Intent(context, BaseActivity::class.java).putExtra("check", "communityDetail")
                .putExtra("userId", data?._id)
        )
        activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    override fun apiAddTeamSuccess(data: SignUpData?) {
        // The myTeam success path pops back instead of finishing the activity, and sends no
        // broadcast.
        activity?.onBackPressed()
        Toast.makeText(context, getString(R.string.member_add_event), Toast.LENGTH_SHORT).show()
    }

    override fun apiSuccessAdmins() {
        // The "refreshData" broadcast goes out before finish so the screen underneath can reload
        // the event.
        activity?.sendBroadcast(Intent("refreshData"))
        Toast.makeText(context, getString(R.string.organizer_add_event), Toast.LENGTH_SHORT).show()
        activity?.finish()
        activity?.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    override fun apiSuccessJoin() {
        // Same refresh and close sequence as apiSuccessAdmins, differing only in the toast text.
        activity?.sendBroadcast(Intent("refreshData"))
        Toast.makeText(context, getString(R.string.invited_event), Toast.LENGTH_SHORT).show()
        activity?.finish()
        activity?.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops late presenter callbacks from touching this fragment's views after
        // destruction.
        presenter.detachView()
    }

    override fun apiError(errorBody: ResponseBody?) {
        // Hands the raw error body and the root view to displayApiError, which decides how to
        // present it.
        context?.displayApiError(errorBody,view)

    }

    // handle initialization
    private fun init(view: View) {
        presenter.attachView(this)
        // The dialog is built on the view's context. Before this runs, loadingBox is null and
        // showLoader does nothing.
        loadingBox = LoadingDialog(view.context)
    }

    override fun apiSuccessInviteMembers() {
        // Closes the activity without any refresh broadcast.
        Toast.makeText(context, getString(R.string.invited_community), Toast.LENGTH_SHORT).show()
        activity?.finish()
        activity?.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    private fun setRecyclerView() {
        rvMembers.layoutManager = LinearLayoutManager(context)
        rvSelected.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Each toggle in the main list rebuilds dataListSelected from scratch, so the strip
        // follows dataList order, not the order of clicks.
        rvMembers.adapter = AddMemberAdapter(context, dataList, object : AddMemberAdapter.OnItemClickListener {
            override fun onItemClick() {
                dataListSelected.clear()
                for (i in 0 until dataList.size) {
                    if (dataList[i].isSelected) dataListSelected.add(dataList[i])
                }
                rvSelected.adapter.notifyDataSetChanged()
            }
        })
        rvSelected.adapter = SelectedMemberAdapter(context, dataListSelected, object : SelectedMemberAdapter.OnItemClickListener {
            // Removing a chip finds the first dataList item with the same _id, clears its flag and
            // redraws only that row.
            override fun onItemClick(adapterPosition: Int) {
                for (i in 0 until dataList.size) {
                    if (dataList[i]._id?.equals(dataListSelected[adapterPosition]._id)!!) {
                        dataList[i].isSelected = false
                        rvMembers.adapter.notifyItemChanged(i)
                        break
                    }
                }
            }
        })
    }
}
