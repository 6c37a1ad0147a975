/*
 * Shows a dialog that lists bonded Bluetooth devices plus Bluetooth LE devices found by a timed
 * scan, and reports the user's pick or cancellation to the host activity. The newInstance
 * factories put the arguments in a Bundle, and onCreate reads them into service-UUID filters and
 * an optional MAC filter. onCreateDialog then builds the list adapter and starts the scan.
 * startScan checks coarse location permission and picks one of three scanners by API level and a
 * device check. Each scanner's result callback turns results into the Nordic ScanResult type,
 * applies the MAC filter and writes to the shared adapter. The scanning flag ties startScan,
 * stopScan, the timeout and the action button together.
 */
package com.ixrerix.familydoctor.doc.bluetooth.scanner;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanFilterCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanRecordCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScannerCompat;
import com.ixrerix.familydoctor.doc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import unnamed.AlertDialogHelper;
import unnamed.PermissionRequestBuilder;
import unnamed.PermissionType;
import unnamed.DeviceListAdapter;
import unnamed.DeviceItem;
import unnamed.PermissionManage;
import unnamed.PermissionRationale;
import unnamed.PermissionCallback;
import unnamed.AppLog;
import unnamed.ToastUtils;
import unnamed.DeviceChecker;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;

/**
 * Must be attached to an activity that implements OnDeviceSelectedListener, because onAttach casts
 * the host to it.
 */
public class ScannerFragment extends DialogFragment {
    private final static String TAG = "ScannerFragment";

    /**
     * 扫描蓝牙的传递参数
     */
    private static final String PARAM_MAC = "param_mac";
    /**
     * Key for a single service UUID, written by newInstance(UUID) and read in onCreate.
     */
    private static final String PARAM_UUID = "param_uuid";
    /**
     * Key for a list of service UUIDs written by newInstance(List, String); when present and
     * non-empty, it takes precedence over PARAM_UUID in every scan path.
     */
    private static final String PARAM_UUIDS = "param_uuids";

    /**
     * Used as the delay of the timeout that each startScan posts on mHandler once permission is
     * granted.
     */
    private static final long SCAN_PERIOD_MILLIS = 20000; //扫描持续20s
    /**
     * Passed to requestPermissions in startScan and matched again in onRequestPermissionsResult,
     * which ignores every other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 34;

    /**
     * 选择设备的回调
     */
    private OnDeviceSelectedListener listener;

    /**
     * 没有该值的话不过滤mac地址
     */
    private String filterMac;


    /**
     * Null when no argument was given; it is still used as the only filter whenever uuids is null
     * or empty.
     */
    private ParcelUuid uuid;
    /**
     * Set only from PARAM_UUIDS; each entry becomes a separate scan filter, so a device
     * advertising any one of them matches.
     */
    private ArrayList<ParcelUuid> uuids;


    /**
     * Created in onCreateDialog. Every scan callback writes to it, so no scan may start before the
     * dialog is built.
     */
    private DeviceListAdapter deviceAdapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned only in the platform-scanner branch of startScan; stopScan needs it to stop that
     * scan.
     */
    private BluetoothLeScanner leScanner;
    /**
     * Created in onCreate only on Lollipop and newer; when it is null, the platform branch shows a
     * toast instead of scanning.
     */
    private ScanCallback scanCallback;
    /**
     * Built fresh in each startScan on the device-check branch; stopScan clears its callback
     * before stopping it.
     */
    private ScannerCompat scannerCompat;

    /**
     * 用到的 View
     */
    private View permissionRationaleView;
    /**
     * Doubles as the cancel and rescan button: startScan and stopScan switch its text, and
     * onCancelClicked chooses the action by the scanning flag.
     */
    private Button actionButton;
    /**
     * 打开定位设置的请求码
     */
    private final int scanRequestCode = 3;

    /**
     * Bound to the looper of the thread that constructs the fragment; here it only carries the
     * scan timeout.
     */
    private final Handler mHandler = new Handler();

    /**
     * true:正在扫描；false:扫描超时或扫描完毕
     */
    private boolean scanning = false;
    /**
     * 扫描结果集合
     */
    List<ScanResult> compatResults = new ArrayList<>();

    /**
     * 适配SDK<26的扫描回调-Nordic实现
     */
    private no.nordicsemi.android.support.v18.scanner.ScanCallback legacyScanCallback = new no.nordicsemi.android.support.v18.scanner.ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

        }

        // Batches arrive because the Nordic settings set a report delay of 500 ms, so the list is
        // refreshed about twice a second.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            AppLog.verbose(results.toString());


            // With no MAC filter, the whole batch goes to the adapter; otherwise only the matching
            // results do.
            if (TextUtils.isEmpty(filterMac)) {//不需要过滤mac
                deviceAdapter.update(results);
            } else {
                List<ScanResult> scanResults = new ArrayList<>();

                for (ScanResult r : results) {
                    String address = r.getDevice().getAddress();
                    // filterMac was upper-cased in onCreate, so the address is upper-cased too.
                    // The test is a substring check: filterMac "AA:BB:CC:DD:EE:FF" matches a
                    // device reporting "aa:bb:cc:dd:ee:ff", and a string holding several addresses
                    // matches any of them.
                    if (filterMac.contains(address.toUpperCase())) {
                        scanResults.add(r);
                    }
                }

                // An empty list is still passed when nothing in the batch matches.
                deviceAdapter.update(scanResults);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    };

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; parameters
     * travel in the arguments Bundle instead.
     */
    public ScannerFragment() {
    }

    /**
     * A null uuid leaves the argument out, so the uuid field stays null and no MAC filter is set.
     */
    public static ScannerFragment newInstance(@Nullable final UUID uuid) {
        final ScannerFragment fragment = new ScannerFragment();
        final Bundle args = new Bundle();

        if (uuid != null) {
            args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
        }

        fragment.setArguments(args);

        return fragment;
    }

    // 过滤设备扫描 mac地址
    public static ScannerFragment newInstance(@Nullable List<UUID> uuid, String mac) {
        // Each UUID is wrapped in a ParcelUuid. The MAC is stored only inside the non-null branch,
        // so a null list drops the MAC filter as well.
        final ScannerFragment fragment = new ScannerFragment();
        final Bundle args = new Bundle();

        if (uuid != null) {
            ArrayList<ParcelUuid> rs = new ArrayList<>();
            for (UUID temp : uuid) {
                rs.add(new ParcelUuid(temp));
            }
            args.putParcelableArrayList(PARAM_UUIDS, rs);
            args.putString(PARAM_MAC, mac);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Rethrows with the context's description so a host without the listener fails at attach
        // time, not at the first selection.
        try {
            listener = (OnDeviceSelectedListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDeviceSelectedListener");
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field is set only if its key exists, so missing keys leave the fields null.
        final Bundle args = getArguments();
        if (args != null && args.containsKey(PARAM_UUID)) {
            uuid = args.getParcelable(PARAM_UUID);
        }

        if (args != null && args.containsKey(PARAM_UUIDS)) {
            uuids = args.getParcelableArrayList(PARAM_UUIDS);
        }

        if (args != null && args.containsKey(PARAM_MAC)) {
            filterMac = args.getString(PARAM_MAC);
            // Upper-cased once here so the callbacks can compare against upper-cased addresses; an
            // empty string is left as is and counts as no filter.
            if (!TextUtils.isEmpty(filterMac)) {
                filterMac = filterMac.toUpperCase();
            }
        }

        // This adapter is used only to read the bonded devices in loadBondedDevices.
        bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // The android.bluetooth.le callback types start at API 21, so below that scanCallback
        // stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {

                }

                @Override
                public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {//批量扫描的结果过滤
                    // A fresh list per batch, so each batch replaces what the adapter shows rather
                    // than adding to it.
                    List<ScanResult> compatResults = new ArrayList<>();
                    // 过滤 mac地址
                    for (android.bluetooth.le.ScanResult item : results) {

                        android.bluetooth.le.ScanRecord record = item.getScanRecord();
                        if (record != null) {
                            // Re-parses the raw advertisement bytes so the adapter receives the
                            // same Nordic ScanResult type from every scanner; results with no scan
                            // record are dropped.
                            ScanRecord scanRecordData = toScanRecord(record.getBytes());
                            // Keeps the device, RSSI and timestamp of the platform result, with
                            // only the record converted.
                            ScanResult x = new ScanResult(item.getDevice(), scanRecordData, item.getRssi(), item.getTimestampNanos());
                            String address = x.getDevice().getAddress();
                            if (TextUtils.isEmpty(filterMac)) {
                                compatResults.add(x);
                            } else if (filterMac.contains(address.toUpperCase())) {
                                compatResults.add(x);
                            }
                        }
                    }
                    deviceAdapter.update(compatResults);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    AppLog.verbose("onScanFailed：" + errorCode);
                }
            };
        }
    }

    /**
     * 扫描库的 ScanRecord 不能直接构造，由广播的原始数据解析
     */
    private static ScanRecord toScanRecord(byte[] bytes) {
        // Calls the library's non-public parseFromBytes through reflection; if the lookup or the
        // call fails, the method returns null and callers build the ScanResult with a null record.
        try {
            java.lang.reflect.Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            parse.setAccessible(true);
            return (ScanRecord) parse.invoke(null, (Object) bytes);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the scan before the view is torn down; stopScan does nothing if no scan is marked
        // running.
        stopScan();
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container.
        final View dialogView = dialogInflater.inflate(R.layout.bluetooth_fragment_device_selection, null);

        // 配置设备列表
        final ListView listview = dialogView.findViewById(android.R.id.list);
        listview.setEmptyView(dialogView.findViewById(android.R.id.empty));
        // The adapter must exist here, before loadBondedDevices and startScan, because both write
        // to it.
        listview.setAdapter(deviceAdapter = new DeviceListAdapter(getActivity()));
        builder.setTitle(R.string.scanner_title);
        final AlertDialog dialog = builder.setView(dialogView).create();
        // The click handler receives the dialog itself so it can dismiss it after a pick.
        listview.setOnItemClickListener((parent, view1, position, id) -> ScannerFragment.this.onItemClicked(dialog, parent, view1, position, id));
        listview.setOnItemLongClickListener((parent, view1, position, id) -> ScannerFragment.this.onItemLongClicked(parent, view1, position, id));

        permissionRationaleView = dialogView.findViewById(R.id.permission_rationale);
        actionButton = dialogView.findViewById(R.id.action_cancel);
        actionButton.setOnClickListener(view1 -> ScannerFragment.this.onCancelClicked(dialog, view1));

        // Bonded devices are added on every dialog creation, before any scan results.
        loadBondedDevices();

        // After recreation from saved state, no scan starts by itself; scanning is false on the
        // new instance, so the action button starts one.
        if (savedInstanceState == null) {

            startScan();
        }

        return dialog;
    }

    /**
     * Stops the scan first so no callback writes to the adapter after the dialog is dismissed,
     * then reports the chosen item's device and name.
     */
    private void onItemClicked(final AlertDialog dialog, final AdapterView parent, final View view, final int position, final long id) {//点击所连接设备触发
        stopScan();

        dialog.dismiss();

        // The position comes from the list view backed by deviceAdapter, so it indexes the same
        // items.
        final DeviceItem item = (DeviceItem) deviceAdapter.getItem(position);
        listener.onDeviceSelected(item.device, item.name);
    }

    /**
     * Returning true consumes the long press, so the normal item click does not also fire and
     * close the dialog.
     */
    private boolean onItemLongClicked(final AdapterView parent, final View view, final int position, final long id) {
        ScannerFragment.this.onCopyClicked(parent, view, position, id);
        return true;
    }

    /**
     * 复制设备地址到剪贴板
     */
    private void onCopyClicked(final AdapterView parent, final View view, final int position, final long id){
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // A missing clipboard service gets a failure toast instead of an exception.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("text", ((DeviceItem) deviceAdapter.getItem(position)).device.getAddress());
            clipboard.setPrimaryClip(clip);
            ToastUtils.showToastNoContext("复制成功!");
        } else {
            ToastUtils.showToastNoContext("复制失败，请重试!");
        }
    }

    /**
     * While a scan runs, the button cancels the dialog, which leads to onCancel and the listener's
     * onScanCancelled; otherwise it starts a new scan.
     */
    private void onCancelClicked(final AlertDialog dialog, final View view) {//扫描中点击取消，否则重新扫描
        if (view.getId() == R.id.action_cancel) {
            if (scanning) {
                dialog.cancel();
            } else {
                startScan();
            }
        }
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // Reached by the cancel button or a back press; selecting a device uses dismiss, which
        // does not call onCancel.
        super.onCancel(dialogInterface);
        listener.onScanCancelled();
    }

    /**
     * 处理运行时权限的授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked, since startScan asks for a single permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    // On denial, the rationale view is shown and the same permissions are
                    // requested again through PermissionManage, whose callback starts the scan
                    // once they are granted.
                    permissionRationaleView.setVisibility(View.VISIBLE);
                    PermissionManage.instance.requestForSupportFragment(this, new PermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions) {
                            startScan();
                        }
                    }, null, permissions);
                    Toast.makeText(getActivity(), R.string.no_required_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns without scanning while coarse location is not granted. Otherwise it resets the list
     * and the button, starts exactly one scanner and arms the timeout.
     */
    private void startScan() {
        // Check permission.
        // permission was not granted
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, the first call only reveals the rationale view; a later
            // call, with the view already visible, goes on to request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    && permissionRationaleView.getVisibility() == View.GONE) {
                // request was previously denied, show rationale
                permissionRationaleView.setVisibility(View.VISIBLE);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
            }
        } else { // permission had been granted
            if (permissionRationaleView != null) {
                permissionRationaleView.setVisibility(View.GONE);
            }
            AppLog.verbose(" mAdapter.clearDevices()");
            // Cleared before every scan so results from the previous run do not linger.
            deviceAdapter.clearDevices();
            actionButton.setText(R.string.scanner_action_cancel);
            // Set before any scanner starts so that stopScan, called when a start fails, actually
            // runs and restores the button.
            scanning = true;

            // 适配SDK>=26
            final FragmentActivity activity = getActivity();
            // Three paths: the device-check branch uses ScannerCompat, other API 26+ devices use
            // the platform scanner, and older releases or a detached fragment use the Nordic
            // compat scanner.
            if (Build.VERSION.SDK_INT >= 26 && activity != null) {
                AppLog.verbose("当前系统>=Android8.0");
                if (DeviceChecker.isHuawei()) {
                    AppLog.verbose("是菊花8.0以上");
                    // A new ScannerCompat per scan; prepare runs before the filters and callback
                    // are attached.
                    scannerCompat = new ScannerCompat(activity);
                    scannerCompat.prepare();
                    // 配置匹配serviceUUID
                    if (uuids != null && !uuids.isEmpty()) {
                        // One filter per UUID; with no list, a single filter on uuid is added
                        // instead.
                        for (ParcelUuid item : uuids) {
                            scannerCompat.addFilter(new ScanFilterCompat.Builder()
                                    .setServiceUuid(item)
                                    .build());
                        }
                    } else {
                        scannerCompat.addFilter(new ScanFilterCompat.Builder()
                                .setServiceUuid(uuid)
                                .build());
                    }

                    scannerCompat.setScanCallback(new ScanCallbackCompat() {

                        @Override
                        public void onBatchScanResults(List<ScanResultCompat> results) {
                            super.onBatchScanResults(results);
                            AppLog.verbose(results.toString());

                        }

                        @Override
                        public void onScanFailed(int errorCode) {
                            super.onScanFailed(errorCode);
                            AppLog.verbose(errorCode + "");
                            // Code 5 starts a location permission request. Code 6 shows the
                            // location dialog only while the fragment is resumed. Any other code
                            // shows a toast with the code.
                            switch (errorCode) {
                                case 5: {
                                    PermissionRequestBuilder
                                            .with(activity)
                                            .newRequest()
                                            .permissions(PermissionType.Group.LOCATION)
                                            .rationale(new PermissionRationale())
                                            .start();
                                }
                                break;

                                // 定位未开启，提示打开定位
                                case 6:
                                    if (isResumed())
                                        showGpsDialog();
                                    break;
                                default:
                                    ToastUtils.showToastNoContext("蓝牙连接发生错误：" + errorCode);

                            }
                            // Every failure ends the scan, which resets the button text and the
                            // scanning flag.
                            stopScan();
                        }

                        @Override
                        public void onScanResult(int callbackType, ScanResultCompat result) {
                            super.onScanResult(callbackType, result);
                            AppLog.verbose(result.toString());
                            // Single results append to the compatResults field, and the whole
                            // growing list is pushed to the adapter each time; with a MAC filter
                            // set, non-matching results are skipped but the list is still pushed.
                            ScanRecordCompat record = result.getScanRecord();
                            if (record != null) {
                                ScanRecord scanRecordData = toScanRecord(record.getBytes());
                                ScanResult x = new ScanResult(result.getDevice(), scanRecordData, result.getRssi(), result.getTimestampNanos());
                                String address = x.getDevice().getAddress();
                                if (TextUtils.isEmpty(filterMac)) {
                                    compatResults.add(x);
                                } else if (filterMac.contains(address.toUpperCase())) {
                                    compatResults.add(x);
                                }
                            }
                            deviceAdapter.update(compatResults); // 设置数据源
                        }
                    });
                    // Cleared before starting so results from an earlier run on this path are not
                    // shown again.
                    compatResults.clear();
                    scannerCompat.startScan();
                } else { // 使用系统BluetoothLeScanner
                    final BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (manager != null) {
                        final BluetoothAdapter adapter = manager.getAdapter();
                        // getBluetoothLeScanner returns null while Bluetooth is off. The resulting
                        // NullPointerException from startScan is caught below, which shows a toast
                        // and stops the scan.
                        leScanner = adapter.getBluetoothLeScanner();
                        //映射扫描设置
                        final ScanSettings settings = new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)//全速扫描
                                .setReportDelay(500)
                                .build();

                        // One platform ScanFilter per UUID in the list, or one on the single uuid
                        // otherwise.
                        final List<ScanFilter> filters = new ArrayList<>();
                        if (uuids != null && !uuids.isEmpty()) {
                            for (ParcelUuid item : uuids) {
                                final ScanFilter filter = new ScanFilter.Builder()
                                        .setServiceUuid(item)
                                        .build();
                                filters.add(filter);
                            }
                        } else {
                            final ScanFilter filter = new ScanFilter.Builder()
                                    .setServiceUuid(uuid)
                                    .build();
                            filters.add(filter);
                        }

                        if (scanCallback != null) {
                            // IllegalStateException and NullPointerException are both handled as
                            // Bluetooth not being ready: the user is asked to turn it on, and
                            // stopScan resets the state.
                            try {
                                //开启扫描
                                leScanner.startScan(filters, settings, scanCallback);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                ToastUtils.showToastResNoContext(R.string.start_bluetooth_please);
                                stopScan();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                ToastUtils.showToastResNoContext(R.string.start_bluetooth_please);
                                stopScan();
                            }
                        } else {
                            ToastUtils.showToastResNoContext(R.string.start_bluetooth_please);
                        }
                    } else {
                        // Shown when the Bluetooth system service cannot be obtained.
                        AlertDialogHelper.with(getActivity())
                                .setMessage("无法连接蓝牙，请您使用系统自带蓝牙功能连接设备。")
                                .show();
                    }
                }
            } else { //其余情况使用nordic方案进行适配
                // Settings report batches every 500 ms with hardware batching off, so results
                // arrive in legacyScanCallback.onBatchScanResults rather than one by one.
                final BluetoothLeScannerCompat scannerLegacy = BluetoothLeScannerCompat.getScanner();
                // 构建扫描方案
                final no.nordicsemi.android.support.v18.scanner.ScanSettings settings = new no.nordicsemi.android.support.v18.scanner.ScanSettings.Builder()
                        .setScanMode(2)
                        .setReportDelay(500)
                        .setUseHardwareBatchingIfSupported(false)
                        .build();
                // 设置搜索条件
                final List<no.nordicsemi.android.support.v18.scanner.ScanFilter> filters = new ArrayList<>();
                if (uuids != null && !uuids.isEmpty()) {
                    for (ParcelUuid item : uuids) {
                        filters.add(new no.nordicsemi.android.support.v18.scanner.ScanFilter.Builder()
                                .setServiceUuid(item)
                                .build());
                    }
                } else {
                    // Same fallback as the other paths: a single filter on uuid when no UUID list
                    // was given.
                    filters.add(new no.nordicsemi.android.support.v18.scanner.ScanFilter.Builder()
                            .setServiceUuid(uuid)
                            .build());
                }

                if (legacyScanCallback != null) {
                    try {
                        //开启扫描
                        scannerLegacy.startScan(filters, settings, legacyScanCallback);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        ToastUtils.showToastResNoContext(R.string.start_bluetooth_please);
                        stopScan();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        ToastUtils.showToastResNoContext(R.string.start_bluetooth_please);
                        stopScan();
                    }
                } else {
                    ToastUtils.showToastResNoContext(R.string.start_bluetooth_please);
                }
            }

            /**
             * Stops scanning after a pre-defined scan period.
             */
            mHandler.removeCallbacksAndMessages(null);
            // Removing all pending messages first means a rescan restarts the full 20 s window, so
            // an older timeout cannot cut it short.
            mHandler.postDelayed(() -> ScannerFragment.this.onScanTimeout(), SCAN_PERIOD_MILLIS);
        }
    }

    private void onScanTimeout() {
        // Does nothing if the scan already ended through a pick, a cancel or an error.
        if (scanning) {
            stopScan();
        }
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        // The flag makes repeated calls harmless, so onDestroyView, the timeout, item clicks and
        // failing starts can each call it.
        if (scanning) {
            actionButton.setText(R.string.scanner_action_scan);
            // On API 26+, the platform scanner and ScannerCompat are each stopped if they were
            // set, since either branch may have run.
            if (Build.VERSION.SDK_INT >= 26) {
                if (leScanner != null && scanCallback != null) {
                    // 关闭扫描
                    try {
                        leScanner.stopScan(scanCallback);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        ToastUtils.showToastResNoContext(R.string.start_bluetooth_please);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        ToastUtils.showToastResNoContext(R.string.start_bluetooth_please);
                    }
                }

                if (scannerCompat != null) {
                    // The callback is detached before stopping so no late result reaches the
                    // adapter.
                    scannerCompat.setScanCallback(null);
                    scannerCompat.stopScan();
                }
            } else { // 版本低于8.0
                // Stopped with the same callback instance that startScan passed in.
                BluetoothLeScannerCompat.getScanner().stopScan(legacyScanCallback);
            }
            // Cleared last, after the scanners are stopped, so a new startScan sees a finished
            // scan.
            scanning = false;
        }
    }

    private void loadBondedDevices() {
        // Uses the adapter obtained in onCreate; the set is handed straight to the list adapter.
        final Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        deviceAdapter.addBondedDevices(devices);
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    protected boolean isGpsEnabled() {
        // Returns false when the fragment is detached, when no LocationManager is available, or
        // when the GPS provider is off.
        FragmentActivity context = getActivity();
        if (context != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void showGpsDialog() {
        FragmentActivity context = getActivity();
        if (context != null) {
            // Not cancelable, so only the buttons close it; the positive button opens the system
            // location settings.
            new AlertDialog.Builder(context).setTitle(R.string.hint_title)
                    .setMessage(R.string.gps_notify_msg)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.button_positive, (dialog, which) -> onLocationSettingsConfirmed(dialog, which))
                    .setCancelable(false)
                    .show();
        } else {
            // Detached fragments cannot show a dialog, so a toast carries the message instead.
            ToastUtils.showToastResNoContext(R.string.gps_notify_msg_1);
        }
    }

    private void onLocationSettingsConfirmed(DialogInterface dialog, int which) {
        // scanRequestCode 3 tags the result returned when the settings screen closes.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), scanRequestCode);
    }

    /**
     * 当选择设备后触发的回调接口
     */
    public interface OnDeviceSelectedListener {

        /**
         * Called after the scan is stopped and the dialog dismissed; name is taken from the
         * DeviceItem as stored.
         */
        void onDeviceSelected(BluetoothDevice device, String name);

        /**
         * Called only from onCancel, never after a selection.
         */
        void onScanCancelled();
    }
}
