/*
 * Looks up residents by ID card, either typed into the search box or read from a scanned QR code,
 * and shows the returned people as a list of signing records. loadResidents drives the screen. Its
 * response usually replaces the residents list behind mAdapter. When exactly one person with no
 * family comes back, it instead asks whether to create a family for them or add them to the family
 * of the first listed row. createResident and addResidentToFamily then reload using the idCard
 * remembered from that lookup. Clicking a row fetches sign details before opening
 * FamilyPeoPleInfoActivity, and FamilyManagerEvent posts either remove a row or rerun a search.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.AddResidentBean;
import com.ixrerix.familydoctor.doc.bean.FamilyManagerEvent;
import com.ixrerix.familydoctor.doc.bean.FamilyManagerSignBean;
import com.ixrerix.familydoctor.doc.bean.SignInfoBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.qrcode.activity.QRCodeActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.PermissionManage;
import unnamed.PermissionCallback;
import unnamed.DensityUtils;
import unnamed.KeyboardUtils;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.annotation.NonNull;

public class FamilyManagerActivity extends BaseActivity {

    @BindView(R.id.ll_scan_resident)
    LinearLayout ll_scan_resident;
    @BindView(R.id.et_family_idcard)
    EditText et_family_idcard;
    @BindView(R.id.iv_family_search)
    ImageView iv_family_search;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    private List<FamilyManagerSignBean.DataBean> residents = new ArrayList<>();
    /**
     * Created in initView; setListener and the event handler call it, so both need initView to
     * have run first.
     */
    private CommonAdapter<FamilyManagerSignBean.DataBean> mAdapter;
    /**
     * Request code that startScan gives QRCodeActivity; onActivityResult acts only on results
     * carrying it.
     */
    public static final int REQUEST_CODE = 111;
    public static final int REQUEST_CODE_OTHER = 112;
    private static final String TAG = "FamilyManagerActivity";
    /**
     * Index of the last clicked row. The detail callback reads validateState and familyId from
     * the row bean passed to openSignInfo.
     */
    private int pos;
    /**
     * ID card of the resident from the last lookup that returned exactly one person;
     * createResident and addResidentToFamily reload with it after success. Starts empty.
     */
    private String idCard = "";
    /**
     * Trimmed search box text at the last search click.
     */
    private String queryIdCard;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_family_manager;
    }
    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance in the task to the front and closes
     * activities above it, instead of creating a second copy.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, FamilyManagerActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }
    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener(v -> this.onBackPressed());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate so the subscriber is in place before the base
        // class's setup runs; the isRegistered check avoids EventBus's error on registering the
        // same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Flag 0 removes the first row whose uid matches the event. Flag 1 reruns the search for the
     * event's ID card with type 0. Any other flag changes nothing. The handled event is then
     * dropped from the bus.
     */
    @Subscribe
    public void onEventMainThread(FamilyManagerEvent event) {
        if (event != null) {
            if (event.getFlag() == 0) {
                // Example: rows with uid 5, 7, 7 and an event uid of 7 remove only the row at
                // index 1, leaving 5 and 7.
                for (int i = 0; i < residents.size(); i++) {
                    FamilyManagerSignBean.DataBean dataBean =
                            this.residents.get(i);
                    if (dataBean.uid == event.getUid()) {
                        this.residents.remove(dataBean);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else if (event.getFlag() == 1) {
                // Type 0 is the same type a typed search uses.
                loadResidents(event.getIdCard(), 0);
            }
            // Drops the event from EventBus's sticky store so later sticky lookups do not hand it
            // out again.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void initView() {
        // A fresh list is created here and handed to the adapter; after this it is only changed in
        // place, so this field and the adapter keep sharing one object.
        residents = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);//设置平滑滑动
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setHasFixedSize(true);
        recyclerview.setNestedScrollingEnabled(false);
        mAdapter = new CommonAdapter<FamilyManagerSignBean.DataBean>(this, R.layout.item_sign_resident,
                residents) {
            @Override
            public void convert(ViewHolder holder, FamilyManagerSignBean.DataBean dataBean, int position) {
                bindItem(holder, dataBean, position);
            }

            protected void bindItem(ViewHolder holder, FamilyManagerSignBean.DataBean dataBean, int position) {
                // Rows alternate backgrounds: position 0 gets the cae6fe drawable, 1 the e9e9e9
                // one, 2 cae6fe again.
                if (position % 2 != 0) {
                    holder.getView(R.id.ll_bg).setBackground(getResources().getDrawable(R.drawable.sign_list_view_touch_bg_e9e9e9));
                } else {
                    holder.getView(R.id.ll_bg).setBackground(getResources().getDrawable(R.drawable.sign_list_view_touch_bg_cae6fe));
                }
                holder.setText(R.id.tv_record_name, dataBean.name);
                holder.setText(R.id.tv_record_qyfwb, dataBean.packageName, "无");
                holder.setText(R.id.tv_record_qytd, dataBean.teamName, "无");
                holder.setText(R.id.tv_record_sign_time, dataBean.time, "无");
                holder.setText(R.id.tv_record_sign_doc_name, dataBean.signDoctorName, "无");
                CardView cardView = holder.getView(R.id.cv_state);
                TextView textView = holder.getView(R.id.tv_state);
                // Only haveSign 0 (not signed, grey) and 1 (signed, green) set the badge text and
                // background.
                if (dataBean.haveSign == 0) {
                    textView.setText("未签约");
                    cardView.setBackground(getResources().getDrawable(R.drawable.bg_item_tv_90908f));
                } else if (dataBean.haveSign == 1) {
                    textView.setText("已签约");
                    cardView.setBackground(getResources().getDrawable(R.drawable.bg_item_tv_48bb45));
                }
            }


            private void setTopDrawable(TextView tv, int src) {
                int width = DensityUtils.dip2px(FamilyManagerActivity.this, 30);
                int height = DensityUtils.dip2px(FamilyManagerActivity.this, 30);
                Drawable drawable = getResources().getDrawable(src);
                drawable.setBounds(0, 0, width, height);
                tv.setCompoundDrawables(null, drawable, null, null);
            }
        };

        recyclerview.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Stored before the request; the response handler takes validateState and
                // familyId from the same row's bean.
                pos = position;
                openSignInfo(residents.get(pos));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning true consumes the long press so nothing further happens on it.
                return true;
            }
        });
    }

    @OnClick({R.id.ll_scan_resident, R.id.iv_family_search})
    public void onClick(View view) {
        switch (view.getId()) {
            // Scanning goes through the permission request and QRCodeActivity; the scanned text
            // comes back in onActivityResult.
            case R.id.ll_scan_resident:
                startScan();
                break;
            case R.id.iv_family_search:
                queryIdCard = et_family_idcard.getText().toString().trim();
                // A blank entry, which trim turns empty, shows a snackbar and sends no request.
                if (TextUtils.isEmpty(queryIdCard)) {
                    SnackbarUtils.showLongSnackbar(et_family_idcard, "请输入查询证件号");
                    return;
                }
                loadResidents(queryIdCard, 0);
                break;
        }
    }


    private void loadResidents(String idCard, int type) {
        // Focus and keyboard are dropped here because this runs from events, scans and create/add
        // callbacks as well as the search button.
        et_family_idcard.clearFocus();
        KeyboardUtils.hideKeyboard(et_family_idcard, FamilyManagerActivity.this);
        JsonRequest<FamilyManagerSignBean> request =
                new JsonRequest<>(ApiConfig.FIND_FAMILY_PEOPLE_URL, FamilyManagerSignBean.class);
        // The shared cancel sign lets onDestroy cancel this request together with the others.
        request.setCancelSign("FamilyManagerActivity");
        request.add("idCard", idCard);
        // type is 0 for typed searches, event reruns and reloads, and 1 for an ID card read from a
        // QR code.
        request.add("type", type);
        HttpCallback<FamilyManagerSignBean> callback = new HttpCallback<FamilyManagerSignBean>() {
            @Override
            public void onSucceed(int i, HttpResponse<FamilyManagerSignBean> response) {
                FamilyManagerSignBean residentBean = response.getResult();
                // A missing body or any non-zero status ends in an error hint, which includes the
                // server message when a body came back.
                if (residentBean != null && residentBean.status == 0) {
                    List<FamilyManagerSignBean.DataBean> dtsData = residentBean.data;
                    // i is the what value 0 passed to CallServer.add below, which every lookup
                    // uses whatever its type.
                    if (i == 0) {
                        if (dtsData.size() > 0) {
                            // Exactly one match is the only case that can offer creating or
                            // joining a family; two or more matches replace the list directly.
                            if (dtsData.size() == 1) {
                                FamilyManagerSignBean.DataBean resident = dtsData.get(0);
                                // Remembered for the reload after createResident or
                                // addResidentToFamily succeeds.
                                FamilyManagerActivity.this.idCard = resident.idCard;
                                // A person with haveFamily 0 leaves the shown list unchanged and
                                // triggers a dialog instead.
                                if (dtsData.get(0).haveFamily == 0) {
                                    // With rows already shown, the first row supplies the uid and
                                    // familyId to join; for example, if the first row has familyId
                                    // 9, accepting adds the found person to family 9.
                                    if (residents.size() > 0) {
                                        new AlertDialog.Builder(FamilyManagerActivity.this)
                                                .setCancelable(false)
                                                .setTitle("温馨提示：")
                                                .setMessage(resident.name + "还没有家庭,是否添加到当前列表的家庭中？")
                                                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        addResidentToFamily(residents.get(0), dtsData.get(0));
                                                    }
                                                })
                                                .setNegativeButton("取消", null)
                                                .show();
                                    } else {
                                        // With an empty list there is no family to join, so the
                                        // dialog offers to create one for this resident.
                                        new AlertDialog.Builder(FamilyManagerActivity.this)
                                                .setCancelable(false)
                                                .setTitle("温馨提示：")
                                                .setMessage(resident.name + "还没有家庭,是否创建属于他的家庭？")
                                                .setPositiveButton("创建", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        createResident(resident);
                                                    }
                                                })
                                                .setNegativeButton("取消", null)
                                                .show();
                                    }
                                } else {
                                    residents.clear();
                                    residents.addAll(dtsData);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                residents.clear();
                                residents.addAll(dtsData);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // No match: warn and empty the list so rows from an earlier search do
                            // not stay on screen.
                            SnackbarUtils.showLongSnackbar(et_family_idcard, "未找到该人员信息，请核实身份信息或重新添加该居民。");
                            residents.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    String fuck = residentBean != null ? "查找错误：" + residentBean.message : "查找错误";
                    showHint(fuck);
                }
            }

        };
        // what 0 is the value onSucceed checks above.
        CallServer.INSTANCE.add(this,
                R.string.get_query_data, 0, request, callback);
    }

    /**
     * Sends the row's uid as residentId and its signId; the row bean is captured by the callback,
     * so the opened screen gets that row's values even if the list changes while the request runs.
     */
    private void openSignInfo(FamilyManagerSignBean.DataBean familyPeoPleInfo) {
        JsonRequest<SignInfoBean> request =
                new JsonRequest<>(ApiConfig.FIND_FAMILY_PEOPLE_INFO_URL, SignInfoBean.class);
        request.setCancelSign("FamilyManagerActivity");
        request.add("residentId", familyPeoPleInfo.uid);
        request.add("signId", familyPeoPleInfo.signId);
        HttpCallback<SignInfoBean> supportBeanHttpCallback = new HttpCallback<SignInfoBean>() {
            @Override
            public void onSucceed(int i, HttpResponse<SignInfoBean> response) {
                SignInfoBean signInfoBean = response.getResult();
                // Needs a non-null data block as well as status 0; otherwise only a snackbar is
                // shown.
                if (signInfoBean != null && signInfoBean.data != null && signInfoBean.status == 0) {
                    SignInfoBean.DataBean dataBean = signInfoBean.data;
                    FamilyPeoPleInfoActivity.start(FamilyManagerActivity.this, dataBean,
                            familyPeoPleInfo.validateState, familyPeoPleInfo.familyId);
                } else {
                    SnackbarUtils.showLongSnackbar(et_family_idcard, "数据格式错误，请联系管理员！");
                }
            }

            @Override
            public void onFinish(int i) {
                super.onFinish(i);
            }
        };
        // Uses what 1, as createResident and addResidentToFamily do.
        CallServer.INSTANCE.add(this, R.string.get_query_data,
                1, request, supportBeanHttpCallback);
    }

    /**
     * Posts the resident's uid to create a family; status 0 reloads by idCard so the list shows
     * the new family, otherwise the server message or a generic failure text is shown.
     */
    private void createResident(FamilyManagerSignBean.DataBean resident) {
        JsonRequest<AddResidentBean> request =
                new JsonRequest<>(ApiConfig.CREATE_FAMILY_URL, RequestMethod.POST, AddResidentBean.class);
        request.setCancelSign("FamilyManagerActivity");
        request.add("residentId", resident.uid);
        HttpCallback<AddResidentBean> supportBeanHttpCallback = new HttpCallback<AddResidentBean>() {
            @Override
            public void onSucceed(int i, HttpResponse<AddResidentBean> response) {
                AddResidentBean addResidentBean = response.getResult();
                if (addResidentBean != null && addResidentBean.status == 0) {
                    SnackbarUtils.showLongSnackbar(et_family_idcard, "创建成功！");
                    loadResidents(idCard, 0);
                } else {
                    SnackbarUtils.showLongSnackbar(et_family_idcard,
                            addResidentBean != null ? addResidentBean.message : "操作失败");
                }
            }

            @Override
            public void onFinish(int i) {
                super.onFinish(i);
            }
        };
        CallServer.INSTANCE.add(this, R.string.get_query_data,
                1, request, supportBeanHttpCallback);
    }

    /**
     * Posts the first listed row as leader (uid and familyId) with the found resident's uid;
     * success reloads by idCard, which holds that resident's card, so the list then shows the
     * family they joined.
     */
    private void addResidentToFamily(FamilyManagerSignBean.DataBean leader, FamilyManagerSignBean.DataBean resident) {
        JsonRequest<AddResidentBean> request =
                new JsonRequest<>(ApiConfig.ADD_FAMILY_URL, RequestMethod.POST, AddResidentBean.class);
        request.setCancelSign("FamilyManagerActivity");
        request.add("uid", leader.uid);
        request.add("familyId",leader.familyId);
        request.add("residentId", resident.uid);
        HttpCallback<AddResidentBean> supportBeanHttpCallback = new HttpCallback<AddResidentBean>() {
            @Override
            public void onSucceed(int i, HttpResponse<AddResidentBean> response) {
                AddResidentBean addResidentBean = response.getResult();
                if (addResidentBean != null && addResidentBean.status == 0) {
                    SnackbarUtils.showLongSnackbar(et_family_idcard, "添加成功！");
                    loadResidents(idCard, 0);
                } else {
                    SnackbarUtils.showLongSnackbar(et_family_idcard,
                            addResidentBean != null ? addResidentBean.message : "操作失败");
                }
            }

            @Override
            public void onFinish(int i) {
                super.onFinish(i);
            }
        };
        CallServer.INSTANCE.add(this, R.string.get_query_data,
                1, request, supportBeanHttpCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request from this screen still running, since each one carries this sign,
        // so no callback reaches the destroyed views.
        CallServer.INSTANCE.cancelBySign("FamilyManagerActivity");
        // Ends event delivery to the finished activity; the check mirrors the one in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // Camera and storage permissions are requested together; QRCodeActivity starts only once
        // they are granted, with REQUEST_CODE so the scan returns to onActivityResult.
        PermissionManage.instance.requestForActivity(this, new PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> allGranted) {
                ToastUtils.debugMessage(APP.context, "获取权限成功");
                Intent intent = new Intent(FamilyManagerActivity.this, QRCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }, null, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"});

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and a missing intent or missing extras end
        // here quietly.
        if (requestCode == REQUEST_CODE) {
            if (null == data) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 means the scan produced text, which is searched with type 1; 2 shows a
            // parse failure toast; any other value does nothing.
            if (bundle.getInt("result_type") == 1) {
                loadResidents(bundle.getString("result_string"), 1);
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showMessage(APP.context, "解析二维码失败");
            }
        }
    }
}
