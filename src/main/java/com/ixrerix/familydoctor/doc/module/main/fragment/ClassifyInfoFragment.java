/*
 * Builds a news tab pager whose pages come from locally stored channel categories, with a
 * subscribe button that merges the server's category list into the local store and then opens the
 * channel screen. getLayoutId prepares the scrollable pager, and initWidget wires the button and
 * registers with EventBus. getPagers reads the categories stored with position 0, ordered by sort,
 * and makes one NewsFragment page for each. A string event matching the save-success resource
 * reruns initWidget, a RequestDialogCancel event cancels requests tagged with TAG, and
 * onDestroyView unregisters from the bus.
 */
package com.ixrerix.familydoctor.doc.module.main.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.NewsCategory;
import com.ixrerix.familydoctor.doc.dao.ChannelDao;
import com.ixrerix.familydoctor.doc.module.news.activity.ChannelActivity;
import com.ixrerix.familydoctor.doc.module.news.fragment.NewsFragment;
import com.ixrerix.familydoctor.doc.widget.viewpager.base.BaseViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BeanFactory;
import unnamed.CallServer;
import unnamed.DensityUtils;
import unnamed.EntityListRequest;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.AppInfoUtils;
import unnamed.RequestDialogCancel;
import org.greenrobot.eventbus.EventBus;
import unnamed.ToastUtils;
import org.greenrobot.eventbus.Subscribe;

public class ClassifyInfoFragment extends BaseViewPagerFragment {

    @Override
    public int getLayoutId() {
        // Pager setup runs here, before the layout id is returned, so it is done whenever the base
        // class asks for the layout.
        initViewpagerScrollableViewpager();
        return R.layout.fragment_classify_viewpager;
    }

    @Override
    public void initWidget(View view) {
        // The flag is set before super.initWidget so it already holds when the base class builds
        // its widgets.
        loadingScrollableViewpager = true;
        super.initWidget(view);

        TextView id_dy = (TextView) view.findViewById(R.id.tv_dy);
        applyIconDrawable(id_dy, R.mipmap.main_toolbar_subscribe);
        id_dy.setOnClickListener(v -> {
            onSubscribeClicked(v);
        });
        // The guard is needed because onMessageEvent calls initWidget again, and EventBus throws
        // if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * 订阅
     */
    private void onSubscribeClicked(View v) {
        // Without a connection only a toast is shown, and no dialog or request is created.
        if (AppInfoUtils.isNetworkConnected(getActivity())) {
            fetchClassifyList();
        } else {
            ToastUtils.showMessage(APP.context, "好像没有网络连接哦");
        }
    }


    /**
     * 获取订阅的新闻类别列表
     */
    private void fetchClassifyList() {
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.get_dy_pd));
        EntityListRequest<NewsCategory> classifyRquest = new EntityListRequest<>(ApiConfig.GET_INFORMATION_CLASS_TOGETHER_URL, NewsCategory.class);
        // Tagging with TAG lets onMessageEvent(RequestDialogCancel) cancel this request through
        // cancelBySign.
        classifyRquest.setCancelSign(TAG);
        CallServer.INSTANCE.add(0, classifyRquest, new HttpCallback<List<NewsCategory>>() {
            @Override
            public void onSucceed(int what, HttpResponse<List<NewsCategory>> httpResponse) {
                List<? extends NewsCategory> list = httpResponse.getResult();
                // The database work runs on a new thread so the insert loop stays off the main
                // thread, and the UI steps are posted back afterwards.
                new Thread(() -> {
                    saveClassifies(list, progressDialog);
                }).start();
            }

            private void saveClassifies(List<? extends NewsCategory> list, ProgressDialog progressDialog) {
                try {
                    // The stored list is read once and not updated by inserts, so a name that
                    // appears twice in the server list is inserted twice. With stored A and B and
                    // server list A, C, D, only C and D are inserted.
                    List<NewsCategory> mSqlList = BeanFactory.createInstanceWithContext(ChannelDao.class, getActivity()).findAll();
                    for (int i = 0; i < list.size(); i++) {
                        NewsCategory mCategory = list.get(i);
                        boolean isExist = false;
                        for (NewsCategory mGetCategory : mSqlList) {
                            if (mCategory.shortValue.equals(mGetCategory.shortValue)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            // A new category with exactly this shortValue is never inserted.
                            if (!"通知公告".equals(mCategory.shortValue)) {
                                BeanFactory.createInstanceWithContext(ChannelDao.class, getActivity()).insert(mCategory);
                            }
                        }
                    }
                    // The dialog is dismissed and ChannelActivity opens only after every category
                    // has been checked without an exception.
                    getActivity().runOnUiThread(() -> dismissAndOpenChannel(progressDialog));
                } catch (Exception e) {
                    Log.e("ClassifyInfoFragment", "saving categories failed", e);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        progressDialog.dismiss();
                        ToastUtils.showMessage(APP.context, "保存订阅分类失败");
                    });
                }
            }

            private void dismissAndOpenChannel(ProgressDialog progressDialog) {
                progressDialog.dismiss();
                startActivity(new Intent(getActivity(), ChannelActivity.class));
            }

            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                // On a failed request the dialog closes and the channel screen is not opened.
                progressDialog.dismiss();
            }
        });
    }

    private void applyIconDrawable(TextView mTextView, int drawableId) {
        // setCompoundDrawables draws the drawable using its existing bounds, so they are set first
        // to 15dp square, converted to pixels.
        int w = DensityUtils.dip2px(getActivity(), 15f);
        int h = DensityUtils.dip2px(getActivity(), 15f);
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, w, h);
        mTextView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public PageInfo[] getPagers() {
        List<PageInfo> mPageInfoList = new ArrayList<>();
        // Only rows whose position is "0" become tabs, ordered by sort, and each tab is titled
        // with its shortValue.
        List<NewsCategory> mCategories = BeanFactory.createInstanceWithContext(ChannelDao.class, getActivity()).findPart(null, "position= ?", new String[]{"0"}, null, null, "sort");
        for (NewsCategory mCategory : mCategories) {
            Bundle mBundle = new Bundle();
            // Concatenating with "" stores the id as a String in the bundle, whatever the type of
            // key.
            String id = "" + mCategory.key;
            String type = mCategory.type;
            String name = mCategory.shortValue;
            mBundle.putString("id", id);
            mBundle.putString("type", type);
            mBundle.putString("name", name);
            mPageInfoList.add(new BaseViewPagerFragment.PageInfo(name, NewsFragment.class, mBundle));
        }
        // If no rows match, the pager gets an empty array.
        return mPageInfoList.toArray(new BaseViewPagerFragment.PageInfo[mPageInfoList.size()]);
    }

    @Subscribe
    public void onMessageEvent(String msg) {
        // Only a string equal to the sava_success resource triggers this; the whole widget setup
        // then runs again on mRoot.
        if (!TextUtils.isEmpty(msg) && msg.equals(getResources().getString(R.string.sava_success))) {
            initWidget(mRoot);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is a second guarded registration point, and it does nothing if initWidget has
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onMessageEvent(RequestDialogCancel cancel) {
        // Every request sharing this fragment's TAG is cancelled, including an in-flight category
        // fetch.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here balances both registration points, so a destroyed view gets no
        // further events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
