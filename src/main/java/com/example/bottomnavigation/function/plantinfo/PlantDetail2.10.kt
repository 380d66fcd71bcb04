/*
 * Shows a plant detail screen whose picker and calendar callbacks only log, and whose nested
 * RecyclerView adapter turns plus-separated strings into rows of title, content and up to three
 * Glide-loaded images. Each row string is split in onBindViewHolder. Type "9" rows build one image
 * address from the id field; other rows hand their image field to setImage, which parses it as a
 * JSON array and picks a layout by how many entries it has. Taps on the titles or images forward
 * the row position to the listener registered through setOnKotlinItemClickListener, which must be
 * registered before the first tap.
 */
package com.example.bottomnavigation.function.plantinfo

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.example.bottomnavigation.utils.Util
import com.google.gson.JsonParser
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

/**
 * The NumberPicker and CalendarView callbacks below only write fixed log lines and keep no state.
 */
class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter,
    CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {

    private var adapter: KotlinRecycleAdapter? = null
    private var l1: String? = null

    companion object {
        /**
         * Living in the companion object, this list is one instance shared by every PlantDetail2
         * for as long as the class stays loaded.
         */
        private var list = ArrayList<String>()
    }

    /**
     * The adapter stores the list reference it is given, so getItemCount and binding always read
     * the caller's current list contents.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var itemClickListener: IKotlinItemClickListener? = null
        /**
         * Scratch field holding the split fields of the row being bound; it is overwritten on
         * every bind and only means something inside onBindViewHolder.
         */
        private var s: MutableList<String> = ArrayList()
        private var context: Context? = null
        private var list: ArrayList<String>? = null

        init {
            this.context = mContext
            this.list = list
        }

        class MyHolder : RecyclerView.ViewHolder {
            var title: TextView
            var content: TextView
            var image: ImageView
            var image2: ImageView
            var image3: ImageView
            var line: LinearLayout

            /**
             * All six ids must exist in the inflated item layout, since each result is stored in a
             * non-null property.
             */
            constructor(itemView: View?) : super(itemView!!) {
                title = itemView!!.findViewById(R.id.tv_related_article_one)
                content = itemView!!.findViewById(R.id.tv_related_article_two)
                image = itemView!!.findViewById(R.id.iv_related_article_one)
                image2 = itemView!!.findViewById(R.id.iv_related_article_two)
                image3 = itemView!!.findViewById(R.id.iv_related_article_three)
                line = itemView!!.findViewById(R.id.line_related_article_image4)
            }


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving attachment to RecyclerView.
            val view = LayoutInflater.from(context).inflate(R.layout.item_related_article, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int = list?.size!!

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // Each entry is "type+id+title+images+content"
                s = list!![position].split("+") as MutableList<String>
                holder.title.setText(s[2])
                holder.content.setText(s[4])
                // Holders are recycled, so the second and third images are hidden first. setImage
                // makes them visible again only when it has two or more images.
                holder.image2.visibility = View.GONE
                holder.image3.visibility = View.GONE
                // Type "9" rows show the title in both text views and load a single 500x500 image
                // whose address is built from the id in field 1.
                if (s[0] == "9") {
                    holder.title.setText(s[2])
                    holder.content.setText(s[2])
                    holder.content.visibility = View.VISIBLE
                    holder.line!!.visibility = View.VISIBLE
                    holder.image.visibility = View.VISIBLE
                    val str = "http://app.plantguide.example/image.aspx?id=" + s[1] + "&width=500&height=500"
                    Glide.with(context!!).load(str).into(holder.image)
                } else {
                    // Field 3 is expected to be a JSON array of image paths or addresses.
                    setImage(holder, s[3])
                }
                //更多资讯
                holder.itemView.findViewById<TextView>(R.id.tv_related_article_one).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                holder.itemView.findViewById<TextView>(R.id.tv_related_article_two).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                //更多资讯图片
                holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_one).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_two).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_three).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
            } catch (e: Exception) {
                Log.e("PlantDetail2", e.message)
            }
        }

        private fun setImage(holder: MyHolder, str: String) {
            try {
                // Strings shorter than two characters, such as "" or "[", are skipped before
                // parsing, so the row keeps its current visibility. "[]" does get parsed, has size
                // 0 and matches no branch below.
                if (str.length < 2) return
                val jsonElement = JsonParser().parse(str)
                val element = jsonElement.asJsonArray
                holder.title.visibility = View.VISIBLE
                holder.content.visibility = View.VISIBLE
                holder.line!!.visibility = View.VISIBLE
                // One entry gives a single 500x500 image and two entries give a pair at 300x300.
                // Three to one hundred entries show only the first three, while larger arrays
                // match no branch and load nothing.
                when (element.size()) {
                    1 -> { //1's
                        holder.image.visibility = View.VISIBLE
                        val img1 = element[0].asString
                        // Paths without "http:" get the server prefix prepended; any other value
                        // is used as is. In both cases the size query is appended.
                        if (img1.indexOf("http:") == -1) {
                            val strImg1 = "http://app.plantguide.example/" + img1 + "&width=500&height=500"
                            Glide.with(context!!).load(strImg1).into(holder.image)
                        } else Glide.with(context!!).load(img1 + "&width=500&height=500").into(holder.image)
                    }
                    2 -> {//2's
                        holder.image.visibility = View.VISIBLE
                        holder.image2.visibility = View.VISIBLE
                        // The image strip is sized from the window width minus a 49dp margin. If x
                        // is 1080 and pic is 147, the width is 933 and the height is 349, because
                        // 933 * 0.375 = 349.875 and toInt truncates it.
                        val x: Int = Util.GetWindowSize(context).x
                        val pic = Util.Dp2Px(context, 49f)
                        // This inner try keeps a layout or image failure in this branch from
                        // escaping; it is printed and the row stays partly filled.
                        try {
                            holder.line!!.layoutParams = LinearLayout.LayoutParams(x - pic, (((x - pic) * 0.375).toInt()))
                            val img1 = element[0].asString
                            val img2 = element[1].asString
                            if (img1.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img1 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image)
                            } else Glide.with(context!!).load(img1 + "&width=300&height=300").into(holder.image)
                            if (img2.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img2 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image2)
                            } else Glide.with(context!!).load(img2 + "&width=300&height=300").into(holder.image2)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    in 3..100 -> {//3's

                        holder.image.visibility = View.VISIBLE
                        holder.image2.visibility = View.VISIBLE
                        holder.image3.visibility = View.VISIBLE
                        val x: Int = Util.GetWindowSize(context).x
                        val pic = Util.Dp2Px(context, 49f)
                        try {
                            // With three images the strip is flatter: for the same 933 width the
                            // height is 233, from 933 * 0.25 truncated.
                            holder.line?.layoutParams = LinearLayout.LayoutParams((x - pic), (((x - pic) * 0.25).toInt()))
                            val img0 = element[0].asString
                            val img1 = element[1].asString
                            val img2 = element[2].asString
                            if (img0.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img0 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image)
                            } else Glide.with(context!!).load(img0 + "&width=300&height=300").into(holder.image)
                            if (img1.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img1 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image2)
                            } else Glide.with(context!!).load(img1 + "&width=300&height=300").into(holder.image2)
                            if (img2.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img2 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image3)
                            } else Glide.with(context!!).load(img2 + "&width=300&height=300").into(holder.image3)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The listener is stored for later taps and replaces any earlier one. Rows tapped before
         * any listener is set reach a null listener through the !! call.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Receives the adapter position of the tapped title, content or image.
         */
        interface IKotlinItemClickListener {
            /**
             * 点击条目
             */
            fun onItemClickListener(position: Int)
        }
    }

    override fun onValueChange(numberPicker: NumberPicker?, i: Int, i1: Int) {
        Log.d("NUMBER PICKER","数据选择器->值改变")
    }

    override fun onScrollStateChange(numberPicker: NumberPicker?, i: Int) {
        Log.d("NUMBER PICKER","数据选择器->滚动状态改变")
    }

    /**
     * Labels each picker value with an "i=" prefix, so 5 is displayed as "i=5".
     */
    override fun format(i: Int): String {
        Log.d("NUMBER PICKER","数据选择器->格式化")
        return "i=$i"
    }

    /**
     * The selected date and the flag are ignored; only the log line is written.
     */
    override fun onCalendarSelect(calendar: Calendar?, b: Boolean) {
        Log.d("CALENDAR","日历控件->日期选择")
    }

    override fun onYearChange(i: Int) {
        Log.d("CALENDAR","日历控件->年份改变")
    }
}
