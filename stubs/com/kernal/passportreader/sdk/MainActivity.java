// Stands in for the Kernal ID-card OCR SDK's MainActivity (com.kernal.passportreader.sdk, a licensed device SDK,
// not available here): only the list of permissions the scanner needs, which the app checks before scanning.
package com.kernal.passportreader.sdk;

import android.Manifest;

public class MainActivity {
    public static final String[] PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
}
