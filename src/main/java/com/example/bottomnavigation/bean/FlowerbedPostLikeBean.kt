/*
 * Holds one liking user's icon, name, ids and signature as nullable strings.
 */
package com.example.bottomnavigation.bean

class FlowerbedPostLikeBean {
    var icon: String? = null
    var name: String? = null
    var id: String? = null
    var user_id: String? = null
    var signature: String? = null
}
