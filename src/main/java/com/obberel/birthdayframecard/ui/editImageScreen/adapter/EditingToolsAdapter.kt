/*
 * Shows a fixed row of six editing tools in a RecyclerView and reports which one the user taps.
 * The init block fills mToolList once, onCreateViewHolder inflates a row layout, and
 * onBindViewHolder puts the tool's name and icon into it. Each ViewHolder's click listener finds
 * its row in mToolList and passes that tool's ToolType to the OnItemSelected callback given to the
 * constructor.
 */
package com.obberel.birthdayframecard.ui.editImageScreen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obberel.birthdayframecard.R
import com.obberel.birthdayframecard.utils.ToolType

class EditingToolsAdapter(val mOnItemSelected: OnItemSelected) : RecyclerView.Adapter<EditingToolsAdapter.ViewHolder>() {
    /**
     * The order of this list is the on-screen order. Nothing in this adapter changes it after
     * init, so getItemCount always returns six here.
     */
    val mToolList: MutableList<ToolModel> = ArrayList()

    interface OnItemSelected {
        fun onToolSelected(toolType: ToolType?)

    }

    /**
     * A model class for adding a Editing Tool item which includes
     * a Text, Icon and Type of the editing tool
     */
    inner class ToolModel(val mToolName: String, val mToolIcon: Int, val mToolType: ToolType)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_editing_tools, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mToolList[position]
        holder.txtTool.setText(item.mToolName)
        holder.imgToolIcon.setImageResource(item.mToolIcon)
    }

    override fun getItemCount(): Int {
        return mToolList.size
    }

    init {
        mToolList.add(ToolModel("Gallery", R.drawable.ic_gallery, ToolType.GALLERY))
        mToolList.add(ToolModel("Frame", R.drawable.ic_frame, ToolType.FRAME))
        mToolList.add(ToolModel("Emoji", R.drawable.ic_emojis, ToolType.EMOJI))
        mToolList.add(ToolModel("Color", R.drawable.ic_color, ToolType.COLOR))
        mToolList.add(ToolModel("Save", R.drawable.ic_save, ToolType.SAVE))
        mToolList.add(ToolModel("Share", R.drawable.ic_share, ToolType.SHARE))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlToolIcon: RelativeLayout
        var imgToolIcon: ImageView
        var txtTool: TextView

        init {
            rlToolIcon = itemView.findViewById(R.id.rlToolIcon)
            imgToolIcon = itemView.findViewById(R.id.imgToolIcon)
            txtTool = itemView.findViewById(R.id.txtTool)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // layoutPosition maps the tapped row back to its entry in mToolList. Only the
                    // ToolType reaches the callback, not the name or the icon.
                    mOnItemSelected.onToolSelected(mToolList[layoutPosition].mToolType)
                }
            })
        }
    }
}
