/*
 * Checks a float against an inclusive Kotlin Integer range; for example, 10.0 lies within 1..10
 * but 10.2 does not.
 */
package unnamed;

import kotlin.ranges.ClosedRange;

/**
 * 区间判断
 */
public class RangeUtils {

    /**
     * 小数是否落在整数闭区间内
     */
    public static boolean contains(ClosedRange<Integer> range, float value) {
        return range.getStart() <= value && value <= range.getEndInclusive();
    }
}
