/*
 * Drives a page that connects to one Bluetooth LE device. onCreate gets the manager from the
 * subclass before building the view, and the connect button's text then tracks the connection
 * state. A click either opens ScannerFragment, filtered by service UUIDs and an optional MAC
 * address, or disconnects. Picking a device resets the UI and starts the connection. The manager's
 * callbacks update the button text through runOnUiThread because they can arrive off the main
 * thread.
 */
package com.ixrerix.familydoctor.doc.bluetooth.profile;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.Toast;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bluetooth.scanner.ScannerFragment;

import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import unnamed.AlertDialogHelper;

/**
 * 连接单个蓝牙设备的页面基类：点击“连接”按钮扫描并选择设备（ScannerFragment），
 * 用 initializeManager() 给出的 BleManager 连接；再次点击断开。连接按钮的文字显示连接状态。
 * 连接在页面关闭后不会自动断开（管理器由子类决定是否共用）。
 */
public abstract class BleProfileActivity extends AppCompatActivity implements BleManagerCallbacks, ScannerFragment.OnDeviceSelectedListener {
    /**
     * Set once in onCreate and used by every click and callback; the subclass decides whether it
     * is shared between pages.
     */
    private BleManager<? extends BleManagerCallbacks> mBleManager;
    private Button mConnectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 子类的界面可能用到管理器，所以先初始化管理器
        mBleManager = initializeManager();
        // Runs before the button lookup, because the button comes from the layout that the
        // subclass sets here.
        onCreateView(savedInstanceState);
        setTitle(getLoggerProfileTitle());
        setDefaultUI();
        mConnectButton = findViewById(R.id.action_connect);
        // Sets the first button text from the manager's current state, so a page reopened over a
        // live shared connection shows "disconnect".
        setConnectText(mBleManager.isConnected() ? R.string.action_disconnect : R.string.action_connect);
    }

    /**
     * 设置界面（setContentView 等）
     */
    protected abstract void onCreateView(Bundle savedInstanceState);

    /**
     * 创建（或取得共用的）管理器，并把本页面设为它的回调
     */
    protected abstract BleManager<? extends BleManagerCallbacks> initializeManager();

    /**
     * 恢复没有数据时的界面；页面创建时和开始连接新设备前调用
     */
    protected abstract void setDefaultUI();

    /**
     * 扫描时只列出提供这些服务的设备
     */
    protected abstract List<UUID> getFilterUUID();

    /**
     * 只列出这个 MAC 地址的设备，null 或空为不限
     */
    protected String getFilterMacAddress() {
        // The default of null means the scanner does not filter by address.
        return null;
    }

    /**
     * 页面标题
     */
    protected abstract int getLoggerProfileTitle();

    /**
     * 设备没有名称时显示的名称
     */
    protected abstract int getDefaultDeviceName();

    /**
     * 页面的说明文字
     */
    protected abstract int getAboutTextId();

    /**
     * 未连接时扫描选择设备，已连接时断开
     */
    public void onConnectClicked(Button connectButton) {
        // Remembers the clicked button, so later connection callbacks update the button the user
        // pressed.
        mConnectButton = connectButton;
        if (mBleManager.isConnected()) {
            mBleManager.disconnect();
        } else {
            ScannerFragment.newInstance(getFilterUUID(), getFilterMacAddress()).show(getSupportFragmentManager(), "scan_fragment");
        }
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, String name) {
        // Clears what the previous device showed before the new connection starts filling the UI.
        setDefaultUI();
        setConnectText(R.string.action_connecting);
        // The device name is appended straight after the "connecting" string; when the device
        // reports no name, the subclass's default name is used.
        showToast(getString(R.string.action_connecting) + (name != null ? name : getString(getDefaultDeviceName())));
        mBleManager.connect(device);
    }

    /**
     * Nothing needs to be reset here, because no connection was started and the button text was
     * never changed.
     */
    @Override
    public void onScanCancelled() {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        setConnectText(R.string.action_disconnect);
    }

    /**
     * Left empty so subclasses override only the callbacks they need.
     */
    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        setConnectText(R.string.action_connect);
    }

    /**
     * 管理器的回调在蓝牙线程，界面在主线程更新
     */
    private void setConnectText(@StringRes final int resId) {
        runOnUiThread(() -> {
            // The null check covers a layout that has no action_connect button and a callback that
            // arrives before any click.
            if (mConnectButton != null) mConnectButton.setText(resId);
        });
    }

    /**
     * Shows the text in a dialog with a light blue background and grey text; unlike showToast, it
     * does not post itself to the UI thread.
     */
    public void showHint(String text) {
        AlertDialogHelper.with(this)
                .setBackgroundColor(R.color.colorBlue_E4F5FD)
                .setTextColor(getResources().getColor(R.color.colorGrey_5e5e5e))
                .setMessage(text)
                .show();
    }

    public void showHint(@StringRes int textResId) {
        showHint(getString(textResId));
    }

    /**
     * Posted to the UI thread, so manager callbacks can call it from any thread.
     */
    public void showToast(final String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    public void showToast(@StringRes int textResId) {
        showToast(getString(textResId));
    }
}
