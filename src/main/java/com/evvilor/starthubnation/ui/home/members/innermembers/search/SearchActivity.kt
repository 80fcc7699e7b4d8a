/*
 * Lets the user search members by typing a query and pressing the keyboard search action, or by
 * tapping one of three preset labels that fill the field and search at once. Each search builds a
 * parameter map and hands it to SearchPresenter. The presenter calls back apiSuccess, which
 * refills dataList, the list shared with the MembersAdapter on rvSearch. Row actions send a
 * connect request through the same presenter. apiSuccessConnect then either reloads the search or
 * updates one row's status, and broadcasts a refresh. The presenter is attached in onCreate before
 * any request and detached in onDestroy.
 */
package com.evvilor.starthubnation.ui.home.members.innermembers.search

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.ui.home.members.innermembers.MembersAdapter
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.hideKeyboard
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import kotlinx.android.synthetic.main.activity_search.*
import okhttp3.ResponseBody

class SearchActivity : AppCompatActivity(), SearchContract.View, View.OnClickListener {

    private val presenter: SearchPresenter = SearchPresenter()
    /**
     * The same list instance is given to MembersAdapter, so it is changed in place and the adapter
     * is then notified; assigning a new list would leave the adapter showing the old one.
     */
    private val dataList = arrayListOf<MembersData>()
    override fun showLoader(isLoading: Boolean) {
    }

    /**
     * connectStatus, position and fromAccept are set on a row click and read in apiSuccessConnect to
     * choose which row or path to update.
     */
    private var connectStatus = 0
    override fun apiSuccessConnect(data: SignUpData?) {
        // fromAccept is checked first, so once the accept listener has set it, a connect response
        // reloads the results instead of updating a single row.
        if (fromAccept) {
            // After an accept, reload the search results
            if (this@SearchActivity.isNetworkActive()) {
                val params = HashMap<String, String>()
                params["key"] = "YOUR_API_KEY"
                // The search text is read again here, so the reload uses whatever is in the field
                // now, not necessarily the query that produced the current rows.
                params["search"] = etSearch.text.toString().trim()
                presenter.apiGetMembers(params)
            } else {
                etSearch.showSnack(R.string.network_error)
            }
        } else if (connectStatus == 1) {
            // For example, status 1 from the row at adapter position 3 sets dataList[3].status to
            // 1 and redraws only that row.
            dataList[position].status = 1
            rvSearch.adapter.notifyItemChanged(position)
        } else {
            dataList[position].status = 0
            rvSearch.adapter.notifyItemChanged(position)
        }

        // Sent after every successful connect, whichever branch ran, so receivers registered for
        // this action can reload their own data.
        sendBroadcast(Intent("refreshData"))
    }

    override fun apiFaliure() {
        // The safe call means nothing is shown if the view is no longer available.
        etSearch?.showSomeWWerror()
    }

    /**
     * etSearch is the anchor view for the error message.
     */
    override fun apiError(errorBody: ResponseBody?) {
        displayApiError(errorBody, etSearch)
    }

    private var position = 0
    private var fromAccept = false

    /**
     * A null or empty list clears the previous rows and shows tvNoData.
     */
    override fun apiSuccess(data: List<MembersData>?) {
        if (!data.isNullOrEmpty()) {
            dataList.clear()
            // addAll copies the element references into the shared list, so the adapter keeps
            // pointing at dataList rather than at the response list.
            dataList.addAll(data as ArrayList<MembersData>)
            rvSearch.adapter.notifyDataSetChanged()
            tvNoData.visibility = View.GONE
            // rlLookingFor is hidden only when results arrive; an empty result leaves it as it
            // was.
            rlLookingFor.visibility = View.GONE

        } else {
            dataList.clear(); rvSearch.adapter!!.notifyDataSetChanged()
            tvNoData.visibility = View.VISIBLE
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        init()
        setRecyclerView()
        setClickEvents()
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Clearing the field empties the list at once, without a request. Any other text
                // only hides both placeholders; no search runs until the search action fires.
                if (p0 != null && p0.toString().length == 0) {
                    dataList.clear()
                    rvSearch.adapter.notifyDataSetChanged()
                    tvNoData.visibility = View.VISIBLE
                } else {
                    rlLookingFor.visibility = View.GONE
                    tvNoData.visibility = View.GONE
                }
            }
        })
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Masking keeps only the action id bits. The listener returns true for every
                // action, so the event is consumed even when no search runs.
                if ((p1 and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
                    // A blank or whitespace-only query does nothing, and the keyboard stays open.
                    if (etSearch.text.toString().trim().isNotEmpty()) {
                        if (this@SearchActivity.isNetworkActive()) {
                            val params = HashMap<String, String>()
                            params["key"] = "YOUR_API_KEY"
                            params["search"] = etSearch.text.toString().trim()
                            presenter.apiGetMembers(params)
                        } else {
                            etSearch.showSnack(R.string.network_error)
                        }
                        this@SearchActivity.hideKeyboard(this@SearchActivity)
                    }
                }
                return true
            }
        })

    }

    private fun setClickEvents() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        // The activity itself handles the three preset labels through onClick.
        tvAndroid.setOnClickListener(this)
        tvGraphic.setOnClickListener(this)
        tvEvent.setOnClickListener(this)

    }

    override fun onClick(p0: View?) {

        // Each branch copies the label's text into etSearch. setText triggers the text watcher,
        // which hides the placeholders before hitApi sends the query.
        when (p0?.id) {
            R.id.tvAndroid -> {
                etSearch.setText(tvAndroid.text.toString())
                hitApi()
            }
            R.id.tvGraphic -> {
                etSearch.setText(tvGraphic.text.toString())
                hitApi()
            }

            R.id.tvEvent -> {
                etSearch.setText(tvEvent.text.toString())
                hitApi()
            }
        }

    }

    /**
     * Builds the same parameters as the search action but without the empty-query check, and hides
     * the keyboard whether or not the network is active.
     */
    private fun hitApi() {
        if (this@SearchActivity.isNetworkActive()) {
            val params = HashMap<String, String>()
            params["key"] = "YOUR_API_KEY"
            params["search"] = etSearch.text.toString().trim()
            presenter.apiGetMembers(params)
        } else {
            etSearch.showSnack(R.string.network_error)
        }
        hideKeyboard(this)
    }

    private fun setRecyclerView() {
        rvSearch.layoutManager = LinearLayoutManager(this)
        // Two listeners are passed: one for connect actions tied to a row position, and one for
        // accept actions that carry no position.
        rvSearch.adapter = MembersAdapter(this, dataList, object : MembersAdapter.OnItemClickListener {
            override fun onItemClick(member: MembersData, status: Int, adapterPosition: Int) {
                // Stored so apiSuccessConnect knows which row to update when the response arrives.
                this@SearchActivity.position = adapterPosition
                connectStatus = status
                val params = HashMap<String, String>()
                params["key"] = "YOUR_API_KEY"
                // The !! throws if the member has no _id.
                params["userId"] = member._id!!
                params["status"] = status.toString()
                presenter.apiConnect(params)
            }
        }, object : MembersAdapter.OnItemClickListenerAccept {
            override fun onItemClick(member: MembersData, status: Int) {
                // The accept path records no position or status; apiSuccessConnect instead reloads
                // the whole search.
                fromAccept = true
                val params = HashMap<String, String>()
                params["key"] = "YOUR_API_KEY"
                params["userId"] = member._id!!
                params["status"] = status.toString()
                presenter.apiConnect(params)
            }
        }, 0)
    }

    private fun init() {
        // Must run before any request so presenter callbacks reach this activity.
        presenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detached after the activity is destroyed, so responses that arrive later are not
        // delivered to it.
        presenter.detachView()
    }
}
