/*
 * Carries a family member change, with the member's uid and ID card number; all three fields are
 * final, so an event cannot change after it is built.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 家庭成员变动事件，flag 0 为移出成员，1 为成员已签约
 */
public class FamilyManagerEvent {

    private final int flag;
    private final long uid;
    private final String idCard;

    /**
     * The flag is stored as given; the constructor does not check it against 0 or 1.
     */
    public FamilyManagerEvent(int flag, long uid, String idCard) {
        this.flag = flag;
        this.uid = uid;
        this.idCard = idCard;
    }

    public int getFlag() {
        return flag;
    }

    public long getUid() {
        return uid;
    }

    public String getIdCard() {
        return idCard;
    }
}
