/*
 * Holds one related article's fields, all nullable strings that start as null.
 */
package com.example.bottomnavigation.utils

class RelatedArticlesBean {
    var content: String?=null //文章简介
    var id: String?=null
    var imgs: String?=null //略缩图片
    var title: String?=null
    var type: String?=null //类别
    var url: String?=null
}
