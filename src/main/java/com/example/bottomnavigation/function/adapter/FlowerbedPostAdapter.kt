/*
 * Binds a list of flowerbed posts into a RecyclerView, optionally preceded by one header view at
 * adapter position 0. ItemAction turns each adapter position into a list index, fills the author
 * fields and post text, then hands the same item view to helpers that set up the image grid,
 * follow button, like summary, like button and comment section. Clickable children report through
 * itemClickCallBack with the list index. Taps on single images go through secondItemClickCallBack
 * with both the post index and the image index. setHeader notifies nothing, so a header added
 * after rows are shown only appears on a later refresh.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.profile.UserDetailAct
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.listener.SecondItemClickCallBack
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.example.bottomnavigation.view.FlowerbedImagesView

class FlowerbedPostAdapter(val context: Context, val list: List<FlowerbedPostBean>) : BaseRcAdapter() {

    /**
     * Negative view type for the header, so it cannot clash with row types, which equal their
     * positions (0 or more).
     */
    private val ITEM_HEAD = -1

    /**
     * Turns true on setHeader and never back; counting and binding test headerView itself.
     */
    var hasHeader = false
        private set
    private var headerView: View? = null

    private var itemClickCallBack: ItemClickCallBack? = null
    private var secondItemClickCallBack: SecondItemClickCallBack? = null

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    fun setSecondItemClickCallBack(secondItemClickCallBack: SecondItemClickCallBack) {
        this.secondItemClickCallBack = secondItemClickCallBack
    }

    fun setHeader(view: View) {
        headerView = view
        hasHeader = true
    }

    /**
     * The header adds one slot, e.g. 10 posts plus a header give 11 positions.
     */
    override fun ItemCount(): Int {
        return if (headerView != null)
            list.size + 1
        else
            list.size
    }

    /**
     * Rows get their own position as view type, so every row has a distinct type, while
     * onCreateViewHolder inflates the same layout for all of them.
     */
    override fun getItemViewType(position: Int): Int {
        return if (headerView != null && position == 0) {
            ITEM_HEAD
        } else position
    }

    /**
     * The header holder wraps the one header view instance that setHeader stored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        if (viewType == ITEM_HEAD && headerView != null)
            return BaseRcHolder(headerView!!)
        val itemView = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return BaseRcHolder(itemView)
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        if (getItemViewType(position) == ITEM_HEAD) {
            return
        }
        // With a header, adapter position 3 maps to list index 2; without one, positions and
        // indices match.
        val realPosition = if (headerView != null) (position - 1) else position
        val bean = list[realPosition]
        val itemView = holder!!.itemView
        val ivHead = itemView.findViewById<ImageView>(R.id.ivHead)
        val llItem = itemView.findViewById<LinearLayout>(R.id.llItem)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvLevel = itemView.findViewById<TextView>(R.id.tvLevel)
        val tvAddress = itemView.findViewById<TextView>(R.id.tvAddress)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        val tvPostContent = itemView.findViewById<TextView>(R.id.tvPostContent)

        // Listeners are set again on each bind, so a recycled view reports the index of the post
        // it now shows.
        llItem.setOnClickListener({view -> itemClickCallBack?.onClick(view,realPosition)})
        ivHead.setOnClickListener({view -> itemClickCallBack?.onClick(view,realPosition)})

        // The user icon id is put into a fixed image URL that requests a 50 by 50 image.
        val url = "http://images.example/image.aspx?id=" + bean.userIcon + "&width=50&height=50"
        ImageLoadHelper.init().with(context).loadToImage(url, ivHead)
        tvName.text = bean.userName
        tvLevel.text = context.getString(R.string.level2) + bean.level
        tvTime.text = bean.createPostTime
        tvAddress.text = bean.address

        if (!TextUtils.isEmpty(bean.postTextContent)) {
            tvPostContent.visibility = View.VISIBLE
            // HTML is turned into text first, then unicode escapes are decoded, before the topic
            // prefix is added.
            var content = GlobalValues.unicode2String(GlobalValues.htmlToString3(bean.postTextContent!!))
            if (bean.topicTitle != null && !TextUtils.isEmpty(bean.topicTitle)) {
                // The topic is shown as "#title " ahead of the body, e.g. "#Spring hello".
                content = "#" + bean.topicTitle + " " + content
            }
            // The limit counts the topic prefix too: a 100 character text keeps its first 77
            // characters, then "..." and the watch-more string.
            if (content.length > 80) {
                content = content.substring(0, 77) + "..." + context.getString(R.string.watch_more)
            }
            val spannableString = SpannableString(content)
            val color = ContextCompat.getColor(context, R.color.blue_7295CE)
            if (bean.topicTitle != null && !TextUtils.isEmpty(bean.topicTitle)) {
                // The span covers the '#' plus the title, e.g. "Spring" colors 0 to 7, leaving the
                // following space plain.
                spannableString.setSpan(ForegroundColorSpan(color), 0, bean.topicTitle!!.length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // This tests the already shortened text, which is longer than 80 only if it was cut.
            // The last four characters, the end of the watch-more string, get the link color.
            if (content.length > 80) {
                spannableString.setSpan(ForegroundColorSpan(color), content.length - 4, content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            tvPostContent.text = spannableString

        } else {
            tvPostContent.visibility = View.GONE
        }
        // Each helper looks up its own child views in the same item view and receives the list
        // index, not the adapter position.
        setPostImages(itemView, bean, realPosition)
        setFocus(itemView, bean, realPosition)
        setFocusHeaderAndNumber(itemView, bean)
        setLike(itemView, bean,realPosition)
        setComment(itemView, bean, realPosition)
    }

    private fun setPostImages(view: View, item: FlowerbedPostBean,realPosition: Int) {
        val rcPicture = view.findViewById<RecyclerView>(R.id.rcPicture)
        val fivPicture: FlowerbedImagesView = view.findViewById(R.id.fivPicture)
        val realPostImage = item.realPostImage
        if (realPostImage != null) {
            val imageCount = realPostImage.size
            // Three or six images use the custom view. Two or four use a two-column grid. Any
            // other count uses three columns, e.g. 5 images give a 3-column grid with two rows.
            if (imageCount == 3 || imageCount == 6) {
                fivPicture.visibility = View.VISIBLE
                rcPicture.visibility = View.GONE
                // The wrapper adds the post index to the image index the inner view reports.
                fivPicture.setItemClickCallBack(object : ItemClickCallBack {
                    override fun onClick(view: View, secondPosition: Int) {
                        secondItemClickCallBack?.secondItemClickCallBack(view,realPosition,secondPosition)
                    }
                })
                fivPicture.setImageData(realPostImage)
            } else {
                fivPicture.visibility = View.GONE
                rcPicture.visibility = View.VISIBLE
                var spanCount = 3
                if (imageCount == 2 || imageCount == 4) {
                    spanCount = 2
                }
                // A new grid adapter and layout manager are created on each bind for this post's
                // images.
                val adapter = FlowerbedPostImageAdapter(context, realPostImage, FlowerbedPostImageAdapter.POTST_LIST)
                val layoutManager = GridLayoutManager(context, spanCount)

                adapter.setItemClickCallBack(object : ItemClickCallBack {
                    override fun onClick(view: View, secondPosition: Int) {
                        secondItemClickCallBack?.secondItemClickCallBack(view,realPosition,secondPosition)
                    }
                })
                // Two-column grids are fixed at 232dp wide so two images do not stretch across the
                // whole row; three-column grids fill the width.
                val layoutParams = rcPicture.layoutParams
                if (spanCount == 2) {
                    layoutParams.width = DensityUtils.dpToPx(context, 232)
                } else {
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                }
                rcPicture.layoutParams = layoutParams
                rcPicture.layoutManager = layoutManager
                rcPicture.adapter = adapter
            }
        }
    }

    private fun setFocus(view: View, item: FlowerbedPostBean,position: Int) {
        val btnFocused = view.findViewById<TextView>(R.id.btnFocused)
        // The button is hidden on the logged-in user's own posts and whenever the adapter runs
        // inside UserDetailAct.
        if (TextUtils.equals(item.postUserId, GlobalValues.userLoginId)
                || context is UserDetailAct) {
            btnFocused.visibility = View.GONE
        } else {
            btnFocused.visibility = View.VISIBLE
            // A value of "1" means already subscribed and shows the button unselected; any other
            // value, null included, shows the selected subscribe state.
            when (item.bIsFocused) {
            "1" -> {
                btnFocused.isSelected = false
                btnFocused.text = context.getString(R.string.subscribed)
            }
            else -> {
                btnFocused.isSelected = true
                btnFocused.text = context.getString(R.string.add_subscribe)
            }
        }
        // The click listener is attached only in the visible branch.
        btnFocused.setOnClickListener({
            view -> itemClickCallBack?.onClick(view,position)
        })
        }
    }

    private fun setFocusHeaderAndNumber(view: View, item: FlowerbedPostBean) {
        val tvLikeNum = view.findViewById<TextView>(R.id.tvLikeNum)
        val rcLikeHead = view.findViewById<RecyclerView>(R.id.rcLikeHead)
        // praiseCount is parsed with toInt, so it must be a non-null numeric string. At zero the
        // count is made INVISIBLE, keeping its space in the layout.
        if (item.praiseCount!!.toInt() > 0) {
            tvLikeNum.visibility = View.VISIBLE
            val likeInfo = String.format(context.getString(R.string.person_likes), item.praiseCount)
            tvLikeNum.text = likeInfo
        } else {
            tvLikeNum.visibility = View.INVISIBLE
        }

        // The avatar row of users who liked the post gets its own horizontal adapter built from
        // userHeadList.
        if (item.userHeadList != null && !item.userHeadList!!.isEmpty()) {
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = FlowerbedPostHeaderAdapter(context, item.userHeadList!!)
            rcLikeHead.layoutManager = layoutManager
            rcLikeHead.adapter = adapter
        } else {
            // Clearing the adapter stops a recycled row from showing the previous post's avatars.
            rcLikeHead.adapter = null
        }
    }

    private fun setLike(view:View,item: FlowerbedPostBean,position: Int){
        val btnLike = view.findViewById<TextView>(R.id.btnLike)
        var drawId: Int
        when (item.bIsPraised) {
            "1" -> drawId = R.drawable.btn_forum_heartpraise_red_flowershow
        else -> drawId = R.drawable.btn_forum_heartpraise_grey_flowershow
        }
        val drawable = ContextCompat.getDrawable(context, drawId)!!
        // setCompoundDrawables draws by the drawable's bounds, so they are set to its minimum size
        // first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        btnLike.setCompoundDrawables(drawable, null, null, null)
        // The button shows the count when above zero, otherwise the plain like label.
        if (item.praiseCount!!.toInt() > 0) {
            btnLike.text = item.praiseCount
        } else {
            btnLike.text = context.getString(R.string.like)
        }
        btnLike.setOnClickListener({view-> itemClickCallBack?.onClick(view,position)})
    }

    private fun setComment(view: View,item: FlowerbedPostBean,position: Int){
        val rcComment = view.findViewById<RecyclerView>(R.id.rcComment)
        val btnWatchMoreComment = view.findViewById<TextView>(R.id.btnWatchMoreComment)
        val btnComment = view.findViewById<TextView>(R.id.btnComment)

        // commentCount must also be a numeric string; zero shows the plain comment label.
        if (item.commentCount!!.toInt() > 0) {
            btnComment.text = item.commentCount
        } else {
            btnComment.text = context.getString(R.string.comment)
        }

        // With no loaded comments the list is cleared and the watch-all button hidden, whatever
        // commentCount says.
        if (item.getComments() == null || item.getComments()!!.isEmpty()) {
            rcComment.adapter = null
            btnWatchMoreComment.visibility = View.GONE
        } else {
            // The watch-all button appears only when the total goes above three, e.g. 5 shows it
            // with that count formatted in.
            if (item.commentCount!!.toInt() > 3) {
                btnWatchMoreComment.visibility = View.VISIBLE
                val text = String.format(context.getString(R.string.watch_all_comments), item.commentCount)
                btnWatchMoreComment.text = text
            } else {
                btnWatchMoreComment.visibility = View.GONE
            }
            val adapter = FlowerbedPostCommentAdapter(context, item.getComments()!!)
            val layoutManager = LinearLayoutManager(context)
            rcComment.layoutManager = layoutManager
            rcComment.adapter = adapter
            // The watch-all listener is set only when comments exist, reporting the list index
            // like the other buttons.
            btnWatchMoreComment.setOnClickListener({view->itemClickCallBack?.onClick(view,position)})
        }
    }

    /**
     * Every non-header row is inflated from this one layout.
     */
    override fun getItemLayoutId(): Int = R.layout.item_flowerbed_post
}
