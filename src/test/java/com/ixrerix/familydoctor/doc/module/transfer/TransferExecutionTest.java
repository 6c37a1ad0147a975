package com.ixrerix.familydoctor.doc.module.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExeSerCommitActivity;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExeSerPhlCommitActivity;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionProjectActivity;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionServiceActivity;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity;
import com.ixrerix.familydoctor.doc.module.execution.executionplan.activity.AddExecutionPlanActivity;
import com.ixrerix.familydoctor.doc.module.execution.executionplan.activity.ExecutionPlanActivity;
import com.ixrerix.familydoctor.doc.module.qrcode.activity.QRCodeActivity;
import com.ixrerix.familydoctor.doc.module.transfer.activity.AddTransferActivity;
import com.ixrerix.familydoctor.doc.module.transfer.activity.TransferActivity;
import com.ixrerix.familydoctor.doc.service.ExecutionInfoIntentService;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import testsupport.StartApp;
import testsupport.TestServer;
import unnamed.CallServer;
import unnamed.UserSession;

/**
 * Issues 9 and 10: referrals (transfer, jobs A1–A12) and service execution (B1–B11, main J34), through the screens
 * against the server stand-in. Each test works on its own seeded records (seed.json), so none depends on another's
 * changes.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferExecutionTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void awaitRequests() throws Exception {
        testsupport.StartApp.awaitRequests();
    }

    /** Replies still due to an earlier test's screens are dropped; the user allows what the screens ask for. */
    @Before
    public void reset() throws Exception {
        CallServer.INSTANCE.cancelAll();
        StartApp.grantAll();
        UserSession.clearSession();
    }

    // ---------------------------------------------------------------- helpers

    static void zhang() {
        login(StartApp.DOCTOR, StartApp.PASSWORD, "玉兴家庭医生一团队");
    }

    static void li() {
        login("13800000002", "li654321", "市医院心内科专家团队");
    }

    /** Logs in through the app's login screen (region 云南). */
    static void login(String account, String password, String team) {
        try {
            StartApp.login(account, password, 1, team);
            StartApp.settle(500);
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // what the main screen opened
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The list row (child of a RecyclerView) that shows the text. */
    static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    static View row(View root, String text) {
        long end = System.currentTimeMillis() + 30000;
        while (find(root, text) == null && System.currentTimeMillis() < end) {
            scrollTo(root, text);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        StringBuilder shown = new StringBuilder();
        collect(root, shown);
        assertNotNull("no " + text + " in: " + shown + " dialog: " + dialogText(), find(root, text));
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Scrolls the lists under the view along their rows until one shows the text (only rows on screen are laid out). */
    static void scrollTo(View view, String text) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount() && find(list, text) == null; i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollTo(((ViewGroup) view).getChildAt(i), text);
    }

    /** Waits until the screen (with its snackbars) or the latest dialog shows the text. */
    static void shows(Activity activity, String text) {
        long end = System.currentTimeMillis() + 30000;
        while (!(texts(activity) + dialogText()).contains(text) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertTrue("no " + text + " in: " + texts(activity) + " dialog: " + dialogText() + " toast: " + ShadowToast.getTextOfLatestToast(),
                (texts(activity) + dialogText()).contains(text));
    }

    /** Waits for the activity that the screen starts and creates it from that intent. */
    static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        long end = System.currentTimeMillis() + 30000;
        while (((started[0] = shadowOf(from).getNextStartedActivity()) == null || started[0].getComponent() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertNotNull("nothing started; screen: " + texts(from) + " dialog: " + dialogText() + " toast: " + ShadowToast.getTextOfLatestToast(), started[0]);
        return build(started[0].getComponent().getClassName(), started[0]);
    }

    static AlertDialog alert() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts a screen with the toolbar theme the manifest gives the screens that set their own toolbar. */
    static <A extends Activity> A screen(Class<A> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    static final String TEMP = "com.ixrerix.familydoctor.doc.module.execution.temp.";

    /** Creates a screen by class name (the group-channel screens are reached by name). */
    @SuppressWarnings("unchecked")
    static Activity build(String className, Intent intent) {
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(className);
            return screen(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows a tab (0 我的上转, 1 我的下转, 2 上转接诊, 3 下转接诊) and returns the page on screen. */
    static View page(TransferActivity list, int tab) {
        waitUntil(() -> list.findViewById(R.id.view_pager) != null);
        ((ViewPager) list.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        Fragment host = list.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        Fragment[] shown = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : host.getChildFragmentManager().getFragments())
                if (f != null && f.getUserVisibleHint() && f.getView() != null) shown[0] = f;
            return shown[0] != null;
        });
        return shown[0].getView();
    }

    /** Picks a state in the page's dropdown and waits for the list of that state. */
    static void pickState(View page, String state) {
        DropdownMenu menu = page.findViewById(R.id.dropdown_menu);
        waitUntil(() -> menu.getListView().getAdapter() != null);
        menu.performClick();
        ListView states = menu.getListView();
        for (int i = 0; i < states.getAdapter().getCount(); i++)
            if (state.equals(states.getAdapter().getItem(i))) states.performItemClick(null, i, i);
        waitUntil(() -> !((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    /** Opens a tab of the referral screen (optionally in another state) and the detail of the row with this order number. */
    static Activity openReferral(int tab, String state, String orderNo) {
        TransferActivity list = screen(TransferActivity.class, new Intent());
        View page = page(list, tab);
        if (state != null) pickState(page, state);
        View row = row(page, orderNo);
        waitUntil(() -> !((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh)).isRefreshing());
        row.performClick();
        return next(list);
    }

    static Activity openReferral(int tab, String orderNo) {
        return openReferral(tab, null, orderNo);
    }

    /** Taps the dialog's row or button that shows the text. */
    static void clickInDialog(String text) {
        waitUntil(() -> dialogText().contains(text));
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!view.isClickable() && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and lets the main looper run (ButterKnife ignores a second tap until then). */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the detail's action buttons that show. */
    static String actions(Activity detail) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.bt_update, R.id.bt_commit, R.id.bt_cancel, R.id.bt_roll_out, R.id.bt_gyration, R.id.bt_receive})
            if (detail.findViewById(id).getVisibility() == View.VISIBLE) out.append(' ').append(((TextView) detail.findViewById(id)).getText());
        return out.toString().trim();
    }

    /** Enters a receive code in the code dialog and confirms. */
    static void receiveWith(Activity detail, String code) {
        detail.findViewById(R.id.bt_receive).performClick();
        AlertDialog dialog = alert();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ---------------------------------------------------------------- A. referrals

    /** A1: the tabs list the referrals of the doctor's unit by the state picked in the dropdown. */
    @Test
    public void a1ReferralTabsByState() {
        zhang();
        TransferActivity list = screen(TransferActivity.class, new Intent());
        View mine = page(list, 0);
        row(mine, "ZZ202503010001");
        pickState(mine, "已接收");
        row(mine, "ZZ202502100002");
        assertNull(find(mine, "ZZ202503010001"));
        row(page(list, 2), "ZZ202503050003");
        row(page(list, 3), "HZ202502200001");
    }

    /** A2: a name search and a scanned order number filter the list. */
    @Test
    public void a2SearchAndScanFilterTheList() throws Exception {
        zhang();
        TransferActivity list = screen(TransferActivity.class, new Intent());
        View mine = page(list, 0);
        row(mine, "ZZ202503010001");
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        waitUntil(() -> dialogText().contains("2017-01-01"));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("查无此人");
        search.findViewById(R.id.iv_search_search).performClick();
        waitUntil(() -> find(mine, "ZZ202503010001") == null);

        sleep(1100); // menu taps within 1 s are ignored
        toolbar.getMenu().performIdentifierAction(R.id.action_scanner, 0);
        Intent scan = StartApp.nextForResult(shadowOf(list), QRCodeActivity.class).intent;
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "ZZ202503010001"));
        row(mine, "ZZ202503010001");
    }

    /** A3/A8: the incoming referral's detail shows its findings; it is received with its code, an empty one is refused. */
    @Test
    public void a8ReceiveIncomingReferral() {
        zhang();
        Activity detail = openReferral(2, "ZZ202503250005");
        shows(detail, "甲状腺结节待查");
        assertEquals("接收", actions(detail));
        receiveWith(detail, "");
        waitUntil(() -> dialogText().contains("接收码不能为空"));
        receiveWith(detail, "246802");
        waitToast("接收成功！");
        assertTrue(detail.isFinishing());
    }

    /** A12: an incoming back referral: a wrong code shows the server's refusal, the right one receives it. */
    @Test
    public void a12ReceiveIncomingBackReferral() {
        zhang();
        Activity detail = openReferral(3, "HZ202503260003");
        shows(detail, "HZ202503260003");
        assertEquals("接收", actions(detail));
        receiveWith(detail, "000000");
        waitUntil(() -> dialogText().contains("请求失败：接收码错误"));
        receiveWith(detail, "975310");
        waitToast("接收成功！");
    }

    /** A4: an attachment downloads into the order's folder, which the detail's menu lists; a listed file opens in another app. */
    @Test
    public void a4AttachmentDownloadsAndIsListed() throws Exception {
        zhang();
        Activity detail = openReferral(0, "ZZ202503010001");
        row(detail, "门诊病历.txt").performClick();
        Activity download = next(detail);
        String finished = download.getString(R.string.download_status_finish);
        shows(download, finished);
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        Activity files = next(detail);
        row(files, "门诊病历.txt").performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    /** A6: my pending upward referral is edited (新增附件 only after 修改, a picked file is listed); an emptied field gives its message, the change is stored. */
    @Test
    public void a6EditMyUpwardReferral() throws Exception {
        zhang();
        Activity detail = openReferral(0, "ZZ202503010001");
        assertEquals(View.GONE, detail.findViewById(R.id.iv_add_accessory).getVisibility());
        shows(detail, "ZZ202503010001");
        assertEquals("修改 取消", actions(detail));
        tap(detail, R.id.bt_update);
        Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "lab-report.txt").toPath(), "血常规正常".getBytes("UTF-8"));
        tap(detail, R.id.iv_add_accessory);
        Activity picker = next(detail);
        row(picker, "TXT").performClick();
        row(picker, "lab-report.txt").performClick();
        picker.findViewById(R.id.tv_send).performClick();
        shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        row(detail, "lab-report.txt");
        EditText treatment = detail.findViewById(R.id.et_treatment);
        treatment.setText("");
        tap(detail, R.id.bt_commit);
        shows(detail, "请填写治疗经过！");
        treatment.setText("口服氨氯地平10mg每日一次");
        tap(detail, R.id.bt_commit);
        waitToast("修改成功！");
        shows(openReferral(0, "ZZ202503010001"), "口服氨氯地平10mg每日一次");
    }

    /** A9: a received patient is referred back to the sending unit; the new back referral is listed. */
    @Test
    public void a9ReferReceivedPatientBack() {
        li();
        Activity detail = openReferral(2, "已接收", "ZZ202502100002");
        detail.findViewById(R.id.bt_gyration).performClick();
        Activity add = next(detail);
        add.findViewById(R.id.bt_commit).performClick();
        shows(add, "请选择回转单位！");
        sleep(1100); // taps within 1 s are ignored
        add.findViewById(R.id.tv_select_unit).performClick();
        clickInDialog("红塔区玉兴街道社区卫生服务中心");
        sleep(1100);
        add.findViewById(R.id.tv_select_date).performClick();
        clickInDialog("确定");
        ((EditText) add.findViewById(R.id.et_record_num)).setText("ZY-A9-001");
        ((EditText) add.findViewById(R.id.et_diagnosis)).setText("2型糖尿病");
        ((EditText) add.findViewById(R.id.et_main_findings)).setText("糖化血红蛋白7.5%");
        ((EditText) add.findViewById(R.id.et_rehabilitation)).setText("回社区继续口服降糖药");
        sleep(1100);
        add.findViewById(R.id.bt_commit).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("提交回转成功");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date());
        row(page(screen(TransferActivity.class, new Intent()), 1), today);
    }

    /** A10: my pending back referral is edited (新增附件 only after 修改; an emptied field is refused with its own label) and saved. */
    @Test
    public void a10EditMyBackReferral() {
        zhang();
        Activity detail = openReferral(1, "HZ202503270004");
        assertEquals(View.GONE, detail.findViewById(R.id.iv_add_accessory).getVisibility());
        shows(detail, "HZ202503270004");
        assertEquals("修改 取消回转", actions(detail));
        tap(detail, R.id.bt_update);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_add_accessory).getVisibility());
        int[] fields = {R.id.et_record_num, R.id.et_diagnosis, R.id.et_main_findings, R.id.et_rehabilitation};
        String[] refused = {"请填住院病案号！", "请填写诊断结果！", "请填写主要检查结果！", "请填写治疗经过、下一步治疗方案及康复建议!"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = detail.findViewById(fields[i]);
            String kept = field.getText().toString();
            field.setText("");
            tap(detail, R.id.bt_commit);
            shows(detail, refused[i]);
            field.setText(kept);
        }
        ((EditText) detail.findViewById(R.id.et_record_num)).setText("ZY20250306009");
        tap(detail, R.id.bt_commit);
        waitToast("修改成功！");
        shows(openReferral(1, "HZ202503270004"), "ZY20250306009");
    }

    /** A7: my pending upward referral is cancelled from its detail screen. */
    @Test
    public void a7CancelMyUpwardReferral() {
        zhang();
        Activity detail = openReferral(0, "ZZ202503120004");
        detail.findViewById(R.id.bt_cancel).performClick();
        AlertDialog confirm = alert();
        assertTrue(dialogText().contains("确定取消这条转诊？"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("取消成功！");
        assertTrue(detail.isFinishing());
    }

    /** A11: my pending back referral is cancelled. */
    @Test
    public void a11CancelMyBackReferral() {
        zhang();
        Activity detail = openReferral(1, "HZ202503200002");
        detail.findViewById(R.id.bt_cancel).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("取消成功！");
    }

    /** A5: a new referral needs a patient first; with patient, unit, date, findings and a photo it is stored and listed. */
    @Test
    public void a5NewReferralIsStored() throws Exception {
        zhang();
        AddTransferActivity add = screen(AddTransferActivity.class, new Intent());
        add.findViewById(R.id.bt_commit).performClick();
        shows(add, "请选择患者！");
        patientUnitDate(add, "刘秀英");
        ((EditText) add.findViewById(R.id.et_initialImpression)).setText("糖尿病足待查");
        ((EditText) add.findViewById(R.id.et_mainHpi)).setText("右足破溃两周");
        ((EditText) add.findViewById(R.id.et_pastHistory)).setText("糖尿病5年");
        ((EditText) add.findViewById(R.id.et_treatment)).setText("局部换药");
        AlbumActivity.sResult = null;
        ((RecyclerView) add.findViewById(R.id.recyclerview_photo)).getChildAt(0).performClick();
        albumPicks();
        sleep(1100);
        add.findViewById(R.id.bt_commit).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("提交转诊成功");
        Activity detail = openReferral(0, "刘秀英");
        shows(detail, "糖尿病足待查");
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerview_photo)).getAdapter().getItemCount());
        tap(detail, R.id.tv_transfer_oder_no); // the 转诊单 goes with the patient: another doctor receives it with its code
        String sheet = shadowOf((WebView) next(detail).findViewById(R.id.web_view)).getLastLoadedUrl();
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("接收码：(\\d{6})").matcher(new String(new java.net.URL(sheet).openStream().readAllBytes(), "UTF-8"));
        assertTrue(sheet, code.find());
        StartApp.awaitRequests(); // the first doctor's screens have their replies before he logs out
        li();
        receiveWith(openReferral(2, "刘秀英"), code.group(1));
        waitToast("接收成功！");
    }

    /** A5, hypertension patient: the picked causes show by name, and the stored referral carries them. */
    @Test
    public void a5HypertensionReferralShowsItsCauses() {
        login(StartApp.DOCTOR, StartApp.PASSWORD, "玉兴家庭医生二团队");
        AddTransferActivity add = screen(AddTransferActivity.class, new Intent());
        patientUnitDate(add, "钱芳");
        sleep(1100);
        add.findViewById(R.id.tv_cause).performClick();
        AlertDialog causes = alert();
        causes.getListView().performItemClick(null, 0, 0);
        causes.getListView().performItemClick(null, 2, 2);
        causes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String named = "• 血压控制不满意\n• 出现新的并发症或原有并发症加重";
        waitUntil(() -> named.equals(((TextView) add.findViewById(R.id.tv_cause)).getText().toString()));
        sleep(1100);
        add.findViewById(R.id.bt_commit).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("提交转诊成功");
        shows(openReferral(0, "钱芳"), named);
    }

    /** Picks the patient, the receiving hospital and the referral date on the new referral screen. */
    static void patientUnitDate(AddTransferActivity add, String patient) {
        sleep(1100); // taps within 1 s of the last one are ignored
        add.findViewById(R.id.tv_select_resident).performClick();
        clickInDialog(patient);
        sleep(1100);
        add.findViewById(R.id.tv_select_unit).performClick();
        clickInDialog("玉溪市人民医院");
        sleep(1100);
        add.findViewById(R.id.tv_select_date).performClick();
        clickInDialog("确定");
    }

    static View findEditText(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    // ---------------------------------------------------------------- B. service execution

    /** B1/B2: the signed residents of the doctor are listed; the button opens the resident's service items; an item with a public-health form opens it to view or modify. */
    @Test
    public void b1SignedResidentOpensServiceItems() {
        zhang();
        Activity items = serviceItems();
        assertTrue(items.getClass().getName().endsWith("ExecutionProjectActivity"));
        shows(items, "面对面随访");
        row(items, "高血压患者随访").performClick();
        AlertDialog ask = alert();
        assertTrue(dialogText().contains("查看或修改执行表单？"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 修改
        String form = shadowOf((WebView) next(items).findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(form, form.startsWith("http://records.clinic.example/form/hypertension?") && form.contains("model=1"));
    }

    static Activity serviceItems() {
        ExecutionServiceActivity list = screen(ExecutionServiceActivity.class, new Intent());
        View row = row(list, "王建国");
        row.findViewById(R.id.bt_check_agreement).performClick();
        return next(list);
    }

    /** B3: the past executions of an item are listed; a wrong one is deleted with a reason (an empty reason is refused). */
    @Test
    public void b3DeleteWrongExecution() {
        zhang();
        Activity items = serviceItems();
        row(items, "面对面随访").performClick();
        deleteRecord(next(items), "2025-04-02 10:00", "误录");
    }

    /** Deletes the record of that time by a long press: an empty reason is refused, with one the record is gone. */
    static void deleteRecord(Activity records, String time, String reason) {
        row(records, time).performLongClick();
        waitUntil(() -> dialogText().contains("删除原因："));
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tv_yes).performClick();
        waitUntil(() -> dialogText().contains("删除原因不能为空！"));
        ((EditText) prompt.findViewById(R.id.et_msg)).setText(reason);
        prompt.findViewById(R.id.tv_yes).performClick();
        waitUntil(() -> dialogText().contains("删除成功！"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(records).contains(time));
    }

    /** B3, public-health item: its form records open in the public-health layout, and one deleted there is gone. */
    @Test
    public void b3DeletePublicHealthRecord() {
        zhang();
        Activity items = serviceItems();
        row(items, "糖尿病患者随访").performClick();
        Activity records = next(items);
        assertTrue(records.getIntent().getBooleanExtra("IS_PHL", false));
        deleteRecord(records, "2025-05-06 09:00", "重复录入");
        shows(records, "2025-06-06 09:00");
    }

    /** B4: an execution needs an address and a scene photo; with both it is stored, the item's count drops and the picked photo stays on the device. */
    @Test
    public void b4RecordExecution() throws Exception {
        zhang();
        Activity items = serviceItems();
        row(items, "年度健康体检").findViewById(R.id.bt_execution).performClick();
        Activity commit = next(items);
        ((EditText) commit.findViewById(R.id.et_sevice_address)).setText("");
        commit.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> dialogText().contains("请填写地址"));
        ((EditText) commit.findViewById(R.id.et_sevice_address)).setText("玉溪市红塔区玉兴路1号");
        commit.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> dialogText().contains("请选择现场照片"));
        File picked = pickPhoto(commit.findViewById(R.id.iv_residnet));
        commit.findViewById(R.id.bt_commit).performClick();
        clickInDialog("我已确认");
        String done = commit.getString(R.string.commit_success);
        waitUntil(() -> dialogText().contains(done));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(items, "服务次数：1　剩余次数：0\n服务计划：0　未执行计划：0");
        assertTrue("the user's own photo stays on the device", picked.exists());
    }

    /** B4: a resident with no ID number on record still opens the execution screen, which shows 数据错误 in its place. */
    @Test
    public void b4ResidentWithoutIdNumberOpensTheExecution() {
        zhang();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExeSerCommitActivity.start(host, "5001", 1121L, 112L, "王建国", 1, "75", null, "13900000001", "2025-01-05 10:00:00", false);
        Activity commit = next(host);
        assertEquals(commit.getString(R.string.tv_data_error), ((TextView) commit.findViewById(R.id.tv_certificate_number)).getText().toString());
    }

    /** Picks a photo through the photo dialog's album button; the album hands back a picture file, which is returned. */
    static File pickPhoto(View opener) throws Exception {
        AlbumActivity.sResult = null;
        opener.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_select) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_select).performClick();
        return albumPicks();
    }

    /** The album (started by the screen) hands back a picture the user picked; returns that picture. */
    static File albumPicks() throws Exception {
        waitUntil(() -> AlbumActivity.sResult != null);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene" + System.nanoTime() + ".png");
        Files.write(picture.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        AlbumFile file = new AlbumFile();
        file.setPath(picture.getPath());
        AlbumActivity.sResult.onAction(new ArrayList<>(Collections.singletonList(file)));
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the album closes
        return picture;
    }

    /** B5/B6: the form page's bridge call opens the scene-photo upload, which keeps the picked photo on the device; its result goes back to the page. */
    @Test
    public void b6UploadScenePhotoForForm() throws Exception {
        zhang();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExecutionWebViewActivity.Companion.startExecution(host, "http://records.clinic.example/form/hypertension?residentId=1001", "5001", 1121L, 112L,
                "王建国", 1, "75", "530402195003120018", "13900000001", "2025-01-05 10:00:00", "hypertension", "1001", "");
        ExecutionWebViewActivity web = screen(ExecutionWebViewActivity.class, shadowOf(host).getNextStartedActivity());
        Thread page = new Thread(web::startUploadImageForResult); // the page calls the bridge off the main thread
        page.start();
        page.join();
        org.robolectric.shadows.ShadowActivity.IntentForResult upload = StartApp.nextForResult(shadowOf(web), ExeSerPhlCommitActivity.class);
        Activity phl = build(ExeSerPhlCommitActivity.class.getName(), upload.intent);
        ((EditText) phl.findViewById(R.id.et_sevice_address)).setText("");
        phl.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> dialogText().contains("请填写地址"));
        ((EditText) phl.findViewById(R.id.et_sevice_address)).setText("玉溪市红塔区玉兴路1号");
        phl.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> dialogText().contains("请选择照片"));
        File picked = pickPhoto(phl.findViewById(R.id.iv_residnet));
        phl.findViewById(R.id.bt_commit).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(phl::isFinishing);
        assertTrue("the user's own photo stays on the device", picked.exists());
        shadowOf(web).receiveResult(upload.intent, shadowOf(phl).getResultCode(), shadowOf(phl).getResultIntent());
        String js = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("callBackForUpload(") && js.contains("玉兴路1号") && js.contains("visitScenePhoto"));
    }

    /** B8: the plans of one resident's item, filtered to not executed; the last of two is deleted with a reason (an empty one is refused), one row stays. */
    @Test
    public void b8DeleteItemPlan() {
        zhang();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExecutionProjectActivity.start(host, "5002", "刘秀英", 2, "72", "530402195207200028", "13900000002", "2024-03-01 09:00:00", "");
        Activity items = build(ExecutionProjectActivity.class.getName(), shadowOf(host).getNextStartedActivity());
        row(items, "上门随访").findViewById(R.id.bt_plan).performClick();
        Activity plans = next(items);
        notExecuted(plans);
        View plan = row(plans, "2025-07-01 15:00");
        plan.findViewById(R.id.btv_delete).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> dialogText().contains("请输入删除原因。"));
        deletePlan(plans, plan, "2025-07-01 15:00");
        assertTrue(texts(plans).contains("2025-05-01 15:00"));
    }

    /** Filters the plans to those not executed (the search dialog). */
    static void notExecuted(Activity plans) {
        ((Toolbar) plans.findViewById(R.id.common_toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        clickInDialog("未执行");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_search_search).performClick();
    }

    /** Scrolls to the end of the list and deletes the plan with a reason; the screen stays open and no longer lists it. */
    static void deletePlan(Activity plans, View plan, String time) {
        RecyclerView list = (RecyclerView) plan.getParent();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // down to the end of the list
        shadowOf(Looper.getMainLooper()).idle();
        plan.findViewById(R.id.btv_delete).performClick();
        AlertDialog reason = alert();
        ((EditText) findEditText(reason.getWindow().getDecorView())).setText("居民已搬离");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("删除服务计划成功！");
        waitUntil(() -> !texts(plans).contains(time));
        assertTrue(!plans.isFinishing());
    }

    /** B7: the last of the team's two not executed plans is deleted; the screen stays open (it then reloads its default list). */
    @Test
    public void b7DeleteLastTeamPlan() {
        login(StartApp.DOCTOR, StartApp.PASSWORD, "玉兴家庭医生二团队");
        ExecutionPlanActivity plans = screen(ExecutionPlanActivity.class, new Intent());
        notExecuted(plans);
        row(plans, "2025-09-01 10:00");
        deletePlan(plans, row(plans, "2025-10-01 10:00"), "2025-10-01 10:00");
    }

    /** B7: opened with no login in the session, the plan list closes and opens the login screen. */
    @Test
    public void b7PlansWithoutLoginGoToLogin() {
        UserSession.clearSession();
        ExecutionPlanActivity plans = screen(ExecutionPlanActivity.class, new Intent());
        assertTrue(plans.isFinishing());
        assertEquals(com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity.class.getName(),
                shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
    }

    /** B5: the form web view loads pages of the app's own hosts (with the login) and refuses other hosts. */
    @Test
    public void b5FormPageLoadsOnlyFromAppHosts() {
        zhang();
        String form = "http://records.clinic.example/form/hypertension?residentId=1001";
        assertEquals(form, loadedUrl(form));
        assertEquals(null, loadedUrl("http://clinic.example.evil.test/form"));
    }

    static String loadedUrl(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExecutionWebViewActivity.Companion.start(host, url);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ExecutionWebViewActivity web = screen(ExecutionWebViewActivity.class, intent);
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** B7/B9: the team's plans are listed; a not executed one is rescheduled (a past time gives the server's refusal). */
    @Test
    public void b7RescheduleTeamPlan() {
        zhang();
        ExecutionPlanActivity plans = screen(ExecutionPlanActivity.class, new Intent());
        shows(plans, "王建国");
        notExecuted(plans);
        row(plans, "健康咨询随访").findViewById(R.id.btv_update).performClick();
        Activity edit = next(plans);
        edit.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> dialogText().contains("提交失败：计划执行时间不能早于当前时间"));
        pickNextYear(edit);
        edit.findViewById(R.id.bt_commit).performClick();
        waitToast("修改服务计划成功！");
    }

    /** Opens the plan time picker and picks the same day next year. */
    static void pickNextYear(Activity screen) {
        screen.findViewById(R.id.tv_plan_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = findPicker(picker.getWindow().getDecorView());
        ((NumberPicker.OnValueChangeListener) picker).onValueChange(year, year.getValue(), year.getValue() + 1);
        find(picker.getWindow().getDecorView(), "确定").performClick();
    }

    /** B9: a plan needs its time; with a time it is stored and reported. */
    @Test
    public void b9AddPlanNeedsTime() {
        zhang();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddExecutionPlanActivity.start(host, "健康咨询", "1", "5001", "1001", "12", 121, "王建国");
        Intent intent = shadowOf(host).getNextStartedActivity();
        AddExecutionPlanActivity add = screen(AddExecutionPlanActivity.class, intent);
        add.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> dialogText().contains("请选择计划执行时间"));

        pickNextYear(add);
        add.findViewById(R.id.bt_commit).performClick();
        waitToast("添加服务计划成功！");
    }

    static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** B10: the group channel lists the hypertension patients; 记录 shows the visit records, which can be voided. */
    @Test
    public void b10GroupRecordsCanBeVoided() {
        zhang();
        Activity group = build(TEMP + "ExecutionHypertensionAccessTempActivity", new Intent());
        row(group, "王建国").findViewById(R.id.bt_record).performClick();
        Activity records = next(group);
        View visit = row(records, "2025-04-10");
        assertTrue(texts(records).contains("高血压患者随访服务记录表"));
        visit.performLongClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("作废成功");
        waitUntil(() -> !texts(records).contains("2025-04-10"));
    }

    /** B10: 执行 lists the group's forms; tapping a form's name opens that form's page. */
    @Test
    public void b10FormPickerOpensTheForm() {
        zhang();
        Activity group = build(TEMP + "ExecutionHypertensionAccessTempActivity", new Intent());
        row(group, "王建国").findViewById(R.id.bt_check_agreement).performClick();
        clickInDialog("高血压患者随访服务记录表");
        String form = shadowOf((WebView) next(group).findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(form, form.startsWith("http://records.clinic.example/form/hypertension?residentId=1001"));
    }

    /** B11: an empty certificate number is refused before any check. */
    @Test
    public void b11CheckNeedsCertificateNumber() {
        zhang();
        Activity check = build(TEMP + "AddHypertensionCheckPeoPleActivity", new Intent().putExtra("groupType", "Parameter.GroupType.Hypertension"));
        check.findViewById(R.id.check_add_people).performClick();
        String error = check.getString(R.string.error_field_idnumber);
        waitUntil(() -> error.contentEquals(String.valueOf(((TextView) check.findViewById(R.id.id_number)).getError())));
    }

    /** J34: the service that the (beta) login starts raises "服务计划" with the server's count of pending plans; a tap opens the plan list. */
    @Test
    public void j34PendingPlansRaiseNotification() throws Exception {
        zhang();
        Intent service;
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !ExecutionInfoIntentService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull("login started no plan reminder", service);
        Robolectric.buildIntentService(ExecutionInfoIntentService.class, service).create().handleIntent();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).getNotification(98) != null);
        Notification notification = shadowOf(manager).getNotification(98);
        assertEquals("服务计划", notification.extras.getString(Notification.EXTRA_TITLE));
        java.net.HttpURLConnection recent = (java.net.HttpURLConnection) new java.net.URL(unnamed.ApiConfig.RECENT_PLAN_URL + "?doctorTeamID=" + UserSession.doctorTeamID).openConnection();
        recent.setRequestProperty("Authorization", "Bearer " + UserSession.token);
        int count = com.alibaba.fastjson.JSON.parseObject(new String(recent.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getIntValue("planCount");
        assertEquals("您近期还有" + count + " 个服务计划未完成，是否前去执行计划？", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExecutionPlanActivity.class.getName(), open.getComponent().getClassName());
        shows(screen(ExecutionPlanActivity.class, open), "王建国");
    }
}
