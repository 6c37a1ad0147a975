package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.widget.BorderTextView;
import com.ixrerix.familydoctor.doc.widget.signature.HandWriteView;

import java.io.File;
import java.io.IOException;

import unnamed.AppLog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.FileUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\0 \n2\u00020\u0001:\u0001\nB\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0005\u001a\u00020\u0006H\u0014J\b\u0010\u0007\u001a\u00020\bH\u0014J\b\u0010\t\u001a\u00020\bH\u0014R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u000b", d2 = {"Lcom/ixrerix/familydoctor/doc/module/sign/activity/SignNameActivity;", "Lcom/ixrerix/familydoctor/doc/module/base/activity/BaseActivity;", "()V", "path", "", "getLayoutResID", "", "initData", "", "setListener", "Companion", "app_prod_defaultRelease"}, k = 1)
public final class SignNameActivity extends BaseActivity {
    private java.lang.String path;
    @NotNull
    private static java.lang.String FILE_NAME = "FILE_NAME";
    private static int resultCode = 100;
    public static final com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity.Companion Companion = new com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity.Companion(null);
    
    @java.lang.Override()
    public void setListener() {
        ((BorderTextView) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @java.lang.Override()
            public final void onClick(View view) {
                try {
                    HandWriteView handWriteView = (HandWriteView) SignNameActivity.this.findViewById(R.id.mHandView);
                    Intrinsics.checkExpressionValueIsNotNull(handWriteView, "mHandView");
                    if (handWriteView.isSign()) {
                        AppLog.verbose(SignNameActivity.getPath(SignNameActivity.this));
                        Intent intent = new Intent();
                        intent.putExtra(SignNameActivity.Companion.getFILE_NAME(), SignNameActivity.getPath(SignNameActivity.this));
                        ((HandWriteView) SignNameActivity.this.findViewById(R.id.mHandView))
                                .save(SignNameActivity.getPath(SignNameActivity.this), true, 0, false);
                        SignNameActivity.this.setResult(SignNameActivity.Companion.getRESULT_CODE(), intent);
                        SignNameActivity.this.finish();
                    } else {
                        SignNameActivity.showHintText(SignNameActivity.this, "\u8fd8\u6ca1\u6709\u7b7e\u540d\uff01");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    SignNameActivity.showHintResource(SignNameActivity.this, R.string.data_error_try_again);
                }
            }
        });
        ((BorderTextView) findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
            @java.lang.Override()
            public final void onClick(View view) {
                HandWriteView handWriteView = (HandWriteView) SignNameActivity.this.findViewById(R.id.mHandView);
                if (handWriteView == null) {
                    Intrinsics.throwNpe();
                }
                handWriteView.clear();
            }
        });
    }
    
    @java.lang.Override()
    public int getLayoutResID() {
        // The signature pad is always shown in landscape
        if (getRequestedOrientation() != 0) {
            setRequestedOrientation(0);
        }
        return R.layout.activity_sign_name;
    }
    
    @java.lang.Override()
    public void initData() {
        java.lang.String dirPath = FileUtils.getStoragePath(this) + "/signature";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        java.lang.String fileName;
        if (extras == null || (fileName = extras.getString(FILE_NAME)) == null) {
            fileName = "signature_" + System.currentTimeMillis() + ".png";
        }
        path = dirPath + '/'
                + (TextUtils.isEmpty(fileName) ? "signature_" + System.currentTimeMillis() + ".png" : fileName);
    }
    
    public SignNameActivity() {
        super();
    }
    
    @Nullable
    public static final java.lang.String getPath(com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity $this) {
        return $this.path;
    }
    
    public static final void showHintText(com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity $this,
    java.lang.String text) {
        $this.showHint(text);
    }
    
    public static final void showHintResource(com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity $this, @StringRes int hintResource) {
        $this.showHint(hintResource);
    }
    
    public static final int getResultCode() {
        return resultCode;
    }
    
    @NotNull
    public static final java.lang.String getFileName() {
        return FILE_NAME;
    }
    
    public static final void setPath(com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity $this, @Nullable
    java.lang.String p1) {
        $this.path = p1;
    }
    
    @Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u001e\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00042\u0006\u0010\u0010\u001a\u00020\bR\u0014\u0010\u0003\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u0014\u0010\u0007\u001a\u00020\bX\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\n\u00a8\u0006\u0011", d2 = {"Lcom/ixrerix/familydoctor/doc/module/sign/activity/SignNameActivity$Companion;", "", "()V", "FILE_NAME", "", "getFILE_NAME", "()Ljava/lang/String;", "RESULT_CODE", "", "getRESULT_CODE", "()I", "start", "", "activity", "Landroid/app/Activity;", "fileName", "requestCode", "app_prod_defaultRelease"}, k = 1)
    public static final class Companion {
        
        public final int getRESULT_CODE() {
            return SignNameActivity.getResultCode();
        }
        
        @NotNull
        public final java.lang.String getFILE_NAME() {
            return SignNameActivity.getFileName();
        }
        
        public final void start(@NotNull
        android.app.Activity activity, @NotNull
        java.lang.String fileName, int requestCode) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(fileName, "fileName");
            Intent intent = new Intent(activity, SignNameActivity.class);
            intent.addFlags(603979776);
            intent.putExtra(this.getFILE_NAME(), fileName);
            activity.startActivityForResult(intent, requestCode);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
