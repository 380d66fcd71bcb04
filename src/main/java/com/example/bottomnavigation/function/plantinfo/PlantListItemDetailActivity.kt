/*
 * Shows one plant's detail screen and routes its six clickable views to actions. The plant id and
 * name come in as intent extras and are kept in mPlantID and the name field. The replace and image
 * actions open other screens with request codes 101 and 2, and onActivityResult matches those
 * codes to handle the reply. Deleting asks for confirmation, posts a form request with the login
 * id, token and plant id, and on success returns RESULT_OK to the caller and finishes.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import org.jetbrains.anko.alert
import java.net.URLEncoder

class PlantListItemDetailActivity : ToolBarActivity() {
    /**
     * 要操作的plant id
     */
    private var mPlantID:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_list_item_detail)
        super.onCreate(savedInstanceState)
        setTitle("植物详情")
        initViewAndEvent()

        // If the extra is missing, mPlantID keeps its initial value, and later requests send that
        // value unchanged.
        var tVal = intent.getStringExtra("plant_id")
        if(tVal != null){
            mPlantID = tVal
        }
        // The same variable is reused for the name; when "plant_name" is absent the field keeps
        // its layout text.
        tVal  =  intent.getStringExtra("plant_name")
        if(tVal != null){
            val et = findViewById<EditText>(R.id.edit_text_plant_name)
            et.text = Editable.Factory.getInstance().newEditable(tVal)
        }
    }

    private fun initViewAndEvent() {
        /**
         * 按钮事件
         */
        findViewById<Button>(R.id.btn_monitor_record).setOnClickListener(this)
        findViewById<Button>(R.id.btn_maintenance_plan).setOnClickListener(this)
        findViewById<Button>(R.id.btn_delete_plant).setOnClickListener(this)
        findViewById<Button>(R.id.btn_replace_plant).setOnClickListener(this)
        /**
         * 点击图像弹出新界面修改设置头像
         */
        findViewById<ImageView>(R.id.img_plant_name).setOnClickListener(this)
        /**
         * 点击文本框弹出修改对话框
         */
        findViewById<EditText>(R.id.edit_text_plant_name).setOnClickListener(this)

    }

    /**
     * 进入监测记录界面
     */
    private fun monitorRecord() {
        startActivity(Intent(this, PlantListItemDetailMonitorRecordActivity::class.java))
    }

    /**
     * 养护计划
     */
    private fun maintenancePlan() {

    }

    /**
     * 删除植物
     */
    private fun deletePlant() {

        // Only the positive button runs the network delete; the negative button just closes the
        // dialog.
        alert(message = "您真的要删除吗？", title = "") {
            positiveButton("确定") {
                deletePlantOper()
            }
            negativeButton("取消") {

            }
        }.show()
    }
    internal  fun deletePlantOper() {
        try{
            // Builds a form body by hand; each value is URL-encoded as UTF-8 so an & or = inside
            // the id or token cannot split into extra fields.
            val params = "operationCode=PlantListDelPlant&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                "&id=" + URLEncoder.encode(mPlantID, "UTF-8")

            val url = "https://app.example/mobile.ashx"
            Fuel.post(url)
                .body(params)
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        // Any status other than 200 is shown through GlobalValues.showResponseMsg
                        // and the JSON body is not read.
                        GlobalValues.showResponseMsg(response, context!!)
                    } else {
                        val jsonObj = Json(String(response.data)).obj()
                        val retVal = jsonObj.getString("retVal")
                        // The server reports success as the string "1" in retVal; any other value
                        // goes to the error branch.
                        if (retVal == "1") {
                            alert(message = "删除成功", title = "") {
                                positiveButton("确定") {
                                    // 设置结果 RESULT_OK 并结束当前界面
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                            }.show()
                        } else {
                            val jsonObj = Json(String(response.data)).obj()
                            val errMsg = jsonObj.getString("errMsg")
                            // Passes the server's retVal and errMsg together so GlobalValues can
                            // decide how to report the failure.
                            GlobalValues.handleErrMsg(retVal, errMsg, context!!)
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }
    /**
     * 更换植物
     */
    private fun replacePlant() {
        /**
         * startActivityForResult 这样方法，不但可以将我们在第一个Activity中的数据
         * 传送到第二个Activity中，还可以将第二个Activity中的返回结果传递到第一个Activity中。
         * 我们需要在第一个Activity中通过startActivityForResult()方法来开启第二个Activity，
         * 并传递一个请求代码，之后在第一个Activity的onAcivityResult()方法中就可以得到返回结果了
         * */
        val intent  = Intent(this, PlantListItemDetailReplacePlantActivity::class.java)
        // The replace screen gets the current id plus type 2, and request code 101 is the value
        // onActivityResult checks for its reply.
        intent.putExtra("plant_id", mPlantID)
        intent.putExtra("type",2)
        startActivityForResult(intent,101)
    }

    /**
     * 修改植物头像
     */
    private fun modifyPlantImage() {
        var intent = Intent(this,ModifyPlantImageActivity::class.java)
        var iv = findViewById<ImageView>(R.id.img_plant_name)
        //获取BitmapDrawable帮助类
        val bitmapDrawable = iv.drawable as BitmapDrawable
        //获取Bitmap实例
        val bitmap = bitmapDrawable.bitmap
        //把要传递的Bitmap对象保存到新的意图中，Bitmap实现了Parcelable接口，因此可以放到putExtra()方法中
        intent.putExtra("bitmap",bitmap)
        // Request code 2 is the value matched by the second branch of onActivityResult.
        startActivityForResult(intent,2)
    }

    /**
     * 封装startActivityForResult()方法，也就是返回到我们开启的第二个界面后来做什么
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        /*resultCode：返回数据所存放的结果，如果是操作成功，一般使用内置常量 RESULT_OK*/
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * 根据请求代码确定从哪一个Activity中返回的，
         * 一个Activity可能会开启另一个Activity时可能用到
         * getIntent()方法获取Intent，
         * */
        when(requestCode){
            101->{
                // The name is updated only when the replace screen finished with RESULT_OK and
                // actually sent a "plant_name" extra.
                if(resultCode == Activity.RESULT_OK){
                      // The name sent back by the replace screen arrives in data.
                      var tVal = data?.getStringExtra("plant_name")
                     if(tVal != null){
                          val et = findViewById<EditText>(R.id.edit_text_plant_name)
                         et.text = Editable.Factory.getInstance().newEditable(tVal)
                     }
                }
            }
            2->{

            }
            else->{

            }
        }
    }

    /**
     *
     * 编辑框 ,修改植物名
     */
    private fun modifyPlantName() {
        alert(message = "您确定修改植物名称吗？", title = "") {
            positiveButton("确定") {
                val wm = this@PlantListItemDetailActivity.windowManager
                // The display height sets the toast's vertical offset: on a 1920 px tall display,
                // height/8 moves it 240 px from the center.
                val height = wm.defaultDisplay.height
                ToastUtils.showLong("show long msg.")
                //自定义toast的位置
                ToastUtils.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, height/8)
            }
            negativeButton("取消") {
                ToastUtils.showShort("show short msg.")
            }
        }.show()
    }

    /**
     * 界面点击事件
     */
    override fun onClick(v: View) {
        // The base class handles the click first; ids not listed in this when fall through and
        // nothing else happens.
        super.onClick(v)
        when(v.id){

            R.id.btn_monitor_record->{
                monitorRecord()
            }
            R.id.btn_maintenance_plan->{
                maintenancePlan()
            }
            R.id.btn_delete_plant->{
                deletePlant()
            }
            R.id.btn_replace_plant->{
                replacePlant()
            }
            R.id.img_plant_name->{
                modifyPlantImage()
            }
            R.id.edit_text_plant_name->{
                modifyPlantName()
            }

        }
    }
}
