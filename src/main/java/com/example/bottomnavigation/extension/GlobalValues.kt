/*
 * Holds app-wide state and helpers in one companion object. Screens read and write the mutable
 * login, device and UI flags directly, and use the constants as intent keys, request codes, type
 * codes and units. The stateless helpers cover input checks, keyboard control, escape conversion,
 * HTML-to-text, UTC+8 date strings, digit-to-Chinese text and a CRC checksum. The helpers need no
 * call order among themselves; checkInputValue reads maxCyclyValue, and showPointsToast uses the
 * application instance. The vars are plain fields with no locking, so every reader sees whatever
 * value a caller last assigned.
 */
package com.example.bottomnavigation.extension

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.example.bottomnavigation.bean.UserInfoBean
import com.example.bottomnavigation.function.main.MainApplication
import com.github.kittinunf.fuel.core.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class GlobalValues {
    /**
     * Everything lives in the companion, so callers use GlobalValues.name without an instance, and
     * each var here is a single process-wide value shared by all screens.
     */
    companion object {
        //记录后台时，当前tabid
        public var gCurTabId = 0

        /**
         * 检测输入框值：为空返回-1，大于周期最大值返回-2，否则返回0
         */
        fun checkInputValue(str: String): Int {
            if (str.isEmpty())
                return -1
            // Precondition: str holds only decimal digits, since it is parsed with toInt. The
            // check is strictly greater, so "200" gives -2 while "180" gives 0.
            if (str.toInt() > GlobalValues.maxCyclyValue)
                return -2

            return 0
        }


        /**
         *  检测输入值第一位是否为零
         */
        fun checkFirstCharIsZero(str: String): Boolean {
            // Precondition: str is non-empty, because substring(0, 1) needs at least one
            // character; "05" gives true and "50" gives false.
            var tmp = str.substring(0, 1)
            return tmp == "0"
        }

        /*
        *显示键盘
        * */
        fun showSoftInput(et: EditText) {
            // The cursor goes to the end so typed text follows the existing value. Focusability is
            // switched back on because hideSoftInput turns it off, and requestFocus does nothing
            // on a view that cannot take focus.
            et.setSelection(et.text.length)
            et.isFocusableInTouchMode = true
            et.isFocusable = true
            et.requestFocus()

            val imm =
                et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard state rather than forcing it open, so calling
            // this while the keyboard is already showing can close it.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        /*
    *隐藏键盘
    * */
        fun hideSoftInput(et: EditText) {
            // Clearing focus and making the field unfocusable keeps it from taking focus again
            // until showSoftInput turns focusability back on.
            et.clearFocus()
            et.isFocusableInTouchMode = false
            et.isFocusable = false

            val imm =
                et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The field's window token tells the input method service which window's keyboard to
            // hide; no flags are passed.
            imm.hideSoftInputFromWindow(et.windowToken, 0)
        }

        fun stringToUnicodeAll(string: String): String {
            val unicode = StringBuffer()
            for (i in string.indices) {
                val c: Char = string[i] // 取出每一个字符
                unicode.append("\\u" + Integer.toHexString(c.toInt())) // 转换为unicode
            }
            return unicode.toString()
        }

        fun unicode2String(unicode: String): String {
            try {
                //判断一下有没有特殊字符\\u 如果没有直接返回本身即可
                if (unicode.indexOf("\\u") == -1)
                    return unicode
                val string = StringBuffer()
                val hex = unicode.split("\\\\u".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (hex[0].isNotEmpty())
                    string.append(hex[0])
                for (i in 1 until hex.size) {
                    // A piece longer than four characters is read as exactly four hex digits
                    // followed by plain text, so "0041xy" yields 'A' then "xy". A piece of four or
                    // fewer characters is parsed whole as hex, which is how the unpadded escapes
                    // of the two escape functions decode.
                    if (hex[i].length > 4) {
                        val s1 = hex[i].substring(0, 4)
                        val data = Integer.parseInt(s1, 16).toChar() //转换出每一个代码点
                        string.append(data)
                        for (i1 in 4 until hex[i].length) {
                            string.append(hex[i][i1])
                        }
                    } else {
                        val data = Integer.parseInt(hex[i], 16).toChar() //转换出每一个代码点
                        string.append(data)
                    }

                }
                return string.toString()
            } catch (e: Exception) {
                // Any parse failure, such as non-hex characters right after an escape, makes the
                // whole result the literal "none" instead of a partial string.
                return "none"
            }
        }

        //字符串转为unicode，只转换大于0xFF的字符
        fun stringToUnicode(s: String): String {
            try {
                var ret = ""
                var i = 0
                while (i < s.length) {
                    val ch: Char = s.get(i)
                    if (ch > '\u00FF') {
                        ret += "\\u" + Integer.toHexString(ch.toChar().toInt())
                    } else {
                        ret += s[i]
                    }
                    i++
                }
                return ret
            } catch (e: Exception) {
                // Returns the literal "none" if anything throws, the same convention as
                // unicode2String.
                return "none"
            }
        }

        /**
         * Text whose length reaches len is cut to its first len characters and gets the "more"
         * suffix. ("abcdef", 4) gives "abcd...更多...", and ("abcd", 4) also gets the suffix, while
         * shorter text is returned as is.
         */
        fun showFixedText(strText: String, len: Int): String {
            if (strText.isEmpty())
                return ""
            var tmp = strText
            if (strText.length >= len) {
                var str = strText.substring(0, len)
                tmp = str + "...更多..."
            }
            return tmp
        }

        /**
         * Same truncation rule as showFixedText with a plain "..." suffix, so ("abcdef", 4) gives
         * "abcd...".
         */
        fun showFixedText2(strText: String, len: Int): String {
            if (strText.isEmpty())
                return ""
            var tmp = strText
            if (strText.length >= len) {
                var str = strText.substring(0, len)
                tmp = str + "..."
            }
            return tmp
        }

        fun htmlToString(str: String): String {
            if (str.isEmpty())
                return ""
            var tmo: String
            // FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                tmo = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY).toString()
            else
                tmo = Html.fromHtml(str).toString()
            // After tags and entities are resolved, every ordinary space becomes a line break;
            // htmlToString2 does the same conversion without this step.
            return tmo.replace(" ", "\n")
        }


        fun htmlToString2(str: String): String {
            if (str.isEmpty())
                return ""

            var tmp = str
            tmp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(tmp, Html.FROM_HTML_MODE_LEGACY).toString()
            else
                Html.fromHtml(tmp).toString()
            return tmp
        }

        /**
         * "&amp;" is not decoded here, so "&amp;lt;" comes out as "&lt;" after one pass.
         */
        fun htmlToString3(str: String): String {
            if (str.isEmpty())
                return ""
            var msg = str
            // Only these five entities are replaced, by plain string substitution, so other
            // entities and any tags stay in the text; &nbsp; becomes an ordinary space.
            msg = msg.replace("&lt;", "<")
            msg = msg.replace("&gt;", ">")
            msg = msg.replace("&apos;", "'")
            msg = msg.replace("&nbsp;", " ")
            msg = msg.replace("&quot;", "\"")
            return msg
        }

        /**
         * Builds "message(code)". A status of -1 maps to a check-your-network prompt and 404 to a
         * server-error text. Any other code uses the response message, or an unknown-error text if
         * that is empty, so a 500 with message "Internal" gives "Internal(500)".
         */
        private fun getStatusCodeInfo(response: Response): String {
            var statusCode = response.statusCode
            var info = when (statusCode) {
                -1 -> "请检查手机网络"
                404 -> "服务器出错"
                else ->
                    if (response.responseMessage.isNotEmpty()) {
                        response.responseMessage
                    } else {
                        "未知的错误"
                    }
            }
            return "$info($statusCode)"
        }

        fun showResponseMsg(response: Response, context: Context) {
            // Only logs at error level under the tag handleErrMsg; nothing is shown to the user.
            Log.e("handleErrMsg", getStatusCodeInfo(response))
        }

        fun handleErrMsg(retValue: String, errMsg: String, context: Context) {
            // Nothing is logged when both values are empty; otherwise the line is errMsg followed
            // by retValue in parentheses, such as "timeout(3)".
            if (retValue.isEmpty() && errMsg.isEmpty())
                return
            Log.e("handleErrMsg", errMsg + "(" + retValue + ")")
        }

        fun stringDataYMDW(): String {
            //获取到年月日周信息
            var mYear: String
            var mMonth: String
            var mDay: String
            var mWay: String

            // The calendar is switched to GMT+8 before its fields are read, so the parts come from
            // that zone and not from the device setting.
            val c = Calendar.getInstance()
            c.timeZone = TimeZone.getTimeZone("GMT+8:00")
            mYear = c.get(Calendar.YEAR).toString()
            // Calendar.MONTH is zero-based, hence the +1, and no field is zero-padded, so March
            // prints as "3".
            mMonth = (c.get(Calendar.MONTH) + 1).toString()
            mDay = c.get(Calendar.DAY_OF_MONTH).toString()

            mWay = c.get(Calendar.DAY_OF_WEEK).toString()
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is mapped to Chinese
            // weekday characters. The result reads year 年 month 月 day 日, then 星期 and the weekday.
            mWay = when (mWay) {
                "1" -> "日"
                "2" -> "一"
                "3" -> "二"
                "4" -> "三"
                "5" -> "四"
                "6" -> "五"
                "7" -> "六"
                else -> mWay
            }
            return (mYear + "年" + mMonth + "月" + mDay + "日" + " 星期" + mWay)
        }

        //根据北京时间获取当前月份
        fun getCurMonth(): Int {
            //获取8时区北京时间当前月份
            var mMonth: String
            val c = Calendar.getInstance()
            c.timeZone = TimeZone.getTimeZone("GMT+8:00")
            // Yields 1 to 12 from the GMT+8 calendar, with the zero-based month shifted by one.
            mMonth = (c.get(Calendar.MONTH) + 1).toString()

            return Integer.parseInt(mMonth)
        }

        //根据当前月份判断季节
        fun getCurSeason(): Int {
            // Season codes are 0 for spring (months 3 to 5), 1 for summer (6 to 8), 2 for autumn
            // (9 to 11), and the default 3 for winter (12, 1 and 2). Month 7 gives 1, and month 1
            // keeps 3.
            val month = getCurMonth()
            //冬季
            var seasonType = 3
            //3，4，5月代表春季 6,7,8月代表夏季 9,10,11月代表秋季 12 1 2 代表冬季
            if (3 <= month && 5 >= month) {
                //春季
                seasonType = 0
            } else if (6 <= month && 8 >= month) {
                //夏季
                seasonType = 1
            } else if (9 <= month && 11 >= month) {
                //秋季
                seasonType = 2
            }
            return seasonType
        }

        //获取系统当前年月日
        fun getCurYearMonthDay2(): String {
            //用Calendar获得系统时间
            val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // Adding zero days leaves the date unchanged, so this formats the current date as
            // yyyy-MM-dd.
            c.add(Calendar.DATE, 0)
            val sf = SimpleDateFormat("yyyy-MM-dd")
            val date = sf.format(c.time)
            return date
        }

        //根据参数获取几天前的年月日
        fun getCurYearMonthDay(day: Int): String {
            //用Calendar获得系统时间
            val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            //当前日期减去day天
            c.add(Calendar.DATE, day * (-1))
            // A positive day moves back that many days, so 7 gives the date a week earlier, and a
            // negative value moves forward. Calendar.add rolls months and years over as needed.
            val sf = SimpleDateFormat("yyyy-MM-dd")
            val date = sf.format(c.time)
            return date
        }

        //根据参数获取几天后的月日
        fun getCurMonthDay(day: Int): String {
            //用Calendar获得系统时间
            val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            //当前日期加上day天
            c.add(Calendar.DATE, day)
            // Moves forward by day, or back if day is negative, and formats the two-digit month
            // and day joined by a dot.
            val sf = SimpleDateFormat("MM.dd")
            val date = sf.format(c.time)
            return date
        }

        //根据参数获取几天前的月日
        fun getCurMonthDay2(day: Int): String {
            //用Calendar获得系统时间
            val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            //当前日期减去day天
            c.add(Calendar.DATE, day * (-1))
            // Mirror of getCurMonthDay: it moves back by day and joins month and day with a hyphen
            // instead of a dot.
            val sf = SimpleDateFormat("MM-dd")
            val date = sf.format(c.time)
            return date
        }

        //获取当前几号
        fun getTodayNumber(): String {
            //用Calendar获得系统时间
            val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // dd gives a two-digit day of month, so the fifth is "05".
            val sf = SimpleDateFormat("dd")
            val todayNumber = sf.format(c.time)
            return todayNumber
        }

        //获取当前小时
        fun getCurHour(): String {
            //用Calendar获得系统时间
            val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // HH is the zero-padded 24-hour clock, so 3 pm gives "15".
            val sf = SimpleDateFormat("HH")
            val curHour = sf.format(c.time)
            return curHour
        }

        //计算几小时前时间
        fun getCurTime(hour: Int): String {
            //用Calendar获得系统时间
            val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // Subtracting hours can cross midnight, and only HH:mm is formatted, so a change of
            // day does not show in the result.
            c.add(Calendar.HOUR_OF_DAY, -hour)
            val sf = SimpleDateFormat("HH:mm")
            val curHour = sf.format(c.time)
            return curHour
        }

        //获取当前小时分钟
        /*
        * 参数表示几分钟以前
        * */
        fun getCurHourMinute(minutes: Int): String {
            //用Calendar获得系统时间
            val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            // Works like getCurTime but steps back by minutes, so 0 gives the current time as
            // HH:mm.
            c.add(Calendar.MINUTE, -minutes)
            val sf = SimpleDateFormat("HH:mm")
            val curHour = sf.format(c.time)
            return curHour
        }

        /**
         * 0代表星期日，1代表星期一，2代表星期二，依次类推
         */
        fun str2cn(s: String): String {
            // Any string outside "0" to "6", including "7", returns the unknown text.
            when (s) {
                "0" -> return ("周日")
                "1" -> return ("周一")
                "2" -> return ("周二")
                "3" -> return ("周三")
                "4" -> return ("周四")
                "5" -> return ("周五")
                "6" -> return ("周六")
                else -> return ("未知")
            }
        }

        /**
         * 月份转英文
         */
        fun monthStr2En(s: String): String {
            // Keys must be two-digit, zero-padded months, so "1" or "13" return an empty string.
            return when (s) {
                "01" -> "Jan."
                "02" -> "Feb."
                "03" -> "Mar."
                "04" -> "Apr."
                "05" -> "May"
                "06" -> "June"
                "07" -> "July"
                "08" -> "Aug."
                "09" -> "sept."
                "10" -> "Oct."
                "11" -> "Nov."
                "12" -> "Dec."
                else -> ""
            }
        }

        /**
         * 数字转中文
         */
        fun num2Cn(s: String): String {
            // Handles exactly one digit character; anything else, such as "12", falls through
            // every branch and returns an empty string.
            if (s.isEmpty())
                return ""

            var newStr = ""
            when (s) {
                "0" -> newStr = ("零")
                "1" -> newStr = ("一")
                "2" -> newStr = ("二")
                "3" -> newStr = ("三")
                "4" -> newStr = ("四")
                "5" -> newStr = ("五")
                "6" -> newStr = ("六")
                "7" -> newStr = ("七")
                "8" -> newStr = ("八")
                "9" -> newStr = ("九")
            }

            return newStr
        }

        fun year2Cn(s: String): String {
            if (s.isEmpty())
                return ""
            var resultStr = ""
            val count = s.length
            // Each character goes through num2Cn and non-digits are dropped, so "305" gives "三零五"
            // and "3a5" gives "三五". Digits are read one by one, not as a number.
            for (i in 0..(count - 1)) {
                val singleNumStr = num2Cn(s[i].toString())
                if (singleNumStr.isNotEmpty())
                    resultStr += singleNumStr
            }

            return resultStr
        }

        /**
         * 是否中文
         */
        fun isChineseChar(c: Char): Boolean {
            // U+4E00 to U+9FA5 is the main CJK Unified Ideographs block; punctuation and
            // characters of the extension blocks fall outside it.
            return c in '\u4E00'..'\u9FA5'// 根据字节码判断
        }

        /**
         * 判断字符串中是否包含中文
         *
         * @param str
         * 待校验字符串
         * @return 是否为中文
         * @warn 不能校验是否为中文标点符号
         */
        fun hasChineseChar(str: String?): Boolean {
            if (str == null)
                return false

            return try {
                val cTemp = str.toCharArray()
                var result = false

                // Stops at the first match, so the result only says whether one exists, not how
                // many.
                for (c in cTemp) {
                    if (isChineseChar(c)) {
                        result = true
                        break
                    }
                }
                result
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        //1签到  2发帖 3新增植物笔记 4分享植物笔记 5邀请用户
        fun showPointsToast(type: String, points: Int) {
            // An empty type returns with no toast. Types 1 to 4 match QUEST_TYPE_CHECK_IN through
            // QUEST_TYPE_SHARE_NOTE, and the toast is built on MainApplication.getInstance()
            // rather than on a caller's context.
            if (type.isEmpty())
                return

            var showMsg = ""
            when (type) {
                "1" -> showMsg = "签到成功，积分 +$points"
                "2" -> showMsg = "发帖成功，积分 +$points"
                "3" -> showMsg = "新增植物笔记成功，积分 +$points"
                "4" -> showMsg = "分享植物笔记成功，积分 +$points"
            }
            Toast.makeText(
                MainApplication.getInstance(), showMsg,
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Computes the CRC-16 Modbus variant, with initial value 0xFFFF and reflected polynomial
         * 0xA001. It returns four lowercase hex digits with the low byte first.
         */
        fun Make_CRC(data: ByteArray): String? {
            var tmp = ByteArray(data.size)
            var i = 0
            while (i < data.size) {
                tmp[i] = data[i]
                i++
            }
            var CRC = 0x0000ffff
            val POLYNOMIAL = 0xa001
            val size = tmp.size
            for (index in 0 until size) {
                // Kotlin bytes are signed, so a negative byte gets 256 added to use its 0 to 255
                // value; -1 is folded in as 255.
                CRC = CRC xor (if (tmp[index] < 0) tmp[index] + 256 else tmp[index].toInt())
                // Eight shifts per byte: when the low bit is set, the shifted value is XORed with
                // the polynomial; otherwise it is only shifted.
                for (j in 8 downTo 1) {
                    if (CRC and 0x00000001 != 0) CRC = CRC shr 1 xor POLYNOMIAL else CRC = CRC shr 1
                }
            }
            //结果按低字节在前的顺序输出
            var crc = Integer.toHexString(CRC)
            // A CRC of 0x1234 prints as "1234" and is swapped to "3412". A three-digit value such
            // as 0x234 is first padded to "0234" and becomes "3402".
            if (crc.length == 4)
                crc = StringBuilder().append(crc.substring(2, 4)).append(crc.substring(0, 2)).toString()
            else if (crc.length == 3) {
                crc = "0" + crc
                crc = StringBuilder().append(crc.substring(2, 4)).append(crc.substring(0, 2)).toString()
            } else if (crc.length <= 2) {
                // A one- or two-digit value such as "ab" is padded to "00ab" and output as "ab00".
                crc = crc.padStart(4, '0')
                crc = StringBuilder().append(crc.substring(2, 4)).append(crc.substring(0, 2)).toString()
            }
            return crc
        }

        /**
         * Empty until a picture has been taken or chosen.
         */
        var gBytesImage: ByteArray = ByteArray(0)

        public var aa: Map<String, String>? = null

        public var UserInfo: UserInfoBean? = null  //用户信息
        /**
         * The order fixes the positions: 0 is take photo, 1 is choose from the album, 2 is cancel.
         */
        public val items = arrayOf<String>("拍照", "从手机相册选择", "取消") //底部弹出选择项

        public var deviceInfo: Map<String, List<String>>? = null  //一个网关下边的所有传感器id

        public var bHasLogined = false  //用户是否已经登录
        public var bIsExitOperation = false //是否是需要回到【我的】的退出登录操作
        public var bRegUI2LoginUI = false   //注册后的跳转
        public var bIsShowProfileMsgRedDot = false  //是否显示【我的】消息红点

        public var bSwitchHistoryRecord = false //历史记录老的更新新的
        public var floatingIndexFlag = 0    //判断悬浮的item

        public var bIsFromMyDeviceEmptyUI = false   //是否是从”我的设备“无设备的显示逻辑跳转到配网界面
        public var gQuestId: String = ""  //问答再精选专家id
        public var GTClientid = ""    //个推的clientid
        public val Mutual_Concern = "1"     //互相关注
        public val Unsubscribe = "2"    //已关注
        public val Male = 1         //男
        public val Female = 2       //女
        public var userLoginId = ""
        public var userLoginToken = ""
        public var isFirstUserLogin = ""
        public var gwIdFromHardware = ""  //网关设备序列号
        public var gwIdFromServer = ""  //网关设备序列号
        public var unbindPlantSensorSize = "0"  //没绑定植物的传感器数量
        public var accessKeyId = ""         //token
        public var accessSecret = ""
        public var accessToken = ""
        /**
         * Both lists start holding one empty string rather than nothing, so their size is 1 before
         * any id is stored.
         */
        public var gatewayId = mutableListOf("")     //网关id
        public var sensor = mutableListOf("")          //传感器id
        /**
         * USER_LOGIN and USER_EXIT reuse the values 1 and 2 that USER_POST_OPER and USER_PRAISED
         * also take, so each set can only be told apart among its own members.
         */
        public val USER_LOGIN = 1//用户登录
        public val USER_EXIT = 2//用户退出
        public val USER_POST_OPER = 1//用户发帖
        public val USER_PRAISED = 2//用户点赞
        public val USER_FOCUSD = 3//用户关注
        public val USER_COMMENT = 4//用户评论
        public val USER_DELELE_ITEM_IN_PLANT_LIST = 100//删除植物列表中的项

        //下拉刷新类型
        public val FORUM_TYPE_HUADIAN = 1
        /**
         * The refresh type codes run 1 to 7 in declaration order, and
         * ACTIVITY_RESULT_HUAXIU_PRAISE sits apart at 50.
         */
        public val FORUM_TYPE_HUAXIU = 2
        public val FORUM_TYPE_HUAWEN = 3
        public val FORUM_TYPE_PROFILE_DYNAMIC = 4
        public val FORUM_TYPE_PROFILE_QUESTION = 5
        public val FORUM_TYPE_RECOMMEND = 6
        public val FORUM_TYPE_TOPIC = 7
        public val ACTIVITY_RESULT_HUAXIU_PRAISE = 50

        public var bNoticeSwitch = "1"

        public var appVerCode = ""

        const val cycleValueIsNotEmptyOrZero = "周期值不能为空或0"
        /**
         * checkInputValue compares against this value, so changing it moves the limit and the tip
         * text below together.
         */
        const val maxCyclyValue = 180   //周期最大值
        /**
         * The template is resolved at compile time from maxCyclyValue, so the tip always names the
         * current limit.
         */
        const val maxCycleValueTip = "请输入不大于${maxCyclyValue}的值"
        const val errInputFormat = "输入值第一位不为0"

        //识别植物
        public const val RecognizeManager_Bytes = 1//相册

        public const val TypeFlowerAndPlant = 1
        public const val TypeCommAndShare = 2
        public const val TypeAskAndQuestion = 3

        /** Joins the fields of a list row kept as one string: a control character no field holds. */
        const val ITEM_SEP = "\u0001"

        /**<p/>固件 传感器id*/
        public const val SENSOR_ID = "sensor_id"
        /**<p/>固件 温度*/
        public const val STR_T = "温度："
        /**<p/>固件 光照*/
        public const val STR_L = "光照："
        /**<p/>固件 湿度*/
        public const val STR_M = "湿度："
        /**<p/>固件 施肥*/
        public const val STR_F = "肥力："
        /**<p/>固件 传感器数据值为空*/
        public const val SENSOR_STR_EMPTY = "--"
        /**<p/>固件 温度单位*/
        public const val UINT_T = "℃"
        /**<p/>固件 光照单位*/
        public const val UINT_L = "lx"
        /**<p/>固件 湿度单位*/
        public const val UINT_M = "%"
        /**<p/>固件 施肥单位*/
        public const val UINT_FERTILIZER = "us/cm"

        /**<p/>上传图片 需要加上的规格参数 w50-h50*/
        public const val pic_w50_h50 = "&width=50&height=50"
        /**<p/>上传图片 需要加上的规格参数 w500-h500*/
        public const val pic_w500_h500 = "&width=500&height=500"
        /**<p/>上传图片 需要加上的规格参数 w300-h300*/
        public const val pic_w300_h300 = "&width=300&height=300"
        /**<p/>上传图片 需要加上的规格参数 w200-h200*/
        public const val pic_w200_h200 = "&width=200&height=200"
        /**<p/>上传图片 需要加上的规格参数 w100-h100*/
        public const val pic_w100_h100 = "&width=100&height=100"
        /**<p/>上传图片 需要加上的规格参数 w34-h34*/
        public const val pic_w34_h34 = "&width=34&height=34"

        /**
         * String flags "1" and "0"; bNoticeSwitch above starts at the same "1".
         */
        public const val TRUE_CODE = "1"
        public const val FALSE_CODE = "0"

        public const val OPEN_CAMERA = 9529
        public const val PRIZE_ORDER_ID = "PRIZE_ORDER_ID"
        public const val PERMISSION_CAMERA = 1
        public const val PERMISSION_WRITE = 2
        public const val PERMISSION_READ = 3
        public const val PLANT_INPUT_VALUE = "3"    //输入植物名字
        public const val PLANT_INPUT_VALUE_SHARE = "5"    //分享列表
        public const val PHOTO_PATH = "photo_path"
        public const val PLANT_INPUT_TYPE = "plant_input_type"
        public const val COME_FROM_TODAY_CONSERVATION = "1"    //来自仪表盘今日养护
        public const val COME_FROM_HISTORY_DATA = "2"    //来自历史记录
        public const val STR_COME_FROM_TYPE = "come_from_type"

        public const val WIFI_SSID_EDIT = "wifi_ssid_edit"
        public const val WIFI_SSID_EDIT_NOT = "wifi_ssid_edit_not"
        public const val WIFI_PWD = "wifi_pwd_edit"
        public const val WIFI_BSSID = "wifi_bssid"
        public const val HAS_SIGNED_TODAY = "has_signed_today"
        //7天
        public const val DAYS_7 = "1"
        //30天
        public const val DAYS_30 = "2"

        //货币服务器地址
        public const val BASE_URL = "http://192.168.0.1"

        //配置网关---开始
        public const val CONFIG_GATEWAY_OK = 0  //成功
        public const val CONFIG_GATEWAY_FAILED = 1  //失败
        public const val CONFIG_GATEWAY_FAILED_TIMEOUT = 2  //超时
        public const val CONFIG_GATEWAY_FAILED_TIMEOUT_STEP1 = 3  //第一个报文的超时
        public const val CONFIG_GATEWAY_FAILED_TIMEOUT_STEP2 = 4  //第二个报文的超时
        public const val CONFIG_GATEWAY_FAILED_TIMEOUT_STEP3 = 5  //第三个报文的超时
        public const val CONFIG_GATEWAY_OTHER = 6   //其他错误
        //配置网关---结束

        public const val CAMERA_TYPE = "camera_type"

        /**
         * URL_PATH and URL_GET_PATH both begin with URL_VALUE. URL_GET_PATH ends at id= so an
         * image id is appended directly, and a size fragment such as pic_w100_h100 can follow it
         * because each fragment starts with &.
         */
        public const val URL_VALUE = "http://app.plantcare.example/"
        public const val URL_PATH = "http://app.plantcare.example/mobile.ashx"
        public const val URL_GET_PATH = "http://app.plantcare.example/image.aspx?id="

        public const val BITMAP_WIDTH = 800
        public const val BITMAP_HEIGHT = 500

        public const val TAG_ERR_MSG = "ErrMsg"
        public const val TAG_TEST = "tagTest"

        public const val APPID = "YOUR_WECHAT_APP_ID"//微信appid
        public const val POST_LOCATION = "post_location"    //敲定所在的位置

        public const val AP_NAME = "Gateway_2020"
        public const val AP_PWD = "12345678"
        /**
         * A single Glide RequestOptions that crops loaded bitmaps to a circle, built once when the
         * companion is initialized and reused by every load that applies it.
         */
        public val optCircle = RequestOptions.bitmapTransform(CircleCrop())

        public const val ossUrl = "https://bucket.storage.example/"   //阿里oss地址
        public const val BUNDLE_KEY = "BUNDLE_KEY"
        public const val POINTS_GIFT = "POINTS_GIFT"    //兑换礼品跳转值类型

        //兑换礼品
        /**<p/>积分兑换*/
        public const val PRIZE_INTEGRAL = "1"
        /**<p/>实物产品*/
        public const val PRIZE_PRODUCT = "2"
        /**<p/>未领取*/
        public const val PRIZE_TYPE_UNRECEIED = "1"
        /**<p/>未发货*/
        public const val PRIZE_TYPE_UNSEND = "2"
        /**<p/>已发货*/
        public const val PRIZE_TYPE_SENT = "3"

        public const val DEFUALT_ID = "0"

        /**<p/>来自我收到的*/
        public const val ADDRESS_EXCHANGE = 1
        /**<p/>来自兑奖信息*/
        public const val ADDRESS_PRIZE = 2
        /**<p/>来自选中值*/
        public const val ADDRESS_DEFAULT = 0
        /**<p/>来自值*/
        public const val ADDRESS_ENTER_TYPE = "ENTER_TYPE"
        /**<p/>来自选中*/
        public const val ADDRESS = "ADDRESS"


        //积分任务
        /**<p/>签到*/
        public const val QUEST_TYPE_CHECK_IN = "1"
        /**<p/>发帖*/
        public const val QUEST_TYPE_PUBLISH_POST = "2"
        /**<p/>写植物笔记*/
        public const val QUEST_TYPE_WRITE_PLANT_NOTE = "3"
        /**<p/>微信分享*/
        public const val QUEST_TYPE_SHARE_NOTE = "4"
        /**<p/>邀请用户*/
        public const val QUEST_TYPE_INVITE_USER = "5"

        /**
         * Points per task, in the same order as the QUEST_TYPE codes 1 to 5; showPointsToast takes
         * the amount as an argument and does not read these.
         */
        public const val POINTS_CHECK_IN = 10
        public const val POINTS_PUBLISH_POST = 20
        public const val POINTS_WRITE_PLANT_NOTE = 50
        public const val POINTS_SHARE_NOTE = 50
        public const val POINTS_INVITE_USER = 300

        public const val BANNER_DELAY_TIME = 3000
    }
}
