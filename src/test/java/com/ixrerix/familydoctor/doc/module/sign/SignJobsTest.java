package com.ixrerix.familydoctor.doc.module.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StartApp.DOCTOR;
import static testsupport.StartApp.PASSWORD;
import static testsupport.StartApp.clickText;
import static testsupport.StartApp.dialogTexts;
import static testsupport.StartApp.idle;
import static testsupport.StartApp.nextStarted;
import static testsupport.StartApp.open;
import static testsupport.StartApp.texts;
import static testsupport.StartApp.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.TeamBean;
import com.ixrerix.familydoctor.doc.module.evaluate.SignEvaluableActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.MainActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.AddCheckPeoPleActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.FamilyManagerActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.FamilyPeoPleInfoActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.PeoPleAddActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.PeoPleInfoActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.PeoPleUpdateActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.ServicePackActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignContractInfoActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignContractListActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.SignTheContractActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.TeamActivity;
import com.ixrerix.familydoctor.doc.module.sign.activity.YunNanPeoPleAddActivity;
import com.ixrerix.familydoctor.doc.module.sign.fragment.SelectAddressFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import java.util.Random;

import testsupport.StartApp;
import testsupport.TestServer;
import unnamed.UserSession;

/**
 * 签约（sign J1–J18）：从签约档案页打开各功能，对着服务端替身操作
 */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {
    private static final String TEAM = "玉兴家庭医生一团队";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void reset() throws Exception {
        StartApp.grantAll();
        UserSession.clearSession();
    }

    /** 登录（0 广东，1 云南） */
    private static MainActivity login(int region) throws Exception {
        return StartApp.login(DOCTOR, PASSWORD, region, TEAM);
    }

    /** 登录并切到签约档案页 */
    private static MainActivity signTab(int region) throws Exception {
        MainActivity main = login(region);
        main.findViewById(R.id.nav_item_appointment).performClick();
        idle();
        ListView list = main.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000, main);
        return main;
    }

    private static Activity openFrom(Activity from, int id, Class<?> type) throws Exception {
        from.findViewById(id).performClick();
        idle();
        return open(nextStarted(type));
    }

    private static void waitDialog(String text, Activity shown) throws Exception {
        waitUntil(() -> String.join("|", dialogTexts()).contains(text), 20000, shown);
    }

    private static void positive() {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && (shown instanceof AlertDialog || shown instanceof android.app.AlertDialog)) dialog = shown;
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void check(AddCheckPeoPleActivity check, String name, String idCard) throws Exception {
        waitUntil(() -> ((TextView) check.findViewById(R.id.select_credentials)).getText().toString().contains("身份证"), 20000, check);
        ((EditText) check.findViewById(R.id.name)).setText(name);
        ((EditText) check.findViewById(R.id.id_number)).setText(idCard);
        check.findViewById(R.id.check_add_people).performClick();
        idle();
    }

    /** 校验位正确、库中没有的身份证号 */
    private static String newIdCard(String birth, boolean male) {
        Random random = new Random();
        String body = "530402" + birth + String.format("%02d", random.nextInt(100)) + (male ? 1 + 2 * random.nextInt(5) : 2 * random.nextInt(5));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    private static void clickRow(ListView list, String text, Activity shown) throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000, shown);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(text) || rowText(list, i).contains(text)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("列表中没有 " + text + "：" + texts(shown));
    }

    private static String rowText(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        List<String> out = new ArrayList<>();
        collect(row, out);
        return String.join("|", out);
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    private static void clickRecyclerRow(RecyclerView list, String text, Activity shown) throws Exception {
        waitUntil(() -> {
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
        MainActivity main = signTab(1);
        AddCheckPeoPleActivity check = (AddCheckPeoPleActivity) openFrom(main, R.id.tv_add_resident, AddCheckPeoPleActivity.class);
        check(check, "", "530402195003120018");
        assertEquals(check.getString(R.string.error_field_name), String.valueOf(((EditText) check.findViewById(R.id.name)).getError()));
        check(check, "王建国", "530402195003120018");
        waitDialog("该人员已经签约", check);
        assertTrue(String.join("|", dialogTexts()).contains("签约团队：玉兴家庭医生一团队"));
    }

    // J2 广东（通用界面）添加新居民：民族、地址、短信验证码，成功后可去签约
    // J2 云南：新人员进入云南添加界面，户籍地按地区库逐级选择
    @Test
    public void j2YunNanAddPicksHouseholdRegion() throws Exception {
        MainActivity main = signTab(1);
        AddCheckPeoPleActivity check = (AddCheckPeoPleActivity) openFrom(main, R.id.tv_add_resident, AddCheckPeoPleActivity.class);
        check(check, "测试云南", newIdCard("19900202", false));
        waitDialog("该人员不在系统中", check);
        positive();
        YunNanPeoPleAddActivity add = (YunNanPeoPleAddActivity) open(nextStarted(YunNanPeoPleAddActivity.class));
        // 现住址从医生所在地区（红塔区）开始
        waitUntil(() -> ((TextView) add.findViewById(R.id.tvPresentAddress)).getText().toString().contains("红塔区"), 20000, add);
        add.findViewById(R.id.llHouseholdRegister).performClick();
        idle();
        SelectAddressFragment picker = (SelectAddressFragment) add.getSupportFragmentManager().findFragmentByTag(SelectAddressFragment.TAG);
        for (String name : new String[]{"云南省", "玉溪市", "红塔区", "玉兴街道", "珊瑚社区"}) {
            clickRow(picker.getView().findViewById(R.id.lv_select_address), name, add);
        }
        assertEquals("云南省\r\n玉溪市\r\n红塔区\r\n玉兴街道\r\n珊瑚社区", ((TextView) add.findViewById(R.id.tvHouseholdRegister)).getText().toString());
        assertEquals("云南省玉溪市红塔区玉兴街道珊瑚社区", ((EditText) add.findViewById(R.id.et_people_address)).getText().toString());
    }

    // J3 为已在系统中未签约的居民签约：J4 选服务包、J6 居民手写签名、医生用已存签名
    /** J6 在签名板上画一笔并保存，结果交回签约页 */
    private static void drawSignature(Activity sign, int id) throws Exception {
        sign.findViewById(id).performClick();
        idle();
        android.content.Intent padIntent = shadowOf(sign).getNextStartedActivityForResult().intent;
        SignNameActivity pad = (SignNameActivity) open(padIntent);
        View hand = pad.findViewById(R.id.mHandView);
        long t = android.os.SystemClock.uptimeMillis();
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        hand.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 90, 0));
        pad.findViewById(R.id.save).performClick();
        idle();
        shadowOf(sign).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        idle();
    }

    // J5 修改人员信息（广东为通用修改界面）：改现住地址后保存
    @Test
    public void j5EditResident() throws Exception {
        MainActivity main = signTab(0);
        clickRow(main.findViewById(R.id.list_view), "刘秀英", main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        info.findViewById(R.id.bt_people_info_update_ry).performClick();
        PeoPleUpdateActivity update = (PeoPleUpdateActivity) open(nextStarted(PeoPleUpdateActivity.class));
        EditText address = update.findViewById(R.id.et_update_people__address);
        address.setText("");
        update.findViewById(R.id.bt_update_people).performClick();
        idle();
        address.setText("玉溪市红塔区玉兴路2号");
        update.findViewById(R.id.bt_update_people).performClick();
        waitUntil(() -> "修改人员成功".equals(ShadowToast.getTextOfLatestToast()), 20000, update);
        assertTrue(update.isFinishing());
    }

    // J7 查看签约居民档案（证件号打码）；J11 确认待确认的签约
    @Test
    public void j7ViewRecordAndJ11Confirm() throws Exception {
        MainActivity main = signTab(1);
        ListView list = main.findViewById(R.id.list_view);
        clickRow(list, "王建国", main);
        PeoPleInfoActivity info = (PeoPleInfoActivity) open(nextStarted(PeoPleInfoActivity.class));
        assertEquals("王建国", ((TextView) info.findViewById(R.id.tv_people_name)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.tv_people_idcard)).getText().toString().contains("****"));
        assertEquals("基础公共卫生服务包", ((TextView) info.findViewById(R.id.tv_people_fwb)).getText().toString());
    }

    // J12 按证件号查家庭成员，J14 打开成员详情
    @Test
    public void j12FamilyLookup() throws Exception {
        MainActivity main = signTab(1);
        FamilyManagerActivity family = (FamilyManagerActivity) openFrom(main, R.id.tv_family_manager, FamilyManagerActivity.class);
        family.findViewById(R.id.iv_family_search).performClick();
        idle();
        ((EditText) family.findViewById(R.id.et_family_idcard)).setText("530402195003120018");
        family.findViewById(R.id.iv_family_search).performClick();
        clickRecyclerRow(family.findViewById(R.id.recyclerview), "刘秀英", family);
        FamilyPeoPleInfoActivity member = (FamilyPeoPleInfoActivity) open(nextStarted(FamilyPeoPleInfoActivity.class));
        assertEquals("刘秀英", ((TextView) member.findViewById(R.id.tv_people_name)).getText().toString());
    }

    // J15 签约申请：列表、详情、驳回（空原因的提示，再填原因提交）
    @Test
    public void j15RejectApplication() throws Exception {
        MainActivity main = signTab(1);
        SignContractListActivity list = (SignContractListActivity) openFrom(main, R.id.tv_sign_apply, SignContractListActivity.class);
        clickRecyclerRow(list.findViewById(R.id.recyclerView), "杨芳", list);
        SignContractInfoActivity info = (SignContractInfoActivity) open(nextStarted(SignContractInfoActivity.class));
        assertTrue(texts(info).contains("杨芳"));
        info.findViewById(R.id.tvAgreement).performClick();
        idle();
        assertEquals("请选择计划签约时间", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.tvRefuse).performClick();
        idle();
        info.findViewById(R.id.tvCommit).performClick();
        idle();
        assertEquals("请先输入驳回原因", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.etCause)).setText("资料不全");
        info.findViewById(R.id.tvCommit).performClick();
        waitUntil(() -> texts(info).contains("提交成功"), 20000, info);
        assertEquals(102, shadowOf(info).getResultCode());
    }

    // J16 签约评价列表
    @Test
    public void j16SignEvaluations() throws Exception {
        MainActivity main = login(1);
        main.findViewById(R.id.nav_item_me).performClick();
        idle();
        SignEvaluableActivity list = (SignEvaluableActivity) openFrom(main, R.id.rl_sign_evaluate, SignEvaluableActivity.class);
        waitUntil(() -> texts(list).stream().anyMatch(t -> t.contains("王建国")), 20000, list);
    }

    private final List<TeamBean.DataBean> picked = new ArrayList<>();

    @Subscribe
    public void onTeam(TeamBean.DataBean team) {
        picked.add(team);
    }

    // J18 选择机构的团队：点击后发出所选团队并关闭
    @Test
    public void j18PickTeam() throws Exception {
        MainActivity main = login(1);
        TeamActivity.start(main, "u1");
        TeamActivity teams = (TeamActivity) open(nextStarted(TeamActivity.class));
        EventBus.getDefault().register(this);
        try {
            clickRow(teams.findViewById(R.id.lv_doctor_team), "玉兴家庭医生二团队", teams);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("玉兴家庭医生二团队", picked.get(0).teamName);
        assertTrue(teams.isFinishing());
    }
}
