/*
 * Shows the user's plans and lets them renew one. When the view is created, the fragment loads
 * branches through the presenter and fills a spinner with "All" followed by the branch names. Each
 * spinner selection asks the presenter for that branch's packages, which appear in a view pager.
 * Tapping a package stores renew parameters in map and asks the user to confirm; on "Yes" the
 * presenter renews, and success reloads packages for the current selection. The Skip button opens
 * ChoosePackageFragment, and activity results are passed on to it.
 */
package com.evvilor.starthubnation.ui.home.myplans

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.displaypackages.PackagesData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.packages.ChoosePackageFragment
import com.evvilor.starthubnation.ui.packages.ChoosePackagePagerAdapter
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.fragment_package.*

import okhttp3.ResponseBody

import org.json.JSONObject

class MyPlansFragment : Fragment(), MyPlansContract.View {

    private var debug = false
    /**
     * Created with the fragment; init attaches this view to it before any API call is made.
     */
    private val presenter =MyPlansPresenter()
    private var loadingBox: LoadingDialog? = null
    private val merchant_Key = "YOUR_MERCHANT_KEY"
    private val merchant_ID = "YOUR_MERCHANT_ID"
    private val furl = "https://www.payumoney.com/mobileapp/payumoney/failure.php"
    private val surl = "https://www.payumoney.com/mobileapp/payumoney/success.php"
    private val salt = "YOUR_MERCHANT_SALT"
    private var userData:SignUpData?=null
    /**
     * Appended to on each branch success and never cleared here. The branch at index i is spinner
     * position i + 1, because position 0 is "All".
     */
    private val listData = ArrayList<BranchData>()
    /**
     * Renew parameters for the last package tapped. hitApi reads it with !!, so onItemClick must
     * have set it before the dialog's "Yes" runs.
     */
    private var map:HashMap<String,String>?=null
    /**
     * Kept so onActivityResult can pass results on to it; stays null until Skip is tapped.
     */
    private var choosePackageFragment: ChoosePackageFragment?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_package, container, false)
    }

    /**
     * init runs first because it attaches the presenter and loads userData, which the Skip handler
     * and apiBranchList need.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setToolBar()
        setClickEvents()
        val context = view.context
        if (context != null && context.isNetworkActive()) {
            presenter.apiBranchList()
        } else view.showSnack(R.string.network_error)

    }

    private fun setClickEvents() {
        tvSkip.setOnClickListener {
            choosePackageFragment = ChoosePackageFragment()
            val bundle= Bundle()
            bundle.putString("email",userData?.email)
            bundle.putString("removeGuest","1")
            bundle.putString("userName",userData?.userName)
            // String? concatenation in Kotlin turns a null into the text "null". For example,
            // countryCode "+91" and phoneNumber "9876" give "+919876", while a null countryCode
            // gives "null9876".
            bundle.putString("phoneNumber",userData?.countryCode+userData?.phoneNumber)

            choosePackageFragment?.arguments = bundle
            // Uses add with addToBackStack instead of replace, so this screen stays underneath and
            // Back returns to it.
            fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)
                    ?.add(R.id.frameLayout, choosePackageFragment)?.addToBackStack(null)?.commit()
        }
    }

    override fun apiSuccessBranches(data: List<BranchData>?) {
        // A null list becomes empty, so the spinner is still built and holds only "All".
        listData.addAll(data as ArrayList<BranchData>? ?: ArrayList())
       setSpinner()
    }
    private fun setSpinner() {
        // Spinner Drop down elements
        val categories = ArrayList<String>()
        categories.add(getString(R.string.all))
        for (i in listData.indices)
            // The !! throws if any branch has a null name.
            categories.add(listData[i].name!!)
        // Creating adapter for spinner
        spinner.adapter = ArrayAdapter(activity as Context, R.layout.spinner_item, R.id.text1, categories)


        // No package request is made at startup apart from this listener, which Android calls for
        // the spinner's initial selection of position 0.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is shifted by one because of "All". For example, position 2 maps to
                // listData[1]._id, and position 0 maps to "", meaning all branches.
                val branchId = if (position == 0) ""
                else listData[position-1]._id.toString()

               // context!! throws if the fragment has been detached by the time a selection
               // arrives.
               if (context!!.isNetworkActive())
                presenter.apiPackages(branchId)
                else  this@MyPlansFragment.view?.let { it.showSnack(R.string.network_error) }
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }
    private fun setToolBar() {
        tvTitle.text = context?.getString(R.string.my_plan)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun init(view: View) {
        userData=PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
        tvSkip.text = getString(R.string.text_add)
        presenter.attachView(this)
        loadingBox =LoadingDialog(view.context)
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
      view?.let { it.showSomeWWerror() }
    }

    override fun apiError(errorBody: ResponseBody?) {
     activity?.let { it.displayApiError(errorBody, view) }
    }

    override fun apiRenewSuccess(data: SignUpData?) {
        // toString on a null message gives the text "null" in the popup.
        showPopUpMsg(data?.message.toString())
        // Spinner position 0 is "All"; branches start at position 1
        val position = spinner.selectedItemPosition
        presenter.apiPackages(if (position == 0) "" else listData[position - 1]._id.toString())
    }
    private fun showPopUpMsg(message: String) {
        // The !! throws if the fragment's view is already gone.
        val dialogBuilder = AlertDialog.Builder(view?.context!!).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok)) { di, _ -> di.cancel() }
        dialogBuilder.show()
    }

    protected fun concatParams(key: String, value: String): String {
        // For example, ("amount", "10") gives "amount=10&". The trailing "&" is left for the
        // caller to handle.
        return key + "=" + value + "&"
    }

    /**
     * Returns the SHA-512 digest of str as lowercase hex, 128 characters long. The bytes come from
     * the platform default charset. If SHA-512 is unavailable, the empty string is returned.
     */
    fun hashCal(str: String): String {
        val hashseq = str.toByteArray()
        val hexString = StringBuilder()
        try {
            val algorithm = MessageDigest.getInstance("SHA-512")
            algorithm.reset()
            algorithm.update(hashseq)
            val messageDigest = algorithm.digest()

            for (aMessageDigest in messageDigest) {
                // The mask turns the signed byte into 0..255. For example, byte -1 becomes 255,
                // which gives "ff", and byte 10 gives "a", padded below to "0a".
                val hex = Integer.toHexString(0xFF and aMessageDigest.toInt())
                if (hex.length == 1)
                    hexString.append("0")
                hexString.append(hex)
            }

        } catch (e: NoSuchAlgorithmException) {
        }
        return hexString.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go only to the child fragment; nothing happens if Skip was never tapped.
        choosePackageFragment?.onActivityResult(requestCode,resultCode,data)
    }

    private fun setViewPager(data: List<PackagesData>?) {
        // A null package list is shown as an empty pager.
        viewPager.adapter = ChoosePackagePagerAdapter(
                this.context!!,
                data as ArrayList<PackagesData>? ?: ArrayList(),
                true,object : ChoosePackagePagerAdapter.OnItemClickListener{
            override fun onItemClick(like: PackagesData) {
                // A new map is made on every tap, so values from an earlier package never carry
                // over.
                map= HashMap()
                map!!["key"] ="YOUR_API_KEY"
                map!!["packageId"] = like.packageId.toString()
                map!!["billingCycle"] = like.billingCycle.toString()
                map!!["amount"] = like.billingPrice.toString()
                // The network is checked here and again in hitApi, because the confirmation dialog
                // can stay open for a while.
                if (context!!.isNetworkActive()) showDialog(map!!)
                else  view?.let { it.showSnack(R.string.network_error) }
            }
        })
        // The margin is in pixels.
        viewPager.setPageMargin(40)
    }

    private fun showDialog(map: HashMap<String, String>) {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(getString(R.string.renew_message))
        builder.setPositiveButton(getString(R.string.option_yes)) { di, _ ->
            hitApi()
            di.cancel()
        }
        builder.setNegativeButton(getString(R.string.option_no)) { di, _ ->
            di.cancel()
        }
        builder.show()
    }
    private fun hitApi() {
        if (context!!.isNetworkActive())
            presenter.apiRenewPackage(map!!)
        else  view?.let { it.showSnack(R.string.network_error) }
    }
    override fun apiSuccess(data: List<PackagesData>?) {
        setViewPager(data)
        // The empty-state animation shows for both a null list and an empty list.
        if (data.isNullOrEmpty())
            animationView.visibility=View.VISIBLE
        else animationView.visibility=View.GONE
    }

    // Posts the given params to the hash server and returns its "payment_hash" value
    private inner class GetHashesFromServerTask : AsyncTask<String, String, String>() {
        /**
         * Created and shown on the main thread in onPreExecute, then dismissed in onPostExecute.
         */
        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@MyPlansFragment.context)
            progressDialog!!.setMessage("Please wait...")
            progressDialog!!.show()
        }

        /**
         * Only postParams[0] is sent, as a form-encoded POST body whose Content-Length is its
         * UTF-8 byte count. Any exception, such as a network error or a non-JSON reply, is caught
         * and leaves the empty string as the result.
         */
        override fun doInBackground(vararg postParams: String): String {
            var merchantHash = ""
            try {
                val url = URL("https://payu.herokuapp.com/get_hash")
                val postParam = postParams[0]
                val postParamsByte = postParam.toByteArray(charset("UTF-8"))
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.setRequestProperty("Content-Length", postParamsByte.size.toString())
                connection.doOutput = true
                connection.outputStream.write(postParamsByte)

                val inputStream = connection.inputStream
                val responseBuffer = StringBuffer()
                val buffer = ByteArray(1024)
                // read returns -1 at the end of the stream. Each chunk of up to 1024 bytes is
                // decoded and appended to the response.
                var bytesRead = inputStream.read(buffer)
                while (bytesRead != -1) {
                    responseBuffer.append(String(buffer, 0, bytesRead, Charsets.UTF_8))
                    bytesRead = inputStream.read(buffer)
                }
                val response = responseBuffer.toString()
                val jsonObject = JSONObject(response)
                val keys = jsonObject.keys()
                // Every key is visited, but only "payment_hash" is kept. If it is absent, the
                // result stays empty.
                while (keys.hasNext()) {
                    val key = keys.next()
                    when (key) {
                        "payment_hash" -> merchantHash = jsonObject.getString(key)
                        else ->{
                        }
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return merchantHash
        }

        override fun onPostExecute(merchantHash: String) {
            super.onPostExecute(merchantHash)

            progressDialog!!.dismiss()
            // An empty hash is how doInBackground reports failure, so only the toast shows.
            if (merchantHash.isEmpty() || merchantHash == "") {
                Toast.makeText(this@MyPlansFragment.context, "Could not generate hash", Toast.LENGTH_SHORT).show()
            }
        }
    }

    inner class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
        internal var mPattern: Pattern

        init {
            // Each bound is the given count minus one. For example, (5, 2) yields
            // "[0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?". The "||" adds an empty alternative, so an
            // empty field also matches.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?")
        }

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {

            // Matching is done on dest, the field text before this edit, not on the incoming
            // source. Returning "" drops the new input, and null keeps it.
            val matcher = mPattern.matcher(dest)
            return if (!matcher.matches()) "" else null
        }
    }
}
