/*
 * Shows a job-posting form and sends it through the presenter. On view creation the fragment
 * attaches to the presenter, asks for the branch list when a network is active, and fills the
 * pay-type spinner with fixed entries; the branch spinner fills when apiSuccessBranches is called
 * back. Tapping the location opens a place picker, whose result stores lat/lng and shows a city
 * name. Post validates the fields in a fixed order, then builds a string map from the text fields,
 * both spinners, the stored coordinates and the country code for presenter.apiAddJob. Presenter
 * callbacks toggle the loader, report errors, or confirm and go back.
 */
package com.evvilor.starthubnation.ui.home.jobs.addjob

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.maps.model.LatLng
import com.hbb20.CountryCodePicker
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.requireView
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.io.IOException
import java.util.Locale

import okhttp3.ResponseBody

class AddJobFragment : Fragment(), AddJobContract.View {

    /**
     * Attached in init and detached in onDestroyView; the callbacks below reach the UI through
     * view and activity with safe calls.
     */
    private val presenter = AddJobPresenter()
    /**
     * Created in init from the view's context and null before that, so a showLoader call that
     * comes earlier does nothing.
     */
    private var loadingBox: LoadingDialog? = null

    /**
     * Matched in onActivityResult to pick out the place picker's result.
     */
    private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 19
    /**
     * Decimal strings, empty until a place is picked; validateOk does not check them, so a post
     * made without picking a place sends them empty.
     */
    private var lat = ""
    private var lng = ""

    /**
     * Kept in the order received, so a position in spinnerBranch is the same index in this list.
     */
    private val listData=ArrayList<BranchData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_job, container, false)
    }

    /**
     * init runs first, so the presenter is attached before the branch request goes out and before
     * any other step needs it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setToolBar()
        setClickEvents()
        setSpinner()
    }

    override fun apiSuccessBranches(data: List<BranchData>?) {
        // A null list adds no branches; another List type throws on this cast. Each call
        // appends, so a second success would list every branch twice.
        listData.addAll(data as ArrayList<BranchData>? ?: ArrayList())
        setBranchSpinner()
    }
    /**
     * Each branch needs a non-null name, because the !! throws otherwise; the selection listener
     * does nothing, since Post reads selectedItem directly.
     */
    private fun setBranchSpinner() {
        val list = ArrayList<String>()
        for (i in listData.indices) {
            list.add(listData[i].name!!)
        }
        val dataAdapter = ArrayAdapter(
            activity!!,
            R.layout.spinner_item, R.id.spinnerid, list
        )

        requireView().findViewById<Spinner>(R.id.spinnerBranch)!!.adapter = dataAdapter

        requireView().findViewById<Spinner>(R.id.spinnerBranch)!!.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, v: View?, position: Int, id: Long) {

            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }
    }

    /**
     * The chosen label's text is sent as payType exactly as shown; a spinner with a non-empty
     * adapter starts on position 0, so "Per Year" is sent unless the user changes it.
     */
    private fun setSpinner() {
        val list = ArrayList<String>()
        list.add("Per Year")
        list.add("Per Hour")
        list.add("Per Week")
        list.add("Per Month")
        list.add("Biweekly")
        list.add("Per Day")
        val dataAdapter = ArrayAdapter(
            activity!!,
            R.layout.spinner_item, R.id.spinnerid, list
        )

        requireView().findViewById<Spinner>(R.id.spinner)!!.adapter = dataAdapter

        requireView().findViewById<Spinner>(R.id.spinner)!!.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, v: View?, position: Int, id: Long) {

            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {

            }
        }
    }

    /**
     * Any exception from building or starting the picker intent is only printed, and the tap then
     * has no visible effect.
     */
    private fun showPlacePicker() {
        val builder = PlacePicker.IntentBuilder()
        try {
            startActivityForResult(builder.build(activity!!), PLACE_AUTOCOMPLETE_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the geocoder for at most one address and returns its locality; with no address, or when
     * the lookup throws IOException, the result is an empty string.
     */
    private fun getCityName(latLng: LatLng): String {
        var city = ""
        val geocoder = Geocoder(context, Locale.getDefault())
        val addresses = try {
            geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
        } catch (e: IOException) {
            // The service or the network is unavailable: no address.
            emptyList<Address>()
        }

        if (!addresses.isEmpty()) {
            try {
                // locality is a platform-typed String, and assigning a null to the non-null city
                // throws; the catch below turns that into an empty result and a snackbar.
                city = addresses[0].locality
            } catch (e: Exception) {
                city = ""
                view?.showSnack(getString(R.string.msg_city))
            }

        }
        return city
    }


    /**
     * The network check decides only whether branches are requested; offline, the branch spinner
     * stays empty, so Post later stops at the missing selection.
     */
    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        if (view.context?.isNetworkActive() == true) {
            presenter.apiBranchList()
        } else {
            view.showSnack(R.string.network_error)
        }
    }

    /**
     * Validation runs before the network check, and an offline device gets no message here: the
     * tap simply does nothing.
     */
    private fun setClickEvents() {
        requireView().findViewById<TextView>(R.id.tvPost).setOnClickListener {
            if (validateOk()) {
                if (requireView().findViewById<TextView>(R.id.tvPost).context.isNetworkActive()) {

                    val map = HashMap<String, String>()
                    map["title"] = requireView().findViewById<EditText>(R.id.etPosition).text.toString().trim()

                    map["description"] = requireView().findViewById<EditText>(R.id.etDes).text.toString().trim()

                    map["company"] = requireView().findViewById<EditText>(R.id.etCompany).text.toString().trim()

                    map["minSalary"] = requireView().findViewById<EditText>(R.id.etMin).text.toString().trim()
                    map["maxSalary"] = requireView().findViewById<EditText>(R.id.etMax).text.toString().trim()


                    // While the branch spinner is empty (its list did not load), selectedItem is
                    // null and nothing is sent.
                    if (requireView().findViewById<Spinner>(R.id.spinnerBranch).selectedItem == null) {
                        requireView().showSnack(R.string.sww_error)
                        return@setOnClickListener
                    }
                    // location carries the selected branch name; the picked place contributes only
                    // the lat and long values.
                    map["location"] = requireView().findViewById<Spinner>(R.id.spinnerBranch).selectedItem.toString()
                    map["long"] = lng

                    map["lat"] = lat

                    // The pay-type spinner always has entries, so selectedItem is non-null here.
                    map["payType"] = requireView().findViewById<Spinner>(R.id.spinner).selectedItem.toString()


                    // The dialling code is sent with its plus sign (for example "+1"), separate
                    // from the local number typed in etNumber.
                    map["countryCode"] = requireView().findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus
                    map["phoneNumber"] = requireView().findViewById<EditText>(R.id.etNumber).text.toString().trim()

                    presenter.apiAddJob(map)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvLocation).setOnClickListener {
            showPlacePicker()
        }
    }

    /**
     * Checks run in order (position, company, phone, minimum, maximum, description) and stop at
     * the first failure, which sets the error and focus on that field. Phone examples: "0123456"
     * passes the regex but fails the leading-zero check, "12345" fails on length, and "123456"
     * passes. Salaries are only checked for emptiness and are not parsed or compared.
     */
    private fun validateOk(): Boolean {
        if (requireView().findViewById<EditText>(R.id.etPosition).text.toString().trim().isEmpty()) {
            requireView().findViewById<EditText>(R.id.etPosition).error = activity!!.getString(R.string.job_pos_cannot_empty)
            requireView().findViewById<EditText>(R.id.etPosition).requestFocus()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.etCompany).text.toString().trim().isEmpty()) {
            requireView().findViewById<EditText>(R.id.etCompany).error = activity!!.getString(R.string.company_name_cannot_empty)
            requireView().findViewById<EditText>(R.id.etCompany).requestFocus()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.etNumber).text.toString().trim().isEmpty()) {
            requireView().findViewById<EditText>(R.id.etNumber).error = activity!!.getString(R.string.phone_cannot_empty)
            requireView().findViewById<EditText>(R.id.etNumber).requestFocus()
            return false
        }
        // Requires digits only, with at least one non-zero digit; leading zeros pass this pattern
        // and are rejected by the next check.
        if (!(requireView().findViewById<EditText>(R.id.etNumber).text.toString().trim() matches "[0]*[1-9][0-9]*".toRegex())) {
            requireView().findViewById<EditText>(R.id.etNumber).requestFocus()
            requireView().findViewById<EditText>(R.id.etNumber).error = getString(R.string.eror_valid_number)
            return false
        }
        if (requireView().findViewById<EditText>(R.id.etNumber).text.toString().startsWith("0")) {
            requireView().findViewById<EditText>(R.id.etNumber).requestFocus()
            requireView().findViewById<EditText>(R.id.etNumber).error = getString(R.string.eror_valid_number)
            return false
        }
        // The minimum is six characters and there is no upper limit.
        if (requireView().findViewById<EditText>(R.id.etNumber).text.toString().trim().length < 6) {
            requireView().findViewById<EditText>(R.id.etNumber).requestFocus()
            requireView().findViewById<EditText>(R.id.etNumber).error = getString(R.string.length_msg)
            return false
        }
        if (requireView().findViewById<EditText>(R.id.etMin).text.toString().trim().isEmpty()) {
            requireView().findViewById<EditText>(R.id.etMin).error = activity!!.getString(R.string.min_ctc_name_cannot_empty)
            requireView().findViewById<EditText>(R.id.etMin).requestFocus()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.etMax).text.toString().trim().isEmpty()) {
            requireView().findViewById<EditText>(R.id.etMax).error = activity!!.getString(R.string.max_ctc_name_cannot_empty)
            requireView().findViewById<EditText>(R.id.etMax).requestFocus()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.etMax).text.toString().trim().isEmpty()) {
            requireView().findViewById<EditText>(R.id.etMax).error = activity!!.getString(R.string.max_ctc_name_cannot_empty)
            requireView().findViewById<EditText>(R.id.etMax).requestFocus()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.etDes).text.toString().trim().isEmpty()) {
            requireView().findViewById<EditText>(R.id.etDes).error = activity!!.getString(R.string.job_des_cannot_empty)
            requireView().findViewById<EditText>(R.id.etDes).requestFocus()
            return false
        }

        return true
    }

    /**
     * Called by the presenter around its requests; it has no effect until init has created
     * loadingBox.
     */
    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Used when a request fails with no error body, so only a generic message is shown.
     */
    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    /**
     * Passes the server's error body, together with the view for anchoring, to the shared error
     * display.
     */
    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
    }

    /**
     * The returned data is ignored: success means a confirmation toast, then a back press that
     * leaves the form.
     */
    override fun apiSuccess(data: List<MembersData>?) {
        Toast.makeText(context, getString(R.string.msg_job), Toast.LENGTH_SHORT).show()
        activity?.onBackPressed()
    }

    private fun setToolBar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Detaching before the view is destroyed keeps presenter callbacks from touching a view that
     * is being torn down.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Only OK results for the place request are handled; a cancelled picker leaves the label, lat
     * and lng unchanged. The label may show an empty city while the coordinates are still stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            val place = PlaceAutocomplete.getPlace(activity!!, data)
            requireView().findViewById<TextView>(R.id.tvLocation).text = getCityName(place.latLng)
            lat = place.latLng.latitude.toString()
            lng = place.latLng.longitude.toString()
        }
    }

}
