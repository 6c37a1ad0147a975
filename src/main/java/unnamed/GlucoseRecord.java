/*
 * Data holder filled by GlucoseManager from one measurement packet. A MeasurementContext is
 * attached later from a context packet with the same sequence number. Fields absent from the
 * packet keep Java defaults (0, 0f, null).
 */
package unnamed;

import java.util.Calendar;

/**
 * 一条血糖测量记录（Glucose Measurement），可附带测量背景信息（Glucose Measurement Context）
 */
public class GlucoseRecord {
    /**
     * 浓度单位：0 为 kg/L，1 为 mol/L
     */
    public static final int UNIT_KGPL = 0;
    public static final int UNIT_MOLPL = 1;

    public int sequenceNumber;
    public Calendar time;
    /**
     * 时间偏移，分钟
     */
    public int timeOffset;
    public float glucoseConcentration;
    public int unit;
    /**
     * Low nibble of the type-and-location byte; sampleLocation is the high nibble.
     */
    public int type;
    public int sampleLocation;
    public int status;
    public MeasurementContext context;

    public static class MeasurementContext {
        public int carbohydrateId;
        public float carbohydrateUnits;
        public int meal;
        public int tester;
        public int health;
        public int exerciseDuration;
        public int exerciseIntensity;
        public int medicationId;
        public float medicationQuantity;
        /**
         * 0 为 kg，1 为 L
         */
        public int medicationUnit;
        public float HbA1c;
    }
}
