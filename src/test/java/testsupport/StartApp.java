package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.MainActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.SelectTeamActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.PermissionRequestBuilder;

/**
 * Start program: `mvn -B -q test -Dtest=StartApp`. Starts the server stand-in, lets Robolectric create APP and the
 * manifest's launcher activity, grants the permissions the app asks for as a user would, prints each screen's
 * visible texts, logs in as the seeded doctor and opens the five tabs of the main screen. The static helpers are
 * shared by the area tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static final String DOCTOR = "13800000001", PASSWORD = "zhang123456";

    /** Before Robolectric creates APP: the app's first HTTPS call reads the trust store that the server makes. */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("应用：" + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("清单里没有启动页", launch);
        Activity splash = open(launch);
        print(splash);
        Activity splashDialog = open(nextStarted(null));
        print(splashDialog);
        grantRequestedPermissions(splashDialog);
        LoginActivity login = (LoginActivity) open(nextStarted(LoginActivity.class));
        print(login);
        MainActivity main = login(login, DOCTOR, PASSWORD, 1, "玉兴家庭医生一团队");
        print(main);
        for (int tab : new int[]{R.id.nav_item_news, R.id.nav_item_appointment, R.id.nav_item_service,
                R.id.nav_item_healthy_instruction, R.id.nav_item_me}) {
            main.findViewById(tab).performClick();
            settle(2000);
            print(main);
        }
    }

    /** The splash asks for its permissions through a request fragment; the user allows them all. */
    static void grantRequestedPermissions(Activity activity) throws Exception {
        Fragment request = activity.getFragmentManager().findFragmentByTag(PermissionRequestBuilder.RequestFragment.class.getName());
        String[] requested = grantAll();
        System.out.println("== 系统权限对话框：允许 " + Arrays.toString(requested));
        if (request != null) {
            int[] granted = new int[requested.length];
            request.onRequestPermissionsResult(1, requested, granted);
        }
        idle();
    }

    /** Grants what the manifest declares and the runtime permissions the screens ask for. */
    public static String[] grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> all = new ArrayList<>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS));
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (declared != null) for (String p : declared) if (!all.contains(p)) all.add(p);
        String[] granted = all.toArray(new String[0]);
        shadowOf(app).grantPermissions(granted);
        return granted;
    }

    /** Logs in through the login screen; picks the team when the doctor has several. */
    public static MainActivity login(String account, String password, int region, String team) throws Exception {
        return login((LoginActivity) open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), account, password, region, team);
    }

    public static MainActivity login(LoginActivity login, String account, String password, int region, String team) throws Exception {
        fillLogin(login, account, password, region);
        login.findViewById(R.id.bt_login).performClick();
        ShadowActivity shadow = shadowOf(login);
        waitUntil(() -> isNextForResult(shadow, SelectTeamActivity.class) || isNext(MainActivity.class), 20000, login);
        if (!isNext(MainActivity.class)) {
            ShadowActivity.IntentForResult forResult = nextForResult(shadow, SelectTeamActivity.class);
            Activity select = open(forResult.intent);
            print(select);
            clickTeam(select, team);
            shadow.receiveResult(forResult.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            waitUntil(() -> isNext(MainActivity.class), 20000, login);
        }
        return (MainActivity) open(nextStarted(MainActivity.class));
    }

    /** region: 0 广东, 1 云南 (the items of the region dialog). */
    public static void fillLogin(LoginActivity login, String account, String password, int region) throws InterruptedException {
        settle(300); // the one-shot location may answer first and pick a region itself
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_remember_pwd)).setChecked(true);
        login.findViewById(R.id.tv_select_region).performClick();
        idle();
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, region, region);
        idle();
    }

    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static boolean isNext(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        while (next != null && (next.getComponent() == null || type != null && !next.getComponent().getClassName().equals(type.getName()))) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        }
        return next != null;
    }

    static boolean isNextForResult(ShadowActivity shadow, Class<?> type) {
        ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
        while (next != null && (next.intent.getComponent() == null || !next.intent.getComponent().getClassName().equals(type.getName()))) {
            shadow.getNextStartedActivityForResult();
            next = shadow.peekNextStartedActivityForResult();
        }
        return next != null;
    }

    /** The next activity of this class started for a result from the given activity. */
    public static ShadowActivity.IntentForResult nextForResult(ShadowActivity shadow, Class<?> type) throws Exception {
        waitUntil(() -> isNextForResult(shadow, type), 20000, null);
        return shadow.getNextStartedActivityForResult();
    }

    /** Waits for the next started activity (of this class, when given), letting the main looper run. */
    public static Intent nextStarted(Class<?> type) throws Exception {
        waitUntil(() -> isNext(type), 20000, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets every request still on its way come back and be handled before a test ends, so no late reply lands in the next test. */
    public static void awaitRequests() throws Exception {
        java.lang.reflect.Field queue = unnamed.CallServer.class.getDeclaredField("requestQueue"), requests = com.yanzhenjie.nohttp.rest.RequestQueue.class.getDeclaredField("requests");
        queue.setAccessible(true);
        requests.setAccessible(true);
        java.util.Set<?> inFlight = (java.util.Set<?>) requests.get(queue.get(null));
        java.lang.reflect.Field async = Class.forName("org.jetbrains.anko.AsyncKt").getDeclaredField("executor");
        async.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) async.get(null);
        // doAsync tasks and the main screen's version check (on a thread of its own) answer on the main looper too: an answer
        // left for the next test would run while Robolectric sets that test up, before its application exists, and fail it.
        waitUntil(() -> inFlight.isEmpty() && tasks.getActiveCount() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("versionchecklib-request")), 20000, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) while network replies and background work come in. */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    public static void waitUntil(BooleanSupplier condition, long timeout, Activity shown) throws Exception {
        for (long end = System.currentTimeMillis() + timeout; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("等待超时，屏幕：" + (shown == null ? "" : texts(shown)) + " 对话框：" + dialogTexts());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        idle();
    }

    /** The team cards sit in a one-card gallery: scroll along it until the team shows, then tap it. */
    public static void clickTeam(Activity select, String team) {
        android.support.v7.widget.RecyclerView list = select.findViewById(R.id.xrecyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount() && find(select.getWindow().getDecorView(), team) == null; i++) {
            list.scrollToPosition(i);
            idle();
        }
        clickText(select, team);
    }

    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) fail("屏幕上没有“" + text + "”：" + texts(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews and Buttons (an empty field shows its hint in brackets). */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = String.valueOf(tv.getText()).trim();
            if (text.isEmpty() && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + "：" + String.join(" | ", texts(activity)));
        List<String> dialog = dialogTexts();
        if (!dialog.isEmpty()) System.out.println("   对话框：" + String.join(" | ", dialog));
    }
}
