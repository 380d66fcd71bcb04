/*
 * Drives the article, channel, favourites and constellation screens under Robolectric against a
 * BackendServer that setUp starts and tearDown stops before signing out. Robolectric runs no
 * scripts, so page() reads the HTML the WebView last loaded straight from the server. links()
 * parses that HTML's onclick calls on the "android" bridge, and tap() invokes the matching method
 * on the registered JavaScript interface by reflection, then drains the main looper. Most tests
 * reach an article through the community tab's first banner. They open the share sheet, whose
 * buttons differ per page, and check favourites against the server's stored records.
 */
package com.example.bottomnavigation

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.SystemClock
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.example.bottomnavigation.function.flowergallery.ChatAct
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.example.bottomnavigation.function.huatan.BannerDetailAct
import com.example.bottomnavigation.function.huatan.TopicALLActivity
import com.example.bottomnavigation.function.huatan.TopicDetail
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.profile.ConstellationAct
import com.example.bottomnavigation.function.profile.ProfileFavActivity
import com.example.bottomnavigation.view.NumberPickerView
import com.example.bottomnavigation.wxapi.WXEntryActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ArticleOps
import stubserver.BackendServer
import stubserver.FeedOps
import java.net.URL

/** Read, favourite and share an article, the flower channel, my favourites, the constellation test. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class ArticlesTest {
    /**
     * Replaced in every setUp. page() rejects any URL that does not start with this server's
     * url().
     */
    private lateinit var server: BackendServer
    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Rebuilt on each access, so it always reads the favourites and articles of the server the
     * current test started.
     */
    private val articles get() = ArticleOps.of(server)

    @Before
    fun setUp() {
        server = AppRun.startServer()
    }

    @After
    fun tearDown() {
        AppRun.stop(server)
        AppRun.signOut()
    }

    // ---- the page in a WebView: Robolectric runs no JavaScript, so the test loads the page the
    // WebView was given and calls the "android" bridge as the page's links do.

    private class Link(val text: String, val name: String, val args: List<String>)

    /**
     * The assertion carries the URL as its message, so a page loaded from anywhere but the server
     * fails with the address shown. What is returned is the HTML the server serves for that URL,
     * not the WebView's rendered state.
     */
    private fun page(web: WebView): String {
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith(server.url() + "/"))
        return URL(url).readText()
    }

    /**
     * Matches anchors of the form onclick="android.name(args)">text</a>; for example
     * onclick="android.f('2','a\'b')">x</a> gives name f, args [2, a'b] and text x. Entities are
     * undone before the arguments are split, because inside the double-quoted attribute their
     * quotes arrive as &quot;. Unquoted arguments are dropped.
     */
    private fun links(html: String): List<Link> =
        Regex("onclick=\"android\\.(\\w+)\\(([^\"]*)\\)\">([^<]*)</a>").findAll(html).map { m ->
            val args = Regex("'((?:[^'\\\\]|\\\\.)*)'").findAll(unescape(m.groupValues[2]))
                .map { it.groupValues[1].replace("\\'", "'").replace("\\\\", "\\") }.toList()
            // Only the text is unescaped here; the name is matched by \w+ and needs none.
            Link(unescape(m.groupValues[3]), m.groupValues[1], args)
        }.toList()

    /**
     * &amp; goes last so that "&amp;lt;" ends as "&lt;" and is not decoded twice into "<".
     */
    private fun unescape(s: String) =
        s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    /** Taps the page's link with that text: its bridge call runs. */
    private fun tap(web: WebView, text: String) {
        // first throws NoSuchElementException when no link's text equals the given text exactly.
        val link = links(page(web)).first { it.text == text }
        val bridge = shadowOf(web).getJavascriptInterface("android")
        // Overloads are told apart only by name and argument count, and every argument is passed
        // as a String.
        bridge.javaClass.methods.first { it.name == link.name && it.parameterCount == link.args.size }
            .invoke(bridge, *link.args.toTypedArray())
        // Runs what the bridge call posted, such as a started activity or a shown dialog, before
        // the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun Activity.web(): WebView = findViewById(R.id.wv_id)
    /**
     * The dialog shown last, which after a tap on 分享 is the share sheet.
     */
    private fun sheet() = ShadowDialog.getLatestDialog()
    /**
     * Reads the visibility of the button's parent, the container the sheet shows or hides, not of
     * the icon itself.
     */
    private fun sheetShows(id: Int) = sheet().findViewById<View>(id).let { (it.parent as View).visibility == View.VISIBLE }

    /** The app from its start: the community tab's first banner opens its article. */
    private fun articleFromBanner(): HuadianItemDetail {
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        // Switches to the community tab, whose pager holds the feed fragment at index 0.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = 0
        val feed = (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(0)
        // More than one child means the banner row, always child 0, and at least one post are
        // bound.
        AppRun.waitUntil { (feed.view?.findViewById<RecyclerView>(R.id.rcFlowerbedPost)?.childCount ?: 0) > 1 }
        val list = feed.view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost)
        ((list.getChildAt(0) as Banner).getChildAt(0) as ViewPager).getChildAt(0).performClick()
        // The activity the banner click started, typed as the article screen.
        return main.next()
    }

    @Test
    fun readAnArticleAndItsRelatedReading() {
        val article = articleFromBanner()
        val html = page(article.web())
        // Article 1's title and body come from the server's page for that article.
        assertTrue(html.contains("春季换盆小技巧") && html.contains("选比原盆大一号的花盆"))

        // A related-reading link opens a second article screen, here for id 2.
        tap(article.web(), "夏天怎么给花浇水")
        val related: HuadianItemDetail = article.next()
        assertEquals("2", related.intent.getStringExtra("huadian_id"))
        assertTrue(page(related.web()).contains("夏季早晚浇水"))

        assertFalse(page(related.web()).contains(">返回<")) // opened without nav=true
        // The first article was opened with its 返回 link, and tapping it finishes that screen.
        tap(article.web(), "返回")
        assertTrue(article.isFinishing)
    }

    @Test
    fun favouriteAnArticleOnceOnly() {
        val user = AppRun.signIn(server)
        val article = articleFromBanner()
        // On an article the sheet offers favouriting but not the chat-group button.
        tap(article.web(), "分享")
        assertTrue(sheetShows(R.id.iv_forward_add_fav))
        assertFalse(sheetShows(R.id.iv_forward_qq))
        sheet().findViewById<View>(R.id.iv_forward_add_fav).performClick()
        AppRun.waitUntil { toast() == "收藏成功" }
        // Exactly one favourite is stored for this user, and it points at item 1.
        assertEquals(listOf("1"), articles.favs.filter { it.userId == user.id }.map { it.itemId })

        tap(article.web(), "分享")
        sheet().findViewById<View>(R.id.iv_forward_add_fav).performClick()
        // A second favourite of the same item is answered as already there, and no row is added.
        AppRun.waitUntil { toast() == "已经收藏" }
        assertEquals(1, articles.favs.size)

        // an ended session favourites nothing and is not taken for "already there"
        server.data.login(user)
        // Clears earlier toasts so that assertNull below sees only what this third attempt raised.
        ShadowToast.reset()
        tap(article.web(), "分享")
        sheet().findViewById<View>(R.id.iv_forward_add_fav).performClick()
        // No toast is expected this time, so the wait counts the app's third SetHuadianFav request
        // instead.
        AppRun.waitUntil { server.requests.count { it.get("operationCode") == "SetHuadianFav" } == 3 }
        // Gives the answer time to arrive and its callback time to run on the main looper before
        // nothing is asserted.
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(toast())
        assertEquals(1, articles.favs.size)
    }

    /** The WeChat app, signed as the SDK checks. */
    private fun installWeChat() {
        // The SDK compares the installed package's signature with this constant, so it is read by
        // reflection and copied into the fake package.
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        field.isAccessible = true
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(field.get(null) as String))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /**
     * The bundle's values in its key order, for searching the share without knowing the SDK's key
     * names.
     */
    private fun Bundle.values(): List<Any?> = keySet().map { get(it) }

    @Test
    fun shareAnArticleToWeChatFriendsOrMoments() {
        val article = articleFromBanner()
        tap(article.web(), "分享")
        sheet().findViewById<View>(R.id.iv_forward_wechat).performClick()
        // Without an installed package the share stops at this toast and starts nothing.
        assertEquals("您还未安装微信客户端！", toast())

        installWeChat()
        // Pairs each button with the scene the SDK receives: 0 for the chat button and 1 for the
        // friends-circle button, which are the SDK's session and timeline scenes.
        for ((button, scene) in listOf(R.id.iv_forward_wechat to 0, R.id.iv_forward_wechat_friends to 1)) {
            tap(article.web(), "分享")
            sheet().findViewById<View>(button).performClick()
            // Popping the intent each round keeps the second round from reading the first one's
            // intent.
            val toWeChat = shadowOf(article).nextStartedActivity
            assertEquals("com.tencent.mm", toWeChat.component!!.packageName)
            val sent = toWeChat.extras!!.values()
            assertTrue(sent.contains("春季换盆小技巧"))
            // The scene key is found by its name containing "scene".
            assertEquals(scene, toWeChat.extras!!.getInt(toWeChat.extras!!.keySet().first { it.contains("scene") }))
            // Only the shared link carries download=true.
            val link = sent.filterIsInstance<String>().first { it.endsWith("huadian_detail.aspx?id=1&download=true") }
            // friends open the link outside the app: the article without the app's buttons
            val outside = URL(server.url() + "/" + link.substringAfter("example/")).readText()
            // The outside page has no "android." bridge calls.
            assertTrue(outside.contains("选比原盆大一号的花盆") && !outside.contains("android."))
        }

        // WeChat answers the share
        val entry: WXEntryActivity = AppRun.open(AppRun.weChatAnswers(SendMessageToWX.Resp().apply { errCode = 0 }))
        assertTrue(entry.isFinishing)
    }

    /** From the app's start: the gallery's plant, then its encyclopedia entry in the related readings. */
    @Test
    fun shareAPlantPageIntoItsChatGroup() {
        // The second user's plant of the same name makes the group count 2 below.
        val user = AppRun.signIn(server)
        val plant = server.data.addPlant(user, "绿萝")
        server.data.addPlant(server.data.addUser("13800000002", "pw", "小绿"), "绿萝")
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        val plants = main.v<RecyclerView>(R.id.rv_hualang)
        // Only the signed-in user's plant shows in the gallery.
        AppRun.waitUntil { plants.adapter?.itemCount == 1 }
        // Without an explicit measure and layout the RecyclerView creates no child views, and
        // getChildAt(0) would be null.
        plants.measure(0, 0); plants.layout(0, 0, 1000, 3000)
        plants.getChildAt(0).performClick()
        val detail: Activity = main.next()
        val readings = detail.v<RecyclerView>(R.id.rv_related_articles)
        AppRun.waitUntil { (readings.adapter?.itemCount ?: 0) > 0 }
        readings.measure(0, 0); readings.layout(0, 0, 1000, 3000)
        readings.getChildAt(0).findViewById<View>(R.id.tv_related_article_one).performClick()
        val page: HuadianItemDetail = detail.next()
        // The encyclopedia page is opened with type=2, the plant's id and nav=true.
        assertTrue(page.intent.getStringExtra("huadian_url")!!.endsWith("plant_detail.aspx?type=2&id=${plant.id}&nav=true"))
        tap(page.web(), "分享")
        // A plant page swaps favouriting for the chat-group button.
        assertFalse(sheetShows(R.id.iv_forward_add_fav))
        sheet().findViewById<View>(R.id.iv_forward_qq).performClick()
        val chat = shadowOf(page).nextStartedActivity
        assertEquals(ChatAct::class.java.name, chat.component!!.className)
        // The group is keyed by the plant's name, and its count is the number of users growing it.
        assertEquals("绿萝", chat.getStringExtra(ChatAct.GROUP_ID))
        assertEquals("2", chat.getStringExtra(ChatAct.GROUP_COUNT))
    }

    /** The flower channel in its host, BannerDetailAct (nothing in the app starts either: see the report). */
    @Test
    fun flowerChannelOpensArticlesBannersAndTopics() {
        val host: BannerDetailAct = AppRun.open(Intent(app, BannerDetailAct::class.java).putExtra(BannerDetailAct.DATA_EXTRA, ""))
        // The activity builds its layout after starting, so the test waits for the WebView to
        // exist.
        AppRun.waitUntil { host.findViewById<WebView>(R.id.wv_id) != null }
        val web = host.web()
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/flower_channel.aspx"))
        val texts = links(page(web)).map { it.text }
        // Links whose text starts with 专题 are banners. The first two other links are the articles,
        // in page order.
        assertEquals(listOf("月季修剪入门", "多肉度夏要控水"), texts.filter { !it.startsWith("专题") }.take(2))
        assertTrue(texts.contains("#多肉度夏指南"))

        tap(web, "月季修剪入门")
        var next = shadowOf(host).nextStartedActivity
        assertEquals("5", next.getStringExtra("huadian_id"))
        // A plain article is opened without the banner flag.
        assertNull(next.getStringExtra("huadian_is_banner"))

        tap(web, "专题：夏天怎么给花浇水")
        // A 专题 banner opens the article screen in banner mode. It fetches detail id 2 and shows
        // the include view.
        val banner: HuadianItemDetail = host.next()
        AppRun.waitUntil { server.last("GetHuadianDetail") != null }
        assertEquals("2", server.last("GetHuadianDetail")!!.get("id"))
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.include).visibility)

        tap(web, "#多肉度夏指南")
        next = shadowOf(host).nextStartedActivity
        assertEquals(TopicDetail::class.java.name, next.component!!.className)
        // The topic link carries the topic's server id.
        assertEquals(FeedOps.of(server).topics.first { it.title == "多肉度夏指南" }.id, next.getStringExtra("topic_id"))
        tap(web, "全部话题")
        assertEquals(TopicALLActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    /**
     * A 300-pixel upward drag, from y 400 to y 100, sent straight to the layout to set off its
     * load-more.
     */
    private fun dragUp(layout: SmartRefreshLayout) {
        val t = SystemClock.uptimeMillis()
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, 100f, 0))
    }

    /** My favourites, from the me tab. */
    private fun favourites(main: MainActivity): ProfileFavActivity {
        main.click(R.id.line_fav)
        return main.next()
    }

    @Test
    fun myFavouritesPageOpenAndDelete() {
        val user = AppRun.signIn(server)
        // Adds articles 6 to 12, so that each of the twelve favourites below points at an article.
        for (i in 6..12) articles.articles.add(ArticleOps.Article("$i", "文章$i", "正文$i", "article-1", "2024-05-01 08:00:00"))
        val favs = (1..12).map { "$it" }
        for (id in favs) articles.favs.add(ArticleOps.Fav(server.data.newId(), user.id, id, "2024-06-01 08:00:00"))
        val screen = favourites(AppRun.meTab())
        val rows = screen.findViewById<RecyclerView>(R.id.rv_profile_fav)
        // The first page holds 10 rows, newest first, so row 0 is 文章12.
        AppRun.waitUntil { rows.adapter?.itemCount == 10 }
        assertTrue(AppRun.texts(screen).containsAll(listOf("我的收藏", "文章12", "正文12")))
        dragUp(screen.findViewById(R.id.refreshLayoutFav))
        // The first drag loads the remaining 2 rows.
        AppRun.waitUntil { rows.adapter?.itemCount == 12 }
        dragUp(screen.findViewById(R.id.refreshLayoutFav))
        // The second drag still sends a third GetUserFav request, and the list stays at 12.
        AppRun.waitUntil { server.requests.count { it.get("operationCode") == "GetUserFav" } == 3 }
        AppRun.waitUntil { rows.adapter?.itemCount == 12 }

        rows.getChildAt(0).findViewById<View>(R.id.tv_huadian_title).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals("12", open.getStringExtra("huadian_id"))
        // Row 0 is item 12, so its title opens huadian_detail.aspx?id=12.
        assertTrue(open.getStringExtra("huadian_url")!!.endsWith("/huadian_detail.aspx?id=12"))

        rows.getChildAt(0).findViewById<View>(R.id.iv_fav_delete).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // Deleting asks first, and the delete happens only after 确认 is tapped.
        AppRun.texts(confirm.window!!.decorView).let { assertTrue(it.contains("确定删除收藏?")) }
        (confirm.window!!.decorView.findViewsWithText("确认")).first { it is Button }.performClick()
        AppRun.waitUntil { rows.adapter?.itemCount == 11 }
        // The server no longer holds a favourite for item 12, and the empty note stays hidden with
        // 11 rows left.
        assertFalse(articles.favs.any { it.itemId == "12" })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.line_empty).visibility)
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case, so
     * callers keep only the Button.
     */
    private fun View.findViewsWithText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun noFavouritesShowsTheEmptyNoteAndLastDeleteToo() {
        val user = AppRun.signIn(server)
        val main = AppRun.meTab()
        val screen = favourites(main)
        // The empty note is checked only once the GetUserFav answer is in, not before the load.
        AppRun.waitUntil { server.last("GetUserFav") != null && screen.findViewById<View>(R.id.line_empty).visibility == View.VISIBLE }

        // The favourite is added after the first screen loaded, so opening the screen again is
        // what shows it.
        articles.favs.add(ArticleOps.Fav(server.data.newId(), user.id, "3", "2024-06-01 08:00:00"))
        val again = favourites(main)
        val rows = again.findViewById<RecyclerView>(R.id.rv_profile_fav)
        AppRun.waitUntil { rows.adapter?.itemCount == 1 }
        assertEquals(View.GONE, again.findViewById<View>(R.id.line_empty).visibility)
        rows.getChildAt(0).findViewById<View>(R.id.iv_fav_delete).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText("确认").first { it is Button }.performClick()
        // Deleting the last row brings the empty note back, and the server keeps no favourites.
        AppRun.waitUntil { again.findViewById<View>(R.id.line_empty).visibility == View.VISIBLE }
        assertTrue(articles.favs.isEmpty())
    }

    @Test
    fun constellationTestShowsTheFlowerOfTheBirthday() {
        val main = AppRun.meTab()
        main.click(R.id.line_constellation)
        val screen: ConstellationAct = main.next()
        screen.click(R.id.btnStartTest)
        // Starting without a chosen sex is refused with this toast.
        assertEquals("请选择性别", toast())
        screen.click(R.id.btnChooseSex)
        dialog(screen).findViewById<View>(R.id.rbFemale).performClick()
        dialog(screen).findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("女", screen.text(R.id.tvSex))
        screen.click(R.id.btnStartTest)
        assertEquals("请选择生日", toast())
        screen.click(R.id.btnChooseBirthday)
        val birthday = dialog(screen)
        birthday.findViewById<NumberPickerView>(R.id.npMonth).value = 4
        // Picker values 4 and 19 show as 5月20日, one below the shown month and day; the year stays
        // 1990.
        birthday.findViewById<NumberPickerView>(R.id.npDay).value = 19
        birthday.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("1990年5月20日", screen.text(R.id.tvBirthday))
        screen.click(R.id.btnStartTest)

        val result: HuadianItemDetail = screen.next()
        val html = page(result.web())
        // 20 May falls in Taurus, whose flower here is 铃兰, and the female choice gives 她.
        assertTrue(html, html.contains("你的星座花是铃兰") && html.contains("她是金牛座"))
        tap(result.web(), "分享给好友")
        // The result's share sheet hides both the favourite and the chat-group buttons.
        assertFalse(sheetShows(R.id.iv_forward_add_fav) || sheetShows(R.id.iv_forward_qq))
        sheet().dismiss()
        val back = result.findViewById<View>(R.id.iv_share_back)
        // The result page shows a native back button that finishes the screen.
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        assertTrue(result.isFinishing)
    }
}
