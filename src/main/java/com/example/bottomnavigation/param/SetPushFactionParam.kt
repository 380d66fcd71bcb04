/*
 * Holds a mutable clientid and faction and reports the API name SetPushFaction.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class SetPushFactionParam : BaseParameter(){
    var clientid:String=""//推送id
    /**
     * -1 is the value faction keeps until a caller sets it.
     */
    var faction:Int=-1//阵营
    override fun getApiName(): String {
        return "SetPushFaction"
    }

    /**
     * faction is an Int but is printed inside quotes, e.g. SetPushFactionParam(clientid='c1',
     * faction='2').
     */
    override fun toString(): String {
        return "SetPushFactionParam(clientid='$clientid', faction='$faction')"
    }


}
