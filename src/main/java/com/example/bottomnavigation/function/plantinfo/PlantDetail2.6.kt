/*
 * Runs a plant detail screen through one onClick dispatcher. Season tabs copy stored value strings
 * into four edit fields and restyle the tabs. Tip icons open centred dialogs that their own
 * buttons close, and other taps open feedback, mail, chat or history screens. The t, m and l
 * strings hold the values, while mSeasonType and the curSeason fields record which season is shown
 * and what was written for it. Each tip dialog must be shown before its hide call, since the
 * dialog fields are lateinit.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Dialog
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.ScrollFlowerGalleryEvent
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.flowergallery.ChatAct
import com.example.bottomnavigation.function.profile.ProfileFeedbackActivity
import com.haibin.calendarview.CalendarView
import org.jetbrains.anko.find

class PlantDetail2 : ToolBarActivity()
    , NumberPicker.OnValueChangeListener
    , NumberPicker.OnScrollListener
    , NumberPicker.Formatter
    , CalendarView.OnCalendarSelectListener
    , CalendarView.OnYearChangeListener {

    // Index of the selected season tab: clickSpring sets 0 and clickSummer sets 1, and setTML uses
    // it to pick the m and l values.
    private var mSeasonType = 0
    // Which size row was tapped last: 1 for the mid row and 2 for the large row. It is set just
    // before showSelectDialog runs and starts at 0.
    private var mCircleType = 0

    // Low and high values shared by every season: setTML writes them into the two t fields
    // whatever season type it gets.
    private var t1 = ""
    private var t2 = ""
    // Per-season m values, picked in setTML by season type, with m1 for type 0 up to m4 for type
    // 3.
    private var m1 = ""
    private var m2 = ""
    private var m3 = ""
    private var m4 = ""
    // Per-season l values, picked the same way as the m values.
    private var l1 = ""
    private var l2 = ""
    private var l3 = ""
    private var l4 = ""

    // Copies of what setTML last wrote into the four edit fields, so they keep the shown season's
    // loaded values rather than anything typed since.
    private var curSeasonT1: String = ""
    private var curSeasonT2: String = ""
    private var curSeasonM: String = ""
    private var curSeasonL: String = ""



    // Handles clicks for the screen and for the tip dialogs' buttons, which register this activity
    // as their listener. The superclass handler runs first, then the view id is matched; an
    // unmatched id is only logged.
    override fun onClick(v: View) {
        super.onClick(v)

        when(v.id) {
            R.id.tv_spring -> { clickSpring() }
            R.id.tv_summer -> { clickSummer() }
            R.id.tv_autumn -> { clickAutumn() }
            R.id.tv_winter -> { clickWinter() }
            R.id.iv_plant_aging_bk -> {
                readFlowerSayContent()
            }
            R.id.iv_ferliziter_plus -> {
                showFerliziterTipDlg()
            }
            R.id.iv_help -> {
                showHelpTipDlg()
            }
            R.id.iv_return -> {
                finish()
            }

            // Both ids share one branch. With input type "0" or "4", a sensor flag of "1" opens
            // the feedback screen with feedback_type "1", and any other flag opens the mail
            // screen. With "3", an event is posted and this screen closes, and any other type does
            // nothing.
            R.id.iv_environment_trend,
            R.id.tv_go_feedback -> {
                if (mInputtype == "0" || mInputtype == "4") {
                    if (bHasSensor == "1") {
                        val intent = Intent(this@PlantDetail2, ProfileFeedbackActivity::class.java)
                        intent.putExtra("feedback_type", "1")
                        startActivity(intent)
                    } else
                        startActivity(Intent(this@PlantDetail2, MailFromFlowersActivity::class.java))
                } else if (mInputtype == "3") {
                    post(ScrollFlowerGalleryEvent())
                    this@PlantDetail2.finish()
                }
            }
            R.id.tv_bottom_ok -> {
                setCircle()
            }
            R.id.layout_mid_size,
            R.id.layout_mid_size_arrow -> {
                mCircleType = 1
                showSelectDialog()
            }
            R.id.layout_large_size,
            R.id.layout_large_size_arrow -> {
                mCircleType = 2
                showSelectDialog()
            }
            // The group name and person count are read from the on-screen labels, so the chat
            // screen gets whatever text they show at tap time, along with mGroupId.
            R.id.tv_plant_comm_group_name -> {
                val name = find<TextView>(R.id.tv_plant_comm_group_name).text.toString()
                val personCount = find<TextView>(R.id.tv_person_count).text.toString()
                ChatAct.start(getContext(), mGroupId, name
                    , personCount)
            }

            // These ids belong to buttons inside the tip dialogs; they reach this handler because
            // the show methods set this activity as their click listener.
            R.id.btn_agree -> {
                hideHelpTipDlg()
            }
            R.id.tv_ferliziter_agree -> {
                hideFerliziterTipDlg()
            }

            // Each of the four size rows runs disableFocus and then moves input focus to its
            // matching edit field.
            R.id.plant_min_size_t -> {
                disableFocus()
                find<EditText>(R.id.et_t_low).requestFocus()
                    find<EditText>(R.id.et_t_low).isFocusableInTouchMode = true
                    find<EditText>(R.id.et_t_low).isFocusable = true
            }

            R.id.plant_max_size_t -> {
                disableFocus()
                find<EditText>(R.id.et_t_high).requestFocus()
                    find<EditText>(R.id.et_t_high).isFocusableInTouchMode = true
                    find<EditText>(R.id.et_t_high).isFocusable = true
            }

            R.id.plant_mid_size -> {
                disableFocus()
                find<EditText>(R.id.et_m_value).requestFocus()
                    find<EditText>(R.id.et_m_value).isFocusableInTouchMode = true
                    find<EditText>(R.id.et_m_value).isFocusable = true
            }

            R.id.plant_large_size -> {
                disableFocus()
                find<EditText>(R.id.et_l_value).requestFocus()
                    find<EditText>(R.id.et_l_value).isFocusableInTouchMode = true
                    find<EditText>(R.id.et_l_value).isFocusable = true
            }

            R.id.tv_bottom_cancel -> {
                hideSelectDialog()
            }

            R.id.tv_more_history_data -> {
                moreHistoryData()
            }

            else -> {
                Log.i(TAG, "onClick: I am else statement.")
            }
        }

    }

    private val TAG = ""
    // Compared with "1" in the feedback branch; any other string, including the default "0", takes
    // the mail path.
    private var bHasSensor = "0"
    // Sent to the history screen as its "sensor_id" extra.
    private var plantID = ""

    // Compared with "0", "4" and "3" in onClick; the default "0" takes the sensor-flag path.
    private var mInputtype = "0"
    private var mGroupId = ""

    // Dismisses only the dialog most recently built by showFerliziterTipDlg; calling it before any
    // show throws because the lateinit field is unset.
    private fun hideFerliziterTipDlg() {
        ferliziterTipDlg.dismiss()
    }
    // Builds a new dialog on every call and replaces the field with it.
    private fun showFerliziterTipDlg() {
        ferliziterTipDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_ferliziter_value_tip, null)
        ferliziterTipDlg.setContentView(contentView)
        val dlgAgree = contentView.findViewById<TextView>(R.id.tv_ferliziter_agree)
        dlgAgree.setOnClickListener(this)

        // The cast relies on setContentView having attached the view, because inflating with a
        // null root leaves layoutParams null.
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Width is the screen width less 40dp. For example, a 1080 px screen at density 3 gives
        // 1080 - 120 = 960 px, leaving about 20dp on each side once centred.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        ferliziterTipDlg.setCanceledOnTouchOutside(false)  // a touch outside the dialog does not dismiss it
        ferliziterTipDlg.window!!.setGravity(Gravity.CENTER)

        ferliziterTipDlg.show()
    }

    private fun moreHistoryData() {
        startActivity(Intent(this@PlantDetail2, PlantMoreHistoryDataActivity::class.java).apply {
            putExtra("sensor_id", plantID)
        })
    }

    // Both dialogs are assigned only in their show methods, so each hide call needs a prior show.
    private lateinit var ferliziterTipDlg: Dialog
    private lateinit var protocolDlg: Dialog
    private fun hideHelpTipDlg() {
        protocolDlg.dismiss()
    }
    // Sizes its layout the same way as the fertilizer tip, and routes btn_agree back to onClick so
    // hideHelpTipDlg closes it.
    private fun showHelpTipDlg() {
        protocolDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_plant_grow_table_tip, null)
        protocolDlg.setContentView(contentView)
        val dlgAgree = contentView.findViewById<Button>(R.id.btn_agree)
        dlgAgree.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        protocolDlg.setCanceledOnTouchOutside(false)  // a touch outside the dialog does not dismiss it
        protocolDlg.window!!.setGravity(Gravity.CENTER)

        protocolDlg.show()
    }

    // Selects spring as season 0 and loads its values. It then gives the spring tab the
    // highlighted background and white text, and resets the other three tabs.
    private fun clickSpring() {
        mSeasonType = 0
        setTML(mSeasonType)

        find<TextView>(R.id.tv_spring).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        find<TextView>(R.id.tv_summer).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        find<TextView>(R.id.tv_autumn).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        find<TextView>(R.id.tv_winter).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        find<TextView>(R.id.tv_spring).setTextColor(ContextCompat.getColor(this, R.color.white))
        find<TextView>(R.id.tv_summer).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        find<TextView>(R.id.tv_autumn).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        find<TextView>(R.id.tv_winter).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
    }
    // Fills the four edit fields for a season. The t pair is the same for every season, while type
    // picks the matching m and l; for example, type 2 writes m3 and l3. A type outside 0 to 3
    // updates only the t fields, leaving the m and l fields and curSeasonM and curSeasonL
    // unchanged.
    private fun setTML(type: Int) {
        // A new Editable replaces whatever the user had typed in the field.
        find<EditText>(R.id.et_t_low).text = Editable.Factory.getInstance().newEditable(t1)
        find<EditText>(R.id.et_t_high).text = Editable.Factory.getInstance().newEditable(t2)
        curSeasonT1 = t1
        curSeasonT2 = t2

        when(type) {
            0 -> {
                find<EditText>(R.id.et_m_value).text = Editable.Factory.getInstance().newEditable(m1)
                find<EditText>(R.id.et_l_value).text = Editable.Factory.getInstance().newEditable(l1)
                curSeasonM = m1
                curSeasonL = l1
            }
            1 -> {
                find<EditText>(R.id.et_m_value).text = Editable.Factory.getInstance().newEditable(m2)
                find<EditText>(R.id.et_l_value).text = Editable.Factory.getInstance().newEditable(l2)
                curSeasonM = m2
                curSeasonL = l2
            }
            2 -> {
                find<EditText>(R.id.et_m_value).text = Editable.Factory.getInstance().newEditable(m3)
                find<EditText>(R.id.et_l_value).text = Editable.Factory.getInstance().newEditable(l3)
                curSeasonM = m3
                curSeasonL = l3
            }
            3 -> {
                find<EditText>(R.id.et_m_value).text = Editable.Factory.getInstance().newEditable(m4)
                find<EditText>(R.id.et_l_value).text = Editable.Factory.getInstance().newEditable(l4)
                curSeasonM = m4
                curSeasonL = l4
            }
        }
    }

    // Selects summer as season 1 with the same steps as clickSpring, except that the spring tab
    // takes the left-edge background while summer is highlighted.
    private fun clickSummer() {
        mSeasonType = 1
        setTML(mSeasonType)

        find<TextView>(R.id.tv_spring).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
        find<TextView>(R.id.tv_summer).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        find<TextView>(R.id.tv_autumn).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        find<TextView>(R.id.tv_winter).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        find<TextView>(R.id.tv_spring).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        find<TextView>(R.id.tv_summer).setTextColor(ContextCompat.getColor(this, R.color.white))
        find<TextView>(R.id.tv_autumn).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        find<TextView>(R.id.tv_winter).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
    }

}
