/*
 * Shows a paged, filterable list of signing evaluations and opens the evaluation page for a tapped
 * row. childOnRefresh resets paging and, while the type or doctor list is still empty, runs
 * loadTypes, which chains into loadDoctors and then setDropDown; setDropDown wires both filter
 * dropdowns and calls onRefresh again, so once both lists are cached a refresh goes straight to
 * loadSignList. The chosen type ID, doctor ID and the base class's start offset are the shared
 * state sent with each page request. Returning from the evaluation page can remove the visited
 * row.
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
import com.ixrerix.familydoctor.doc.bean.SignEvaluableBean;
import com.ixrerix.familydoctor.doc.bean.SignEvaluableData;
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
 *  签约评价列表
 */

public final class SignEvaluableActivity extends BaseLoadMoreListActivity<SignEvaluableData> {
    /**
     * Holds the adapter position of the last tapped row; it doubles as the request code for
     * EvaluableWebActivity and is compared in onActivityResult, with -1 meaning no row has been
     * opened.
     */
    private int REQUEST_CODE = -1;

    /**
     * 加载提示文字
     */
    private TextView tvLoadingText;
    /**
     * 选中的医生ID，默认是自己
     */
    private String selectDocID = UserSession.uid;
    /**
     * 筛选的类型ID
     */
    private int selectTypeID;
    /**
     * 类型文本描述
     */
    private final ArrayList<String> TYPES = new ArrayList<>();
    /**
     * 医生列表描述
     */
    private final ArrayList<String> DOCTORS = new ArrayList<>();
    /**
     * 类型列表实体
     */
    private final ArrayList<TypeBean.DataBean> selectTypeList = new ArrayList<>();
    /**
     * 用于展示对应的团队医生列表
     */
    private final List<DoctorListBean.DataBean> doctorList = new ArrayList();

    @Override
    public void childInitView() {
        initToolbar();
    }

    @Override
    protected void childConvert(@NonNull ViewHolder holder, @NonNull SignEvaluableData bean, int position) {
        // One builder is reused for all six labels; setLength(0) empties it before each new label.
        StringBuilder sb = new StringBuilder();
        // The two branches build the same six texts and differ only in the holder setter: readable
        // rows use setCancelFakeBoldText, the rest setFakeBoldText, so rows that are not readable
        // are drawn in bold.
        if (bean.isReadable()) {
            sb.append("姓名：").append(bean.getName());
            holder.setCancelFakeBoldText(R.id.tv_name, sb.toString());
            sb.setLength(0);
            sb.append("评价年份：").append(bean.getSignYear());
            holder.setCancelFakeBoldText(R.id.tv_evaluabale_year, sb.toString());
            sb.setLength(0);
            sb.append("签约团队：").append(bean.getTeamName());
            holder.setCancelFakeBoldText(R.id.tv_sign_team_name, sb.toString());

            sb.setLength(0);
            sb.append("签约医生：").append(bean.getSignDocName());
            holder.setCancelFakeBoldText(R.id.tv_sign_doc_name, sb.toString());

            sb.setLength(0);
            sb.append("服务包：").append(bean.getPackageName());
            holder.setCancelFakeBoldText(R.id.tv_sign_service_package_name, sb.toString());

            sb.setLength(0);
            sb.append("签约时间：").append(bean.getSignTime());
            holder.setCancelFakeBoldText(R.id.tv_sign_time, sb.toString());
        } else {
            sb.append("姓名：").append(bean.getName());
            holder.setFakeBoldText(R.id.tv_name, sb.toString());
            sb.setLength(0);
            sb.append("评价年份：").append(bean.getSignYear());
            holder.setFakeBoldText(R.id.tv_evaluabale_year, sb.toString());
            sb.setLength(0);
            sb.append("签约团队：").append(bean.getTeamName());
            holder.setFakeBoldText(R.id.tv_sign_team_name, sb.toString());

            sb.setLength(0);
            sb.append("签约医生：").append(bean.getSignDocName());
            holder.setFakeBoldText(R.id.tv_sign_doc_name, sb.toString());

            sb.setLength(0);
            sb.append("服务包：").append(bean.getPackageName());
            holder.setFakeBoldText(R.id.tv_sign_service_package_name, sb.toString());

            sb.setLength(0);
            sb.append("签约时间：").append(bean.getSignTime());
            holder.setFakeBoldText(R.id.tv_sign_time, sb.toString());
        }
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvEvaluabaleYear = holder.getView(R.id.tv_evaluabale_year);
        TextView tvSignTeamName = holder.getView(R.id.tv_sign_team_name);
        TextView tvSignDocName = holder.getView(R.id.tv_sign_doc_name);
        TextView tvSignServicePackageName = holder.getView(R.id.tv_sign_service_package_name);
        TextView tvSignTime = holder.getView(R.id.tv_sign_time);

        TextFontColorUtils textFontColorUtils = TextFontColorUtils.INSTANCE;
        // Each end index equals the length of its label without the full-width colon, e.g. "姓名" is
        // 2 characters and "评价年份" is 4, so only the label word gets the default colour.
        textFontColorUtils.setFontColorDefault(tvName, 0, 2);
        textFontColorUtils.setFontColorDefault(tvEvaluabaleYear, 0, 4);
        textFontColorUtils.setFontColorDefault(tvSignTeamName, 0, 4);
        textFontColorUtils.setFontColorDefault(tvSignDocName, 0, 4);
        textFontColorUtils.setFontColorDefault(tvSignServicePackageName, 0, 3);
        textFontColorUtils.setFontColorDefault(tvSignTime, 0, 4);

        CardView cvState = holder.getView(R.id.cv_state);
        int evaluate_type = bean.getEvaluateType();
        String state = "已评价";
        // An evaluate type of 0 shows "已评价" on one background; any other value shows "已回访" on the
        // other.
        if (evaluate_type == 0) {
            cvState.setBackgroundResource(R.drawable.bg_item_tv_48bb45);
        } else {
            cvState.setBackgroundResource(R.drawable.bg_item_tv_44a0ed);
            state = "已回访";
        }
        holder.setFakeBoldText(R.id.tv_state,state);
        RelativeLayout rlBg = holder.getView(R.id.rl_item);
        // Alternates the row background by position parity, so rows shifted by a removal must be
        // rebound to keep the stripes in order.
        if (position % 2 != 0) {
            rlBg.setBackground(getDrawableR(R.drawable.sign_list_view_touch_bg_e9e9e9));
        } else {
            rlBg.setBackground(getDrawableR(R.drawable.sign_list_view_touch_bg_cae6fe));
        }
    }

    @Override
    public int getChildLayoutResID() {
        return R.layout.evaluate_activity_sign_evaluable;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.evaluate_item_sign_evaluable;
    }

    @Override
    public void childOnRefresh() {
        // Paging restarts from offset 0 on every refresh.
        setStart(0);
        // Either cached list being empty sends the refresh through the full chain loadTypes,
        // loadDoctors, setDropDown before any list request is made.
        if (selectTypeList.isEmpty() || doctorList.isEmpty()) {
            loadTypes();
        } else {
            loadSignList(true);
        }

    }

    @Override
    public void childOnLoadMoreRequested() {
        // Continues from the offset stored by the previous successful page.
        loadSignList(false);
    }

    @Override
    public void childSetListener() {
        setAdapterListener(new OnItemClickListener<SignEvaluableData>() {
            @Override
            public void childOnItemClick(@NonNull View view, @NonNull RecyclerView.ViewHolder holder, int position, @NonNull SignEvaluableData bean) {
                // The position is stored so onActivityResult can find and remove this row when the
                // web page returns with the same request code.
                REQUEST_CODE = position;
                EvaluableWebActivity.Companion.start(SignEvaluableActivity.this, REQUEST_CODE, bean.getViewEvaluateUrl(), getString(R.string.activity_sign_evaluate) + "：" + bean.getName());
            }

            @Override
            public boolean childOnItemLongClick(@NonNull View view, @NonNull RecyclerView.ViewHolder holder, int position, @NonNull SignEvaluableData bean) {
                // Returning true consumes the long press without any action.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        onRefresh();
    }

    /**
     * Both dropdowns are rebuilt from TYPES and DOCTORS with the given preselected indexes; each
     * selection updates its filter, resets the offset to 0 and refreshes, and a final refresh runs
     * once the menus are set.
     */
    private void setDropDown(int dataIndex, int docIndex) {
        DropdownMenu selectType = findViewById(R.id.selectType);
        DropdownMenu selectDoc = findViewById(R.id.selectDoc);
        setDropDownPair(
                selectType, TYPES, dataIndex, new OnDropdownItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // TYPES was filled in the same order as selectTypeList, so the dropdown
                        // position indexes the matching entry.
                        selectTypeID = selectTypeList.get(position).id;
                        setStart(0);
                        onRefresh();
                    }
                },
                selectDoc, DOCTORS, docIndex, new OnDropdownItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the "全部" placeholder, so an empty doctor ID is sent to
                        // cover all doctors.
                        if (position == 0) {
                            selectDocID = "";
                        } else {
                            DoctorListBean.DataBean dataBean = doctorList.get(position);
                            selectDocID = dataBean.docId;
                        }
                        setStart(0);
                        onRefresh();
                    }
                });
        onRefresh();
    }

    /**
     * 加载类型
     */
    public void loadTypes() {
        // 默认选中的类型下标，回调中也会修改
        final int[] dataIndex = {0};
        // With types already cached, TYPES is rebuilt from them and no request is made.
        if (!selectTypeList.isEmpty()){
            TYPES.clear();
            int index = 0;
            for (TypeBean.DataBean dataBean : selectTypeList) {
                TYPES.add(dataBean.name);
                // The default is the type coded "Parameter.ReadStatus.No"; if several match, the
                // last one wins, and if none does, index 0 is shown.
                if ("Parameter.ReadStatus.No".equals(dataBean.code)) {
                    dataIndex[0] = index;
                    selectTypeID = dataBean.id;
                }
                ++index;
            }
            // Doctors are loaded only after the types, because setDropDown needs both index
            // values.
            loadDoctors(dataIndex[0]);
        }else {
            GetRequest<TypeBean> typeRequest = new GetRequest<>(ApiConfig.READABLE_TYPE_URL, TypeBean.class);
            typeRequest.setCancelSign(TAG);
            CallServer.INSTANCE.add(103, typeRequest, new HttpCallback<TypeBean>() {
                @Override
                public void onSucceed(int what, @NonNull HttpResponse<TypeBean> response) {
                    TypeBean typeBean = response.getResult();
                    if (typeBean != null) {
                        // A status of 0 means success; any other status ends the refresh and shows
                        // the server message or a fallback text.
                        if (typeBean.status == 0) {
                            List<TypeBean.DataBean> list = typeBean.data;
                            if (list != null) {
                                if (!list.isEmpty()) {
                                    selectTypeList.addAll(list);
                                    int index = 0;
                                    for (TypeBean.DataBean dataBean : selectTypeList) {
                                        TYPES.add(dataBean.name);
                                        if ("Parameter.ReadStatus.No".equals(dataBean.code)) {
                                            dataIndex[0] = index;
                                            selectTypeID = dataBean.id;
                                        }
                                        ++index;
                                    }
                                    // The doctor request is issued from inside this callback, so
                                    // the two requests always run one after the other.
                                    loadDoctors(dataIndex[0]);
                                } else {
                                    showHint(R.string.msg_hint_info3);
                                }
                            } else {
                                showHint(R.string.msg_hint_info3);
                            }
                        } else {
                            // Failure paths stop the refresh spinner and mark the list as having
                            // no more data, so paging does not continue.
                            if (tvLoadingText != null) {
                                tvLoadingText.setText(typeBean.message != null ? typeBean.message : getString(R.string.msg_hint_info3));
                            }
                            SwipeRefreshLayout srlRefresh = getSrlRefresh();
                            if (srlRefresh != null) {
                                srlRefresh.setRefreshing(false);
                            }
                            setNoMoreData(typeBean.message != null ? typeBean.message : getString(R.string.msg_hint_info3));
                        }
                    } else {
                        if (tvLoadingText != null) {
                            tvLoadingText.setText(getString(R.string.msg_hint_info3));
                        }
                        SwipeRefreshLayout srlRefresh = getSrlRefresh();
                        if (srlRefresh != null) {
                            srlRefresh.setRefreshing(false);
                        }
                        setNoMoreData(R.string.msg_hint_info3);
                    }
                }


                @Override
                public void onFailed(int what) {
                    super.onFailed(what);
                    SwipeRefreshLayout srlRefresh = getSrlRefresh();
                    if (srlRefresh == null) throw new NullPointerException();
                    srlRefresh.setRefreshing(false);
                    setNoMoreData(R.string.msg_hint_info3);
                }
            });
        }
    }

    /**
     * 加载团队医生
     */
    private void loadDoctors(int dataIndex) {
        JsonRequest<DoctorListBean> doctorRequest = new JsonRequest<>(ApiConfig.GET_LIST_URL, DoctorListBean.class);
        doctorRequest.setCancelSign(TAG);
        CallServer.INSTANCE.add(49, doctorRequest, new HttpCallback<DoctorListBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<DoctorListBean> response) {
                DoctorListBean doctorListBean = response.getResult();
                if (doctorListBean != null) {
                    if (doctorListBean.status == 0) {
                        List<DoctorListBean.DataBean> doctorBeans = doctorListBean.data;
                        if (doctorBeans != null) {
                            if (!doctorBeans.isEmpty()) {
                                doctorList.clear();
                                // The placeholder entry comes first so dropdown position 0 means
                                // all doctors; the list is cleared first so repeated loads do not
                                // stack placeholders.
                                doctorList.add(new DoctorListBean.DataBean("全部", ""));
                                doctorList.addAll(doctorBeans);
                                int index = 0;
                                int docIndex = 0;
                                for (DoctorListBean.DataBean dataBean : doctorList) {
                                    DOCTORS.add(dataBean.docName);
                                    // The current user's entry becomes the preselected doctor; if
                                    // the user is absent, index 0 ("全部") is shown.
                                    if (dataBean.docId != null && dataBean.docId.equals(UserSession.uid)) {
                                        docIndex = index;
                                    }
                                    ++index;
                                }
                                setDropDown(dataIndex, docIndex);
                            } else {
                                // An empty doctor list is reported with the off_the_team text, and
                                // the dropdowns are never set up.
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

            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                SwipeRefreshLayout srlRefresh = getSrlRefresh();
                if (srlRefresh == null) throw new NullPointerException();
                srlRefresh.setRefreshing(false);
                setNoMoreData(R.string.msg_hint_info3);
            }
        });
    }

    /**
     * 加载签约列表
     */
    private void loadSignList(final boolean isReflash) {
        GetRequest<SignEvaluableBean> request = new GetRequest<>(ApiConfig.SIGN_EVALUATE_URL, SignEvaluableBean.class);
        // Each request asks for up to 15 rows starting at the current offset, filtered by the
        // selected type and doctor.
        request.add("type", selectTypeID)
                .add("selectDocId", selectDocID)
                .add("start", getStart())
                .add("length", 15);
        request.setCancelSign(TAG);
        CallServer.INSTANCE.add(104, request, new HttpCallback<SignEvaluableBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<SignEvaluableBean> response) {
                SignEvaluableBean bean = response.getResult();
                if (bean != null) {
                    if (bean.getStatus() == 0) {
                        List<SignEvaluableData> list = bean.getData();
                        if (list != null) {
                            // On refresh the old rows are dropped only after a valid list arrives,
                            // so a failed refresh keeps the previous rows.
                            if (isReflash) {
                                getListData().clear();
                            }
                            // An empty page marks the end of data but still falls through to
                            // notify the adapter, so a cleared list is redrawn.
                            if (list.isEmpty()) {
                                setNoMoreData(R.string.no_more_data);
                            } else {
                                getListData().addAll(list);
                                LoadMoreWrapper wrapper = getLoadMoreWrapper();
                                if (wrapper != null) {
                                    wrapper.setLoading(false);
                                }
                                // The next offset is the number of rows held, e.g. two full pages
                                // give 30 and the next request starts at 30.
                                setStart(getListData().size());
                            }
                            LoadMoreWrapper wrapper = getLoadMoreWrapper();
                            if (wrapper != null) {
                                wrapper.notifyDataSetChanged();
                                // Returning here skips the message below, which is only shown when
                                // the list is null or no wrapper exists.
                                return;
                            }
                        }
                        // 没有数据或没有可刷新的适配器时提示
                        setNoMoreData(bean.getMessage() != null ? bean.getMessage() : getString(R.string.msg_hint_info3));
                    } else {
                        setNoMoreData(bean.getMessage() != null ? bean.getMessage() : getString(R.string.msg_hint_info3));
                    }
                } else {
                    setNoMoreData(R.string.error_data);
                }
            }

            @Override
            public void onFinish(int what) {
                // onFinish stops the refresh spinner after either outcome of the list request.
                SwipeRefreshLayout srlRefresh = getSrlRefresh();
                if (srlRefresh == null) throw new NullPointerException();
                srlRefresh.setRefreshing(false);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the row stored in REQUEST_CODE is handled.
        if (requestCode != -1) {
            if (REQUEST_CODE == requestCode) {
                // Only a row that is not readable is removed from the list when its evaluation
                // page returns.
                if (!getListData().get(REQUEST_CODE).isReadable()) {
                    SignEvaluableData signEvaluableData = getListData().remove(REQUEST_CODE);
                    AppLog.verbose("-----------" + REQUEST_CODE + " --------移除了：" + signEvaluableData.getName());
                    LoadMoreWrapper wrapper = getLoadMoreWrapper();
                    if (wrapper != null) {
                        wrapper.notifyItemRemoved(REQUEST_CODE);
                    }
                    wrapper = getLoadMoreWrapper();
                    // Without a wrapper the count is -1, so the range update below is skipped.
                    int itemCount = wrapper != null ? wrapper.getItemCount() : -1;
                    if (REQUEST_CODE < itemCount) {
                        wrapper = getLoadMoreWrapper();
                        if (wrapper != null) {
                            // Rows after the removed one are rebound so their positions and stripe
                            // colours update, e.g. removing row 3 of 10 leaves 9 rows and rebinds
                            // 6 from position 3.
                            wrapper.notifyItemRangeChanged(REQUEST_CODE, getListData().size() - REQUEST_CODE);
                        }
                    }
                }
            }
        }
    }

    /**
     * A single static Companion instance backs the static start method, so Java and Kotlin callers
     * share one entry point.
     */
    public static final Companion companion = new Companion();

    public static void start(@NonNull Context context) {
        companion.start(context);
    }

    public static final class Companion {

        private Companion() {
        }

        public final void start(@NonNull Context context) {
            Intent intent = new Intent();
            intent.setClass(context, SignEvaluableActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this activity in the task
            // and closes the activities above it, instead of stacking a second list.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
