/*
 * A bottom sheet with three NumberPickerViews. The year list is built once per dialog, from
 * FIRST_YEAR to the current year, and months run from 1 to 12. refreshDays rebuilds the day list
 * whenever the year or month changes. Cancel and confirm share one listener that dismisses the
 * dialog, and only confirm passes the picked texts to the callback given through setOnCallBack,
 * which returns the dialog for chaining.
 */
package com.example.bottomnavigation.function.dialog

import android.view.View
import android.view.ViewGroup
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseDialog
import com.example.bottomnavigation.view.NumberPickerView
import java.util.Calendar

/**
 * Year, month and day pickers (from 1920 to this year, the days of the chosen month); confirm
 * reports the three numbers as texts without padding, e.g. "1990", "5", "20".
 */
class ChooseBirthdayDialog : BaseDialog() {
    private var onCallBack: OnCallBack? = null
    private lateinit var npYear: NumberPickerView
    private lateinit var npMonth: NumberPickerView
    private lateinit var npDay: NumberPickerView
    /**
     * Built when the dialog object is created. If the current year is Y, the list has Y − 1919
     * entries, from "1920" up to Y.
     */
    private val years = (FIRST_YEAR..Calendar.getInstance().get(Calendar.YEAR)).map { it.toString() }

    companion object {
        private const val FIRST_YEAR = 1920
        private const val DEFAULT_YEAR = "1990"

        /** A new dialog each time it is read. */
        val dialogFrag: ChooseBirthdayDialog
            get() = ChooseBirthdayDialog()
    }

    fun setOnCallBack(onCallBack: OnCallBack): ChooseBirthdayDialog {
        this.onCallBack = onCallBack
        return this
    }

    override fun setUpLayoutId() = R.layout.dialog_choose_birthday

    override fun initView(rootView: View?, dialogFrag: BaseDialog) {
        rootView ?: return
        npYear = rootView.findViewById(R.id.npYear)
        npMonth = rootView.findViewById(R.id.npMonth)
        npDay = rootView.findViewById(R.id.npDay)
        npYear.refreshByNewDisplayedValues(years.toTypedArray())
        // Starts on 1990. coerceAtLeast(0) falls back to the first year if 1990 were missing from
        // the list.
        npYear.value = years.indexOf(DEFAULT_YEAR).coerceAtLeast(0)
        npMonth.refreshByNewDisplayedValues((1..12).map { it.toString() }.toTypedArray())
        // This call must come after the year and month setup, because refreshDays reads both
        // pickers' current text.
        refreshDays()
        npYear.setOnValueChangedListener { _, _, _ -> refreshDays() }
        npMonth.setOnValueChangedListener { _, _, _ -> refreshDays() }
        setOnclickListener(View.OnClickListener { v ->
            if (v.id == R.id.btnConfirm) onCallBack?.onCallBack(v, npYear.contentByCurrValue,
                    npMonth.contentByCurrValue, npDay.contentByCurrValue)
            // Runs for both buttons, so cancel only closes the dialog.
            dismiss()
        }, rootView.findViewById(R.id.btnCancel), rootView.findViewById(R.id.btnConfirm))
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The width fills the screen and the height wraps the pickers before the dialog is placed
        // at the bottom.
        showBottom(true)
    }

    /** The days of the chosen month, keeping the chosen day where the month has it. */
    private fun refreshDays() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        // clear() removes the current time's fields, so only year, month and day 1 are set.
        // Calendar months are zero-based, hence the minus one.
        calendar.set(npYear.contentByCurrValue.toInt(), npMonth.contentByCurrValue.toInt() - 1, 1)
        // For example, year 2000 with month 2 gives 29, and year 2001 with month 2 gives 28.
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // On the first call the day picker has no values yet, so day 1 is used.
        val day = if (npDay.displayedValues == null) 1 else npDay.contentByCurrValue.toInt()
        npDay.refreshByNewDisplayedValues((1..days).map { it.toString() }.toTypedArray())
        // Clamps a day that the new month lacks, e.g. day 31 moving to a 30-day month becomes 30,
        // stored as index 29.
        npDay.value = minOf(day, days) - 1
    }

    interface OnCallBack {
        fun onCallBack(view: View?, year: String, month: String, day: String)
    }
}
