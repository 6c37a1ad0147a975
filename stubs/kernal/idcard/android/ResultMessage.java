// Stands in for the Kernal ID-card OCR SDK's recognition result (kernal.idcard.android, a licensed device SDK,
// not available here): the return codes of each step and the recognized fields.
package kernal.idcard.android;

public class ResultMessage {
    public int ReturnAuthority, ReturnInitIDCard, ReturnLoadImageToMemory, ReturnRecogIDCard;
    public String[] GetRecogResult = new String[0];
}
