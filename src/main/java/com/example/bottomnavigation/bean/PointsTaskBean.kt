/*
 * Mutable holder of points-task data: an image id, a level, current and historical points, and two
 * task lists that share the ListDailyBean shape.
 */
package com.example.bottomnavigation.bean

class PointsTaskBean {

    var headImageId: String? = null
    var level: String? = null
    /**
     * point and pointHistory are private, reached only through getPoints/setPoints and
     * getPointsHistory/setPointsHistory.
     */
    private var point: String? = null//本人积分
    private var pointHistory: String? = null
    var listDaily: List<ListDailyBean>? = null
    var listOther: List<ListDailyBean>? = null

    fun getPointsHistory(): String? {
        return pointHistory
    }

    fun setPointsHistory(total: String?) {
        pointHistory = total
    }

    fun getPoints(): String? {
        return point
    }

    fun setPoints(point: String?) {
        this.point = point
    }

    /**
     * Task counts are strings, so callers must parse completedCount and limitCount to compare
     * them.
     */
    class ListDailyBean {
        var id: String? = null
        var name: String? = null//任务名
        var point: String? = null//积分
        var completedCount: String? = null//已完成次数
        var limitCount: String? = null//最高次数
    }
}
