// Stands in for the Kernal ID-card OCR SDK's recognition parameters (kernal.idcard.android, a licensed device SDK,
// not available here): the fields the app fills before asking RecogService for a result.
package kernal.idcard.android;

public class RecogParameterMessage {
    public int nTypeLoadImageToMemory, nMainID, triggertype, nProcessType, nSetType;
    public int[] nSubID;
    public boolean GetSubID, GetVersionInfo, isCut, isSaveCut, isAutoClassify, isOnlyClassIDCard;
    public String logo, userdata, sn, authfile, devcode, lpFileName;
}
