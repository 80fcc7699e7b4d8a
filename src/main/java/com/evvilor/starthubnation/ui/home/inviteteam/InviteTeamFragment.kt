/*
 * Collects a name, email and phone number for inviting someone to a package, validates them, and
 * passes them to InviteTeamPresenter as a string map. The fragment attaches itself to the
 * presenter in onViewCreated, before any click can start a request. The presenter then drives the
 * loader and reports back through apiSuccess, apiError or apiFaliure. A successful invite shows a
 * toast and finishes the hosting activity with a slide animation.
 */
package com.evvilor.starthubnation.ui.home.inviteteam

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_invite_team.*

import okhttp3.ResponseBody

class InviteTeamFragment : Fragment(),InviteTeamContract.View {

    /**
     * Created along with the fragment; its view is set only in init.
     */
    private val presenter = InviteTeamPresenter()
    /**
     * Built from the view's context in init and null before that, hence the safe call in
     * showLoader.
     */
    private var loadingBox: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        clickEvents()
        setToolbar()
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

    private fun clickEvents() {
        // A request is sent only when validateOk passes and the network is active; when offline
        // the click has no visible effect.
        tvInvite.setOnClickListener {
            if (validateOk()) {
                if (tvInvite.context.isNetworkActive()) {
                    val map: HashMap<String, String> = HashMap()
                    map["countryCode"] = ccp.selectedCountryCodeWithPlus
                    map["phoneNumber"] = etNumber.text.toString().trim()
                    map["key"] = "API_KEY_PLACEHOLDER"
                    map["email"] = etEmail.text.toString().trim()
                    map["name"] = etName.text.toString().trim()
                    // Requires the fragment to have arguments; a missing packageId key becomes an
                    // empty string.
                    map["packageId"] = arguments!!.getString("packageId", "")
                    map["type"] = "1"
                    presenter.apiAddMember(map)
                }
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, putting an error on that field
     * and focusing it; returns true only when no branch matches.
     */
    private fun validateOk(): Boolean {
        when {
            etName.text.toString().trim().isEmpty() -> {
                etName.error = activity!!.getString(R.string.name_cannot_empty)
                etName.requestFocus()
                return false
            }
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
            etNumber.text.toString().trim().isEmpty() -> {
                etNumber.error = activity!!.getString(R.string.phone_cannot_empty)
                etNumber.requestFocus()
                return false
            }
            // The trimmed number must be all digits with at least one non-zero digit, so 000 fails
            // while 0123 passes this step.
            !etNumber.text.toString().trim().matches(("[0]*[1-9][0-9]*").toRegex()) -> {
                etNumber.requestFocus()
                etNumber.error = getString(R.string.eror_valid_number)
                return false
            }
            // Checked on the untrimmed text, this rejects a number such as 0123 that passed the
            // regex.
            etNumber.text.toString().startsWith("0") -> {
                etNumber.requestFocus()
                etNumber.error = getString(R.string.eror_valid_number)
                return false
            }
            // Counted after trimming, so 12345 fails and 123456 passes.
            etNumber.text.toString().trim().length < 6 -> {
                etNumber.requestFocus()
                etNumber.error = getString(R.string.length_msg)
                return false
            }
        }

        return true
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

    override fun apiSuccess(data: SignUpData?) {
        Toast.makeText(context, getString(R.string.mdg_invited_sucessfully), Toast.LENGTH_SHORT).show()
        // Ends the whole hosting activity, not just this fragment, then sets its exit animation.
        activity?.finish()
        activity?.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    private fun setToolbar() {
        // The safe call skips this when no toolbar view is found.
        toolbar?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }
}
