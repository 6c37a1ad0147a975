/*
 * Formats AMap location results and timestamps as text. formatLocation writes a success or error
 * block chosen by the error code and ends with the current time. It and formatTime both
 * synchronize on the class because they share one static SimpleDateFormat whose pattern changes on
 * each call.
 */
package unnamed;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationUtils {
    /**
     * url
     */
    public static final String KEY_URL = "URL";

    /**
     * 等待页面
     */
    public static final int STATE_IDLE = 0x00;

    /**
     * 加载了页面
     */
    public static final int STATE_LOADING = 0x01;

    /**
     * 页面加载完成
     */
    public static final int STATE_DONE = 0x02;

    /**
     * 定位页面
     */
    public static final String LOCATION_PAGE_URL = "file:///android_asset/location.html";

    /**
     * formatTime creates this lazily with Locale.CHINA and reuses it, reapplying its pattern on
     * each call, so it must only be touched under the class lock.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * 构造位置信息格式化为字符串
     *
     * @param location 位置信息
     * @return 格式化后的位置信息, location为null时返回null
     */
    public static synchronized String formatLocation(AMapLocation location) {
        if (null == location) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Error code 0 is the success case. Any other code prints the code, the error info and the
        // location detail instead of coordinates.
        if (location.getErrorCode() == 0) {
            sb.append("");
            sb.append("" + location.getLocationType() + "" + "\n");
            sb.append("" + location.getLongitude() + "" + "\n");
            sb.append("" + location.getLatitude() + "" + "\n");
            sb.append("" + location.getAccuracy() + "" + "");
            sb.append("" + location.getProvider() + "" + "\n");

            sb.append("" + location.getSpeed() + "" + "");
            sb.append("" + location.getBearing() + "" + "\n");
            sb.append("" + location.getSatellites() + "" + "\n");
            sb.append("" + location.getCountry() + "" + "\n");
            sb.append("" + location.getProvince() + "" + "\n");

            sb.append("" + location.getCity() + "" + "\n");
            sb.append("" + location.getCityCode() + "" + "\n");
            sb.append("" + location.getDistrict() + "" + "\n");
            sb.append("" + location.getAdCode() + "" + "\n");
            sb.append("" + location.getAddress() + "" + "\n");
            sb.append("" + location.getPoiName() + "" + "\n");
            sb.append("" + formatTime(location.getTime(),
                    "yyyy-MM-dd HH:mm:ss") + "" + "\n");
        } else {
            sb.append("");
            sb.append("" + location.getErrorCode() + "" + "\n");
            sb.append("" + location.getErrorInfo() + "" + "\n");
            sb.append("" + location.getLocationDetail() + "" + "\n");
        }
        // The current device time is appended in both branches; in the success case it comes after
        // the fix time.
        sb.append("" + formatTime(System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss") + "" + "\n");
        String loc = sb.toString();
        return loc;

    }

    /**
     * 格式化时间
     *
     * @param time    时间
     * @param pattern 格式
     * @return 格式化后的时间, 无法创建格式时为"NULL"
     */
    public static synchronized String formatTime(long time, String pattern) {

        if (TextUtils.isEmpty(pattern)) {
            // A null or empty pattern falls back to the full date-time pattern.
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        if (null == dateFormat) {
            try {
                // If construction throws, dateFormat stays null and this call returns "NULL". The
                // next call then tries to build the format again.
                dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch (Throwable e) {

            }
        } else {
            // An invalid pattern here throws to the caller instead of yielding "NULL".
            dateFormat.applyPattern(pattern);
        }

        if (dateFormat == null) {
            return "NULL";
        }

        // DateFormat.format(Object) accepts a Number and reads it as epoch milliseconds.
        return dateFormat.format(Long.valueOf(time));

    }
}
