/*
 * Shows a paged list of signed residents filtered by one sign state, with optional search by
 * keyword and type, and opens a resident's sign detail on tap. Sign states load first, fill the
 * dropdown and pick its first id, and then the first page of records loads; later reloads go
 * straight to loadRecords. Paging keeps start equal to the number of rows held, and isLoading
 * stops scrolling from firing a second request while one runs. All requests carry the TAG cancel
 * sign, so a new list load cancels pending ones and destruction cancels the rest.
 */
package com.ixrerix.familydoctor.doc.module.sign.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.DoctorSignRecordBean;
import com.ixrerix.familydoctor.doc.bean.SignInfoBean;
import com.ixrerix.familydoctor.doc.bean.SignStateBean;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.module.base.fragment.BaseFragment;
import com.ixrerix.familydoctor.doc.module.sign.activity.AddCheckPeoPleActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.FamilyManagerActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.PeoPleInfoActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignContractListActivity;
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.DropdownAdapter;
import unnamed.DropdownGrouper;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.OnSearchClickListener2;
import unnamed.SignRecordAdapter;
import unnamed.ToastUtils;

/**
 * 签约档案：按签约状态列出签约居民，可按姓名或证件号查找，点击查看签约详情
 */
public class SignFileRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, OnSearchClickListener2 {
    private static final String TAG = "SignFileRecordFragment";

    private SwipeRefreshLayout srlRefresh;
    private ListView listView;
    private DropdownMenu dropdownMenu;
    private SearchResidentFragment searchView;
    private SignRecordAdapter adapter;
    private final List<DoctorSignRecordBean.DataBean> records = new ArrayList<>();
    private final List<SignStateBean.DataBean> signStates = new ArrayList<>();

    /**
     * Id of the state sent as validState; set to the first state once states load, and changed
     * from the dropdown.
     */
    private int validState;
    /**
     * Offset of the next page, equal to records.size() after each successful load.
     */
    private int start;
    private String searchKeyword;
    private int searchType;
    /**
     * True from a request's start until its onFinish, blocking scroll-triggered loads in between.
     */
    private boolean isLoading;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_file_record, null);
        srlRefresh = view.findViewById(R.id.swipe_refresh);
        listView = view.findViewById(R.id.list_view);
        dropdownMenu = view.findViewById(R.id.select_state);
        return view;
    }

    @Override
    protected void initView() {
        // The adapter is handed the records and signStates lists themselves, so this fragment
        // mutates them and then calls notifyDataSetChanged instead of replacing the data.
        adapter = new SignRecordAdapter(getActivity(), records, signStates);
        listView.setAdapter(adapter);
        searchView = SearchResidentFragment.newInstance(true);
    }

    @Override
    protected void setListener() {
        // Relies on the view from createView already belonging to the fragment, as getView()
        // returns null before that.
        View root = getView();
        root.findViewById(R.id.tv_add_resident).setOnClickListener(v -> AddCheckPeoPleActivity.start(getActivity()));
        root.findViewById(R.id.tv_family_manager).setOnClickListener(v -> FamilyManagerActivity.start(getActivity()));
        root.findViewById(R.id.tv_sign_apply).setOnClickListener(v -> SignContractListActivity.start(getActivity()));
        root.findViewById(R.id.tv_search).setOnClickListener(v -> searchView.show(getFragmentManager(), SearchResidentFragment.TAG));
        searchView.setOnSearchClickListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> openSignInfo(records.get(position)));
        listView.setOnScrollListener(this);
        srlRefresh.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        srlRefresh.setRefreshing(true);
        onRefresh();
    }

    /**
     * 下拉刷新清除查找条件；签约状态未加载时先加载状态
     */
    @Override
    public void onRefresh() {
        // A pull refresh always drops the search keyword, so it shows the unfiltered list for the
        // chosen state; searchType stays set but is only sent together with a keyword.
        searchKeyword = null;
        if (signStates.isEmpty()) {
            loadSignStates();
        } else {
            loadRecords(true);
        }
    }

    @Override
    public void OnSearchClick(String keyword, int type) {
        searchKeyword = keyword;
        searchType = type;
        srlRefresh.setRefreshing(true);
        loadRecords(true);
    }

    /**
     * 滑到底部时加载下一页
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With 15 rows, position 14 being the last visible one when scrolling stops loads the page
        // from start 15; an empty list never pages.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && !records.isEmpty()
                && view.getLastVisiblePosition() == records.size() - 1) {
            loadRecords(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void loadSignStates() {
        isLoading = true;
        JsonRequest<SignStateBean> request = new JsonRequest<>(ApiConfig.SIGN_STATE_URL, SignStateBean.class);
        request.setCancelSign(TAG);
        CallServer.INSTANCE.add(20, request, new HttpCallback<SignStateBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<SignStateBean> response) {
                SignStateBean bean = response.getResult();
                // States are added only on a non-empty success, so a failure leaves signStates
                // empty and the next pull refresh retries this request instead of listing records.
                if (bean.status == 0 && bean.data != null && !bean.data.isEmpty()) {
                    signStates.addAll(bean.data);
                    initDropdown();
                    loadRecords(true);
                } else {
                    showHint(TextUtils.isEmpty(bean.message) ? "获取签约状态失败，请重试" : bean.message);
                }
            }

            @Override
            public void onFinish(int what) {
                // 成功时由列表请求结束加载
                if (signStates.isEmpty()) {
                    isLoading = false;
                    srlRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 签约状态下拉框，默认第一个状态
     */
    private void initDropdown() {
        List<String> names = new ArrayList<>();
        for (SignStateBean.DataBean state : signStates) {
            names.add(state.name);
        }
        // The names list is built in signStates order, so a dropdown position maps to the state at
        // the same index; state 0 is the default filter.
        validState = signStates.get(0).id;
        dropdownMenu.setAdapter(new DropdownAdapter(getActivity(), R.layout.dropdown_light_item_1line, names));
        dropdownMenu.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dropdownMenu.getListView().setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.inset_divider));
        dropdownMenu.getListView().setDividerHeight(1);
        dropdownMenu.setTitle(names.get(0));
        dropdownMenu.setOnItemClickListener((parent, view, position, id) -> {
            // Picking a state reloads from start 0 but keeps any search keyword.
            validState = signStates.get(position).id;
            srlRefresh.setRefreshing(true);
            loadRecords(true);
        });
        DropdownGrouper.group(dropdownMenu);
    }

    /**
     * 签约居民列表，每页15条，start为已加载的条数
     */
    private void loadRecords(final boolean isRefresh) {
        // Cancelling first drops a pending page whose answer could otherwise be appended after a
        // newer refresh.
        CallServer.INSTANCE.cancelBySign(TAG);
        isLoading = true;
        if (isRefresh) {
            start = 0;
        }
        JsonRequest<DoctorSignRecordBean> request = new JsonRequest<>(ApiConfig.SIGN_LIST_URL, DoctorSignRecordBean.class);
        request.setCancelSign(TAG);
        // length is fixed at 15; the sv and svType pair is only added when a search keyword is
        // set.
        request.add("start", start).add("length", 15).add("validState", validState);
        if (!TextUtils.isEmpty(searchKeyword)) {
            request.add("sv", searchKeyword).add("svType", searchType);
        }
        CallServer.INSTANCE.add(21, request, new HttpCallback<DoctorSignRecordBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<DoctorSignRecordBean> response) {
                DoctorSignRecordBean bean = response.getResult();
                // On an error status or missing data the list and start stay as they were, so a
                // failed next page can be retried by scrolling again.
                if (bean.status != 0 || bean.data == null) {
                    showHint(TextUtils.isEmpty(bean.message) ? "获取失败，请重试" : "获取失败：" + bean.message);
                    return;
                }
                if (isRefresh) {
                    records.clear();
                }
                records.addAll(bean.data);
                // Example: a refresh returning 15 rows sets start to 15, and a next page of 7 rows
                // makes it 22.
                start = records.size();
                adapter.notifyDataSetChanged();
                // An empty page clears the list on refresh; it shows a not-found hint only for a
                // keyword search, a no-more-data toast only when paging, and nothing for an
                // unfiltered empty refresh.
                if (bean.data.isEmpty()) {
                    if (isRefresh && !TextUtils.isEmpty(searchKeyword)) {
                        showHint("未查找到该人员信息：" + searchKeyword);
                    } else if (!isRefresh) {
                        ToastUtils.showToastResNoContext(R.string.no_more_data);
                    }
                }
            }

            @Override
            public void onFinish(int what) {
                isLoading = false;
                srlRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 查询签约详情后打开居民签约信息页
     */
    private void openSignInfo(final DoctorSignRecordBean.DataBean record) {
        JsonRequest<SignInfoBean> request = new JsonRequest<>(ApiConfig.SIGN_VIEW_URL, SignInfoBean.class);
        request.setCancelSign(TAG);
        request.add("signId", record.signId);
        CallServer.INSTANCE.add(getActivity(), R.string.get_query_data, 22, request, new HttpCallback<SignInfoBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<SignInfoBean> response) {
                SignInfoBean bean = response.getResult();
                if (bean.status == 0 && bean.data != null) {
                    String systemCode = null;
                    // Finds the code of the record's sign state; if several states share the id
                    // the last one wins, and with no match the code passed on is null.
                    for (SignStateBean.DataBean state : signStates) {
                        if (state.id == record.validState) {
                            systemCode = state.code;
                        }
                    }
                    PeoPleInfoActivity.start(getActivity(), bean.data, systemCode);
                } else {
                    showHint(TextUtils.isEmpty(bean.message) ? "数据格式错误，请联系管理员！" : bean.message);
                }
            }
        });
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * 签约、确认、修改或解约后刷新列表
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        // Any string event containing one of the three success texts triggers a refresh, which
        // also clears a running search.
        if (!TextUtils.isEmpty(msg) && (msg.contains(getString(R.string.sign_success))
                || msg.contains(getString(R.string.affirm_success))
                || msg.contains(getString(R.string.relieve_sign_success)))) {
            srlRefresh.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending list, state and detail requests signed with TAG.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
