/*
 * Reuses the whole posting screen and changes only the default board type and title, which apply
 * when the intent gives none.
 */
package com.example.bottomnavigation.function.huatan

import com.example.bottomnavigation.extension.GlobalValues

/**
 * 交流分享板块的发帖页（GlobalValues.TypeCommAndShare），与花秀的发帖页相同
 */
class PostCommAndShareActivity : PostHuaxiuOrHuawen() {
    override val defaultType = GlobalValues.TypeCommAndShare
    override val defaultName = "交流分享"
}
