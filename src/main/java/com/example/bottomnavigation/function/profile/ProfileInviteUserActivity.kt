/*
 * Shows the user's invite points, lets them type or paste a six-character invite code to claim
 * points, and shares an invite web page through the WeChat SDK. On each resume the clipboard is
 * read on the UI thread, and any text after a fixed prefix is kept in mClipData. That value
 * prefills the code dialog when it is at least six characters long. The six code boxes write into
 * inviteChar1 to inviteChar6, and getMorePoints joins them and sends them. The reply opens a
 * success dialog, or a failure dialog whose button leads to the share sheet. The activity is the
 * click listener for its own image buttons and for the buttons inside both bottom dialogs, so
 * onClick routes them all by view id.
 */
package com.example.bottomnavigation.function.profile

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.dialog.CommonDrawDialog
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetInvitePointsParam
import com.example.bottomnavigation.param.SetUserInviteParam
import com.example.bottomnavigation.utils.ClipBoardUtil
import com.example.bottomnavigation.utils.ToastShow
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools

class ProfileInviteUserActivity : ToolBarActivity() {

    /**
     * Set only by getPointsOK or getPointsNotOK, so hideDialog checks isInitialized before
     * dismissing.
     */
    private lateinit var commonDialog: CommonDrawDialog
    private val TAG = "ProfileInviteUser"

    /**
     * One field per code box, each holding that box's full text. getMorePoints concatenates them
     * in order and empty boxes add nothing, so two filled boxes send a two-character code.
     */
    private var inviteChar1 = ""
    private var inviteChar2 = ""
    private var inviteChar3 = ""
    private var inviteChar4 = ""
    private var inviteChar5 = ""
    private var inviteChar6 = ""

    /**
     * Code taken from the clipboard. It is only overwritten when the clipboard text holds the
     * prefix, so an older code stays after the clipboard changes to other text.
     */
    private var mClipData = ""

    /**
     * Code-entry dialog, rebuilt on each showSelectDialog call; hideSelectDialog dismisses
     * whichever instance was built last.
     */
    private lateinit var dlgWait: Dialog
    /**
     * Share sheet, rebuilt on each showSelectDialog2 call and dismissed after either WeChat share
     * button is pressed.
     */
    private lateinit var bottomDialog: Dialog

    /**
     * Root view of the code-entry dialog, inflated without a parent and sized in showSelectDialog.
     */
    private lateinit var cv: View

    /**
     * Created and registered in onCreate with the same app id. startShare relies on it, so no
     * share can run before onCreate.
     */
    lateinit var apiWx: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this layout in place.
        setContentView(R.layout.activity_profile_invite_user)
        super.onCreate(savedInstanceState)

        apiWx = WXAPIFactory.createWXAPI(this, GlobalValues.APPID, true)
        apiWx.registerApp(GlobalValues.APPID)

        setTitle("用户邀请")
        // Starts the points request; its result fills tv_invite_point later, from the callback.
        initData()

        val ivFillInTheInviteCode = findViewById<ImageView>(R.id.iv_fill_in_the_invite_code)
        // The activity itself is the listener; onClick tells the buttons apart by id.
        ivFillInTheInviteCode.setOnClickListener(this)

        val ivInviteNow = findViewById<ImageView>(R.id.iv_invite_now)
        ivInviteNow.setOnClickListener(this)
    }

    private fun initData() {
        // 获取邀请积分
        getInvitePoint()
    }

    /**
     * Fetches the invite points and puts the reply string as-is into tv_invite_point. On failure
     * only a short toast with the error message is shown, and the text view keeps its old value.
     */
    private fun getInvitePoint() {
        val model = GetInvitePointsParam()
        val self = this
        HttpRequest.httpGet(self, model, object : ResponseCallBack {
            override fun onSuccess(response : String) {
                val tvInvitePoint = findViewById<TextView>(R.id.tv_invite_point)
                tvInvitePoint.text = response
            }

            override fun onFail(code : Int,  errorMessage : String) {
                val strError = errorMessage
                val toast = Toast.makeText(self, strError, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     * Keeps everything after the first prefix as the candidate invite code, including any trailing
     * text such as a newline.
     */
    private fun handleClipData(content : String)
    {
        if (content.indexOf("huajiangcopy:")!=-1){
            // 取 "huajiangcopy:" 前缀之后的邀请码
            val iLen = content.length
            // 13 is the length of "huajiangcopy:", so for "huajiangcopy:AB12CD" the code becomes
            // "AB12CD". The code is cut right after where indexOf found the prefix, so text before
            // the prefix is skipped.
            mClipData = content.substring(content.indexOf("huajiangcopy:") + 13, iLen)
            Log.i(TAG, "invite code: $mClipData")
        }
    }

    /**
     * The read is posted to the decor view, so it runs on the UI thread after onResume has
     * returned rather than inside it.
     */
    private fun getClipboardData() {
        val self = this
        val window = getWindow()
        window.getDecorView().post(Runnable {
            val str = ClipBoardUtil.paste()
            Log.i(TAG, "clip content = $str")
            self.handleClipData(str)
        })
    }

    /**
     * Running on every resume picks up a code copied in another app before the user came back to
     * this screen.
     */
    override fun onResume() {
        super.onResume()
        getClipboardData()
    }

    /**
     * Handles clicks from this screen and from views inside both bottom dialogs, since those
     * dialogs also set this activity as their listener.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_fill_in_the_invite_code -> {
                fillInTheInviteCode()
            }
            R.id.iv_invite_now -> {// 立即邀请
                inviteNow()
            }
            R.id.iv_get_points -> {// 领取积分
                getMorePoints()
            }
            R.id.tv_fill_in_code_cancel ->{// 取消
                hideSelectDialog()
            }
            R.id.iv_title_bar_back -> { // 返回上一级
                // The unchanged launch intent is returned with RESULT_OK before the screen closes.
                setResult(RESULT_OK, this.intent)
                finish()
            }
            R.id.iv_forward_add_fav ->{
                addToFav()
            }
            R.id.iv_forward_wechat ->{  // 微信好友转发
                forwardByWechat()
            }
            R.id.iv_forward_wechat_friends -> { // 微信朋友圈转发
                forwardByWechatFriends()
            }
            R.id.iv_forward_qq -> {     // QQ转发
                forwardByQQ()
            }

        }
    }

    /**
     * Sends the six joined characters. On success it closes the code dialog before the success
     * dialog appears. On failure the code dialog stays open under the failure dialog, whose button
     * closes it.
     */
    private fun getMorePoints() {
        var str = inviteChar1 + inviteChar2 + inviteChar3 + inviteChar4 + inviteChar5 + inviteChar6
        Log.i(TAG, "invite code : $str")
        val param = SetUserInviteParam()
        param.inviteCode = str
        val self = this
        HttpRequest.httpGet(self, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                hideSelectDialog()
                self.getPointsOK()
            }

            override fun onFail(code: Int, errorMessage: String) {// 获得分值失败
                val strError = errorMessage
                Log.e(TAG, "onFail: $strError")
                self.getPointsNotOK(strError)
            }

        })
    }

    private fun fillInTheInviteCode(){
        showSelectDialog()
    }

    private fun inviteNow(){
        showSelectDialog2()
    }

    /**
     * Scene 0 is the SDK's chat-session scene. The share sheet is closed right after the request
     * is handed to the SDK, or after the not-installed toast.
     */
    private fun forwardByWechat() {
        startShare(0)
        hideSelectDialog2()
    }

    /**
     * Scene 1 is the SDK's timeline scene; otherwise this works the same as forwardByWechat.
     */
    private fun forwardByWechatFriends() {
        startShare(1)
        hideSelectDialog2()
    }

    private fun forwardByQQ() {

    }

    private fun addToFav() {

    }

    /**
     * Builds a new share sheet each time, anchored to the bottom of the screen; tapping outside
     * cancels it.
     */
    private fun showSelectDialog2()
    {
        bottomDialog = Dialog(this.context, R.style.BottomDialog)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_bottom_forward_four_ways2, null)

        bottomDialog.setContentView(contentView)
        val ivF1: ImageView = contentView.findViewById<View>(R.id.iv_forward_add_fav) as ImageView
        val ivF2: ImageView = contentView.findViewById<View>(R.id.iv_forward_wechat) as ImageView
        val ivF3: ImageView = contentView.findViewById<View>(R.id.iv_forward_wechat_friends) as ImageView
        val ivF4: ImageView = contentView.findViewById<View>(R.id.iv_forward_qq) as ImageView

        ivF1.setOnClickListener(this)
        ivF2.setOnClickListener(this)
        ivF3.setOnClickListener(this)
        ivF4.setOnClickListener(this)

        // The view got its layout params when setContentView added it, so reading them must follow
        // that call. The width is the screen width minus 1 dp: on a 1080-pixel screen at density 3
        // that is 1077 pixels.
        val layoutParams: ViewGroup.MarginLayoutParams =
            contentView.getLayoutParams() as ViewGroup.MarginLayoutParams
        layoutParams.width = this.resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.setLayoutParams(layoutParams)
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    private fun hideSelectDialog2() {
        bottomDialog.dismiss()
    }

    /**
     * type is passed straight through as the request scene. Nothing is sent when the WeChat client
     * is missing; the user only sees a toast.
     */
    private fun startShare(type : Int) {
        if (!apiWx.isWXAppInstalled) {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
            return
        }
        val webpage = WXWebpageObject()
        // Appends the logged-in user's id to the page address, so each user shares their own link.
        val url = "http://share.example/invite.aspx?id=" + GlobalValues.userLoginId
        Log.i(TAG, "startShare: url = $url")
        webpage.webpageUrl = url

        val msg = WXMediaMessage(webpage)
        msg.title = "邀请好友赚积分"
        msg.description = "花将是一款集智能识别花草、养花问题解答、花草知识、社交和相关资讯为一体的移动端产品。"

        // The app icon bitmap is converted to bytes to serve as the message thumbnail.
        val thumb = BitmapFactory.decodeResource(this.resources, R.drawable.ic_android_icon)
        msg.thumbData = FileTools.convertToBytes(thumb)

        val req = SendMessageToWX.Req()
        req.message = msg
        req.scene = type
        apiWx.sendReq(req)
    }

    /**
     * Guarded because commonDialog exists only after a points request has answered.
     */
    private fun hideDialog()
    {
        if (::commonDialog.isInitialized) {
            commonDialog.dismiss()
        }
    }

    /**
     * Both button types just close the dialog, and tapping outside does not dismiss it.
     */
    private fun getPointsOK()
    {
        commonDialog = CommonDrawDialog.getDialog("领取成功", "您已成功领取300积分\n您的好友也将同步获得300积分");
        commonDialog.setPositive("知道了", CommonDrawDialog.GET_POINTS_OK);
        commonDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack {
            override fun onCallBack(view: View?, type: Int) {
                if (type == CommonDrawDialog.GET_POINTS_OK) {
                    hideDialog()
                } else {
                    hideDialog()
                }
            }
        })
            .setOutCancel(false)
            .show(getSupportFragmentManager());
    }

    /**
     * The server's error text heads the message. The positive button closes this dialog and the
     * code dialog, then opens the share sheet; any other type only closes this dialog.
     */
    private fun getPointsNotOK(errorMessage: String)
    {
        commonDialog = CommonDrawDialog.getDialog("领取失败", "$errorMessage\n\n邀请好友来获得更多积分吧");
        commonDialog.setPositive("立即邀请", CommonDrawDialog.GET_POINTS_NOT);
        commonDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack {
            override fun onCallBack(view: View?, type: Int) {
                if (type == CommonDrawDialog.GET_POINTS_NOT) {
                    hideDialog()
                    hideSelectDialog()
                    showSelectDialog2()
                } else {
                    hideDialog()
                }
            }
        })
            .setOutCancel(false)
            .show(getSupportFragmentManager());
    }

    /**
     * Builds a new code-entry dialog each time. Outside taps do not close it, unlike the share
     * sheet.
     */
    private fun showSelectDialog(){

        dlgWait = Dialog(getContext(), R.style.BottomDialog)
        cv = LayoutInflater.from(context).inflate(R.layout.dialog_fill_in_invite_code, null)
        dlgWait.setContentView(cv)

        val tvCancel : TextView = cv.findViewById<View>(R.id.tv_fill_in_code_cancel) as TextView
        val ivGetPoint : ImageView = cv.findViewById<View>(R.id.iv_get_points) as ImageView

        val ev1 : EditText = cv.findViewById<View>(R.id.ev_1) as EditText
        val ev2 : EditText = cv.findViewById<View>(R.id.ev_2) as EditText
        val ev3 : EditText = cv.findViewById<View>(R.id.ev_3) as EditText
        val ev4 : EditText = cv.findViewById<View>(R.id.ev_4) as EditText
        val ev5 : EditText = cv.findViewById<View>(R.id.ev_5) as EditText
        val ev6 : EditText = cv.findViewById<View>(R.id.ev_6) as EditText

        tvCancel.setOnClickListener(this)
        ivGetPoint.setOnClickListener(this)

        // 剪贴板中有邀请码时自动填入
        if (mClipData.length >= 6) {
            // Only a clipboard code with at least six characters prefills the boxes; a shorter
            // code such as "abc" is not used. Characters beyond
            // the sixth are ignored.
            val inviteCode = mClipData.toList()
            // Prefill happens before the watchers are attached, so setting the box text below
            // fires no watcher, and the fields must be filled directly here.
            inviteChar1 = inviteCode[0].toString()
            inviteChar2 = inviteCode[1].toString()
            inviteChar3 = inviteCode[2].toString()
            inviteChar4 = inviteCode[3].toString()
            inviteChar5 = inviteCode[4].toString()
            inviteChar6 = inviteCode[5].toString()

            ev1.text = Editable.Factory.getInstance().newEditable(inviteChar1)
            ev2.text = Editable.Factory.getInstance().newEditable(inviteChar2)
            ev3.text = Editable.Factory.getInstance().newEditable(inviteChar3)
            ev4.text = Editable.Factory.getInstance().newEditable(inviteChar4)
            ev5.text = Editable.Factory.getInstance().newEditable(inviteChar5)
            ev6.text = Editable.Factory.getInstance().newEditable(inviteChar6)
        }

        // Each watcher copies its box's whole text into the matching field. Once the box is
        // non-empty, it moves focus to the next box; deleting text does not move focus back.
        ev1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar1 = ev1.text.toString()
                if (inviteChar1.isNotEmpty()) {
                    ev2.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}

        })

        ev2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar2 = ev2.text.toString()
                if (inviteChar2.isNotEmpty()) {
                    ev3.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}

        })

        ev3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar3 = ev3.text.toString()
                if (inviteChar3.isNotEmpty()) {
                    ev4.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}

        })

        ev4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar4 = ev4.text.toString()
                if (inviteChar4.isNotEmpty()) {
                    ev5.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}

        })

        ev5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar5 = ev5.text.toString()
                if (inviteChar5.isNotEmpty()) {
                    ev6.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}

        })

        // The last box has no next box, so its watcher only stores the text.
        ev6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inviteChar6 = ev6.text.toString()
            }

            override fun afterTextChanged(s: Editable) {}

        })

        // Same sizing as the share sheet: full screen width minus 1 dp, with a 1 dp bottom margin.
        val layoutParams : ViewGroup.MarginLayoutParams = cv.getLayoutParams() as ViewGroup.MarginLayoutParams
        layoutParams.width = this.resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        cv.setLayoutParams(layoutParams)

        dlgWait?.setCanceledOnTouchOutside(false)
        dlgWait?.window?.setGravity(Gravity.BOTTOM)

        dlgWait?.show()
    }

    /**
     * Reached from the cancel button, after a successful claim, and from the failure dialog's
     * button. dlgWait is set by then, because the buttons that lead here live in that dialog.
     */
    private fun hideSelectDialog(){
        dlgWait?.dismiss()
    }
}
