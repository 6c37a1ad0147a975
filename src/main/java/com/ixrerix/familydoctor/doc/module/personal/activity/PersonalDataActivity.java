package com.ixrerix.familydoctor.doc.module.personal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.SignatureBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.password.ChangePasswordActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity;

import java.io.File;
import java.io.Serializable;

import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.OnResponseListener2;
import unnamed.HttpCallback;
import unnamed.AbstractRequest;
import unnamed.JsonRequest;
import unnamed.StringRequest;
import unnamed.BeanFactory;
import unnamed.AppLog;
import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0@\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0007\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0003\n\u0002\u0010\t\n\u0002\b\u0002\u0018\0 \u001c2\u00020\u0001:\u0001\u001cB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0002J\u0010\u0010\u0007\u001a\u00020\u00042\u0006\u0010\b\u001a\u00020\tH\u0002J\b\u0010\n\u001a\u00020\u000bH\u0014J\b\u0010\f\u001a\u00020\u0004H\u0014J\b\u0010\r\u001a\u00020\u0004H\u0014J\b\u0010\u000e\u001a\u00020\u0004H\u0014J\"\u0010\u000f\u001a\u00020\u00042\u0006\u0010\u0010\u001a\u00020\u000b2\u0006\u0010\u0011\u001a\u00020\u000b2\b\u0010\u0012\u001a\u0004\u0018\u00010\u0013H\u0014J\u0010\u0010\u0014\u001a\u00020\u00042\u0006\u0010\u0015\u001a\u00020\u0006H\u0007J\b\u0010\u0016\u001a\u00020\u0017H\u0014J\b\u0010\u0018\u001a\u00020\u0004H\u0014J\b\u0010\u0019\u001a\u00020\u0004H\u0002J\u000e\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u001a\u001a\u00020\u001b\u00a8\u0006\u001d", d2 = {"Lcom/ixrerix/familydoctor/doc/module/personal/activity/PersonalDataActivity;", "Lcom/ixrerix/familydoctor/doc/module/base/activity/BaseActivity;", "()V", "commitSignatureInfo", "", "images", "", "executeUploadImage", "file", "Ljava/io/File;", "getLayoutResID", "", "initData", "initTitleBar", "initView", "onActivityResult", "requestCode", "resultCode", "data", "Landroid/content/Intent;", "onMessageEvent", "msg", "registEventBus", "", "setListener", "setSignatureFromNet", "time", "", "Companion", "app_prod_defaultRelease"}, k = 1)
public final class PersonalDataActivity extends BaseActivity {
    public static final RequestCodeProvider requestCodeProvider = new RequestCodeProvider((DefaultConstructorMarker) null);
    private static int REQUEST_CODE = 100;

    @Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u0014\u0010\u0003\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0007", d2 = {"Lcom/ixrerix/familydoctor/doc/module/personal/activity/PersonalDataActivity$Companion;", "", "()V", "REQUEST_CODE", "", "getREQUEST_CODE", "()I", "app_prod_defaultRelease"}, k = 1)
    public static final class RequestCodeProvider {
        private RequestCodeProvider() {
        }

        public final int getREQUEST_IMAGE() {
            return PersonalDataActivity.REQUEST_CODE;
        }

        public RequestCodeProvider(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_personal_data;
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    @Override
    public void initView() {
        loadSignatureImage();
    }

    @Override
    public void initData() {
        CharSequence charSequence;
        if (!TextUtils.isEmpty(UserSession.name)) {
            TextView textView = (TextView) findViewById(R.id.tv_name);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_name");
            textView.setText(UserSession.name);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_name);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_name");
            textView.setText("无");
        }
        if (!TextUtils.isEmpty(UserSession.age)) {
            TextView textView = (TextView) findViewById(R.id.tv_age);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_age");
            textView.setText(UserSession.age);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_age);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_age");
            textView.setText("无");
        }
        if (UserSession.sex == 1 || UserSession.sex == 2) {
            if (UserSession.sex == 1) {
                TextView textView = (TextView) findViewById(R.id.tv_sex);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tv_sex");
                textView.setText("男");
            } else if (UserSession.sex == 2) {
                TextView textView = (TextView) findViewById(R.id.tv_sex);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tv_sex");
                textView.setText("女");
            }
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_sex);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_sex");
            textView.setText("无");
        }
        if (!TextUtils.isEmpty(UserSession.nation)) {
            TextView textView = (TextView) findViewById(R.id.tv_nation);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_nation");
            textView.setText(UserSession.nationName);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_nation);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_nation");
            textView.setText("无");
        }
        if (!TextUtils.isEmpty(UserSession.userName)) {
            TextView textView = (TextView) findViewById(R.id.tv_id_card);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_id_card");
            // Mask the middle digits of 15- and 18-digit ID card numbers
            if (UserSession.userName.length() == 15) {
                String userName = UserSession.userName;
                Intrinsics.checkExpressionValueIsNotNull(userName, "Config.userName");
                Regex regex = new Regex(getString(R.string.replaceFiftyIDCardNum));
                charSequence = regex.replace(userName, "$1****$2");
            } else if (UserSession.userName.length() == 18) {
                String userName = UserSession.userName;
                Intrinsics.checkExpressionValueIsNotNull(userName, "Config.userName");
                Regex regex = new Regex(getString(R.string.replaceIDCardNum));
                charSequence = regex.replace(userName, "$1****$2");
            } else {
                charSequence = UserSession.userName;
            }
            textView.setText(charSequence);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_id_card);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_id_card");
            textView.setText("无");
        }
        if (!TextUtils.isEmpty(UserSession.telephone)) {
            TextView textView = (TextView) findViewById(R.id.tv_phone);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_phone");
            textView.setText(UserSession.telephone);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_phone);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_phone");
            textView.setText("无");
        }
        if (!TextUtils.isEmpty(UserSession.unitName)) {
            TextView textView = (TextView) findViewById(R.id.tv_unit);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_unit");
            textView.setText(UserSession.unitName);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_unit);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_unit");
            textView.setText("无");
        }
        if (!TextUtils.isEmpty(UserSession.unitAddress)) {
            TextView textView = (TextView) findViewById(R.id.tv_unit_address);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_unit_address");
            textView.setText(UserSession.unitAddress);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_unit_address);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_unit_address");
            textView.setText("无");
        }
        if (!TextUtils.isEmpty(UserSession.teamName)) {
            TextView textView = (TextView) findViewById(R.id.tv_team_name);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_team_name");
            textView.setText(UserSession.teamName);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_team_name);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_team_name");
            textView.setText("无");
        }
        if (!TextUtils.isEmpty(UserSession.teamLevelName)) {
            TextView textView = (TextView) findViewById(R.id.tv_team_level);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tv_team_level");
            textView.setText(UserSession.teamLevelName);
            return;
        }
        TextView textView = (TextView) findViewById(R.id.tv_team_level);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_team_level");
        textView.setText("无");
    }

    public final void refreshSignatureDelayed(long time) {
        if (time > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    PersonalDataActivity.access$refreshSignature(PersonalDataActivity.this);
                }
            }, time);
        } else {
            loadSignatureImage();
        }
    }

    private final void loadSignatureImage() {
        LazyHeaders headers = new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + UserSession.token).build();
        String signatureUrl = UserSession.signatureUrl;
        if (signatureUrl != null) {
            Glide.with((FragmentActivity) this).load(new GlideUrl(signatureUrl, (Headers) headers)).apply(new RequestOptions().dontAnimate().error(R.mipmap.ic_pic_failed)).thumbnail(0.2f).into((ImageView) findViewById(R.id.iv_sign_name));
        }
    }

    @Override
    public void initTitleBar() {
        initToolbar();
    }

    @Override
    public void setListener() {
        ((LinearLayout) findViewById(R.id.ll_update_pwd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PersonalDataActivity.this.startActivity(new Intent((Context) PersonalDataActivity.this, ChangePasswordActivity.class));
            }
        });
        ((LinearLayout) findViewById(R.id.ll_update_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!TextUtils.isEmpty(UserSession.telephone)) {
                    Intent intent = new Intent((Context) PersonalDataActivity.this, ValidatePhoneActivity.class);
                    PersonalDataActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent((Context) PersonalDataActivity.this, UpdatePhoneActivity.class);
                    PersonalDataActivity.this.startActivity(intent);
                }
            }
        });
        ((LinearLayout) findViewById(R.id.ll_signature_set)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SignNameActivity.Companion.start((Activity) PersonalDataActivity.this, "docSignature.png", PersonalDataActivity.requestCodeProvider.getREQUEST_IMAGE());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        String path;
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && !TextUtils.isEmpty(path = data.getStringExtra(SignNameActivity.Companion.getFILE_NAME()))) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                uploadSignatureImage(file);
            }
        }
    }

    private final void uploadSignatureImage(File file) {
        String str = ApiConfig.UPLOAD_IMAGE_URL;
        Intrinsics.checkExpressionValueIsNotNull(str, "FDConstants.URL_UPLOAD_IMAGE");
        StringRequest request = new StringRequest(str, RequestMethod.POST);
        request.setCancelSign(this.TAG);
        request.setConnectTimeout(80000);
        request.setReadTimeout(80000);
        request.add("image", (Binary) new FileBinary(file));
        CallServer callServer = CallServer.INSTANCE;
        PersonalDataActivity context = this;
        StringRequest stringRequest = request;
        callServer.add((Context) context, "正在上传签名...", false, 0, (AbstractRequest) stringRequest, (OnResponseListener2) new HttpCallback<String>() {
            @Override
            public void onSucceed(int requestCode, @NotNull HttpResponse<String> httpResponse) {
                Intrinsics.checkParameterIsNotNull(httpResponse, "result");
                String result = (String) httpResponse.getResult();
                if (result != null) {
                    PersonalDataActivity.access$commitSignature(PersonalDataActivity.this, StringsKt.replace(result, "\"", "", false));
                } else {
                    PersonalDataActivity.access$showHintRes(PersonalDataActivity.this, R.string.upload_signature_failed);
                }
            }

            @Override
            public void onFailed(int requestCode) {
                PersonalDataActivity.access$showHintRes(PersonalDataActivity.this, R.string.upload_signature_failed);
            }
        });
    }

    public static final void access$commitSignature(PersonalDataActivity $this, String signature) {
        $this.postSignature(signature);
    }

    public static final void access$refreshSignature(PersonalDataActivity $this) {
        $this.loadSignatureImage();
    }

    public static final int getREQUEST_IMAGE$cp() {
        return REQUEST_CODE;
    }

    @Subscribe
    public final void onMessageEvent(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        if (!TextUtils.isEmpty(msg) && Intrinsics.areEqual((Object) msg, (Object) "修改手机成功")) {
            initData();
        }
        EventBus.getDefault().removeStickyEvent("修改手机成功");
    }

    private final void postSignature(final String signature) {
        String str = ApiConfig.SIGNATURE_UPLOAD_URL;
        Intrinsics.checkExpressionValueIsNotNull(str, "FDConstants.POST_SET_SIGNATURE");
        JsonRequest request = new JsonRequest(str, RequestMethod.POST, SignatureBean.class);
        request.setCancelSign(this.TAG);
        request.setConnectTimeout(80000);
        request.setReadTimeout(80000);
        request.add("image", signature);
        CallServer callServer = CallServer.INSTANCE;
        PersonalDataActivity it = this;
        JsonRequest jsonRequest = request;
        callServer.add((Context) it, "正在设置签名...", false, 117, (AbstractRequest) jsonRequest, (OnResponseListener2) new HttpCallback<SignatureBean>() {
            @Override
            public void onSucceed(int requestCode, @NotNull HttpResponse<SignatureBean> httpResponse) {
                String str;
                Intrinsics.checkParameterIsNotNull(httpResponse, "result");
                SignatureBean signatureBean = (SignatureBean) httpResponse.getResult();
                if (signatureBean != null) {
                    if (signatureBean.status == 0) {
                        SignatureBean.DataBean data = signatureBean.data;
                        if (data != null) {
                            UserSession.signatureId = signature;
                            UserSession.signatureUrl = data.url;
                            PersonalDataActivity.this.refreshSignatureDelayed(350);

                            // Stores the new signature in the locally saved user record
                            @Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0!\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\b\u0002\n\u0002\b\u0003\n\u0002\b\u0003\n\u0002\b\u0004*\u0001\u0003\u0010\0\u001a\u00020\u0001*\b\u0012\u0004\u0012\u00020\u00030\u0002H\n\u00a2\u0006\u0002\b\u0004\u00a8\u0006\u0006", d2 = {"<anonymous>", "", "Lorg/jetbrains/anko/AnkoAsyncContext;", "com/ixrerix/familydoctor/doc/module/personal/activity/PersonalDataActivity$commitSignatureInfo$1", "invoke", "com/ixrerix/familydoctor/doc/module/personal/activity/PersonalDataActivity$commitSignatureInfo$1$onSucceed$1$1$1", "com/ixrerix/familydoctor/doc/module/personal/activity/PersonalDataActivity$commitSignatureInfo$1$$special$$inlined$let$lambda$1"}, k = 3)
                            final class SaveSignatureTask extends Lambda implements Function1 {
                                @Override
                                public Object invoke(Object receiver) {
                                    invoke((AnkoAsyncContext) receiver);
                                    return Unit.INSTANCE;
                                }

                                public final void invoke(@NotNull AnkoAsyncContext<?> receiver) {
                                    Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                                    UserBean.DataBean user = BeanFactory.create(UserDao.class, PersonalDataActivity.this.getApplicationContext()).getById("uid", (Serializable) UserSession.uid);
                                    if (user != null) {
                                        user.signatureId = UserSession.signatureId;
                                        user.signatureUrl = UserSession.signatureUrl;
                                        boolean update = BeanFactory.create(UserDao.class, APP.context).update(user, "uid", UserSession.uid);
                                        AppLog.info("==========数据库中有用户信息--" + user + " \n更新--" + update);
                                    }
                                }

                                SaveSignatureTask() {
                                    super(1);
                                }
                            }
                            AsyncKt.doAsync$default(this, null, (Function1) new SaveSignatureTask(), 1, null);
                            return;
                        }
                    }
                    PersonalDataActivity personalDataActivity = PersonalDataActivity.this;
                    String message = signatureBean.message;
                    if (message != null) {
                        str = message;
                    } else {
                        str = PersonalDataActivity.this.getString(R.string.upload_signature_failed);
                    }
                    PersonalDataActivity.access$showHintText(personalDataActivity, str);
                    return;
                }
                PersonalDataActivity.access$showHintRes(PersonalDataActivity.this, R.string.upload_signature_failed);
            }

            @Override
            public void onFailed(int requestCode) {
                PersonalDataActivity.access$showHintRes(PersonalDataActivity.this, R.string.upload_signature_failed);
            }
        });
    }

    public static final void access$showHintRes(PersonalDataActivity $this, @StringRes int stringRes) {
        $this.showHint(stringRes);
    }

    public static final void access$showHintText(PersonalDataActivity $this, String text) {
        $this.showHint(text);
    }
}
