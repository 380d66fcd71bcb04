/*
 * Robolectric tests that drive the app's post composer end to end against a stub backend, then
 * check both the UI and what the server stored. Each test gets a fresh server and signed-in user
 * from setUp, opens a composer through the app's own screens or directly by intent, fills it using
 * the pick, write and publish helpers, and waits for asynchronous results with AppRun.waitUntil.
 * Posts are then read back through mine(), so every assertion on the stored post depends on the
 * per-test server starting empty.
 */
package com.example.bottomnavigation

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.autopicture.holder.SelectImgHolder
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.huatan.FlowerbedTopicDetailAct
import com.example.bottomnavigation.function.huatan.PostHuaxiuOrHuawen
import com.example.bottomnavigation.function.huatan.TopicALLActivity
import com.example.bottomnavigation.function.main.MainActivity
import me.nereo.multi_image_selector.MultiImageSelectorActivity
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
import stubserver.BackendServer
import stubserver.Data
import stubserver.FeedOps
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Publish a flower show or a question with text and pictures, and post into a topic. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class PublishTest {
    /**
     * Replaced in every setUp, so no state carries over between tests.
     */
    private lateinit var server: BackendServer
    private lateinit var user: Data.User
    /**
     * A getter rather than a stored value, so it always wraps the server of the current test.
     */
    private val feed get() = FeedOps.of(server)
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A new server per test keeps mine() empty at the start, which the single() calls in the
        // tests rely on.
        server = AppRun.startServer()
        user = AppRun.signIn(server)
    }

    @After
    fun tearDown() {
        AppRun.stop(server)
        AppRun.signOut()
    }

    /**
     * Filters while holding the monitor of server.data, so the read is serialized with any other
     * code locking the same object; returns the signed-in user's posts in feed order.
     */
    private fun mine() = synchronized(server.data) { feed.posts.filter { it.userId == user.id } }

    private fun start(tab: Int): MainActivity {
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        main.v<BottomNavigationView>(R.id.navigation).selectedItemId = tab
        return main
    }

    /** The list of the community tab's sub-tab [page], once it has loaded. */
    private fun page(main: MainActivity, page: Int): RecyclerView {
        // Selecting the pager item before asking the adapter keeps the fragment and its view in
        // step with the shown page.
        val pager = main.v<ViewPager>(R.id.viewPager)
        pager.currentItem = page
        val fragment = (pager.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(page)
        // Blocks until the fragment has a view with some text, so the returned list is already
        // populated.
        AppRun.waitUntil { fragment.view != null && AppRun.texts(fragment.view!!).isNotEmpty() }
        return fragment.view!!.findViewById(R.id.rcFlowerbedPost)
    }

    private fun list(activity: Activity, id: Int): RecyclerView =
        activity.v<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1000, 4000) }

    /** A picture in the phone's gallery. */
    private fun photo(name: String, rgb: Int): File {
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, rgb)
        return File(app.cacheDir, name).also { ImageIO.write(image, "png", it) }
    }

    /** Taps the grid's add cell; the gallery (a host) hands back the pictures a person picks there. */
    private fun pick(composer: Activity, vararg photos: File) {
        val grid = list(composer, R.id.rv_post_images)
        // The add cell is the grid's last adapter position, so with no pictures yet it is position
        // 0.
        grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView.performClick()
        // The tap must have launched the multi-image selector for a result; that request is
        // answered below instead of running the gallery.
        val gallery = shadowOf(composer).nextStartedActivityForResult
        assertEquals(MultiImageSelectorActivity::class.java.name, gallery.intent.component!!.className)
        // Hands back the file paths under EXTRA_RESULT with RESULT_OK, as a real pick would.
        val chosen = Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, ArrayList(photos.map { it.path }))
        shadowOf(composer).receiveResult(gallery.intent, Activity.RESULT_OK, chosen)
    }

    private fun write(composer: Activity, text: String) = composer.v<EditText>(R.id.et_post_content).setText(text)

    private fun publish(composer: Activity) = assertTrue(composer.v<View>(R.id.btnApply).performClick())

    @Test
    fun publishAFlowerShowWithPicturesFromTheCommunityTab() {
        val main = start(R.id.navigation_dashboard)
        // Sub-tab 2 holds the flower-show feed checked at the end of this test.
        val shows = page(main, 2)
        main.v<View>(R.id.iv_floating_add).performClick()
        // The floating add button opens a popup window; its flower-show entry starts the composer.
        shadowOf(main.application).latestPopupWindow.contentView.findViewById<View>(R.id.btnFlowerShow).performClick()
        val composer: PostHuaxiuOrHuawen = AppRun.open(shadowOf(main).nextStartedActivity)
        assertEquals("花秀", composer.text(R.id.id_toolbar_title))

        val red = photo("red.png", 0xC62828)
        val green = photo("green.png", 0x2E7D32)
        pick(composer, red, green)
        assertEquals(3, list(composer, R.id.rv_post_images).adapter!!.itemCount) // two pictures and the add cell
        write(composer, "阳台的月季开了")
        publish(composer)
        AppRun.waitUntil { composer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(composer).resultCode)

        // single() fails if the publish produced no post or more than one.
        val post = mine().single()
        assertEquals("2", post.tabId)
        assertEquals("阳台的月季开了", post.text)
        // Picture bytes on the server must equal the picked files, in the order they were picked.
        assertEquals(listOf(red, green).map { it.readBytes().toList() }, post.images.map { server.data.images[it]!!.toList() })
        assertEquals("2", server.last("DoQuest")!!.get("questId"))
        // the flower-show feed reloads itself and shows the new post first
        AppRun.waitUntil { AppRun.texts(shows).contains("阳台的月季开了") }
        // and a search finds it
        main.click(R.id.iv_search)
        val search: Activity = main.next()
        // Firing IME_ACTION_SEARCH acts like the keyboard's search key, with no separate search
        // button.
        search.v<EditText>(R.id.edtSearch).apply { setText("月季开了") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found: Activity = search.next()
        AppRun.waitUntil { AppRun.texts(found).contains("阳台的月季开了") }
    }

    @Test
    fun publishFromMyPostsAndMyQuestionsRefreshesThem() {
        val main = start(R.id.navigation_profile)
        main.v<View>(R.id.line_dynamic).performClick()
        val posts: Activity = AppRun.open(shadowOf(main).nextStartedActivity)
        posts.v<View>(R.id.tv_post_dynamic).performClick()
        val composer: Activity = AppRun.open(shadowOf(posts).nextStartedActivity)
        assertEquals("发布动态", composer.text(R.id.id_toolbar_title))
        write(composer, "新买的多肉")
        publish(composer)
        AppRun.waitUntil { composer.isFinishing }
        // The posts list must refresh itself after the composer finishes; no manual reload is
        // triggered.
        AppRun.waitUntil { AppRun.texts(list(posts, R.id.rv_profile_dynamic)).contains("新买的多肉") }

        main.v<View>(R.id.line_question).performClick()
        val questions: Activity = AppRun.open(shadowOf(main).nextStartedActivity)
        // Waiting for the empty-state view shows the question list has finished loading before the
        // new question is posted.
        AppRun.waitUntil { questions.v<View>(R.id.line_question_empty).visibility == View.VISIBLE }
        questions.v<View>(R.id.tv_post_question).performClick()
        val ask: Activity = AppRun.open(shadowOf(questions).nextStartedActivity)
        assertEquals("发布提问", ask.text(R.id.id_toolbar_title))
        write(ask, "绿萝叶子发黄怎么办？")
        publish(ask)
        AppRun.waitUntil { ask.isFinishing }
        AppRun.waitUntil { AppRun.texts(list(questions, R.id.rv_profile_question)).contains("绿萝叶子发黄怎么办？") }
        // The first post lands in tab "2" and the question in tab "3", in publish order.
        assertEquals(listOf("2", "3"), mine().map { it.tabId })
    }

    @Test
    fun postIntoATopic() {
        val main = start(R.id.navigation_dashboard)
        // Sub-tab 1 is the topic list; its first row carries the button that opens all topics.
        val topics = page(main, 1)
        AppRun.waitUntil { topics.childCount > 0 && topics.getChildAt(0).findViewById<View>(R.id.btnWatchMoreTopic) != null }
        topics.getChildAt(0).findViewById<View>(R.id.btnWatchMoreTopic).performClick()
        val all: TopicALLActivity = AppRun.open(shadowOf(main).nextStartedActivity)
        AppRun.waitUntil { AppRun.texts(all).contains("#新手养花日记") }
        all.v<RecyclerView>(R.id.rv_topic_all).getChildAt(0).findViewById<View>(R.id.line1).performClick()
        val topic: FlowerbedTopicDetailAct = AppRun.open(shadowOf(all).nextStartedActivity)
        AppRun.waitUntil { AppRun.texts(topic).contains("#新手养花日记 第一次养兰花，记录一下") }

        topic.v<View>(R.id.btnParticipateTopicDiscussion).performClick()
        val composer: Activity = AppRun.open(shadowOf(topic).nextStartedActivity)
        assertEquals("发帖子", composer.text(R.id.id_toolbar_title))
        // The composer shows the chosen topic wrapped in # on both sides, unlike the topic list.
        assertEquals("#新手养花日记#", composer.text(R.id.tv_post_topic))
        write(composer, "今天发了新芽")
        publish(composer)
        AppRun.waitUntil { composer.isFinishing }
        val post = mine().single()
        assertEquals("7", post.tabId)
        // The post is tied to the topic by id, looked up here by its plain title.
        assertEquals(feed.topics.first { it.title == "新手养花日记" }.id, post.topicId)
        AppRun.waitUntil { AppRun.texts(topic).contains("#新手养花日记 今天发了新芽") }
    }

    @Test
    fun anEmptyPostIsRefusedAndAPictureCanBeTakenOut() {
        // Opens the composer directly by intent with its type and name extras, skipping the main
        // screen.
        val composer: Activity = AppRun.open(Intent(app, PostHuaxiuOrHuawen::class.java)
            .putExtra("post_type", GlobalValues.FORUM_TYPE_HUAWEN).putExtra("post_name", "花问"))
        // Whitespace-only text counts as empty.
        write(composer, "   ")
        publish(composer)
        assertEquals("请输入描述文字", ShadowToast.getTextOfLatestToast())
        // No setForumPost request may reach the server for a refused post.
        assertNull(server.last("setForumPost"))
        assertFalse(composer.isFinishing)

        // nine pictures at most: the add cell goes when the grid is full, and comes back after a delete
        pick(composer, *(1..9).map { photo("p$it.png", 0x101010 * it) }.toTypedArray())
        val grid = list(composer, R.id.rv_post_images)
        // Nine items with nine pictures means the add cell is gone.
        assertEquals(9, grid.adapter!!.itemCount)
        (grid.findViewHolderForAdapterPosition(0) as SelectImgHolder).delete.performClick()
        confirm()
        assertEquals(9, list(composer, R.id.rv_post_images).adapter!!.itemCount) // eight pictures and the add cell
        // Publishing starts the uploads; the delete below happens while they run.
        publish(composer)
        // a picture taken out while the others upload leaves the post as it was published
        (list(composer, R.id.rv_post_images).findViewHolderForAdapterPosition(0) as SelectImgHolder).delete.performClick()
        confirm()
        AppRun.waitUntil { composer.isFinishing }
        val post = mine().single()
        assertEquals("3", post.tabId)
        // Eight images: the picture removed after publishing is still part of the post.
        assertEquals(8, post.images.size)
    }

    /** Taps 确认 on the confirm dialog shown last. */
    private fun confirm() {
        // Walks the dialog's whole view tree because the button's id is not used; single() fails
        // unless exactly one TextView reads 确认.
        val buttons = ArrayList<TextView>()
        fun collect(view: View) {
            if (view is TextView && view.text == "确认") buttons.add(view)
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        buttons.single().performClick()
    }

    @Test
    fun aRefusedPostIsShownAndTheComposerStays() {
        // Set before the composer opens so its request carries a token the stub server turns down;
        // tearDown signs out afterwards.
        GlobalValues.userLoginToken = "expired"
        val composer: Activity = AppRun.open(Intent(app, PostHuaxiuOrHuawen::class.java)
            .putExtra("post_type", GlobalValues.FORUM_TYPE_HUAXIU).putExtra("post_name", "花秀"))
        write(composer, "我的兰花")
        publish(composer)
        // The toast must carry the server's login-expired message.
        AppRun.waitUntil { ShadowToast.getTextOfLatestToast() == Data.LOGIN_EXPIRED }
        assertFalse(composer.isFinishing)
        assertTrue(mine().isEmpty())
        // A refused post must not lead to a DoQuest request.
        assertNull(server.last("DoQuest"))
    }
}
