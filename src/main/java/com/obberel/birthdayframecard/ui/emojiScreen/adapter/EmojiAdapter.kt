/*
 * Shows product records as a RecyclerView of images, each loaded by Glide from the record's
 * imagelink behind a spinning progress placeholder. The adapter keeps its list until setDataList
 * swaps in a new one. Taps are passed on as the row's position to the RecyclerViewClickListener
 * given at construction, so the listener must index the same list the adapter shows.
 */
package com.obberel.birthdayframecard.ui.emojiScreen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.obberel.birthdayframecard.R
import com.obberel.birthdayframecard.network.response.getProductLReposne.GetProductListResponseData
import com.obberel.birthdayframecard.utils.RecyclerViewClickListener

class EmojiAdapter(var list: List<GetProductListResponseData>, var itemClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<EmojiAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs on every bind, so each recycled row gets a fresh progress drawable, which Glide
         * then replaces with the loaded image.
         */
        fun onBind(emojis: GetProductListResponseData) {

            val imageView: AppCompatImageView = itemView.findViewById(R.id.ivEmoji)
            // The progress drawable is Glide's placeholder, so it spins while the image loads.
            val progressDrawable = CircularProgressDrawable(itemView.context)
            progressDrawable.strokeWidth = 10f
            progressDrawable.centerRadius = 35f
            progressDrawable.setColorSchemeColors(
                itemView.resources.getColor(R.color.colorActionbar),
                itemView.resources.getColor(R.color.colorActionbar),
                itemView.resources.getColor(R.color.colorActionbar),
                itemView.resources.getColor(R.color.colorActionbar)
            )
            progressDrawable.start()

            Glide.with(itemView.context)
                .load(emojis.imagelink.toString())
                .placeholder(progressDrawable)
                .into(imageView)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_emoji_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size


    fun setDataList (emojiList: List<GetProductListResponseData>) {
        list = emojiList
        // The new list is not compared with the old one, so every row is rebound.
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
        // A new listener is set on each bind and captures the position from that bind; the caller
        // maps it back to its own list.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemClickListener.onItemClick(position)
            }
        })
    }
}
