/*
 * Renders each comment of a flowerbed post as one line, "name：content", with only the name in
 * bold. The content is decoded in two steps, htmlToString3 and then unicode2String, before it is
 * joined to the name. The adapter only displays comments and sets up no click handling.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.extension.GlobalValues

class FlowerbedPostCommentAdapter(val context: Context, val list: MutableList<FlowerbedPostBean.CommentsBean>)
    : BaseRcAdapter() {
    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView
        val bean = list[position]
        val tvCommentContent = itemView.findViewById<TextView>(R.id.tvComment)

        // A full-width colon follows the name, so the bold span below must stop before it.
        val name = "${bean.userName}："
        // Both content here and userName below are asserted non-null with !!.
        val tmpName = GlobalValues.htmlToString3(bean.content!!)
        val content = GlobalValues.unicode2String(tmpName)
        val sourceString = name + content
        val spannableString = SpannableString(sourceString)
        val styleSpan = StyleSpan(Typeface.BOLD)
        // The span runs from 0 to userName.length. For a name like "Ann", indices 0–2 are bold and
        // the colon at index 3 is not. INCLUSIVE_EXCLUSIVE means text inserted at the start would
        // turn bold, and text at the end would not.
        spannableString.setSpan(styleSpan, 0, bean.userName!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvCommentContent.text = spannableString
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_post_comment
    }

}
