/*
 * Lets the user pick a sex and a birthday through two dialogs, then opens HuadianItemDetail with a
 * query address built from those choices. One click listener routes the four buttons: the two
 * choose handlers store each dialog's result in the sex, year, month and day fields and echo it to
 * a label. The start-test branch checks that both choices exist and only then calls
 * constellationResult, which reads those same fields.
 */
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.function.dialog.ChooseBirthdayDialog
import com.example.bottomnavigation.function.dialog.ChooseSexDialog
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import kotlinx.android.synthetic.main.act_constellation.*

class ConstellationAct : BaseActivity() {
    // start passes no extras, so every field begins unset on each launch.
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ConstellationAct::class.java))
        }
    }

    // Stays null until the sex dialog is confirmed; the start-test branch treats null as "not
    // chosen yet", and the current value is handed back to ChooseSexDialog.getDialog on each
    // reopen.
    private var sex: Int? = null
    // year, month and day are only ever assigned together in the birthday callback, so checking
    // year alone tells whether all three are set.
    private lateinit var year: String
    private lateinit var month: String
    private lateinit var day: String

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(com.example.bottomnavigation.R.layout.act_constellation)
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        // One shared listener serves all four buttons and dispatches on view id.
        setOnclickListener(onClickListener, btnBack, btnChooseSex, btnChooseBirthday, btnStartTest)
    }

    // The start-test branch must have checked sex and year first; reading an unset lateinit field
    // here would throw. The strings are inserted as given, e.g. sex 1 with "1990", "5", "3" yields
    // sex=1&birthday=1990-5-3 with no zero padding.
    private fun constellationResult() {
        var url: String =
            "http://admin.example/" + "Constellation.aspx?" +
                    "sex=" + sex + "&birthday=" + year + "-" + month + "-" + day + "&share=true&hide=false" +
                    "&test=false"
        val intent = Intent(context, HuadianItemDetail::class.java)
        // The address travels under the key "huadian_url", which the receiving screen has to read
        // with the same key.
        intent.putExtra("huadian_url", url)
        startActivity(intent)
    }

    private fun chooseBirthday() {
        // setOnCallBack is called on every open, so the dialog's callback always points at this
        // activity's fields and labels.
        ChooseBirthdayDialog.dialogFrag
            .setOnCallBack(object : ChooseBirthdayDialog.OnCallBack {
                // Unlike the sex dialog, no button id is checked, so every callback overwrites the
                // stored date.
                override fun onCallBack(view: View?, _year: String, _month: String, _day: String) {
                    year = _year
                    month = _month
                    day = _day
                    // The label joins each part with its localized unit string, e.g. year text,
                    // then the year unit, then month and day in the same way.
                    val birthday = StringBuilder()
                        .append(year)
                        .append(getString(com.example.bottomnavigation.R.string.year))
                        .append(month)
                        .append(getString(com.example.bottomnavigation.R.string.month))
                        .append(day)
                        .append(getString(com.example.bottomnavigation.R.string.day))
                        .toString()
                    tvBirthday.text = birthday
                }
            })
            .show(supportFragmentManager)
    }

    private fun chooseSex() {
        ChooseSexDialog.getDialog(sex).setOnCallBack(object : com.example.bottomnavigation.function.dialog.ChooseSexDialog.OnCallBack {
            override fun onCallBack(v: View?, _sex: Int) {
                // Only the confirm button commits a choice; any other view leaves sex and its
                // label as they were.
                if (v?.id == com.example.bottomnavigation.R.id.btnConfirm) {
                    sex = _sex
                    // Any value other than GlobalValues.Male is shown as female.
                    if (_sex == com.example.bottomnavigation.extension.GlobalValues.Male) {
                        tvSex.text = getString(com.example.bottomnavigation.R.string.male)
                    } else {
                        tvSex.text = getString(com.example.bottomnavigation.R.string.female)
                    }
                }
            }
        })
            .show(supportFragmentManager)
    }

    private fun initData() {

    }

    val onClickListener =
        View.OnClickListener { v ->
            when (v.id) {
                com.example.bottomnavigation.R.id.btnBack -> onBackPressed()
                com.example.bottomnavigation.R.id.btnChooseSex -> {
                    chooseSex()
                }
                com.example.bottomnavigation.R.id.btnChooseBirthday -> {
                    chooseBirthday()
                }
                com.example.bottomnavigation.R.id.btnStartTest -> {
                    // Sex is checked before birthday, so with nothing chosen only the sex prompt
                    // is shown.
                    if (sex == null) {
                        Toast.makeText(
                            this,
                            getString(com.example.bottomnavigation.R.string.please_choose_your_sex),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@OnClickListener
                    }
                    // the birthday is set only once the birthday dialog has been confirmed
                    if (!::year.isInitialized) {
                        Toast.makeText(
                            this,
                            getString(com.example.bottomnavigation.R.string.please_choose_your_birthday),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@OnClickListener
                    }
                    constellationResult()
                }
                else -> {
                }
            }
        }
}
