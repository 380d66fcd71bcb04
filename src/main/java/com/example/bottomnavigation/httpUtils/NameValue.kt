/*
 * Contract for one request parameter, given as a name and a string value.
 */
package com.example.bottomnavigation.httpUtils

interface NameValue {
    fun getName() : String
    fun getValue() : String
}
