package com.example.bottomnavigation

import android.content.Context
import android.os.SystemClock
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.bottomnavigation.function.huatan.FlowerBedSearchAct
import com.example.bottomnavigation.function.huatan.FlowerbedPostDetailAct
import com.example.bottomnavigation.function.huatan.FlowerbedSearchResultAct
import com.example.bottomnavigation.function.huatan.FlowerbedTopicDetailAct
import com.example.bottomnavigation.function.huatan.TopicALLActivity
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.example.bottomnavigation.function.main.MainActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import stubserver.Data
import stubserver.FeedOps

/** The community tab (花坛): featured feed and banner, topics, flower show, questions, search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class FeedsTest {
    /**
     * Replaced in each setUp, so no feed state carries over between tests.
     */
    private lateinit var server: BackendServer
    /**
     * A getter, so it always reads the current test's server.
     */
    private val feed get() = FeedOps.of(server)

    @Before
    fun setUp() {
        server = AppRun.startServer()
    }

    @After
    fun tearDown() = AppRun.stop(server)

    /** The app from its start, on the community tab, showing sub-tab [page] once its list has loaded. */
    private fun community(page: Int = 0): MainActivity {
        // The splash runs twice; only the second start's intent is opened.
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        assertEquals("花坛", main.title.toString())
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = page
        // Returns only after the chosen page shows some text, so callers see its first page
        // loaded.
        AppRun.waitUntil { pageTexts(main, page).isNotEmpty() }
        return main
    }

    private fun list(main: MainActivity, page: Int): RecyclerView {
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val fragment = (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(page)
        // Page 3, the questions, uses its own list id; every other page uses rcFlowerbedPost.
        return fragment.view!!.findViewById(if (page == 3) R.id.rv_huawen else R.id.rcFlowerbedPost)
    }

    private fun pageTexts(main: MainActivity, page: Int) = AppRun.texts(list(main, page))

    /**
     * Counts only feed list requests, so a paging request can be told apart from other calls.
     */
    private fun requests() = server.requests.count { it.get("operationCode") == "GetDashboardListItem" }

    /** A drag upwards on the list, as a person asks for more. */
    private fun dragUp(layout: SmartRefreshLayout) {
        // The finger goes down at y 400 and up at y 100 after 100 ms, a 300 px upward drag.
        val t = SystemClock.uptimeMillis()
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, 100f, 0))
    }

    @Test
    fun featuredFeedWithBannerOpensBannerAndPost() {
        // The newest featured post gets two likers, which the feed shows as 2人赞过.
        feed.posts.last { it.featured }.likers.addAll(server.data.users.take(2).map { it.id })
        val main = community(0)
        val texts = pageTexts(main, 0)
        assertTrue(texts.toString(), texts.contains("栀子花终于开了"))
        assertFalse(texts.contains("新入的多肉拼盘")) // not featured
        assertTrue(texts.contains("2人赞过"))
        assertTrue(texts.contains("#晒晒我的阳台花园 我家朝南阳台，月季和绣球"))

        AppRun.waitUntil { list(main, 0).getChildAt(0) is Banner } // the banner header comes by its own request
        val banner = list(main, 0).getChildAt(0) as Banner
        (banner.getChildAt(0) as ViewPager).getChildAt(0).performClick()
        val article = shadowOf(main).nextStartedActivity
        assertEquals(HuadianItemDetail::class.java.name, article.component!!.className)
        assertTrue(article.getStringExtra("huadian_url")!!.endsWith("/huadian_detail.aspx?id=1&nav=true"))

        val newest = feed.posts.last { it.featured }
        // Row 1 is the newest featured post, because row 0 is the banner.
        list(main, 0).getChildAt(1).findViewById<View>(R.id.llItem).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(FlowerbedPostDetailAct::class.java.name, detail.component!!.className)
        assertEquals(newest.id, detail.getStringExtra(FlowerbedPostDetailAct.FLOWERBEDPOSTID))
    }

    @Test
    fun topicsThenAllTopicsThenATopicsPosts() {
        val main = community(1)
        // the two topics with the most growers taking part head the topic board
        AppRun.waitUntil { pageTexts(main, 1).contains("#晒晒我的阳台花园#") }
        assertTrue(pageTexts(main, 1).contains("#新手养花日记#"))
        assertFalse(pageTexts(main, 1).contains("#多肉度夏指南#"))

        list(main, 1).getChildAt(0).findViewById<View>(R.id.btnWatchMoreTopic).performClick()
        val all: TopicALLActivity = AppRun.open(shadowOf(main).nextStartedActivity)
        AppRun.waitUntil { AppRun.texts(all).contains("#多肉度夏指南") }
        val rows = all.findViewById<RecyclerView>(R.id.rv_topic_all)
        // The full list holds all three topics, the one missing from the board included.
        assertEquals(3, rows.adapter!!.itemCount)
        assertTrue(AppRun.texts(all).contains("等2人参与"))

        rows.getChildAt(0).findViewById<View>(R.id.line1).performClick() // newest: 新手养花日记
        val topic: FlowerbedTopicDetailAct = AppRun.open(shadowOf(all).nextStartedActivity)
        AppRun.waitUntil { AppRun.texts(topic).contains("#新手养花日记 第一次养兰花，记录一下") }
        assertEquals("新手养花日记", topic.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertFalse(AppRun.texts(topic).contains("#晒晒我的阳台花园 小阳台也能养一排多肉"))
        // A topic's posts are fetched with tabId 7.
        assertEquals("7", server.last("GetDashboardListItem").get("tabId"))
    }

    @Test
    fun flowerShowPagesNewestFirstUntilAnEmptyPage() {
        val main = community(2)
        val rows = list(main, 2)
        // The first page holds ten posts, newest first.
        assertEquals(10, rows.adapter!!.itemCount)
        assertEquals("绿萝水培一个月", AppRun.texts(rows.getChildAt(0)).first { it.startsWith("绿萝") })

        val refresh = rows.parent as SmartRefreshLayout
        dragUp(refresh)
        AppRun.waitUntil { rows.adapter!!.itemCount == 12 }
        // With twelve flower-show posts stored oldest first, the first page shows indexes 11 down
        // to 2, so the next request asks from index 2's id.
        assertEquals(feed.posts.filter { it.tabId == "2" }[2].id, server.last("GetDashboardListItem").get("lastId"))
        val asked = requests()
        dragUp(refresh) // the next page is empty: paging ends there
        val settled = System.currentTimeMillis() + 500
        // Waits for exactly one more request and at least 500 ms, so a late extra request would
        // still be counted.
        AppRun.waitUntil { requests() == asked + 1 && System.currentTimeMillis() > settled }
        dragUp(refresh)
        // Idles the main looper once; the last drag must send no request and add no rows.
        AppRun.waitUntil { true }
        assertEquals(asked + 1, requests())
        assertEquals(12, rows.adapter!!.itemCount)
    }

    @Test
    fun questionsShowTheViewersOwnLikesAndFollows() {
        val user = AppRun.signIn(server)
        val question = feed.posts.last { it.tabId == "3" }
        question.likers.add(user.id)
        // The viewer likes the newest question and follows the author of the first stored
        // flower-show post.
        feed.follows[user.id] = mutableSetOf(feed.posts.first { it.tabId == "2" }.userId)
        val main = community(3)
        val rows = list(main, 3)
        assertEquals(4, rows.adapter!!.itemCount)
        assertTrue(AppRun.texts(rows).contains(question.text))
        val hearts = (0 until 2).map { shadowOf(rows.getChildAt(it).findViewById<ImageView>(R.id.iv_huawen_praise).drawable).createdFromResId }
        // The newest question, liked by the viewer, shows the red heart in row 0; the next row
        // shows the grey one.
        assertEquals(listOf(R.drawable.btn_forum_heartpraise_red_question, R.drawable.btn_forum_heartpraise_grey_question), hearts)

        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        AppRun.waitUntil { list(main, 2).adapter?.itemCount ?: 0 > 0 }
        val follow = (0 until list(main, 2).childCount).map { AppRun.texts(list(main, 2).getChildAt(it).findViewById<TextView>(R.id.btnFocused)) }
        // Rows by the followed author read 已关注 and the rest 关注.
        assertTrue(follow.toString(), follow.contains(listOf("已关注")) && follow.contains(listOf("关注")))
    }

    @Test
    fun searchKeepsHistoryAndCountsHotWords() {
        val main = community(0)
        main.findViewById<View>(R.id.iv_search).performClick()
        val search: FlowerBedSearchAct = AppRun.open(shadowOf(main).nextStartedActivity)
        // Hot words are shown ranked, numbered from 1.
        AppRun.waitUntil { AppRun.texts(search).contains("1.多肉") }
        assertTrue(AppRun.texts(search).contains("2.月季"))

        val edit = search.findViewById<EditText>(R.id.edtSearch)
        edit.setText("月季")
        // The search key starts the result screen with the keyword and stores it in the
        // FlowerHistory preferences.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found = shadowOf(search).nextStartedActivity
        assertEquals("月季", found.getStringExtra(FlowerbedSearchResultAct.KEY_WORD))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FlowerHistory", Context.MODE_PRIVATE)
        assertEquals(setOf("月季"), prefs.getStringSet("History", null))

        val result: FlowerbedSearchResultAct = AppRun.open(found)
        AppRun.waitUntil { AppRun.texts(result).contains("阳台的月季开了第一朵") }
        // The keyword reaches the server in escaped form, not as typed.
        assertEquals("\\u6708\\u5b63", server.last("GetDashboardListItem").get("searchKeyWord"))
        assertFalse(AppRun.texts(result).contains("新入的多肉拼盘"))
        assertEquals(3, feed.hotWords["月季"])

        // a tapped history word searches again; its cross deletes it
        val history = search.findViewById<RecyclerView>(R.id.rcSearchHistory)
        AppRun.waitUntil { history.childCount == 1 }
        history.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        assertEquals(0, history.adapter!!.itemCount)
        // Deleting the last word leaves an empty set stored, not a missing one.
        assertEquals(emptySet<String>(), prefs.getStringSet("History", null))
    }

    @Test
    fun searchWithNoMatchShowsTheEmptyViewAndARefusalIsShown() {
        // Opened directly with a keyword that matches no post.
        val result: FlowerbedSearchResultAct = AppRun.open(
            android.content.Intent(RuntimeEnvironment.getApplication(), FlowerbedSearchResultAct::class.java)
                .putExtra(FlowerbedSearchResultAct.KEY_WORD, "仙人球"))
        AppRun.waitUntil { AppRun.texts(result).contains("没有找到相关内容，换个词试试") }

        // a session that has ended is refused, and the refusal is shown
        val user = AppRun.signIn(server)
        server.data.login(user)
        community0Refused()
    }

    private fun community0Refused() {
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        AppRun.waitUntil { ShadowToast.getTextOfLatestToast() == Data.LOGIN_EXPIRED }
    }
}
