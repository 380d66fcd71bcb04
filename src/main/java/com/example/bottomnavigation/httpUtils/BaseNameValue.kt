/*
 * Holds one name and one text value, returned unchanged through the NameValue getters.
 */
package com.example.bottomnavigation.httpUtils

/** A request field: its name and its value as text. */
class BaseNameValue(private val name: String, private val value: String) : NameValue {
    override fun getName(): String = name
    override fun getValue(): String = value
}
