/*
 * Shows the user's team members in a list that can be filtered by package, removes a row after a
 * yes/no prompt, and opens a dialog for adding members to a package. When the view is created, the
 * presenter is attached and the packages are fetched. apiSuccess then fills the filter spinner,
 * and the spinner's selection sets packageId and fetches the team list, which apiTeamSuccess puts
 * into the RecyclerView. The presenter answers through the MyTeamContract.View callbacks below.
 * packageList and myTeamList are shared by those callbacks, the adapters and the dialogs.
 */
package com.evvilor.starthubnation.ui.home.myteam

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.displaypackages.PackagesData
import com.evvilor.starthubnation.model.myteam.MyTeamData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.inviteteam.InviteTeamFragment
import com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers.AddMembersFragment
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import kotlinx.android.synthetic.main.fragment_my_team.*

import okhttp3.ResponseBody

class MyTeamFragment : Fragment(), MyTeamContract.View {

    /**
     * Empty means no filter: hitApi then leaves the packageId entry out of the request, and the
     * team list covers every package.
     */
    private var packageId: String = ""

    /**
     * Row index of the last clicked member. showWarnDialog reads it to build the removal request,
     * and apiRemoveSuccess removes that same index.
     */
    private var position: Int = 0
    private var loadingBox: LoadingDialog? = null
    private var userData: SignUpData? = null

    private val packageList = ArrayList<PackagesData>()
    /**
     * The adapter is given this same list object, so the list is changed in place and never
     * replaced.
     */
    private val myTeamList = ArrayList<MyTeamData>()

    private val presenter = MyTeamPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_my_team, container, false)

    /**
     * Order matters: init attaches the presenter and setRecyclerView installs the adapter before
     * any request is made, so the callbacks find both in place. Without a network only a snackbar
     * is shown, and nothing is loaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        clickEvents()
        setToolbar()
        setRecyclerView()
        setRefresh()
        if (context!!.isNetworkActive()) presenter.apiPackages()
        else view.showSnack(R.string.network_error)
    }

    private fun setRefresh() {
        // Pull-to-refresh reloads with the current packageId filter and passes false. A spinner
        // selection passes true, and the flag goes to the presenter unchanged.
        swipe.setOnRefreshListener {
            hitApi(false)
        }
    }

    /**
     * The parameters are built from scratch on each call, so a filter cleared by "All" leaves no
     * stale packageId behind.
     */
    private fun hitApi(isRefreshing: Boolean) {

        val map = HashMap<String, String>()
        map.put("key", "YOUR_API_KEY")
        if (packageId.isNotEmpty()) map.put("packageId", packageId)
        presenter.apiMyTeam(map, isRefreshing)
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
    }

    override fun onDestroyView() {
        // Detached with the view, so a pending answer doesn't reach a view that is gone; init
        // attaches again when the view comes back.
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * null data empties the list. The adapter shares myTeamList, so a full notifyDataSetChanged is
     * enough to redraw it. The refresh indicator is stopped whatever the count.
     */
    override fun apiTeamSuccess(data: List<MyTeamData>?) {
        myTeamList.clear()
        myTeamList.addAll(data as ArrayList<MyTeamData>? ?: ArrayList())
        rvTeam.adapter!!.notifyDataSetChanged()
        swipe.isRefreshing = false
    }

    private fun setRecyclerView() {
        rvTeam.layoutManager = LinearLayoutManager(context)
        rvTeam.adapter = MyTeamAdapter(context!!, myTeamList, object : MyTeamAdapter.OnItemClickListener {
            override fun onItemClick(adapterPosition: Int) {
                // The network is checked at click time. Offline, no prompt is shown and position
                // is left untouched.
                if (view != null && view!!.context != null && view!!.context!!.isNetworkActive()) {
                    position = adapterPosition
                    showWarnDialog()
                } else if (view != null) {
                    view!!.showSnack(R.string.network_error)
                }
            }
        })
    }

    /**
     * The request map is filled from the row at position before the prompt opens, so Yes sends the
     * row that was clicked. No only closes the prompt.
     */
    private fun showWarnDialog() {

        val map = HashMap<String, String>()
        map.put("key", "YOUR_API_KEY")
        map.put("userId", myTeamList[position].userId?._id.toString())
        map.put("packageId", myTeamList[position].packageId.toString())

        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(getString(R.string.remove_member_message))
        builder.setPositiveButton(getString(R.string.option_yes)) { di, _ ->
            presenter.apiRemoveMember(map)
            di.cancel()
        }

        builder.setNegativeButton(getString(R.string.option_no)) { di, _ ->
            di.cancel()
        }

        builder.show()
    }

    private fun setToolbar() {
        toolbar?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Rebuilt on every package load. Entry 0 is "All", then one entry per package in packageList
     * order, so packages A and B give All, A, B. Every package must have a name here.
     */
    private fun setSpinner() {
        val list = ArrayList<String>()
        list.add(getString(R.string.all))

        for (i in packageList.indices) {
            list.add(packageList[i].name!!)
        }
        spinner.adapter = ArrayAdapter(activity, R.layout.spinner_item, R.id.tvItem, list)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    packageId = ""
                    hitApi(true)
                } else {
                    // Entry 0 is "All", so package entries are shifted by one
                    packageId = packageList[spinner.selectedItemPosition - 1].packageId!!
                    hitApi(true)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun apiSuccess(data: List<PackagesData>?) {

        packageList.clear()
        // Packages are replaced and the spinner is rebuilt, which in turn reloads the team list.
        // null data counts as no packages.
        packageList.addAll(data as ArrayList<PackagesData>? ?: ArrayList())
        setSpinner()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Failure and error both clear the refresh indicator; otherwise a pull-to-refresh would keep
     * spinning after a failed reload.
     */
    override fun apiFaliure() {
        if (view != null) view!!.showSomeWWerror()
        swipe.isRefreshing = false
    }

    override fun apiError(errorBody: ResponseBody?) {
        if (activity != null) activity!!.displayApiError(errorBody, view)
        swipe.isRefreshing = false
    }


    private fun clickEvents() {
        ivAdd.setOnClickListener {
            showAddMemberDialog()

        }
    }

    /**
     * Relies on position still naming the row that was confirmed. Only that one item is animated
     * out, instead of redrawing the whole list.
     */
    override fun apiRemoveSuccess(data: SignUpData?) {
        myTeamList.removeAt(position)
        rvTeam.adapter!!.notifyItemRemoved(position)
    }

    /**
     * Unlike the filter spinner, this dialog's spinner has no "All" entry, so its selected
     * position indexes packageList directly. "Inside" is checked by default.
     */
    private fun showAddMemberDialog() {
        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_invite)
        dialog.findViewById<AppCompatRadioButton>(R.id.rbInside).isChecked = true

        val list = ArrayList<String>()

        for (i in packageList.indices) {
            list.add(packageList[i].name!!)
        }

        dialog.findViewById<Spinner>(R.id.spinnerDialog).adapter = ArrayAdapter(activity, R.layout.spinner_item, R.id.tvItem, list)
        dialog.findViewById<Spinner>(R.id.spinnerDialog).setPopupBackgroundResource(R.color.white)

        dialog.findViewById<Spinner>(R.id.spinnerDialog).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        dialog.findViewById<TextView>(R.id.tvSubmit).setOnClickListener {

            // Only the package's contact person, matched against the stored user's _id, may add
            // members. Otherwise, or with no package to select, the dialog stays open with a toast.
            if (packageList.getOrNull(dialog.findViewById<Spinner>(R.id.spinnerDialog).selectedItemPosition)?.contactPerson?.equals(userData?._id) == true) {

                // Free seats are capacity minus filled seats. With capacity 10 and 7 filled, 3
                // seats are free and the flow goes on; with 10 and 10 filled, the no-seats toast
                // is shown instead. Both counts must be present for the selected package.
                if (packageList[dialog.findViewById<Spinner>(R.id.spinnerDialog).selectedItemPosition].seatCapacity!! - packageList[dialog.findViewById<Spinner>(R.id.spinnerDialog).selectedItemPosition].filledSeats!! > 0) {

                    // "Outside" opens the invite screen with the package's _id. "Inside" opens the
                    // member picker with the free seat count, the package's packageId and a myTeam
                    // flag.
                    if (dialog.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId == R.id.rbOutside) {

                        val fragment = InviteTeamFragment()
                        val bundle = Bundle()
                        bundle.putString("packageId", packageList[dialog.findViewById<Spinner>(R.id.spinnerDialog).selectedItemPosition]._id)
                        fragment.arguments = bundle
                        fragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)?.replace(R.id.frameLayout, fragment)?.addToBackStack(null)?.commit()
                    } else {

                        val fragment = AddMembersFragment()

                        val bundle = Bundle()
                        // The same subtraction as the seat check, so with capacity 10 and 7 filled
                        // the picker receives a count of 3.
                        bundle.putInt("count", packageList[dialog.findViewById<Spinner>(R.id.spinnerDialog).selectedItemPosition].seatCapacity!! - packageList[dialog.findViewById<Spinner>(R.id.spinnerDialog).selectedItemPosition].filledSeats!!)
                        bundle.putString("packageId", packageList[dialog.findViewById<Spinner>(R.id.spinnerDialog).selectedItemPosition].packageId)
                        bundle.putBoolean("myTeam", true)
                        fragment.arguments = bundle

                        activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)?.replace(R.id.frameLayout, fragment)?.addToBackStack(null)?.commit()
                    }

                    // Dismissed only after a screen has been opened; the no-seats toast also
                    // leaves the dialog open for another choice.
                    dialog.dismiss()
                } else {
                    Toast.makeText(context, R.string.error_no_seats, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, R.string.error_no_leader, Toast.LENGTH_SHORT).show()
            }
        }

        dialog.show()

    }


}
