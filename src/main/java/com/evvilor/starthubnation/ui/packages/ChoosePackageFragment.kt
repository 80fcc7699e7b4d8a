/*
 * Loads branches into a spinner, then loads the chosen branch's packages into a ViewPager, and
 * books a package after a yes/no confirmation. Requests go out through presenter calls and results
 * come back through the contract callbacks. apiSuccessBranches fills the spinner, whose selection
 * sets branchId and calls hitApi; apiSuccess fills the pager; apiBookSuccess reloads it. The
 * presenter is attached in onViewCreated and detached in onDetach.
 */
package com.evvilor.starthubnation.ui.packages

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.displaypackages.PackagesData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import kotlinx.android.synthetic.main.fragment_package.*

import okhttp3.ResponseBody

/**
 * The package catalogue by branch. A package whose payment is enabled is booked for the user named
 * in the arguments (email, userName, phoneNumber); removeGuest="1" hides the skip link.
 */
class ChoosePackageFragment : Fragment(), ChoosePackageContract.View {

    private val presenter = ChoosePackagePresenter()
    private var loadingBox: LoadingDialog? = null
    /**
     * Holds the branches in spinner order without the leading All entry, so spinner position p
     * maps to listData[p - 1].
     */
    private val listData = ArrayList<BranchData>()
    /**
     * An empty value means all branches. It is sent as is to apiPackages and left out of the
     * booking request.
     */
    private var branchId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_package, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        tvTitle.text = getString(R.string.choose_package)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        tvSkip.visibility = if (arguments?.getString("removeGuest") == "1") View.GONE else View.VISIBLE
        tvSkip.setOnClickListener {
            activity?.onBackPressed()
        }
        // Without a network only a snackbar is shown. The spinner is never filled, so no packages
        // load.
        if (view.context.isNetworkActive()) {
            presenter.apiBranchList()
        } else view.showSnack(R.string.network_error)
    }

    override fun onDetach() {
        super.onDetach()
        presenter.detachView()
    }

    override fun apiSuccessBranches(data: List<BranchData>?) {
        listData.clear()
        // A null list leaves only the All entry.
        listData.addAll(data.orEmpty())
        val categories = ArrayList<String>()
        categories.add(getString(R.string.all))
        for (i in listData.indices)
            categories.add(listData[i].name.toString())
        spinner.adapter = ArrayAdapter(activity as Context, R.layout.spinner_item, R.id.text1, categories)
        // Position 0 is "All"; a new adapter reports it once, which loads the first list.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 2, for example, selects listData[1]. Going back to All clears branchId
                // before reloading.
                branchId = if (position == 0) "" else listData[position - 1]._id.toString()
                hitApi()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun hitApi() {
        // A detached fragment has a null context, which takes the snackbar branch. With no view,
        // no snackbar appears either.
        if (context?.isNetworkActive() == true)
            presenter.apiPackages(branchId)
        else view?.showSnack(R.string.network_error)
    }

    override fun apiSuccess(data: List<PackagesData>?) {
        // A new adapter is built from a copy of the data on every load. A tap on a package card
        // opens the booking confirmation.
        viewPager.adapter = ChoosePackagePagerAdapter(context!!, ArrayList(data.orEmpty()), false,
                object : ChoosePackagePagerAdapter.OnItemClickListener {
                    override fun onItemClick(like: PackagesData) {
                        showDialog(like)
                    }
                })
        // The margin is 40 px, not dp, so the gap looks smaller on denser screens.
        viewPager.pageMargin = 40
        // animationView is shown for an empty or null result and hidden otherwise.
        animationView.visibility = if (data.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    private fun showDialog(packagesData: PackagesData) {
        AlertDialog.Builder(context!!)
                .setMessage(getString(R.string.book_message))
                .setPositiveButton(getString(R.string.option_yes)) { di, _ ->
                    di.cancel()
                    // The network is checked again at confirmation time, separately from the check
                    // made when the packages were loaded.
                    if (context?.isNetworkActive() == true) {
                        val map = HashMap<String, String>()
                        map["key"] = "YOUR_APP_KEY"
                        map["packageId"] = packagesData._id.toString()
                        // A missing billingCycle, price or user argument is sent as an empty
                        // string rather than left out.
                        map["billingCycle"] = packagesData.billingCycle.orEmpty()
                        map["amount"] = packagesData.price.orEmpty()
                        if (branchId.isNotEmpty()) map["branchId"] = branchId
                        map["email"] = arguments?.getString("email").orEmpty()
                        map["userName"] = arguments?.getString("userName").orEmpty()
                        map["phoneNumber"] = arguments?.getString("phoneNumber").orEmpty()
                        presenter.apiBookPackage(map)
                    } else view?.showSnack(R.string.network_error)
                }
                .setNegativeButton(getString(R.string.option_no)) { di, _ -> di.cancel() }
                .show()
    }

    /**
     * Shows the server's message, then reloads the catalogue so the packages left are current.
     */
    override fun apiBookSuccess(data: SignUpData?) {
        // A null data or message falls back to the local booked-message string. Because the dialog
        // is not cancelable, only OK closes it.
        AlertDialog.Builder(context!!).setMessage(data?.message ?: getString(R.string.msg_package_booked))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok)) { di, _ -> di.cancel() }
                .show()
        hitApi()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    /**
     * The raw error body goes to displayApiError, which shows either the server message or, for
     * status 401, the session-expired popup.
     */
    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
    }
}
