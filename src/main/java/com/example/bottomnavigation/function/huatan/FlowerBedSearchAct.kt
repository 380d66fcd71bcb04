/*
 * Runs a search screen with a keyword box, a saved search history and a list of popular searches
 * fetched from the server. The history lives in historySet, is saved to SharedPreferences as a
 * string set, and is copied in reverse into listHistory for the adapter, so every change must
 * update both and then call synchronizeShare. Submitting a keyword or tapping a history or popular
 * item goes through doSearch, which records the keyword and opens FlowerbedSearchResultAct.
 * initView must run before initData, because the lists and adapters it creates are the ones the
 * loaded history and the network reply fill.
 */
package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.FlowerBedHistoryAdapter
import com.example.bottomnavigation.function.adapter.FlowerBedPopularAdapter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetHotSearchListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import kotlinx.android.synthetic.main.act_flowerbed_search.*

import java.util.Collections

class FlowerBedSearchAct : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, FlowerBedSearchAct::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Insertion order is kept and duplicates are dropped, so searching "a" again after "a","b"
     * leaves the order a,b, and the display still shows b first.
     */
    private var historySet = LinkedHashSet<String>()
    private val SaveMode = "History"
    private lateinit var historyAdapter: FlowerBedHistoryAdapter
    private lateinit var listHistory: ArrayList<String>
    private lateinit var popularAdapter: FlowerBedPopularAdapter
    private lateinit var listPopular: ArrayList<String>
    lateinit var sharedPreferences: SharedPreferences

    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnCancel -> {
                onBackPressed()
            }
            R.id.btnClearRecord -> {
                deleteHistory()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flowerbed_search)
        super.onCreate(savedInstanceState)

        initView()
        initData()
    }

    private fun initView() {

        initEditSearch()
        initHistoryRc()
        initPopularRc()

        showSoftInput()

        setOnclickListener(onClickListener, btnCancel, btnClearRecord)
    }

    private fun initData() {
        getHistory()

        getHotSearchList()
    }


    private fun showSoftInput() {
        edtSearch.isFocusable = true
        edtSearch.isFocusableInTouchMode = true
        edtSearch.requestFocus()
        // Asks for the keyboard to be shown whenever this window gains focus, so typing can start
        // at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    }

    private fun hideSoftInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edtSearch.windowToken, 0)
    }


    private fun initEditSearch() {

        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the search key even for an empty or blank keyword, which
                // simply starts no search; other actions return false and get the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    val keyword = edtSearch.text.toString().trim()


                    if (!TextUtils.isEmpty(keyword)) {
                        doSearch(keyword)
                    }

                    return true
                }
                return false
            }
        })

    }

    private fun doSearch(keyword: String) {
        // The keyword is recorded before the result screen opens, so the history list already
        // includes it when the user comes back.
        addHistory(keyword)

        FlowerbedSearchResultAct.start(this, keyword)
    }

    private fun getHistory() {
        // The history loads only once per activity instance; the emptySet default covers a first
        // run with nothing stored.
        if (!::sharedPreferences.isInitialized) {
            sharedPreferences = application.getSharedPreferences("FlowerHistory", MODE_PRIVATE)
            val set =
                sharedPreferences.getStringSet(SaveMode, Collections.emptySet())

            historySet.clear()
            historySet.addAll(set)

            turnSetToList()
        }

    }

    private fun turnSetToList() {
        listHistory.clear()
        listHistory.addAll(historySet)
        // Reversing puts the most recently inserted keyword first, e.g. the set a,b,c shows as
        // c,b,a.
        listHistory.reverse()

        historyAdapter.notifyDataSetChanged()

    }

    private fun addHistory(keyWord: String) {
        historySet.add(keyWord)
        turnSetToList()
        synchronizeShare()
    }

    private fun synchronizeShare() {
        // apply writes in the background, so the call returns without waiting for the disk.
        sharedPreferences.edit().putStringSet(SaveMode, historySet).apply()
    }

    private fun initHistoryRc() {

        rcSearchHistory.isNestedScrollingEnabled = false

        listHistory = arrayListOf()
        val flexboxlayout = FlexboxLayoutManager(this)
        flexboxlayout.flexDirection = FlexDirection.ROW
        flexboxlayout.justifyContent = JustifyContent.FLEX_START
        flexboxlayout.alignItems = AlignItems.FLEX_START

        rcSearchHistory.layoutManager = flexboxlayout

        historyAdapter = FlowerBedHistoryAdapter(this, listHistory)
        rcSearchHistory.adapter = historyAdapter

        // The index is a position in listHistory, so tapping the text runs that search again and
        // the delete button removes just that entry.
        val onItemClickCallBack = object : ItemClickCallBack {
            override fun onClick(view: View, index: Int) {

                when (view.id) {

                    R.id.tvHistory -> {
                        doSearch(listHistory[index])
                    }
                    R.id.btnDelete -> {
                        deleteHistory(index)
                    }

                }
            }
        }
        historyAdapter.setOnItemClickCallBack(onItemClickCallBack)


    }


    /**
     * The default -1 clears everything, as the clear-record button does. Any other value is a
     * position in the reversed listHistory, whose keyword is then removed from historySet by
     * value; e.g. with the list c,b,a, index 0 removes c.
     */
    private fun deleteHistory(index: Int = -1) {

        if (index != -1) {
            historySet.remove(listHistory[index])
            listHistory.removeAt(index)
        } else {
            listHistory.clear()
            historySet.clear()
        }

        synchronizeShare()
        historyAdapter.notifyDataSetChanged()
    }


    private fun getHotSearchList() {

        HttpRequest.httpGet(this, GetHotSearchListParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // Each entry is decoded with GlobalValues.unicode2String before display; a null
                // parse result or a failed request leaves the popular list as it was.
                val listData = TurnDataUtil.turnToList(response, String::class.java)

                listData?.let {
                    listPopular.clear()
                    it.forEach{
                        val name = GlobalValues.unicode2String(it)
                        listPopular.add(name)
                    }
                    popularAdapter.notifyDataSetChanged()
                }
            }

            override fun onFail(code: Int, message: String) {
            }
        })
    }


    private fun initPopularRc() {
        rcPopularSearch.isNestedScrollingEnabled = false

        listPopular = arrayListOf()
        // Popular searches use a two-column grid, unlike the wrapping flexbox rows used for
        // history.
        val flexboxlayout = GridLayoutManager(this, 2)

        rcPopularSearch.layoutManager = flexboxlayout

        popularAdapter = FlowerBedPopularAdapter(this, listPopular)
        rcPopularSearch.adapter = popularAdapter


        val onItemClickCallBack = object : ItemClickCallBack {
            override fun onClick(view: View, index: Int) {

                doSearch(listPopular[index])

            }
        }
        popularAdapter.setOnItemClickCallBack(onItemClickCallBack)

    }

    override fun onBackPressed() {
        // The keyboard is hidden first so it does not stay open after the screen closes.
        hideSoftInput()
        super.onBackPressed()
    }
}
