/*
 * Robolectric tests that drive the app's contract-signing screens, from the signing-records tab of
 * MainActivity, against the server that TestServer starts once for the class. Each test logs in
 * through LoginActivity, switches tabs by clicking, and reaches each later screen by clicking a
 * view, taking the next started intent of the expected class and opening it. Dialogs are read and
 * answered through ShadowDialog. Results of screens started for result are handed back by hand
 * with receiveResult. State shared between tests is the server's data, the static fields of
 * UserSession and the default EventBus. Tests that add residents make fresh ID numbers with
 * newIdCard, so repeated runs do not collide with existing records.
 */
package com.ixrerix.familydoctor.doc.module.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StartApp.DOCTOR;
import static testsupport.StartApp.PASSWORD;
import static testsupport.StartApp.dialogTexts;
import static testsupport.StartApp.idle;
import static testsupport.StartApp.nextForResult;
import static testsupport.StartApp.nextStarted;
import static testsupport.StartApp.open;
import static testsupport.StartApp.texts;
import static testsupport.StartApp.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.ServicePackBean;
import com.ixrerix.familydoctor.doc.bean.TeamBean;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.module.evaluate.EvaluableWebActivity;
import com.ixrerix.familydoctor.doc.module.evaluate.ServiceEvaluableActivity;
import com.ixrerix.familydoctor.doc.module.evaluate.SignEvaluableActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.MainActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.module.qrcode.activity.QRCodeActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.AddCheckPeoPleActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.FamilyManagerActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.FamilyPeoPleInfoActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.GuangDongSignTheContractActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.GuangDongSignTheContractUpdateActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.PeoPleAddActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.PeoPleInfoActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.PeoPleUpdateActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.RenewableSignTheContractActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.ServicePackActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignContractInfoActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignContractListActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignTheContractActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignTheContractUpdateActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.TeamActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.YunNanPeoPleAddActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.YunNanPeoPleUpdateActivity;
import com.ixrerix.familydoctor.doc.module.sign.fragment.SelectAddressFragment;
import com.kernal.passportreader.sdk.CameraActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import testsupport.StartApp;
import testsupport.TestServer;
import unnamed.UserSession;

/**
 * 签约（sign J1–J18）：从签约档案页打开各功能，对着服务端替身操作
 */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {
    /** 改动签约的测试用二团队，一团队的签约列表保持种子数据的样子 */
    private static final String TEAM = "玉兴家庭医生一团队", TEAM2 = "玉兴家庭医生二团队";

    /**
     * Runs once before any test, so every test in the class talks to the same server and sees what
     * earlier tests wrote to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Runs StartApp.awaitRequests after every test, before the next test's reset.
     */
    @After
    public void awaitRequests() throws Exception {
        testsupport.StartApp.awaitRequests();
    }

    /**
     * Grants all permissions and clears the static session before each test, so a login or stored
     * code from an earlier test cannot leak into the next one.
     */
    @Before
    public void reset() throws Exception {
        StartApp.grantAll();
        UserSession.clearSession();
        APP.logout(); // 上一测试留下的界面不再算作打开着的界面
    }

    /** 登录（0 广东，1 云南）；登录后应用关闭登录页（finish），其一次性定位随之销毁，不再改动所选地区 */
    private static MainActivity login(int region, String team) throws Exception {
        return login(DOCTOR, PASSWORD, region, team);
    }

    /**
     * Full form used when a test needs a doctor other than the default DOCTOR/PASSWORD pair; team
     * may be null, as in j2YunNanResidentAddressesKept.
     */
    private static MainActivity login(String doctor, String password, int region, String team) throws Exception {
        // setup() takes the login screen through create, start and resume, so its views exist
        // before StartApp.login fills them in.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        MainActivity main = StartApp.login(controller.get(), doctor, password, region, team);
        // The controller is driven to destroy only after StartApp.login has returned the main
        // screen.
        controller.pause().stop().destroy();
        return main;
    }

    /**
     * Shorthand for the first team, whose signing list the tests read but do not change.
     */
    private static MainActivity signTab(int region) throws Exception {
        return signTab(region, TEAM);
    }

    /** 登录并切到签约档案页 */
    private static MainActivity signTab(int region, String team) throws Exception {
        // Logs in, then clicks the bottom-bar item that shows the signing-records list.
        MainActivity main = login(region, team);
        main.findViewById(R.id.nav_item_appointment).performClick();
        idle();
        ListView list = main.findViewById(R.id.list_view);
        // The list adapter is filled by a server reply, so the tab counts as ready only once it
        // has at least one row; this waits under the limit 20000 passed to waitUntil.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000, main);
        return main;
    }

    /**
     * Clicks the given view on the from screen, settles the main looper, then expects an activity
     * of the given type to have been started and opens it; callers cast the returned Activity.
     */
    private static Activity openFrom(Activity from, int id, Class<?> type) throws Exception {
        from.findViewById(id).performClick();
        idle();
        return open(nextStarted(type));
    }

    private static void waitDialog(String text, Activity shown) throws Exception {
        // All dialog texts are joined with "|" before the substring test, so text matches as long
        // as one dialog on screen contains it.
        waitUntil(() -> String.join("|", dialogTexts()).contains(text), 20000, shown);
    }

    /**
     * Presses OK on the showing alert dialog.
     */
    private static void positive() {
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Presses one button (a DialogInterface.BUTTON_* constant) on an alert dialog and settles the
     * looper afterwards.
     */
    private static void button(int which) {
        Dialog dialog = null;
        // Scans every dialog shown so far and keeps the last one that is still showing and is an
        // AlertDialog of either the support or the platform class; older closed dialogs stay in
        // the list and are skipped.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && (shown instanceof AlertDialog || shown instanceof android.app.AlertDialog)) dialog = shown;
        // The two AlertDialog classes do not share a getButton type, so each needs its own cast.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
        else ((android.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** 选最新列表对话框里的一项 */
    private static void chooseItem(String item, Activity shown) throws Exception {
        // The latest dialog must be a showing support AlertDialog that has a list view before any
        // item is read; until the items arrive, the wait keeps polling.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 20000, shown);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Compares each item's String.valueOf text in full and clicks every match, passing the
        // index as both position and id.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) items.performItemClick(null, i, i);
        idle();
    }

    private static void check(AddCheckPeoPleActivity check, String name, String idCard) throws Exception {
        // Name and number are entered only once the credential selector shows the ID-card type, so
        // the check button is pressed with that type selected.
        waitUntil(() -> ((TextView) check.findViewById(R.id.select_credentials)).getText().toString().contains("身份证"), 20000, check);
        ((EditText) check.findViewById(R.id.name)).setText(name);
        ((EditText) check.findViewById(R.id.id_number)).setText(idCard);
        check.findViewById(R.id.check_add_people).performClick();
        idle();
    }

    /** 校验位正确、库中没有的身份证号 */
    private static String newIdCard(String birth, boolean male) {
        // Builds an 18-character ID number: a fixed six-digit prefix, the eight-digit birth date,
        // two random digits, one sex digit, then a check character.
        Random random = new Random();
        // The 17th digit is odd for a male (1, 3, 5, 7 or 9) and even for a female (0, 2, 4, 6 or
        // 8); j2GenericAddGoesToGuangDongSign relies on this to expect the gender "男".
        String body = "530402" + birth + String.format("%02d", random.nextInt(100)) + (male ? 1 + 2 * random.nextInt(5) : 2 * random.nextInt(5));
        // Weights for the 17 body digits in the standard ID-number check scheme; each digit is
        // multiplied by the weight at the same index and the products are summed.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        // The sum modulo 11 picks the check character from the 11-character string; for example, a
        // sum of 200 gives 200 % 11 = 2, which selects 'X'. The random digits make a clash with
        // stored records unlikely but not impossible.
        return body + "10X98765432".charAt(sum % 11);
    }

    /** J1→J2 广东（通用添加界面）：新增居民，停在“添加人员成功，是否跳转到签约界面”对话框 */
    private static void addResident44(MainActivity main, String name, String idCard) throws Exception {
        // Starts the Guangdong add flow: the check screen reports the person is not in the system
        // and OK opens the generic add screen.
        AddCheckPeoPleActivity check = (AddCheckPeoPleActivity) openFrom(main, R.id.tv_add_resident, AddCheckPeoPleActivity.class);
        check(check, name, idCard);
        waitDialog("该人员不在系统中", check);
        positive();
        PeoPleAddActivity add = (PeoPleAddActivity) open(nextStarted(PeoPleAddActivity.class));
        add.findViewById(R.id.tv_nation).performClick();
        chooseItem("汉族", add);
        ((EditText) add.findViewById(R.id.et_people__address)).setText("玉溪市红塔区玉兴路8号");
        // Makes an 11-digit phone number from characters 12 to 15 of the ID number (the day of
        // birth plus the two random digits), so each new resident is likely to get a different
        // number.
        String phone = "1390000" + idCard.substring(12, 16);
        ((EditText) add.findViewById(R.id.et_people_phone)).setText(phone);
        add.findViewById(R.id.bt_send_validatecode).performClick();
        // 短信替身：服务端替身把验证码放在回复里，应用记下“手机号+验证码”
        waitUntil(() -> UserSession.phoneVeriCode.startsWith(phone), 20000, add);
        ((EditText) add.findViewById(R.id.et_validatecode)).setText(UserSession.phoneVeriCode.substring(11));
        // Submitting needs the nation, address, phone and code set above; no ID photo is attached
        // on this screen.
        add.findViewById(R.id.bt_add_people).performClick();
        waitDialog("添加人员成功", add);
    }

    /** J4 在服务包列表中点“选择”按钮 */
    private static void choosePackage(Activity screen, String pkg) throws Exception {
        // Opens the package list from the signing screen; the chosen package comes back to that
        // same screen.
        screen.findViewById(R.id.ll_select_package).performClick();
        idle();
        ServicePackActivity packs = (ServicePackActivity) open(nextStarted(ServicePackActivity.class));
        ListView list = packs.findViewById(R.id.lv_service_pack);
        waitUntil(() -> list.getAdapter().getCount() > 0, 20000, packs);
        // The "select" button is found on a row view built fresh through getView, and it is
        // clicked for each row whose packageName equals pkg.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (pkg.equals(((ServicePackBean.DataBean) list.getAdapter().getItem(i)).packageName))
                list.getAdapter().getView(i, null, list).findViewById(R.id.bt_watch_pack_info).performClick();
        idle();
        // Passes only if the chosen package name now shows somewhere on the signing screen.
        assertTrue(texts(screen).contains(pkg));
    }

    /** 广东：新增居民并在广东签约界面（无签名栏）由二团队签约，返回签约档案页 */
    private static MainActivity signedResident44(String name, String idCard) throws Exception {
        // Signs with the second team in Guangdong, so that team's list gains the resident while
        // the first team's list stays unchanged.
        MainActivity main = signTab(0, TEAM2);
        addResident44(main, name, idCard);
        // OK on "added successfully, go to signing?" leads to the Guangdong signing screen.
        positive();
        GuangDongSignTheContractActivity sign = (GuangDongSignTheContractActivity) open(nextStarted(GuangDongSignTheContractActivity.class));
        choosePackage(sign, "慢病管理服务包");
        affirm(sign, "签约成功！！");
        return main;
    }

    /** 重点人群对话框中勾选“普通人群”（不需开始时间） */
    private static void tickFocusGroup(Activity screen) {
        // Opens the focus-group dialog on a signing or change screen.
        screen.findViewById(R.id.rl_focus_groups).performClick();
        idle();
        // The dialog list is a RecyclerView, so it is measured and laid out by hand (1080 by 5000)
        // to create its child rows before one is clicked.
        RecyclerView groups = ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_list);
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 5000);
        // Clicks the first row, which the tests expect to be "普通人群", then confirms the dialog.
        groups.getChildAt(0).performClick();
        positive();
    }

    /** J1 校验已在系统中未签约的居民，进入签约界面 */
    private static SignTheContractActivity openSign(MainActivity main, String name, String idCard) throws Exception {
        // Here the check is for someone already added but not signed; for a new person, the check
        // gives the "not in system" dialog instead.
        AddCheckPeoPleActivity check = (AddCheckPeoPleActivity) openFrom(main, R.id.tv_add_resident, AddCheckPeoPleActivity.class);
        check(check, name, idCard);
        // OK on this dialog starts the general SignTheContractActivity, which tests in region 1
        // use.
        waitDialog("但未签约", check);
        positive();
        return (SignTheContractActivity) open(nextStarted(SignTheContractActivity.class));
    }

    /**
     * Waits until a row containing the text exists, then clicks the first such row with its index
     * as both position and id.
     */
    private static void clickRow(ListView list, String text, Activity shown) throws Exception {
        waitUntil(() -> row(list, text) >= 0, 20000, shown);
        list.performItemClick(null, row(list, text), row(list, text));
        idle();
    }

    /**
     * Returns the index of the first row whose adapter item text or whose row-view texts contain
     * text, or -1 when none does or when the adapter is still null.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().contains(text) || rowText(list, i).contains(text)) return i;
        return -1;
    }

    /**
     * Builds a detached row view with getView and joins all its TextView texts with "|".
     */
    private static String rowText(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        List<String> out = new ArrayList<>();
        collect(row, out);
        return String.join("|", out);
    }

    /**
     * Walks the view tree depth first in child order and collects the text of every TextView,
     * including EditText and Button, since both extend TextView.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    /**
     * Clicks the first laid-out child of a RecyclerView whose collected texts contain text; throws
     * AssertionError if the screen shows the text but no child matches.
     */
    private static void clickRecyclerRow(RecyclerView list, String text, Activity shown) throws Exception {
        waitUntil(() -> {
            // Measuring and laying out on each poll makes the RecyclerView bind rows for data that
            // arrived since the last poll; only rows that fit in 5000 pixels of height become
            // children.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            return texts(shown).stream().anyMatch(t -> t.contains(text));
        }, 20000, shown);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            collect(list.getChildAt(i), out);
            if (String.join("|", out).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("列表中没有 " + text);
    }

    // J1 已签约居民的校验结果；空姓名的输入检查
    @Test
    public void j1CheckResident() throws Exception {
        // Region 1 with the first team, whose seed data holds the already-signed resident checked
        // below.
        MainActivity main = signTab(1);
        AddCheckPeoPleActivity check = (AddCheckPeoPleActivity) openFrom(main, R.id.tv_add_resident, AddCheckPeoPleActivity.class);
        // An empty name must be refused before the ID number is used.
        check(check, "", "530402195003120018");
        assertEquals(check.getString(R.string.error_field_name), String.valueOf(((EditText) check.findViewById(R.id.name)).getError()));
        // Differs from the number used next only in its last character, so the check character no
        // longer matches and the ID error is set.
        check(check, "王建国", "530402195003120019");
        assertEquals(check.getString(R.string.error_invalid_idcard), String.valueOf(((EditText) check.findViewById(R.id.id_number)).getError()));
        // A valid number of a signed resident gives the "already signed" dialog, which also names
        // the signing team.
        check(check, "王建国", "530402195003120018");
        waitDialog("该人员已经签约", check);
        assertTrue(String.join("|", dialogTexts()).contains("签约团队：玉兴家庭医生一团队"));
        // 扫描身份证：识别SDK无授权，回报不可用，应用提示其原因
        check.findViewById(R.id.bt_select_idcard).performClick();
        idle();
        // The scan button starts CameraActivity for result; the test opens it, lets it finish with
        // its own result, and passes that result back to the check screen.
        ShadowActivity.IntentForResult scan = nextForResult(shadowOf(check), CameraActivity.class);
        Activity camera = open(scan.intent);
        shadowOf(check).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        // CameraActivity.NOT_AVAILABLE is the text the check screen shows when the scan result
        // reports the recogniser as unavailable.
        assertTrue(String.join("|", dialogTexts()).contains(CameraActivity.NOT_AVAILABLE));
    }

    // J2 广东：通用添加界面新增居民（民族、现住地址、短信验证码，证件照可不传），去签约进入广东签约界面（无签名栏）
    @Test
    public void j2GenericAddGoesToGuangDongSign() throws Exception {
        // Region 0 with the first team; the added resident is not signed here, so the first team's
        // list is unchanged.
        MainActivity main = signTab(0);
        String idCard = newIdCard("19850505", true);
        addResident44(main, "测试广东", idCard);
        positive();
        GuangDongSignTheContractActivity sign = (GuangDongSignTheContractActivity) open(nextStarted(GuangDongSignTheContractActivity.class));
        assertEquals(idCard, ((TextView) sign.findViewById(R.id.id_card)).getText().toString());
        assertEquals("男", ((TextView) sign.findViewById(R.id.gender)).getText().toString());
        // The Guangdong signing screen hides the signature section.
        assertEquals(View.GONE, sign.findViewById(R.id.ll_signature).getVisibility());
    }

    // J2 云南：新人员进入云南添加界面，户籍地按地区库逐级选择
    @Test
    public void j2YunNanAddPicksHouseholdRegion() throws Exception {
        // Region 1 sends the same "not in system" answer to the Yunnan add screen instead of the
        // generic one.
        MainActivity main = signTab(1);
        AddCheckPeoPleActivity check = (AddCheckPeoPleActivity) openFrom(main, R.id.tv_add_resident, AddCheckPeoPleActivity.class);
        check(check, "测试云南", newIdCard("19900202", false));
        waitDialog("该人员不在系统中", check);
        positive();
        YunNanPeoPleAddActivity add = (YunNanPeoPleAddActivity) open(nextStarted(YunNanPeoPleAddActivity.class));
        // 现住址从医生所在地区（红塔区）开始
        waitUntil(() -> ((TextView) add.findViewById(R.id.tvPresentAddress)).getText().toString().contains("红塔区"), 20000, add);
        // Household register: five levels, each picked in the same address fragment list.
        pickAddress(add, R.id.llHouseholdRegister, "云南省", "玉溪市", "红塔区", "玉兴街道", "珊瑚社区");
        // The household label lists the five levels on separate lines joined by "\r\n", while the
        // address field gets them run together as one string.
        assertEquals("云南省\r\n玉溪市\r\n红塔区\r\n玉兴街道\r\n珊瑚社区", ((TextView) add.findViewById(R.id.tvHouseholdRegister)).getText().toString());
        assertEquals("云南省玉溪市红塔区玉兴街道珊瑚社区", ((EditText) add.findViewById(R.id.et_people_address)).getText().toString());
        // 云南须有证件照片
        add.findViewById(R.id.tvNation).performClick();
        chooseItem("汉族", add);
        ((EditText) add.findViewById(R.id.etPresentAddress)).setText("玉兴路8号");
        ((EditText) add.findViewById(R.id.et_people_phone)).setText("13900001234");
        add.findViewById(R.id.bt_add_people).performClick();
        idle();
        // Submitting without an ID photo is refused with the please_select_photo prompt.
        assertTrue(dialogTexts().contains(add.getString(R.string.please_select_photo)));
        // 从相册选证件照后提交：身份证先经 OCR 核对，OCR 授权不可用时停在它的提示
        pickIdPhoto(add);
        // 系统把 OCR 服务（授权 SDK 的替身）绑给页面
        shadowOf(add.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(add, kernal.idcard.android.RecogService.class),
                org.robolectric.Robolectric.buildService(kernal.idcard.android.RecogService.class).create().get().onBind(null));
        // With a photo attached and an ID-card credential, submission first binds the OCR service
        // mapped above; the test then waits for the recognition-failure prompt.
        add.findViewById(R.id.bt_add_people).performClick();
        waitUntil(() -> dialogTexts().contains("识别失败，建议重新拍照识别"), 20000, add);
    }

    /** 在地址选择框中逐级点选 */
    private static void pickAddress(YunNanPeoPleAddActivity add, int row, String... names) throws Exception {
        // Clicks the address row, then each name in turn in the fragment registered under
        // SelectAddressFragment.TAG, waiting for each level's list to load.
        add.findViewById(row).performClick();
        idle();
        SelectAddressFragment picker = (SelectAddressFragment) add.getSupportFragmentManager().findFragmentByTag(SelectAddressFragment.TAG);
        for (String name : names) clickRow(picker.getView().findViewById(R.id.lv_select_address), name, add);
    }

    /** 从相册选一张证件照片 */
    private static void pickIdPhoto(YunNanPeoPleAddActivity add) throws Exception {
        // Opens the picture picker fragment registered under tag "IV_IDCARD", then presses its
        // select button to go to the album.
        add.findViewById(R.id.ivIdCard).performClick();
        idle();
        ((SelectPictureFragment) add.getSupportFragmentManager().findFragmentByTag("IV_IDCARD")).getDialog().findViewById(R.id.bt_select).performClick();
        // A one-byte file in the app's cache stands for the picked photo, so later code has a real
        // path to read.
        java.io.File photo = new java.io.File(add.getCacheDir(), "idcard.png");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1});
        com.yanzhenjie.album.AlbumFile picked = new com.yanzhenjie.album.AlbumFile();
        picked.setPath(photo.getPath());
        // Calls the album's static result callback directly with a list holding that file, as if
        // the user had picked it in the album screen.
        com.yanzhenjie.album.app.album.AlbumActivity.sResult.onAction(new java.util.ArrayList<>(java.util.Collections.singletonList(picked)));
        idle();
    }

    // J2 云南添加界面新增居民（户口簿，不经 OCR），J3 李医生用本团队（201）的服务包为他签约；J7 档案与 J5 修改界面带出户籍地址和现住址
    @Test
    public void j2YunNanResidentAddressesKept() throws Exception {
        // Logs in as a second doctor in region 1 with no team, so the packages offered are those
        // of that doctor's team.
        MainActivity main = login("13800000002", "li654321", 1, null);
        main.findViewById(R.id.nav_item_appointment).performClick();
        idle();
        AddCheckPeoPleActivity check = (AddCheckPeoPleActivity) openFrom(main, R.id.tv_add_resident, AddCheckPeoPleActivity.class);
        waitUntil(() -> ((TextView) check.findViewById(R.id.select_credentials)).getText().toString().contains("身份证"), 20000, check);
        // Switches the credential type; the item at index 1 is taken without checking its text, so
        // this relies on that item's order.
        check.findViewById(R.id.select_credentials).performClick();
        idle();
        for (Dialog types : ShadowDialog.getShownDialogs())
            if (types.isShowing() && types.findViewById(R.id.lv_select_list) != null) ((ListView) types.findViewById(R.id.lv_select_list)).performItemClick(null, 1, 1); // 户口簿
        String name = "测试地址", idCard = newIdCard("19800808", true);
        ((EditText) check.findViewById(R.id.name)).setText(name);
        ((EditText) check.findViewById(R.id.id_number)).setText(idCard);
        check.findViewById(R.id.check_add_people).performClick();
        waitDialog("该人员不在系统中", check);
        positive();
        YunNanPeoPleAddActivity add = (YunNanPeoPleAddActivity) open(nextStarted(YunNanPeoPleAddActivity.class));
        // The household address starts from the province; the present address below starts from
        // the district, matching the doctor's area.
        pickAddress(add, R.id.llHouseholdRegister, "云南省", "玉溪市", "红塔区", "玉兴街道", "珊瑚社区");
        pickAddress(add, R.id.llPresentAddress, "红塔区", "玉兴街道", "珊瑚社区");
        ((EditText) add.findViewById(R.id.et_people_address)).setText("玉溪市红塔区户籍路1号");
        ((EditText) add.findViewById(R.id.etPresentAddress)).setText("玉溪市红塔区现住路2号");
        add.findViewById(R.id.tvNation).performClick();
        chooseItem("汉族", add);
        ((EditText) add.findViewById(R.id.et_people_phone)).setText("13900004321");
        // Unlike j2YunNanAddPicksHouseholdRegion, no OCR service is bound here; with this
        // credential, the submission goes on and succeeds.
        pickIdPhoto(add);
        add.findViewById(R.id.bt_add_people).performClick();
        waitDialog("添加人员成功", add);
        positive();
        SignTheContractActivity sign = (SignTheContractActivity) open(nextStarted(SignTheContractActivity.class));
        choosePackage(sign, "心血管专科服务包");
        // Region 1's general signing screen needs both doctor and resident signatures before
        // affirm is accepted here.
        drawSignature(sign, R.id.img_doctor_sign);
        drawSignature(sign, R.id.img_person_sign);
        affirm(sign, "签约成功！！");
        // After signing, the new resident shows in this doctor's list on the main screen, which is
        // still alive under the signing screen.
        clickRow(main.findViewById(R.id.list_view), name, main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        assertEquals("玉溪市红塔区户籍路1号", ((TextView) info.findViewById(R.id.tv_permanent_address)).getText().toString());
        assertEquals("玉溪市红塔区现住路2号", ((TextView) info.findViewById(R.id.tv_people_address)).getText().toString());
        info.findViewById(R.id.bt_people_info_update_ry).performClick();
        // The resident-update button in region 1 opens the Yunnan update screen, not the generic
        // one.
        Activity update = open(nextStarted(YunNanPeoPleUpdateActivity.class));
        assertEquals("玉溪市红塔区户籍路1号", ((EditText) update.findViewById(R.id.et_people_address)).getText().toString());
        assertEquals("玉溪市红塔区现住路2号", ((EditText) update.findViewById(R.id.etPresentAddress)).getText().toString());
        // The region labels are filled after loading, so both must end with the last picked level
        // before the phone is changed.
        waitUntil(() -> ((TextView) update.findViewById(R.id.tvHouseholdRegister)).getText().toString().endsWith("珊瑚社区")
                && ((TextView) update.findViewById(R.id.tvPresentAddress)).getText().toString().endsWith("珊瑚社区"), 20000, update);
        // a new phone number: the beta build's fixed code 0000 goes with the update to the server
        ((EditText) update.findViewById(R.id.etUpdatePeoplePhone)).setText("13900005679");
        update.findViewById(R.id.btSendValidatecode).performClick();
        ((EditText) update.findViewById(R.id.etValidateVode)).setText("0000");
        update.findViewById(R.id.btUpdatePeople).performClick();
        waitUntil(() -> "修改人员成功".equals(ShadowToast.getTextOfLatestToast()), 20000, update);
    }

    /** 点确认并在确认框中确定，等到成功提示后关闭它 */
    private static void affirm(Activity screen, String done) throws Exception {
        // Affirm, then OK on the confirm dialog, wait for the success text, then OK to close that
        // dialog.
        screen.findViewById(R.id.affirm).performClick();
        idle();
        positive();
        waitDialog(done, screen);
        positive();
    }

    /** J6 在签名板上画一笔并保存，结果交回签约页；返回签名图片路径 */
    private static String drawSignature(Activity sign, int id) throws Exception {
        // Starts SignNameActivity for result; getNextStartedActivityForResult then takes that
        // intent off the queue.
        sign.findViewById(id).performClick();
        idle();
        android.content.Intent padIntent = shadowOf(sign).getNextStartedActivityForResult().intent;
        SignNameActivity pad = (SignNameActivity) open(padIntent);
        View hand = pad.findViewById(R.id.mHandView);
        // Three events from one point in time (down, move, up) draw a single stroke, which the pad
        // needs before it will save.
        long t = android.os.SystemClock.uptimeMillis();
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 90, 0));
        pad.findViewById(R.id.save).performClick();
        idle();
        // Forwards the pad's result code and data to the signing screen, which shows the saved
        // signature.
        shadowOf(sign).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        idle();
        // The returned path is read from the pad's result extra under the key given by
        // SignNameActivity's companion getter.
        return shadowOf(pad).getResultIntent().getStringExtra(SignNameActivity.Companion.getFILE_NAME());
    }

    // J3 为新居民签约（云南为通用签约界面）：重点人群（再打开取消后开始时间仍在）、服务包、居民手写签名（医生用已存签名）；再校验为已签约
    @Test
    public void j3SignContract() throws Exception {
        // The resident is added in Guangdong without signing, then signed by the second team in
        // Yunnan, which uses the general signing screen.
        String name = "测试签约", idCard = newIdCard("19700707", true);
        addResident44(signTab(0), name, idCard);
        // NEGATIVE on "go to signing?" leaves the resident added but unsigned.
        button(DialogInterface.BUTTON_NEGATIVE);
        MainActivity main = signTab(1, TEAM2);
        SignTheContractActivity sign = openSign(main, name, idCard);
        tickFocusGroup(sign);
        String groups = ((TextView) sign.findViewById(R.id.focus_groups)).getText().toString();
        assertTrue(groups.startsWith("普通人群"));
        // the list opened again and cancelled keeps the confirmed start date
        sign.findViewById(R.id.rl_focus_groups).performClick();
        idle();
        // Reopening and cancelling, then reopening and pressing OK, must leave the chosen group
        // and its start date unchanged.
        button(DialogInterface.BUTTON_NEGATIVE);
        sign.findViewById(R.id.rl_focus_groups).performClick();
        idle();
        positive();
        assertEquals(groups, ((TextView) sign.findViewById(R.id.focus_groups)).getText().toString());
        choosePackage(sign, "慢病管理服务包");
        // Affirm without the resident's signature only prompts for it; no request is sent.
        sign.findViewById(R.id.affirm).performClick();
        idle();
        assertTrue(dialogTexts().contains("请确认居民签名"));
        drawSignature(sign, R.id.img_person_sign);
        affirm(sign, "签约成功！！");
        check((AddCheckPeoPleActivity) openFrom(main, R.id.tv_add_resident, AddCheckPeoPleActivity.class), name, idCard);
        waitDialog("该人员已经签约", main);
    }

    // J4 服务包：列出本团队的服务包，点行阅读内容，点“选择”交回签约界面
    @Test
    public void j4ChooseAndReadPackage() throws Exception {
        // "赵丽" is an unsigned resident in the seed data, so the check leads to the signing screen.
        SignTheContractActivity sign = openSign(signTab(1), "赵丽", "530402199010100048");
        sign.findViewById(R.id.ll_select_package).performClick();
        idle();
        ServicePackActivity packs = (ServicePackActivity) open(nextStarted(ServicePackActivity.class));
        ListView list = packs.findViewById(R.id.lv_service_pack);
        // The second team's package list is expected to hold exactly two packages.
        waitUntil(() -> list.getAdapter().getCount() == 2, 20000, packs);
        // Clicking the row itself opens NewsContentActivity; an extra must end with the package
        // page path for package 2.
        list.performItemClick(null, 1, 1);
        Intent read = nextStarted(NewsContentActivity.class);
        assertTrue(read.getExtras().keySet().stream().anyMatch(k -> String.valueOf(read.getExtras().get(k)).endsWith("/doctors/page/package/2")));
        // Clicking the row's select button instead returns that package to the signing screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_watch_pack_info).performClick();
        idle();
        assertEquals("老年人个性化服务包", ((TextView) sign.findViewById(R.id.select_package)).getText().toString());
    }

    // J6 手写签名：未签名时保存得提示，签名后保存为图片交回
    @Test
    public void j6HandwrittenSignature() throws Exception {
        SignTheContractActivity sign = openSign(signTab(1), "赵丽", "530402199010100048");
        sign.findViewById(R.id.img_person_sign).performClick();
        idle();
        // peekNextStartedActivityForResult leaves the intent queued; drawSignature below takes the
        // next one after its own click.
        SignNameActivity pad = (SignNameActivity) open(shadowOf(sign).peekNextStartedActivityForResult().intent);
        // Saving an empty pad shows a prompt instead of returning a result.
        pad.findViewById(R.id.save).performClick();
        idle();
        assertTrue(dialogTexts().contains("还没有签名！"));
        String path = drawSignature(sign, R.id.img_person_sign);
        // The saved file must be named personSignature.png and hold data.
        assertTrue(path.endsWith("personSignature.png") && new File(path).length() > 0);
    }

    // J8 变更签约（云南为通用变更界面）：改重点人群、居民重新签名、填修改原因；档案显示新的重点人群
    @Test
    public void j8ChangeContract() throws Exception {
        // Signed in Guangdong with the second team, then viewed in Yunnan with the same team.
        String name = "测试变更";
        signedResident44(name, newIdCard("19660606", false));
        MainActivity main = signTab(1, TEAM2);
        clickRow(main.findViewById(R.id.list_view), name, main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        assertEquals("无", ((TextView) info.findViewById(R.id.tv_people_rqfl)).getText().toString());
        // "无" is the focus group before the change.
        assertEquals(View.GONE, info.findViewById(R.id.bt_people_info_renewable).getVisibility()); // signed today: not renewable
        info.findViewById(R.id.bt_people_info_update_qy).performClick();
        SignTheContractUpdateActivity update = (SignTheContractUpdateActivity) open(nextStarted(SignTheContractUpdateActivity.class));
        tickFocusGroup(update);
        // Save needs a new resident signature first, so this first click only prompts.
        update.findViewById(R.id.bt_update_sign).performClick();
        idle();
        assertTrue(dialogTexts().contains("请确认居民签名"));
        drawSignature(update, R.id.img_person_sign);
        update.findViewById(R.id.bt_update_sign).performClick();
        idle();
        // The second save opens a reason dialog; tv_yes submits the reason and OK confirms.
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_msg)).setText("居民补充重点人群");
        reason.findViewById(R.id.tv_yes).performClick();
        idle();
        positive();
        waitUntil(() -> "修改签约成功".equals(ShadowToast.getTextOfLatestToast()), 20000, update);
        // A successful change also closes the records screen that opened the change screen.
        assertTrue(info.isFinishing());
        clickRow(main.findViewById(R.id.list_view), name, main);
        PeoPleInfoActivity after = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        assertEquals("普通人群", ((TextView) after.findViewById(R.id.tv_people_rqfl)).getText().toString());
    }

    // J9 续签：可续签的签约带出原服务包，确认后续签成功，档案页随之关闭
    @Test
    public void j9RenewContract() throws Exception {
        // "钱芳" is a seed resident of the second team whose contract is renewable, so the renew
        // button is shown once the records load.
        MainActivity main = signTab(1, TEAM2);
        clickRow(main.findViewById(R.id.list_view), "钱芳", main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        waitUntil(() -> info.findViewById(R.id.bt_people_info_renewable).getVisibility() == View.VISIBLE, 20000, info);
        info.findViewById(R.id.bt_people_info_renewable).performClick();
        RenewableSignTheContractActivity renew = (RenewableSignTheContractActivity) open(nextStarted(RenewableSignTheContractActivity.class));
        assertTrue(texts(renew).contains("慢病管理服务包"));
        affirm(renew, "续签成功！！");
        // Renewing closes the records screen, like a contract change does.
        assertTrue(info.isFinishing());
    }

    // J10 解除签约（广东）：变更签约进入广东变更界面；解约须选类型并填原因，解约后不在有效签约中
    @Test
    public void j10TerminateContract() throws Exception {
        // Signs in Guangdong, so the change button below opens the Guangdong change screen.
        String name = "测试解约";
        MainActivity main = signedResident44(name, newIdCard("19770303", true));
        ListView list = main.findViewById(R.id.list_view);
        clickRow(list, name, main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        info.findViewById(R.id.bt_people_info_update_qy).performClick();
        // Only checks which screen was started; it is not opened, and the test stays on the
        // records screen.
        nextStarted(GuangDongSignTheContractUpdateActivity.class);
        info.findViewById(R.id.bt_people_info_delete).performClick();
        // The terminate dialog is ready when its type dropdown is found.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.type_data) != null, 20000, info);
        Dialog relief = ShadowDialog.getLatestDialog();
        ((EditText) relief.findViewById(R.id.et_msg)).setText("迁往外地");
        relief.findViewById(R.id.tv_yes).performClick();
        idle();
        // A reason without a type is refused and the dialog stays open.
        assertTrue(relief.isShowing());
        ((DropdownMenu) relief.findViewById(R.id.type_data)).getListView().performItemClick(null, 1, 1);
        // With the dropdown item at index 1 chosen as the type, submitting goes through.
        relief.findViewById(R.id.tv_yes).performClick();
        waitDialog(info.getString(R.string.relieve_sign_success), info);
        positive();
        assertTrue(info.isFinishing());
        // The resident must leave the list while the list still has rows, so an empty reload
        // cannot pass.
        waitUntil(() -> row(list, name) < 0 && list.getAdapter().getCount() > 0, 20000, main);
    }

    // J11 确认待确认的签约：切到“待确认”状态，确认后该居民不再待确认
    @Test
    public void j11ConfirmContract() throws Exception {
        MainActivity main = signTab(1, TEAM2);
        ListView list = main.findViewById(R.id.list_view);
        ((DropdownMenu) main.findViewById(R.id.select_state)).getListView().performItemClick(null, 4, 4);
        // After the state filter at index 4 is applied, this row is opened.
        clickRow(list, "吴刚", main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        info.findViewById(R.id.bt_doctor_ok).performClick();
        idle();
        positive();
        waitDialog("恭喜您确认成功", info);
        positive();
        assertTrue(info.isFinishing());
        // The filtered list is expected to become empty, so "吴刚" must be the only row in that
        // state for this team.
        waitUntil(() -> list.getAdapter().getCount() == 0, 20000, main);
    }

    // J5 修改人员信息（广东为通用修改界面）：改现住地址后保存
    @Test
    public void j5EditResident() throws Exception {
        // Region 0 routes the resident-update button to the generic PeoPleUpdateActivity.
        MainActivity main = signTab(0);
        clickRow(main.findViewById(R.id.list_view), "刘秀英", main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        info.findViewById(R.id.bt_people_info_update_ry).performClick();
        PeoPleUpdateActivity update = (PeoPleUpdateActivity) open(nextStarted(PeoPleUpdateActivity.class));
        EditText address = update.findViewById(R.id.et_update_people__address);
        // Saving with an empty address is tried first; the result is not checked, and the screen
        // stays open for the real edit.
        address.setText("");
        update.findViewById(R.id.bt_update_people).performClick();
        idle();
        address.setText("玉溪市红塔区玉兴路2号");
        // a new phone number: the SMS code goes with the update, and the server checks it
        ((EditText) update.findViewById(R.id.et_update_people_phone)).setText("13900005678");
        update.findViewById(R.id.bt_send_validatecode).performClick();
        waitUntil(() -> UserSession.phoneVeriCode.startsWith("13900005678"), 20000, update);
        ((EditText) update.findViewById(R.id.et_validatecode)).setText(UserSession.phoneVeriCode.substring(11));
        // The code stored in UserSession after the send, minus the 11-digit phone prefix, is
        // submitted together with the new address and phone.
        update.findViewById(R.id.bt_update_people).performClick();
        waitUntil(() -> "修改人员成功".equals(ShadowToast.getTextOfLatestToast()), 20000, update);
        assertTrue(update.isFinishing());
    }

    // J7 查看签约居民档案（证件号打码），拨打居民电话，阅读服务包
    @Test
    public void j7ViewRecordAndJ11Confirm() throws Exception {
        // The first team's seed resident "王建国" is viewed read-only.
        MainActivity main = signTab(1);
        ListView list = main.findViewById(R.id.list_view);
        clickRow(list, "王建国", main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        assertEquals("王建国", ((TextView) info.findViewById(R.id.tv_people_name)).getText().toString());
        // The ID number is shown masked.
        assertTrue(((TextView) info.findViewById(R.id.tv_people_idcard)).getText().toString().contains("****"));
        assertEquals("基础公共卫生服务包", ((TextView) info.findViewById(R.id.tv_people_fwb)).getText().toString());
        // Tapping the phone asks for confirmation; OK starts a dial intent with a tel: URI.
        info.findViewById(R.id.ll_people_phone).performClick();
        idle();
        positive();
        assertEquals("tel:13900000001", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.ll_people_fwb).performClick();
        Intent read = nextStarted(NewsContentActivity.class);
        assertTrue(read.getExtras().keySet().stream().anyMatch(k -> String.valueOf(read.getExtras().get(k)).endsWith("/doctors/page/package/1")));
    }

    // J12 扫二维码查家庭成员，J14 打开成员详情
    @Test
    public void j12FamilyLookup() throws Exception {
        // Opens family management, then its search panel, which offers the QR scan.
        MainActivity main = signTab(1);
        FamilyManagerActivity family = (FamilyManagerActivity) openFrom(main, R.id.tv_family_manager, FamilyManagerActivity.class);
        family.findViewById(R.id.iv_family_search).performClick();
        idle();
        // 扫二维码（内容为证件号）查其家庭；输入证件号查找见 J13
        family.findViewById(R.id.ll_scan_resident).performClick();
        // The scan starts QRCodeActivity for result; the code is typed into its input field
        // instead of being scanned from a camera.
        ShadowActivity.IntentForResult scan = nextForResult(shadowOf(family), QRCodeActivity.class);
        QRCodeActivity qr = (QRCodeActivity) open(scan.intent);
        ((EditText) qr.findViewById(R.id.et_qrcode)).setText("530402195207200028");
        qr.findViewById(R.id.bt_commit).performClick();
        // The QR screen's result is handed back to family management, which looks up the family
        // and lists its members.
        shadowOf(family).receiveResult(scan.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        clickRecyclerRow(family.findViewById(R.id.recyclerview), "刘秀英", family);
        FamilyPeoPleInfoActivity member = (FamilyPeoPleInfoActivity) open(nextStarted(FamilyPeoPleInfoActivity.class));
        assertEquals("刘秀英", ((TextView) member.findViewById(R.id.tv_people_name)).getText().toString());
    }

    // J13 新居民没有家庭：查到他时询问并创建家庭，创建后列出该家庭成员
    @Test
    public void j13CreateFamily() throws Exception {
        // The first team in Guangdong adds a new resident who has no family yet.
        newFamily(signTab(0), "测试建家");
    }

    // J14 家庭成员：去签约（广东进入广东签约界面），从家庭中移除后该行随之消失
    @Test
    public void j14RemoveFamilyMember() throws Exception {
        // Builds a new family with the resident as its only listed member.
        FamilyManagerActivity family = newFamily(signTab(0), "测试移除");
        clickRecyclerRow(family.findViewById(R.id.recyclerview), "测试移除", family);
        FamilyPeoPleInfoActivity member = (FamilyPeoPleInfoActivity) open(nextStarted(FamilyPeoPleInfoActivity.class));
        member.findViewById(R.id.bt_family_people_info_qy).performClick();
        // The member's sign button in Guangdong starts the Guangdong signing screen; it is only
        // checked, not opened.
        nextStarted(GuangDongSignTheContractActivity.class);
        // Remove: OK confirms, then OK closes the success dialog, which finishes the member
        // screen.
        member.findViewById(R.id.bt_family_people_delete).performClick();
        idle();
        positive();
        waitDialog(member.getString(R.string.relieve_delete_people_success), member);
        positive();
        assertTrue(member.isFinishing());
        RecyclerView list = family.findViewById(R.id.recyclerview);
        // Lays out the family list again so the remaining rows are bound before the texts are
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // texts must not hold the name as an exact entry after removal.
        assertTrue(!texts(family).contains("测试移除"));
    }

    /**
     * Adds a resident in Guangdong without signing, searches by the ID number in family
     * management, and accepts creating the family.
     */
    private static FamilyManagerActivity newFamily(MainActivity main, String name) throws Exception {
        String idCard = newIdCard("19900909", false);
        addResident44(main, name, idCard);
        button(DialogInterface.BUTTON_NEGATIVE);
        FamilyManagerActivity family = (FamilyManagerActivity) openFrom(main, R.id.tv_family_manager, FamilyManagerActivity.class);
        ((EditText) family.findViewById(R.id.et_family_idcard)).setText(idCard);
        family.findViewById(R.id.iv_family_search).performClick();
        waitDialog("还没有家庭,是否创建属于他的家庭？", family);
        positive();
        RecyclerView list = family.findViewById(R.id.recyclerview);
        // Waits until the list shows the new member by exact name and as not signed.
        waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            return texts(family).contains(name) && texts(family).contains("未签约");
        }, 20000, family);
        return family;
    }

    // J15 签约申请：列表、详情、驳回（空原因的提示，再填原因提交）；已驳回的申请用工具栏搜索打开，不再有计划时间和按钮；工具栏扫描
    @Test
    public void j15RejectApplication() throws Exception {
        // The first team's application list holds the pending applications "杨芳" and "周建华".
        MainActivity main = signTab(1);
        SignContractListActivity list = (SignContractListActivity) openFrom(main, R.id.tv_sign_apply, SignContractListActivity.class);
        clickRecyclerRow(list.findViewById(R.id.recyclerView), "杨芳", list);
        SignContractInfoActivity info = (SignContractInfoActivity) open(nextStarted(SignContractInfoActivity.class));
        assertTrue(texts(info).contains("杨芳"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.clTime).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.llButton).getVisibility());
        // Agree without a planned time is refused with a toast.
        info.findViewById(R.id.tvAgreement).performClick();
        idle();
        assertEquals("请选择计划签约时间", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.tvRefuse).performClick();
        idle();
        // Refuse opens the cause form; committing an empty cause is refused with a toast.
        info.findViewById(R.id.tvCommit).performClick();
        idle();
        assertEquals("请先输入驳回原因", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.etCause)).setText("资料不全");
        info.findViewById(R.id.tvCommit).performClick();
        waitUntil(() -> texts(info).contains("提交成功"), 20000, info);
        // After a successful reject, the detail screen's result code is 102.
        assertEquals(102, shadowOf(info).getResultCode());
        ListView states = ((DropdownMenu) list.findViewById(R.id.selectDoc)).getListView();
        // The state dropdown item at index 2 is clicked with a built row view passed as the
        // clicked view.
        states.performItemClick(states.getAdapter().getView(2, null, states), 2, 2); // 已驳回
        Toolbar toolbar = list.findViewById(R.id.common_toolbar);
        // The toolbar search opens a dialog; searching the name opens the handled application's
        // detail screen.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_search_keyword)).setText("杨芳");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_search_search).performClick();
        SignContractInfoActivity handled = (SignContractInfoActivity) open(nextStarted(SignContractInfoActivity.class));
        assertTrue(texts(handled).contains("杨芳"));
        // A rejected application shows neither the planned-time section nor the action buttons.
        assertEquals(View.GONE, handled.findViewById(R.id.clTime).getVisibility());
        assertEquals(View.GONE, handled.findViewById(R.id.llButton).getVisibility());
        Thread.sleep(1100); // 一秒内再点工具栏会被忽略
        UserSession.supportArm = true; // 启动页在 ARM 手机上如此设定
        toolbar.getMenu().performIdentifierAction(R.id.action_scanner, 0);
        // With supportArm set, the scanner action starts CameraActivity for result from the list
        // screen.
        nextForResult(shadowOf(list), CameraActivity.class);
    }

    // J15 同意签约申请：选计划起止日期后同意，返回后待审核列表不再有该申请
    @Test
    public void j15ApproveApplication() throws Exception {
        MainActivity main = signTab(1);
        SignContractListActivity list = (SignContractListActivity) openFrom(main, R.id.tv_sign_apply, SignContractListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        clickRecyclerRow(rows, "周建华", list);
        // This detail screen is started for result, so its result can be forwarded back to the
        // list below.
        ShadowActivity.IntentForResult detail = nextForResult(shadowOf(list), SignContractInfoActivity.class);
        SignContractInfoActivity info = (SignContractInfoActivity) open(detail.intent);
        // Each date picker is opened and closed with the "确定" button, setting both the start and
        // the end date.
        for (int id : new int[]{R.id.tvTime, R.id.tvTimeEnd}) {
            info.findViewById(id).performClick();
            idle();
            clickInDialog("确定");
        }
        info.findViewById(R.id.tvAgreement).performClick();
        idle();
        positive();
        waitUntil(() -> texts(info).contains("设置申请成功"), 20000, info);
        // Only the result code is forwarded, with null data; the list then reloads without "周建华".
        shadowOf(list).receiveResult(detail.intent, shadowOf(info).getResultCode(), null);
        waitUntil(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 5000);
            return !texts(list).contains("周建华");
        }, 20000, list);
    }

    /**
     * Breadth-first walk of the latest dialog's decor view, clicking the first TextView whose
     * whole text equals text; throws AssertionError when none does.
     */
    private static void clickInDialog(String text) {
        List<View> all = new ArrayList<>();
        all.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View view = all.get(i);
            // contentEquals compares the CharSequence from getText without first converting it to
            // a String.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                idle();
                return;
            }
            if (view instanceof android.view.ViewGroup)
                for (int j = 0; j < ((android.view.ViewGroup) view).getChildCount(); j++) all.add(((android.view.ViewGroup) view).getChildAt(j));
        }
        throw new AssertionError("对话框中没有 " + text);
    }

    // J16 签约评价：列出未读评价，点开阅读评价页，返回后该未读行移除
    @Test
    public void j16SignEvaluations() throws Exception {
        // Login with the first team, then the "me" tab that holds the evaluation entries.
        MainActivity main = login(1, TEAM);
        main.findViewById(R.id.nav_item_me).performClick();
        idle();
        SignEvaluableActivity list = (SignEvaluableActivity) openFrom(main, R.id.rl_sign_evaluate, SignEvaluableActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        clickRecyclerRow(rows, "王建国", list);
        // Opening a row starts EvaluableWebActivity for result, with a url extra ending in the
        // page path for evaluation 1.
        ShadowActivity.IntentForResult web = nextForResult(shadowOf(list), EvaluableWebActivity.class);
        assertTrue(web.intent.getStringExtra("url").endsWith("/doctors/page/evaluate/1"));
        // Returns RESULT_CANCELED with no data; the row must disappear even so.
        shadowOf(list).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
        idle();
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        assertTrue(texts(list).stream().noneMatch(t -> t.contains("王建国")));
    }

    // J17 服务评价列表
    @Test
    public void j17ServiceEvaluations() throws Exception {
        // Only checks that the service evaluation list shows a row containing "面对面随访".
        MainActivity main = login(1, TEAM);
        main.findViewById(R.id.nav_item_me).performClick();
        idle();
        ServiceEvaluableActivity list = (ServiceEvaluableActivity) openFrom(main, R.id.rl_service_evaluate, ServiceEvaluableActivity.class);
        waitUntil(() -> texts(list).stream().anyMatch(t -> t.contains("面对面随访")), 20000, list);
    }

    /**
     * Collects every TeamBean.DataBean posted on the default EventBus while this test instance is
     * registered.
     */
    private final List<TeamBean.DataBean> picked = new ArrayList<>();

    /**
     * EventBus calls this for each posted team while the instance is registered.
     */
    @Subscribe
    public void onTeam(TeamBean.DataBean team) {
        picked.add(team);
    }

    // J18 选择机构的团队：点击后发出所选团队并关闭
    @Test
    public void j18PickTeam() throws Exception {
        MainActivity main = login(1, TEAM);
        // Starts the team picker with the argument "u1" as given.
        TeamActivity.start(main, "u1");
        TeamActivity teams = (TeamActivity) open(nextStarted(TeamActivity.class));
        // Registered only around the click, and unregistered in finally even when the click fails,
        // because the default bus is shared by the whole process.
        EventBus.getDefault().register(this);
        try {
            clickRow(teams.findViewById(R.id.lv_doctor_team), "玉兴家庭医生二团队", teams);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The first event received must be the clicked team, and the picker closes itself.
        assertEquals("玉兴家庭医生二团队", picked.get(0).teamName);
        assertTrue(teams.isFinishing());
    }
}
