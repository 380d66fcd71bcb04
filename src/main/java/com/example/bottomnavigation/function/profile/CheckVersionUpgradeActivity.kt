/*
 * Checks whether a newer build of the running app is on the server and, if the user agrees,
 * downloads and installs it. On creation the activity reads its own version code and name, then
 * posts a query whose JSON reply fills the server version code, name and download URL and sets the
 * button label. Clicks go through onClick: the main button repeats the version comparison, asks
 * for storage write permission on API 23 and later, and opens an upgrade dialog. Confirming that
 * dialog streams the APK to external storage on a background thread and launches the installer
 * only if the APK's signing certificates match the installed app's. The server fields are shared
 * state written by the network callback and read by later clicks; until the reply arrives mVerCode
 * stays 0, so the check reports the app as up to date.
 */
package com.example.bottomnavigation.function.profile

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.NotificationsFragment
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.android.synthetic.main.activity_check_version_upgrade.*
import pub.devrel.easypermissions.EasyPermissions

class CheckVersionUpgradeActivity : ToolBarActivity(), EasyPermissions.PermissionCallbacks
{
    // 获取当前版本号
    private var mCurVerCode:Int = 0
    // 获取服务器版本号
    private var mVerCode : Int = 0
    // 待升级APP的下载URL
    private var mDowloadUrl : String = ""
    // 服务器版本名称
    private var mVerName : String = ""
    // 当前版本名称
    private var mCurVerName : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_check_version_upgrade)

        super.onCreate(savedInstanceState)
        setTitle("检查更新")

        initData()
        initViewAndEvent()
    }

    private fun initData()
    {
        // The installed version is read before the request starts, so the response callback has
        // something to compare against.
        mCurVerCode = getVersionCode()
        mCurVerName = getVersionName()

        getVerInfo()
    }

    private fun initViewAndEvent()
    {
        // The activity is the listener, and onClick below dispatches by view id.
        this.btn_download_version.setOnClickListener(this)
    }

    private fun getVerInfo() {
        try {
            // 使用Fuel(Android网络接口库)向服务器查询最新版本信息
            Fuel.post("http://app.example/mobile.ashx")
                    .body("operationCode=GetAppUpgrade")
                    .response { request, response, result ->
                        // 判断返回结果
                        if (response.statusCode != 200) {
                            // On a non-200 status the server fields keep their defaults and the
                            // button keeps its layout label.
                            GlobalValues.showResponseMsg(response, this)
                        } else {
                            // 成功后，解析返回数据
                            val rootObject = Json(String(response.data))
                            val retVal = rootObject.obj().getString("retVal")
                            // A retVal of "1" is success; any other value goes to the shared error
                            // handler together with the errMsg field.
                            when (retVal) {
                                "1" -> {
                                    val resultMsg = rootObject.obj().getString("resultMsg")
                                    // 成功，取出服务器上的版本号、版本名称和下载地址
                                    val verCode = Json(resultMsg)
                                    mVerCode = verCode.obj().getString("verCode").toInt()
                                    mVerName = verCode.obj().getString("verName")
                                    mDowloadUrl = verCode.obj().getString("downloadUrl")
                                    Log.v(TAG, "verCode: $mVerCode,verName: $mVerName,dnldUrl: $mDowloadUrl")

                                    // 显示当前版本号
                                    this.tv_version_name.setText("version $mCurVerName")

                                    // 判断版本号，决定显示"点我下载更新"或者"当前已是最新版本"
                                    if (mCurVerCode < mVerCode) {
                                        this.btn_download_version.setText("点我更新下载")
                                    } else {
                                        this.btn_download_version.setText("当前已是最新版本")
                                    }
                                }
                                else -> {
                                    // 其他错误，显示错误信息
                                    val errMsg = rootObject.obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, errMsg, this)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            // 发起请求失败时忽略
        }
    }

    /** 检查是否有新版本, 有则申请存储权限并显示升级对话框 */
    fun checkVersion()
    {
        // Re-reads the installed code through the same getVersionCode used for mCurVerCode.
        var getVerCode = getVersionCode()

        // 判断是否需要更新
        if (getVerCode < mVerCode) {
            // Runtime permission requests exist only from API 23; older systems grant it at
            // install, so the dialog opens directly.
            if (Build.VERSION.SDK_INT >= 23) {
                // 检查权限
                if(this.getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "需要获取您的存储权限", "存储权限", PERMISSION_WRITE))
                {
                    // Reached only if the permission was already held. If getPermission has just
                    // requested it, nothing opens now, and because onPermissionsGranted is empty
                    // the user has to tap again after granting.
                    showSelectDialog(mVerName)
                }
            } else {
                showSelectDialog(mVerName)
            }
        } else {
            // Also shown when the server reply has not arrived yet, since mVerCode is still 0.
            ToastShow.showToastDlg("当前已经是最新的版本",this)
        }
    }

    /**获取其他权限*/
    override fun onRequestPermissionsResult(requestCode: Int, permissions:
    Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the write permission is still missing after the request, the user is pointed to
        // system settings.
        if (requestCode == PERMISSION_WRITE) {
            if (!EasyPermissions.hasPermissions(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //如果没有读写权限
                showPermissionDialog("存储权限")
            }
        }
        // Same handling for the read permission, with its own label in the message.
        if (requestCode == PERMISSION_READ) {
            if (!EasyPermissions.hasPermissions(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //如果没有读写权限
                showPermissionDialog("文件读取权限")
            }
        }
    }

    /**当有权限被拒绝时回调*/
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        

    }

    /**当有权限被同意时回调*/
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        

    }

    // Holds the most recent permission help dialog.
    internal var dialog: android.app.AlertDialog? = null
    // Request codes must stay distinct so onRequestPermissionsResult can tell the requests apart.
    private val PERMISSION_CAMERA = 1
    private val PERMISSION_WRITE = 2
    private val PERMISSION_READ = 3

    // The format string receives the permission label as its argument.
    private fun showPermissionDialog(str : String) {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(R.string.help)
        val format = getString(R.string.string_help_text)
        val text = String.format(format, str)
        builder.setMessage(text)
        builder.setNegativeButton(R.string.quit) { dialog, which ->
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.permission_settings) { dialog, which ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Opens this app's details page in system settings, where the permission can be
            // granted by hand.
            intent.data = Uri.parse("package:com.example.bottomnavigation")
            startActivityForResult(intent, NotificationsFragment.REQUEST_CODE_PERMISSIONS_SETTING)
        }
        // Not cancelable, so back and outside taps do nothing and only the two buttons close it.
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()
    }

    // Returns true if the permission is already held. Otherwise it starts an asynchronous request
    // with the rationale and returns false, and the outcome arrives in onRequestPermissionsResult
    // under resultCode.
    private fun getPermission(per: String, rationale: String, title: String, resultCode: Int): Boolean {
        var boo = true
        if (!EasyPermissions.hasPermissions(this, per)) {
            EasyPermissions.requestPermissions(this, rationale, resultCode, per)
            boo = false
        }
        return boo
    }

    // Assigned only in showSelectDialog; the buttons that dismiss it exist only inside that
    // dialog, so hiding always follows a show.
    private lateinit var bottomDialog : Dialog

    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    private fun showSelectDialog(versionNum : String) {
        // A new dialog is built on every call and replaces the previous reference.
        bottomDialog = Dialog(this.context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_gw_upgrade_ver2, null)
        bottomDialog.setContentView(contentView)

        // 取消和确认升级按钮
        val mBtnPhotoAlbum = contentView.findViewById<View>(R.id.btn_cancel2) as TextView
        val mBtnTakeCamera = contentView.findViewById<View>(R.id.btn_upgrade_ok) as TextView
        // 显示版本号
        val mTvVerNum = contentView.findViewById<View>(R.id.tv_upgrade_version) as TextView
        val mTvUpdateContent = contentView.findViewById<View>(R.id.tv_update_content) as TextView
        // Both buttons report to the activity, and onClick separates cancel from upgrade by id.
        mBtnPhotoAlbum.setOnClickListener(this)
        mBtnTakeCamera.setOnClickListener(this)

        // 设置显示升级内容
        mTvUpdateContent.setMovementMethod(ScrollingMovementMethod.getInstance())

        // 显示版本号
        mTvVerNum.text = "V" + versionNum

        // Runs after setContentView has attached the view and given it layout params. Width is the
        // screen minus 80dp: on a 1080 px screen at density 3 that is 1080 − 240 = 840 px, leaving
        // 40dp on each side when centered.
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = (this.resources.displayMetrics.widthPixels - ConvertUtils.dp2px(80f))
        layoutParams.bottomMargin = (ConvertUtils.dp2px(1f))
        contentView.layoutParams = layoutParams
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    // The selection dialog is closed before the progress dialog takes over.
    private fun upgradeOK()
    {
        this.hideSelectDialog()
        this.loadNewVersionProgress()
    }

    private fun showDialogUpdate() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("版本升级")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("发现新版本！请及时更新")
                .setPositiveButton("立即更新") { dialog, which -> loadNewVersionProgress() }
                .setNegativeButton("以后再说", null)
        val dialog = builder.create()
        dialog.show()
    }

    // The progress dialog is created and shown on the calling thread before the worker starts, and
    // it is not cancelable, so the download cannot be dismissed midway.
    private fun loadNewVersionProgress() {
        val uri = mDowloadUrl
        val pd = ProgressDialog(this)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pd.setCancelable(false)
        pd.setMessage("正在下载更新...")
        pd.show()
        // Network and file I/O run off the main thread.
        Thread {
            try {
                val file = getFileFromServer(uri, pd)
                Thread.sleep(3000)
                // A null file means external storage was not mounted; nothing is installed and the
                // dialog just closes.
                file?.let {
                    // Only an APK signed like the running app reaches the installer; anything else
                    // is deleted.
                    if (hasSameSignerAsApp(it)) {
                        installApk(it)
                    } else {
                        Log.v(TAG, "下载的安装包与当前应用签名不一致")
                        it.delete()
                    }
                }
                pd.dismiss()
            } catch (e: Exception) {
                Log.v(TAG,"下载新版本失败: " + e.message)
                pd.dismiss()
                e.printStackTrace()
            }
        }.start()
    }

    // Rejects the file if it cannot be parsed, belongs to another package, or carries no
    // signatures. Certificates are compared as sets, so order does not matter. Archive {A} against
    // installed {A} passes, while {A, B} against {A} fails. The isNotEmpty check stops two empty
    // sets from counting as a match.
    private fun hasSameSignerAsApp(apkFile: File): Boolean {
        val archiveInfo = packageManager.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNATURES)
                ?: return false
        if (archiveInfo.packageName != packageName) return false
        val archived = archiveInfo.signatures ?: return false
        val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                ?: return false
        return archived.isNotEmpty() && archived.toSet() == installed.toSet()
    }

    private fun installApk(apkFile: File) {
        Log.v(TAG,"apkFile:" + apkFile)
        Log.v(TAG,"Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT)
        Log.v(TAG,"Build.VERSION_CODES.N:" + Build.VERSION_CODES.N )
        val intent = Intent("android.intent.action.INSTALL_PACKAGE")

        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //在新的任务栈中启动安装界面
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION //7.0及其以上版本指定该Intent授权类型
            intent.action = Intent.ACTION_VIEW

            //这里的packagename
            var contentUri = FileProvider.getUriForFile(getApplicationContext(),
                    packageName.toString() + ".fileprovider",
                    apkFile)
            Log.v(TAG,"contentUri:" + contentUri)
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive")
        } else {
            // Older systems accept the raw file URI.
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive")
            Log.v(TAG,"Uri.fromFile:" + Uri.fromFile(apkFile))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)

        Log.v(TAG,"android.os.Process.myPid:" + android.os.Process.myPid())
    }

    // Returns null when external storage is not mounted. Otherwise it returns the fully written
    // APK file.
    @Throws(Exception::class)
    fun getFileFromServer(uri: String, pd: ProgressDialog): File? {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val url = URL(uri)
            val conn = url.openConnection() as HttpURLConnection
            // Only the connect phase has a timeout.
            conn.connectTimeout = 5000
            //获取到文件的大小
            pd.max = conn.contentLength
            Log.v(TAG,"pd.max = ${pd.max}")
            val `is` = conn.inputStream
            // A millisecond timestamp prefix gives each download its own file name.
            var fileName = System.currentTimeMillis()
            val file = File(Environment.getExternalStorageDirectory(), fileName.toString() + "updata.apk")
            val fos = FileOutputStream(file)
            val bis = BufferedInputStream(`is`)
            val buffer = ByteArray(1024)
            var len: Int = 0
            var total = 0
            // read returns -1 at end of stream. Each pass writes only the len bytes actually read,
            // up to 1024, and moves progress to the running total; for example, reads of 1024,
            // 1024 and 300 leave progress at 2348.
            while (true) {

                //获取当前下载量
                len = bis.read(buffer)
                if (len == -1) {
                    break
                }
                fos.write(buffer, 0, len)
                total += len
                pd.progress = total

            }
            fos.close()
            bis.close()
            `is`.close()
            return file
        } else {
            return null
        }
    }

    // Unlike getVersionCode, a lookup failure is thrown to the caller here.
    @Throws(Exception::class)
    private fun getVersionName(): String {

        val packageManager: PackageManager = packageManager
        val packageInfo = packageManager.getPackageInfo(packageName, 0)

        return packageInfo.versionName
    }

    // Falls back to 1 if the package lookup fails, so any server code above 1 still offers an
    // update.
    private fun getVersionCode(): Int {
        val packageManager: PackageManager = packageManager
        //获取包的管理者
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            Log.v(TAG,"版本号" + packageInfo.versionCode)
            Log.v(TAG,"版本名" + packageInfo.versionName)
            return packageInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            return 1
        }
    }

    // The main button reruns the full check, including the permission request.
    private fun downloadVersion()
    {
        this.checkVersion()
    }

    companion object {
        val TAG = "update_APP_Kim"
    }

    // The base onClick still runs after the id-specific handling for every click.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel2 -> this.hideSelectDialog()
            R.id.btn_upgrade_ok -> this.upgradeOK()
            R.id.btn_download_version -> this.downloadVersion()
        }
        super.onClick(v)
    }
}
