/*
 * Holds a user entry and its follow state; the public clone gives a shallow field copy via
 * Object.clone.
 */
package com.example.bottomnavigation.bean

class FocusUserBean: Cloneable {
    var name: String? = null
    var id: String? = null
    var bitmap: String? = null
    var signature: String? = null
    var bIAmFocused: String? = null
    var focusedUserId: String? = null

    /**
     * Returns Any, so callers cast the copy back to FocusUserBean.
     */
    public override fun clone(): Any {
        return super.clone()
    }
}
