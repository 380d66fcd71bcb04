/*
 * Mutable holder of one plant's record: its identifiers, care readings, per-season values, a
 * seven-day plan and several flag fields. All of these are nullable strings that start as null and
 * are never checked or converted here.
 */
package com.example.bottomnavigation.bean

class PlantListBean {

    var id: String? = null
    var name: String? = null
    var alias: String? = null
    var plantWikiId: String? = null
    var waterCycle: String? = null
    var temperature: String? = null
    var fertilizerCycle: String? = null
    var moisture: String? = null
    var voltage: String? = null
    var light: String? = null
    var bitmap: String? = null
    var growStatus: String? = null
    var note: String? = null
    /**
     * The l- and m-prefixed fields each hold one value per season, stored as text, so callers must
     * parse them before any numeric comparison.
     */
    var lWinterValue: String? = null
    var lSpringValue: String? = null
    var lSummerValue: String? = null
    var lAutumnValue: String? = null
    var mWinterValue: String? = null
    var mSpringValue: String? = null
    var mSummerValue: String? = null
    var mAutumnValue: String? = null
    var tLowValue: String? = null
    var tHighValue: String? = null
    var sevenDayPlan: String? = null
    /**
     * The b-prefixed fields are strings rather than Boolean, so what counts as set depends on how
     * callers read the text.
     */
    var bCycleWarning: String? = null
    var bAddCyclePlan: String? = null
    var bTemperWarning: String? = null
    var bLightWarning: String? = null
    var bMoistureWarning: String? = null
    var sensorStatus: String? = null
    var bPlantHasSensor: String? = null
}
