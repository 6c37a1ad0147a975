// Stands in for the Kernal ID-card OCR SDK's permission screen (com.kernal.passport.sdk.utils, a licensed device SDK,
// not available here): no scanner follows it, so it only tells that recognition is not available and closes.
package com.kernal.passport.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.kernal.passportreader.sdk.CameraActivity;

public class PermissionActivity extends Activity {

    /** Opens the screen that would ask for the permissions and then start the scanner. */
    public static void start(Activity activity, String title, int requestCode, int nMainId, String devcode, int flag,
                             int option, int nCropType, String... permissions) {
        activity.startActivity(new Intent(activity, PermissionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, CameraActivity.NOT_AVAILABLE, Toast.LENGTH_LONG).show();
        finish();
    }
}
