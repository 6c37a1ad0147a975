/*
 * Tests offline and Bluetooth screens under Robolectric: public-health forms saved to the local
 * VisitRecord and uploaded, offline data downloads, the offline signing flow (lookup,
 * registration, contract, record list, detail, edit), local pressure and glucose record lists, and
 * BLE cuff, glucose meter and scanner flows. Local rows are seeded and checked directly through
 * DAOs made by BeanFactory. Screens are opened either by intent or by their own start methods, and
 * nextStarted or nextForResult picks up the intent to follow. Cuff and GlucoseMeter fake a
 * connected GATT device through Robolectric shadows and push characteristic values into the
 * screen's callback. Their disconnect actions collect in a static list that runs after each test.
 */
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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.ixrerix.familydoctor.doc.bluetooth.gls.GlucoseActivity;
import com.ixrerix.familydoctor.doc.bluetooth.scanner.FilterSettingFragment;
import com.ixrerix.familydoctor.doc.bluetooth.scanner.ScannerFragment;
import com.ixrerix.familydoctor.doc.module.offline.activity.bloodglucose.GlucoseConfirmActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.bloodglucose.UpdateGlucoseActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.bloodglucose.ViewBloodGlucoseActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.ServicePackActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.SignTheContractActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.SignTheContractUpdateActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity;
import com.kernal.passportreader.sdk.CameraActivity;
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

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import testsupport.StartApp;
import testsupport.TestServer;
import unnamed.BeanFactory;
import unnamed.DeviceItem;
import unnamed.GlucoseAdapter;
import unnamed.UserSession;

/**
 * 离线与蓝牙：公卫表单存本地与上报、离线数据下载、离线签约的查人/列表/详情、蓝牙血压计与扫描
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
    /**
     * Team name chosen at login. The login helper picks it, together with role index 1, from the
     * team list.
     */
    private static final String TEAM = "玉兴家庭医生一团队";
    /**
     * One certificate number shared by seeded rows and filled-in forms, so that the lookups by
     * card in several tests match.
     */
    private static final String ID_CARD = "11010519491231002X";

    @BeforeClass
    public static void server() throws Exception {
        // Starts the shared server once for the class. Uploads, downloads and login all talk to
        // it.
        TestServer.start();
    }

    /**
     * Robolectric creates the Application anew for each test, so this is looked up on every call
     * rather than cached.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** 像启动页那样先允许应用申请的权限，再从登录页登录 */
    private static void login() throws Exception {
        // Reads the permissions the manifest requests (GET_PERMISSIONS fills requestedPermissions)
        // so that exactly those are granted.
        String[] requested = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app()).grantPermissions(requested);
        // Logs in as the shared doctor account with role index 1 and the team above. This sets
        // UserSession.uid, which the seeded rows and queries use.
        StartApp.login(StartApp.DOCTOR, StartApp.PASSWORD, 1, TEAM);
    }

    private static String now() {
        // Same "yyyy-MM-dd HH:mm:ss" text form that the seeded beans carry as their time field.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Presses a button of the newest dialog, whether it is a support or a platform AlertDialog.
     * Any other dialog type fails with a ClassCastException, and a missing dialog fails with a
     * NullPointerException.
     */
    private static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // The button's listener often posts work, such as a database write or opening a second
        // dialog. Idling runs it before the caller asserts.
        idle();
    }

    /**
     * Returns the item view at an adapter position. Under Robolectric a RecyclerView has no size
     * and binds no rows until it is measured and laid out, so this forces a 1080x1920 layout.
     */
    private static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // scrollToPosition only takes effect on the next layout pass, so the measure and layout
        // are repeated. Position 21 in j9, for example, only gets a view holder after this second
        // pass.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition returns null for a position that is still not laid out,
        // and that surfaces here as a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 点对话框里写着 text 的按钮或文字 */
    private static void clickInDialog(String text) {
        // Searches the whole decor view of the newest dialog, so both dialog buttons and plain
        // text items can be matched.
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        idle();
    }

    /**
     * Depth-first search for the first TextView (buttons included) whose text equals the given
     * text exactly. It returns performClick's result, which is false when the view has no click
     * listener, so the search then carries on to later matches.
     */
    private static boolean clickIn(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) if (clickIn(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** 一张小图片（证件照、签名） */
    private static String picture(String name) throws Exception {
        // Writes a 40x30 PNG into the app's files directory and returns its path. Reusing a name
        // overwrites the earlier file.
        File file = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** 只有“我的”页隐藏了入口的页面，用它们自己的 start 方法从一个页面打开 */
    private static Activity from() {
        // A bare, set-up activity that serves only as the context for the screens' static start
        // methods. Their intent is then taken with nextStarted.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** J9 公卫表单：选表、填居民信息、页面保存后存入本地 VisitRecord */
    @Test
    public void j9_publicHealthFormSavedLocally() throws Exception {
        login();
        HtmlListActivity list = (HtmlListActivity) open(new Intent(app(), HtmlListActivity.class));
        // Row index 21 of the form list. The saved record later carries position 22, one more than
        // the row index.
        View hypertension = row(list, R.id.rview, 21);
        hypertension.performClick();
        idle();
        ConfirmActivity confirm = (ConfirmActivity) open(nextStarted(ConfirmActivity.class));
        ((EditText) confirm.findViewById(R.id.et_resident_name)).setText("公卫测试");
        ((EditText) confirm.findViewById(R.id.et_cardNo)).setText(ID_CARD);
        ((EditText) confirm.findViewById(R.id.et_area)).setText("红塔区");
        confirm.findViewById(R.id.bt_confirm).performClick();
        // The confirm button must start ExeWebViewActivity. Its URL extra names the bundled asset
        // page for the chosen form.
        Intent toWeb = nextStarted(ExeWebViewActivity.class);
        assertEquals("file:///android_asset/hypertensive_patients_service.html", toWeb.getStringExtra(ExeWebViewActivity.URL_KEY));
        ExeWebViewActivity web = (ExeWebViewActivity) open(toWeb);
        // 页面上的“保存”按钮调用 window.function.finishAndStartExeActivity(JSON)
        web.finishAndStartExeActivity("{\"systolic\":\"135\",\"diastolic\":\"85\"}");
        idle();
        assertTrue(dialogTexts().contains("确定保存数据到数据库？"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Queries by uid and resident name, so only the row this test saved is counted.
        List<VisitRecord> saved = BeanFactory.createInstanceWithContext(VisitRecordDao.class, app())
                .findPart1("select * from VisitRecord where uid=? and residentName=?", new String[]{UserSession.uid, "公卫测试"});
        assertEquals(1, saved.size());
        // 22 is the stored form position for list row 21.
        assertEquals(22, saved.get(0).position);
        assertTrue(saved.get(0).data.contains("135"));
        // Saving also finishes the web screen.
        assertTrue(web.isFinishing());
    }

    /** J10 已存的公卫表单勾选后上报服务器 */
    @Test
    public void j10_savedFormUploaded() throws Exception {
        login();
        // Seeds one saved diabetes-service form for the logged-in uid, so that the list has a row
        // to select.
        BeanFactory.createInstanceWithContext(VisitRecordDao.class, app()).insert(new VisitRecord(null, UserSession.uid, "{\"weight\":\"60\"}",
                "上报测试", ID_CARD, "红塔区", 0, now(), "diabetesService", 0, 19));
        ViewDataActivity view = (ViewDataActivity) open(new Intent(app(), ViewDataActivity.class));
        // The list loads from the database off the main thread. This polls up to 10 seconds until
        // the resident name appears in the screen's texts.
        waitUntil(() -> texts(view).contains("上报测试"), 10000, view);
        // Clicking the row selects it for upload. Without a selection, bt_sc would have nothing to
        // send.
        row(view, R.id.mRecyclerview, 0).performClick();
        idle();
        view.findViewById(R.id.bt_sc).performClick();
        // Upload goes to the server, so the wait is longer. It lasts up to 20 seconds for the
        // success dialog.
        waitUntil(() -> dialogTexts().contains("上传成功!"), 20000, view);
        List<VisitRecord> rows = BeanFactory.createInstanceWithContext(VisitRecordDao.class, app())
                .findPart1("select * from VisitRecord where residentName=?", new String[]{"上报测试"});
        // After a successful upload the row's isUpload flag is set to 1.
        assertEquals(1, rows.get(0).isUpload);
    }

    /** J11 下载证件类型供离线使用 */
    @Test
    public void j11_certificateTypesDownloaded() throws Exception {
        login();
        OfflineDataActivity offline = (OfflineDataActivity) open(new Intent(app(), OfflineDataActivity.class));
        // Starts the download of the choice conditions from the server into the local
        // ChoiceCondition table.
        offline.findViewById(R.id.ll_choice_condition).performClick();
        ChoiceConditionDao dao = BeanFactory.createInstanceWithContext(ChoiceConditionDao.class, app());
        // The certificate-type list is stored under the row with type 0. Until the download
        // finishes, getById returns null.
        waitUntil(() -> dao.getById("type", 0) != null, 20000, offline);
        ChoiceConditionBean types = dao.getById("type", 0);
        // The assertion message is the stored JSON, so a failure shows what was actually
        // downloaded.
        assertTrue(types.data, types.data.contains("身份证"));
    }

    /** J12 查人：本地没有的证件号提示添加人员并打开添加页面 */
    @Test
    public void j12_unknownPersonGoesToAdd() throws Exception {
        // No login is needed here. The lookup runs against local data only and never reaches the
        // server.
        AddCheckPeopleActivity check = (AddCheckPeopleActivity) open(new Intent(app(), AddCheckPeopleActivity.class));
        ((EditText) check.findViewById(R.id.id_name)).setText("查人测试");
        ((EditText) check.findViewById(R.id.id_number)).setText(ID_CARD);
        check.findViewById(R.id.check_add_people).performClick();
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("该人员不在系统中，是否跳转到添加人员界面？"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent add = nextStarted(PeopleAddActivity.class);
        assertEquals(ID_CARD, add.getStringExtra("ID_CARD"));
        // The add screen receives both the number and the certificate code of the ID-card type.
        assertEquals("Parameter.Certificate.IDCard", add.getStringExtra("CERTIFICATE_CODE"));
    }

    /** J12 规则：证件号少于 6 位不查询 */
    @Test
    public void j12_shortNumberRejected() throws Exception {
        AddCheckPeopleActivity check = (AddCheckPeopleActivity) open(new Intent(app(), AddCheckPeopleActivity.class));
        ((EditText) check.findViewById(R.id.id_name)).setText("查人测试");
        ((EditText) check.findViewById(R.id.id_number)).setText("123");
        check.findViewById(R.id.check_add_people).performClick();
        idle();
        // The length check puts error_field_idnumber on the number field. No dialog appearing
        // proves that no lookup ran.
        assertEquals(check.getString(R.string.error_field_idnumber), String.valueOf(((EditText) check.findViewById(R.id.id_number)).getError()));
        assertTrue(dialogTexts().isEmpty());
    }

    /** J15/J17 离线签约记录：列表显示本地签约，打开详情，修改居民电话后详情随之更新 */
    @Test
    public void j15_j17_signRecordOpenedAndResidentEdited() throws Exception {
        login();
        // Seeds a resident and a contract with the same card number. The detail screen joins them,
        // showing the package from the contract and the phone from the resident.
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
        // Clicks the first view whose text is the resident's name, which opens that contract's
        // detail.
        clickText(records, "签约测试");
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        String shown = ((TextView) info.findViewById(R.id.tv_offline_people_info)).getText().toString();
        assertTrue(shown, shown.contains("服务包：基础服务包") && shown.contains("联系电话：13900000000"));
        info.findViewById(R.id.bt_update_people).performClick();
        PeoPleUpdateActivity update = (PeoPleUpdateActivity) open(nextStarted(PeoPleUpdateActivity.class));
        ((EditText) update.findViewById(R.id.et_update_people_phone)).setText("13911112222");
        update.findViewById(R.id.bt_update_people).performClick();
        idle();
        // The edit is stored by updating the resident found through certificateNumber.
        assertEquals("13911112222", BeanFactory.createInstanceWithContext(ResidentInfoDao.class, app()).getById("certificateNumber", ID_CARD).phone);
        // Re-reads the detail screen that is still open. It must have refreshed its text after the
        // edit returned.
        shown = ((TextView) info.findViewById(R.id.tv_offline_people_info)).getText().toString();
        assertTrue(shown, shown.contains("联系电话：13911112222"));
    }

    /** J17 规则：修改居民时姓名为空不保存 */
    @Test
    public void j17_emptyNameRejected() throws Exception {
        // Built by hand with uid "1" and passed as a Parcelable extra. This test needs no login or
        // seeded rows.
        ResidentInfoBean resident = new ResidentInfoBean("1", "改名测试", "身份证", "530402196001010015", 1, "1960-01-01", "汉族", "红塔区", "13900000001", "", "", "", "", "", "", now(), 0);
        PeoPleUpdateActivity update = (PeoPleUpdateActivity) open(new Intent(app(), PeoPleUpdateActivity.class).putExtra("residentBean", resident).putExtra("signBean", new SignContractInfoBean()));
        ((EditText) update.findViewById(R.id.et_update_people_name)).setText("");
        update.findViewById(R.id.bt_update_people).performClick();
        idle();
        assertTrue(texts(update).toString(), texts(update).contains("请输入姓名"));
        // The screen stays open after the empty-name check.
        assertFalse(update.isFinishing());
    }

    /** J13 添加居民：带证件照，选出生日期和民族、填电话住址后存入本地 ResidentInfo，再问是否签约 */
    @Test
    public void j13_residentRegistered() throws Exception {
        login();
        // Seeds the nation list that the picker shows. Item 1 in the JSON is the nation expected
        // after picking list position 1.
        BeanFactory.createInstanceWithContext(ChoiceConditionDao.class, app()).insert(new ChoiceConditionBean("[{\"id\":1,\"name\":\"汉族\"},{\"id\":2,\"name\":\"彝族\"}]", 1, 1));
        // The trailing null is the last argument of start. The photo path comes from a freshly
        // written PNG.
        PeopleAddActivity.start(from(), "新居民", "530402198802020025", "身份证", "Parameter.Certificate.IDCard", picture("idcard.png"), null);
        PeopleAddActivity add = (PeopleAddActivity) open(nextStarted(PeopleAddActivity.class));
        // the ID card gives the birth date and the sex
        assertEquals("1988-02-02", ((TextView) add.findViewById(R.id.date_of_birth)).getText().toString());
        add.findViewById(R.id.tv_nation).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        ((EditText) add.findViewById(R.id.et_people_phone)).setText("13900000002");
        ((EditText) add.findViewById(R.id.et_people__address)).setText("红塔区玉兴路");
        add.findViewById(R.id.bt_add_people).performClick();
        waitUntil(() -> dialogTexts().contains("保存成功，是否打开签约！"), 20000, add);
        // Looks the new resident up by certificate number, the same key the detail edit uses.
        ResidentInfoBean saved = BeanFactory.createInstanceWithContext(ResidentInfoDao.class, app()).getById("certificateNumber", "530402198802020025");
        assertEquals("新居民", saved.residentName);
        assertEquals("彝族", saved.nation);
        assertEquals("13900000002", saved.phone);
        assertEquals("1988-02-02", saved.birthday);
        assertEquals(2, saved.sex);
        assertNotNull(saved.idCardPhoto);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive answer opens the contract screen with the saved resident as the "bean"
        // Parcelable extra.
        assertEquals("新居民", ((ResidentInfoBean) nextStarted(SignTheContractActivity.class).getParcelableExtra("bean")).residentName);
    }

    /** J14 离线签约：选服务包、医生和居民签名，确认费用后存入本地 SignContractInfo；不重签而修改签约时签名保留 */
    @Test
    public void j14_contractSigned() throws Exception {
        login();
        // Seeds one service package with a total charge and one fee way. The package list screen
        // reads it locally.
        BeanFactory.createInstanceWithContext(ChoiceConditionDao.class, app()).insert(new ChoiceConditionBean(
                "[{\"id\":7,\"packageName\":\"老年人服务包\",\"charge\":120,\"packagePrices\":[{\"feeWayId\":302,\"feeWayName\":\"个人自付\",\"feeWayCharge\":20}]}]", 5, 1));
        ResidentInfoBean resident = new ResidentInfoBean(UserSession.uid, "签约新居民", "身份证", "530402195505050017", 1, "1955-05-05", "汉族", "红塔区", "13900000003", "", "", "", "", "", "", now(), 0);
        SignTheContractActivity.start(from(), resident);
        SignTheContractActivity sign = (SignTheContractActivity) open(nextStarted(SignTheContractActivity.class));
        // Presses confirm before a package is chosen, to hit the "please choose a package" check
        // first.
        sign.findViewById(R.id.affirm).performClick();
        idle();
        assertTrue(texts(sign).contains("请选择服务包"));
        sign.findViewById(R.id.select_package).performClick();
        ServicePackActivity packs = (ServicePackActivity) open(nextStarted(ServicePackActivity.class));
        ListView list = packs.findViewById(R.id.lv_service_pack);
        // Builds row 0 through the adapter, because a ListView in an activity that has not been
        // laid out has no child views to click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_watch_pack_info).performClick();
        idle();
        assertTrue(packs.isFinishing());
        assertTrue(texts(sign).toString(), texts(sign).contains("老年人服务包"));
        // Each signature image starts SignNameActivity for a result. The test answers with
        // RESULT_OK and a PNG path under SignNameActivity.getFileName(), for the doctor's
        // signature first and then the resident's.
        for (int view : new int[]{R.id.img_doctor_sign, R.id.img_person_sign}) {
            sign.findViewById(view).performClick();
            ShadowActivity.IntentForResult pad = StartApp.nextForResult(shadowOf(sign), SignNameActivity.class);
            shadowOf(sign).receiveResult(pad.intent, Activity.RESULT_OK, new Intent().putExtra(SignNameActivity.getFileName(), picture("sign" + view + ".png")));
        }
        sign.findViewById(R.id.affirm).performClick();
        idle();
        // Accepts the fee confirmation dialog that confirm shows once everything is filled in.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> dialogTexts().contains("签约成功！！"), 20000, sign);
        SignContractInfoBean saved = BeanFactory.createInstanceWithContext(SignContractInfoDao.class, app()).getById("residentIdCard", "530402195505050017");
        assertEquals("老年人服务包", saved.servicePackage);
        assertNotNull(saved.doctorSignature);
        assertNotNull(saved.residentSignature);
        // changing the contract without signing again keeps both signatures
        String doctorSignature = saved.doctorSignature, residentSignature = saved.residentSignature;
        // Opens the edit screen with the resident and the stored contract. No new signatures are
        // supplied.
        SignTheContractUpdateActivity.Companion.start5(from(), resident, saved);
        SignTheContractUpdateActivity update = (SignTheContractUpdateActivity) open(nextStarted(SignTheContractUpdateActivity.class));
        update.findViewById(R.id.bt_update_sign).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The edit screen finishes once its save completes. Polling isFinishing waits up to 20
        // seconds for that.
        waitUntil(update::isFinishing, 20000, update);
        SignContractInfoBean changed = BeanFactory.createInstanceWithContext(SignContractInfoDao.class, app()).getById("residentIdCard", "530402195505050017");
        assertEquals(doctorSignature, changed.doctorSignature);
        assertEquals(residentSignature, changed.residentSignature);
    }

    /** J16 扫描身份证：证件识别 SDK 不可用时，页面把它的提示显示出来，不填任何字段 */
    @Test
    public void j16_idCardScanRefused() throws Exception {
        // Grants every permission so the scanner button goes straight to the camera screen.
        StartApp.grantAll();
        PressureConfirmActivity confirm = (PressureConfirmActivity) open(new Intent(app(), PressureConfirmActivity.class));
        confirm.findViewById(R.id.iv_scanner).performClick();
        idle();
        ShadowActivity.IntentForResult scan = StartApp.nextForResult(shadowOf(confirm), CameraActivity.class);
        // Actually runs the camera activity from the captured intent, so that it sets its own
        // result code and result intent.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, scan.intent).setup().get();
        // Robolectric does not pass results between activities on its own, so the camera's result
        // is handed back to the confirm screen by hand.
        shadowOf(confirm).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(CameraActivity.NOT_AVAILABLE));
        assertEquals("", ((EditText) confirm.findViewById(R.id.et_cardNo)).getText().toString());
    }

    /** J8 离线血糖记录：按姓名搜索，长按修改姓名，列表刷新 */
    @Test
    public void j8_glucoseRecordSearchedAndEdited() throws Exception {
        login();
        BloodGlucoseDao dao = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, app());
        // Two records for different residents, so that the search is seen to filter one out.
        dao.insert(new BloodGlucose(null, UserSession.uid, "血糖记录", ID_CARD, "红塔区", "{}", 0, now()));
        dao.insert(new BloodGlucose(null, UserSession.uid, "其他居民", "530402195003120018", "红塔区", "{}", 0, now()));
        ViewBloodGlucoseActivity list = (ViewBloodGlucoseActivity) open(new Intent(app(), ViewBloodGlucoseActivity.class));
        waitUntil(() -> texts(list).contains("其他居民"), 10000, list);
        // The 0 second argument comes with the "血糖" keyword, which matches only the first record's
        // name.
        list.OnSearchClick("血糖", 0); // 搜索框按姓名查找
        waitUntil(() -> !texts(list).contains("其他居民"), 10000, list);
        row(list, R.id.recyclerView, 0).performLongClick();
        idle();
        // In this screen's action dialog the negative button is the edit choice.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // 修改
        ShadowActivity.IntentForResult edit = StartApp.nextForResult(shadowOf(list), UpdateGlucoseActivity.class);
        UpdateGlucoseActivity update = (UpdateGlucoseActivity) open(edit.intent);
        ((EditText) update.findViewById(R.id.et_nm)).setText("血糖改名");
        update.findViewById(R.id.bt_update_info).performClick();
        idle();
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Hands the edit screen's result code back to the list by hand. This makes the list reload
        // and show the new name.
        shadowOf(list).receiveResult(edit.intent, shadowOf(update).getResultCode(), null);
        waitUntil(() -> texts(list).contains("血糖改名"), 10000, list);
        // Exactly one row carries the new name, so the edit updated the row in place and did not
        // insert a copy.
        assertEquals(1, dao.findPart("residentName=?", new String[]{"血糖改名"}).size());
    }

    /** 点显示着的工具栏（common_toolbar）上的一项：添加打开添加流程，搜索打开搜索框，全选勾选各行 */
    private static void toolbarItems(Activity list, int add, Class<?> addScreen, int recyclerId) throws Exception {
        // Works on the list screen's own toolbar (common_toolbar), so menu items are triggered
        // through its Menu rather than the activity's options menu.
        Toolbar toolbar = list.findViewById(R.id.common_toolbar);
        toolbar.getMenu().performIdentifierAction(add, 0);
        nextStarted(addScreen);
        // The pause has to exceed one second. A search tap 1000 ms or less after the add tap would
        // be dropped and no search dialog would appear.
        Thread.sleep(1100); // 一秒内再点会被忽略
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        idle();
        // The search dialog fragment is found by its tag. If the search tap was ignored this is
        // null, and the later setText fails.
        DialogFragment search = (DialogFragment) ((AppCompatActivity) list).getSupportFragmentManager().findFragmentByTag("SearchResidentFragment");
        if (recyclerId != 0) { // 离线签约记录没有全选
            waitUntil(() -> texts(list).contains("工具栏测试"), 10000, list);
            toolbar.getMenu().performIdentifierAction(R.id.it_qx, 0);
            idle();
            // After select-all, row 0's checkbox must be checked. The row helper forces the layout
            // so that the checkbox view exists.
            assertTrue(((CheckBox) row(list, recyclerId, 0).findViewById(R.id.ck_box)).isChecked());
        }
        // 查无此人：提示找不到，页脚显示没有更多数据
        ((EditText) search.getDialog().findViewById(R.id.et_search_keyword)).setText("查无此人");
        search.getDialog().findViewById(R.id.iv_search_search).performClick();
        // An unknown name must show the not-found dialog and also put the no-more-data footer into
        // the list.
        waitUntil(() -> dialogTexts().contains("未查找到该人员信息：查无此人") && texts(list).contains(list.getString(R.string.no_more_data)), 10000, list);
    }

    /** J7/J8/J10/J15 四个离线列表由各自的入口打开，工具栏各项生效 */
    @Test
    public void offlineListsToolbarItems() throws Exception {
        login();
        // Seeds one row named 工具栏测试 in each of the three tables, so that every list with
        // select-all has a row to check.
        BeanFactory.createInstanceWithContext(BloodPressureDao.class, app()).insert(new BloodPressure(null, UserSession.uid, "工具栏测试", ID_CARD, "红塔区", "{}", 0, now()));
        BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, app()).insert(new BloodGlucose(null, UserSession.uid, "工具栏测试", ID_CARD, "红塔区", "{}", 0, now()));
        BeanFactory.createInstanceWithContext(VisitRecordDao.class, app()).insert(new VisitRecord(null, UserSession.uid, "{}",
                "工具栏测试", ID_CARD, "红塔区", 0, now(), "diabetesService", 0, 19));
        ViewBloodPressureActivity.start(from());
        // Each list is opened the way its real entry opens it, with a start method where there is
        // one and a plain intent otherwise. The add item must lead to that list's own add screen.
        toolbarItems(open(nextStarted(ViewBloodPressureActivity.class)), R.id.it_add, PressureConfirmActivity.class, R.id.recyclerView);
        ViewBloodGlucoseActivity.start(from());
        toolbarItems(open(nextStarted(ViewBloodGlucoseActivity.class)), R.id.it_add, GlucoseConfirmActivity.class, R.id.recyclerView);
        toolbarItems(open(new Intent(app(), ViewDataActivity.class)), R.id.it_add, HtmlListActivity.class, R.id.mRecyclerview);
        OfflineSignRecordActivity.start(from());
        // The signing record list uses action_add rather than it_add. Passing 0 skips the
        // select-all step, because this list has none.
        toolbarItems(open(nextStarted(OfflineSignRecordActivity.class)), R.id.action_add, OfflineDataActivity.class, 0);
    }

    // ---- 蓝牙 ----

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        // Every faked characteristic gets the 0x2902 Client Characteristic Configuration
        // descriptor, so the screen can write it when enabling notifications or indications.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private static byte[] hex(String frame) {
        // Parses dash-separated hex pairs into bytes. The narrowing cast wraps values above 127,
        // so "FE" (254) becomes -2. A token that is not hex makes parseInt throw.
        String[] parts = frame.split("-");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        return bytes;
    }

    /** 测过的设备在测试结束时断开（管理器是全应用共用的，连接会留给下一个页面） */
    private static final List<Runnable> links = new ArrayList<>();

    @After
    public void disconnect() throws Exception {
        // Each queued action fires a disconnect callback. The list is then cleared so that the
        // next test does not disconnect devices twice.
        for (Runnable link : links) link.run();
        links.clear();
        testsupport.StartApp.awaitRequests();
    }

    /** 血压计（服务 FFF0，写 FFF1，通知 FFF2）连上页面选中的设备 */
    private static final class Cuff {
        BluetoothGatt gatt;
        ShadowBluetoothGatt shadow;
        BluetoothGattCallback link;
        BluetoothGattCharacteristic notify;

        Cuff(BleProfileActivity screen, String mac) {
            // onDeviceSelected makes the screen call connectGatt on this device. The first
            // recorded GATT is the one the screen talks to.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
            screen.onDeviceSelected(device, "BPM");
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            shadow = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = characteristic(service, "0000fff1-0000-1000-8000-00805f9b34fb",
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
            notify = characteristic(service, "0000fff2-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            // Service discovery on the shadow only finds services added here. The allow calls let
            // the screen's setCharacteristicNotification succeed on both characteristics.
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(write);
            shadow.allowCharacteristicNotification(notify);
            link = shadow.getGattCallback();
            // Reporting the connection drives the screen into service discovery and notification
            // set-up. The matching disconnect is queued for the @After method.
            link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            links.add(() -> link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
            idle();
        }

        void send(String frame) {
            // The characteristic value is set before the change callback, because the screen reads
            // the bytes from the characteristic it is given.
            notify.setValue(hex(frame));
            link.onCharacteristicChanged(gatt, notify);
            idle();
        }
    }

    // 结果帧：收缩压 0x78=120，舒张压 0x50=80，脉率 0x48=72
    private static final String RESULT_FRAME = "FF-01-01-00-00-00-01-00-00-00-78-50-48-18-0C-0A-1E-00-00-00-00-00-00-FE";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** J1 血压计测量：连接后开始测量，结果帧分两包到达，解析出的读数提交到服务器 */
    @Test
    public void j1_cuffReadingUploaded() throws Exception {
        login();
        JiacomBPMActivity.Companion.start(from(), "1001");
        JiacomBPMActivity bpm = (JiacomBPMActivity) open(nextStarted(JiacomBPMActivity.class));
        Cuff cuff = new Cuff(bpm, "00:11:22:33:44:55");
        bpm.findViewById(R.id.action_start).performClick();
        // Pressing start must write exactly this command to the cuff. toHex turns the latest
        // written bytes into upper-case hex with no separators.
        assertEquals("FE8100000001", toHex(cuff.shadow.getLatestWrittenBytes()));
        // The cuff's reply to the start command puts the button into the stop state.
        cuff.send("FE-81-00-00-00-01-FF");
        assertEquals("停止测量", text(bpm, R.id.action_start));
        // The 24-byte frame is 71 characters. substring(0, 35) is bytes 0 to 11 (index 35 is a
        // dash), and substring(36) is bytes 12 to 23. Half a frame must leave the reading unset.
        cuff.send(RESULT_FRAME.substring(0, 35));
        assertEquals(bpm.getString(R.string.not_available_value), text(bpm, R.id.systolic));
        cuff.send(RESULT_FRAME.substring(36));
        // Readings are shown as floats, so 120 is displayed as "120.0".
        assertEquals("120.0/80.0/72.0", text(bpm, R.id.systolic) + "/" + text(bpm, R.id.diastolic) + "/" + text(bpm, R.id.pulse));
        assertEquals("开始测量", text(bpm, R.id.action_start));
        bpm.findViewById(R.id.action_commit).performClick();
        waitUntil(() -> dialogTexts().contains("成功提交1条数据"), 20000, bpm);
        // The second commit of the same reading is refused locally with the already-submitted
        // message.
        bpm.findViewById(R.id.action_commit).performClick();
        idle();
        assertTrue(dialogTexts().contains("该数据已提交，无需重复上传。"));
        // started again for another resident, the open screen is reused and uploads for him
        JiacomBPMActivity.Companion.start(from(), "1002");
        // Delivers the new intent to the already open instance, the way a reused screen receives
        // it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(bpm, nextStarted(JiacomBPMActivity.class));
        // residentId is private, so reflection reads it to prove that the new intent replaced it.
        java.lang.reflect.Field resident = JiacomBPMActivity.class.getDeclaredField("residentId");
        resident.setAccessible(true);
        assertEquals("1002", resident.get(bpm));
    }

    /** J1 帧规则：错误帧按错误码提示，缺结尾 FE 的结果帧不解析，提交提示暂无数据 */
    @Test
    public void j1_errorAndMalformedFrames() throws Exception {
        JiacomBPMActivity.Companion.start(from(), "1001");
        JiacomBPMActivity bpm = (JiacomBPMActivity) open(nextStarted(JiacomBPMActivity.class));
        Cuff cuff = new Cuff(bpm, "00:11:22:33:44:66");
        cuff.send("FE-81-00-00-00-01-FF");
        cuff.send("FE-83-01-00-00-03");
        // The error frame must produce the message at index 1 of bpm_status_annunciation and
        // return the button to its start state.
        assertTrue(dialogTexts().contains(bpm.getResources().getStringArray(R.array.bpm_status_annunciation)[1]));
        assertEquals("开始测量", text(bpm, R.id.action_start));
        // Dropping the last three characters removes "-FE", leaving 23 bytes without the closing
        // byte. Such a frame must not be parsed.
        cuff.send(RESULT_FRAME.substring(0, RESULT_FRAME.length() - 3));
        assertEquals(bpm.getString(R.string.not_available_value), text(bpm, R.id.systolic));
        bpm.findViewById(R.id.action_commit).performClick();
        idle();
        assertTrue(dialogTexts().contains("暂无数据"));
    }

    /** J5 离线血压：填居民信息后连接血压计，读数显示出来；提交时代码只在没有完整读数时提示 */
    @Test
    public void j5_offlineCuffReadingShown() throws Exception {
        login();
        PressureConfirmActivity confirm = (PressureConfirmActivity) open(new Intent(app(), PressureConfirmActivity.class));
        ((EditText) confirm.findViewById(R.id.et_resident_name)).setText("离线血压");
        ((EditText) confirm.findViewById(R.id.et_cardNo)).setText(ID_CARD);
        ((EditText) confirm.findViewById(R.id.et_area)).setText("红塔区");
        confirm.findViewById(R.id.bt_confirm).performClick();
        JiacomActivity bpm = (JiacomActivity) open(nextStarted(JiacomActivity.class));
        // Committing before any reading shows the no-data prompt.
        bpm.findViewById(R.id.action_commit).performClick();
        idle();
        assertTrue(dialogTexts().contains("暂无数据需要上传"));
        Cuff cuff = new Cuff(bpm, "00:11:22:33:44:88");
        cuff.send(RESULT_FRAME);
        assertEquals("120.0/80.0/72.0", text(bpm, R.id.systolic) + "/" + text(bpm, R.id.diastolic) + "/" + text(bpm, R.id.pulse));
        // Dismisses the dialog shown after the reading, so that an empty dialog list afterwards
        // means commit opened none.
        ShadowDialog.getLatestDialog().dismiss();
        bpm.findViewById(R.id.action_commit).performClick();
        idle();
        assertTrue(dialogTexts().isEmpty());
    }

    /** J2 实时血糖：绑定蓝牙服务连接血糖仪，收到 0x2A18 测量值后回传给表单；其他特征的短通知不致崩溃 */
    @Test
    public void j2_realTimeGlucoseReturned() throws Exception {
        // The service is created and its binder registered with the shadow application, so that
        // the screen's bindService connects to this instance.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothLeService.class), service.onBind(null));
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        // Started for a result from a plain activity with request code 101. The screen is expected
        // to finish with result code 101.
        BJYCGlucoseRealTimeActivity.Companion.startActivityForResult(form, "1001", 101);
        BJYCGlucoseRealTimeActivity meter = (BJYCGlucoseRealTimeActivity) open(StartApp.nextForResult(shadowOf(form), BJYCGlucoseRealTimeActivity.class).intent);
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
        // a short notification of another characteristic (heart rate 72) leaves the service running
        BluetoothGattCharacteristic heartRate = characteristic(gls, "00002a37-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        heartRate.setValue(hex("00-48"));
        link.onCharacteristicChanged(gatt, heartRate);
        idle();
        // flags 06（浓度+类型，mol/L），序号 7，浓度 SFLOAT 0.0056
        measurement.setValue(hex("06-07-00-E8-07-06-01-08-1E-00-38-C0-11"));
        link.onCharacteristicChanged(gatt, measurement);
        idle();
        meter.findViewById(R.id.action_commit).performClick();
        idle();
        assertEquals(101, shadowOf(meter).getResultCode());
        // The reading comes back as JSON in the BJYC_GLUCOSE_DATA extra of the result intent.
        String json = shadowOf(meter).getResultIntent().getStringExtra("BJYC_GLUCOSE_DATA");
        assertTrue(json, json.contains("\"unit\":1") && json.contains("glucoseConcentration"));
    }

    /** J7 离线血压记录：列表显示本地记录，长按删除 */
    @Test
    public void j7_pressureRecordDeleted() throws Exception {
        login();
        BloodPressureDao dao = BeanFactory.createInstanceWithContext(BloodPressureDao.class, app());
        dao.insert(new BloodPressure(null, UserSession.uid, "血压测试", ID_CARD, "红塔区", "{\"systolic\":120}", 0, now()));
        ViewBloodPressureActivity list = (ViewBloodPressureActivity) open(new Intent(app(), ViewBloodPressureActivity.class));
        waitUntil(() -> texts(list).contains("血压测试"), 10000, list);
        // A long press opens the action dialog. Here the positive button is delete, which then
        // asks for confirmation.
        row(list, R.id.recyclerView, 0).performLongClick();
        idle();
        assertTrue(dialogTexts().contains("请选择要执行的操作！"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogTexts().contains("确认删除此条记录？"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Counts rows by name through findPart's where clause. Zero means the row was deleted from
        // the table, not just hidden.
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
            // Same connection set-up as Cuff, but with the glucose service: measurement is
            // notified, while RACP is written and indicated.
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
            links.add(() -> link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
            idle();
        }

        void send(BluetoothGattCharacteristic characteristic, String frame) {
            characteristic.setValue(hex(frame));
            link.onCharacteristicChanged(gatt, characteristic);
            idle();
        }

        void record(int seq) {
            // The 16-bit sequence goes in low byte first, for example 7 gives "07-00" and 300
            // gives "2C-01". seq >> 8 is only a single byte for values up to 65535.
            send(measurement, String.format(GLUCOSE_FRAME, seq & 0xFF, seq >> 8));
        }

        /** 应答“报告最后一条记录”：序号为 seq 的一条测量值，然后 RACP 成功 */
        void answerLastRecord(int seq) {
            // Checks that the screen wrote this RACP request before the test answers it.
            assertEquals("0106", toHex(shadow.getLatestWrittenBytes()));
            record(seq);
            // After the record, the RACP response completes the request. The screen only takes the
            // reading once this has arrived.
            send(racp, "06-00-01-01");
        }
    }

    // 0x2A18：flags 06（浓度+类型，mol/L），序号，2024-06-01 08:30:00，浓度 SFLOAT 0.0056，类型 1 位置 1
    private static final String GLUCOSE_FRAME = "06-%02X-%02X-E8-07-06-01-08-1E-00-38-C0-11";

    /** J6 血糖仪：连接后读最后一条记录，确认后存入本地 BloodGlucose */
    @Test
    public void j6_meterRecordSavedLocally() throws Exception {
        login();
        // Resident name, card number and area come in as extras, as the confirm form would pass
        // them.
        Intent start = new Intent(app(), YCGlucoseActivity.class).putExtra("RESIDENTNAME", "血糖测试").putExtra("CARDNO", ID_CARD).putExtra("AREA", "红塔区");
        YCGlucoseActivity screen = (YCGlucoseActivity) open(start);
        GlucoseMeter meter = new GlucoseMeter(screen, "00:11:22:33:44:77");
        // Asks the meter for its last record. The request is checked and answered in
        // answerLastRecord.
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
        // each new reading is stored once beside the card's other rows; the same reading again is not stored
        for (int sequence : new int[]{8, 9, 9}) {
            screen.findViewById(R.id.action_last).performClick();
            idle();
            meter.answerLastRecord(sequence);
            screen.findViewById(R.id.action_commit).performClick();
            idle();
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        saved = BeanFactory.createInstanceWithContext(BloodGlucoseDao.class, app())
                .findPart1("select * from BloodGlucose where uid=? and cardNo=?", new String[]{UserSession.uid, ID_CARD});
        assertEquals(3, saved.size());
    }

    /** J3 血糖仪记录上传：先问记录条数，再读全部记录，一起提交到服务器 */
    @Test
    public void j3_storedRecordsUploaded() throws Exception {
        login();
        GlucoseActivity.companion.start(from(), "1002");
        GlucoseActivity screen = (GlucoseActivity) open(nextStarted(GlucoseActivity.class));
        GlucoseMeter meter = new GlucoseMeter(screen, "00:11:22:33:44:AA");
        screen.findViewById(R.id.action_all).performClick();
        // Pressing all first writes this request. The screen must answer the RACP reply below with
        // a second write before any record arrives.
        assertEquals("0401", toHex(meter.shadow.getLatestWrittenBytes()));
        meter.send(meter.racp, "05-00-02-00");
        assertEquals("0101", toHex(meter.shadow.getLatestWrittenBytes()));
        // First record, sequence 11, in the plain GLUCOSE_FRAME layout.
        meter.record(11);
        // flags 0F：另有时间偏移 +60 分钟和状态字 0x0001
        meter.send(meter.measurement, "0F-0C-00-E8-07-06-01-08-1E-00-3C-00-38-C0-11-01-00");
        // The RACP success response ends the transfer, so both records reach the adapter.
        meter.send(meter.racp, "06-00-01-01");
        GlucoseAdapter records = (GlucoseAdapter) screen.getListAdapter();
        assertEquals(2, records.getGroupCount());
        // The second record's base time is 08:30. Adding the +60-minute offset gives hour 9, which
        // shows the offset is applied.
        assertEquals(9, records.getGroup(1).time.get(java.util.Calendar.HOUR_OF_DAY));
        // Child 2 of group 1 is the status line of the second record. It is shown only because its
        // flags carry a status word.
        assertEquals("状态：0x1", records.getChild(1, 2));
        screen.findViewById(R.id.action_commit).performClick();
        waitUntil(() -> dialogTexts().contains("成功提交2条数据"), 20000, screen);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // started again for another resident, the open screen is reused: the same records are new for him
        GlucoseActivity.companion.start(from(), "1001");
        // The same screen gets a new resident's intent. Records already uploaded for 1002 count as
        // new for 1001, so both are sent again.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, nextStarted(GlucoseActivity.class));
        screen.findViewById(R.id.action_commit).performClick();
        waitUntil(() -> dialogTexts().contains("成功提交2条数据"), 20000, screen);
    }

    /** J4 选设备：设置只连某个 MAC 后，扫描列表只有这台血压计，点选后开始连接 */
    @Test
    public void j4_pinnedDevicePicked() throws Exception {
        StartApp.grantAll();
        // The adapter has to report Bluetooth as enabled, so that the connect button starts a
        // scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JiacomBPMActivity bpm = (JiacomBPMActivity) open(new Intent(app(), JiacomBPMActivity.class).putExtra("RESIDENT_ID", "1001"));
        shadowOf(bpm).clickMenuItem(R.id.action_filter_settings);
        idle();
        // The filter dialog fragment is tagged with the activity's class name.
        Dialog filter = ((FilterSettingFragment) bpm.getSupportFragmentManager().findFragmentByTag("JiacomBPMActivity")).getDialog();
        ((EditText) filter.findViewById(R.id.et_msg)).setText(" 00:11:22:33:44:bb ");
        filter.findViewById(R.id.tv_yes).performClick();
        idle();
        assertEquals("设置成功：00:11:22:33:44:bb", ShadowToast.getTextOfLatestToast());
        bpm.findViewById(R.id.action_connect).performClick();
        idle();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The shadow records the scan with its filters and callback but delivers no results, so
        // the test builds and filters them itself.
        ShadowBluetoothLeScanner.ScanParams scan = shadowOf(scanner).getActiveScans().get(0);
        // 系统按扫描条件（服务 FFF0）过滤广播，0.5 秒一批交给回调
        BluetoothDevice pinned = ShadowBluetoothDevice.newInstance("00:11:22:33:44:BB");
        List<android.bluetooth.le.ScanResult> batch = new ArrayList<>();
        for (BluetoothDevice device : new BluetoothDevice[]{pinned, ShadowBluetoothDevice.newInstance("00:11:22:33:44:CC"), ShadowBluetoothDevice.newInstance("00:11:22:33:44:DD")}) {
            // 广播：flags，16 位服务 UUID（DD 是别的服务 180D），名称 BPM
            String service = device.getAddress().endsWith("DD") ? "0D-18" : "F0-FF";
            android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(device,
                    ScanRecord.parseFromBytes(hex("02-01-06-03-03-" + service + "-04-09-42-50-4D")), -60, 0);
            // Applies the screen's own scan filters. CC and BB pass, while DD advertises a
            // different service and is dropped.
            for (ScanFilter f : scan.scanFilters()) if (f.matches(result)) batch.add(result);
        }
        // Two results pass the scan filter, yet only one device must be listed. The screen's own
        // pinned-address check removes CC.
        assertEquals(2, batch.size());
        scan.scanCallback().onBatchScanResults(batch);
        idle();
        ListView list = ((ScannerFragment) bpm.getSupportFragmentManager().findFragmentByTag("scan_fragment")).getDialog().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount()); // “可用设备”和一台设备
        assertEquals("BPM", ((DeviceItem) list.getAdapter().getItem(1)).name);
        // Position 1 is the single device, after the header at 0. Clicking it must open exactly
        // one GATT connection to the pinned device.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(1, shadowOf(pinned).getBluetoothGatts().size());
        assertEquals(bpm.getString(R.string.action_connecting), text(bpm, R.id.action_connect));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // A null array, from no write at all, gives an empty string, so the assertion fails with a
        // readable mismatch rather than a NullPointerException.
        if (bytes != null) for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
