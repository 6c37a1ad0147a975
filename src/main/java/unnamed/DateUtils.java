/*
 * Date helpers built on SimpleDateFormat and Calendar. The current-time methods read
 * UserSession.serverTime, and when it still holds the sentinel -1 they store the device clock
 * there first, so later calls reuse that fixed value instead of a live clock. The string methods
 * parse their inputs with the caller's pattern in the default locale and map parse failures to
 * fixed fallback results.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Returns {current year, years since 2017}. The loop counts currentYear minus 2017, floored at
     * 0, so a year three past 2017 gives index 3 and any year before 2017 gives 0.
     */
    public static int[] getCurrentYearInfo(){
        Calendar c = Calendar.getInstance();
        if(UserSession.serverTime == -1){
            UserSession.serverTime = System.currentTimeMillis();
        }
        c.setTimeInMillis(UserSession.serverTime);
        Integer currentYear = c.get(Calendar.YEAR);
        int index = 0;
        for (int i = 2017; i < currentYear; i++) {
            index++;
        }
        return new int[]{currentYear, index};
    }


    public static int getYearsSince(int year){
        Calendar c = Calendar.getInstance();
        if(UserSession.serverTime == -1){
            UserSession.serverTime = System.currentTimeMillis();
        }
        c.setTimeInMillis(UserSession.serverTime);
        Integer currentYear = c.get(Calendar.YEAR);
        int index = 0;
        // This is the same count with a caller-supplied start: a start five years back gives 5,
        // and a start in the future gives 0.
        for (int i = year; i < currentYear; i++) {
            index++;
        }
        return index;
    }


    /**
     * 比较两个时间计算毫秒差
     */
    public static long diffMillisByDay(String startTime, String endTime) {
        return diffMillis(startTime, endTime, "yyyy-MM-dd");
    }
    public static long diffMillis(String startTime, String endTime, String pattern) {
        long diff = 0;
        try {
            // 按照传入的格式生成一个simpledateformate对象
            SimpleDateFormat sd = new SimpleDateFormat(pattern, Locale.getDefault());
            // 获得两个时间的毫秒时间差异
            Date date1 =  sd.parse(startTime);
            Date date2 =  sd.parse(endTime);
            // The result is start minus end, so an endTime later than startTime gives a negative
            // value. Any parse failure returns 0, which is the same result as two equal times.
            diff = date1.getTime() - date2.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return diff;
    }
    public static boolean isAfterDate(String startTime, long curTime, String pattern) {
        boolean res = false;
        try {
            // 按照传入的格式生成一个simpledateformate对象
            SimpleDateFormat sd = new SimpleDateFormat(pattern, Locale.getDefault());
            // 获得两个时间的毫秒时间差异
            Date date1 =  sd.parse(startTime);
            // This is true only when startTime is strictly after curTime; equal instants and parse
            // failures both give false.
            long diff = date1.getTime() - curTime;
            if (diff > 0){
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return res;
    }



    /**
     * 计算两个日期之间相差的天数
     * @param smdate  较小的时间
     * @param bdate 较大的时间
     * @return 相差天数
     */
    public static int diffDays(String smdate, String bdate, String pattern){
        int betweenDays = 0;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            Date fd = sdf.parse(smdate);
            long time1 = fd.getTime();
            Date td = sdf.parse(bdate);
            long time2 = td.getTime();
            // Integer division truncates toward zero, so two times 36 hours apart give 1, and a
            // bdate earlier than smdate gives a negative count.
            long betweenDays1 = (time2-time1)/(1000*3600*24);
            betweenDays = (int) betweenDays1;
        } catch (ParseException e) {
            e.printStackTrace();
            // Only ParseException is caught here, and -1 signals it.
            return -1;
        }

        return betweenDays;
    }

    /**
     * 获取当前时间
     */
    public static Date getDate() {
        Calendar c = Calendar.getInstance();
        if(UserSession.serverTime == -1){
            UserSession.serverTime = System.currentTimeMillis();
        }
        // Once serverTime is set, this returns the session time rather than the live clock.
        c.setTimeInMillis(UserSession.serverTime);
        return c.getTime();
    }




}
