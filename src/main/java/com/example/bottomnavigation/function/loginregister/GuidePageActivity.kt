/*
 * Shows a four-page image guide that does not loop, and lets the user enter the main screen from
 * its last page. initView fills the page list with drawable ids, and initGuidePage gives them to
 * ConvenientBanner. The banner makes a LocalImageHolderView per page from item_guide_page. A page
 * listener shows the enter button and hides the dot indicator only on the last page. enterAppMain
 * opens MainActivity and closes the guide.
 */
package com.example.bottomnavigation.function.loginregister

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.example.bottomnavigation.R
import com.example.bottomnavigation.function.main.MainActivity

class GuidePageActivity : AppCompatActivity() {

    /**
     * Drawable resource ids, one per page, in display order.
     */
    private lateinit var arrayList: ArrayList<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_guide_page)
        super.onCreate(savedInstanceState)
        initView()
        initGuidePage()
    }

    private fun initView() {
        arrayList = ArrayList()
        arrayList.add(R.mipmap.guide_page_413)
        arrayList.add(R.mipmap.guide_page_423)
        arrayList.add(R.mipmap.guide_page_433)
        arrayList.add(R.mipmap.guide_page_443)
    }

    private fun initGuidePage() {
//        ConvenientBanner，第一个参数是CBViewHolderCreator，第二个参数是指定每一页要显示的数据集。
        val cbTest = findViewById<ConvenientBanner>(R.id.cb_test)
        // The creator supplies the page layout and a holder, and the banner binds each arrayList
        // entry to a holder.
        cbTest.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): Holder<Int> {
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_guide_page
            }
        }, arrayList)
            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
//            设置显示小圆点
            .setPointViewVisible(true)
//            设置不可以循环
            .setCanLoop(false)
//            监听滚动页面事件
            .setOnPageChangeListener(object : OnPageChangeListener {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Index 3 is the last of the four pages; if pages are added or removed, this
                    // index must change too.
                    if (position == 3) {
                        findViewById<Button>(R.id.btn_test).visibility = View.VISIBLE
                        findViewById<ConvenientBanner>(R.id.cb_test).setPointViewVisible(false)
                    } else {
                        findViewById<Button>(R.id.btn_test).visibility = View.GONE
                        findViewById<ConvenientBanner>(R.id.cb_test).setPointViewVisible(true)
                    }
                }

            })

    }

    /**
     * Binds one drawable id to the page's ImageView.
     */
    inner class LocalImageHolderView(itemView: View) : Holder<Int>(itemView) {

        private var mImageView: ImageView? = null

        override fun initView(itemView: View) {
            mImageView = itemView.findViewById(R.id.iv_guide_page)
            // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
            mImageView!!.scaleType = ImageView.ScaleType.FIT_XY
        }

        override fun updateUI(data: Int?) {
            // data is one of the drawable ids from arrayList.
            mImageView!!.setImageResource(data!!)
        }

    }

    /**
     * Its single View parameter matches the signature of a click handler named in a layout.
     */
    fun enterAppMain(v: View) {
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        // Finishing the guide means Back from MainActivity does not come back to it.
        finish()
    }
}
