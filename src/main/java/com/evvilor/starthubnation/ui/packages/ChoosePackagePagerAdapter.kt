/*
 * Turns a list of packages into pager pages, one per entry, each filled with the package's name,
 * description, seats, price and a nested amenity list. The myPackage flag switches a page between
 * browsing mode (price and packages left, button shown while stock remains) and owned mode
 * (billing price, expiry and filled seats, renew button shown only to the contact person). The
 * user is read from PrefsManager once, at construction, and reused for every page. A tap on a
 * page's button reaches OnItemClickListener only if that package's paymentEnable is true.
 */
package com.evvilor.starthubnation.ui.packages

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.displaypackages.PackagesData
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.ArrayList

class ChoosePackagePagerAdapter(val context: Context, val arrayList: ArrayList<PackagesData>, val myPackage: Boolean, val listener: OnItemClickListener) : PagerAdapter() {

    private var mLayoutInflater: LayoutInflater? = null
    /**
     * A snapshot of the stored user that decides who may renew; it is not refreshed if the stored
     * user changes later.
     */
    private var userData: SignUpData? = null

    interface OnItemClickListener {
        /**
         * Receives the package of the tapped page, and only when that package's paymentEnable ==
         * true.
         */
        fun onItemClick(like: PackagesData)
    }

    init {
        this.mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java) as SignUpData?
    }

    /**
     * instantiateItem returns the page view itself as the key, so an identity check is enough to
     * match a view to its page.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return arrayList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mLayoutInflater?.inflate(R.layout.item_pager_package, container, false)
        val tvSeats = view?.findViewById<TextView>(R.id.tvSeats)
        val tvExpiresOn = view?.findViewById<TextView>(R.id.tvExpiresOn)
        val tvPackLeft = view?.findViewById<TextView>(R.id.tvPackLeft)
        val tvPackName = view?.findViewById<TextView>(R.id.tvPackName)
        val tvAmenity = view?.findViewById<TextView>(R.id.tvAmenity)
        val tvPackInfo = view?.findViewById<TextView>(R.id.tvPackInfo)
        val llTop = view?.findViewById<LinearLayout>(R.id.llTop)
        val btnChoose = view?.findViewById<Button>(R.id.btnChoose)


        view?.findViewById<RecyclerView>(R.id.rvAmenities)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.rvAmenities)?.adapter = AmenityAdapter(context, arrayList[position].amenities)

        // The colour alternates by index: position 0 is green, 1 is red, 2 is green, and so on.
        if (position % 2 != 0) {
            llTop?.setBackgroundColor(ContextCompat.getColor(context, R.color.package_red))
            btnChoose?.setBackgroundColor(ContextCompat.getColor(context, R.color.package_red))
        } else {
            llTop?.setBackgroundColor(ContextCompat.getColor(context, R.color.package_green))
            btnChoose?.setBackgroundColor(ContextCompat.getColor(context, R.color.package_green))
        }

        // A null paymentEnable is not == false, so it keeps full opacity here, yet the click
        // handler below still ignores it because it is not == true either.
        if (arrayList[position].paymentEnable == false){
            btnChoose?.alpha = 0.6f
            btnChoose?.text = context.getString(R.string.btn_contact)
        }else{
            btnChoose?.alpha = 1f
        }

        // This block runs after the contact label is set, so in owned mode the renew label
        // replaces it even when payment is disabled.
        if (myPackage) {
            btnChoose?.text = context.getString(R.string.button_text_renew)
            tvExpiresOn?.visibility = View.VISIBLE
            tvExpiresOn?.text = "Expire on : " + arrayList[position].expiry.toString()
            tvAmenity?.text = arrayList[position].billingPrice.toString()
            // This is a case-sensitive match of the package's contact person against the stored
            // user's _id, and only a match shows the button.
            if (arrayList[position].contactPerson.equals(userData?._id,false)) {
                btnChoose?.visibility = View.VISIBLE
            } else {
                btnChoose?.visibility = View.GONE
            }
        }else{

            // In browsing mode the button hides once stock runs out: a packageLeft of 0 or -1
            // hides it, and 1 shows it.
            if (arrayList[position].packageLeft!! <= 0) {
                btnChoose?.visibility = View.GONE
            } else {
                btnChoose?.visibility = View.VISIBLE
            }
            tvAmenity?.text = arrayList[position].price.toString()
        }
        tvSeats?.text = arrayList[position].seatCapacity.toString() +" "+ context.getString(R.string.text_seats)
        if (!myPackage) {
            tvPackLeft?.text = arrayList[position].packageLeft.toString() +" "+ context.getString(R.string.text_packages_left)
        } else {
            tvPackLeft?.text = arrayList[position].filledSeats.toString() +" "+ context.getString(R.string.text_seatss)
        }
        tvPackName?.text = arrayList[position].name
        tvPackInfo?.text = arrayList[position].description

        // The closure captures position, so a tap always refers to the package this page was built
        // for.
        btnChoose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(arrayList[position].paymentEnable == true){
                    listener.onItemClick(arrayList[position])
                }
            }
        })

        container.addView(view)
        return view!!
    }
}
