/*
 * Shows a paged list of service records that can be evaluated, filtered by a type dropdown and a
 * doctor dropdown. A refresh with either filter list empty runs a chain: getNetType fetches the
 * types (request 103), then getDoctorList fetches the doctors (request 49), and then setDropDown
 * binds both menus and refreshes again. That second refresh finds both lists filled and calls
 * getNetDate, which loads pages of 15 records (request 105) using the shared selectTypeID,
 * selectDocID and the base class's start offset. Tapping a row opens a web page with the row
 * position as request code, and onActivityResult uses that position to drop the row if it was
 * unread.
 */
package com.ixrerix.familydoctor.doc.module.evaluate;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.DoctorListBean;
import com.ixrerix.familydoctor.doc.bean.ServiceEvaluableBean;
import com.ixrerix.familydoctor.doc.bean.ServiceEvaluableData;
import com.ixrerix.familydoctor.doc.bean.TypeBean;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseLoadMoreListActivity;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.CallServer;
import unnamed.ApiConfig;
import unnamed.GetRequest;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.OnDropdownItemClickListener;
import unnamed.OnItemClickListener;
import unnamed.TextFontColorUtils;
import unnamed.UserSession;

/**
 * <p>类描述：可评价列表</p>
 */
public final class ServiceEvaluableActivity extends BaseLoadMoreListActivity<ServiceEvaluableData> {
    /**
     * Position of the last tapped row, reused as the request code for the web page so
     * onActivityResult can find that row again; -1 until the first tap.
     */
    private int REQUEST_CODE = -1;
    /**
     * Type id sent as the "type" parameter; set to the id of the "Parameter.ReadStatus.No" entry
     * when the type list is built, and later by the type dropdown.
     */
    private int selectTypeID;
    /**
     * Doctor id sent as "selectDocId"; it starts as the session uid, and an empty string means the
     * first dropdown entry (all doctors) is chosen.
     */
    private String selectDocID = UserSession.uid;
    /**
     * Dropdown labels, built in the same order as selectTypeList and doctorList, so a dropdown
     * position is also an index into the matching bean list.
     */
    private final ArrayList<String> TYPES = new ArrayList<>();
    private final ArrayList<String> DOCTORS = new ArrayList<>();
    private final ArrayList<TypeBean.DataBean> selectTypeList = new ArrayList<>();
    /**
     * Index 0 is always the "全部" placeholder with an empty id, followed by the server's doctors.
     */
    private final List<DoctorListBean.DataBean> doctorList = new ArrayList<>();
    private TextView tvLoadingText;


    /**
     * Loads the next page from the current start offset without clearing the list.
     */
    @Override
    public void childOnLoadMoreRequested() {
        getNetDate(false);
    }

    @Override
    public int getChildLayoutResID() {
        return R.layout.evaluate_activity_service_evaluable;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.evaluate_item_service_evaluable;
    }

    @Override
    public void childInitView() {
        initToolbar();
    }

    /**
     * Unread records use fake-bold text and read records use the cancel variant, so unread rows
     * stand out.
     */
    @Override
    protected void childConvert(@NonNull ViewHolder holder, @NonNull ServiceEvaluableData bean, int position) {
        if (bean.isReadable()) {
            holder.setCancelFakeBoldText(R.id.tv_eva_name, "姓名：" + bean.getName());
            holder.setCancelFakeBoldText(R.id.tv_evaluabale_project, "服务项：" + bean.getContainsName());
            holder.setCancelFakeBoldText(R.id.tv_sign_team_name, "签约团队：" + bean.getTeamName());

            holder.setCancelFakeBoldText(R.id.tv_sign_doc_name, "签约医生：" + bean.getSignDocName());
            holder.setCancelFakeBoldText(R.id.tv_sign_service_package_name, "服务包：" + bean.getPackageName());
            holder.setCancelFakeBoldText(R.id.tv_service_time, "服务时间：" + bean.getServiceTime());
            holder.setCancelFakeBoldText(R.id.tv_service_doc_name, "服务医生：" + bean.getServiceDocName());
        } else {
            holder.setFakeBoldText(R.id.tv_eva_name, "姓名：" + bean.getName());
            holder.setFakeBoldText(R.id.tv_evaluabale_project, "服务项：" + bean.getContainsName());
            holder.setFakeBoldText(R.id.tv_sign_team_name, "签约团队：" + bean.getTeamName());
            holder.setFakeBoldText(R.id.tv_sign_doc_name, "签约医生：" + bean.getSignDocName());
            holder.setFakeBoldText(R.id.tv_sign_service_package_name, "服务包：" + bean.getPackageName());
            holder.setFakeBoldText(R.id.tv_service_time, "服务时间：" + bean.getServiceTime());
            holder.setFakeBoldText(R.id.tv_service_doc_name, "服务医生：" + bean.getServiceDocName());
        }

        TextView tvName = holder.getView(R.id.tv_eva_name);
        TextView tvEvaluabaleProject = holder.getView(R.id.tv_evaluabale_project);
        TextView tvSignTeamName = holder.getView(R.id.tv_sign_team_name);
        TextView tvSignDocName = holder.getView(R.id.tv_sign_doc_name);
        TextView tvSignServicePackageName = holder.getView(R.id.tv_sign_service_package_name);
        TextView tvServiceTime = holder.getView(R.id.tv_service_time);
        TextView tvServiceDocName = holder.getView(R.id.tv_service_doc_name);

        // In each call the third value equals the number of characters in that field's label
        // before the colon, e.g. 2 for 姓名 and 4 for 签约团队.
        TextFontColorUtils.setFontColorWithDefaults(TextFontColorUtils.INSTANCE, tvName, 0, 2, 0, 10,  null);
        TextFontColorUtils.setFontColorWithDefaults(TextFontColorUtils.INSTANCE,tvEvaluabaleProject, 0, 3, 0, 10, null);
        TextFontColorUtils.setFontColorWithDefaults(TextFontColorUtils.INSTANCE,tvSignTeamName, 0, 4, 0, 10, null);
        TextFontColorUtils.setFontColorWithDefaults(TextFontColorUtils.INSTANCE, tvSignDocName, 0, 4, 0, 10, null);
        TextFontColorUtils.setFontColorWithDefaults(TextFontColorUtils.INSTANCE,tvSignServicePackageName, 0, 3, 0, 10, null);
        TextFontColorUtils.setFontColorWithDefaults(TextFontColorUtils.INSTANCE,tvServiceTime, 0, 4, 0, 10, null);
        TextFontColorUtils.setFontColorWithDefaults(TextFontColorUtils.INSTANCE, tvServiceDocName, 0, 4, 0, 10, null);


        CardView cvState = holder.getView(R.id.cv_state);
        String stateStr;
        // evaluateType 0 gives the green 已评价 badge; any other value gives the blue 已回访 badge.
        if (bean.getEvaluateType() == 0) {
            cvState.setBackgroundResource(R.drawable.bg_item_tv_48bb45);
            stateStr = "已评价";
        } else {
            cvState.setBackgroundResource(R.drawable.bg_item_tv_44a0ed);
            stateStr = "已回访";
        }
        holder.setFakeBoldText(R.id.tv_state, stateStr);
        RelativeLayout rlItem = holder.getView(R.id.rl_item);
        // Backgrounds alternate by adapter position, so removing a row shifts the colours of the
        // rows after it.
        if (position % 2 != 0) {
            rlItem.setBackground(getDrawableR(R.drawable.sign_list_view_touch_bg_e9e9e9));
        } else {
            rlItem.setBackground(getDrawableR(R.drawable.sign_list_view_touch_bg_cae6fe));
        }
    }

    @Override
    public void childSetListener() {
        // A tap stores the position in REQUEST_CODE before launching, and the page title joins the
        // evaluate string with the patient name.
        setAdapterListener(new OnItemClickListener<ServiceEvaluableData>() {
            @Override
            public void childOnItemClick(@NonNull View view, @NonNull RecyclerView.ViewHolder holder, int position, @NonNull ServiceEvaluableData bean) {
                REQUEST_CODE = position;
                EvaluableWebActivity.Companion.start(ServiceEvaluableActivity.this, REQUEST_CODE, bean.getViewEvaluateUrl(),
                        getString(R.string.activity_sign_evaluate) + "：" + bean.getName());
            }

            @Override
            public boolean childOnItemLongClick(@NonNull View view, @NonNull RecyclerView.ViewHolder holder, int position, @NonNull ServiceEvaluableData bean) {
                // Returning true consumes long presses without any action.
                return true;
            }
        });
    }


    @Override
    public void childOnRefresh() {
        // Resets the offset to 0. If either filter list is still empty, the getNetType chain runs
        // and ends with another refresh; otherwise the first page is reloaded and replaces the
        // list.
        setStart(0);
        if (selectTypeList.isEmpty() || doctorList.isEmpty())
            getNetType();
        else getNetDate(true);
    }

    @Override
    public void initData() {
        onRefresh();
    }

    /**
     * Binds both menus to their label lists with the preselected indices, then refreshes once so
     * the first page loads with those defaults.
     */
    private void setDropDown(int typeIndex, int docIndex) {
        setDropDownPair(((DropdownMenu) findViewById(R.id.selectType)), TYPES, typeIndex, new OnDropdownItemClickListener() {
                    @Override
                    public void onItemClick(@Nullable AdapterView<?> parent, @Nullable View view, int position, long id) {
                        // Dropdown positions index selectTypeList directly because TYPES was built
                        // from it in order.
                        selectTypeID = selectTypeList.get(position).id;
                        setStart(0);
                        onRefresh();
                    }
                },
                ((DropdownMenu) findViewById(R.id.selectDoc)), DOCTORS, docIndex,
                new OnDropdownItemClickListener() {
                    @Override
                    public void onItemClick(@Nullable AdapterView<?> parent, @Nullable View view, int position, long id) {
                        // Position 0 is the "全部" placeholder, so the doctor filter is cleared; any
                        // other position reads the docId at the same index of doctorList.
                        if (position == 0) {
                            selectDocID = "";
                        } else {
                            selectDocID = doctorList.get(position).docId;
                        }
                        setStart(0);
                        onRefresh();
                    }
                });
        // This refresh runs after the listeners are set, and it is what finally calls getNetDate
        // once both lists are filled.
        onRefresh();
    }

    /**
     * Same page load as childOnLoadMoreRequested, with the list kept.
     */
    @Override
    public void onLoadMoreRequested() {
        getNetDate(false);
    }


    /**
     * With a cached type list, rebuilds the labels and default without a network call; otherwise
     * fetches the types first. Both paths continue to getDoctorList.
     */
    public final void getNetType() {
        // A one-element array, so the anonymous callback below can write the chosen index.
        final int[] selectIndex = {0};
        if (!selectTypeList.isEmpty()) {
            // Cleared before rebuilding so repeated refreshes do not repeat labels.
            TYPES.clear();
            int i = 0;
            for(TypeBean.DataBean bean:selectTypeList){
                i++;
                TYPES.add(bean.name);
                // i-1 is the zero-based index of the match; if several entries match, the last
                // wins, and if none match, index 0 is used while selectTypeID keeps its previous
                // value.
                if ("Parameter.ReadStatus.No".equals(bean.code)) {
                    selectTypeID = bean.id;
                    selectIndex[0] = i-1;
                }
            }

            getDoctorList(selectIndex[0]);
        } else {
            // Tagged with TAG so it can be cancelled as a group with this screen's other requests.
            GetRequest<TypeBean> getRequest = new GetRequest<>(ApiConfig.READABLE_TYPE_URL, TypeBean.class);
            getRequest.setCancelSign(TAG);
            CallServer.INSTANCE.add(103, getRequest, new HttpCallback<TypeBean>() {
                @Override
                public void onSucceed(int what, @NonNull HttpResponse<TypeBean> result) {
                    TypeBean typesBean = result.getResult();
                    if (typesBean != null) {
                        if (typesBean.status == 0) {
                            List<TypeBean.DataBean> dataBeans = typesBean.data;
                            if (dataBeans != null) {
                                if (!dataBeans.isEmpty()) {
                                    selectTypeList.addAll(dataBeans);
                                    int i= 0;
                                    for(TypeBean.DataBean bean:selectTypeList){
                                        i++;
                                        TYPES.add(bean.name);
                                        if ("Parameter.ReadStatus.No".equals(bean.code)) {
                                            selectTypeID = bean.id;
                                            selectIndex[0] = i-1;
                                        }
                                    }

                                    getDoctorList(selectIndex[0]);
                                } else {
                                    // A null or empty type list only shows a hint; the doctor
                                    // request is not made and the dropdowns stay unbound.
                                    showHint(R.string.msg_hint_info3);
                                }
                            } else {
                                showHint(R.string.msg_hint_info3);
                            }
                        } else {
                            // A non-zero status stops the spinner and shows the server message, or
                            // the generic hint when the message is null.
                            if (tvLoadingText != null)
                                tvLoadingText.setText(typesBean.message != null ? typesBean.message : getString(R.string.msg_hint_info3));
                            SwipeRefreshLayout mRefreshLayout = getSrlRefresh();
                            if (mRefreshLayout != null) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            setNoMoreData(typesBean.message != null ? typesBean.message : getString(R.string.msg_hint_info3));
                        }
                    } else {
                        if (tvLoadingText != null)
                            tvLoadingText.setText(getString(R.string.msg_hint_info3));
                        SwipeRefreshLayout mRefreshLayout = getSrlRefresh();
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        setNoMoreData(R.string.msg_hint_info3);
                    }
                }

                // A failed request also stops the spinner and ends loading with the generic hint.
                @Override
                public void onFailed(int what) {
                    super.onFailed(what);
                    SwipeRefreshLayout mRefreshLayout = getSrlRefresh();
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    setNoMoreData(R.string.msg_hint_info3);
                }
            });
        }
    }


    /**
     * On success it prepends the "全部" placeholder and picks the doctor whose docId equals the
     * session uid, so the default matches selectDocID's initial value. Example: a uid at server
     * index 2 lands at list index 3, giving docIndex 3.
     */
    private void getDoctorList(final int typeIndex) {
        JsonRequest<DoctorListBean> stringJsonRequest = new JsonRequest<>(ApiConfig.GET_LIST_URL, DoctorListBean.class);
        stringJsonRequest.setCancelSign(TAG);
        CallServer.INSTANCE.add(49, stringJsonRequest, new HttpCallback<DoctorListBean>() {
            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                SwipeRefreshLayout mRefreshLayout = getSrlRefresh();
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                setNoMoreData(R.string.msg_hint_info3);
            }

            @Override
            public void onSucceed(int what, @NonNull HttpResponse<DoctorListBean> result) {

                DoctorListBean doctorListBean = result.getResult();

                if (doctorListBean != null) {
                    if (doctorListBean.status == 0) {
                        List<DoctorListBean.DataBean> doctorListBeans = doctorListBean.data;
                        if (doctorListBeans != null) {
                            if (!doctorListBeans.isEmpty()) {
                                // Cleared so a repeated fetch does not stack entries behind an old
                                // placeholder.
                                doctorList.clear();
                                doctorList.add(new DoctorListBean.DataBean("全部", ""));
                                doctorList.addAll(doctorListBeans);
                                int i = 0, docIndex = 0;

                                for(DoctorListBean.DataBean bean:doctorList){
                                    i++;
                                    DOCTORS.add(bean.docName);
                                    // Entries with a null docId are skipped in the uid match.
                                    if (bean.docId != null) {
                                        if (bean.docId.equals(UserSession.uid))
                                            docIndex = i-1;
                                    }
                                }

                                setDropDown(typeIndex, docIndex);
                            } else {
                                // An empty team list leaves doctorList empty, so the next refresh
                                // runs the whole type-and-doctor chain again.
                                showHint(R.string.off_the_team);
                                setNoMoreData(R.string.off_the_team);
                            }
                        } else {
                            setNoMoreData(doctorListBean.message != null ? doctorListBean.message : getString(R.string.data_error_try_again));
                        }
                    } else {
                        setNoMoreData(doctorListBean.message != null ? doctorListBean.message : getString(R.string.data_error_try_again));
                    }
                } else {
                    setNoMoreData(R.string.data_error_try_again);
                }
            }
        });
    }


    /**
     * @param isReflash 是否是刷新记录, ture:刷新
     */
    private void getNetDate(final boolean isReflash) {
        // Requests one page: the current filters, the start offset and a fixed length of 15.
        GetRequest<ServiceEvaluableBean> stringJsonRequest = new GetRequest<>(ApiConfig.SERVICE_EVALUATE_URL, ServiceEvaluableBean.class);
        stringJsonRequest.add("type", selectTypeID)
                .add("selectDocId", selectDocID)
                .add("start", getStart())
                .add("length", 15);
        stringJsonRequest.setCancelSign(TAG);
        CallServer.INSTANCE.add(105, stringJsonRequest, new HttpCallback<ServiceEvaluableBean>() {

            @Override
            public void onSucceed(int what, @NonNull HttpResponse<ServiceEvaluableBean> result) {
                ServiceEvaluableBean serviceEvaluableBean = result.getResult();
                if (serviceEvaluableBean != null) {
                    if (serviceEvaluableBean.getStatus() == 0) {
                        List<ServiceEvaluableData> serviceEvaluableDataList = serviceEvaluableBean.getData();
                        if (serviceEvaluableDataList != null) {
                            // The list is cleared only after a valid data list arrives, so a
                            // failed refresh keeps the old rows.
                            if (isReflash) {
                                getListData().clear();
                            }
                            // An empty page marks the end. Otherwise rows are appended and start
                            // moves to the list size; e.g. after 15 rows the next request asks for
                            // start=15.
                            if (serviceEvaluableDataList.isEmpty()) {
                                setNoMoreData(R.string.no_more_data);
                            } else {
                                getListData().addAll(serviceEvaluableDataList);
                                LoadMoreWrapper loadMoreWrapper = getLoadMoreWrapper();
                                if (loadMoreWrapper != null) {
                                    loadMoreWrapper.setLoading(false);
                                }
                                setStart(getListData().size());
                            }
                            // The normal exit; the message below shows only when the data list is
                            // null or there is no wrapper to notify.
                            LoadMoreWrapper loadMoreWrapper = getLoadMoreWrapper();
                            if (loadMoreWrapper != null) {
                                loadMoreWrapper.notifyDataSetChanged();
                                return;
                            }
                        }
                        // 列表为空或适配器为空时显示提示信息
                        setNoMoreData(serviceEvaluableBean.getMessage() != null ? serviceEvaluableBean.getMessage() : getString(R.string.msg_hint_info3));
                    } else {
                        setNoMoreData(serviceEvaluableBean.getMessage() != null ? serviceEvaluableBean.getMessage() : getString(R.string.msg_hint_info3));
                    }
                } else {
                    setNoMoreData(R.string.error_data);
                }
            }

            // onFinish stops the spinner for both success and failure.
            @Override
            public void onFinish(int what) {
                SwipeRefreshLayout mRefreshLayout = getSrlRefresh();
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the result belongs to the last tapped row and that index still exists.
        // resultCode is not checked.
        if (requestCode != -1) {
            if (REQUEST_CODE == requestCode) {
                if (getListData().size() > REQUEST_CODE) {
                    // Only unread rows are removed; read rows stay in place.
                    if (!getListData().get(REQUEST_CODE).isReadable()) {
                        ServiceEvaluableData bean = getListData().remove(REQUEST_CODE);
                        AppLog.verbose("-----------" + REQUEST_CODE + " --------移除了：" + bean.getName());
                        LoadMoreWrapper<ServiceEvaluableData> loadMoreWrapper = getLoadMoreWrapper();
                        if (loadMoreWrapper != null) {
                            loadMoreWrapper.notifyItemRemoved(REQUEST_CODE);
                        }
                        // Rebinding from the removed index onward updates positions and
                        // alternating backgrounds. Example: removing index 2 from 10 rows leaves
                        // 9, so 7 rows starting at index 2 are rebound.
                        if (REQUEST_CODE < (getLoadMoreWrapper() != null ? getLoadMoreWrapper().getItemCount() : -1))
                            if (getLoadMoreWrapper() != null) {
                                getLoadMoreWrapper().notifyItemRangeChanged(REQUEST_CODE, getListData().size() - REQUEST_CODE);
                            }
                    }
                }
            }
        }
    }


    /**
     * Delegates to the shared Companion instance.
     */
    public static void start(@NonNull Context context) {
        companion.start(context);
    }

    public static final Companion companion = new Companion();
    /**
     * A single instance held in the static companion field; the private constructor allows no
     * others.
     */
    public static final class Companion{
        private Companion() {
        }

        public final void start(@NonNull Context context){
            Intent intent = new Intent();
            intent.setClass(context, ServiceEvaluableActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen and closes any
            // activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

}
