/*
 * Plain holder for one reading: float systolic, diastolic and pulse, an int mean_ap, a long
 * timestamp and an int unit code, filled either by the all-argument constructor or field by field.
 */
package com.ixrerix.familydoctor.doc.bean;

public class BloodPressureRecord {

    /**
     * residentId : 居民ID
     * systolic : 收缩压/高压/上压
     * diastolic : 舒张压/低压/下压
     * mean_ap : 平均压
     * pulse : 脉冲/脉率
     * timestamp : 上传时间
     * unit : 单位(0代表mmHg)
     */

    public String residentId;
    public float systolic;
    public float diastolic;
    public int mean_ap;
    public float pulse;
    public long timestamp;
    public int unit;

    public BloodPressureRecord() {
    }

    /**
     * Arguments are stored exactly as given, with no range or unit checks.
     */
    public BloodPressureRecord(String residentId, float systolic, float diastolic, int mean_ap, float pulse, long timestamp, int unit) {
        this.residentId = residentId;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.mean_ap = mean_ap;
        this.pulse = pulse;
        this.timestamp = timestamp;
        this.unit = unit;
    }
}
