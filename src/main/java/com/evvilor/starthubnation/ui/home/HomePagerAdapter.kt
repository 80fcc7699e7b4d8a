/*
 * Turns a list of tile groups into ViewPager pages. Each outer list entry becomes one page, and
 * that page shows up to four cards filled from the first four items of its inner list.
 * instantiateItem inflates a page, fills its cards and wires their clicks. checkImage picks each
 * card's icon, and checkClick opens BaseActivity with a "check" extra chosen by the item's type
 * string. The page view is the key object ViewPager tracks, so pages are added to and removed from
 * the container directly.
 */
package com.evvilor.starthubnation.ui.home

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.NewArray

import java.util.ArrayList

/**
 * Each inner list fills one page, and any items past index 3 are never shown.
 */
class HomePagerAdapter(val context: Context?, val homeData: ArrayList<ArrayList<NewArray>>) : PagerAdapter() {

    /**
     * The inflater is fetched from the context once, at construction, and reused for every page.
     */
    private var mLayoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * instantiateItem returns the page view itself as its key, so a page matches its key only when
     * they are the same view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * There is one page per outer list, so an empty outer list yields no pages.
     */
    override fun getCount(): Int {
        return homeData.size
    }

    /**
     * The key is the view that instantiateItem added, so it can be removed from the container
     * directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Returning POSITION_NONE marks every existing page as stale. After notifyDataSetChanged,
     * every page is destroyed and rebuilt from the current homeData instead of being kept.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    /**
     * Cards are filled by index in order. For example, a page whose inner list has 2 items shows
     * cards one and two and hides cards three and four.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mLayoutInflater.inflate(R.layout.item_home_pager, container, false)

        if (homeData[position].size > 0) {
            view?.findViewById<CardView>(R.id.rlOne)?.visibility=View.VISIBLE
            view?.findViewById<TextView>(R.id.tvOne)?.text=homeData[position][0].name
            view?.findViewById<TextView>(R.id.tvCountOne)?.text=homeData[position][0].count
            checkImage(view.findViewById(R.id.ivOne),homeData[position][0].type)
            // The listener reads homeData[position][0] when it is clicked, not when it is bound,
            // so it uses whatever that list holds at click time.
            view?.findViewById<CardView>(R.id.rlOne)?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    checkClick(homeData[position][0].type)
                }

            })
        }else{
            // INVISIBLE keeps the empty slot's space in the layout, so the filled cards stay in
            // place.
            view?.findViewById<CardView>(R.id.rlOne)?.visibility=View.INVISIBLE
        }

        if (homeData[position].size > 1) {
            view?.findViewById<CardView>(R.id.rlTwo)?.visibility=View.VISIBLE
            view?.findViewById<TextView>(R.id.tvTwo)?.text=homeData[position][1].name
            view?.findViewById<TextView>(R.id.tvCountTwo)?.text=homeData[position][1].count
            checkImage(view.findViewById(R.id.ivTwo),homeData[position][1].type)
            view?.findViewById<CardView>(R.id.rlTwo)?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    checkClick(homeData[position][1].type)
                }

            })
        }else{
            view?.findViewById<CardView>(R.id.rlTwo)?.visibility=View.INVISIBLE
        }

        if (homeData[position].size > 2) {
            view?.findViewById<CardView>(R.id.rlThree)?.visibility=View.VISIBLE
            view?.findViewById<TextView>(R.id.tvThree)?.text=homeData[position][2].name
            view?.findViewById<TextView>(R.id.tvCountThree)?.text=homeData[position][2].count
            checkImage(view.findViewById(R.id.ivThree),homeData[position][2].type)
            view?.findViewById<CardView>(R.id.rlThree)?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    checkClick(homeData[position][2].type)
                }

            })
        }else{
            view?.findViewById<CardView>(R.id.rlThree)?.visibility=View.INVISIBLE
        }

        if (homeData[position].size>3) {
            view?.findViewById<CardView>(R.id.rlFour)?.visibility=View.VISIBLE
            view?.findViewById<TextView>(R.id.tvFour)?.text=homeData[position][3].name
            view?.findViewById<TextView>(R.id.tvCountFour)?.text=homeData[position][3].count
            checkImage(view?.findViewById<ImageView>(R.id.ivFour),homeData[position][3].type)
            view?.findViewById<CardView>(R.id.rlFour)?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    checkClick(homeData[position][3].type)
                }

            })
        }else{
            view?.findViewById<CardView>(R.id.rlFour)?.visibility=View.INVISIBLE

        }

        // The adapter must attach the page to the container itself before returning it as the key.
        container.addView(view)
        return view
    }

    /**
     * Each type string maps to a "check" value for BaseActivity. COMMUNITY reuses the "members"
     * value and adds a communities flag. A null or unmatched type starts no activity, but the
     * transition override below still runs.
     */
    private fun checkClick(type:String?){
        when(type){
            "OFFERS"->context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","offers"))
            "STORIES"->context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","stories"))
            "JOBS"->context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","jobs"))
            "ORDER"->context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","orderMenu"))
            "MEETING_ROOM"->context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","meetingRoom"))
            "COMMUNITY"->context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","members").putExtra("communities",true))
            "MEMBERS"->context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","members"))
            "EVENTS"->context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","events"))
        }

        (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    /**
     * A null or unmatched type leaves whatever image the layout already set.
     */
    private fun checkImage(image:ImageView?,type:String?){
        when(type){
            "OFFERS"->image?.setImageResource(R.drawable.discount)
            "STORIES"->image?.setImageResource(R.drawable.stories)
            "JOBS"->image?.setImageResource(R.drawable.jobs)
            "ORDER"->image?.setImageResource(R.drawable.orders)
            "MEETING_ROOM"->image?.setImageResource(R.drawable.meeting_rooms)
            "COMMUNITY"->image?.setImageResource(R.drawable.ic_community)
            "MEMBERS"->image?.setImageResource(R.drawable.members)
            "EVENTS"->image?.setImageResource(R.drawable.ic_events)
        }
    }

}
