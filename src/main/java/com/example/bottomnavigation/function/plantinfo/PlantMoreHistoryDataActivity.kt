package com.example.bottomnavigation.function.plantinfo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.HistoryData30DaysBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.Get30DaysHistoryDataParam
import com.example.bottomnavigation.utils.ToastShow
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_plant_more_history_data.*

/**
 * A plant's sensor history: the last 24 hours (72 readings of 20 minutes) or the last 30 days,
 * drawn as temperature, moisture and light curves, with the lowest and highest of each.
 * PlantDetail2 passes the plant id under "sensor_id", the id the server keys the readings by.
 */
class PlantMoreHistoryDataActivity : ToolBarActivity() {

    private var sensorId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_more_history_data)
        super.onCreate(savedInstanceState)
        title = "历史数据"
        sensorId = intent.getStringExtra(GlobalValues.SENSOR_ID) ?: ""
        setOnclickListener(this, tv_history_24h, tv_history_30d)
        getHistory(TYPE_24_HOURS)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_history_24h -> getHistory(TYPE_24_HOURS)
            R.id.tv_history_30d -> getHistory(TYPE_30_DAYS)
        }
    }

    private fun getHistory(type: String) {
        tv_history_24h.isSelected = type == TYPE_24_HOURS
        tv_history_30d.isSelected = type == TYPE_30_DAYS
        val param = Get30DaysHistoryDataParam()
        param.sensorId = sensorId
        param.type = type
        HttpRequest.httpGet(this, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val bean = Gson().fromJson(response, HistoryData30DaysBean::class.java)
                if (bean == null) return
                showHistory(bean)
            }

            override fun onFail(code: Int, errorMessage: String) {
                ToastShow.showToastDlg(errorMessage, this@PlantMoreHistoryDataActivity)
            }
        })
    }

    private fun showHistory(bean: HistoryData30DaysBean) {
        val t = (bean.temperature ?: listOf()).map { it.data.toFloatOrNull() ?: 0f }
        val m = (bean.moisture ?: listOf()).map { it.data.toFloatOrNull() ?: 0f }
        val l = (bean.light ?: listOf()).map { it.data.toFloatOrNull() ?: 0f }
        if (t.isEmpty()) {
            lineChartHistory.data = null
            lineChartHistory.setNoDataText("没有数据可用")
            tv_history_summary.text = "没有数据可用"
            return
        }
        val sets = ArrayList<ILineDataSet>()
        sets.add(dataSet(t, "温度", R.color.chart_t2))
        sets.add(dataSet(m, "湿度", R.color.chart_m))
        sets.add(dataSet(l, "光照", R.color.chart_l))
        lineChartHistory.data = LineData(sets)
        lineChartHistory.description.isEnabled = false
        lineChartHistory.invalidate()
        tv_history_summary.text = listOf(summary("温度", t, "°C"), summary("湿度", m, "%"), summary("光照", l, "lx"))
            .joinToString("\n")
    }

    private fun dataSet(values: List<Float>, label: String, color: Int): LineDataSet {
        val set = LineDataSet(values.mapIndexed { i, v -> Entry(i.toFloat(), v) }, label)
        set.color = resources.getColor(color)
        set.setDrawCircles(false)
        set.setDrawValues(false)
        return set
    }

    private fun summary(label: String, values: List<Float>, unit: String): String {
        if (values.isEmpty()) return "$label --"
        return "$label 最低${values.min()}$unit 最高${values.max()}$unit"
    }

    companion object {
        const val TYPE_24_HOURS = "0"
        const val TYPE_30_DAYS = "1"
    }
}
