package com.example.bottomnavigation

import com.github.kittinunf.fuel.core.FuelManager
import java.util.concurrent.ThreadPoolExecutor
import android.app.Activity
import android.content.ContextWrapper
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.robolectric.RuntimeEnvironment
import android.content.Intent
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import com.example.bottomnavigation.function.main.MainActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.bottomnavigation.function.loginregister.SplashActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import stubserver.Data
import com.example.bottomnavigation.extension.GlobalValues
import java.io.File
import java.net.URL
import java.time.Duration

/** Test helpers: the backend stand-in, the app's start, waiting for answers, reading screens. */
object AppRun {
    /** Starts the stand-in where the setting "server" points the app. */
    fun startServer(): BackendServer = BackendServer().start(URL(System.getProperty("server")).port)

    /** The app's backend requests being sent or answered (Fuel's threads). */
    private val inFlight get() = (FuelManager.instance.executorService as ThreadPoolExecutor).activeCount

    /** Stops the stand-in once the app's requests in flight are answered: a late answer would reach the next test. */
    fun stop(server: BackendServer) {
        val end = System.currentTimeMillis() + 5_000
        while (inFlight > 0 && System.currentTimeMillis() < end) Thread.sleep(10)
        server.stop()
    }

    /** Waits until the app's requests in flight are answered (an answer to an old session may log the user out). */
    fun settle() = waitUntil { inFlight == 0 }

    /** A user of the stand-in, signed in as the login screen leaves the app. */
    fun signIn(server: BackendServer, phone: String = "13800000001", name: String = "阿花"): Data.User {
        val user = server.data.addUser(phone, "secret1", name)
        GlobalValues.userLoginId = user.id
        GlobalValues.userLoginToken = server.data.login(user)
        GlobalValues.bHasLogined = true
        return user
    }

    /** Forgets the signed-in user, as logging out leaves the app. */
    fun signOut() {
        GlobalValues.bHasLogined = false
        GlobalValues.userLoginId = ""
        GlobalValues.userLoginToken = ""
    }

    /** Idles the main looper until done() holds, for at most 20 s (Fuel answers on its own threads). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** What WeChat (a host) hands back after a login or share: resp delivered to the app; returns the intent that starts WXEntryActivity. */
    fun weChatAnswers(resp: BaseResp): Intent {
        val app = RuntimeEnvironment.getApplication()
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + GlobalValues.APPID
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        }
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        assertTrue(MMessageActV2.send(weChat, args))
        return shadowOf(app).nextStartedActivity
    }

    /** Each test's app has a new data folder, but FileProvider keeps the folders it first served: it forgets them here. */
    fun freshFileProvider() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** The phone's camera: writes photo, tagged with how the phone was held, to the file the capture gives it; returns what it wrote. */
    fun photograph(capture: Intent, photo: ByteArray, orientation: Int = ExifInterface.ORIENTATION_NORMAL): ByteArray {
        val taken = File.createTempFile("camera", ".jpg").apply { writeBytes(photo) }
        ExifInterface(taken.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString()); saveAttributes() }
        val output: Uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!
        val written = taken.readBytes()
        RuntimeEnvironment.getApplication().contentResolver.openOutputStream(output)!!.use { it.write(written) }
        return written
    }

    /** Starts the app from SplashActivity, lets the splash pass and returns the intent it starts. */
    fun startApp(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    /** The app from its start, on the me tab. */
    fun meTab(): MainActivity {
        startApp()
        val main: MainActivity = open(startApp())
        main.v<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        return main
    }

    /** Starts the activity that intent names, as the system would. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts of the views shown, in layout order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val texts = ArrayList<String>()
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts.addAll(texts(view.getChildAt(i)))
        return texts
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}

// The screen helpers the tests share.
fun <T : View> Activity.v(id: Int): T = findViewById(id)
fun Activity.click(id: Int) = assertTrue(v<View>(id).performClick())
fun Activity.text(id: Int) = v<TextView>(id).text.toString()
fun <T : Activity> Activity.next(): T = AppRun.open(shadowOf(this).nextStartedActivity)
fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The dialog fragment shown last (CommonDrawDialog, ConfirmAddressDialog, ChooseCityDialog...). */
fun dialog(activity: FragmentActivity): View {
    AppRun.waitUntil { activity.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
    return (activity.supportFragmentManager.fragments.last { it is DialogFragment } as DialogFragment).view!!
}
