/*
 * Drives the start and personal screens end to end under Robolectric, through the app's own views
 * and against the TestServer started once for the class. Each test logs in with the StartApp
 * helpers, then clicks views and checks UserSession fields, dialog texts, toasts and the intents
 * the screens start. Before each test all permissions are granted and the static session is
 * cleared, and after each test the requests still in flight are awaited, so one test's replies
 * cannot land in the next test's session. Some tests change data held by the server: the password
 * test sets its account's password back at its end.
 */
package com.ixrerix.familydoctor.doc.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StartApp.DOCTOR;
import static testsupport.StartApp.PASSWORD;
import static testsupport.StartApp.clickTeam;
import static testsupport.StartApp.dialogTexts;
import static testsupport.StartApp.fillLogin;
import static testsupport.StartApp.idle;
import static testsupport.StartApp.login;
import static testsupport.StartApp.nextForResult;
import static testsupport.StartApp.nextStarted;
import static testsupport.StartApp.open;
import static testsupport.StartApp.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.MainActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.PersonCenterSettingsActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.SelectTeamActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.SplashActivity;
import com.ixrerix.familydoctor.doc.module.password.ChangePasswordActivity;
import com.ixrerix.familydoctor.doc.module.password.RetrievePasswordActivity;
import com.ixrerix.familydoctor.doc.module.personal.activity.AboutActivity;
import com.ixrerix.familydoctor.doc.module.personal.activity.PersonalDataActivity;
import com.ixrerix.familydoctor.doc.module.personal.activity.UpdatePhoneActivity;
import com.ixrerix.familydoctor.doc.module.personal.activity.ValidatePhoneActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity;
import com.ixrerix.familydoctor.doc.service.LoginService;
import com.ixrerix.familydoctor.doc.service.UpdateAppService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import testsupport.StartApp;
import testsupport.TestServer;
import unnamed.ApiConfig;
import unnamed.FeatureFlags;
import unnamed.SpUtils;
import unnamed.UserSession;

/** Jobs J1–J12 and J35 of the start/personal area, through the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * Team names exactly as the team picker lists them; login and clickTeam choose a team by this
     * text, and the session's teamName is compared against it.
     */
    static final String TEAM1 = "玉兴家庭医生一团队", TEAM2 = "玉兴家庭医生二团队";

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any test sends a login request.
        TestServer.start();
    }

    @After
    public void awaitRequests() throws Exception {
        // Waits for requests the screens started, so a late reply cannot write into the session
        // that the next test's setup has just cleared.
        testsupport.StartApp.awaitRequests();
    }

    @Before
    public void allowPermissions() throws Exception {
        // Granting everything up front keeps permission prompts out of every screen flow below.
        StartApp.grantAll();
        // Each test starts logged out; assertions such as the null name after a wrong password
        // depend on this reset.
        UserSession.clearSession();
    }

    @Test
    public void j1j4LoginYunnanWithTeamChoice() throws Exception {
        // The doctor account has two teams, so the login goes through the team choice and picks
        // the second by its name.
        MainActivity main = login(DOCTOR, PASSWORD, 1, TEAM2);
        // The region code and team ID come from the server's login replies; 102 is the ID of the
        // team chosen above.
        assertEquals("53", UserSession.region);
        assertEquals("102", UserSession.doctorTeamID);
        assertEquals("张卫民", UserSession.name);
        // Both of the account's teams are kept in the session, not only the chosen one.
        assertEquals(2, UserSession.teamInfoBeanList.size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void j1LoginGuangdongOneTeam() throws Exception {
        // This account has one team, so no team name is passed.
        login("13800000002", "li654321", 0, null);
        assertEquals("44", UserSession.region);
        // A region 44 login switches ApiConfig's endpoints to the second region's hosts; both the
        // person-info URL and the upload URL are checked.
        assertTrue(ApiConfig.personInfoUrl.startsWith("https://region-two.clinic.example"));
        assertTrue(ApiConfig.FILE_UPLOAD_URL.startsWith("https://files-two.records.clinic.example"));
        assertEquals("201", UserSession.doctorTeamID);
        assertEquals("李静", UserSession.name);
    }

    @Test
    public void j1InputChecksAndWrongPassword() throws Exception {
        LoginActivity login = (LoginActivity) open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // An empty account with a three-character password; one click reports an error on each
        // field.
        fillLogin(login, "", "123", 1);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.error_invalid_password), String.valueOf(((EditText) login.findViewById(R.id.login_password)).getError()));
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(((EditText) login.findViewById(R.id.login_account)).getError()));
        ((EditText) login.findViewById(R.id.login_account)).setText("abc");
        // A non-empty account that fails the account-format check gets a different error than an
        // empty one.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.error_invalid_account), String.valueOf(((EditText) login.findViewById(R.id.login_account)).getError()));
        fillLogin(login, DOCTOR, "wrong-pass", 1);
        login.findViewById(R.id.bt_login).performClick();
        // The wrong password passes the local checks and reaches the server; waitUntil keeps
        // pumping the screen for up to 20000 ms until the error dialog shows.
        waitUntil(() -> dialogTexts().contains("帐号或密码错误"), 20000, login);
        // A refused login leaves the session as the setup cleared it.
        assertNull(UserSession.name);
    }

    @Test
    public void j2RememberedAccountAndSessionRestore() throws Exception {
        login(DOCTOR, PASSWORD, 1, TEAM1);
        // Kept to prove the restored session carries the same token the login produced.
        String token = UserSession.token;
        UserSession.clearSession();
        // the process starts again: APP restores the session from the stored login
        Method restore = APP.class.getDeclaredMethod("loadLoginInfo");
        restore.setAccessible(true);
        restore.invoke(RuntimeEnvironment.getApplication());
        assertEquals(token, UserSession.token);
        assertEquals("101", UserSession.doctorTeamID);
        assertEquals("doc1001", UserSession.accid);
        // the splash goes straight to the main screen
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Opens the screen the splash starts next; that screen in turn starts the main screen
        // because a stored session exists.
        open(nextStarted(null));
        nextStarted(MainActivity.class);
        // the icon tapped again while the task runs: the extra splash closes and starts nothing
        Activity again = open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertTrue(again.isFinishing());
        // The queue of started activities is empty, so the extra splash launched nothing before
        // finishing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the login screen offers the remembered account with its password
        LoginActivity login = (LoginActivity) open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The login stored both account and password, and the screen fills both fields from them.
        assertEquals(DOCTOR, ((EditText) login.findViewById(R.id.login_account)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }

    /** J2: typing part of a remembered account lists it, a tap fills it with its password, the delete icon forgets it. */
    @Test
    public void j2PickAndForgetRememberedAccount() throws Exception {
        login(DOCTOR, PASSWORD, 1, TEAM1);
        UserSession.clearSession();
        LoginActivity login = (LoginActivity) open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        EditText account = login.findViewById(R.id.login_account);
        // The screen fills in the remembered account on open, so the field is emptied before the
        // prefix is typed as a fresh change.
        account.setText("");
        // The prefix matches the remembered account, which makes the account list appear filtered
        // to it.
        account.setText("13800000");
        idle();
        android.support.v7.widget.RecyclerView list = login.findViewById(R.id.rv_account);
        // A RecyclerView creates no child rows until it is measured and laid out, so one 1080 by
        // 1920 pass is run before getChildAt is read.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(android.view.View.VISIBLE, list.getVisibility());
        assertEquals(DOCTOR, ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_search_history)).getText().toString());
        // Tapping the row copies the account and its stored password into the two fields.
        list.getChildAt(0).performClick();
        assertEquals(DOCTOR, account.getText().toString());
        assertEquals(PASSWORD, text(login, R.id.login_password));

        // The delete icon asks for confirmation first; nothing is removed until the positive
        // button is pressed.
        list.getChildAt(0).findViewById(R.id.iv_item_search_delete).performClick();
        idle();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("确定清除此账号信息？"));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reads every stored user through the DAO; none may still carry the forgotten account
        // name.
        for (com.ixrerix.familydoctor.doc.bean.UserBean.DataBean user : unnamed.BeanFactory.createInstanceWithContext(com.ixrerix.familydoctor.doc.dao.UserDao.class, login).findAll())
            assertFalse(DOCTOR.equals(user.userName));
    }

    @Test
    public void j3ForgotPassword() throws Exception {
        LoginActivity login = (LoginActivity) open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The link only shows the in-development message, so the retrieve screen is opened
        // directly afterwards.
        login.findViewById(R.id.tv_find_password).performClick();
        assertTrue(dialogTexts().contains(login.getString(R.string.message_develop)));
        Activity retrieve = open(new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordActivity.class));
        // An empty form stops at the first check, the name field.
        retrieve.findViewById(R.id.bt_sure).performClick();
        assertEquals("请输入姓名！", String.valueOf(((EditText) retrieve.findViewById(R.id.user_name)).getError()));
        ((EditText) retrieve.findViewById(R.id.user_name)).setText("张卫民");
        ((EditText) retrieve.findViewById(R.id.card_no)).setText("530402198001010011");
        ((EditText) retrieve.findViewById(R.id.new_password)).setText("newpass1");
        ((EditText) retrieve.findViewById(R.id.sure_password)).setText("newpass1");
        ((EditText) retrieve.findViewById(R.id.phone_no)).setText(DOCTOR);
        // Sending the code goes to the server; its reply is kept in UserSession.vc as the 11-digit
        // phone number followed by the code.
        retrieve.findViewById(R.id.send_verification_code).performClick();
        // Waits until the stored value starts with this phone, which means the reply for this
        // request has arrived.
        waitUntil(() -> UserSession.vc.startsWith(DOCTOR), 20000, retrieve);
        ((EditText) retrieve.findViewById(R.id.verification_code)).setText("000000".equals(UserSession.vc.substring(11)) ? "111111" : "000000");
        retrieve.findViewById(R.id.bt_sure).performClick();
        // A wrong code is caught on the screen, as an error on the code field.
        assertEquals("验证码不正确", String.valueOf(((EditText) retrieve.findViewById(R.id.verification_code)).getError()));
        ((EditText) retrieve.findViewById(R.id.verification_code)).setText(UserSession.vc.substring(11));
        retrieve.findViewById(R.id.bt_sure).performClick();
        // The accepted reset closes the screen.
        assertTrue(retrieve.isFinishing());
    }

    @Test
    public void j5LogoutAndJ6SwitchTeam() throws Exception {
        MainActivity main = login(DOCTOR, PASSWORD, 1, TEAM1);
        // Opens the personal tab, whose header shows the doctor's name.
        main.findViewById(R.id.nav_item_me).performClick();
        idle();
        // the background login of a restored session refreshes the open header
        UserSession.name = "张卫民医生";
        // The header re-reads UserSession.name when this event arrives, so the changed name must
        // show after the looper runs.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.ixrerix.familydoctor.doc.bean.EventBean(main.getString(R.string.login_success)));
        idle();
        assertEquals("张卫民医生", text(main, R.id.tv_user_name));
        // The logout button opens a list dialog of actions; clickDialogItem picks one by its text.
        main.findViewById(R.id.bt_login_out).performClick();
        clickDialogItem("切换团队");
        // Switching team starts the team picker for a result; the test opens that intent, picks
        // the second team, and hands the picker's result back to the main screen by hand.
        ShadowActivity.IntentForResult pick = nextForResult(shadowOf(main), SelectTeamActivity.class);
        Activity select = open(pick.intent);
        clickTeam(select, TEAM2);
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The switch is sent to the server; the success dialog shows only after its reply.
        waitUntil(() -> dialogTexts().contains("切换团队成功"), 20000, main);
        // The session now holds the new team's ID and name.
        assertEquals("102", UserSession.doctorTeamID);
        assertEquals(TEAM2, UserSession.teamName);

        main.findViewById(R.id.bt_login_out).performClick();
        // Signing out clears the token, starts the login screen and finishes the main screen.
        clickDialogItem("退出当前帐号");
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(UserSession.token);
    }

    @Test
    public void j7ProfileAndJ8ChangePhone() throws Exception {
        login(DOCTOR, PASSWORD, 1, TEAM1);
        Activity data = open(new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class));
        assertEquals("张卫民", text(data, R.id.tv_name));
        assertEquals("男", text(data, R.id.tv_sex));
        assertEquals(TEAM1, text(data, R.id.tv_team_name));
        // The current phone is kept because the code sent to it is matched by this prefix.
        String old = UserSession.telephone;
        assertEquals(old, text(data, R.id.tv_phone));

        data.findViewById(R.id.ll_update_phone).performClick();
        Activity validate = open(nextStarted(ValidatePhoneActivity.class));
        validate.findViewById(R.id.send_verification_code).performClick();
        // validateCode holds the phone followed by the code, so the 11 characters of the phone are
        // cut off to get the code.
        waitUntil(() -> UserSession.validateCode.startsWith(old), 20000, validate);
        ((EditText) validate.findViewById(R.id.verification_code)).setText(UserSession.validateCode.substring(11));
        validate.findViewById(R.id.bt_next).performClick();
        Activity update = open(nextStarted(UpdatePhoneActivity.class));
        // A fresh number on each run: while the millisecond clock has 13 digits, dropping the
        // first 5 leaves 8, and 139 plus 8 digits makes 11.
        String phone = "139" + String.valueOf(System.currentTimeMillis()).substring(5);
        ((EditText) update.findViewById(R.id.phone_no)).setText(phone);
        update.findViewById(R.id.send_verification_code).performClick();
        waitUntil(() -> UserSession.validateCode.startsWith(phone), 20000, update);
        // the beta build asks for no code: it takes the fixed 0000, which its backend accepts
        assertEquals(phone + "0000", UserSession.validateCode);
        ((EditText) update.findViewById(R.id.verification_code)).setText("1234");
        update.findViewById(R.id.bt_confirm).performClick();
        assertEquals("验证码不正确", String.valueOf(((EditText) update.findViewById(R.id.verification_code)).getError()));
        ((EditText) update.findViewById(R.id.verification_code)).setText("0000");
        update.findViewById(R.id.bt_confirm).performClick();
        // The session's phone changes only after the server accepted the update.
        waitUntil(() -> phone.equals(UserSession.telephone), 20000, update);
        assertEquals("修改手机号成功!", ShadowToast.getTextOfLatestToast());
        UserSession.clearSession();
        // Logging in with the new number proves the server stored it.
        login(phone, PASSWORD, 1, TEAM1);
        assertEquals(phone, UserSession.telephone);
    }

    @Test
    public void j9ChangePassword() throws Exception {
        // Uses the second account, so the change touches only that account's password.
        login("13800000002", "li654321", 1, null);
        Activity change = open(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        setPasswords(change, "bad-old", "li777777", "li777777");
        // A wrong old password passes the local checks and is refused by the server, which answers
        // with a dialog.
        waitUntil(() -> dialogTexts().contains("原密码错误"), 20000, change);
        // A mismatched confirmation is caught locally, before any request is sent.
        setPasswords(change, "li654321", "li777777", "li777778");
        assertEquals("两次密码不一致！", String.valueOf(((EditText) change.findViewById(R.id.sure_password)).getError()));
        setPasswords(change, "li654321", "li777777", "li777777");
        // The screen finishes only after the server accepted the change.
        waitUntil(change::isFinishing, 20000, change);
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        // the new password logs in; then it is set back for the other tests
        login("13800000002", "li777777", 1, null);
        Activity back = open(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        setPasswords(back, "li777777", "li654321", "li654321");
        // Waiting for the screen to finish makes sure the server has taken the old password back
        // before the next test.
        waitUntil(back::isFinishing, 20000, back);
    }

    @Test
    public void j10Signature() throws Exception {
        login(DOCTOR, PASSWORD, 1, TEAM1);
        Activity data = open(new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class));
        // The signature row starts the handwriting pad for a result.
        data.findViewById(R.id.ll_signature_set).performClick();
        ShadowActivity.IntentForResult pad = nextForResult(shadowOf(data), SignNameActivity.class);
        // the handwriting pad returns the picture it saved
        File png = new File(data.getFilesDir(), "docSignature.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String before = UserSession.signatureUrl;
        // The result code and the file-name extra come from the pad's companion, so the screen
        // sees a result shaped like the pad's own.
        shadowOf(data).receiveResult(pad.intent, SignNameActivity.Companion.getRESULT_CODE(),
                new Intent().putExtra(SignNameActivity.Companion.getFILE_NAME(), png.getPath()));
        // The upload is done once the session's signature URL differs from the value before the
        // result.
        waitUntil(() -> UserSession.signatureUrl != null && !UserSession.signatureUrl.equals(before), 20000, data);
        assertTrue(UserSession.signatureUrl.startsWith("https://region-one.clinic.example/familydoctor/file/"));
    }

    @Test
    public void j11AboutCheckUpdate() throws Exception {
        Activity about = open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        // The version label is built from the app's version name.
        assertEquals("版本号：1.0", text(about, R.id.tv_version_name));
        about.findViewById(R.id.tv_check_update).performClick();
        // Other services may have been started earlier, so the queue is read until the update
        // service's intent comes up.
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!UpdateAppService.class.getName().equals(check.getComponent().getClassName()))
            check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run started services, so the update service is built with the
        // captured intent and started by hand.
        Robolectric.buildService(UpdateAppService.class, check).create().startCommand(0, 1);
        waitUntil(() -> about.getString(R.string.is_new_version).equals(ShadowToast.getTextOfLatestToast()), 20000, about);
        // The server reports no newer version, so the flag stays false after the is-new-version
        // toast.
        assertFalse(UserSession.hasNewVersion);
    }

    /** J12: the beta build shows 设置 in 个人中心; it opens the settings, whose switch is stored and read back at the next start. */
    @Test
    public void j12Settings() throws Exception {
        MainActivity main = login(DOCTOR, PASSWORD, 1, TEAM1);
        main.findViewById(R.id.nav_item_me).performClick();
        idle();
        assertTrue(StartApp.texts(main).contains("设置"));
        StartApp.clickText(main, "设置");
        Activity settings = open(nextStarted(PersonCenterSettingsActivity.class));
        // The switch starts on; one click turns it off, stores the change and toasts.
        settings.findViewById(R.id.scIcCardCheck).performClick();
        idle();
        assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
        assertFalse(FeatureFlags.debugMode);
        // The default given is true, so the check passes only if the key was really stored as
        // false.
        assertEquals(false, SpUtils.get(PersonCenterSettingsActivity.Companion.getKeyScIcCardCheck(), true));
        // the next start reads the stored switch back (still logged in: it goes to the main screen)
        FeatureFlags.debugMode = true;
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        open(nextStarted(null));
        nextStarted(MainActivity.class);
        assertFalse(FeatureFlags.debugMode);
    }

    @Test
    public void j35SessionEndedByAnotherLogin() throws Exception {
        login(DOCTOR, PASSWORD, 1, TEAM1);
        // the same account logs in on another device
        HttpURLConnection other = (HttpURLConnection) new URL(ApiConfig.teamInfoUrl).openConnection();
        other.setRequestMethod("POST");
        other.setDoOutput(true);
        other.getOutputStream().write(("userName=" + DOCTOR + "&password=" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        // Status 0 in the reply means the second login was accepted.
        assertEquals(0, JSON.parseObject(new String(other.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getIntValue("status"));
        // the main screen's login check now hears that the session has ended
        Robolectric.buildService(LoginService.class).create().startCommand(0, 1);
        Intent kicked = nextStarted(LoginActivity.class);
        assertTrue(kicked.getBooleanExtra(LoginActivity.KICK_OUT, false));
        LoginActivity login = (LoginActivity) open(kicked);
        // The kick-out flag makes the login screen explain that the session ended, after the token
        // was cleared.
        assertTrue(dialogTexts().contains("登录信息已失效，请重新登录"));
        assertNull(UserSession.token);
        assertFalse(login.isFinishing());
    }

    /** J36: the first Back on the main screen only warns; a second within 2 s closes the screens and exits the process. */
    @Test
    @SuppressWarnings("removal")
    public void j36DoubleBackExits() throws Exception {
        MainActivity main = login(DOCTOR, PASSWORD, 1, TEAM1);
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // The first Back only starts the two-second window and toasts the warning.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Holds the status passed to System.exit; -1 means exit was never called.
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // A security manager that allows everything except exit: it records the status and throws,
        // so the process exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Recorded before the throw, so the status is known even though the exit is
                // blocked.
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second Back within the window finishes the screens, clears the session and calls
            // System.exit.
            main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        } finally {
            // The previous manager comes back even when onKeyDown throws.
            System.setSecurityManager(before);
        }
        // The app exits with status 0.
        assertEquals(0, exit[0]);
        assertTrue(main.isFinishing());
        assertNull(UserSession.token);
    }

    /** J37: the resident-style shell shows the same bottom tabs, and they switch its pages. */
    @Test
    public void j37ResidentShellTabs() throws Exception {
        MainActivity main = login(DOCTOR, PASSWORD, 1, TEAM1);
        // The companion start only queues an intent on the main screen; the test opens it itself.
        com.ixrerix.familydoctor.doc.module.his.person.PersionMainActivity.Companion.start(main);
        Activity shell = open(nextStarted(com.ixrerix.familydoctor.doc.module.his.person.PersionMainActivity.class));
        shell.findViewById(R.id.nav_item_me).performClick();
        idle();
        assertTrue(StartApp.texts(shell).contains("个人资料"));
    }

    /**
     * Reads the text of a TextView by ID; the ID must name a TextView or the cast fails.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills the three password fields and presses confirm; the idle runs what the click posted, so
     * local errors are visible at return while server replies still need waitUntil.
     */
    static void setPasswords(Activity change, String old, String pw, String sure) {
        ((EditText) change.findViewById(R.id.old_password)).setText(old);
        ((EditText) change.findViewById(R.id.new_password)).setText(pw);
        ((EditText) change.findViewById(R.id.sure_password)).setText(sure);
        change.findViewById(R.id.bt_sure).performClick();
        idle();
    }

    /**
     * Picks an entry of the latest list dialog by its text: the idle first lets the click that
     * opened it finish.
     */
    static void clickDialogItem(String item) {
        idle();
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The adapter items must be the entry strings themselves, since they are compared with
            // equals.
            if (item.equals(items.getItemAtPosition(i))) {
                // A null view is enough because the dialog's item listener takes the position.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test naming the entry that the dialog does not list.
        throw new AssertionError("对话框里没有“" + item + "”");
    }
}
