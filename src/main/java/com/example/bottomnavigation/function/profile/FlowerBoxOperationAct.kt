/*
 * Shows one flower box, passed in as a GwInfoBean, and offers back, rename, reconfigure and
 * version-upgrade buttons. start puts the bean under FlowerBoxDetailAct.BOX_BEAN; parseIntent
 * reads it back, keeps it in gwInfoBean and shows its name as the title. Renaming goes from the
 * dialog's callback to changeFlowerBoxName, which sends the request and, on success, updates the
 * bean, posts ChangeFlowerBoxNameSucEvent and leaves the screen.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.GwInfoBean
import com.example.bottomnavigation.event.ChangeFlowerBoxNameSucEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.dialog.FlowerBoxChangNameDialog
import com.example.bottomnavigation.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.ModifyGwNameParam

/**
 * 花盒操作
 */
class FlowerBoxOperationAct : BaseActivity() {

    /**
     * Filled by parseIntent during onCreate; the rename dialog and request both read it.
     */
    private lateinit var gwInfoBean: GwInfoBean

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_flower_box_operation)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    companion object {
        fun start(context: Context, gwInfoBean: GwInfoBean) {
            val intent: Intent = Intent(context, FlowerBoxOperationAct::class.java)
            // Same key that parseIntent reads, so the bean must be passed under
            // FlowerBoxDetailAct.BOX_BEAN.
            intent.putExtra(FlowerBoxDetailAct.BOX_BEAN, gwInfoBean)
            context.startActivity(intent)
        }


    }


    private val onClickListener = View.OnClickListener { v ->
        when(v.id) {
            R.id.btnBack -> onBackPressed()
            R.id.btnChangeName -> showChangeNameDialog()
            R.id.btnReconfigure -> {
                // Opens the gateway add flow with no extras; this screen stays below it.
                val intent = Intent(this@FlowerBoxOperationAct, GwAddReadyBeginActivity::class.java)
                startActivity(intent)
            }
            R.id.btnVersionUpgrade -> {
                // No request is made here; the button only ever shows the latest-version message.
                Toast.makeText(this@FlowerBoxOperationAct, getString(R.string.already_the_latest_version), Toast.LENGTH_SHORT).show()
            }

        }
    }

    private fun initView() {
        val views = arrayOf(
                findViewById<View>(R.id.btnBack),
                findViewById<View>(R.id.btnChangeName),
                findViewById<View>(R.id.btnReconfigure),
                findViewById<View>(R.id.btnVersionUpgrade)
        )
        // The spread operator passes the four views as separate vararg arguments.
        setOnclickListener(onClickListener, *views)
    }

    private fun initData() {
        parseIntent()
    }

    private fun parseIntent() {
        // The extra must be present and be a GwInfoBean, otherwise the cast throws.
        gwInfoBean = intent.getParcelableExtra<Parcelable>(FlowerBoxDetailAct.BOX_BEAN) as GwInfoBean
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = gwInfoBean.gwName
    }

    /**显示修改昵称对话框*/
    private fun showChangeNameDialog() {
        // The current name is handed to the dialog, and the text the user enters comes back
        // through onCallBack.
        FlowerBoxChangNameDialog.getDialog(gwInfoBean.gwName!!)
                .setOnCallBack(object : FlowerBoxChangNameDialog.OnCallBack {
                    override fun onCallBack(content: String) {
                        changeFlowerBoxName(content)
                    }
                })
                .show(supportFragmentManager)
    }

    private fun changeFlowerBoxName(name: String) {
        // The box is identified by its hardware id; the request carries the new name.
        val param = ModifyGwNameParam(gwInfoBean.gwHardwareId!!, name)
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The bean is changed only after the server accepts the name, so the posted event
                // carries the new name.
                gwInfoBean.gwName = name
                post(ChangeFlowerBoxNameSucEvent(gwInfoBean))
                onBackPressed()
            }

            override fun onFail(code: Int, errorMessage: String) {
                // On failure the name and screen stay as they were, and only the server's message
                // is shown.
                Toast.makeText(this@FlowerBoxOperationAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
