/*
 * Holds a mutable inviteCode that starts empty and reports the API name UserInvite.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class SetUserInviteParam : BaseParameter(){
    var inviteCode=""    //邀请码
    override fun getApiName(): String {
        return "UserInvite"
    }

    /**
     * Prints only inviteCode, e.g. SetUserInviteParam(inviteCode='ABC').
     */
    override fun toString(): String {
        return "SetUserInviteParam(inviteCode='$inviteCode')"
    }

}
