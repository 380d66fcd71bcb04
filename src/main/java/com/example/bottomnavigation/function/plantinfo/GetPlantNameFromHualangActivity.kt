/*
 * Shows the signed-in user's plants from the server after a fixed "new plant" row, and lets the
 * user pick one, or name a new one, to start a grow note. onCreate installs the handler, then
 * initData clears the shared list and calls getNotBindList, which posts GetPlantList and stores
 * each plant as an "id+name+bitmap" string. On success, initView attaches KotlinRecycleAdapter to
 * that list. Tapping a row opens a CPDialog through gotoBind, and confirming calls createNotebook.
 * That posts AddPlantDiaryNote and sends a what == 1 message, which opens
 * PlantGrowNoteEditActivity and closes this screen.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.autopicture.gui.CPDialog
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.Response

import java.net.URLEncoder

import org.json.JSONObject

class GetPlantNameFromHualangActivity : ToolBarActivity() {
    private val TAG = "GetPlantName";
    /**
     * Serves both as the label of the first row and as its marker: the adapter compares each row's
     * parsed name field with this text to tell the create row from real plants.
     */
    private val createPlant = "新增植物"
    companion object {
        /**
         * Assigned in initViewAndEvent, so createNotebook may only run after onCreate; reading a
         * lateinit before assignment throws.
         */
        lateinit var mGetPlantNameFromHualang:Handler

        private var mRecyclerView: RecyclerView? = null;
        /**
         * Each entry is "id+name+bitmap" joined with '+'. Being in the companion object, it is
         * shared by every instance of this activity and outlives any one of them.
         */
        private var list: ArrayList<String>? = ArrayList<String>();
    }
    private var mAdapter: KotlinRecycleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_get_plant_name_from_hualang)
        super.onCreate(savedInstanceState)

        // Views are looked up here and later in initView, so setContentView has to come first.
        initViewAndEvent()
        initData()
    }

    private fun initData() {
        // Cleared because the list is static; otherwise rows from an earlier visit would be added
        // again behind the old ones.
        list?.clear()
        getNotBindList("0")
    }

    private fun initViewAndEvent() {

        // Created with no Looper argument inside onCreate, so it binds to the main thread's looper
        // and handleMessage can start activities.
        mGetPlantNameFromHualang = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                // what == 1 is the only code sent, and only createNotebook sends it.
                if (msg.what == 1) {
                    Log.v("HandleMSG", TAG + " update UI(what == 1)");
                    // plant note
                    goToOtherActivity(msg)
                }
            }
        }

        val iv_backTextView: ImageView = findViewById(R.id.iv_back)
        iv_backTextView.setOnClickListener(this)
    }

    private fun goToOtherActivity(msg: Message) {
        // Missing keys become empty strings, so the extras put below are never null.
        var plantId = msg!!.data.getString("plant_id")
        if (plantId == null)
            plantId = ""
        var plantName = msg!!.data.getString("plant_name")
        if (plantName == null)
            plantName = ""

        val intent = Intent(this, PlantGrowNoteEditActivity::class.java)
        intent.putExtra("note_type", 3)
        intent.putExtra("plant_id", plantId)
        intent.putExtra("plant_name", plantName)
        startActivity(intent)
        // Finishing means Back from the note editor does not return to this picker.
        finish()
    }

    private fun getNotBindList(lastId: String) {
        try {
            fun onLoadSuccess(t: String): String {
                // Added before parsing, so the create row is always position 0 and is shown even
                // when the server returns no plants.
                var plantItem = "+" + createPlant + "+"
                list!!.add(plantItem)

                // resultMsg holds JSON array text. fastjson parses the array, and each element is
                // then read again with org.json.
                var resultMsg = JSONObject(t).getString("resultMsg")
                val jsonArray = JSON.parseArray(resultMsg)
                if (jsonArray != null && jsonArray!!.size > 0) {
                    for (i in 0 until jsonArray!!.size) {
                        val jsonObject = JSONObject(jsonArray!!.get(i).toString())
                        val id = jsonObject.getString("id")
                        var name = jsonObject!!.getString("name")
                        name = GlobalValues.htmlToString(name)
                        val bitmap= jsonObject.getString("bitmap")
                        // For example, id "17", name "Rose" and bitmap "42" give "17+Rose+42",
                        // which the adapter later splits back into three fields.
                        var item = id + "+" + name + "+" + bitmap
                        list!!.add(item)
                    }
                }
                // Only reached on success, so after an HTTP error or a retVal other than "1" no
                // adapter is attached and the list stays empty.
                initView()
                return "ok"
            }

            // Form-encoded body; the user id and token are URL-encoded so characters such as '&'
            // or '=' cannot break the field layout.
            Fuel.post("http://app.plantnotes.example/mobile.ashx").body(
                "operationCode=GetPlantList&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                        + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                        + "&type=1"
            )
                .response { request, response, result ->
                if (response.statusCode != 200) { // error happened
                    GlobalValues.showResponseMsg(response, context!!)
                }
                else {
                    // retVal "1" means success. Any other value is passed with the server's errMsg
                    // to handleErrMsg.
                    var code = Json(String(response.data)).obj().getString("retVal")
                    if (code != null && code == "1") {
                        onLoadSuccess(String(response.data))
                    }
                    else {
                        GlobalValues.handleErrMsg(code, Json(String(response.data)).obj().getString("errMsg"), context!!)
                    }
                }
            }
        } catch (e: Exception) {
            // The try covers only building and sending the request; the response lambda runs
            // later, outside it.
            e.message
        }
    }

    /**
     * Only the back icon registered in initViewAndEvent is handled; it closes the screen without
     * choosing a plant.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    /**
     * Called by the adapter with the split row fields. For the create row, plantId and imageId are
     * empty and name is the typed text; for a plant row, they are that row's id, bitmap and name.
     * It uses the same request and error flow as getNotBindList.
     */
    public fun createNotebook(plantId: String, imageId: String, name: String, bNewCreate: Boolean) {
        try {
            fun onLoadSuccess(t: String, response: Response): String {
                // resultMsg is forwarded as the plant id; optString gives "" when it is absent,
                // and goToOtherActivity passes that on.
                val resultMsg = JSONObject(t).optString("resultMsg")
                Log.i(TAG, "getPlantNoteList resultMsg = $response")
                val message = Message()
                message.what = 1
                // The Intent only serves to build a Bundle. Its extras become the message data,
                // which goToOtherActivity reads. plant_is_new_create is never read there.
                val bundle = Intent()
                bundle.putExtra("plant_id", resultMsg)
                bundle.putExtra("plant_name", name)
                bundle.putExtra("plant_is_new_create", bNewCreate)
                message.data = bundle.extras
                // Queued on the main-thread handler, so navigation happens there rather than
                // inside this callback.
                mGetPlantNameFromHualang.sendMessage(message)
                return "ok"
            }

            Fuel.post("http://app.plantnotes.example/mobile.ashx").body(
                "operationCode=AddPlantDiaryNote&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                        + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                        + "&plantId=" + URLEncoder.encode(plantId, "UTF-8")
                        + "&image=" + URLEncoder.encode(imageId, "UTF-8")
                        + "&name=" + URLEncoder.encode(name, "UTF-8")
            )
                .response { request, response, result ->
                if (response.statusCode != 200) { // error happened
                    GlobalValues.showResponseMsg(response, context!!)
                }
                else {
                    var code = Json(String(response.data)).obj().getString("retVal")
                    if (code != null && code == "1") {
                        onLoadSuccess(String(response.data), response)
                    }
                    else {
                        GlobalValues.handleErrMsg(code, Json(String(response.data)).obj().getString("errMsg"), context!!)
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Builds a new layout manager and adapter each time it runs. A listener must be registered,
     * because row clicks call it with !!. This one does nothing, so the real work is gotoBind.
     */
    private fun initView() {
        mRecyclerView = findViewById<RecyclerView>(R.id.rv_not_bind_hualang_list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager

        mAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = mAdapter

        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })
    }

    /**
     * Binds the encoded strings to rows of item_not_bind_list, each showing a name and a round
     * image.
     */
    class KotlinRecycleAdapter(
        mContext: Context,
        list: ArrayList<String>?
    ) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        /**
         * The same ArrayList object the activity fills, not a copy.
         */
        private var list: List<String>? = null
        private var context: Context? = null
        private var itemClickListener: IKotlinItemClickListener? = null
        /**
         * Overwritten on every bind with the fields of the row being bound.
         */
        private var s: List<String> = ArrayList<String>()

        init {
            this.context = mContext
            this.list = list
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

            val view: View = LayoutInflater.from(context).inflate(R.layout.item_not_bind_list, parent, false)

            return MyHolder(view)
        }

        override fun getItemCount(): Int = list!!.size

        // 去添加该花栏
        private fun gotoBind(position: Int) {
            var bCompareSame:Boolean = false // false:选择该植物进行绑定; true:新建一个植物,然后绑定
            // Splitting "+" + createPlant + "+" gives "", createPlant and "", so dd[0] and dd[2]
            // are empty for the create row.
            val dd = list!![position].split("+") as MutableList<String>
            if (dd[1] == GetPlantNameFromHualangActivity().createPlant)
                bCompareSame = true
            // Cast to Dialog to reach the name field, which is made visible only for the create
            // row.
            var cPDialog = CPDialog(context!!)
            if (bCompareSame) {
                cPDialog.setMessage("新增植物")
                (cPDialog as Dialog).findViewById<EditText>(R.id.et_create_plant_name).visibility = View.VISIBLE
            }
            else
                cPDialog.setMessage("确定选择该植物");

            cPDialog.setCancelable(false)
            // This button has no listener, so it only dismisses the dialog. The other button sends
            // the request.
            cPDialog.setPositiveButton("取消", null)
            cPDialog.setNegativeButton("确认", object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val name: String
                    val image: String
                    // A new plant takes its name from the text field and has no image; an existing
                    // plant reuses the name and bitmap split from its row.
                    if (bCompareSame) {
                        name = (cPDialog as Dialog).findViewById<EditText>(R.id.et_create_plant_name).text.toString()
                        image = ""
                    }
                    else {
                        name = dd[1]
                        image = dd[2]
                    }
                    (context as GetPlantNameFromHualangActivity).createNotebook(dd[0],image, name, bCompareSame)
                }
            }).show()
        }

        /**
         * Both the name text and the image get click listeners. Each captures this position and
         * calls the registered listener before gotoBind.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                s = list!![position].split("+") as MutableList<String>;

                holder.plantName.text = s[1]
                // The create row shows a bundled icon; every other row loads its picture from the
                // server.
                if (s[1] == GetPlantNameFromHualangActivity().createPlant) {
                    holder.headImage.setImageResource(R.mipmap.btn_home_create);
                }
                else {
                    // The image is requested at 100 by 100 using the row's bitmap field as the id.
                    val image_url = "http://app.plantnotes.example/image.aspx?id=" + s[2] + "&width=100&height=100"
                    Glide.with(context!!).load(image_url).into(holder.headImage)
                }

                // click listener
                holder.itemView.findViewById<TextView>(R.id.tv_not_bind_plant_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        gotoBind(position)
                    }
                })
                holder.itemView.findViewById<RoundImageView>(R.id.iv_not_bind).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                        gotoBind(position)
                    }
                })
            } catch (e: Exception) {
                // Any error here, such as a row with too few '+' fields, is logged, and the row is
                // left partly bound.
                Log.e("ErrMsg", e.message)
            }

        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * The one callback the adapter fires on a row tap, with the tapped position.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }

        /**
         * Looks up the name and image views once per inflated row, so binding does not search the
         * layout again.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var plantName: TextView = itemView!!.findViewById(R.id.tv_not_bind_plant_name)
            var headImage: ImageView = itemView!!.findViewById(R.id.iv_not_bind)

        }
    }
}
