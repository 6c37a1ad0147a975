/*
 * Shows a three-column grid of key population groups. Each entry pairs a title, an icon and a
 * group code, and `initView` builds them in a fixed order. A tap stores that entry's code as an
 * int extra named "groupType" and hands it to `ExecutionHypertensionAccessTempActivity`.
 * `setListener` and `initData` are empty because nothing is loaded from the network.
 */
package com.ixrerix.familydoctor.doc.module.main.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.execution.temp.ExecutionHypertensionAccessTempActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本公卫：按重点人群进入随访通道（老年人、孕产妇、儿童、糖尿病、肺结核、严重精神障碍、高血压）。
 * 每个人群以 groupType 打开 ExecutionHypertensionAccessTempActivity，编号与其 getTitle/getGroupTypeCode 一致。
 */
public class PhlActivity extends BaseActivity {
    /**
     * Filled once in `initView` and shared with the adapter, so the insertion order is the grid
     * order.
     */
    private final List<PhlItem> items = new ArrayList<>();

    /**
     * Immutable grid entry; `groupType` is passed through unchanged when the entry is tapped.
     */
    static class PhlItem {
        final int titleRes;
        final int iconRes;
        final int groupType;

        PhlItem(int titleRes, int iconRes, int groupType) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.groupType = groupType;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_phl;
    }

    @Override
    protected void initView() {
        // Codes 8 to 13 come first. Hypertension uses code 0 and is added last, so it lands alone
        // on the third row.
        items.add(new PhlItem(R.string.title_activity_elderly_health, R.mipmap.laonianren, 8));
        items.add(new PhlItem(R.string.title_activity_gravida, R.mipmap.yunchanfu, 9));
        items.add(new PhlItem(R.string.title_activity_child, R.mipmap.ertong, 10));
        items.add(new PhlItem(R.string.title_activity_diabetes, R.mipmap.tangniaobing, 11));
        items.add(new PhlItem(R.string.title_activity_tuberculosis, R.mipmap.phl_service, 12));
        items.add(new PhlItem(R.string.title_activity_mental_disease, R.mipmap.jingshenzhangai, 13));
        items.add(new PhlItem(R.string.title_activity_blood_pressure_access, R.mipmap.gaoxueya, 0));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_phl);
        // Three columns: the seven entries fill two full rows plus one entry on a third row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        CommonAdapter<PhlItem> adapter = new CommonAdapter<PhlItem>(this, R.layout.main_item, items) {
            @Override
            protected void convert(ViewHolder holder, PhlItem item, int position) {
                holder.setImageResource(R.id.iv_main_item, item.iconRes);
                holder.setText(R.id.tv_title, getString(item.titleRes));
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // No header is added, so the adapter position indexes `items` directly.
                openGroup(items.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void openGroup(PhlItem item) {
        // This intent only carries extras to the target's `start`; it is never started itself. The
        // group code is stored as an int.
        Intent extras = new Intent();
        extras.putExtra("groupType", item.groupType);
        ExecutionHypertensionAccessTempActivity.Companion.start(this, extras);
    }

    @Override
    protected void initTitleBar() {
        initToolbar(getString(R.string.title_activity_phl));
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
    }
}
