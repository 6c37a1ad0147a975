/*
 * Hosts the transfer list, placed as a TransferFragment in a container, under a toolbar with
 * search, QR scan and add actions. Filter criteria from the search dialog or from a scan result
 * are posted as TransferFilterEvent on the default EventBus rather than handed to the fragment
 * directly. The search dialog is created in initView, gets its listener in setListener and is
 * shown from onMenuItemClick, so it must exist before any menu click. Menu clicks are rate-limited
 * with clickTime to stop one tap opening the same page twice. The scanner runs only after camera
 * and storage permissions are granted, and its result comes back through onActivityResult.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.qrcode.activity.QRCodeActivity;
import com.ixrerix.familydoctor.doc.module.transfer.fragment.TransferFragment;
import com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchTransferInfoFragment;

import java.util.List;

import unnamed.AppLog;
import android.support.annotation.NonNull;
import unnamed.OnSearchClickListener3;
import unnamed.PermissionCallback;
import unnamed.PermissionManage;
import org.greenrobot.eventbus.EventBus;
import unnamed.ToastUtils;
import unnamed.TransferFilterEvent;

public class TransferActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, OnSearchClickListener3 {

    private SearchTransferInfoFragment searchFragment;
    /**
     * Marks the scanner request so onActivityResult can pick out its result.
     */
    public static final int REQUEST_CODE_QRCODE = 111;

    /**
     * 多次点击，短时间内多次打开同一个页面
     */
    private long clickTime = 0;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_transfer;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//使返回按钮显示
        }
        // Registers this activity to receive the toolbar's menu item clicks, which onMenuItemClick
        // handles.
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        // Created once and reused each time search is opened; setListener and onMenuItemClick both
        // rely on it being non-null.
        searchFragment = SearchTransferInfoFragment.newInstance();
    }

    @Override
    public void setListener() {
        searchFragment.setOnSearchClickListener(this);
    }

    @Override
    public void initData() {
        switchFragment(R.id.fl_container, new TransferFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.transfer_main, menu);
        return true;
    }

    /**
     * 点击返回按钮时关闭页面
     *
     * @param item item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow finishes the activity but still falls through to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        long currentTime = System.currentTimeMillis();
        // Clicks less than 1000 ms after the last accepted one are ignored. clickTime moves only
        // on an accepted click, so after one at 5000 ms, a click at 5600 is dropped and one at
        // 6100 is accepted.
        if (currentTime - clickTime > 1000) {
            int actionId = item.getItemId();
            switch (actionId) {
                case R.id.action_search:
                    searchFragment.show(getSupportFragmentManager(), "SearchTransferInfoFragment");
                    break;
                case R.id.action_scanner:
                    startScanner();
                    break;
                case R.id.action_add:
                    ToastUtils.debugMessage(APP.context, "action_add，添加转诊");
                    AddTransferActivity.Companion.start(this);
                    break;
                default:
                    break;
            }
            clickTime = currentTime;
        }
        // Returns true for every item, including ignored clicks, so the event is always consumed
        // here.
        return true;
    }

    /**
     * 搜索按钮下的点击事件
     *
     * @param barCode    条形码
     * @param orderState 受理状态
     * @param beginTime  开始时间
     * @param endTime    结束时间
     */
    @Override
    public void OnSearchClick(String barCode, int orderState, String beginTime, String endTime, int timeScope) {
        // Every TransferFilterEvent subscriber registered on the default EventBus gets the search
        // criteria; this activity keeps no filter state itself.
        EventBus.getDefault().post(new TransferFilterEvent(barCode, orderState, beginTime, endTime, timeScope));
    }

    /**
     * 打开二维码扫描
     */
    private void startScanner() {
        // Requests camera and storage together, and the scanner opens only from onGranted.
        PermissionManage.instance.requestForActivity(this, new PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                ToastUtils.debugMessage(APP.context, "获取权限成功");
                Intent intent = new Intent(TransferActivity.this, QRCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QRCODE);
            }
        }, null, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or with no data, are ignored.
        if (requestCode == REQUEST_CODE_QRCODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // result_type 1 carries the scanned text and 2 means decoding failed; any other
                // value is silently ignored, while a missing bundle also shows the failure hint.
                if (bundle.getInt("result_type") == 1) {
                    String scanResult = bundle.getString("result_string");
                    AppLog.verbose(scanResult);
                    // The one-argument event constructor carries the scanned text as the filter.
                    EventBus.getDefault().post(new TransferFilterEvent(scanResult));
                } else if (bundle.getInt("result_type") == 2) {
                    showHint("解析二维码失败");
                }
            } else {
                showHint("解析二维码失败");
            }
        }
    }
}
