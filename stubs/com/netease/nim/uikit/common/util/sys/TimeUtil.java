// Stands in for NetEase NIM UIKit's TimeUtil (IM UI kit, not served here): the current date and time as text.
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** "yyyy-MM-dd HH:mm:ss", so stored times sort and compare as text. */
    public static String getNowDatetime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
