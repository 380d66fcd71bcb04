/*
 * A form for creating or editing a shipping address. start() may pass an AddressBean under
 * "ADDRESS". When one arrives, parseIntent keeps it in defaultData and fills in the form, and the
 * same bean later decides between an edit request and an add request. Pressing confirm runs
 * getFilData, which checks the fields in a fixed order and stops at the first failure with a
 * toast. If all checks pass, it builds a parameter object, and sendData sends it with
 * HttpRequest.httpGet. On success it posts OperateAddressEvent and shows a dialog whose button
 * leaves the screen. The region fields come only from the bean or from ChooseCityDialog.
 */
package com.example.bottomnavigation.function.pointsdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.AddressBean
import com.example.bottomnavigation.event.OperateAddressEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.dialog.ChooseCityDialog
import com.example.bottomnavigation.function.dialog.ConfirmAddressDialog
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.AddUserAddressParam
import com.example.bottomnavigation.param.EditUserAddressParam
import kotlinx.android.synthetic.main.act_add_address.*

class AddAddressAct : BaseActivity() {
    companion object {
        fun start(context: Context, default: AddressBean? = null) {
            val intent = Intent(context, AddAddressAct::class.java)
            default?.let {
                intent.putExtra("ADDRESS", default)
            }
            context.startActivity(intent)
        }
    }

    // Whether this is initialized is the edit-mode flag, so every read is guarded by
    // isInitialized.
    private lateinit var defaultData: AddressBean
    private var receiver = ""
    private var mobile = ""
    private var addressDetail = ""
    // These stay empty until fillDefaultData or the city dialog sets them, and empty values fail
    // the region check.
    private var mProvince = ""
    private var mCity = ""
    private var mArea = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_add_address)
        super.onCreate(savedInstanceState)

        initView()
        initData()
    }

    private fun initView() {
        tvTitle.text = getString(R.string.add_address)
        setOnclickListener(onClickListener, btnBack, btnConfirm, btnChooseArea)
    }

    private fun initData() {
        parseIntent()
    }


    private fun parseIntent() {
        val address = intent.getParcelableExtra<AddressBean>("ADDRESS")
        address?.let {
            defaultData = address
        }
        if (this::defaultData.isInitialized) {
            fillDefaultData()
        }
    }

    private fun fillDefaultData() {
        // The !! throws if the passed bean lacks province, city or district.
        mProvince = defaultData.province!!
        mCity = defaultData.city!!
        mArea = defaultData.district!!
        edtReceiver.setText(defaultData.name)
        edtMobile.setText(defaultData.phone)
        edtAddressDetail.setText(defaultData.address)
        // The three parts are joined with no separator, the same way chooseProvince displays them.
        tvChooseArea.text = "${defaultData.province}${defaultData.city}${defaultData.district}"
    }

    private fun getFilData() {
        // Input is trimmed first, so a field holding only whitespace counts as empty.
        receiver = edtReceiver.text.toString().trim()
        mobile = edtMobile.text.toString().trim()
        addressDetail = edtAddressDetail.text.toString().trim()
        if (receiver.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_fill) + getString(R.string.receiver), Toast.LENGTH_SHORT).show()
            return
        }
        if (mobile.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_fill) + getString(R.string.mobile), Toast.LENGTH_SHORT).show()
            return
        }
        // Only the character count is checked. For example, a 10-character entry is rejected, and
        // any 11 characters pass.
        if (mobile.length != 11) {
            Toast.makeText(this, (getString(R.string.please_fill) + getString(R.string.correct) + getString(R.string.mobile)), Toast.LENGTH_SHORT).show()
            return
        }

        // Region is checked after the phone number and before the address detail, so this order
        // decides which toast appears first.
        if (mProvince.isEmpty() || mCity.isEmpty() || mArea.isEmpty())
        {
            Toast.makeText(this, getString(R.string.please_choose) + getString(R.string.shipping_address), Toast.LENGTH_SHORT).show()
            return
        }

        if (addressDetail.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_fill) + getString(R.string.address_detail), Toast.LENGTH_SHORT).show()
            return
        }

        if (this::defaultData.isInitialized) {
            editAddress()
        } else {
            addAddress()
        }

    }

    private fun addAddress() {
        val param = AddUserAddressParam().apply {
            name = receiver
            phone = mobile
            province = mProvince
            city = mCity
            district = mArea
            address = addressDetail
        }
        sendData(param)

    }

    private fun editAddress() {
        val param = EditUserAddressParam().apply {
            name = receiver
            phone = mobile
            province = mProvince
            city = mCity
            district = mArea
            address = addressDetail
            // Edit mode also sends the bean's id, and !! throws if that id is null.
            id = defaultData.id!!
        }
        sendData(param)
    }


    // Both AddUserAddressParam and EditUserAddressParam are passed here as BaseParameter, so one
    // request path serves both modes.
    private fun sendData(param: BaseParameter) {
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // The event is posted before the dialog opens, so it goes out whether or not the
                // user taps the dialog button.
                post(OperateAddressEvent())
                showDialog()
            }

            override fun onFail(code: Int, errorMessage: String) {
                // On failure the form stays open with its entered values, so the user can retry.
                Toast.makeText(this@AddAddressAct, errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    // One listener serves btnBack, btnConfirm and btnChooseArea and dispatches on the view id. The
    // !! throws if a null view is passed.
    val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {

            when (v!!.id) {
                R.id.btnBack -> {
                    onBackPressed()
                }

                R.id.btnConfirm -> {
                    getFilData()
                }
                R.id.btnChooseArea -> {
                    chooseProvince()
                }
            }
        }
    }

    // The dialog's callback calls onBackPressed, so the form closes only after the user
    // acknowledges the save.
    private fun showDialog() {
        ConfirmAddressDialog.getDialog(getString(R.string.success), getString(R.string.save_address_successful), getString(R.string.define))
                .setOnCallBack(object : ConfirmAddressDialog.OnCallBack {
                    override fun onCallBack(view: View?) {
                        onBackPressed()
                    }
                }).setOutCancel(false)
                .show(supportFragmentManager)
    }


    private fun chooseProvince() {
        ChooseCityDialog.getDialog().setOnCallBack(object : ChooseCityDialog.OnCallBack {
            // A pick replaces all three region fields together and refreshes the label, including
            // in edit mode.
            override fun onCallBack(province: String, city: String, area: String) {
                mProvince = province
                mCity = city
                mArea = area
                tvChooseArea.text = "${mProvince}${mCity}${mArea}"
            }
        })
                .showBottom(true)
                .show(supportFragmentManager)
    }

}
