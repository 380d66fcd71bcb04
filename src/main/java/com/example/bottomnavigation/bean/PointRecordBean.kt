/*
 * Mutable holder of a points record: summary values plus a nullable list of ListBean entries, one
 * per record line.
 */
package com.example.bottomnavigation.bean

class PointRecordBean {
    var pointHistory: String? = null
    var level: String? = null
    var headImageId: String? = null
    var point: String? = null
    var list: List<ListBean>? = null

    /**
     * Nested entry type; list stays null, not empty, until something assigns it.
     */
    class ListBean {
        var id: String? = null
        var name: String? = null
        var point: String? = null
        var type: String? = null
        var createtime: String? = null
    }
}
