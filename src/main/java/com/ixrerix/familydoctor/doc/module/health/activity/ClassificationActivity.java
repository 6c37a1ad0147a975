/*
 * Shows one level of a rehabilitation-guidance category tree and lets the user drill down through
 * it. The category code arrives as the "code" extra and is kept in both the shared static
 * systemCode and the instance field code. onRefresh sends that code to the category endpoint.
 * Replies fill dataList, and filterData then gives the adapter either the whole list or a
 * name-filtered copy; it also runs on every keystroke in the search box. Tapping a category with
 * children opens this same screen for that child, and tapping any other item opens
 * HealthyNewsActivity with its code. Pending requests carry TAG as their cancel sign and are
 * dropped in onDestroy.
 */
package com.ixrerix.familydoctor.doc.module.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CommonHealthyBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.sortlistview.ClearEditText;
import com.ixrerix.familydoctor.doc.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.CommonHealthyAdapter;
import unnamed.ToastUtils;

/**
 * 康复指导分类页
 */

public class ClassificationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Cancel sign put on every request from this screen, so onDestroy can cancel all that are
     * still pending in one call.
     */
    private static final String TAG = "ClassificationActivity";
    @BindView(R.id.title_layout_no_friends)
    TextView tvNofriends;

    @BindView(R.id.filter_edit)
    ClearEditText mClearEditText;

    @BindView(R.id.swipe_container)
    RefreshLayout swipeLayout;
    @BindView(R.id.country_lvcountry)
    ListView sortListView;

    /**
     * Full, unfiltered result of the last load. The adapter is built on this list, and filterData
     * reads from it.
     */
    private List<CommonHealthyBean.DataBean> dataList = new ArrayList<>();
    private CommonHealthyAdapter classAdapter;
    /**
     * Static, so every instance of this screen shares it and it keeps its value after a screen
     * closes. onCreate reads it and onItemClicked overwrites it.
     */
    public static String systemCode = "";
    /**
     * This instance's own category code, copied once in onCreate. Later writes to the static
     * systemCode do not change what this screen reloads.
     */
    private String code = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the intent has no extras, systemCode keeps whatever an earlier instance left in it,
        // and this screen then loads that category. getString returns null when extras exist
        // without a "code" key.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                systemCode = extras.getString("code");
            }
        }
        // Set before super.onCreate, so the code is already in place whatever the base setup then
        // runs.
        code = systemCode;
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.classify_toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setTitle("康复指导");
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }


    @Override
    public void setListener() {
        // Clicks go through onItemClicked, which reads the item from the adapter, so the position
        // matches the filtered rows on screen.
        sortListView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        //设置适配器
        classAdapter = new CommonHealthyAdapter(this, dataList);
        sortListView.setAdapter(classAdapter);

        //根据输入框输入值的改变来过滤搜索
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // Re-filters on each text change, including a change that empties the box.
        mClearEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        CommonHealthyBean.DataBean item = (CommonHealthyBean.DataBean) classAdapter.getItem(position);
        // A category whose childrenNums is above zero opens another copy of this screen one level
        // deeper. For example, childrenNums 3 drills down, while 0 opens the news list for that
        // code.
        if (dataList.size() > 0 && item.childrenNums > 0) {
            systemCode = item.systemCode;
            Intent intent = new Intent(this, ClassificationActivity.class);
            intent.putExtra("code", item.systemCode);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HealthyNewsActivity.class);
            intent.putExtra("code", item.systemCode);
            startActivity(intent);
        }
    }

    /**
     * Empty text restores the full list. Otherwise it keeps the items whose name contains the text
     * as a case-sensitive substring, so "knee" keeps "knee recovery" but not "Knee recovery".
     */
    private void filterData(String filterStr) {
        List<CommonHealthyBean.DataBean> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // Hands the adapter dataList itself rather than a copy.
            filterDateList = dataList;
            tvNofriends.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            for (CommonHealthyBean.DataBean sortModel : dataList) {
                String name = sortModel.name;
                if (name.contains(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        classAdapter.updateListView(filterDateList);

        // The empty-result label shows whenever nothing is listed, both for a search with no
        // matches and for an empty load.
        if (filterDateList.size() == 0) {
            tvNofriends.setVisibility(View.VISIBLE);
        } else {
            tvNofriends.setVisibility(View.GONE);
        }
    }

    /**
     * 请求康复指导列表数据
     */
    private void requestClassifications(String url, int what, String code) {
        // GET to the given url, parsed into CommonHealthyBean. It sends a fixed uid together with
        // the category code.
        JsonRequest<CommonHealthyBean> request = new JsonRequest<>(url, RequestMethod.GET, CommonHealthyBean.class);
        request.setCancelSign(TAG);
        request.add("uid", 100000);
        request.add("systemCode", code);
        CallServer.INSTANCE.add(what, request, new HttpCallback<CommonHealthyBean>() {
            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onSucceed(int what, @NonNull HttpResponse<CommonHealthyBean> response) {
                try {
                    swipeLayout.setRefreshing(false);
                    // Only what 0, the value onRefresh passes, is handled.
                    if (what == 0) {
                        // The list is cleared before the result is checked, so a null result or a
                        // nonzero status leaves it empty.
                        dataList.clear();
                        CommonHealthyBean result = response.getResult();

                        if (result != null) {
                            if (result.status == 0) {
                                List<CommonHealthyBean.DataBean> beanList = result.data;
                                if (beanList.size() > 0) {
                                    dataList.addAll(beanList);
                                }
                            } else {
                                // A nonzero status shows the server's message as a toast.
                                ToastUtils.showMessage(APP.context, result.message);
                            }
                        }
                        // Re-applies the text still in the search box, so a reload keeps the
                        // current search instead of showing the whole list.
                        filterData(mClearEditText.getText().toString());
                    }
                } catch (Exception e) {
                    // An exception while filling the list is only printed; the spinner has already
                    // been stopped above.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.black, R.color.black, R.color.black, R.color.black);
        // View.post calls this Thread object's run on the UI thread after layout, and no new
        // thread is started.
        swipeLayout.post(new Thread(() -> startRefresh()));

    }


    /**
     * 开始刷新
     */
    private void startRefresh() {
        // setRefreshing(true) only shows the spinner and does not call the refresh listener, so
        // onRefresh is invoked directly afterwards.
        swipeLayout.setRefreshing(true);
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // what 0 is the only value onSucceed acts on.
        requestClassifications(ApiConfig.CATEGORY_URL, 0, code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still pending under TAG.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_classification;
    }
}
