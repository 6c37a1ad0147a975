/*
 * Splits a Chinese address string into six administrative levels with one regular expression of
 * six consecutive groups: province and city must match, county, town and village are optional, and
 * whatever remains becomes the doorplate. The pattern uses named groups from API 23 and plain
 * groups below that. Groups are read by name from API 26 and by index 1 to 6 otherwise. The result
 * is an insertion-ordered map keyed by the constants below.
 */
package unnamed

import android.os.Build
import java.util.LinkedHashMap
import java.util.regex.Pattern

/**
 * 将地址解析为省、市、区县、乡镇、村和门牌号。
 */
object AddressParser {
    /**
     * These constants are both the regex group names and the result map keys, so they must stay
     * letters only to remain valid group names.
     */
    const val KEY_PROVINCE = "province"
    const val KEY_CITY = "city"
    const val KEY_COUNTY = "county"
    const val KEY_TOWN = "town"
    const val KEY_VILLAGE = "village"
    const val KEY_DOORPLATE = "doorplate"


    /**
     * Returns an empty map for null, empty or unmatched input; otherwise all six keys are present,
     * with an empty string for any level that did not match.
     */
    fun addressResolution(address: String?): Map<String, String?> {

        if (address.isNullOrEmpty()) {
            return mutableMapOf()
        }

        // 命名分组需要 API 23 及以上，低版本使用普通分组
        val regex: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ("(?<$KEY_PROVINCE>"
                    // 自治区/省/行政区/市:省级
                    + "[^省]+自治区|.*?省|.*?行政区|.*?市" + ")"

                    + "(?<$KEY_CITY>"
                    // 自治州/地区/行政单位/盟/市辖区/市辖县:地市级
                    + "[^市]+自治州|.*?地区|.*?行政单位|.+盟|市辖区|.*?市|.*?县"
                    + ")"

                    + "(?<$KEY_COUNTY>"
                    // 县/自治县/县级市/区/市辖区:区县级
                    + "[^县]+县|[^社区]+区|.*?市|.*?旗|.*?海域|.*?岛"
                    + ")?"

                    + "(?<$KEY_TOWN>"
                    // 街道/镇/乡/市辖区:乡镇级
                    + "[^区].+办事处|.+?开发区|.+?街道|.+?镇|.+?乡|.+?区"
                    + ")?"

                    + "(?<$KEY_VILLAGE>"
                    // 社区/村/嘎查村:村
                    + "[^村].+委员会|.+委会|.+开发区|.+?社区|.+?村"
                    + ")?"

                    + "(?<$KEY_DOORPLATE>.*)")
        } else {
            ("("
                    + "[^省]+自治区|.*?省|.*?行政区|.*?市" + ")("

                    // 自治州/地区/行政单位/盟/市辖区/市辖县:地市级
                    + "[^市]+自治州|.*?地区|.*?行政单位|.+盟|市辖区|.*?市|.*?县"
                    + ")("

                    // 县/自治县/县级市/区/市辖区:区县级
                    + "[^县]+县|[^社区]+区|.*?市|.*?旗|.*?海域|.*?岛"
                    + ")?("

                    // 街道/镇/乡/市辖区:乡镇级
                    + "[^区].+办事处|.+?开发区|.+?街道|.+?镇|.+?乡|.+?区"
                    + ")?("

                    // 社区/村/嘎查村:村
                    + "[^村].+委员会|.+委会|.+开发区|.+?社区|.+?村"
                    + ")?(.*)")
        }

        AppLog.debug("正则====$regex")
        val m = Pattern.compile(regex).matcher(address)
        val map: MutableMap<String, String> = LinkedHashMap()
        // Each further match overwrites the same six keys, so the last match wins.
        while (m.find()) {
            // 按名称取分组需要 API 26 及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // An optional group that took no part in the match returns null, which is stored
                // as an empty string.
                map[KEY_PROVINCE] = m.group(KEY_PROVINCE)?.trim() ?: ""
                map[KEY_CITY] = m.group(KEY_CITY)?.trim() ?: ""
                map[KEY_COUNTY] = m.group(KEY_COUNTY)?.trim() ?: ""
                map[KEY_TOWN] = m.group(KEY_TOWN)?.trim() ?: ""
                map[KEY_VILLAGE] = m.group(KEY_VILLAGE)?.trim() ?: ""
                map[KEY_DOORPLATE] = m.group(KEY_DOORPLATE)?.trim() ?: ""
            } else {
                // Named groups are also numbered left to right, so indexes 1 to 6 read the same
                // groups as the names do in either pattern.
                map[KEY_PROVINCE] = m.group(1)?.trim() ?: ""
                map[KEY_CITY] = m.group(2)?.trim() ?: ""
                map[KEY_COUNTY] = m.group(3)?.trim() ?: ""
                map[KEY_TOWN] = m.group(4)?.trim() ?: ""
                map[KEY_VILLAGE] = m.group(5)?.trim() ?: ""
                map[KEY_DOORPLATE] = m.group(6)?.trim() ?: ""
            }
        }

        AppLog.debug(map.toString())
        return map
    }
}
