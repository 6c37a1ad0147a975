/*
 * Holds one glucose reading, used for upload and for local storage, together with an optional
 * description of the circumstances of the measurement. The code fields (unit, type,
 * sampleLocation, status) are plain ints whose meanings are set elsewhere. The no-argument
 * constructors let a parser or reflection fill the public fields directly.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 上传和本地保存的一条血糖记录，time 为测量时间（毫秒）
 */
public class CustomGlucoseRecord {

    public int sequenceNumber;
    public long time;
    public int timeOffset;
    public float glucoseConcentration;
    public int unit;
    public int type;
    public int sampleLocation;
    public int status;
    /**
     * Stays null when a record is built with the eight-argument constructor, so readers must allow
     * for a missing context.
     */
    public MeasurementContext context;

    public CustomGlucoseRecord() {
    }

    /**
     * Copies each argument into the field of the same name and leaves context null.
     */
    public CustomGlucoseRecord(int sequenceNumber, long time, int timeOffset, float glucoseConcentration, int unit, int type, int sampleLocation, int status) {
        this.sequenceNumber = sequenceNumber;
        this.time = time;
        this.timeOffset = timeOffset;
        this.glucoseConcentration = glucoseConcentration;
        this.unit = unit;
        this.type = type;
        this.sampleLocation = sampleLocation;
        this.status = status;
    }

    /**
     * Runs the eight-argument constructor first and then attaches the context.
     */
    public CustomGlucoseRecord(int sequenceNumber, long time, int timeOffset, float glucoseConcentration, int unit, int type, int sampleLocation, int status, MeasurementContext context) {
        this(sequenceNumber, time, timeOffset, glucoseConcentration, unit, type, sampleLocation, status);
        this.context = context;
    }

    /**
     * 测量时的饮食、运动、用药等情况
     */
    public static class MeasurementContext {
        /**
         * Every field is public and can be set one by one after the no-argument constructor, or
         * all at once with the eleven-argument one.
         */
        public int carbohydrateId;
        public float carbohydrateUnits;
        public int meal;
        public int tester;
        public int health;
        public int exerciseDuration;
        public int exerciseIntensity;
        public int medicationId;
        public float medicationQuantity;
        public int medicationUnit;
        public float HbA1c;

        public MeasurementContext() {
        }

        public MeasurementContext(int carbohydrateId, float carbohydrateUnits, int meal, int tester, int health, int exerciseDuration, int exerciseIntensity, int medicationId, float medicationQuantity, int medicationUnit, float HbA1c) {
            this.carbohydrateId = carbohydrateId;
            this.carbohydrateUnits = carbohydrateUnits;
            this.meal = meal;
            this.tester = tester;
            this.health = health;
            this.exerciseDuration = exerciseDuration;
            this.exerciseIntensity = exerciseIntensity;
            this.medicationId = medicationId;
            this.medicationQuantity = medicationQuantity;
            this.medicationUnit = medicationUnit;
            this.HbA1c = HbA1c;
        }
    }
}
