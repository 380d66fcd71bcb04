/*
 * Shows a dialog with three linked pickers for province, city and area, filled from the
 * address.json asset parsed into LocalAddressBean entries. initView loads the data, binds the
 * pickers and buttons, and fills all three columns starting from the first province and first
 * city. Choosing a province refills the city and area columns, and choosing a city refills the
 * area column. The cities of the current province are shared through cityData, so getCity must run
 * before getArea. Confirm passes the three displayed names to the registered callback, and both
 * buttons close the dialog.
 */
package com.example.bottomnavigation.function.dialog

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog
import com.example.bottomnavigation.bean.LocalAddressBean
import com.example.bottomnavigation.utils.AddressProvider
import com.example.bottomnavigation.utils.TurnDataUtil
import com.example.bottomnavigation.view.NumberPickerView

class ChooseCityDialog : BaseDialog() {

    lateinit var npProvince: NumberPickerView
    lateinit var npCity: NumberPickerView
    lateinit var npArea: NumberPickerView
    lateinit var provinceData : List<LocalAddressBean>
    /**
     * Holds the children of the province last passed to getCity; getArea reads its list from here.
     */
    lateinit var cityData : List<LocalAddressBean.ChildrenBeanX>
    lateinit var onCallBack: OnCallBack

    companion object {
        fun getDialog()=ChooseCityDialog()
    }
    override fun setUpLayoutId()=R.layout.dialog_choose_city

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        loadProvinceData()
        rootView?.apply {
            val btnCancel = findViewById<TextView>(R.id.btnCancel)
            val btnConfirm = findViewById<TextView>(R.id.btnConfirm)
            npProvince = findViewById(R.id.npProvince)
            npCity = findViewById(R.id.npCity)
            npArea = findViewById(R.id.npArea)
            setOnclickListener(onClickListener, btnCancel, btnConfirm)
            // If turnToList returned null, provinceData is never assigned, so the pickers are left
            // empty instead of throwing on an uninitialized property.
            if (this@ChooseCityDialog::provinceData.isInitialized){
                setNumberPickerData()
            }
            setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun setNumberPickerData() {
        // A new province resets the area column to the first city of that province, because
        // getCity has just replaced cityData and getArea defaults to 0.
        npProvince.setOnValueChangedListener { picker, oldVal, newVal ->
            npCity.refreshByNewDisplayedValues(getCity(newVal))
            npArea.refreshByNewDisplayedValues(getArea())
        }
        npCity.setOnValueChangedListener { picker, oldVal, newVal ->
            npArea.refreshByNewDisplayedValues(getArea(newVal))
        }
        npArea.setOnValueChangedListener { picker, oldVal, newVal ->

        }
        //初始化内容
        npProvince.refreshByNewDisplayedValues(getProvince())
        // This must stay ahead of getArea, which reads the cityData that getCity assigns.
        npCity.refreshByNewDisplayedValues(getCity())
        npArea.refreshByNewDisplayedValues(getArea())

    }

    private fun getProvince(): Array<String> {
        val list = mutableListOf<String>()
        for (province in provinceData){
            list.add(province.name!!)
        }
        return list.toTypedArray()
    }
    /**
     * For example, getCity(2) stores the third province's children in cityData and returns their
     * names; a null children list or name throws.
     */
    private fun getCity(position: Int=0): Array<String> {
        cityData=provinceData[position].children!!
        val list = mutableListOf<String>()
        for (city in cityData){
            list.add(city.name!!)
        }
        return list.toTypedArray()
    }
    private fun getArea(position: Int=0): Array<String> {
        // The position indexes cityData, so it is relative to the province most recently loaded by
        // getCity.
        val areas= cityData[position].children
        val list = mutableListOf<String>()
        for (area in areas!!){
            list.add(area.name!!)
        }
        return list.toTypedArray()
    }

    private fun loadProvinceData() {
        // The dialog must be attached to a context here, or the !! throws.
        val json=AddressProvider.readAsset(context!!, "address.json")
        TurnDataUtil.turnToList(json,LocalAddressBean::class.java)?.let {
            provinceData=it
        }
    }

    val onClickListener=object : View.OnClickListener
    {
        override fun onClick(v: View?) {
            when(v!!.id){
                R.id.btnCancel->{}
                R.id.btnConfirm->{
                    callBackData()
                }
            }
            // Either button closes the dialog; on confirm this happens after the values have been
            // reported.
            dismiss()
        }
    }

    private fun callBackData() {
        val province = npProvince.contentByCurrValue
        val city = npCity.contentByCurrValue
        val area = npArea.contentByCurrValue
        // Without a registered callback, confirm only closes the dialog.
        if (::onCallBack.isInitialized){
            onCallBack.onCallBack(province,city,area)
        }
    }

    /**
     * Returns the dialog so this call can be chained after getDialog().
     */
    fun setOnCallBack(onCallBack:OnCallBack): ChooseCityDialog {
        this.onCallBack=onCallBack
        return this
    }
    interface OnCallBack{
        fun onCallBack(province: String,city: String,area: String)
    }
}
