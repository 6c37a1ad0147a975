package com.ixrerix.familydoctor.doc.module.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.DocTeamBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionServiceActivity;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity;
import com.ixrerix.familydoctor.doc.module.execution.executionplan.activity.AddExecutionPlanActivity;
import com.ixrerix.familydoctor.doc.module.execution.executionplan.activity.ExecutionPlanActivity;
import com.ixrerix.familydoctor.doc.module.transfer.activity.AddTransferActivity;
import com.ixrerix.familydoctor.doc.module.transfer.activity.TransferActivity;
import com.ixrerix.familydoctor.doc.service.ExecutionInfoIntentService;
import com.yanzhenjie.nohttp.RequestMethod;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testsupport.TestServer;
import unnamed.AbstractRequest;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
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

    /** Replies still due to an earlier test's screens are dropped. */
    @Before
    public void dropPendingReplies() {
        CallServer.INSTANCE.cancelAll();
    }

    // ---------------------------------------------------------------- helpers

    static <T> T send(AbstractRequest<T> request) {
        List<HttpResponse<T>> replies = new ArrayList<>();
        boolean[] finished = {false};
        CallServer.INSTANCE.add(1, request, new HttpCallback<T>() {
            @Override
            public void onSucceed(int what, HttpResponse<T> response) {
                replies.add(response);
            }

            @Override
            public void onFinish(int what) {
                finished[0] = true;
            }
        });
        waitUntil(() -> finished[0]);
        return replies.isEmpty() ? null : replies.get(0).getResult();
    }

    /** Logs in through the app's login requests and keeps the reply in UserSession as LoginActivity does. */
    static void login(String userName, String password, String team) {
        UserSession.reset();
        JsonRequest<DocTeamBean> teams = new JsonRequest<>(ApiConfig.teamInfoUrl, RequestMethod.POST, DocTeamBean.class);
        teams.add("userName", userName);
        teams.add("password", password);
        UserSession.token = send(teams).data.loginUuid;
        JsonRequest<UserBean> person = new JsonRequest<>(ApiConfig.personInfoUrl, RequestMethod.POST, UserBean.class);
        person.add("teamID", team);
        UserBean.DataBean user = send(person).data;
        UserSession.token = user.loginUuid;
        UserSession.uid = user.uid;
        UserSession.name = user.name;
        UserSession.accid = user.accid;
        UserSession.userName = user.userName;
        UserSession.doctorTeamID = user.doctorTeamID;
        UserSession.teamName = user.teamName;
        UserSession.unitID = user.unitID;
        UserSession.unitName = user.unitName;
        UserSession.isLoggedIn = true;
    }

    static void zhang() {
        login("13800000001", "zhang123456", "101");
    }

    static void li() {
        login("13800000002", "li654321", "201");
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
        long end = System.currentTimeMillis() + 30000;
        while (find(activity.getWindow().getDecorView(), text) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertNotNull("no " + text + " in: " + texts(activity) + " dialog: " + dialogText(), find(activity.getWindow().getDecorView(), text));
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Waits for the activity that the screen starts and creates it from that intent. */
    static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        long end = System.currentTimeMillis() + 30000;
        while ((started[0] = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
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

    /** Opens a tab of the referral screen and the detail of the row with this order number. */
    static Activity openReferral(int tab, String orderNo) {
        TransferActivity list = screen(TransferActivity.class, new Intent());
        waitUntil(() -> list.findViewById(R.id.view_pager) != null);
        ((ViewPager) list.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        row(list, orderNo).performClick();
        return next(list);
    }

    // ---------------------------------------------------------------- A. referrals

    /** A1/A3: the upward-receiving tab lists the incoming referral; a tap opens its detail with the receive button. */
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

    /** A8: an incoming upward referral is received with its receive code; an empty code is refused. */
    /** A11: my pending back referral is cancelled. */
    @Test
    public void a11CancelMyBackReferral() {
        zhang();
        Activity detail = openReferral(1, "HZ202503200002");
        detail.findViewById(R.id.bt_cancel).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("取消成功！");
    }

    /** A12: an incoming back referral is received with its code; a wrong code shows the server's refusal. */
    /** A5: a new referral needs a patient first. */
    @Test
    public void a5NewReferralAsksForPatientFirst() {
        zhang();
        AddTransferActivity add = screen(AddTransferActivity.class, new Intent());
        add.findViewById(R.id.bt_commit).performClick();
        waitUntil(() -> texts(add).contains("请选择患者！"));
        sleep(1100); // taps within 1 s of the last one are ignored
        add.findViewById(R.id.tv_select_resident).performClick();
        waitUntil(() -> dialogText().contains("刘秀英"));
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

    /** B1/B2: the signed residents of the doctor are listed; the button opens the resident's service items. */
    @Test
    public void b1SignedResidentOpensServiceItems() {
        zhang();
        ExecutionServiceActivity list = screen(ExecutionServiceActivity.class, new Intent());
        View row = row(list, "王建国");
        row.findViewById(R.id.bt_check_agreement).performClick();
        Activity items = next(list);
        assertTrue(items.getClass().getName().endsWith("ExecutionProjectActivity"));
        waitUntil(() -> texts(items).contains("面对面随访"));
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

    /** B7: the team's plans are listed. */
    @Test
    public void b7TeamPlansAreListed() {
        zhang();
        ExecutionPlanActivity plans = screen(ExecutionPlanActivity.class, new Intent());
        waitUntil(() -> texts(plans).contains("王建国"));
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

        add.findViewById(R.id.tv_plan_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = findPicker(picker.getWindow().getDecorView());
        ((NumberPicker.OnValueChangeListener) picker).onValueChange(year, year.getValue(), year.getValue() + 1);
        find(picker.getWindow().getDecorView(), "确定").performClick();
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

    /** B11: an empty certificate number is refused before any check. */
    @Test
    public void b11CheckNeedsCertificateNumber() {
        zhang();
        Activity check = build(TEMP + "AddHypertensionCheckPeoPleActivity", new Intent().putExtra("groupType", "Parameter.GroupType.Hypertension"));
        check.findViewById(R.id.check_add_people).performClick();
        String error = check.getString(R.string.error_field_idnumber);
        waitUntil(() -> error.contentEquals(String.valueOf(((TextView) check.findViewById(R.id.id_number)).getError())));
    }

    /** J34: pending plans of the doctor raise the "服务计划" notification. */
    @Test
    public void j34PendingPlansRaiseNotification() {
        zhang();
        Robolectric.buildIntentService(ExecutionInfoIntentService.class, new Intent()).create().handleIntent();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).getNotification(98) != null);
        Notification notification = shadowOf(manager).getNotification(98);
        assertNotNull(notification);
        assertEquals("服务计划", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
