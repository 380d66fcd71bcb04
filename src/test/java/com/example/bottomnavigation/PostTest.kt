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
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import stubserver.Data
import stubserver.FeedOps

/** G8-G17: a post in detail, its pictures, likes, comments and replies, deleting, following, a user's page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class PostTest {
    private lateinit var server: BackendServer
    private val feed get() = FeedOps.of(server)
    private val rose get() = server.data.userByPhone("13600000001")!!

    @Before
    fun setUp() {
        server = AppRun.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** A new flower-show post by [author], at the top of the 花秀 board. */
    private fun newPost(author: Data.User, text: String, pictures: Int = 0) =
        feed.addPost(author.id, "2", "", text, "2024-07-01 08:00:00", pictures)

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
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val board = (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(2)
        AppRun.waitUntil { board.view?.let { AppRun.texts(it).contains(post.text) } ?: false }
        val rows = board.view!!.findViewById<RecyclerView>(R.id.rcFlowerbedPost)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { AppRun.texts(it).contains(post.text) }
        row.findViewById<View>(R.id.llItem).performClick()
        val detail: FlowerbedPostDetailAct = AppRun.open(shadowOf(main).nextStartedActivity)
        AppRun.waitUntil { AppRun.texts(detail).contains(post.text) }
        return detail
    }

    private fun rows(activity: FragmentActivity, page: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        return (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(page).view!!.findViewById(R.id.rcComment)
    }

    private fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppRun.texts(it).contains(text) }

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
    fun g8APostInDetailWithItsComments() {
        val first = newPost(rose, "阳台的月季又开了")
        first.likers.addAll(server.data.users.take(2).map { it.id })
        comment(first, server.data.users[1], "好漂亮的月季")
        comment(first, server.data.users[2], "是什么品种？")
        val detail = open(first)
        val texts = AppRun.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("月季阿姨", "Lv.1", "2024-07-01 08:00:00", "评论2", "点赞2")))
        assertEquals(1, first.visits)
        AppRun.waitUntil { AppRun.texts(rows(detail, 0)).contains("是什么品种？") }
        assertEquals(listOf("是什么品种？", "好漂亮的月季"), AppRun.texts(rows(detail, 0)).filter { it.contains("月季") || it.contains("品种") })
    }

    @Test
    fun g9PicturesFullScreen() {
        val post = newPost(rose, "两盆新开的月季", pictures = 2)
        val detail = open(post)
        val pictures = detail.findViewById<RecyclerView>(R.id.rcPicture)
        AppRun.waitUntil { pictures.childCount == 2 }
        pictures.getChildAt(1).findViewById<View>(R.id.ivPostImage).performClick()
        val viewer: Second2Activity = AppRun.open(shadowOf(detail).nextStartedActivity)
        assertTrue(viewer.intent.getStringArrayListExtra("image_urls")!![0].endsWith("image.aspx?id=" + post.images[0]))
        assertEquals("2/2", text(viewer, R.id.tvPictureIndex))
        val pages = viewer.findViewById<ViewPager>(R.id.vpPictures)
        pages.currentItem = 0
        assertEquals("1/2", text(viewer, R.id.tvPictureIndex))
        pages.getChildAt(0).performClick()
        assertTrue(viewer.isFinishing)
    }
}
