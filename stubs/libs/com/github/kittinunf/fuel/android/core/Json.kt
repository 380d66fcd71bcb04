// Stand-in for Fuel 1.x's com.github.kittinunf.fuel.android.core.Json, which no served Fuel
// version has: a reply body read as a JSON object.
package com.github.kittinunf.fuel.android.core

import org.json.JSONObject

class Json(val content: String) {
    fun obj(): JSONObject = JSONObject(content)
}
