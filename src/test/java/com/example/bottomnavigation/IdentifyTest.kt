/*
 * Robolectric tests of plant identification. Each test signs in against a stub backend started in
 * setUp, opens the app's identify tab, pushes a one-colour JPEG through the camera or album path,
 * and checks the result screen and what the stub server stored. The hand-offs between activities
 * are driven by hand: a helper takes the next intent started for result, opens that activity with
 * AppRun.open, writes the photo with AppRun.photograph, and passes the result code and intent back
 * with receiveResult. started and noneStarted dequeue from the application's started-activity
 * queue, so each call consumes intents and later calls see only what comes after.
 */
package com.example.bottomnavigation

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.database.MatrixCursor
import android.media.ExifInterface
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.camera.CameraAct
import com.example.bottomnavigation.function.identify.IdentifyFlowerAct
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.plantinfo.RecognizeFlowerResultActivity
import com.example.bottomnavigation.function.plantinfo.RecognizeFlowerResultInDetailActivity
import android.support.design.widget.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import stubserver.Data
import stubserver.FeedOps
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** E: identify a plant (识花) from the camera or the album, and what follows from the result. */
@RunWith(RobolectricTestRunner::class)
class IdentifyTest {
    /**
     * Replaced in setUp for each test. A test that stops the server starts a new one into this
     * field, so that tearDown has a server to stop.
     */
    private lateinit var server: BackendServer
    private lateinit var user: Data.User

    /** The gallery app: names the file of the picture it hands out as content://gallery/1. */
    class GalleryHost : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(File(context!!.filesDir, "gallery.jpg").path)) }
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes are not served: insert gives null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        // The server must be running before signIn talks to it. The camera and storage permissions
        // are granted up front, so the app finds them already held.
        server = AppRun.startServer()
        AppRun.freshFileProvider()
        user = AppRun.signIn(server)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        AppRun.stop(server)
        AppRun.signOut()
        // stick() sets this global, and it is cleared here so the next test starts without a
        // hardware gateway id.
        GlobalValues.gwIdFromHardware = ""
    }

    /** A photo of one colour, as a camera or the album stores it. */
    private fun photo(rgb: Int): ByteArray {
        // The image is 40×30 pixels, every pixel set to rgb, then JPEG-encoded. Because JPEG is
        // lossy, callers compare these encoded bytes, never the colour read back.
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** The app from its start to the identify tab. */
    private fun identifyTab(): MainActivity {
        // startApp runs twice, and only the second call's intent is opened as the MainActivity the
        // test uses.
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        // Choosing the notifications item shows the identify tab. The wait ends once its
        // take-photo button is on screen.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notifications
        AppRun.waitUntil { main.findViewById<View>(R.id.iv_take_photo)?.isShown == true }
        return main
    }

    /** The phone's camera: writes the photo it took (one colour) to the file it is given and returns it, or is cancelled. */
    private fun camera(camera: CameraAct, rgb: Int?, orientation: Int = ExifInterface.ORIENTATION_NORMAL): ByteArray? {
        // Answers the ACTION_IMAGE_CAPTURE that CameraAct started for result. Given a colour, it
        // writes the photo (with the given EXIF orientation) to where the intent points and
        // replies RESULT_OK. Given null, it replies RESULT_CANCELED and returns null. The reply
        // Intent is empty in both cases.
        val capture = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val taken = if (rgb == null) null else AppRun.photograph(capture, photo(rgb), orientation)
        shadowOf(camera).receiveResult(capture, if (rgb == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent())
        return taken
    }

    /** Takes a photo from the identify tab and returns the result screen it leads to. */
    private fun takePhoto(main: MainActivity, rgb: Int, sideways: Boolean = false): RecognizeFlowerResultActivity {
        // The tab starts CameraAct for result. The test opens it by hand and later forwards its
        // code and intent to main, as the framework would, before looking for the result screen.
        main.findViewById<View>(R.id.iv_take_photo).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val camera: CameraAct = AppRun.open(request.intent)
        val taken = camera(camera, rgb, if (sideways) ExifInterface.ORIENTATION_ROTATE_90 else ExifInterface.ORIENTATION_NORMAL)
        assertTrue(camera.isFinishing)
        // the whole photo the camera wrote, and its turn read from its tag
        assertArrayEquals(taken, File(shadowOf(camera).resultIntent.getStringExtra(CameraAct.CAMERA_RESULT)!!).readBytes())
        // Example: with sideways true, ORIENTATION_ROTATE_90 is written into the tag and CameraAct
        // reports 90. A reported -1 would mean the extra was absent.
        assertEquals(if (sideways) 90 else 0, shadowOf(camera).resultIntent.getIntExtra(CameraAct.CAMERA_ORIENTATION, -1))
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        return result(main)
    }

    /** The next screen of that class the app starts (other intents started before it are passed over). */
    private fun started(type: Class<*>): Intent {
        // Polls the app-wide started queue until an intent for the given class appears, and
        // returns that first match. Every poll dequeues, so intents of other classes met on the
        // way are gone for later calls.
        var next: Intent? = null
        AppRun.waitUntil {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            while (next != null && next!!.component?.className != type.name)
                next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        return next!!
    }

    /** Whether no screen of that class was started (the answers being in). */
    private fun noneStarted(type: Class<*>): Boolean {
        // The condition is true at once, so this wait adds only whatever AppRun.waitUntil does
        // before testing it. The loop then returns false at the first intent of the class and true
        // once the queue is empty; intents queued after a match stay queued.
        AppRun.waitUntil { true }
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return true
            if (next.component?.className == type.name) return false
        }
    }

    /**
     * Opens the next RecognizeFlowerResultActivity started anywhere in the app.
     */
    private fun result(from: Activity): RecognizeFlowerResultActivity = AppRun.open(started(RecognizeFlowerResultActivity::class.java))

    private fun name(result: Activity) = result.findViewById<EditText>(R.id.edit_recognize_result_name).text.toString()
    private fun score(result: Activity) = result.findViewById<TextView>(R.id.tv_score).text.toString()

    /**
     * The score must read 90–99 or 100 followed by %. For example "97%" passes, while "89%" or
     * "9%" fail; the score text is also the failure message.
     */
    @Test
    fun identifyFromTheCameraOrTheAlbum() {
        val main = identifyTab()
        var result = takePhoto(main, 0x2E7D32) // green leaves
        assertEquals("绿萝", name(result))
        assertTrue(score(result), score(result).matches(Regex("(9\\d|100)%")))
        assertEquals(listOf("求高手鉴定", "添加至花廊"), listOf(R.id.tv_back, R.id.btn_recognize_flower_result).map { result.findViewById<TextView>(it).text.toString() })

        // the album: the gallery app hands back a content Uri of a red flower
        File(main.filesDir, "gallery.jpg").writeBytes(photo(0xD32F2F))
        Robolectric.setupContentProvider(GalleryHost::class.java, "gallery")
        main.findViewById<View>(R.id.iv_choose_photo).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/1")))
        result = result(main)
        assertEquals("月季", name(result))
    }

    /**
     * The no-plant score is expected with a leading space, " 0%". This photo is also tagged
     * ROTATE_90 to exercise the orientation path.
     */
    @Test
    fun aPictureOfNoPlantIsSaidSoAndAFailedRecognitionTellsWhy() {
        val main = identifyTab()
        val result = takePhoto(main, 0x101010, sideways = true)
        assertEquals("非植物", name(result))
        assertEquals(" 0%", score(result))

        // a cancelled camera changes nothing
        main.findViewById<View>(R.id.iv_take_photo).performClick()
        val camera: CameraAct = AppRun.open(shadowOf(main).nextStartedActivityForResult.intent)
        // A cancelled capture makes CameraAct finish with RESULT_CANCELED. No result screen is
        // looked for here.
        camera(camera, null)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)

        // the recognition service out of reach: the wait panel says it failed
        server.stop()
        main.findViewById<View>(R.id.iv_take_photo).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val camera2: CameraAct = AppRun.open(request.intent)
        camera(camera2, 0x2E7D32)
        shadowOf(main).receiveResult(request.intent, shadowOf(camera2).resultCode, shadowOf(camera2).resultIntent)
        AppRun.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_wait_info)?.text == "植物识别失败" }
        assertTrue(noneStarted(RecognizeFlowerResultActivity::class.java))
        server = AppRun.startServer()
    }

    /**
     * The name edited on the result screen is the name the server stores. The plant has no sensor
     * (empty sensorId), and its stored image equals the bytes the app kept in
     * GlobalValues.gBytesImage. Adding leads back to MainActivity and finishes the result screen.
     */
    @Test
    fun addTheResultToMyGallery() {
        val main = identifyTab()
        val result = takePhoto(main, 0x2E7D32)
        result.findViewById<EditText>(R.id.edit_recognize_result_name).setText("我的绿萝")
        result.findViewById<View>(R.id.btn_recognize_flower_result).performClick()
        AppRun.waitUntil { server.data.plantsOf(user.id).isNotEmpty() }
        val plant = server.data.plantsOf(user.id)[0]
        assertEquals("我的绿萝", plant.name)
        assertEquals("", plant.sensorId)
        assertTrue(plant.note.startsWith("天南星科"))
        assertArrayEquals(GlobalValues.gBytesImage, server.data.images[plant.bitmap])
        started(MainActivity::class.java)
        assertTrue(result.isFinishing)

        // the home tab shows it
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        AppRun.waitUntil { (main.findViewById<RecyclerView>(R.id.rv_hualang).adapter?.itemCount ?: 0) == 1 }
        // The list is measured and laid out by hand so that its rows exist as child views for
        // AppRun.texts.
        main.findViewById<RecyclerView>(R.id.rv_hualang).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        assertTrue(AppRun.texts(main).contains("我的绿萝"))
    }

    /**
     * On this result screen tv_back posts a question to the feed in tab "3", with the kept photo
     * as its single image, then shows a dialog. A second tap only shows a toast: the count of this
     * user's posts stays 1, and no plant is added.
     */
    @Test
    fun askTheCommunityOnce() {
        val main = identifyTab()
        val result = takePhoto(main, 0xC62828)
        result.findViewById<View>(R.id.tv_back).performClick()
        val feed = FeedOps.of(server)
        // The feed posts are read while holding the lock on server.data.
        AppRun.waitUntil { synchronized(server.data) { feed.posts.any { it.userId == user.id } } }
        val post = feed.posts.last()
        assertEquals("3", post.tabId)
        assertEquals("帮我看看这个是月季吗？", post.text)
        assertArrayEquals(GlobalValues.gBytesImage, server.data.images[post.images.single()])
        AppRun.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message)?.text == "已发布，可以到花坛-花问中查看" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()

        result.findViewById<View>(R.id.tv_back).performClick()
        assertEquals("该植物已完成提问", ShadowToast.getTextOfLatestToast())
        assertEquals(1, feed.posts.count { it.userId == user.id })
        assertTrue(server.data.plantsOf(user.id).isEmpty())
    }

    /**
     * A name the encyclopedia holds opens the detail screen at the URL asserted here. For an
     * unknown name the test first waits until the server's last GetPlantDetails request carried
     * that name, and only then checks that no detail screen started.
     */
    @Test
    fun readTheEncyclopediaPageOfTheResult() {
        val main = identifyTab()
        val result = takePhoto(main, 0xF9C80E)
        assertEquals("向日葵", name(result))
        result.findViewById<View>(R.id.text_plant_in_detail).performClick()
        val detail: RecognizeFlowerResultInDetailActivity = AppRun.open(started(RecognizeFlowerResultInDetailActivity::class.java))
        assertEquals("http://app.flowerserver.example/plant_detail.aspx?type=2&id=3",
            shadowOf(detail.findViewById<WebView>(R.id.wv_plant_description)).lastLoadedUrl)

        // a name the encyclopedia does not hold opens nothing
        result.findViewById<EditText>(R.id.edit_recognize_result_name).setText("不知名小草")
        result.findViewById<View>(R.id.text_plant_in_detail).performClick()
        AppRun.waitUntil { server.last("GetPlantDetails")?.get("plantName") == "不知名小草" }
        assertTrue(noneStarted(RecognizeFlowerResultInDetailActivity::class.java))

        // the title bar's back returns to the identify tab
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        result.findViewById<View>(R.id.iv_tool_back).performClick()
        AppRun.waitUntil { main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.navigation_notifications }
        assertTrue(result.isFinishing)
    }

    /** A flower box of mine that has seen a free flower stick, as the device reports it. */
    private fun stick(): Data.Sensor {
        // Registers gateway 18FE34A1B2C3 for the user, sets the same id as the one read from
        // hardware, and adds sensor S7 under it. The returned sensor has no plant until a test
        // binds one.
        server.data.addGateway(user, "18FE34A1B2C3")
        GlobalValues.gwIdFromHardware = "18FE34A1B2C3"
        return server.data.addSensor("18FE34A1B2C3", "S7")
    }

    @Test
    fun identifyAndAttachAPlantToAGivenFlowerStick() {
        // CameraAct is opened directly with the bundle a binding dialog gives it: sensor_id and
        // camera_type 1. It then leads to IdentifyFlowerAct, whose confirm button starts the
        // result screen. Adding there binds the new plant to that sensor, which the test sees as
        // sensor.plantId becoming non-empty.
        val sensor = stick()
        // the camera as a flower stick's binding dialog opens it (DevicesTest goes there from the stick list)
        val camera: CameraAct = AppRun.open(Intent(RuntimeEnvironment.getApplication(), CameraAct::class.java)
            .putExtra("BUNDLE_KEY", Bundle().apply { putString("sensor_id", sensor.id); putInt("camera_type", 1) }))
        camera(camera, 0x7E57C2)
        val confirm: IdentifyFlowerAct = AppRun.open(started(IdentifyFlowerAct::class.java))
        confirm.findViewById<View>(R.id.btnConfirm).performClick()
        val result = result(confirm)
        assertEquals("薰衣草", name(result))
        result.findViewById<View>(R.id.btn_recognize_flower_result).performClick()
        AppRun.waitUntil { sensor.plantId.isNotEmpty() }
        val plant = server.data.plantById(sensor.plantId)!!
        assertEquals("薰衣草", plant.name)
        assertEquals(sensor.id, plant.sensorId)
        AppRun.waitUntil { confirm.isFinishing }
    }

    /** The confirm screen with an album picture, as the flower stick's screen opens it. */
    private fun confirmScreen(rgb: Int, bundle: Bundle): IdentifyFlowerAct {
        // Writes the photo to album.jpg in the files dir and puts its path under photo_path in the
        // caller's bundle. It then opens IdentifyFlowerAct with that bundle under BUNDLE_KEY.
        val path = File(RuntimeEnvironment.getApplication().filesDir, "album.jpg").apply { writeBytes(photo(rgb)) }.path
        bundle.putString("photo_path", path)
        return AppRun.open(Intent(RuntimeEnvironment.getApplication(), IdentifyFlowerAct::class.java).putExtra("BUNDLE_KEY", bundle))
    }
}
