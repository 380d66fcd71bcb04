/*
 * Scrolls itself by 2 px on both axes roughly every 16 ms while started, by reposting a Runnable
 * that holds the view only through a weak reference. start() sets both flags and posts the task,
 * and stop() clears running and removes pending posts. Touching down pauses the loop, and lifting,
 * cancelling or touching outside restarts it.
 */
package com.example.bottomnavigation.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

import java.lang.ref.WeakReference

/**
 * 自定义 RecyclerView ，实现自动滚动
 */
class CarouselRecyclerView : RecyclerView {

    /**
     * Set by start() and never cleared here, so once started, every touch release restarts
     * polling.
     */
    private var canRun = false

    private var running = false

    // 滚动时间及速度
    val TIME_AUTO_POLL = 16L

    private var autoPollTask: AutoPollTask = AutoPollTask(this)


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    fun start() {
        if (running)
            // Stopping first removes any pending post, so only one task loop runs at a time.
            stop()
        canRun = true
        running = true
        postDelayed(autoPollTask, TIME_AUTO_POLL)
    }

    fun stop() {
        running = false
        removeCallbacks(autoPollTask)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN ->
                if (running)
                    stop()
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> if (canRun)
                start()
            // Move events return false without reaching super, so the finger does not drag the
            // list.
            MotionEvent.ACTION_MOVE -> return false
            else -> return super.onTouchEvent(e)
        }
        return super.onTouchEvent(e)
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return false
    }


    class AutoPollTask(reference: CarouselRecyclerView?) : Runnable {
        private val mReference: WeakReference<CarouselRecyclerView> =
            WeakReference<CarouselRecyclerView>(reference)

        override fun run() {
            // If the reference has been cleared, the loop simply ends and is not reposted.
            val recyclerView: CarouselRecyclerView? = mReference.get()
            if (recyclerView != null && recyclerView!!.running && recyclerView!!.canRun) {
                recyclerView!!.scrollBy(2, 2)
                // Reposting itself keeps the loop going until running or canRun becomes false.
                recyclerView!!.postDelayed(recyclerView!!.autoPollTask, recyclerView!!.TIME_AUTO_POLL)
            }
        }

    }
}
