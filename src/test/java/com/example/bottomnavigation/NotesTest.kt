/*
 * Robolectric tests that drive the app's plant notes screens against a fresh BackendServer, then
 * check both what the screens show and what the server recorded. setUp must run first because
 * every helper reads server and user. tearDown stops the server, signs out and resets
 * GlobalValues.gQuestId, so a value left by one test is not seen by the next. Each test writes its
 * starting data straight to the server with reply, call and notebook, which post the same form
 * operations the app posts. The app is then walked through notesPage, timeline, next and press,
 * and results are read back through NotesOps and server.requests.
 */
package com.example.bottomnavigation

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Typeface
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.plantinfo.PlantGrowNoteActivity
import com.example.bottomnavigation.function.plantinfo.PlantGrowNoteDetailActivity
import com.example.bottomnavigation.function.plantinfo.PlantGrowNoteEditActivity
import com.example.bottomnavigation.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import richedittext.view.RichEditText
import stubserver.BackendServer
import stubserver.Data
import stubserver.NotesOps
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.net.URLEncoder
import javax.imageio.ImageIO

/** D: plant notes: notebooks, a plant's note timeline, writing, reading, editing, deleting, sharing. */
@RunWith(RobolectricTestRunner::class)
class NotesTest {
    private lateinit var server: BackendServer
    private lateinit var user: Data.User
    /**
     * Reads the same server as the app, so tests can see the notebooks and notes the app has
     * written.
     */
    private lateinit var notes: NotesOps
    /**
     * A getter rather than a stored value, so it is looked up on each read and needs no setup
     * order.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The server must exist before signIn and NotesOps.of, which both take it.
        server = AppRun.startServer()
        user = AppRun.signIn(server)
        notes = NotesOps.of(server)
    }

    @After
    fun tearDown() {
        AppRun.stop(server)
        AppRun.signOut()
        GlobalValues.gQuestId = ""
    }

    /** An operation called as the app calls it, for the data a test starts from. */
    private fun reply(op: String, vararg fields: Pair<String, String>): com.google.gson.JsonObject {
        // Builds a form body with the operation code as a prefix, then each field, then the user's
        // id and token last. Values are URL-encoded as UTF-8 and keys are written as given. For
        // example, reply("X", "name" to "a b") posts
        // operationCode=X&name=a+b&userId=…&userToken=…, because URLEncoder writes a space as a
        // plus sign.
        val body = (fields.toList() + listOf("userId" to user.id, "userToken" to user.token))
            .joinToString("&", "operationCode=$op&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        // Every operation goes to the same mobile.ashx endpoint, and the operation code in the
        // body chooses what it does.
        val http = URL(server.url() + "/mobile.ashx").openConnection() as java.net.HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        // The body is written, and its stream closed by use, before inputStream is read, which
        // completes the exchange.
        http.outputStream.use { it.write(body.toByteArray()) }
        // The whole answer is read as text and parsed as a JSON object, so an answer that is not a
        // JSON object throws here.
        return com.google.gson.JsonParser().parse(http.inputStream.reader().readText()).asJsonObject
    }

    /**
     * Returns resultMsg as plain text when it is a string or number, and as JSON text when it is
     * an object or array, so callers can take an id straight from it.
     */
    private fun call(op: String, vararg fields: Pair<String, String>): String =
        reply(op, *fields)["resultMsg"].let { if (it.isJsonPrimitive) it.asString else it.toString() }

    private fun notebook(plant: Data.Plant, vararg html: String): String {
        // Creates an empty notebook named after the plant; its answer is the new notebook's id.
        val id = call("AddPlantDiaryNote", "plantId" to plant.id, "image" to "", "name" to plant.name)
        // Each HTML string becomes one note, in the order given, escaped by
        // GlobalValues.stringToUnicode as the app escapes note content. With no strings the
        // notebook stays empty.
        for (h in html) call("AddPlantDiary", "noteId" to id, "content" to GlobalValues.stringToUnicode(h), "firstPictureUrl" to "")
        return id
    }

    /** The app from its start to the home tab's plant notes page, its notebooks loaded. */
    private fun notesPage(tiles: Int): MainActivity {
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        // Switches the home tab to its notes page, which loads the notebooks from the server.
        main.findViewById<View>(R.id.rb_home_note).performClick()
        // The grid always holds one tile more than there are notebooks: no notebook gives 1, one
        // notebook gives 2.
        AppRun.waitUntil { tiles(main).adapter?.itemCount == tiles }
        return main
    }

    /**
     * Measuring and laying out the RecyclerView makes it create and bind its child views, which
     * getChildAt needs. It is redone on every call so the children match the adapter's latest
     * data; 1000 by 3000 fits every tile these tests use.
     */
    private fun tiles(main: Activity) = main.findViewById<RecyclerView>(R.id.rv_notebook)
        .apply { measure(0, 0); layout(0, 0, 1000, 3000) }

    /**
     * Same as tiles, for any list, with a taller 5000 box for timelines and pickers.
     */
    private fun rows(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)
        .apply { measure(0, 0); layout(0, 0, 1000, 5000) }

    /**
     * Takes the next intent started from that activity, which removes it from the queue, and opens
     * it; T comes from the type the caller declares.
     */
    private fun <T : Activity> next(from: Activity): T = AppRun.open(shadowOf(from).nextStartedActivity)

    /** Presses that button of the dialog shown last. */
    private fun press(text: String, dialog: Dialog = ShadowDialog.getLatestDialog()) {
        // Searches the view tree depth first for a Button whose text equals the given text
        // exactly. The first match in child order wins, and null comes back when there is none.
        fun find(v: View): Button? = if (v is Button && v.text == text) v else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        // The dialog default is read when press is called, so it is the dialog shown just before;
        // if the button is missing, the !! throws and fails the test.
        find(dialog.window!!.decorView)!!.performClick()
    }

    private fun panel(editor: Activity, button: String) {
        // The style panel's first child is the row of buttons. Every child of that row is taken as
        // a TextView, and the first with matching text is clicked: "B" toggles bold and "图片"
        // starts a picture pick.
        val row = (editor.findViewById<ViewGroup>(R.id.fontStylePanel)).getChildAt(0) as ViewGroup
        (0 until row.childCount).map { row.getChildAt(it) as TextView }.first { it.text == button }.performClick()
    }

    private fun type(editor: Activity, text: String) {
        val field = editor.findViewById<RichEditText>(R.id.richEditText)
        // Inserts into the field's Editable at the cursor instead of replacing the whole text, so
        // what is already there stays. selectionEnd is -1 when there is no selection; it is
        // coerced to 0, which puts the text at the start.
        field.text.insert(field.selectionEnd.coerceAtLeast(0), text)
    }

    private fun timeline(main: MainActivity, tile: Int, notes: Int): PlantGrowNoteActivity {
        // Tapping a tile's image opens that notebook's timeline.
        tiles(main).getChildAt(tile).findViewById<View>(R.id.image).performClick()
        val timeline: PlantGrowNoteActivity = next(main)
        // notes is the number of note rows expected once the timeline has loaded.
        AppRun.waitUntil { rows(timeline, R.id.rv_grow_note).adapter?.itemCount == notes }
        return timeline
    }

    @Test
    fun d1d2StartANotebookForAPlantOfMyGalleryThenBrowseIt() {
        server.data.addPlant(user, "绿萝")
        val main = notesPage(1)
        // With no notebook yet, the tip line is shown; further down it is hidden once a notebook
        // exists.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.line_show_tip).visibility)
        tiles(main).getChildAt(0).findViewById<View>(R.id.image).performClick() // 新增
        val picker: Activity = next(main)
        // The picker's list reaches 2 rows for the one plant in the gallery, and the plant name in
        // row 1 is tapped to choose it.
        AppRun.waitUntil { rows(picker, R.id.rv_not_bind_hualang_list).adapter?.itemCount == 2 }
        rows(picker, R.id.rv_not_bind_hualang_list).getChildAt(1).findViewById<View>(R.id.tv_not_bind_plant_name).performClick()
        press("确认")
        // peekNextStartedActivity looks without taking, so next(picker) below still gets the
        // editor's intent. The wait is needed because the editor starts only after the confirm is
        // handled.
        AppRun.waitUntil { shadowOf(picker).peekNextStartedActivity() != null }
        val editor: PlantGrowNoteEditActivity = next(picker)
        // The editor's title is the plant's name followed by 笔记.
        assertEquals("绿萝笔记", editor.findViewById<TextView>(R.id.tv_note_title).text)
        type(editor, "新叶子长出来了")
        editor.findViewById<View>(R.id.iv_commit).performClick()
        // The new notebook and its first note must be on the server before the notes page is
        // checked.
        AppRun.waitUntil { notes.notebooks.singleOrNull()?.notes?.size == 1 }
        AppRun.waitUntil { tiles(main).adapter!!.itemCount == 2 }
        assertTrue(AppRun.texts(main).contains("绿萝"))
        assertEquals(View.GONE, main.findViewById<View>(R.id.line_show_tip).visibility)
        // The server keeps content escaped. unicode2String undoes that, and plain typed text comes
        // back with no markup.
        assertEquals("新叶子长出来了", GlobalValues.unicode2String(notes.notebooks[0].notes[0].content))
    }

    @Test
    fun deleteANotebookAfterConfirming() {
        notebook(server.data.addPlant(user, "绿萝"), "第一天")
        val main = notesPage(2)
        // A long press on a notebook's image asks for confirmation before deleting.
        tiles(main).getChildAt(0).findViewById<View>(R.id.image).performLongClick()
        press("取消")
        assertEquals(1, notes.notebooks.size)
        tiles(main).getChildAt(0).findViewById<View>(R.id.image).performLongClick()
        press("确认")
        // After the confirmed delete, the server has no notebook and the grid is back to its
        // single tile.
        AppRun.waitUntil { notes.notebooks.isEmpty() && tiles(main).adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.line_show_tip).visibility)
    }

    @Test
    fun d4d6ReadATimelineThenANoteEditItAndDeleteIt() {
        // The second note holds HTML, which the timeline and the detail must render rather than
        // show as tags.
        notebook(server.data.addPlant(user, "绿萝"), "浇了水", "<b>开花</b>了")
        val timeline = timeline(notesPage(2), 0, 2)
        assertEquals("绿萝笔记", timeline.findViewById<TextView>(R.id.tv_note_name).text)
        // Rows are newest first, so the second note added is row 0, and its bold tags are gone
        // from the shown text.
        assertEquals(listOf("开花了", "浇了水"), (0..1).map {
            rows(timeline, R.id.rv_grow_note).getChildAt(it).findViewById<TextView>(R.id.tv_note_content).text.toString() })

        rows(timeline, R.id.rv_grow_note).getChildAt(0).findViewById<View>(R.id.tv_note_content).performClick()
        val note: PlantGrowNoteDetailActivity = next(timeline)
        val shown = note.findViewById<RichEditText>(R.id.re_content).text
        assertEquals("开花了", shown.toString())
        // The bold markup survives as a single StyleSpan over the first two characters, 开花.
        assertEquals(Typeface.BOLD, shown.getSpans(0, 2, StyleSpan::class.java).single().style)

        note.findViewById<View>(R.id.iv_note_edit).performClick()
        val editor: PlantGrowNoteEditActivity = next(note)
        assertEquals("修改笔记", editor.findViewById<TextView>(R.id.tv_note_title).text)
        val field = editor.findViewById<RichEditText>(R.id.richEditText)
        // Moving the cursor to the end makes type append, so the edit adds to the existing text.
        field.setSelection(field.length())
        type(editor, "，很香")
        editor.findViewById<View>(R.id.iv_commit).performClick()
        // Timeline row 0 is the server's notes[1], the later of the two, so that is the note being
        // edited. The object is read once and its content polled until the change arrives.
        val edited = notes.notebooks[0].notes[1]
        // The saved content keeps the original bold markup and has the new text after it.
        AppRun.waitUntil { GlobalValues.unicode2String(edited.content) == "<b>开花</b>了，很香" }
        AppRun.waitUntil { note.findViewById<RichEditText>(R.id.re_content).text.toString() == "开花了，很香" }
        // the timeline reloads too: its answer is in before the delete reloads it again
        AppRun.waitUntil { rows(timeline, R.id.rv_grow_note).getChildAt(0).findViewById<TextView>(R.id.tv_note_content).text.toString() == "开花了，很香" }

        // Deleting from the detail screen also asks first. The confirm closes the detail and
        // leaves one note, both on the server and in the timeline.
        note.findViewById<View>(R.id.iv_note_delete).performClick()
        press("确认")
        AppRun.waitUntil { note.isFinishing && notes.notebooks[0].notes.size == 1 }
        AppRun.waitUntil { rows(timeline, R.id.rv_grow_note).adapter!!.itemCount == 1 }
    }

    @Test
    fun writeANoteInBoldWithAPictureThroughTheStorage() {
        // The notebook has no notes, so the timeline starts empty and notebook() sent no
        // AddPlantDiary.
        notebook(server.data.addPlant(user, "月季"))
        val timeline = timeline(notesPage(2), 0, 0)
        timeline.findViewById<View>(R.id.iv_add_note).performClick()
        val editor: PlantGrowNoteEditActivity = next(timeline)
        // Since notebook() sent no AddPlantDiary either, a count above zero could only come from
        // this commit.
        editor.findViewById<View>(R.id.iv_commit).performClick()
        assertEquals(0, server.requests.count { it.get("operationCode") == "AddPlantDiary" }) // empty: not sent

        // Bold is switched on before the text and off after it, so only 第一朵花 is bold.
        panel(editor, "B")
        type(editor, "第一朵花")
        panel(editor, "B")
        // The picker result will point to this real 40 by 30 JPEG file in the app's cache.
        val photo = File(app.cacheDir, "rose.jpg")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // The storage permissions are granted before the picture button is tapped, so that tap
        // goes on to start the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        panel(editor, "图片")
        // The picture button started an activity for a result, and its intent is taken so the
        // result can be answered against it.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Answering with the file's Uri is how the choice of that picture reaches the editor.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        type(editor, "红色的")
        editor.findViewById<View>(R.id.iv_commit).performClick()

        AppRun.waitUntil { notes.notebooks[0].notes.size == 1 }
        val note = notes.notebooks[0].notes[0]
        // The note's img src is the address of the uploaded picture; the first match is used.
        val url = Regex("<img src=\"([^\"]+)\">").find(note.content)!!.groupValues[1]
        assertEquals(url, note.firstPictureUrl)
        // Its host is the storage bucket the app uploads pictures to.
        assertTrue(url, url.startsWith("https://notebucket.oss-cn-hangzhou.aliyuncs.com/"))
        // The server's storage holds an object named by the address's last path segment, which
        // shows the upload took place.
        assertTrue(server.data.objects.containsKey(url.substringAfterLast("/")))
        // Decoded, the content is the bold text, a line break, the picture, another break, then
        // the plain text typed after it.
        assertEquals("<b>第一朵花</b><br><img src=\"$url\"><br>红色的", GlobalValues.unicode2String(note.content))
        AppRun.waitUntil { rows(timeline, R.id.rv_grow_note).adapter?.itemCount == 1 }
        assertEquals("3", server.last("DoQuest")?.get("questId")) // the points task
    }

    /** The WeChat app, signed as the SDK checks. */
    private fun installWeChat() {
        // WX_APP_SIGNATURE is a private static field of the SDK class. Reflection reaches it, and
        // get takes null because no instance is needed.
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        field.isAccessible = true
        // Registering com.tencent.mm with that signature lets the SDK's check for an installed app
        // pass, and the WeChat share depends on that check.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(field.get(null) as String))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    @Test
    fun shareChosenNotesToWeChat() {
        notebook(server.data.addPlant(user, "绿萝"), "浇了水", "开花了")
        val timeline = timeline(notesPage(2), 0, 2)
        timeline.findViewById<View>(R.id.iv_share).performClick()
        // With no row ticked, tapping share only shows a toast.
        timeline.findViewById<View>(R.id.tv_share).performClick()
        assertEquals("请选择分享条目", ShadowToast.getTextOfLatestToast())
        // WeChat is installed only after the empty-choice check, so that check does not depend on
        // it.
        installWeChat()
        // Ticking both rows' radio buttons chooses both notes.
        for (row in 0..1) rows(timeline, R.id.rv_grow_note).getChildAt(row).findViewById<View>(R.id.radio_grow_note).performClick()
        timeline.findViewById<View>(R.id.tv_share).performClick()
        // The share dialog's WeChat friends entry starts WeChat.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_forward_wechat_friends).performClick()
        val toWeChat = shadowOf(timeline).nextStartedActivity
        assertEquals("com.tencent.mm", toWeChat.component!!.packageName)
        // The timeline lists notes newest first, so the ids in the link are the server's notes
        // reversed and joined by commas.
        val ids = notes.notebooks[0].notes.reversed().joinToString(",") { it.id }
        // The link is found among the intent's string extras by its page name, not by an extra
        // key.
        val link = toWeChat.extras!!.keySet().map { toWeChat.extras!!.get(it) }.filterIsInstance<String>()
            .first { it.contains("plant_notes.aspx") }
        assertTrue(link, link.endsWith("plant_notes.aspx?ids=$ids"))
        // The same query on the server returns a page holding both notes' texts.
        val page = URL(server.url() + "/plant_notes.aspx?ids=$ids").readText()
        assertTrue(page.contains("浇了水") && page.contains("开花了"))

        // WeChat answers the share: the share counts as the points task
        val entry: WXEntryActivity = AppRun.open(AppRun.weChatAnswers(SendMessageToWX.Resp().apply { errCode = 0 }))
        // WXEntryActivity finishes as soon as it has handled WeChat's answer.
        assertTrue(entry.isFinishing)
        // errCode 0 is a success answer, and it leads the app to send DoQuest with questId 4.
        AppRun.waitUntil { server.last("DoQuest")?.get("questId") == "4" }
    }
}
