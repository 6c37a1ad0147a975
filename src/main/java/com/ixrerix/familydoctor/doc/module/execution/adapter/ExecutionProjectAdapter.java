/*
 * Shows service-execution projects in two row kinds chosen by isTitle: title rows show a group
 * name, and project rows show counts plus plan and execute buttons. The resident details given to
 * the constructor are passed unchanged to the plan and execution screens. startExecution makes a
 * three-way choice. It shows a hint when no executions remain or the target is the offline group.
 * It opens a web form with query parameters when isPhl holds, starting UpdateJWTokenIntentService
 * first. Otherwise it opens the manual ExeSerCommitActivity form.
 */
package com.ixrerix.familydoctor.doc.module.execution.adapter;

import android.content.Intent;
import android.text.TextUtils;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ExecutionProjectBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExeSerCommitActivity;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity;
import com.ixrerix.familydoctor.doc.module.execution.executionplan.activity.ExecutionProjectPlanActivity;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.service.UpdateJWTokenIntentService;

import java.util.List;

import unnamed.GroupTypes;
import unnamed.ItemDelegate;
import unnamed.UrlBuilder;

/**
 * 服务执行项目：分组标题行和执行项目行，执行项目行可查看服务计划、执行服务
 */
public class ExecutionProjectAdapter extends MultiItemTypeAdapter<ExecutionProjectBean.DataBean> {
    private final BaseActivity activity;
    private final String signId, name, age, idCard, telephone, signTime;
    private final int sex;

    public ExecutionProjectAdapter(BaseActivity activity, List<ExecutionProjectBean.DataBean> datas, String signId, String name,
                                   int sex, String age, String idCard, String telephone, String signTime) {
        super(activity, datas);
        this.activity = activity;
        this.signId = signId;
        this.name = name;
        this.sex = sex;
        // Only age and idCard are normalised from null to an empty string, and the other strings
        // are stored as given.
        this.age = age == null ? "" : age;
        this.idCard = idCard == null ? "" : idCard;
        this.telephone = telephone;
        this.signTime = signTime;
        // The two isForViewType checks are complementary, so exactly one delegate matches each
        // item.
        addItemViewDelegate(new ItemDelegate<ExecutionProjectBean.DataBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_execution_project_title;
            }

            @Override
            public boolean isForViewType(ExecutionProjectBean.DataBean item, int position) {
                return item.isTitle;
            }

            @Override
            public void convert(ViewHolder holder, ExecutionProjectBean.DataBean bean, int position) {
                holder.setText(R.id.tv_title, bean.cotainsName);
            }
        });
        addItemViewDelegate(new ItemDelegate<ExecutionProjectBean.DataBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_execution_project;
            }

            @Override
            public boolean isForViewType(ExecutionProjectBean.DataBean item, int position) {
                return !item.isTitle;
            }

            @Override
            public void convert(ViewHolder holder, ExecutionProjectBean.DataBean bean, int position) {
                holder.setText(R.id.tv_cotains_name, bean.cotainsName);
                // The line pairs counts with full-width spaces. For example, serviceTimes 4 and
                // executionCount 1 give the first line with 4 and then 1, and the plan counts
                // follow on a second line.
                holder.setText(R.id.tv_execution_info, "服务次数：" + bean.serviceTimes + "　剩余次数：" + bean.executionCount
                        + "\n服务计划：" + bean.executionPlan + "　未执行计划：" + bean.unexecutedPlan);
                // Hiding the button does not remove its listener, which is still attached below.
                holder.setVisible(R.id.bt_execution, !bean.hideExeButton);
                holder.getView(R.id.bt_plan).setOnClickListener(v -> startPlan(bean));
                holder.getView(R.id.bt_execution).setOnClickListener(v -> startExecution(bean));
            }
        });
    }

    private static boolean isPhl(ExecutionProjectBean.DataBean bean) {
        // All three conditions must hold. The prefix check accepts both "http" and "https" URLs,
        // while a URL beginning with "www" fails.
        return bean.phEnabled && !TextUtils.isEmpty(bean.phlUrl) && bean.phlUrl.startsWith("http");
    }

    /**
     * 该执行项目的服务计划
     */
    private void startPlan(ExecutionProjectBean.DataBean bean) {
        // Numeric ids are converted with String.valueOf, while containsId and itemItemContainsId
        // are passed as they are.
        ExecutionProjectPlanActivity.Companion.start(activity, bean.cotainsName, String.valueOf(bean.packageId), signId,
                String.valueOf(bean.residentId), String.valueOf(bean.itemId), bean.containsId, bean.phlUrl, bean.paramsKey,
                bean.paramsValue, isPhl(bean), bean.itemItemContainsId, name, sex, age, idCard, telephone, signTime, bean.target);
    }

    /**
     * 执行服务：公卫表单打开网页，其他手输执行
     */
    private void startExecution(ExecutionProjectBean.DataBean bean) {
        // The block applies when no executions remain or the target equals the UNDER_LINE key. The
        // server's message is preferred, with the string resource used only when the message is
        // empty.
        if (bean.executionCount == 0 || GroupTypes.UNDER_LINE.getKey().equals(bean.target)) {
            if (TextUtils.isEmpty(bean.message)) {
                activity.showHint(R.string.msg_hint_info1);
            } else {
                activity.showHint(bean.message);
            }
        } else if (isPhl(bean)) {
            //开启服务，定时更新JWToken
            activity.startService(new Intent(activity, UpdateJWTokenIntentService.class));
            // UrlBuilder is a single shared instance, configured here by setUrl and then extended
            // by the chained calls.
            UrlBuilder url = UrlBuilder.INSTANCE.setUrl(bean.phlUrl);
            // The extra parameter pair is added only when a key is present, and its value may be
            // anything the bean holds.
            if (!TextUtils.isEmpty(bean.paramsKey)) {
                url.addParams(bean.paramsKey, bean.paramsValue);
            }
            // The resident, sign, model 0 and source 1 parameters are always appended after any
            // optional pair.
            url.addParams("residentId", String.valueOf(bean.residentId)).addParams("signId", signId)
                    .addInt("model", 0).addInt("source", 1);
            ExecutionWebViewActivity.Companion.startExecution(activity, url.build(), signId, bean.itemItemContainsId,
                    bean.containsId, name, sex, age, idCard, telephone, signTime, bean.target, String.valueOf(bean.residentId), "");
        } else {
            // This branch is reached only when executions remain, the target is not offline and
            // isPhl is false.
            ExeSerCommitActivity.start(activity, signId, bean.itemItemContainsId, bean.containsId, name, sex, age, idCard,
                    telephone, signTime, false);
        }
    }
}
