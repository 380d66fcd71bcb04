/*
 * Shows the points-task screen: it fetches task data, fills in the avatar, level, point totals and
 * per-task progress, and lets the user start each task. fillData sets one finished flag per task
 * once its completed count reaches its limit, and each click handler checks its flag first. An
 * unfinished task stores its id in GlobalValues.gQuestId, then reports it at once, opens another
 * screen, or posts JumpItemEvent. A HandlePointsTaskEvent triggers refreshCurUI, which reports the
 * stored id and, on success, clears it, reloads the data and posts UpdateProfilePointsActEvent.
 */
package com.example.bottomnavigation.function.profile

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.PointsTaskBean
import com.example.bottomnavigation.event.HandlePointsTaskEvent
import com.example.bottomnavigation.event.JumpItemEvent
import com.example.bottomnavigation.event.UpdateProfilePointsActEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.ChoseXiuOrWenActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetPointsTaskParam
import com.example.bottomnavigation.param.SetDoQuestParam
import com.google.gson.Gson

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 积分任务
 */
class PointsTaskActivity : BaseActivity() {

    /**
     * Tag for the Log.i call that prints each raw task response.
     */
    private val TAG: String = "PointsTaskActivity"

    /**
     * Toast text shown by all five task handlers when their task's finished flag is already set.
     */
    private val tipMsg = "今日任务已达上限"

    /**
     * These flags become true only in fillData and are never reset in this class, so once set, the
     * matching button shows only tipMsg for the rest of this activity's life.
     */
    private var bFinishedCheckIn = false
    private var bFinishedPublishPost = false
    private var bFinishedWritePlantNote = false
    private var bFinishedShareNote = false
    private var bFinishedInviteUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_points_task)
        super.onCreate(savedInstanceState)
        // Registration lets onReceivedEvent get HandlePointsTaskEvent, including while the user is
        // on a screen opened from here.
        registerEventBus()
        initViewAndEvent()
        initData()
        // Registered so that the DeleteActivityApplication.clearActivity call in postMsg also
        // covers this screen.
        DeleteActivityApplication.addActivity(this)

    }

    /**
     * The event carries no data; which task gets reported comes entirely from
     * GlobalValues.gQuestId as set by the last task click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: HandlePointsTaskEvent) {
        refreshCurUI()
    }

    private fun initViewAndEvent() {
        // The activity itself is the listener for every button, and onClick below routes each tap
        // by view id.
        val onClickListener = this
        findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.iv_check_in_ok_or_not).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.iv_publish_post_ok_or_not).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.iv_write_plant_note_ok_or_not).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.iv_share_plant_note_ok_or_not).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.iv_go_to_invite_user).setOnClickListener(onClickListener)
    }

    private fun initData() {
        getPointsTaskData()
    }

    /**
     * The back button closes the screen; each other id maps to one task handler, and unknown ids
     * only reach the base class.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.iv_tool_back -> this.finish()
            R.id.iv_check_in_ok_or_not -> checkInOkOrNot()
            R.id.iv_publish_post_ok_or_not -> publishPostOkOrNot()
            R.id.iv_write_plant_note_ok_or_not -> writePlantNoteOkOrNot()
            R.id.iv_share_plant_note_ok_or_not -> shareNoteOkOrNot()
            R.id.iv_go_to_invite_user -> inviteUserOkOrNot()
        }
    }

    /**
     * 做任务成功后刷新界面
     */
    private fun refreshCurUI() {

        // The quest id is read from shared global state rather than passed in, so it must be set
        // before this runs.
        val param = SetDoQuestParam()
        param.questId = GlobalValues.gQuestId

        HttpRequest.httpGet(this, param,
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    // Only quests "1" and "2" get a points toast, with 10 and 20 passed along;
                    // other ids succeed silently.
                    if (GlobalValues.gQuestId == "1") {
                        GlobalValues.showPointsToast("1", 10)
                    } else if (GlobalValues.gQuestId == "2") {
                        GlobalValues.showPointsToast("2", 20)
                    }
                    // Cleared after success so that a later HandlePointsTaskEvent does not send
                    // the same quest id again.
                    GlobalValues.gQuestId = ""
                    // Reloading the data lets fillData set the finished flag if this report
                    // brought the count up to its limit.
                    getPointsTaskData()

                    // Lets other listeners refresh their points display after a task was reported.
                    post(UpdateProfilePointsActEvent())

                }

                // On failure the quest id stays set, so the next HandlePointsTaskEvent sends it
                // again.
                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(this@PointsTaskActivity, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun checkInOkOrNot() {
        if (bFinishedCheckIn) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show()
            return
        }
        // Check-in is the only task reported straight from its button, with no other screen in
        // between.
        GlobalValues.gQuestId = "1"
        refreshCurUI()
    }

    private fun publishPostOkOrNot() {
        if (bFinishedPublishPost) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show()
            return
        }
        // The id stays in GlobalValues while ChoseXiuOrWenActivity is open, so a later
        // HandlePointsTaskEvent reports quest "2".
        GlobalValues.gQuestId = "2"
        startActivity(Intent(this, ChoseXiuOrWenActivity::class.java))
    }

    private fun writePlantNoteOkOrNot() {
        if (bFinishedWritePlantNote) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show()
            return
        }
        // Tasks "3" and "4" take the same route through postMsg and differ only in the stored id.
        GlobalValues.gQuestId = "3"
        postMsg()
    }

    private fun shareNoteOkOrNot() {
        if (bFinishedShareNote) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show()
            return
        }
        GlobalValues.gQuestId = "4"
        postMsg()
    }

    private fun inviteUserOkOrNot() {
        if (bFinishedInviteUser) {
            Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show()
            return
        }
        // Like task "2", the id waits in GlobalValues while ProfileInviteUserActivity is open.
        GlobalValues.gQuestId = "5"
        startActivity(Intent(this, ProfileInviteUserActivity::class.java))
    }

    private fun postMsg() {
        // JumpItemEvent is posted first so its subscribers get it before the registered activities
        // are cleared.
        post(JumpItemEvent())
        DeleteActivityApplication.clearActivity()
    }

    /**
     * 拿后台返回的数据，刷新界面
     */
    private fun getPointsTaskData() {
        val requestParam = GetPointsTaskParam()
        HttpRequest.httpGet(this, requestParam,
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    // Prints the whole response body, which helps when the JSON shape does not
                    // match PointsTaskBean.
                    Log.i(TAG, "onSuccess: $response")
                    val gson = Gson()
                    // Gson returns null for an empty body, and then the screen keeps whatever it
                    // showed before.
                    val data: PointsTaskBean? = gson.fromJson(response, com.example.bottomnavigation.bean.PointsTaskBean::class.java)
                    if (data != null) {
                        fillData(data)
                    }
                }

                override fun onFail(code: Int, errorMessage: String) {
                    Toast.makeText(this@PointsTaskActivity, errorMessage, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun fillData(data: PointsTaskBean) {

        try {
            // Builds the avatar request from headImageId with a fixed 100 by 100 size, then loads
            // it with the shared circle options.
            val url = "http://img.example/image.aspx?id=${data.headImageId}&width=100&height=100"
            Glide.with(this)
                .load(url)
                .apply(GlobalValues.optCircle)
                .into(findViewById(R.id.iv_user_image))

            (findViewById<TextView>(R.id.tv_level)).text = "LV${data.level}"
            (findViewById<TextView>(R.id.tv_points_total)).text = "累计积分：${data.getPointsHistory()}"
            (findViewById<TextView>(R.id.tv_points_available)).text = "可用积分：${data.getPoints()}"

            // Entries with a null id are skipped and ids other than "1" to "4" fall through to the
            // empty else branch.
            for (index in 0 until data.listDaily!!.size) {
                val bean = data.listDaily!![index]
                val id = bean?.id
                id?.let {
                    when (it) {
                        "1" -> {
                            (findViewById<TextView>(R.id.tv_name1)).text = bean.name
                            (findViewById<TextView>(R.id.tv_points1)).text = "${bean.point}积分"
                            (findViewById<TextView>(R.id.tv_has_finished_count)).text = bean.completedCount
                            (findViewById<TextView>(R.id.tv_total1)).text = "/${bean.limitCount}"
                            // Counts are numeric strings compared as Int, e.g. completedCount "3"
                            // with limitCount "3" marks the task done, and a count of "5" is shown
                            // as "3" so the display never goes past the limit.
                            if (bean.completedCount!!.toInt() >= bean.limitCount!!.toInt()) {
                                bFinishedCheckIn = true
                                (findViewById<ImageView>(R.id.iv_check_in_ok_or_not)).setImageResource(R.mipmap.btn_me_completed3x)
                                (findViewById<TextView>(R.id.tv_has_finished_count)).text = bean.limitCount
                            }
                        }
                        "2" -> {
                            (findViewById<TextView>(R.id.tv_name2)).text = bean.name
                            (findViewById<TextView>(R.id.tv_points2)).text = "${bean.point}积分x3"
                            (findViewById<TextView>(R.id.tv_publish_post_has_finished_count)).text = bean.completedCount
                            (findViewById<TextView>(R.id.tv_total2)).text = "/${bean.limitCount}"
                            // The same comparison applies to task "2", whose points label adds a
                            // fixed "x3" suffix.
                            if (bean.completedCount!!.toInt() >= bean.limitCount!!.toInt()) {
                                bFinishedPublishPost = true
                                (findViewById<ImageView>(R.id.iv_publish_post_ok_or_not)).setImageResource(R.mipmap.btn_me_completed3x)
                                (findViewById<TextView>(R.id.tv_publish_post_has_finished_count)).text = bean.limitCount
                            }
                        }
                        "3" -> {
                            (findViewById<TextView>(R.id.tv_name3)).text = bean.name
                            (findViewById<TextView>(R.id.tv_points3)).text = "${bean.point}积分"
                            (findViewById<TextView>(R.id.tv_write_plant_note_has_finished_count)).text = bean.completedCount
                            (findViewById<TextView>(R.id.tv_total3)).text = "/${bean.limitCount}"
                            if (bean.completedCount!!.toInt() >= bean.limitCount!!.toInt()) {
                                bFinishedWritePlantNote = true
                                (findViewById<ImageView>(R.id.iv_write_plant_note_ok_or_not)).setImageResource(R.mipmap.btn_me_completed3x)
                                (findViewById<TextView>(R.id.tv_write_plant_note_has_finished_count)).text = bean.limitCount
                            }
                        }
                        "4" -> {
                            (findViewById<TextView>(R.id.tv_name4)).text = bean.name
                            (findViewById<TextView>(R.id.tv_points4)).text = "${bean.point}积分"
                            (findViewById<TextView>(R.id.tv_share_plant_note_has_finished_count)).text = bean.completedCount
                            (findViewById<TextView>(R.id.tv_total4)).text = "/${bean.limitCount}"
                            if (bean.completedCount!!.toInt() >= bean.limitCount!!.toInt()) {
                                bFinishedShareNote = true
                                (findViewById<ImageView>(R.id.iv_share_plant_note_ok_or_not)).setImageResource(R.mipmap.btn_me_completed3x)
                                (findViewById<TextView>(R.id.tv_share_plant_note_has_finished_count)).text = bean.limitCount
                            }
                        }
                        else -> {

                        }
                    }
                }
            }

            // Only id "5" is handled in the other-task list; it has no count views, so only its
            // flag and button image change.
            for (index in 0 until data.listOther!!.size) {
                val bean = data.listOther!![index]
                val id = bean?.id
                id?.let {
                    when (it) {
                        "5" -> {
                            (findViewById<TextView>(R.id.tv_name5)).text = bean.name
                            (findViewById<TextView>(R.id.tv_points5)).text = "${bean.point}积分"
                            // A non-numeric or null count throws here, and it is caught below
                            // after the earlier views were already filled.
                            if (bean.completedCount!!.toInt() >= bean.limitCount!!.toInt()) {
                                bFinishedInviteUser = true
                                (findViewById<ImageView>(R.id.iv_go_to_invite_user)).setImageResource(R.mipmap.btn_me_completed3x)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while filling views stops the remaining updates but leaves the screen
            // open.
            e.printStackTrace()
        }

    }

    companion object
}
