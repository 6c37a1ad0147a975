// Stands in for the Kernal ID-card OCR SDK's recognition service (kernal.idcard.android, a licensed device SDK,
// not available here): there is no recogniser and no licence, so every request is answered as not authorised.
package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {
    public static int nMainID;
    public static boolean isRecogByPath;

    @Override
    public IBinder onBind(Intent intent) {
        return new recogBinder();
    }

    public class recogBinder extends Binder {
        public ResultMessage getRecogResult(RecogParameterMessage message) {
            ResultMessage result = new ResultMessage();
            // no licence is present: the authorisation step fails, so nothing is recognized
            result.ReturnAuthority = -1;
            return result;
        }
    }
}
