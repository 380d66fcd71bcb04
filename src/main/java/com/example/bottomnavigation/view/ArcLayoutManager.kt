/*
 * Stacks every adapter item in one column, each directly under the previous one, with the highest
 * position at the top and position 0 at the bottom. Each item is tilted by its position in
 * degrees. Scrolling only shifts the attached children and does no recycling.
 */
package com.example.bottomnavigation.view

import android.support.v7.widget.RecyclerView
import android.view.View

class ArcLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val itemCount = itemCount
        if (itemCount == 0) return

        if (state!!.isPreLayout) return
        // 初始摆放的位置
        var leftOffset = 0

        // 按从上到下的顺序排列
        detachAndScrapAttachedViews(recycler!!)
        // Counting down puts the last item at offset 0. For example, with 3 items of height 100,
        // positions 2, 1 and 0 get tops 0, 100 and 200.
        for (i in itemCount - 1 downTo 0) {
            var viewForPosition: View = recycler.getViewForPosition(i)

            addView(viewForPosition)

            measureChildWithMargins(viewForPosition, 0, 0)

            // The rotation equals the position in degrees, so position 5 is tilted by 5.
            viewForPosition.rotation = (i * 1).toFloat()

            val width = getDecoratedMeasuredWidth(viewForPosition)
            val height = getDecoratedMeasuredHeight(viewForPosition)
            layoutDecoratedWithMargins(viewForPosition, 0, leftOffset, width, leftOffset + height)

            leftOffset += height
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        offsetChildrenVertical(-dy)

        // The whole dy is reported as consumed, so scrolling never stops at either end.
        return dy;
    }

    override fun canScrollVertically(): Boolean {
        return true
    }
}
