/*
 * Tests the post detail screen and the screens it leads to: the picture viewer, comment threads,
 * likers, user pages and the older topic screen. Each test seeds a fresh BackendServer, mostly
 * through FeedOps, with posts and comments written directly into its data. It then opens the app
 * from the start and reaches the post by tapping its row on the 花秀 board. Assertions read both the
 * screens' texts and the server's records, such as likers, comments, follows and requests. The
 * tall screen qualifier lets long lists lay out more rows as children, which row() and feedRow()
 * search by position.
 */
package com.example.bottomnavigation

import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.bottomnavigation.base.BaseDialog
import com.example.bottomnavigation.function.dialog.CommonConfirmDialog
import com.example.bottomnavigation.function.dialog.OperateFlowerbedPostDialog
import com.example.bottomnavigation.function.dialog.WritePostCommentDialog
import com.example.bottomnavigation.function.huatan.FlowerbedPostDetailAct
import com.example.bottomnavigation.function.huatan.Second2Activity
import com.example.bottomnavigation.function.huatan.SecondApplyAct
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.profile.UserDetailAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import stubserver.Data
import stubserver.FeedOps
import stubserver.PointsOps

/** A post in detail, its pictures, likes, comments and replies, deleting, following, a user's page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class PostTest {
    /**
     * Started anew before each test and stopped after it.
     */
    private lateinit var server: BackendServer
    private val feed get() = FeedOps.of(server)
    /**
     * Looked up by phone on each access, so it always reads the current server's data. The !!
     * fails if that user is absent.
     */
    private val rose get() = server.data.userByPhone("13600000001")!!

    @Before
    fun setUp() {
        server = AppRun.startServer()
    }

    @After
    fun tearDown() = AppRun.stop(server)

    /** A new flower-show post by [author], at the top of the 花秀 board. */
    private fun newPost(author: Data.User, text: String, pictures: Int = 0) =
        feed.addPost(author.id, "2", "", text, "2024-07-01 08:00:00", pictures)

    /**
     * Adds the comment directly to the post's server-side list, bypassing the app. A null parent
     * gives an empty parentId, which marks a top-level comment. Otherwise the comment is a reply
     * in the parent's thread.
     */
    private fun comment(post: FeedOps.Post, user: Data.User, content: String, parent: FeedOps.Comment? = null) =
        FeedOps.Comment().also {
            it.id = server.data.newId()
            it.userId = user.id
            it.content = content
            it.parentId = parent?.id ?: ""
            it.time = "2024-07-01 09:00:00"
            post.comments.add(it)
        }

    /** From the app's start: the community tab, the 花秀 board, a tap on the post's row. */
    private fun open(post: FeedOps.Post): FlowerbedPostDetailAct {
        val (main, row) = feedRow(post)
        row.findViewById<View>(R.id.llItem).performClick()
        // AppRun.open starts the detail screen from the intent the feed's main activity recorded.
        val detail: FlowerbedPostDetailAct = AppRun.open(shadowOf(main).nextStartedActivity)
        // The screen counts as ready once the post's text shows.
        AppRun.waitUntil { AppRun.texts(detail).contains(post.text) }
        return detail
    }

    /** The app from its start, on the 花秀 board, and the post's row there. */
    private fun feedRow(post: FeedOps.Post): Pair<MainActivity, View> {
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        // Selects the community tab, then page 2 of the pager, where the 花秀 board sits.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val board = (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(2)
        // Waits until the board's view exists and shows the post.
        AppRun.waitUntil { board.view?.let { AppRun.texts(it).contains(post.text) } ?: false }
        val rows = board.view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost)
        // Only laid-out children are searched, so the post must be among the rows on screen, or
        // first throws.
        return main to (0 until rows.childCount).map { rows.getChildAt(it) }.first { AppRun.texts(it).contains(post.text) }
    }

    /**
     * The detail screen's pager holds lists that all use the id rcComment. Page 0 holds comments
     * and page 1 the likers, as whoLikedOpensTheirPage reads them.
     */
    private fun rows(activity: FragmentActivity, page: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        return (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(page).view!!.findViewById(R.id.rcComment)
    }

    private fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppRun.texts(it).contains(text) }

    /**
     * Waits for a shown dialog of type T and returns the newest one with a view. Earlier dismissed
     * instances of the same type are passed over.
     */
    private inline fun <reified T : BaseDialog> dialog(activity: FragmentActivity): T {
        AppRun.waitUntil { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().last { it.view != null }
    }

    /** Types [text] into the comment dialog the screen shows and sends it. */
    private fun write(activity: FragmentActivity, text: String) {
        val dialog = dialog<WritePostCommentDialog>(activity)
        dialog.view!!.findViewById<EditText>(R.id.edtContent).setText(text)
        dialog.view!!.findViewById<View>(R.id.btnSend).performClick()
    }

    private fun text(activity: FragmentActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aPostInDetailWithItsComments() {
        // Accumulated points of 250 are expected to show as Lv.2 on the post.
        PointsOps.of(server).account(rose).pointHistory = 250 // LV2 in the points hub
        val first = newPost(rose, "阳台的月季又开了")
        // The first two seeded users like the post, which gives 点赞2.
        first.likers.addAll(server.data.users.take(2).map { it.id })
        comment(first, server.data.users[1], "好漂亮的月季")
        comment(first, server.data.users[2], "是什么品种？")
        val detail = open(first)
        val texts = AppRun.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("月季阿姨", "Lv.2", "2024-07-01 08:00:00", "评论2", "点赞2")))
        // Opening the detail once counts one visit on the server.
        assertEquals(1, first.visits)
        AppRun.waitUntil { AppRun.texts(rows(detail, 0)).contains("是什么品种？") }
        // Both comments share a timestamp, and the one added later is expected first.
        assertEquals(listOf("是什么品种？", "好漂亮的月季"), AppRun.texts(rows(detail, 0)).filter { it.contains("月季") || it.contains("品种") })
    }

    @Test
    fun picturesFullScreen() {
        val post = newPost(rose, "两盆新开的月季", pictures = 2)
        val detail = open(post)
        val pictures = detail.findViewById<RecyclerView>(R.id.rcPicture)
        AppRun.waitUntil { pictures.childCount == 2 }
        pictures.getChildAt(1).findViewById<View>(R.id.ivPostImage).performClick()
        val viewer: Second2Activity = AppRun.open(shadowOf(detail).nextStartedActivity)
        // The viewer gets the full image URLs, each ending with the server's image id.
        assertTrue(viewer.intent.getStringArrayListExtra("image_urls")!![0].endsWith("image.aspx?id=" + post.images[0]))
        // The viewer opens on the tapped second picture; paging to index 0 shows 1/2.
        assertEquals("2/2", text(viewer, R.id.tvPictureIndex))
        val pages = viewer.findViewById<ViewPager>(R.id.vpPictures)
        pages.currentItem = 0
        assertEquals("1/2", text(viewer, R.id.tvPictureIndex))
        // Tapping a picture closes the viewer.
        pages.getChildAt(0).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun likeThenUnlike() {
        val me = AppRun.signIn(server)
        val post = newPost(rose, "月季花苞")
        val detail = open(post)
        detail.findViewById<View>(R.id.btnLike).performClick()
        AppRun.waitUntil { text(detail, R.id.tvLikeNum) == "点赞1" }
        // Like and unlike each change the server's likers set, and the label follows.
        assertEquals(setOf(me.id), post.likers)
        detail.findViewById<View>(R.id.btnLike).performClick()
        AppRun.waitUntil { text(detail, R.id.tvLikeNum) == "点赞0" }
        assertTrue(post.likers.isEmpty())
    }

    @Test
    fun aTurnedPostScreenKeepsItsCommentsAndLikes() {
        AppRun.signIn(server)
        val post = newPost(rose, "月季花苞")
        comment(post, server.data.users[1], "好漂亮的月季")
        val (main, row) = feedRow(post)
        row.findViewById<View>(R.id.llItem).performClick()
        // Built with Robolectric's ActivityController so recreate() can stand in for a rotation.
        // After it the new instance must load the post and comments again and still accept a like.
        val screen = Robolectric.buildActivity(FlowerbedPostDetailAct::class.java, shadowOf(main).nextStartedActivity).setup()
        AppRun.waitUntil { AppRun.texts(screen.get()).contains(post.text) }
        screen.recreate()
        val detail = screen.get()
        AppRun.waitUntil { AppRun.texts(detail).contains(post.text) && AppRun.texts(rows(detail, 0)).contains("好漂亮的月季") }
        detail.findViewById<View>(R.id.btnLike).performClick()
        AppRun.waitUntil { text(detail, R.id.tvLikeNum) == "点赞1" }
    }

    @Test
    fun whoLikedOpensTheirPage() {
        AppRun.signIn(server)
        val post = newPost(rose, "茉莉开花")
        val cactus = server.data.userByPhone("13600000002")!!
        post.likers.add(cactus.id)
        val detail = open(post)
        // Tapping the like count shows page 1, the list of likers.
        detail.findViewById<View>(R.id.tvLikeNum).performClick()
        val likers = rows(detail, 1)
        AppRun.waitUntil { AppRun.texts(likers) == listOf("多肉控") }
        likers.getChildAt(0).performClick()
        val page = shadowOf(detail).nextStartedActivity
        assertEquals(UserDetailAct::class.java.name, page.component!!.className)
        // The user page is started with the liker's id under UserDetailAct.UserId.
        assertEquals(cactus.id, page.getStringExtra(UserDetailAct.UserId))
    }

    @Test
    fun commentOnAPost() {
        val me = AppRun.signIn(server)
        val post = newPost(rose, "绣球变色了")
        val detail = open(post)
        detail.findViewById<View>(R.id.btnWriteComment).performClick()
        write(detail, "真好看")
        AppRun.waitUntil { text(detail, R.id.tvCommentNum) == "评论1" }
        assertEquals(listOf(me.id to "\\u771f\\u597d\\u770b"), post.comments.map { it.userId to it.content }) // kept as sent
        AppRun.waitUntil { AppRun.texts(rows(detail, 0)).containsAll(listOf("阿花", "真好看")) }
    }

    @Test
    fun replyInACommentThread() {
        val me = AppRun.signIn(server)
        val cactus = server.data.userByPhone("13600000002")!!
        val post = newPost(rose, "君子兰开了")
        val root = comment(post, rose, "欢迎来看")
        comment(post, cactus, "我也想养", root)
        val detail = open(post)
        val comments = rows(detail, 0)
        // A reply shows under its root comment as name:text.
        AppRun.waitUntil { AppRun.texts(comments).contains("多肉控:我也想养") }
        row(comments, "欢迎来看").findViewById<View>(R.id.llItem).performClick()
        val thread: SecondApplyAct = AppRun.open(shadowOf(detail).nextStartedActivity)
        val replies = thread.findViewById<RecyclerView>(R.id.rcSecondComment)
        AppRun.waitUntil { AppRun.texts(replies).contains("我也想养") }
        assertEquals("1条回复", text(thread, R.id.tvTitle))
        row(replies, "我也想养").findViewById<View>(R.id.iv_Avatar).performClick()
        assertEquals(cactus.id, shadowOf(thread).nextStartedActivity.getStringExtra(UserDetailAct.UserId))

        // a reply to the reply of 多肉控 answers them, in the same thread
        row(replies, "我也想养").findViewById<View>(R.id.btnSendSecondComment).performClick()
        write(thread, "送你一株")
        AppRun.waitUntil { AppRun.texts(replies).contains("@多肉控") }
        val reply = post.comments.last()
        // A reply to a reply keeps the thread's root as its parent and names the person answered
        // in replyUserId.
        assertEquals(listOf(me.id, root.id, cactus.id), listOf(reply.userId, reply.parentId, reply.replyUserId))
        assertEquals("送你一株", AppRun.texts(row(replies, "@多肉控")).last())
    }

    @Test
    fun deleteMyComment() {
        val me = AppRun.signIn(server)
        val post = newPost(rose, "薄荷")
        comment(post, rose, "剪了一把")
        comment(post, me, "留个脚印")
        val detail = open(post)
        val comments = rows(detail, 0)
        AppRun.waitUntil { AppRun.texts(comments).contains("剪了一把") }
        // Only the signed-in user's own comment offers 删除.
        assertFalse(AppRun.texts(row(comments, "剪了一把")).contains("删除")) // only one's own
        row(comments, "留个脚印").findViewById<View>(R.id.btnDelete).performClick()
        AppRun.waitUntil { !AppRun.texts(comments).contains("留个脚印") }
        assertEquals("评论1", text(detail, R.id.tvCommentNum))
        // The server's list loses the deleted comment, and the count label drops to 评论1.
        assertEquals(listOf("剪了一把"), post.comments.map { it.content })
    }

    @Test
    fun deleteMyPost() {
        val me = AppRun.signIn(server)
        val post = newPost(me, "我的第一盆多肉")
        val detail = open(post)
        detail.findViewById<View>(R.id.btnEdit).performClick()
        // The edit button opens an operations dialog. Deleting goes through a second confirm
        // dialog.
        dialog<OperateFlowerbedPostDialog>(detail).view!!.findViewById<View>(R.id.btnDeletePost).performClick()
        val confirm = dialog<CommonConfirmDialog>(detail)
        assertEquals("确定删除这条帖子？", confirm.view!!.findViewById<TextView>(R.id.tvTitle).text.toString())
        confirm.view!!.findViewById<View>(R.id.btnPositive).performClick()
        AppRun.waitUntil { detail.isFinishing }
        assertFalse(feed.posts.contains(post))

        // on another grower's post there is no delete
        val other = open(newPost(rose, "别人的帖子"))
        other.findViewById<View>(R.id.btnEdit).performClick()
        // On someone else's post the delete option is hidden with GONE, not removed.
        assertEquals(View.GONE, dialog<OperateFlowerbedPostDialog>(other).view!!.findViewById<View>(R.id.btnDeletePost).visibility)
    }

    @Test
    fun followThenUnfollowAfterConfirming() {
        val me = AppRun.signIn(server)
        val detail = open(newPost(rose, "月季扦插"))
        // Following needs no confirmation, but unfollowing asks first.
        detail.findViewById<View>(R.id.btnFocused).performClick()
        AppRun.waitUntil { text(detail, R.id.btnFocused) == "已关注" }
        assertEquals(setOf(rose.id), feed.follows[me.id])
        detail.findViewById<View>(R.id.btnFocused).performClick()
        val confirm = dialog<CommonConfirmDialog>(detail)
        confirm.view!!.findViewById<View>(R.id.btnPositive).performClick()
        AppRun.waitUntil { text(detail, R.id.btnFocused) == "关注" }
        // Unfollowing leaves an empty set for this user in the server's follows map, not a missing
        // entry.
        assertEquals(emptySet<String>(), feed.follows[me.id])
    }

    @Test
    fun anotherUsersPageWithTheirPostsAndFollow() {
        val me = AppRun.signIn(server)
        rose.signature = "爱花的人"
        // 600 accumulated points are expected to show as Lv.3.
        PointsOps.of(server).account(rose).pointHistory = 600
        val detail = open(newPost(rose, "月季新苗"))
        detail.findViewById<View>(R.id.ivHead).performClick()
        val page: UserDetailAct = AppRun.open(shadowOf(detail).nextStartedActivity)
        AppRun.waitUntil { AppRun.texts(page).contains("月季阿姨") }
        assertTrue(AppRun.texts(page).containsAll(listOf("爱花的人", "Lv.3", "花秀", "花问")))
        AppRun.waitUntil { AppRun.texts(page).contains("月季新苗") }
        // The page shows only rose's posts, not those of other seeded users.
        assertFalse(AppRun.texts(page).contains("新入的多肉拼盘")) // 多肉控's
        assertEquals("0", text(page, R.id.tvFansNum))
        page.findViewById<View>(R.id.btnFocused).performClick()
        AppRun.waitUntil { text(page, R.id.btnFocused) == "已关注" } // as the server now says
        assertEquals(setOf(rose.id), feed.follows[me.id])
    }

    @Test
    fun refusalsAreShown() {
        val me = AppRun.signIn(server)
        val post = newPost(rose, "天竺葵")
        val detail = open(post)
        // an empty comment is refused before it is sent
        detail.findViewById<View>(R.id.btnWriteComment).performClick()
        write(detail, "   ")
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        // No comment request reaches the server, so the blank text is refused in the app.
        assertNull(server.last("DashboardListItemSend"))
        // a session that has ended: the like is refused, and the refusal shown
        server.data.login(me)
        detail.findViewById<View>(R.id.btnLike).performClick()
        AppRun.waitUntil { ShadowToast.getTextOfLatestToast() == Data.LOGIN_EXPIRED }
        assertTrue(post.likers.isEmpty())
        // a post deleted meanwhile cannot be opened
        AppRun.signIn(server, "13800000002", "阿草")
        val gone = newPost(rose, "很快删掉")
        val list = open(gone)
        list.finish()
        feed.posts.remove(gone)
        // Reopens the detail with the same intent after the post is gone. The screen then closes
        // itself and shows the not-found toast.
        val again: FlowerbedPostDetailAct = AppRun.open(list.intent)
        AppRun.waitUntil { again.isFinishing }
        assertEquals("帖子不存在或已删除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLongThreadPagesUntilAnEmptyPage() {
        AppRun.signIn(server)
        val post = newPost(rose, "长长的讨论")
        val root = comment(post, rose, "大家说说")
        // Twelve replies under one root: one page of ten, then two more.
        val replies = (1..12).map { comment(post, rose, "回复$it", root) }
        val detail = open(post)
        AppRun.waitUntil { AppRun.texts(rows(detail, 0)).contains("大家说说") }
        row(rows(detail, 0), "大家说说").findViewById<View>(R.id.btnAllApplies).performClick()
        val thread: SecondApplyAct = AppRun.open(shadowOf(detail).nextStartedActivity)
        val list = thread.findViewById<RecyclerView>(R.id.rcSecondComment)
        // The first page holds ten, newest first, so 回复12 down to 回复3.
        AppRun.waitUntil { list.adapter!!.itemCount == 10 }
        assertTrue(AppRun.texts(list.getChildAt(0)).contains("回复12")) // newest first
        val refresh = list.parent as com.scwang.smartrefresh.layout.SmartRefreshLayout
        dragUp(refresh)
        AppRun.waitUntil { list.adapter!!.itemCount == 12 }
        // The second page asks with lastId set to 回复3's id, the oldest shown so far.
        assertEquals(replies[2].id, server.last("GetPostCommentList").get("lastId"))
        val asks = { server.requests.count { it.get("operationCode") == "GetPostCommentList" } }
        val asked = asks()
        // This drag gets an empty page. The 500 ms wait lets the list settle before the next drag.
        dragUp(refresh) // the next page is empty: paging ends there
        val settled = System.currentTimeMillis() + 500
        AppRun.waitUntil { asks() == asked + 1 && System.currentTimeMillis() > settled }
        dragUp(refresh)
        AppRun.waitUntil { true }
        // The third drag sends no request: paging stopped after the empty page.
        assertEquals(asked + 1, asks())
        assertEquals(12, list.adapter!!.itemCount)
    }

    /** The older topic screen, opened as an article's link opens it. */
    private fun topicScreen(topic: FeedOps.Topic): com.example.bottomnavigation.function.huatan.TopicDetail = AppRun.open(
        android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.example.bottomnavigation.function.huatan.TopicDetail::class.java)
            .putExtra("topic_from_webview", "1").putExtra("topic_id", topic.id))

    @Test
    fun theOlderTopicScreenShowsATopicAndItsPosts() {
        val topic = feed.topics[0] // 晒晒我的阳台花园, as an article's link opens it
        val screen = topicScreen(topic)
        AppRun.waitUntil { AppRun.texts(screen).containsAll(listOf("#晒晒我的阳台花园", "2")) }
        // Opening the topic screen counts one read on the server.
        assertEquals(1, topic.reads)
        AppRun.waitUntil { AppRun.texts(screen).contains("小阳台也能养一排多肉") }
    }

    @Test
    fun aPlusInAPostOfTheTopicOpensThatPost() {
        val topic = feed.topics[0]
        // A post on board "7" inside the topic, whose text contains a plus sign.
        val post = feed.addPost(rose.id, "7", topic.id, "浇水1+1", "2024-07-02 08:00:00", 0)
        val screen = topicScreen(topic)
        AppRun.waitUntil { AppRun.texts(screen).any { it.endsWith("浇水1+1") } }
        val list = screen.findViewById<RecyclerView>(R.id.rv_topic_detail)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { AppRun.texts(it).any { t -> t.endsWith("浇水1+1") } }
        row.findViewById<View>(R.id.tv_huaxiu_text).performClick()
        // Tapping the post's text starts the post screen with this post's id under post_id.
        assertEquals(post.id, shadowOf(screen).nextStartedActivity.getStringExtra("post_id"))
    }

    /** A drag upwards on the list, as a person asks for more. */
    private fun dragUp(layout: View) {
        // Both events share one down time. The up event comes 100 ms later and 300 px higher, an
        // upward drag sent straight to the layout's onTouchEvent.
        val t = android.os.SystemClock.uptimeMillis()
        layout.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10f, 400f, 0))
        layout.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10f, 100f, 0))
    }
}
