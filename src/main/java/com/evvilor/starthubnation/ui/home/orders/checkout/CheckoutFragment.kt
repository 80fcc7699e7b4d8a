/*
 * Shows a checkout screen for orders passed in as JSON under the "list" argument, lists them in a
 * RecyclerView, keeps a running total and places the order through CheckoutPresenter. The parsed
 * orders go into dataList, which is shared with OrderAdapter. Each adapter item click reruns
 * calculateTotal, which rewrites tvTotal. Place-order reads that total back, builds a form map
 * with getList's cart lines and hands it to the presenter. The presenter replies through the
 * contract methods, and success shows a dialog that finishes the activity. The presenter is
 * attached in init and detached in onDestroy.
 */
package com.evvilor.starthubnation.ui.home.orders.checkout

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.forBackendData.ProductCart
import com.evvilor.starthubnation.model.order.OrderData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.orders.OrderAdapter
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import kotlinx.android.synthetic.main.fragment_checkout.*
import okhttp3.ResponseBody
import java.util.Locale

@Suppress("NAME_SHADOWING")
class CheckoutFragment : Fragment(), CheckoutContract.View {

    /**
     * Created in init once a view context exists and null before that, so showLoader uses a safe
     * call.
     */
    private var loadingBox: LoadingDialog? = null
    /**
     * The same instance is given to OrderAdapter, so calculateTotal and getList read whatever
     * quantityWant values the list holds at that moment.
     */
    private var dataList: ArrayList<OrderData> = ArrayList()
    private val presenter: CheckoutPresenter = CheckoutPresenter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gson = Gson()
        val orderListType = object : TypeToken<ArrayList<OrderData>>() {}.type
        // Gson fills the list from the argument's JSON string, and the TypeToken keeps the
        // OrderData element type so Gson can build the list.
        dataList = gson.fromJson(arguments?.getString("list", ""), orderListType)

        // The bill label uses totalAmount from the first entry only.
        tvBill.text = getString(R.string.text_bill) + " " + dataList[0].totalAmount

        // The count is the number of entries, whatever their quantityWant.
        tvItems.text = dataList.size.toString() + " " + getString(R.string.items_text)

        // init attaches the presenter before clickEvents can trigger a request, and calculateTotal
        // runs last so tvTotal holds a value before any click.
        init(view)
        setRecyclerView()
        setToolBar()
        clickEvents()
        calculateTotal()
    }


    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)

    }

    private fun clickEvents() {
        tvPlaceOrder.setOnClickListener {

            // A zero total, meaning no entry has a positive quantity, shows the empty-cart snack
            // instead of sending a request.
            if (tvTotal.text.toString()
                    .removePrefix(getString(R.string.currency)).toDouble() != 0.0
            ) {


                val map = HashMap<String, String>()
                // netAmount is the displayed total with the currency prefix removed, so it matches
                // what the user saw.
                map["netAmount"] =
                    tvTotal.text.toString()
                        .removePrefix(getString(R.string.currency))

                map["key"] = "API_KEY_PLACEHOLDER"

                // products is a JSON array of the ProductCart lines from getList.
                map["products"] = Gson().toJson(getList())


                // Notes are sent only when the trimmed text is not empty.
                if (etNote.text.trim().isNotEmpty()) {
                    map["notes"] = etNote.text.trim().toString()

                }

                presenter.apiPlaceOrder(map)
            } else
                view?.showSnack(getString(R.string.error_empty_cart))
        }

    }

    /**
     * Builds one backend cart line for each entry with quantityWant above zero, with price and
     * quantity as strings; for example, entries with quantities 2, 0 and 1 give two lines.
     */
    private fun getList(): ArrayList<ProductCart> {
        val arrayList = ArrayList<ProductCart>()
        for (i in 0 until dataList.size) {
            if (dataList[i].quantityWant > 0) {
                val productCart = ProductCart()
                productCart.price = dataList[i].price.toString()
                productCart.productId = dataList[i]._id
                productCart.quantity = dataList[i].quantityWant.toString()
                arrayList.add(productCart)
            }
        }
        return arrayList
    }

    /**
     * Sums quantityWant times price over entries with a positive quantity; for example, 2 × 5.0
     * plus 1 × 3.5 gives 13.5, shown as the currency, a space, then "13.50".
     */
    private fun calculateTotal() {
        var amount = 0.0
        for (i in dataList.indices.filter { dataList[it].quantityWant > 0 }) {
            amount += dataList[i].quantityWant * dataList[i].price!!
        }
        // Fixed decimal point so the total can be parsed back with toDouble()
        tvTotal.text =
            getString(R.string.currency) + " " + String.format(Locale.US, "%.2f", amount)

    }

    private fun setToolBar() {
        toolbar?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

    }

    private fun setRecyclerView() {

        val recyclerView = rvCheckout
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Each item click recomputes the total, keeping tvTotal in step with changed quantities.
        recyclerView.adapter = OrderAdapter(context, dataList, object : OrderAdapter.OnItemClickListener {
            override fun onItemClick() {
                calculateTotal()

            }
        })

    }


    /*Contract implementation*/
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
     * The returned orders are not used; success only shows the confirmation dialog.
     */
    override fun apiSuccess(data: MutableList<OrderData>?) {
        showPopUpMsg()
    }

    /*Show success msg */
    private fun showPopUpMsg() {
        // Throws NullPointerException if the fragment has no view when success arrives.
        val dialogBuilder =
            AlertDialog.Builder(view?.context ?: throw NullPointerException())

        // set message of alert dialog
        dialogBuilder.setMessage(R.string.msg_order)
            // if the dialog is cancelable
            .setCancelable(false)
            // positive button text and action
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                activity?.finish()
                dialog.cancel()
            }


        // The dialog cannot be cancelled, so OK is the only way to close it, and OK finishes the
        // host activity.
        dialogBuilder.show()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in init.
        presenter.detachView()
    }

}
