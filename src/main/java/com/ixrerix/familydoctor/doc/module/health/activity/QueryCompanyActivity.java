/*
 * Lets the user find a health-service region either by typing a keyword or from the device's
 * location, and shows both kinds of result in one shared ListView. initData builds the location
 * client and asks for permissions; once they are granted, startLocation requests a fix, and the
 * listener writes the city into the title and calls loadTeams with the area code. A search click
 * calls queryCompany instead. Each successful response swaps the list's adapter and item-click
 * listener, so taps follow whichever response arrived last. Both requests carry TAG as their
 * cancel sign, so a RequestDialogCancel event or onDestroy cancels them together.
 */
package com.ixrerix.familydoctor.doc.module.health.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.FuzzyQueryBean;
import com.ixrerix.familydoctor.doc.bean.LocationTeamBean;
import com.ixrerix.familydoctor.doc.module.base.activity.AreaActivity;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.TeamActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.FuzzyQueryAdapter;
import unnamed.LocationTeamAdapter;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.RequestDialogCancel;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.PermissionManage;
import unnamed.PermissionCallback;
import unnamed.KeyboardUtils;
import unnamed.LocationUtils;
import unnamed.AppLog;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.annotation.NonNull;

public class QueryCompanyActivity extends BaseActivity {
    private static final String TAG = "QueryCompanyActivity";

    /**
     * Receives fixes from locationClient. Every branch calls stopLocation, so the progress dialog
     * is dismissed whether the fix succeeds, carries a nonzero error code, or arrives as null.
     * Only error code 0 goes on to loadTeams.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Log.i(TAG, "QueryCompanyActivity类_onLocationChanged方法：");
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    ToastUtils.showMessage(APP.context, "定位成功");
                    tvTitleLocation.setText(aMapLocation.getCity());
                    AppLog.info(LocationUtils.formatLocation(aMapLocation));
                    //定位完成，关闭进度条
                    stopLocation();
                    //定位成功后根据行政区域码获取签约团队列表
                    loadTeams(QueryCompanyActivity.this, aMapLocation.getAdCode());
                } else {
                    ToastUtils.showMessageRes(APP.context, aMapLocation.getErrorCode());
                    // On failure the title shows the raw code, so a code of 12 would appear as
                    // 错误码：12.
                    tvTitleLocation.setText("错误码：" + aMapLocation.getErrorCode());
                    stopLocation();
                    AppLog.info(LocationUtils.formatLocation(aMapLocation));
                }
            } else {
                ToastUtils.showMessage(APP.context, "定位失败，请重试！");
                tvTitleLocation.setText("定位失败，请重试！");
                stopLocation();
            }
        }
    };
    @BindView(R.id.filter_edit)
    EditText filter_edit;
    @BindView(R.id.bt_search)
    Button bt_search;
    @BindView(R.id.lv_country)
    ListView lv_country;
    /**
     * Backs queryAdapter and is refilled in place with clear and addAll, so the adapter built in
     * initView keeps seeing the same list object.
     */
    private List<FuzzyQueryBean.DataBean> fuzzyList;
    private FuzzyQueryAdapter queryAdapter;
    @BindView(R.id.tv_title_location)
    TextView tvTitleLocation;
    /**
     * Backs teamAdapter and is refilled in place the same way as fuzzyList.
     */
    private List<LocationTeamBean.DataBean> teamList;
    private LocationTeamAdapter teamAdapter;
    /**
     * Holds the last relocation dialog shown, so a second title click while it is still visible
     * does not stack another copy.
     */
    private AlertDialog alertDialog;
    /**
     * Built lazily on the first title click and reused afterwards.
     */
    private AlertDialog.Builder dialogBuilder;
    private ProgressDialog progressDialog;   //定位进度条窗口
    /**
     * Set to null by destroyLocationClient; stopLocation and onDestroy check for null before using
     * it.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Only compared in onActivityResult.
     */
    private final static int settingRequestCode = 300;

    public static void start(Context context) {
        context.startActivity(new Intent(context, QueryCompanyActivity.class));
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_query_company;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = findViewById(R.id.fuzzy_query_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener(view -> QueryCompanyActivity.this.onBackPressed());
    }

    /**
     * Both adapters are created here but not attached; the ListView receives an adapter only when
     * a response arrives.
     */
    @Override
    public void initView() {
        fuzzyList = new ArrayList<>();
        queryAdapter = new FuzzyQueryAdapter(this, fuzzyList);

        teamList = new ArrayList<>();
        teamAdapter = new LocationTeamAdapter(this, teamList);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        // The option and listener must be in place before requestLocationPermissions, because its
        // granted callback calls startLocation, which uses locationClient and locationOption.
        locationOption = createLocationOption();
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(locationOption);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);

        //请求定位权限
        requestLocationPermissions();
    }

    @OnClick({R.id.bt_search, R.id.tv_title_location})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                // The text is trimmed, so input made only of spaces counts as empty and is
                // rejected.
                String keyWord = filter_edit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyWord)) {
                    queryCompany(QueryCompanyActivity.this, keyWord);
                } else {
                    ToastUtils.showMessage(APP.context, "关键字不能为空");
                }
                break;
            case R.id.tv_title_location:
                if (null == dialogBuilder) {
                    dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setMessage("定位不准确？点击\"确定\"重新定位。");
                    dialogBuilder.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Stopping first dismisses any progress dialog still showing before
                            // startLocation replaces the progressDialog reference with a new one.
                            stopLocation();
                            startLocation();
                            filter_edit.clearFocus();
                            KeyboardUtils.hideKeyboard(filter_edit, QueryCompanyActivity.this);
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.button_cancel, null);
                }
                // Shows the dialog when none exists yet or the previous one has closed. If it is
                // still showing, nothing happens.
                if (null != alertDialog && !alertDialog.isShowing()) {
                    alertDialog = dialogBuilder.show();
                } else if (alertDialog == null) {
                    alertDialog = dialogBuilder.show();
                }
                break;
        }
    }

    /**
     * Sends a GET with name set to the keyword. The cache key appends the keyword to the URL, so
     * each keyword is cached separately. If the network fails, the cached response for that
     * keyword is read instead.
     */
    private void queryCompany(final Context context, String keyWord) {
        JsonRequest<FuzzyQueryBean> request = new JsonRequest<>(ApiConfig.REGION_SELECT_URL, RequestMethod.GET, FuzzyQueryBean.class);
        request.setCacheKey(ApiConfig.REGION_SELECT_URL + keyWord);
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request.setCancelSign(TAG);
        request.add("name", keyWord);
        CallServer.INSTANCE.add(this, R.string.get_query_data, 7, request, new HttpCallback<FuzzyQueryBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<FuzzyQueryBean> response) {
                KeyboardUtils.hideKeyboard(filter_edit, QueryCompanyActivity.this);
                FuzzyQueryBean fuzzyQueryBean = response.getResult();
                // A null result is ignored. A status of 0 means success, and any other status
                // shows the server's message.
                if (fuzzyQueryBean != null) {
                    if (fuzzyQueryBean.status == 0) {
                        // When the data is empty, the list keeps its previous contents and only a
                        // snackbar is shown.
                        if (fuzzyQueryBean.data.size() > 0) {
                            fuzzyList.clear();
                            fuzzyList.addAll(fuzzyQueryBean.data);
                            // Setting the adapter again switches the list back from team results
                            // to search results if loadTeams filled it earlier.
                            lv_country.setAdapter(queryAdapter);
                            queryAdapter.notifyDataSetChanged();
                            lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Routes by the length of the region code. Four or six
                                    // characters open AreaActivity, eight open
                                    // HealthyServiceActivity, and any other length does nothing.
                                    // For example, a code of length 8 goes to
                                    // HealthyServiceActivity.
                                    String regionCode = fuzzyList.get(i).regionCode;
                                    int length = regionCode.length();
                                    switch (length) {
                                        case 4:
                                        case 6:
                                            AreaActivity.start(QueryCompanyActivity.this, regionCode);
                                            break;
                                        case 8:
                                            HealthyServiceActivity.start(QueryCompanyActivity.this, regionCode);
                                            break;
                                    }
                                }
                            });
                        } else {
                            SnackbarUtils.showLongSnackbar(lv_country, getResources().getString(R.string.get_address_fail));
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(lv_country, fuzzyQueryBean.message);
                    }
                }
            }
        });
    }

    /**
     * 根据位置信息加载签约团队
     */
    private void loadTeams(Context context, String adCode) {
        // Uses the same URL as queryCompany but sends the area code as regionCode, so its
        // responses are cached under separate keys.
        JsonRequest<LocationTeamBean> request = new JsonRequest<>(ApiConfig.REGION_SELECT_URL, LocationTeamBean.class);
        //以请求的url地址加行政区域码为KEY
        request.setCacheKey(ApiConfig.REGION_SELECT_URL + adCode);
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        request.setCancelSign(TAG);
        request.add("regionCode", adCode);
        CallServer.INSTANCE.add(this, "正在获取团队信息", 7, request, new HttpCallback<LocationTeamBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<LocationTeamBean> response) {
                LocationTeamBean teamBean = response.getResult();
                if (teamBean != null) {
                    if (teamBean.status == 0) {
                        // An empty result leaves the list unchanged and only shows a snackbar.
                        if (teamBean.data.size() > 0) {
                            teamList.clear();
                            teamList.addAll(teamBean.data);
                            // Replaces the search adapter and click routing, so taps now open team
                            // or service screens.
                            lv_country.setAdapter(teamAdapter);
                            teamAdapter.notifyDataSetChanged();
                            lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    String regionCode = teamList.get(i).regionCode;
                                    //regionCode为空即为签约团队，跳转TeamActivity，否则跳转HealthyServiceActivity
                                    if (TextUtils.isEmpty(regionCode)) {
                                        String orgId = teamList.get(i).orgId;
                                        TeamActivity.start(QueryCompanyActivity.this, orgId);
                                    } else {
                                        HealthyServiceActivity.start(QueryCompanyActivity.this, regionCode);
                                    }
                                }
                            });
                        } else {
                            SnackbarUtils.showLongSnackbar(lv_country, "无法根据定位信息获取卫生院");
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(lv_country, teamBean.message);
                    }
                }
            }
        });
    }

    /**
     * When a setter is called twice, the later call wins. The option therefore ends up requesting
     * a single fix that waits for the latest result, with high accuracy, GPS preferred, address
     * data included, no cached or mock locations, and a 30-second network timeout.
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否优先返回GPS定位结果
        option.setGpsFirst(true);
        // 设置网络请求超时时间
        option.setHttpTimeOut(30000);
        //设置定位间隔,单位毫秒
        option.setInterval(10 * 1000);
        //设置是否返回地址信息
        option.setNeedAddress(true);
        //设置是否单次定位
        option.setOnceLocation(false);
        //设置单次定位是否等待最新定位结果
        option.setOnceLocationLatest(false);
        //设置定位协议为HTTP
        option.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用传感器
        option.setSensorEnable(false);
        //设置是否开启wifi扫描
        option.setWifiScan(true);
        //设置是否使用缓存定位
        option.setLocationCacheEnable(false);
        //设置是否允许模拟位置
        option.setMockEnable(false);
        //设置是否只定位一次
        option.setOnceLocation(true);
        //设置单次定位是否等待最新定位结果
        option.setOnceLocationLatest(true);
        return option;
    }

    /**
     * Keeps the progress dialog in progressDialog so that stopLocation can dismiss it later. The
     * option is applied again before the client starts. Call this only while locationClient is
     * non-null.
     */
    private void startLocation() {
        progressDialog = ProgressDialog.show(this, null, "正在定位");
        tvTitleLocation.setText("定位中");
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
        Log.i(TAG, "QueryCompanyActivity类_startLocation方法：");
    }

    /**
     * Safe against null on both fields. It is called from every listener branch, before a restart,
     * and from onDestroy.
     */
    private void stopLocation() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * Clears both fields so that later null checks skip the client. After this, startLocation must
     * not be called, because it dereferences locationClient.
     */
    private void destroyLocationClient() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Location starts only from the granted callback. The array requests coarse and fine location
     * as well as storage and phone-state permissions in one call.
     */
    private void requestLocationPermissions() {
        PermissionManage.instance.requestForActivity(QueryCompanyActivity.this, new PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                ToastUtils.debugMessage(APP.context, "获取权限成功");
                startLocation();
            }
        }, null, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"});
    }

    /**
     * 从其他界面返回的回调
     *
     * @param requestCode The request code passed in .
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only settingRequestCode is recognised, and it only shows a debug message. Other request
        // codes are ignored.
        if (requestCode == QueryCompanyActivity.settingRequestCode) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids registering twice, which EventBus rejects. Registration
        // lasts only from onStart to onStop, so cancel events are handled only while the screen is
        // visible.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any RequestDialogCancel posted while registered cancels both queryCompany and loadTeams
     * requests, because both share TAG as their cancel sign.
     */
    @Subscribe
    public void onMessageEvent(RequestDialogCancel cancel) {
        //取消请求
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when the client has already been destroyed, which avoids calling stopLocation
        // and onDestroy on a null client.
        if (null != locationClient) {
            stopLocation();
            destroyLocationClient();
        }
        // Cancels any request still in flight so that its callback does not touch this activity's
        // views after destruction.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

}
