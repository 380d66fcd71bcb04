/*
 * Mutable holder for a plant message record, with every property a nullable String that starts as
 * null.
 */
package com.example.bottomnavigation.bean

class FlowerWordBean {
    var id: String? = null
    var user_id: String? = null
    var plant_name: String? = null
    var plant_image_id: String? = null
    var talk: String? = null
    var user_name: String? = null
}
