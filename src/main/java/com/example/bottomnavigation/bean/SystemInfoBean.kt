/*
 * Holds one system message; its four non-null string fields start empty and are then set from the
 * constructor arguments in init.
 */
package com.example.bottomnavigation.bean

class SystemInfoBean(id: String, title: String, createtime: String, content: String) {
    var id = ""
    var title = ""
    var createtime = ""
    var content = ""

    /**
     * The constructor parameters are plain parameters, not properties, so init copies each one
     * into its matching field.
     */
    init {
        this.id = id
        this.title = title
        this.createtime = createtime
        this.content = content
    }


}
