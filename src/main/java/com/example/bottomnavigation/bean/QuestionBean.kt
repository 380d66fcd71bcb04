/*
 * Mutable holder of a question's id and title, both nullable strings that start as null.
 */
package com.example.bottomnavigation.bean

class QuestionBean {
    var id: String? = null
    var title: String? = null
}
