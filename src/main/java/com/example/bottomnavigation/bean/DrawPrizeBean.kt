/*
 * Holds the data for the prize draw: the point balance, the free draw count, the cost per draw and
 * the list of prizes. Every value, numeric or not, is a nullable String, so callers must parse
 * numbers and handle null themselves.
 */
package com.example.bottomnavigation.bean

/**
 * 获取抽奖接口
 * 获取抽奖接口
 * {"code":0,"msg":"获取成功","data":{"priceList":[{"image_id":"sTHQs1525075599824a8ec4b343","name":"花瓣","id":"1","type":"0","point":"1"},{"image_id":"08Shy1525075588595b47a911485","name":"小花篮","id":"5","type":"0","point":"5"},{"image_id":"0Baua1524827573345bfad3d7942","name":"花环","id":"9","type":"0","point":"20"},{"image_id":"9o6of1524617962581432dd0b832","name":"永生花","id":"10","type":"0","point":"30"},{"image_id":"cNwS41530673652591d49fe6479","name":"iPhone13","id":"11","type":"0","point":"2000"},{"image_id":"wXPqd1524882462470de4675d126","name":"iPhoneX","id":"8","type":"0","point":"1000"},{"image_id":"vEnfu1524205684373b973e4e2c4","name":"iPhone8","id":"7","type":"0","point":"800"},{"image_id":"OmNnV1524204961722319cb229a7","name":"iPhone7","id":"6","type":"0","point":"600"},{"image_id":"VlgOh1525075574441c98480c130","name":"抱抱熊","id":"2","type":"0","point":"10"},{"image_id":"kMogm1525075581720f9268da8b1","name":"大花篮","id":"4","type":"0","point":"6"},{"image_id":"ivKL0152662610034b06c1e180d","name":"鲜花","id":"3","type":"0","point":"8"}],"point":"801","freeDrawCount":"1","drawCost":"1"}}
 */
class DrawPrizeBean{
    /**
     * priceList : [{"image_id":"sTHQs1525075599824a8ec4b343","name":"花瓣","id":"1","type":"0","point":"1"},{"image_id":"08Shy1525075588595b47a911485","name":"小花篮","id":"5","type":"0","point":"5"},{"image_id":"0Baua1524827573345bfad3d7942","name":"花环","id":"9","type":"0","point":"20"},{"image_id":"9o6of1524617962581432dd0b832","name":"永生花","id":"10","type":"0","point":"30"},{"image_id":"cNwS41530673652591d49fe6479","name":"iPhone13","id":"11","type":"0","point":"2000"},{"image_id":"wXPqd1524882462470de4675d126","name":"iPhoneX","id":"8","type":"0","point":"1000"},{"image_id":"vEnfu1524205684373b973e4e2c4","name":"iPhone8","id":"7","type":"0","point":"800"},{"image_id":"OmNnV1524204961722319cb229a7","name":"iPhone7","id":"6","type":"0","point":"600"},{"image_id":"VlgOh1525075574441c98480c130","name":"抱抱熊","id":"2","type":"0","point":"10"},{"image_id":"kMogm1525075581720f9268da8b1","name":"大花篮","id":"4","type":"0","point":"6"},{"image_id":"ivKL0152662610034b06c1e180d","name":"鲜花","id":"3","type":"0","point":"8"}]
     * point : 801
     * freeDrawCount : 1
     * drawCost : 1
     */

    var point: String? = null
    /**
     * Free draws as text, "1" in the sample above, so it has to be parsed before counting.
     */
    var freeDrawCount: String? = null
    /**
     * In the sample, point "801" and drawCost "1" are both text. Comparing them as strings would
     * order them by character rather than by value.
     */
    var drawCost: String? = null
    /**
     * Null when the response has no priceList. The sample holds eleven entries that are not sorted
     * by point.
     */
    var priceList: List<PriceListBean>? = null

    /**
     * Mirrors one priceList entry. image_id keeps the underscore of its key.
     */
    class PriceListBean {
        /**
         * image_id : sTHQs1525075599824a8ec4b343
         * name : 花瓣
         * id : 1
         * type : 0
         * point : 1
         */

        var image_id: String? = null
        var name: String? = null
        var id: String? = null
        var type: String? = null
        /**
         * The prize's point value as text, for example "1" or "2000" in the sample.
         */
        var point: String? = null
    }
}
