/*
 * Carries an integer type and reports the API name GetSliderList.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetSliderListParam (val type:Int) : BaseParameter() {
    /**
     * FlowerGallery (7) and FlowerBed (8) are named Int constants kept next to the type parameter.
     */
    companion object{
        val FlowerGallery=7;
        val FlowerBed=8;
    }
    override fun getApiName(): String {
        return "GetSliderList";
    }
}
