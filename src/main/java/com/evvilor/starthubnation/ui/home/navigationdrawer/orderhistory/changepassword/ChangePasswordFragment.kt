/*
 * Shows a change-password form, checks both password fields locally, and passes the old and new
 * passwords to the presenter only when the network is up. After the view is created, init attaches
 * this fragment to the presenter and builds the loading dialog before the click listeners are set.
 * The presenter then calls back into showLoader and one of apiSuccess, apiError or apiFaliure. On
 * success a toast is shown and the fragment pops back to the previous screen.
 */
package com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory.changepassword

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.profiledetail.ProfileData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_change_password.*

import okhttp3.ResponseBody

class ChangePasswordFragment : Fragment(),ChangePasswordContract.View {

    /**
     * One presenter per fragment instance; it receives this fragment as its view in init.
     */
    private val presenter = ChangePasswordPresenter()
    /**
     * Null until init runs; showLoader does nothing while it is null.
     */
    private var loadingBox : LoadingDialog?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        clickEvents()
        setToolbar()
    }

    private fun clickEvents() {
        tvPost.setOnClickListener {
            if (validateOK()) {
                // The network check runs only after validation passes, so field errors still
                // appear offline; when offline, the snackbar is shown on the fragment's root view.
                if (tvPost?.context !=null && tvPost.context.isNetworkActive()) {
                    val map = HashMap<String,String>()
                    map["key"]      = "YOUR_API_KEY"
                    // Values are trimmed here, but validateOK measures untrimmed length, so "  abc
                    // " (7 characters) passes validation and "abc" is sent.
                    map["oldPassword"]      = etPassword.text.toString().trim()
                    map["newPassword"]      = etNewPassword.text.toString().trim()
                    presenter.apiChangePassword(map)
                }
                else{
                    view?.let { it.showSnack(R.string.network_error) }
                }
            }
        }

        // Checked shows the current password as plain text by clearing the transformation;
        // unchecked masks it again.
        cbCurrent.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked){
                etPassword.transformationMethod = PasswordTransformationMethod()
            }
            else{
                etPassword.transformationMethod = null
            }
        }

        // Same toggle as above, applied to the new-password field.
        cbNew.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked){
                etNewPassword.transformationMethod = PasswordTransformationMethod()
            }
            else{
                etNewPassword.transformationMethod = null
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, setting the error and focus on
     * that field only. For example, if both fields are empty, only the current password shows
     * error_password. Each password needs at least 6 characters, so "abc12" (5) fails with
     * error_pass_short.
     */
    private fun validateOK(): Boolean {
        when {
            etPassword.text.toString().isEmpty() -> {
                etPassword.error = getString(R.string.error_password)
                etPassword.requestFocus()
                return false
            }

            etPassword?.text.toString().length < 6 -> {
                etPassword.error = getString(R.string.error_pass_short)
                etPassword.requestFocus()
                return false
            }

            etNewPassword.text.toString().isEmpty() -> {
                etNewPassword.error = getString(R.string.error_password)
                etNewPassword.requestFocus()
                return false
            }

            etNewPassword?.text.toString().length < 6 -> {
                etNewPassword.error = getString(R.string.error_pass_short)
                etNewPassword.requestFocus()
                return false
            }

            else -> return true
        }
    }

    private fun setToolbar() {
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun showLoader(isLoading: Boolean) {
        if (loadingBox!= null) {
            loadingBox!!.setLoading(isLoading)
        }
    }

    override fun apiFaliure() {
        view?.let { it.showSomeWWerror() }
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.let { it.displayApiError(errorBody,view) }
    }

    /**
     * The returned profile data is not used; the toast confirms the change, and the back press
     * leaves the screen.
     */
    override fun apiSuccess(data: ProfileData?) {
        Toast.makeText(context,getString(R.string.msg_password_change),Toast.LENGTH_SHORT).show()
        activity?.onBackPressed()
    }

    /**
     * Runs from onViewCreated before the listeners are attached, so the presenter has its view
     * before any tap can start a request.
     */
    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }
}
