/*
 * Shows the user's saved addresses in a list loaded over HTTP, and lets the user add, edit, delete
 * or pick one. In onCreate, initView builds the RecyclerView around an empty list, then initData
 * reads the launch bundle and fetches the data. The fetched entries replace the list contents in
 * place, and the adapter is then notified. A long press asks for confirmation, sends a delete
 * request and refetches. Tapping a row passes the address on only when the screen was opened with
 * a nonzero ENTER_TYPE.
 */
package com.example.bottomnavigation.function.pointsdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.AddressBean
import com.example.bottomnavigation.event.OperateAddressEvent
import com.example.bottomnavigation.event.RefreshPrizeEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.adapter.AddressAdapter
import com.example.bottomnavigation.function.dialog.ConfirmAddressDialog
import com.example.bottomnavigation.httpUtils.HttpRequest.Companion.httpGet
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.listener.OnChildLongClickListener
import com.example.bottomnavigation.param.DeleteUserAddressParam
import com.example.bottomnavigation.param.GetUserAddressListParam
import com.example.bottomnavigation.utils.TurnDataUtil

import kotlinx.android.synthetic.main.act_address.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddressAct : BaseActivity() {
    /**
     * Read from the bundle's "ENTER_TYPE" with a default of 0; 0 disables picking an address by
     * tapping its row.
     */
    private var enterType: Int = 0

    private lateinit var addressAdapter: AddressAdapter
    /**
     * The adapter holds this same instance, so the list is only cleared and refilled, never
     * reassigned.
     */
    private lateinit var list: ArrayList<AddressBean>
    /**
     * Assigned only when the intent carried "BUNDLE_KEY"; confirmAddress checks isInitialized
     * before using it.
     */
    private lateinit var bundle: Bundle

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_address)
        super.onCreate(savedInstanceState)
        registerEventBus()
        // initView must run before initData, because initRecycler creates the list and adapter
        // that fillData writes to.
        initView()
        initData()
    }

    private fun initView() {
        tvTitle.text = getString(R.string.receive_address)
        btnEdit.text = getString(R.string.add)
        setOnclickListener(onClickListener, btnBack, btnEdit)
        initRecycler()
    }

    private fun initData(){
        parseIntent()
        getData()
    }

    private fun parseIntent(){
        // Same key that start() uses when a bundle is passed.
        val bundle = intent.getBundleExtra("BUNDLE_KEY")
        bundle?.apply {
            this@AddressAct.bundle = this
            enterType = this.getInt("ENTER_TYPE", 0)
        }
    }
    private fun getData() {
        httpGet(this, GetUserAddressListParam(), object : ResponseCallBack{
            override fun onSuccess(response: String) {
                // If turnToList returns null, fillData is skipped and the current rows stay as
                // they are.
                val list = TurnDataUtil.turnToList(response, AddressBean::class.java)
                list?.also { fillData(it) }
            }
            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@AddressAct,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })

    }
    private fun fillData(data: List<AddressBean>){
        // Replacing the contents of the shared instance lets the adapter see the new rows after
        // notifyDataSetChanged.
        list.clear()
        list.addAll(data)
        addressAdapter.notifyDataSetChanged()
    }

    private val onClickListener = View.OnClickListener {
        when(it.id){
            R.id.btnBack-> onBackPressed()
            R.id.btnEdit-> AddAddressAct.start(this)
        }
    }


    private fun initRecycler() {
        list = ArrayList()
        val manager = LinearLayoutManager(this)
        rcAddress.layoutManager = manager
        addressAdapter = AddressAdapter(this, list)
        rcAddress.adapter = addressAdapter
        addressAdapter.setOnChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when(view.id){
                    R.id.btnEdit-> AddAddressAct.start(this@AddressAct,list[position])
                    R.id.llAddress->{
                        // For example, a screen started with ENTER_TYPE 1 opens the confirmation
                        // screen for the tapped row; with 0 the tap does nothing.
                        if(enterType!=0) confirmAddress(list[position])
                    }
                }
            }
        })
        addressAdapter.setOnChildLongClickListener(object : OnChildLongClickListener{
            override fun onItemLongClick(position: Int, view: View) {
                showDeleteDialog(position)
            }
        })
    }

    private fun confirmAddress(bean: AddressBean){
        if(!this::bundle.isInitialized)return
        // Adds the address to the bundle this screen received, so ConfirmAddressAct gets the
        // caller's extras plus "ADDRESS".
        bundle.putParcelable("ADDRESS",bean)
        ConfirmAddressAct.start(this,bundle)
    }

    private fun showDeleteDialog(position: Int){

        ConfirmAddressDialog.getDialog(getString(R.string.delete),getString(R.string.delete_this_address),getString(R.string.define))
                .setOnCallBack(object : ConfirmAddressDialog.OnCallBack{
                    override fun onCallBack(view: View?) {
                        // Uses the position captured at the long press, which indexes list when
                        // the delete runs.
                        deleteAddress(position)
                    }
                }).show(supportFragmentManager)
    }

    private fun deleteAddress(position: Int){
        val bean = list[position]
        val param = DeleteUserAddressParam()
        // The id must be non-null here, because the !! operator throws on null.
        param.id = bean.id!!
        httpGet(this, param, object : ResponseCallBack{
            override fun onSuccess(response: String) {
                // After a successful delete, the whole list is refetched instead of removing the
                // row locally.
                getData()
            }
            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(this@AddressAct,errorMessage,Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Both subscribers run on the main thread because they touch the UI; the subscription comes
     * from registerEventBus in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: OperateAddressEvent) {
        // Any OperateAddressEvent reloads the list from the server.
        getData()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveRefreshEvent(event: RefreshPrizeEvent) {
        // A RefreshPrizeEvent closes this screen.
        onBackPressed()
    }
    companion object {
        /**
         * When bundle is null no extra is added, so enterType stays 0 and the bundle field stays
         * uninitialized.
         */
        fun start(context: Context,bundle: Bundle?=null){
            val intent = Intent(context,AddressAct::class.java)
            bundle?.also {
                intent.putExtra("BUNDLE_KEY",it)
            }
            context.startActivity(intent)
        }
    }

}
