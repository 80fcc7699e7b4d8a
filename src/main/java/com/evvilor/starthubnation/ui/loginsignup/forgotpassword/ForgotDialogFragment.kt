/*
 * Runs the forgot-password flow as a dialog. The email is checked locally, and if a network is
 * available ForgotPasswordPresenter sends it and answers through the View methods here. Success
 * shows a toast and closes the dialog, while API errors and failures are shown on the dialog's
 * view. The presenter is attached in init and detached in onDestroy.
 */
package com.evvilor.starthubnation.ui.loginsignup.forgotpassword

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import kotlinx.android.synthetic.main.fragment_forgot_password.*

import okhttp3.ResponseBody

class ForgotDialogFragment : DialogFragment(), View.OnClickListener, ForgotPasswordContract.View {
    private val presenter = ForgotPasswordPresenter()
    private var loadingBox: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clickEvents()
        setToolBar()
        // init runs after the listeners are set, but clicks only arrive once this method has
        // returned, so the presenter and loader exist by then.
        init(view)
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context!!)
    }

    private fun setToolBar() {
        toolbar.setNavigationOnClickListener {
            dialog.dismiss()
        }
    }

    private fun clickEvents() {
        tvReset?.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tvReset -> {
                // Validation comes before the network check, so input errors show even offline;
                // the same trimmed text is validated and sent.
                if (validateOk()) {
                    if (tvReset.context!!.isNetworkActive()) {
                        presenter.apiForgot(etEmail.text.toString().trim())

                    } else {
                        tvReset.showSnack(R.string.network_error)
                    }
                }
            }
        }
    }

    private fun validateOk(): Boolean {
        when {
            // Empty and malformed input get different messages: "  " trims to empty and hits this
            // branch, while "ab@" fails the pattern below.
            etEmail.text.toString().trim().isEmpty() -> {
                etEmail.error = getString(R.string.please_enter_your_email_addr)
                etEmail.requestFocus()
                return false
            }
            !Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString().trim()).matches() -> {
                etEmail.error = getString(R.string.email_validation_msg)
                etEmail.requestFocus()
                return false
            }
            else -> return true
        }
    }

    override fun apiSuccess(data: SignUpData?) {
        Toast.makeText(context, R.string.msg_done, Toast.LENGTH_LONG).show()
        dialog.dismiss()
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

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Runs before onCreateView. The style and window animation set the enter and exit motion,
        // and the title bar is removed because the layout has its own toolbar.
        val dialog = Dialog(activity!!, R.style.DialogAnimation)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        return dialog
    }
}
