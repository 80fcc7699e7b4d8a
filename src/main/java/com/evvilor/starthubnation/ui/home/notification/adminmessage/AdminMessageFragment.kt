/*
 * Shows one text message from the fragment arguments under the "message" key, with a toolbar whose
 * navigation icon hands control to the activity's back handling.
 */
package com.evvilor.starthubnation.ui.home.notification.adminmessage

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvilor.starthubnation.R
import kotlinx.android.synthetic.main.fragment_admin_message.*

class AdminMessageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_admin_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments bundle this assigns null, which the TextView shows as empty. A bundle
        // without the key yields the empty default.
        tvText.text = arguments?.getString("message", "")
        setToolbar()
    }

    private fun setToolbar() {
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }
}
