// Stands in for the Kernal ID-card OCR SDK's camera screen (com.kernal.passportreader.sdk, a licensed device SDK,
// not available here): it recognizes nothing and answers at once that recognition is not available.
package com.kernal.passportreader.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraActivity extends Activity {
    public static final String NOT_AVAILABLE = "证件识别不可用（本版本不含证件识别SDK），请手动填写证件信息";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the app reads the error from the "exception" extra of the result
        setResult(RESULT_CANCELED, new Intent().putExtra("exception", NOT_AVAILABLE));
        finish();
    }
}
