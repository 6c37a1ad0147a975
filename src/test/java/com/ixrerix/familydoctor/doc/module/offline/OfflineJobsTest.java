package com.ixrerix.familydoctor.doc.module.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StartApp.clickText;
import static testsupport.StartApp.dialogTexts;
import static testsupport.StartApp.idle;
import static testsupport.StartApp.nextStarted;
import static testsupport.StartApp.open;
import static testsupport.StartApp.texts;
import static testsupport.StartApp.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.BloodGlucose;
import com.ixrerix.familydoctor.doc.bean.BloodPressure;
import com.ixrerix.familydoctor.doc.dao.BloodGlucoseDao;
import com.ixrerix.familydoctor.doc.dao.BloodPressureDao;
import com.ixrerix.familydoctor.doc.module.offline.activity.bloodpressure.PressureConfirmActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.bloodpressure.ViewBloodPressureActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.jiacom.JiacomActivity;
import com.ixrerix.familydoctor.doc.bluetooth.profile.BleProfileActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.gls.YCGlucoseActivity;
import com.ixrerix.familydoctor.doc.bean.ChoiceConditionBean;
import com.ixrerix.familydoctor.doc.bean.ResidentInfoBean;
import com.ixrerix.familydoctor.doc.bean.SignContractInfoBean;
import com.ixrerix.familydoctor.doc.bean.VisitRecord;
import com.ixrerix.familydoctor.doc.bluetooth.bmp.jiacom.JiacomBPMActivity;
import com.ixrerix.familydoctor.doc.bluetooth.gls.BJYCGlucoseActivity;
import com.ixrerix.familydoctor.doc.bluetooth.gls.BJYCGlucoseRealTimeActivity;
import com.ixrerix.familydoctor.doc.bluetooth.gls.service.BluetoothLeService;
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao;
import com.ixrerix.familydoctor.doc.dao.ResidentInfoDao;
import com.ixrerix.familydoctor.doc.dao.SignContractInfoDao;
import com.ixrerix.familydoctor.doc.dao.VisitRecordDao;
import com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth.ConfirmActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth.ExeWebViewActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth.HtmlListActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth.ViewDataActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.AddCheckPeopleActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.OfflineDataActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.OfflineSignRecordActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.PeoPleInfoActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.PeoPleUpdateActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.PeopleAddActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import testsupport.StartApp;
import testsupport.TestServer;
import unnamed.BeanFactory;
import unnamed.UserSession;

/**
 * 离线与蓝牙：公卫表单存本地与上报、离线数据下载、离线签约的查人/列表/详情、蓝牙血压计与扫描
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
    private static final String TEAM = "玉兴家庭医生一团队";
    private static final String ID_CARD = "11010519491231002X";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** 像启动页那样先允许应用申请的权限，再从登录页登录 */
    private static void login() throws Exception {
        String[] requested = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app()).grantPermissions(requested);
        StartApp.login(StartApp.DOCTOR, StartApp.PASSWORD, 1, TEAM);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    private static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    private static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** J9 公卫表单：选表、填居民信息、页面保存后存入本地 VisitRecord */
    @Test
    public void j9_publicHealthFormSavedLocally() throws Exception {
        login();
        HtmlListActivity list = (HtmlListActivity) open(new Intent(app(), HtmlListActivity.class));
        View hypertension = row(list, R.id.rview, 21);
        hypertension.performClick();
        idle();
        ConfirmActivity confirm = (ConfirmActivity) open(nextStarted(ConfirmActivity.class));
        ((EditText) confirm.findViewById(R.id.et_resident_name)).setText("公卫测试");
        ((EditText) confirm.findViewById(R.id.et_cardNo)).setText(ID_CARD);
        ((EditText) confirm.findViewById(R.id.et_area)).setText("红塔区");
        confirm.findViewById(R.id.bt_confirm).performClick();
        Intent toWeb = nextStarted(ExeWebViewActivity.class);
        assertEquals("file:///android_asset/hypertensive_patients_service.html", toWeb.getStringExtra(ExeWebViewActivity.URL_KEY));
        ExeWebViewActivity web = (ExeWebViewActivity) open(toWeb);
        // 页面上的“保存”按钮调用 window.function.finishAndStartExeActivity(JSON)
        web.finishAndStartExeActivity("{\"systolic\":\"135\",\"diastolic\":\"85\"}");
        idle();
        assertTrue(dialogTexts().contains("确定保存数据到数据库？"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        List<VisitRecord> saved = BeanFactory.createInstanceWithContext(VisitRecordDao.class, app())
                .findPart1("select * from VisitRecord where uid=? and residentName=?", new String[]{UserSession.uid, "公卫测试"});
        assertEquals(1, saved.size());
        assertEquals(22, saved.get(0).position);
        assertTrue(saved.get(0).data.contains("135"));
        assertTrue(web.isFinishing());
    }

    /** J10 已存的公卫表单勾选后上报服务器 */
    @Test
    public void j10_savedFormUploaded() throws Exception {
        login();
        BeanFactory.createInstanceWithContext(VisitRecordDao.class, app()).insert(new VisitRecord(null, UserSession.uid, "{\"weight\":\"60\"}",
                "上报测试", ID_CARD, "红塔区", 0, now(), "diabetesService", 0, 19));
        ViewDataActivity view = (ViewDataActivity) open(new Intent(app(), ViewDataActivity.class));
        waitUntil(() -> texts(view).contains("上报测试"), 10000, view);
        row(view, R.id.mRecyclerview, 0).performClick();
        idle();
        view.findViewById(R.id.bt_sc).performClick();
        waitUntil(() -> dialogTexts().contains("上传成功!"), 20000, view);
        List<VisitRecord> rows = BeanFactory.createInstanceWithContext(VisitRecordDao.class, app())
                .findPart1("select * from VisitRecord where residentName=?", new String[]{"上报测试"});
        assertEquals(1, rows.get(0).isUpload);
    }

    /** J11 下载证件类型供离线使用 */
    @Test
    public void j11_certificateTypesDownloaded() throws Exception {
        login();
        OfflineDataActivity offline = (OfflineDataActivity) open(new Intent(app(), OfflineDataActivity.class));
        offline.findViewById(R.id.ll_choice_condition).performClick();
        ChoiceConditionDao dao = BeanFactory.createInstanceWithContext(ChoiceConditionDao.class, app());
        waitUntil(() -> dao.getById("type", 0) != null, 20000, offline);
        ChoiceConditionBean types = dao.getById("type", 0);
        assertTrue(types.data, types.data.contains("身份证"));
    }

    /** J12 查人：本地没有的证件号提示添加人员并打开添加页面 */
    @Test
    public void j12_unknownPersonGoesToAdd() throws Exception {
        AddCheckPeopleActivity check = (AddCheckPeopleActivity) open(new Intent(app(), AddCheckPeopleActivity.class));
        ((EditText) check.findViewById(R.id.id_name)).setText("查人测试");
        ((EditText) check.findViewById(R.id.id_number)).setText(ID_CARD);
        check.findViewById(R.id.check_add_people).performClick();
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("该人员不在系统中，是否跳转到添加人员界面？"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent add = nextStarted(PeopleAddActivity.class);
        assertEquals(ID_CARD, add.getStringExtra("ID_CARD"));
    }

    /** J12 规则：证件号少于 6 位不查询 */
    @Test
    public void j12_shortNumberRejected() throws Exception {
        AddCheckPeopleActivity check = (AddCheckPeopleActivity) open(new Intent(app(), AddCheckPeopleActivity.class));
        ((EditText) check.findViewById(R.id.id_name)).setText("查人测试");
        ((EditText) check.findViewById(R.id.id_number)).setText("123");
        check.findViewById(R.id.check_add_people).performClick();
        idle();
        assertEquals(check.getString(R.string.error_field_idnumber), String.valueOf(((EditText) check.findViewById(R.id.id_number)).getError()));
        assertTrue(dialogTexts().isEmpty());
    }

    /** J15/J17 离线签约记录：列表显示本地签约，打开详情再进入修改居民信息 */
    @Test
    public void j15_signRecordListedAndOpened() throws Exception {
        login();
        BeanFactory.createInstanceWithContext(ResidentInfoDao.class, app()).insert(new ResidentInfoBean(UserSession.uid, "签约测试", "身份证", ID_CARD,
                2, "1949-12-31", "汉族", "红塔区", "13900000000", "", "", "", "", "", "", now(), 0));
        SignContractInfoBean sign = new SignContractInfoBean();
        sign.uid = UserSession.uid;
        sign.residentName = "签约测试";
        sign.residentIdCard = ID_CARD;
        sign.servicePackage = "基础服务包";
        sign.signTime = now();
        BeanFactory.createInstanceWithContext(SignContractInfoDao.class, app()).insert(sign);
        OfflineSignRecordActivity records = (OfflineSignRecordActivity) open(new Intent(app(), OfflineSignRecordActivity.class));
        waitUntil(() -> texts(records).contains("签约测试"), 10000, records);
        clickText(records, "签约测试");
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        String shown = ((TextView) info.findViewById(R.id.tv_offline_people_info)).getText().toString();
        assertTrue(shown, shown.contains("服务包：基础服务包") && shown.contains("联系电话：13900000000"));
        info.findViewById(R.id.bt_update_people).performClick();
        Intent update = nextStarted(PeoPleUpdateActivity.class);
        assertEquals("签约测试", ((ResidentInfoBean) update.getParcelableExtra("residentBean")).residentName);
    }

    // ---- 蓝牙 ----

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private static byte[] hex(String frame) {
        String[] parts = frame.split("-");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        return bytes;
    }

    /** J4 扫描：列出广播的蓝牙设备，点选后开始连接 */
    /** 血压计（服务 FFF0，写 FFF1，通知 FFF2）连上页面选中的设备 */
    private static final class Cuff {
        BluetoothGatt gatt;
        ShadowBluetoothGatt shadow;
        BluetoothGattCallback link;
        BluetoothGattCharacteristic notify;

        Cuff(BleProfileActivity screen, String mac) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
            screen.onDeviceSelected(device, "BPM");
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            shadow = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = characteristic(service, "0000fff1-0000-1000-8000-00805f9b34fb",
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
            notify = characteristic(service, "0000fff2-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(write);
            shadow.allowCharacteristicNotification(notify);
            link = shadow.getGattCallback();
            link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            idle();
        }

        void send(String frame) {
            notify.setValue(hex(frame));
            link.onCharacteristicChanged(gatt, notify);
            idle();
        }
    }

    // 结果帧：收缩压 0x78=120，舒张压 0x50=80，脉率 0x48=72
    private static final String RESULT_FRAME = "FF-01-01-00-00-00-01-00-00-00-78-50-48-18-0C-0A-1E-00-00-00-00-00-00-FE";

    /** J1 血压计测量：连接后开始测量，收到结果帧，提交到服务器 */
    /** J5 离线血压：填居民信息，测量后存入本地血压记录 */
    @Test
    public void j5_offlineCuffReadingSaved() throws Exception {
        login();
        PressureConfirmActivity confirm = (PressureConfirmActivity) open(new Intent(app(), PressureConfirmActivity.class));
        ((EditText) confirm.findViewById(R.id.et_resident_name)).setText("离线血压");
        ((EditText) confirm.findViewById(R.id.et_cardNo)).setText(ID_CARD);
        ((EditText) confirm.findViewById(R.id.et_area)).setText("红塔区");
        confirm.findViewById(R.id.bt_confirm).performClick();
        JiacomActivity bpm = (JiacomActivity) open(nextStarted(JiacomActivity.class));
        Cuff cuff = new Cuff(bpm, "00:11:22:33:44:88");
        cuff.send(RESULT_FRAME);
        bpm.findViewById(R.id.action_commit).performClick();
        idle();
        List<BloodPressure> saved = BeanFactory.createInstanceWithContext(BloodPressureDao.class, app())
                .findPart("uid=? and residentName=?", new String[]{UserSession.uid, "离线血压"});
        assertEquals(1, saved.size());
        assertEquals(ID_CARD, saved.get(0).cardNo);
        assertTrue(saved.get(0).data, saved.get(0).data.contains("\"systolic\":120"));
    }

    /** J2 实时血糖：绑定蓝牙服务连接血糖仪，收到 0x2A18 测量值后回传给表单 */
    @Test
    public void j2_realTimeGlucoseReturned() throws Exception {
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothLeService.class), service.onBind(null));
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        BJYCGlucoseRealTimeActivity.Companion.startActivityForResult(form, "1001", 101);
        // 页面用自己的 Toolbar（BaseActivity.initToolbar），清单里应为 AppTheme.NoActionBar
        ActivityController<BJYCGlucoseRealTimeActivity> controller = Robolectric.buildActivity(BJYCGlucoseRealTimeActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        BJYCGlucoseRealTimeActivity meter = controller.setup().get();
        idle();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        meter.onDeviceSelected(device, "BJYC");
        idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService gls = new BluetoothGattService(UUID.fromString("00001808-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = characteristic(gls, "00002a18-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        shadowOf(gatt).addDiscoverableService(gls);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        BluetoothGattCallback link = shadowOf(gatt).getGattCallback();
        link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertTrue(texts(meter).contains(meter.getString(R.string.bluetooth_connected)));
        // flags 06（浓度+类型，mol/L），序号 7，浓度 SFLOAT 0.0056
        measurement.setValue(hex("06-07-00-E8-07-06-01-08-1E-00-38-C0-11"));
        link.onCharacteristicChanged(gatt, measurement);
        idle();
        meter.findViewById(R.id.action_commit).performClick();
        idle();
        assertEquals(101, shadowOf(meter).getResultCode());
        String json = shadowOf(meter).getResultIntent().getStringExtra("BJYC_GLUCOSE_DATA");
        assertTrue(json, json.contains("\"unit\":1") && json.contains("glucoseConcentration"));
    }

    /** J1 规则：没有完整读数时提交提示暂无数据 */
    @Test
    public void j1_commitWithoutReading() throws Exception {
        JiacomBPMActivity bpm = (JiacomBPMActivity) open(new Intent(app(), JiacomBPMActivity.class).putExtra("RESIDENT_ID", "1001"));
        bpm.findViewById(R.id.action_commit).performClick();
        idle();
        assertTrue(dialogTexts().contains("暂无数据"));
    }

    /** J7 离线血压记录：列表显示本地记录，长按删除 */
    @Test
    public void j7_pressureRecordDeleted() throws Exception {
        login();
        BloodPressureDao dao = BeanFactory.createInstanceWithContext(BloodPressureDao.class, app());
        dao.insert(new BloodPressure(null, UserSession.uid, "血压测试", ID_CARD, "红塔区", "{\"systolic\":120}", 0, now()));
        ViewBloodPressureActivity list = (ViewBloodPressureActivity) open(new Intent(app(), ViewBloodPressureActivity.class));
        waitUntil(() -> texts(list).contains("血压测试"), 10000, list);
        row(list, R.id.recyclerView, 0).performLongClick();
        idle();
        assertTrue(dialogTexts().contains("请选择要执行的操作！"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogTexts().contains("确认删除此条记录？"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dao.findPart("residentName=?", new String[]{"血压测试"}).size());
    }

    /** 血糖仪（服务 0x1808，测量值 0x2A18，记录访问控制点 0x2A52）连上页面选中的设备 */
    private static final class GlucoseMeter {
        BluetoothGatt gatt;
        ShadowBluetoothGatt shadow;
        BluetoothGattCallback link;
        BluetoothGattCharacteristic measurement, racp;

        GlucoseMeter(BleProfileActivity screen, String mac) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
            screen.onDeviceSelected(device, "Glucose");
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            shadow = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("00001808-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            measurement = characteristic(service, "00002a18-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            racp = characteristic(service, "00002a52-0000-1000-8000-00805f9b34fb",
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(measurement);
            shadow.allowCharacteristicNotification(racp);
            link = shadow.getGattCallback();
            link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            idle();
        }

        /** 应答“报告最后一条记录”：序号为 seq 的一条测量值，然后 RACP 成功 */
        void answerLastRecord(int seq) {
            assertEquals("0106", toHex(shadow.getLatestWrittenBytes()));
            measurement.setValue(hex(String.format(GLUCOSE_FRAME, seq & 0xFF, seq >> 8)));
            link.onCharacteristicChanged(gatt, measurement);
            racp.setValue(hex("06-00-01-01"));
            link.onCharacteristicChanged(gatt, racp);
            idle();
        }
    }

    // 0x2A18：flags 06（浓度+类型，mol/L），序号，2024-06-01 08:30:00，浓度 SFLOAT 0.0056，类型 1 位置 1
    private static final String GLUCOSE_FRAME = "06-%02X-%02X-E8-07-06-01-08-1E-00-38-C0-11";

    /** J6 血糖仪：连接后读最后一条记录，确认后存入本地 BloodGlucose */
    @Test
    public void j6_meterRecordSavedLocally() throws Exception {
        login();
        Intent start = new Intent(app(), YCGlucoseActivity.class).putExtra("RESIDENTNAME", "血糖测试").putExtra("CARDNO", ID_CARD).putExtra("AREA", "红塔区");
        YCGlucoseActivity screen = (YCGlucoseActivity) open(start);
        GlucoseMeter meter = new GlucoseMeter(screen, "00:11:22:33:44:77");
        screen.findViewById(R.id.action_last).performClick();
        idle();
        meter.answerLastRecord(7);
        screen.findViewById(R.id.action_commit).performClick();
        idle();
        assertTrue(dialogTexts().contains("确定保存数据到本地？"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        List<BloodGlucose> saved = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, app())
                .findPart1("select * from BloodGlucose where uid=? and cardNo=?", new String[]{UserSession.uid, ID_CARD});
        assertEquals(1, saved.size());
        assertEquals("血糖测试", saved.get(0).residentName);
        assertTrue(saved.get(0).data, saved.get(0).data.contains("\"sequenceNumber\":7"));
    }

    /** J3 血糖仪记录上传：读最后一条记录，提交到服务器 */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
