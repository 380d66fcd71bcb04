/*
 * Holds a mutable questId that starts empty and reports the API name DoQuest, not SetDoQuest.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class SetDoQuestParam : BaseParameter(){
    var questId:String=""
    override fun getApiName(): String {
        return "DoQuest"
    }

    /**
     * Prints only questId, e.g. SetDoQuestParam(questId='q1').
     */
    override fun toString(): String {
        return "SetDoQuestParam(questId='$questId')"
    }
}
