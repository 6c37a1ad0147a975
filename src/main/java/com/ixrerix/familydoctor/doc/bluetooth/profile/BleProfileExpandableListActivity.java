/*
 * Extends the Bluetooth page with an expandable list. A subclass installs the adapter once, and
 * each change to the device's records later refreshes that adapter on the main thread.
 */
package com.ixrerix.familydoctor.doc.bluetooth.profile;

import android.bluetooth.BluetoothDevice;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 带可展开列表（布局中 id 为 android:id/list 的 ExpandableListView）的蓝牙设备页面基类，
 * 设备上的记录有变化时刷新列表
 */
public abstract class BleProfileExpandableListActivity extends BleProfileActivity {
    private ExpandableListAdapter mAdapter;

    /**
     * The layout must contain an ExpandableListView with the id android.R.id.list; the adapter is
     * also kept for getListAdapter and onDatasetChanged.
     */
    public void setListAdapter(ExpandableListAdapter adapter) {
        mAdapter = adapter;
        ((ExpandableListView) findViewById(android.R.id.list)).setAdapter(adapter);
    }

    public ExpandableListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * The adapter must already be set and must extend BaseExpandableListAdapter; otherwise the
     * cast or the call fails inside the posted task.
     */
    public void onDatasetChanged(BluetoothDevice device) {
        runOnUiThread(() -> ((BaseExpandableListAdapter) mAdapter).notifyDataSetChanged());
    }
}
