/*
 * The same posting screen with its default type and title swapped. A post_type or post_name in the
 * intent still overrides them.
 */
package com.example.bottomnavigation.function.huatan

import com.example.bottomnavigation.extension.GlobalValues

/**
 * 花将问答板块的发帖页（GlobalValues.TypeAskAndQuestion），与花问的发帖页相同
 */
class PostQuestionAndAnswerActivity : PostHuaxiuOrHuawen() {
    override val defaultType = GlobalValues.TypeAskAndQuestion
    override val defaultName = "花将问答"
}
