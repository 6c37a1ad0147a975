/*
 * Downloads the lookup lists that the sign-up forms choose from (certificate types, nationalities,
 * medical insurance types, disability options, focus groups and service packages) and stores them
 * locally for offline use. Each row in the layout starts one request through CallServer, tagged
 * with TAG. On success its callback checks the response, turns the list into a JSON string with
 * fastjson and passes it to saveChoiceCondition with a type key from 0 to 5. saveChoiceCondition
 * inserts a new row for that key, or replaces the existing one and raises its version by one.
 * Failures show a toast; save results only reach a debug toast.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean;
import com.ixrerix.familydoctor.doc.bean.ChoiceConditionBean;
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean;
import com.ixrerix.familydoctor.doc.bean.FocusGroupBean;
import com.ixrerix.familydoctor.doc.bean.ServicePackBean;
import com.ixrerix.familydoctor.doc.bean.TypeBean;
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BeanFactory;
import unnamed.CallServer;
import unnamed.ApiConfig;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.ToastUtils;

/**
 * 功  能：离线时下载数据库页面
 */
public final class OfflineDataActivity extends BaseActivity {

    /**
     * Static holder for start(), so callers can open this screen without building the Intent
     * themselves.
     */
    public static final Companion Companion = new Companion();

    /**
     * Used only as the version of a row saved for the first time. Updates take their version from
     * the stored row instead.
     */
    private int version = 1;//记录当前版本

    @Override
    public int getLayoutResID() {
        return R.layout.activity_offline_data;
    }


    @Override
    public void initTitleBar() {
        initToolbar();
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        // Each row's listener passes a type key as its last argument, and that key selects the
        // stored row in saveChoiceCondition. The int before the request is the what code
        // CallServer hands back to the callback: 17, 32, 36, 0, 24 or 8.
        findViewById(R.id.ll_choice_condition).setOnClickListener(v ->
                // 证件类型
                getType(0));

        // What code 32 chooses the nationality branch in requestTypeList's callback, and the list
        // is stored under type 1.
        findViewById(R.id.ll_nation).setOnClickListener(v ->
                requestTypeList(ApiConfig.NATIONALITY_URL,
                        32,
                        OfflineDataActivity.this,
                        "正在获取民族列表...",
                        1));
        // What code 36 chooses the medical insurance branch, which appends a cancel entry before
        // the list is stored under type 2.
        findViewById(R.id.ll_medical_insurance).setOnClickListener(v ->
                requestTypeList(ApiConfig.MEDICAL_INSURANCE_URL,
                        36,
                        OfflineDataActivity.this,
                        "正在获取医保列表...",
                        2));
        // 残疾情况列表
        findViewById(R.id.ll_disability).setOnClickListener(
                v -> getDisabilityOptionList(3));
        // 重点人群列表
        findViewById(R.id.ll_focus_group).setOnClickListener(v ->
                // 获取重点人群列表
                getFocusGroupList(4));
        // 服务包选项列表
        findViewById(R.id.ll_service_package).setOnClickListener(v ->
                // 服务包选项列表
                getServicePackData(5));

    }

    /**
     * 获取证件类型 0
     */
    private void getType(int choiceType) {
        // Unlike the other requests, this one names GET explicitly and shows a loading dialog with
        // what code 17.
        JsonRequest<CertificateTypeBean> jsonRequest = new JsonRequest<>(
                ApiConfig.CERTIFICATE_TYPE_URL,
                RequestMethod.GET,
                CertificateTypeBean.class);
        // Every request from this screen shares the TAG sign, so cancelBySign(TAG) stops all of
        // them at once.
        jsonRequest.setCancelSign(TAG);
        CallServer.INSTANCE.add(this, "更新证件类型...", 17,
                jsonRequest, new HttpCallback<CertificateTypeBean>() {
                    @Override
                    public void onSucceed(int what, @NonNull HttpResponse<CertificateTypeBean> result) {
                        CertificateTypeBean bean = result.getResult();
                        // Status 0 means success; a null body or any other status ends in a
                        // failure toast and nothing is stored.
                        if (bean == null || bean.status != 0) {
                            // 请求失败
                            ToastUtils.showMessage(OfflineDataActivity.this, "获取证件类型失败");
                            return;
                        }
                        List<CertificateTypeBean.DataBean> beans = bean.data;
                        // An empty list is not saved, so an empty reply cannot overwrite a list
                        // stored earlier.
                        if (beans.size() > 0) {
                            String json = JSON.toJSONString(beans);
                            saveChoiceCondition(json, choiceType);
                        } else {
                            // 请求失败
                            ToastUtils.showMessage(OfflineDataActivity.this, "获取证件类型失败");
                        }
                    }
                });
    }

    /**
     * 2.国籍/民族 1
     * 3.医保类型 2
     *
     * @param url        接口地址
     * @param what       用于区分不同接口的返回值
     * @param context    上下文，为空时不显示加载对话框
     * @param tip        提示语句，加载对话框使用
     * @param choiceType 存储的条件类型
     */
    private void requestTypeList(String url, int what, Context context, String tip, int choiceType) {
        // This request uses the JsonRequest constructor that takes only the URL and class, with no
        // method argument.
        JsonRequest<TypeBean> jsonRequest = new JsonRequest<>(url, TypeBean.class);
        jsonRequest.setCancelSign(TAG);
        HttpCallback<TypeBean> response = new HttpCallback<TypeBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<TypeBean> result) {
                TypeBean bean = result.getResult();
                if (bean == null) {
                    ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                    return;
                }
                List<TypeBean.DataBean> beans = bean.data;
                if (beans == null) {
                    ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                    return;
                }
                if (beans.size() > 0) {
                    // The switch reads the callback's what, which hides the method parameter of
                    // the same name. Codes other than 32 and 36 store nothing. For example, a
                    // medical insurance reply with 5 items is stored as 6, with the cancel entry
                    // last.
                    switch (what) {
                        case 36://医保类型
                            // The extra entry has an empty code and -1. Because it is saved with
                            // the list, the stored list offered offline also carries a "cancel
                            // selection" option.
                            beans.add(new TypeBean.DataBean("", "取消选择医保类型", -1));
                            String medical = JSON.toJSONString(beans);
                            saveChoiceCondition(medical, choiceType);
                            break;
                        case 32://民族
                            String nations = JSON.toJSONString(beans);
                            saveChoiceCondition(nations, choiceType);
                            break;
                    }
                } else {
                    ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                }

            }


        };
        // A null context sends the request without the loading dialog and tip. The listeners here
        // always pass the activity, so the dialog is shown.
        if (context == null) {
            CallServer.INSTANCE.add(what, jsonRequest, response);
        } else {
            CallServer.INSTANCE.add(context, tip, what, jsonRequest, response);
        }

    }

    /**
     * 获取残疾情况列表 3
     */
    private void getDisabilityOptionList(int choiceType) {
        JsonRequest<DisabillityOptionBean> jsonRequest = new JsonRequest<>(
                ApiConfig.DISABILITY_OPTIONS_URL, DisabillityOptionBean.class);
        jsonRequest.setCancelSign(TAG);
        // A null body returns silently here, while a missing data object shows the
        // R.string.error_data hint.
        CallServer.INSTANCE.add(this, "更新残疾情况列表中...", 0,
                jsonRequest, new HttpCallback<DisabillityOptionBean>() {

                    @Override
                    public void onSucceed(int what, @NonNull HttpResponse<DisabillityOptionBean> result) {
                        DisabillityOptionBean bean = result.getResult();
                        if (bean == null) return;
                        DisabillityOptionBean.DataBean data = bean.data;
                        if (data != null) {
                            // Only optionsList inside data is stored, not the whole data object,
                            // and status is not checked in this method.
                            String json = JSON.toJSONString(data.optionsList);
                            saveChoiceCondition(json, choiceType);
                        } else {
                            showHint(R.string.error_data);
                        }
                    }
                });
    }

    /**
     * 获取重点人群列表 4
     */
    private void getFocusGroupList(int choiceType) {
        // 请求重点人群
        String requestUrl = ApiConfig.FOCUS_GROUP_OPTIONS_URL;
        // Cancels every pending request tagged TAG before starting this one, so a download of
        // another list that is still running is dropped. No other method here does this.
        CallServer.INSTANCE.cancelBySign(TAG);
        JsonRequest<FocusGroupBean> jsonRequest = new JsonRequest<>(
                requestUrl, FocusGroupBean.class);
        jsonRequest.setCancelSign(TAG);
        CallServer.INSTANCE.add(this, "更新重点人群列表中...", 24,
                jsonRequest, new HttpCallback<FocusGroupBean>() {
                    @Override
                    public void onSucceed(int what, @NonNull HttpResponse<FocusGroupBean> result) {
                        FocusGroupBean bean = result.getResult();
                        if (bean == null) return;
                        if (bean.status == 0) {
                            // Only the options list inside data is stored, under type 4. A null
                            // list, or a status other than 0, shows the empty-data toast.
                            ArrayList<FocusGroupBean.DataBean.OptionsListBean> beanList = bean.data.optionsList;
                            if (beanList != null) {
                                //存储所有重点人群数据
                                String json = JSON.toJSONString(beanList);
                                saveChoiceCondition(json, choiceType);

                            } else {
                                ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                            }
                        } else {
                            ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                        }
                    }
                });
    }

    /**
     * 服务包数据 5
     */
    private void getServicePackData(int choiceType) {
        JsonRequest<ServicePackBean> jsonRequest = new JsonRequest<>(
                ApiConfig.SERVICE_PACKAGE_URL, ServicePackBean.class);
        jsonRequest.setCancelSign(TAG);
        // Service package download with what code 8. The whole data list is stored, once status is
        // 0 and data is non-null.
        CallServer.INSTANCE.add(this, "更新服务包中...", 8, jsonRequest,
                new HttpCallback<ServicePackBean>() {
                    @Override
                    public void onSucceed(int what, @NonNull HttpResponse<ServicePackBean> result) {
                        ServicePackBean bean = result.getResult();
                        if (bean == null) {
                            ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                            return;
                        }
                        if (bean.status == 0) {
                            List<ServicePackBean.DataBean> data = bean.data;
                            if (data != null) {
                                String json = JSON.toJSONString(data);
                                saveChoiceCondition(json, choiceType);
                            } else {
                                ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                            }
                        } else {
                            ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                        }
                    }

                    // Only delegates to the base HttpCallback, so finish handling stays the
                    // default.
                    @Override
                    public void onFinish(int what) {
                        super.onFinish(what);

                    }
                });
    }


    /**
     * 存储条件数据，已存在则更新并将版本加一
     *
     * @param json 数据
     * @param type 0 证件类型；1 民族；2 医保类型；3 残疾情况；4 重点人群；5 服务包
     */
    private void saveChoiceCondition(String json, int type) {
        // Looks up the existing row by its type column, so each of the six keys has at most one
        // row that is updated in place.
        ChoiceConditionBean bean = BeanFactory.createInstanceWithContext(ChoiceConditionDao.class, this).
                getById("type", type);

        // Built ahead of time for the insert path, with the field version, so a first save is
        // stored with version 1.
        ChoiceConditionBean choiceConditionBean = new ChoiceConditionBean(json, type, version);

        //存在相同的数据，判断返回的json串
        if (bean != null) {
            // The version comes from the stored row. A row stored at version 3 is replaced with
            // the new JSON at version 4, even if the JSON has not changed.
            ChoiceConditionBean choiceConditnionBean = new ChoiceConditionBean(json, type, bean.version + 1);
            // Matches the row to update on the type column, passing the key as a string, and uses
            // the application context rather than this activity.
            boolean update = BeanFactory.createInstanceWithContext(ChoiceConditionDao.class, APP.context).update(choiceConditnionBean, "type", String.valueOf(type));
            if (update) {
                // The outcome of the save is only shown through debugToastNoContext. No regular
                // toast tells the user whether the update worked.
                ToastUtils.debugToastNoContext("更新成功");
            } else {
                ToastUtils.debugToastNoContext("更新失败");
            }
        } else {
            // First save for this type key: the row built above is inserted with version as its
            // version.
            boolean insert = BeanFactory.createInstanceWithContext(ChoiceConditionDao.class, APP.context).insert(choiceConditionBean);
            if (insert) {
                ToastUtils.debugToastNoContext("保存成功");
            } else {
                ToastUtils.debugToastNoContext("保存失败");
            }

        }

    }

    public static final class Companion {
        private Companion() {
        }

        // 启动此页面，已在栈中时复用并清除其上的页面
        public final void start(@NonNull Activity activity) {
            Intent starter = new Intent(activity, OfflineDataActivity.class);
            // With CLEAR_TOP and SINGLE_TOP together, an instance already in the task is kept and
            // gets onNewIntent, instead of being finished and recreated.
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(starter);
        }
    }

}
