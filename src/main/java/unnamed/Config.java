/*
 * Holds app-wide static state: server-derived time limits, and the blood pressure and glucose
 * managers kept alive with their countdown timers. Session fields come through UserSession.
 */
package unnamed;

import android.os.CountDownTimer;

/**
 * 蓝牙设备的全局配置；会话字段（region、regionId、validateCode 等）继承自 UserSession，是同一份数据
 */
public class Config extends UserSession {
    // 最早可用的测量时间，-1 表示未取得服务器时间
    public static long minTimestamp = -1, currentDate = -1, birthDateLimit = -1;

    // 血压计、血糖仪在页面关闭后延时断开
    public static JiacomBPMManager mJiacomBPMManager;
    public static CountDownTimer countDownTimer;
    /**
     * Thirty minutes: 30 × 60 × 1000 = 1,800,000 ms.
     */
    public static long countdownMillis = 30 * 60 * 1000L;
    public static GlucoseManager mGlucoseManager;
    public static CountDownTimer mGlucoseCountDownTimer;
    public static long mGlucoseCountDownMillis = 30 * 60 * 1000L;
}
