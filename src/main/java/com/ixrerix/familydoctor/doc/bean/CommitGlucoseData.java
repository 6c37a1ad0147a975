/*
 * Holds the result of submitting measurement records: how many were saved, how many were
 * duplicates, and the sequence numbers of the duplicates.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

/**
 * 提交测量数据的结果：成功条数、重复条数和重复数据的序号
 */
public class CommitGlucoseData {

    public int succeed;
    public int repetition;
    /**
     * Sequence numbers of the records found to be duplicates; its size is expected to match
     * repetition.
     */
    public List<Integer> repetitionNum;

    public int getSucceed() {
        return succeed;
    }

    public int getRepetition() {
        return repetition;
    }

    public List<Integer> getRepetitionNum() {
        return repetitionNum;
    }
}
