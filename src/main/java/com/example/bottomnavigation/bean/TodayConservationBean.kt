/*
 * Holds a plant count and a list of per-plant care entries; every field is a nullable String that
 * starts as null.
 */
package com.example.bottomnavigation.bean

class TodayConservationBean {
    /**
     * Nothing here keeps this count in step with the size of plantList.
     */
    var plantNum :String? = null
    var plantList :List<PlantListBean>? = null
    /**
     * Each care aspect has a matching field with the Clear suffix.
     */
    class PlantListBean{
        var id:String? = null
        var plantId:String? = null
        var plantImageId:String? = null
        var plantName:String? = null
        var fertilizer:String? = null
        var fertilizerClear:String? = null
        var temper:String? = null
        var temperClear:String? = null
        var light:String? = null
        var lightClear:String? = null
        var water:String? = null
        var waterClear:String? = null
    }
}
