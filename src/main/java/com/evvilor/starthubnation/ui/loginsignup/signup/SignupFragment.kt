/*
 * Runs the sign-up screen: it collects the user's details, checks them locally, and sends them
 * through SignupPresenter, which answers through the SignupContract.View callbacks implemented
 * here. When the view is created, the fragment attaches itself to the presenter and, if a network
 * is active, asks for the branch list, whose names fill the spinner. Tapping sign up builds a
 * string map from the form and passes it to apiSignUp. apiSuccess then stores the token and either
 * opens HomeActivity or switches to the login fragment. The view is detached from the presenter in
 * onDestroy.
 */
package com.evvilor.starthubnation.ui.loginsignup.signup

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Toast

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.ui.loginsignup.login.LoginFragment
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.util.ArrayList
import java.util.HashMap

import kotlin.text.Regex

import kotlinx.android.synthetic.main.fragment_signup.*

import okhttp3.ResponseBody

class SignupFragment : Fragment(), SignupContract.View, View.OnClickListener {
    /**
     * Stays null until init runs, so showLoader uses a safe call and does nothing before then.
     */
    private var loadingBox: LoadingDialog? = null
    private val presenter = SignupPresenter()
    /**
     * Holds the branches in the order they arrived, which is also the spinner's order, so a
     * spinner position indexes straight into this list when the sign-up body is built.
     */
    private val listData = ArrayList<BranchData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setClickEvents()
    }

    /**
     * Appends the received branches and rebuilds the spinner. A null list adds nothing, so the
     * spinner may end up empty.
     */
    override fun apiSuccessBranches(data: List<BranchData>?) {
        listData.addAll(data as ArrayList<BranchData>? ?: ArrayList())
        setSpinner()

    }

    /**
     * Builds one label per branch from its name, so adapter index i matches listData[i]. The
     * selection listener does nothing; the chosen position is read only when the sign-up body is
     * built.
     */
    private fun setSpinner() {
        var list = ArrayList<String>()
        for (i in listData.indices) {
            list.add(listData[i].name!!)
        }
        var adapter = ArrayAdapter<String>(activity, R.layout.spinner_item, R.id.autoCompleteText, list)
        spinner.adapter = adapter

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
            }

        }


    }

    /**
     * The fragment attaches itself to the presenter before the branch request, so the presenter
     * has a view to call back. With no network, a snackbar appears and the spinner stays empty;
     * sign-up then leaves out branchId.
     */
    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        if (view.context != null && (view.context.isNetworkActive())) {
            presenter.apiBranchList()
        } else {
            view.showSnack(R.string.network_error)
        }
    }


    private fun setClickEvents() {
        tvSignUp.setOnClickListener(this)
        tvSignIn.setOnClickListener(this)
        tvSkip.setOnClickListener(this)
        cbPass.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                if (!isChecked) {
                    // hide password
                    etPassword.transformationMethod = PasswordTransformationMethod()
                } else {
                    // show password
                    etPassword.transformationMethod = null
                }

            }

        })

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
     * The token is saved as "bearer " plus the access token for any response, approved or not.
     * Login status, user id, the notification flag and the full data are stored only when
     * isApproved is true, and then HomeActivity opens and this activity finishes. Otherwise a
     * toast appears and the screen switches to login.
     */
    override fun apiSuccess(data: SignUpData?) {
        PrefsManager.get().save(AppConstants.APP_TOKEN, "bearer " + "${data?.accessToken}")
        if (data?.isApproved == true) {
            PrefsManager.get().save(AppConstants.LOGIN_STATUS, 1)
            PrefsManager.get().save(AppConstants.USER_ID, data._id.toString())
            // Comparing with true means both false and null store false under "notifyKey".
            if (data.getNotifications == true) {
                PrefsManager.get().save("notifyKey", true)
            } else {
                PrefsManager.get().save("notifyKey", false)
            }
            PrefsManager.get().save(AppConstants.USER_DATA, data)
            startActivity(Intent(context, HomeActivity::class.java))
            activity?.finish()
        } else {
            Toast.makeText(context, getString(R.string.msg_signup), Toast.LENGTH_SHORT).show()
            openLoginFragment()

        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tvSkip -> {
                // Skipping stores a token that is just "bearer", with no access token and no login
                // status, and then enters the home screen.
                PrefsManager.get().save(AppConstants.APP_TOKEN, "bearer")
                startActivity(Intent(context, HomeActivity::class.java))
                activity?.finish()
                // Called after finish so the slide animations replace the default exit transition.
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            R.id.tvSignUp -> {
                if (validateOk()) {
                    if (tvSignIn.context.isNetworkActive()) {

                        // Fields that are always required are always put in the map. Designation,
                        // website and branchId are added only when the user gave them or when
                        // branches loaded. Every text value is trimmed before it is sent.
                        var body = HashMap<String, String>()

                        body["countryCode"] = ccp.selectedCountryCodeWithPlus
                        body["phoneNumber"] = etNumber.text.toString().trim()
                        body["key"] = "YOUR_SIGNUP_KEY"
                        body["userName"] = etName.text.toString().trim()
                        body["businessName"] = etBussinesName.text.toString().trim()
                        body["email"] = etEmail.text.toString().trim()
                        if (etPosition.text.toString().trim().isNotEmpty()) {
                            body["designation"] = etPosition.text.toString().trim()
                        }
                        body["password"] = etPassword.text.toString().trim()
                        body["deviceType"] = "ANDROID"
                        if (listData.isNotEmpty()) {
                            // This lookup relies on the spinner adapter having been built from
                            // listData in the same order.
                            body["branchId"] = listData[spinner.selectedItemPosition]._id!!
                        }
                        // Falls back to an empty string when no device token has been saved.
                        body["deviceToken"] = PrefsManager.get().getString("deviceToken", "")
                        if (etWebsite.text.toString().trim().isNotEmpty()) {
                            body["website"] = etWebsite.text.toString().trim()
                        }
                        presenter.apiSignUp(body)

                    } else {
                        view?.showSnack(R.string.network_error)
                    }
                }

            }

            R.id.tvSignIn -> {
                openLoginFragment()
            }

        }
    }


    /**
     * Replaces whatever is in frameLayout with a new LoginFragment. The four animation resources
     * are given as enter, exit, pop-enter and pop-exit.
     */
    private fun openLoginFragment() {
        activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                R.anim.slide_in, R.anim.slide_out,
                R.anim.slide_left_in, R.anim.slide_out_right
        )?.replace(R.id.frameLayout, LoginFragment())?.commit()

    }

    /**
     * Checks the fields in a fixed order: name, email, phone, password, business name, then
     * website. It stops at the first failure, puts the error message on that field and moves focus
     * to it. For the phone, the regex needs digits only with at least one non-zero digit, and the
     * startsWith check rejects a leading zero in the untrimmed text. For example, "012345" passes
     * the regex but fails the zero check, "12345" fails the six-character length check, and
     * "123456" passes. The password length is measured without trimming, and the website is
     * checked only when it is not empty.
     */
    private fun validateOk(): Boolean {
        if (etName.text.toString().trim().isEmpty()) {
            etName.error = activity!!.getString(R.string.name_cannot_empty)
            etName.requestFocus()
            return false
        } else if (etEmail.text.toString().trim().isEmpty()) {
            etEmail.error = getString(R.string.please_enter_your_email_addr)
            etEmail.requestFocus()
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString().trim()).matches()) {
            etEmail.error = getString(R.string.email_validation_msg)
            etEmail.requestFocus()
            return false
        } else if (etNumber.text.toString().trim().isEmpty()) {
            etNumber.error = activity!!.getString(R.string.phone_cannot_empty)
            etNumber.requestFocus()
            return false
        } else if (!etNumber.text.toString().trim().matches(Regex("[0]*[1-9][0-9]*"))) {
            etNumber.requestFocus()
            etNumber.error = getString(R.string.eror_valid_number)
            return false
        } else if (etNumber.text.toString().startsWith("0")) {
            etNumber.requestFocus()
            etNumber.error = getString(R.string.eror_valid_number)
            return false
        } else if (etNumber.text.toString().trim().length < 6) {
            etNumber.requestFocus()
            etNumber.error = getString(R.string.length_msg)
            return false
        } else if (etPassword.text.toString().isEmpty()) {
            etPassword.error = getString(R.string.error_password)
            etPassword.requestFocus()
            return false
        } else if (etPassword.text.toString().length < 6) {
            etPassword.error = getString(R.string.error_pass_short)
            etPassword.requestFocus()
            return false
        } else if (etBussinesName.text.toString().trim().isEmpty()) {
            etBussinesName.error = activity!!.getString(R.string.bus_name_cannot_empty)
            etBussinesName.requestFocus()
            return false
        } else if (etWebsite.text.toString().trim().isNotEmpty() && !Patterns.WEB_URL.matcher(etWebsite.text.toString().trim()).matches()) {
            etWebsite.error = activity!!.getString(R.string.invalid_web_url)
            etWebsite.requestFocus()
            return false
        } else {
            return true
        }
    }

    /**
     * Pairs with the attachView call in init, so the presenter drops its view reference when the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
