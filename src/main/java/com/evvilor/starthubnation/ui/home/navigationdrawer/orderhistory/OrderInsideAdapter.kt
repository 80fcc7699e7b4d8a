/*
 * Lists the products inside one order. Each row shows the quantity with the product name, the line
 * total with the currency label, and the description.
 */
package com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.orderhistory.Product

import kotlinx.android.synthetic.main.item_order_inside.view.*

class OrderInsideAdapter(val context: Context?,val products: ArrayList<Product>) :
    RecyclerView.Adapter<OrderInsideAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_inside,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows map one-to-one to products in the order given.
        holder.bind(products[position])
    }

    override fun getItemCount(): Int {
        return products.size
    }

    inner class ViewHolder(itemView : View?): RecyclerView.ViewHolder(itemView) {
        fun bind(product: Product) {
            // Shown as quantity, then "x", then the product name.
            itemView.tvItemCount.text = "${product.quantity!!.toString()} x ${product.productId?.name}"
            // The line total is quantity times unit price; for example, quantity 3 at price 2.5
            // gives 7.5 after the currency string.
            itemView.tvItemPrice.text = "${itemView.context.getString(R.string.currency)} ${product.quantity!!.toFloat()*product.price!!}"
            itemView.tvDes.text = product.productId?.description
        }
    }
}
