/*
 * Shows the plants the server returns for a GetPlantList request with type 3, lets the user pick
 * one, and binds it to the sensor whose id came in the "sensor_id" extra. onCreate installs a
 * message handler, then initData resets the shared list and starts the fetch. The fetch callback
 * fills the list with "id+name+bitmap" strings and only then calls initView to build the adapter.
 * A tap on a row opens a confirm dialog, which calls bindPlantAndSensor. On success that method
 * removes the row, signals HomeFragment and then this class's own handler, which calls
 * DeleteActivityApplication.clearActivity(). The handler, RecyclerView, list and sensor id live in
 * the companion object, so they are shared by every instance.
 */
package com.example.bottomnavigation.function.plantinfo

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.autopicture.gui.CPDialog
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.UpdateDeviceAndSensorEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import org.json.JSONObject

class BindingFromHualangListActivity : ToolBarActivity() {

    /**
     * Stays null until the fetch succeeds and initView runs.
     */
    private var mAdapter: KotlinRecycleAdapter?=null

    private val TAG = "notBindHualangList"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_binding_from_hualang_list)
        super.onCreate(savedInstanceState)
        initViewAndEvent()
        initData()
        //增加活动的管理
        DeleteActivityApplication.addActivity(this)
    }

    /**
     * The handler is created on the thread that runs onCreate and stored in the companion, so
     * bindPlantAndSensor can reach it. It acts only on what == 1; any other value is ignored.
     */
    private fun initViewAndEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        mBindingFromHualangMsgHandler=object : Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what==1){
                    Log.i("HandleMSG", TAG+" update UI")
                    //本活动结束
                    DeleteActivityApplication.clearActivity()
                }
            }
        }
    }

    /**
     * Companion fields outlive any single activity instance, so a new launch sees the values left
     * by the previous one.
     */
    companion object{
        var mBindingFromHualangMsgHandler: Handler? = null
        private var mRecyclerView: RecyclerView? = null
        /**
         * Holds one "id+name+bitmapId" string per plant. The adapter keeps a reference to this
         * same list, so removals here are what the RecyclerView shows.
         */
        private var list: ArrayList<String>? = ArrayList()
        /**
         * A launch without the extra keeps whatever id the previous launch stored, not "0".
         */
        private var mSensorId="0"
    }
    private fun initData() {
        val stringExtra:String ?= intent.getStringExtra("sensor_id")
        if (stringExtra!=null){
            mSensorId=stringExtra
        }

        // Without this clear, rows from an earlier launch would still be in the shared list and
        // would appear twice.
        list?.clear()
        getNotBindList("0")
    }


    /**
     * Sends a form-encoded POST with the login id and token, URL-encoded as UTF-8. The list is
     * filled only when the HTTP status is 200 and retVal is "1".
     */
    private fun getNotBindList(lastId:String) {
        try {
            Fuel.post("https://app.plantserver.example/mobile.ashx")
                .body("operationCode=GetPlantList&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                        + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                        + "&type=3"
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, context!!)
                    } else {
                        // Any retVal other than "1" goes to GlobalValues.handleErrMsg together
                        // with the server's errMsg field.
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                // resultMsg holds the plant array as a JSON string. fastjson
                                // parses the array, and each element is parsed again with org.json
                                // to read its fields.
                                val jsonresult = JSONObject(String(response.data)).getString("resultMsg")

                                val jsonArray: JSONArray? = JSON.parseArray(jsonresult)
                                // If the array is null or empty, nothing is added, but initView
                                // still runs and shows an empty list.
                                if (jsonArray!=null){
                                    if (jsonArray.size>0){
                                        for (i in 0..jsonArray.size - 1) { // 遍历 jsonarray 数组，把每一个对象转成 json 对象
                                            val job = jsonArray.get(i).toString()
                                            val pJson =JSONObject(job)
                                            val pId = pJson.getString("id")
                                            val pName = pJson.getString("name")
                                            val pBitmapId = pJson.getString("bitmap")
                                            // For id "12", name "Rose" and bitmap "34", this
                                            // stores "12+Rose+34". onBindViewHolder splits on '+'
                                            // and reads indexes 0 to 2, so the fields are expected
                                            // to contain no '+' of their own.
                                            val str = pId+ "+" + GlobalValues.htmlToString(pName) + "+"+pBitmapId
                                            list!!.add(str)
                                        }
                                    }
                                }

                                // Each successful fetch builds a new adapter over the shared list.
                                initView()
                            }
                            else -> {
                                val errMsg = String(response.data)
                                // The error text is prefixed with a method name taken from the
                                // current stack trace.
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + Json(errMsg).obj().getString("errMsg"), context!!)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Only the back arrow is handled here; every click still goes to super.onClick first.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_back -> {
               finish()
            }
        }
    }
    //与之绑定之后就更新UI
    public fun bindPlantAndSensor(plantId:String, position:Int) {
        try {
            // Binds mSensorId to the chosen plantId under the gateway in
            // GlobalValues.gwIdFromHardware.
            Fuel.post("https://app.plantserver.example/mobile.ashx")
                .body("operationCode=SensorPlantBind&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                        + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                        + "&gatewayId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware,"UTF-8")
                        + "&sensorId=" + URLEncoder.encode(mSensorId,"UTF-8")
                        + "&plantId=" +URLEncoder.encode(plantId,"UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response,this@BindingFromHualangListActivity)
                    } else {
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                // position is the adapter position captured when the row was
                                // bound. For example, with 5 rows and position 1, the list drops
                                // to 4 items and rows 1 to 3 are rebound. Their click listeners
                                // then capture their new positions.
                                list?.removeAt(position)
                                mRecyclerView?.adapter?.notifyItemRemoved(position)
                                mRecyclerView?.adapter?.notifyItemRangeChanged(
                                    position,
                                    list?.size!! - position
                                )
                                //更新UI列表界面
                                val message=Message()
                                message.what=1
                                // The what == 1 message to HomeFragment and the posted event are
                                // sent before this screen is closed.
                                HomeFragment.mHomeMsgHandler?.sendMessage(message)
                                post(UpdateDeviceAndSensorEvent())
                                //通知花棒列表界面关闭
                                val msg=Message()
                                msg.what=1
                                // The what == 1 message to this class's own handler makes it run
                                // DeleteActivityApplication.clearActivity().
                                mBindingFromHualangMsgHandler?.sendMessage(msg)
                            }
                            else -> {
                                val errMsg = String(response.data)
                                GlobalValues.handleErrMsg(
                                    retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + Json(
                                        errMsg
                                    ).obj().getString("errMsg"), this@BindingFromHualangListActivity
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message

        }
    }

    private fun initView() {
        mRecyclerView = findViewById<RecyclerView>(R.id.rv_not_bind_hualang_list)
        val layoutmanager = LinearLayoutManager(this)
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL)
        mRecyclerView?.layoutManager = layoutmanager
        mAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = mAdapter
        // This listener does nothing, but it must be set. Both row click handlers call
        // itemClickListener!!, so a click with no listener would throw outside the try block.
        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })

    }

    /**
     * Receives the same ArrayList object as the activity, so getItemCount follows the activity's
     * removals.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var context = mContext
        private var list: ArrayList<String>? = list
        /**
         * Scratch holder for the split fields, reused by every bind and every click.
         */
        private var s: MutableList<String> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_not_bind_list, parent, false)
            val holder = MyHolder(view)
            return holder
        }

        override fun getItemCount(): Int {
            return list!!.size
        }

        /**
         * s[1] supplies the name and s[2] the image id. A row with fewer than three fields throws,
         * and the exception is only logged.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = (list!![position].split("+")) as MutableList<String>

                holder.plantName.text = s[1]
                val str ="http://app.plantserver.example/image.aspx?id=" +s[2]+"&width=100"+"&height=100"
                Glide.with(context).load(str).into(holder.headImage)

                holder.itemView.findViewById<TextView>(R.id.tv_not_bind_plant_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The row is split again at click time, because by then s may hold another
                        // row's fields from a later bind.
                        itemClickListener!!.onItemClickListener(position)
                        //更新adapter里面的数据
                        s = (list!![position].split("+")) as MutableList<String>
                        gotoBind(s[0], position)
                    }
                })

                holder.itemView.findViewById<RoundImageView>(R.id.iv_not_bind).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        //更新adapter里面的数据
                        s = (list!![position].split("+")) as MutableList<String>
                        gotoBind(s[0], position)
                    }
                })
            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }
        }

        /**
         * Both views are looked up once per holder. A null itemView throws at construction.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var plantName: TextView = itemView!!.findViewById(R.id.tv_not_bind_plant_name) as TextView
            var headImage:ImageView=itemView!!.findViewById(R.id.iv_not_bind) as ImageView
        }

        /**
         * 自定义列表的点击事件，把位置传到主程序就可
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        //设置点击事件
        private var itemClickListener: IKotlinItemClickListener? = null

        /**
         * Must be called before any row is clicked; initView does this right after setting the
         * adapter.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }
        /**
         * 绑定的对话框
         */
        private fun gotoBind(bindSensorOrPlantId:String,listPosition: Int) {
            // The button labelled "取消" sits in the positive slot with no listener. The one
            // labelled "确认" sits in the negative slot and starts the bind. The context cast works
            // only because initView builds the adapter with this activity.
            val dialog = CPDialog(context)
            dialog.setMessage("确定将该植物与花棒绑定？")
            dialog.setCancelable(false)
            dialog.setPositiveButton("取消", null)
            dialog.setNegativeButton(
                "确认",
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (context as BindingFromHualangListActivity).bindPlantAndSensor(bindSensorOrPlantId,listPosition)
                    }
                }
            ).show()

        }

    }
}
