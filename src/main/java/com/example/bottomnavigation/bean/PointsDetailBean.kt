/*
 * Mutable holder of three nullable string fields (id, name, marks) that start as null.
 */
package com.example.bottomnavigation.bean

class PointsDetailBean {
    var id: String? = null
    var name: String? = null
    var marks: String? = null
}
