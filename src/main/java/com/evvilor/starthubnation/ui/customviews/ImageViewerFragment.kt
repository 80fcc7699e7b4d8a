/*
 * Displays one image, named by the "imageUrl" argument, in a zoomable view loaded by Glide. The
 * toolbar's navigation button goes back through the host activity.
 */
package com.evvilor.starthubnation.ui.customviews

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.jsibbold.zoomage.ZoomageView
import com.evvilor.starthubnation.R

class ImageViewerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar()

        // With no arguments bundle Glide receives null. The view!! is safe to dereference here
        // because onViewCreated runs after onCreateView has returned the layout.
        Glide.with(view.context).load(arguments?.getString("imageUrl","")).into(this.view!!.findViewById<ZoomageView>(R.id.ivImage))
    }

    private fun setToolbar() {
        // Needs the fragment's view, so it may only be called once the view exists, as
        // onViewCreated does.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
    }
}
