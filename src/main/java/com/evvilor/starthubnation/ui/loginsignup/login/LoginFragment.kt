/*
 * Login screen that checks the email and password fields, builds a request map and hands it to
 * LoginPresenter, which reports back through showLoader, apiSuccess, apiError and apiFaliure. On
 * success the token, login status, user id, notification flag and user data are saved in
 * PrefsManager, and the user is sent to HomeActivity. The presenter is attached in init and
 * detached in onDestroyView, so it is tied to the view's lifetime rather than the fragment's.
 * Skip, sign-up and forgot-password clicks leave the form without any request.
 */
package com.evvilor.starthubnation.ui.loginsignup.login

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.ui.loginsignup.forgotpassword.ForgotDialogFragment
import com.evvilor.starthubnation.ui.loginsignup.signup.SignupFragment
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import kotlinx.android.synthetic.main.fragment_login.*
import okhttp3.ResponseBody

/**
 * A simple [Fragment] subclass.
 */
class LoginFragment : Fragment(), View.OnClickListener, LoginContract.View {

    /**
     * Built in init once a view context exists. It stays null before that, so showLoader uses a
     * safe call.
     */
    private var loadingBox: LoadingDialog? = null
    /**
     * One presenter per fragment instance, reused across view re-creations through attach and
     * detach.
     */
    private val presenter = LoginPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        // Synthetic view references such as tvSignIn resolve only once the view exists, so
        // listeners are wired here and not in onCreateView.
        setClickEvents()
    }

    private fun init(view: View) {
        // Attached before any click can call loginApi, so the presenter's view callbacks
        // reach this fragment.
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

    private fun setClickEvents() {
        tvSignUp.setOnClickListener(this)
        tvForgot.setOnClickListener(this)
        tvSignIn.setOnClickListener(this)
        tvSkip.setOnClickListener(this)
        // A null transformation shows the password as plain text, and a new
        // PasswordTransformationMethod masks it again.
        cbPass.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etPassword.transformationMethod = null
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod()
            }
        }
    }

    override fun onDestroyView() {
        // Paired with the attachView call in init.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Called from the presenter's onFailure, when no HTTP response arrived at all.
     */
    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    /**
     * Called for a response with a non-success status. The raw error body goes to displayApiError
     * along with the root view.
     */
    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody,view)
    }

    override fun onClick(clickedView: View?) {
        when (clickedView?.id) {
            R.id.tvSkip -> {
                // The token is saved as the bare word "bearer" with no access token, and
                // LOGIN_STATUS is not set, unlike in apiSuccess.
                PrefsManager.get().save(AppConstants.APP_TOKEN, "bearer")
                startActivity(Intent(context, HomeActivity::class.java))
                activity?.finish()
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvForgot -> {
                val forgotDialog = ForgotDialogFragment()
                forgotDialog.show(activity?.supportFragmentManager, "forgot")

            }
            R.id.tvSignUp -> {
                // The four animations are enter, exit, popEnter and popExit. No addToBackStack is
                // called, so this replacement is not put on the back stack.
                activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                    R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)
                    ?.replace(R.id.frameLayout, SignupFragment())?.commit()
            }
            R.id.tvSignIn -> {
                // Validation runs first, then the network check. If either fails, the presenter is
                // never called.
                if (validateOk()) {
                    if (tvSignIn.context.isNetworkActive()) {
                        val map = HashMap<String, String>()
                        map["key"] = "API_KEY_PLACEHOLDER"
                        // The email and password are trimmed here before they are sent.
                        map["email"] = etEmail.text.toString().trim()
                        map["password"] = etPassword.text.toString().trim()
                        map["deviceType"] = "ANDROID"
                        // If no device token has been saved, the default passed to getString is
                        // sent.
                        map["deviceToken"] =
                            PrefsManager.get().getString("deviceToken", "")
                        presenter.loginApi(map)
                    } else {
                        view?.showSnack(R.string.network_error)
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, setting the error and focus on that field
     * only. For example, "a@b" passes the empty check but fails EMAIL_ADDRESS, which needs a dot
     * in the domain.
     */
    private fun validateOk(): Boolean {
        if (etEmail.text.toString().trim().isEmpty()) {
            etEmail.error = getString(R.string.please_enter_your_email_addr)
            etEmail.requestFocus()
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString().trim())
                .matches()
        ) {
            etEmail.error = getString(R.string.email_validation_msg)
            etEmail.requestFocus()
            return false
        } else if (etPassword.text.toString().isEmpty()) {
            etPassword.error = getString(R.string.error_password)
            etPassword.requestFocus()
            return false
        } else {
            return true
        }
    }

    override fun apiSuccess(data: SignUpData?) {
        // Saved before the approval check, so an unapproved login still stores its token. If data
        // is null, the template produces "bearer null".
        PrefsManager.get().save(AppConstants.APP_TOKEN, "bearer ${data?.accessToken}")
        when {
            // Only an explicit false lands here. With null data, null == false is false, so the
            // else branch runs.
            data?.isApproved == false -> {
                Toast.makeText(context, getString(R.string.msg_login), Toast.LENGTH_SHORT).show()
            }
            else -> {
                PrefsManager.get().save(AppConstants.LOGIN_STATUS, 1)
                // If data is null, toString() on the null receiver stores the string "null".
                PrefsManager.get().save(AppConstants.USER_ID, data?._id.toString())
                // notifyKey is true only when data is present and getNotifications is true.
                // Otherwise it is false.
                if(data != null && data.getNotifications){
                    PrefsManager.get().save("notifyKey",true)
                }
                else{
                    PrefsManager.get().save("notifyKey",false)
                }
                PrefsManager.get().save(AppConstants.USER_DATA, data)
                startActivity(Intent(context, HomeActivity::class.java))
                // Finishing the host activity keeps Back from returning to the login screen.
                activity?.finish()
            }
        }
    }


}
