/*
 * Models a three-level region tree in the JSON shape shown in the doc comments: top-level entries,
 * then ChildrenBeanX, then ChildrenBean. Every level stores its code and name as nullable strings.
 */
package com.example.bottomnavigation.bean

class LocalAddressBean {

    /**
     * code : 110000
     * name : 北京
     * children : [{"code":"110100","name":"北京市","children":[{"code":"110101","name":"东城区"},{"code":"110102","name":"西城区"},{"code":"110105","name":"朝阳区"},{"code":"110106","name":"丰台区"},{"code":"110107","name":"石景山区"},{"code":"110108","name":"海淀区"},{"code":"110109","name":"门头沟区"},{"code":"110111","name":"房山区"},{"code":"110112","name":"通州区"},{"code":"110113","name":"顺义区"},{"code":"110114","name":"昌平区"},{"code":"110115","name":"大兴区"},{"code":"110116","name":"怀柔区"},{"code":"110117","name":"平谷区"},{"code":"110118","name":"密云区"},{"code":"110119","name":"延庆区"}]}]
     */
    var code: String? = null
    var name: String? = null
    /**
     * Null when the JSON has no children array, so check for null before iterating.
     */
    var children: List<ChildrenBeanX>? = null

    class ChildrenBeanX {
        /**
         * code : 110100
         * name : 北京市
         * children : [{"code":"110101","name":"东城区"},{"code":"110102","name":"西城区"},{"code":"110105","name":"朝阳区"},{"code":"110106","name":"丰台区"},{"code":"110107","name":"石景山区"},{"code":"110108","name":"海淀区"},{"code":"110109","name":"门头沟区"},{"code":"110111","name":"房山区"},{"code":"110112","name":"通州区"},{"code":"110113","name":"顺义区"},{"code":"110114","name":"昌平区"},{"code":"110115","name":"大兴区"},{"code":"110116","name":"怀柔区"},{"code":"110117","name":"平谷区"},{"code":"110118","name":"密云区"},{"code":"110119","name":"延庆区"}]
         */
        var code: String? = null
        var name: String? = null
        /**
         * Points to the innermost level; ChildrenBean declares no children field, so the tree
         * always stops at three levels.
         */
        var children: List<ChildrenBean>? = null

        class ChildrenBean {
            /**
             * code : 110101
             * name : 东城区
             */
            var code: String? = null
            /**
             * The code and name stay strings, so a code with a leading zero would keep its digits
             * intact.
             */
            var name: String? = null
        }
    }
}
