/*
 * Reuses the glucose monitoring screen's resident selection, but with its own title. It sends the
 * chosen resident's ID to the Jiacom blood pressure measuring screen.
 */
package com.ixrerix.familydoctor.doc.module.pressure;

import com.ixrerix.familydoctor.doc.bluetooth.bmp.jiacom.JiacomBPMActivity;
import com.ixrerix.familydoctor.doc.module.glucose.BloodGlucoseMonitoringActivity;

/**
 * 血压记录：选择签约居民后进入蓝牙血压计测量并上传（JiacomBPMActivity）
 */
public class BloodPressureMonitoringActivity extends BloodGlucoseMonitoringActivity {

    @Override
    protected String getTitleText() {
        return "血压记录";
    }

    @Override
    protected void startMeasure(String residentId) {
        JiacomBPMActivity.Companion.start(this, residentId);
    }
}
