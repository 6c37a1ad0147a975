/*
 * Exercises the News, Health and Service tabs, the screens they open, and several search dialogs
 * and pickers under Robolectric against the TestServer. A tab fragment is hosted in the small Host
 * activity; other screens are started with launch, which gives them a theme without the window
 * action bar. Tests that need a session call login, which sends the two login requests straight
 * through CallServer with send and copies the reply into UserSession as the login screen does.
 * Waiting is done by idleUntil, which pumps the main looper until a condition holds or 20 seconds
 * pass. Before each test the session is reset with the region set to code 53, and after each test
 * pending requests are awaited.
 */
package com.ixrerix.familydoctor.doc.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.DocTeamBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.module.health.activity.ClassificationActivity;
import com.ixrerix.familydoctor.doc.module.health.activity.HealthyNewsActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.VisitPlanDetailActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.VisitPlanManageActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.VisitPlanWebViewActivity;
import com.ixrerix.familydoctor.doc.module.main.fragment.ClassifyInfoFragment;
import com.ixrerix.familydoctor.doc.module.main.fragment.HealthyInstructionFragment;
import com.ixrerix.familydoctor.doc.module.news.activity.ChannelActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.netease.ui.activity.TelemedicineDocListActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import testsupport.StartApp;
import testsupport.TestServer;
import unnamed.AbstractRequest;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.UserSession;

/**
 * Issue 13: the News, Health and Service tabs and the screens they open, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAreaJobsTest {

    /** Hosts one tab fragment the way MainActivity's container does. */
    public static class Host extends AppCompatActivity {
        /**
         * The AppCompat theme is set before super.onCreate so the AppCompat checks in onCreate see
         * it.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container gets the same ID the main screen uses, so host can add a tab fragment
            // into it.
            container.setId(R.id.main_container);
            setContentView(container);
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void awaitRequests() throws Exception {
        testsupport.StartApp.awaitRequests();
    }

    @Before
    public void session() {
        // The session is reset and given region 53 before any request is built.
        UserSession.reset();
        UserSession.region = ApiConfig.CODE_PREFIX_53;
    }

    // ---- helpers ----

    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed at 20 seconds from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs everything queued on the main looper, which is where network replies post their
            // callbacks; the short sleep leaves time to worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final check repeats the condition, so a timeout fails with the given message instead
        // of passing silently.
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Sends one request and blocks until it finishes; one-element arrays hold the reply because
     * the callback can only change effectively final variables.
     */
    static <T> T send(AbstractRequest<T> request) throws InterruptedException {
        Object[] reply = {null};
        boolean[] finished = {false};
        // The request ID 1 is only handed back to the callback and is not checked.
        CallServer.INSTANCE.add(1, request, new HttpCallback<T>() {
            @Override
            public void onSucceed(int what, HttpResponse<T> response) {
                reply[0] = response.getResult();
            }

            @Override
            public void onFinish(int what) {
                // onFinish marks the end for successes and failures alike, so a failed request
                // returns null instead of waiting out the deadline.
                finished[0] = true;
            }
        });
        idleUntil("no reply", () -> finished[0]);
        // The result is stored as Object in the holder, so it is cast back to the request's type.
        @SuppressWarnings("unchecked") T t = (T) reply[0];
        return t;
    }

    /** Logs the seeded doctor into team 101 through the login requests and keeps the session as LoginActivity does. */
    static void login() throws InterruptedException {
        // The first request checks the seeded doctor's credentials; its loginUuid is stored as the
        // token before the person request is built.
        JsonRequest<DocTeamBean> teams = new JsonRequest<>(ApiConfig.teamInfoUrl, RequestMethod.POST, DocTeamBean.class);
        teams.add("userName", "13800000001");
        teams.add("password", "zhang123456");
        UserSession.token = send(teams).data.loginUuid;
        JsonRequest<UserBean> person = new JsonRequest<>(ApiConfig.personInfoUrl, RequestMethod.POST, UserBean.class);
        person.add("teamID", "101");
        // The person request names team 101 and returns the doctor's details for it.
        UserBean.DataBean user = send(person).data;
        UserSession.imToken = user.token;
        // The person reply's loginUuid replaces the token taken from the team reply.
        UserSession.token = user.loginUuid;
        UserSession.name = user.name;
        UserSession.uid = user.uid;
        UserSession.accid = user.accid;
        UserSession.doctorTeamID = user.doctorTeamID;
        UserSession.teamName = user.teamName;
        UserSession.unitID = user.unitID;
        UserSession.userName = user.userName;
        UserSession.isLoggedIn = true;
    }

    /** Starts a screen; the screens with their own Toolbar need a theme without the window's action bar. */
    static <A extends Activity> A launch(Class<A> type, Intent intent) {
        // The theme is set on the activity before setup, so onCreate already runs with it.
        org.robolectric.android.controller.ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment at once, and the idle runs what its views posted.
        host.getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    static Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = {null};
        // Each pass drains the whole queue of started activities and keeps the last match, so
        // unrelated starts before it are consumed.
        idleUntil(type.getSimpleName() + " not started", () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            // The wait ends on the first pass that finds a match; with no match within 20 seconds
            // the assertion fails.
            return found[0] != null;
        });
        return found[0];
    }

    static void clickRecyclerItem(RecyclerView recyclerView, int position) {
        // Laying the list out at 1080 by 1920 creates its view holders; the position must fall
        // inside that area, or no holder exists to click.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static ListView listIn(View root, int id) {
        // Returns null while the view is not yet inflated, which the wait loops allow for.
        return (ListView) root.findViewById(id);
    }

    // ---- jobs ----

    /** J13: the News tab's first channel lists the latest news; a tap opens the article page. */
    @Test
    public void newsTabListsLatestNewsAndOpensTheArticle() throws Exception {
        // The News tab needs no session.
        Host host = host(new ClassifyInfoFragment());
        idleUntil("news not listed", () -> {
            ListView shown = listIn(host.getWindow().getDecorView(), R.id.lv_news);
            // The list may not exist yet or may have no adapter until the first reply arrives, so
            // each is checked before the count.
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 0;
        });
        ListView list = listIn(host.getWindow().getDecorView(), R.id.lv_news);
        // The first row's own view is passed along with its position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = nextStarted(NewsContentActivity.class);
        String url = intent.getStringExtra(NewsContentActivity.urlKey);
        assertTrue(url, url.contains("/doctors/page/article/"));

        NewsContentActivity reader = launch(NewsContentActivity.class, intent);
        WebView web = reader.findViewById(R.id.web_view);
        // The article screen loads the exact URL the tap passed in its extra.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** J14: "订阅" fetches the server's channels into the channel table and opens the editor; saving nothing changed says so. */
    @Test
    public void subscribeFetchesChannelsAndOpensTheEditor() throws Exception {
        Host host = host(new ClassifyInfoFragment());
        // The subscribe link starts the channel editor once the channels are fetched.
        host.findViewById(R.id.tv_dy).performClick();
        Intent intent = nextStarted(ChannelActivity.class);

        ChannelActivity editor = launch(ChannelActivity.class, intent);
        // The fetched channels include one whose short value matches this name.
        assertTrue(editor.otherItems.stream().anyMatch(c -> "健康资讯".equals(c.shortValue)));
        // Saving with no change made shows the unchanged hint instead of saving.
        editor.findViewById(R.id.tv_save_dy).performClick();
        idleUntil("no unchanged hint", () -> "没有发生变化".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J15: the Health tab lists the latest notices; a tap opens the article page. */
    @Test
    public void healthTabListsNoticesAndOpensTheArticle() throws Exception {
        login();
        Host host = host(new HealthyInstructionFragment());
        ListView list = listIn(host.getWindow().getDecorView(), R.id.lv_jkzx);
        // position 0 is the list header
        idleUntil("notices not listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Position 1 is the first notice after the header.
        list.performItemClick(null, 1, 1);
        Intent intent = nextStarted(NewsContentActivity.class);
        assertEquals("关于开展家庭医生签约服务宣传月活动的通知", intent.getStringExtra(NewsContentActivity.titleKey));
    }

    /** J16: rehabilitation guidance lists its topics; a filter without a match shows the no-data label, a filtered row opens its own topic. */
    @Test
    public void rehabGuidanceListsTopicsAndFilters() throws Exception {
        login();
        // The code extra chooses which group of topics the screen lists.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ClassificationActivity.class).putExtra("code", "Parameter.HealthGuidance.recovery");
        ClassificationActivity screen = launch(ClassificationActivity.class, start);
        ListView list = screen.findViewById(R.id.country_lvcountry);
        idleUntil("topics not listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ((EditText) screen.findViewById(R.id.filter_edit)).setText("没有这个专题");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_layout_no_friends).getVisibility());
        ((EditText) screen.findViewById(R.id.filter_edit)).setText("心脏");
        list.performItemClick(null, 0, 0);
        // The topic opens in a new instance of the same screen, read from the started intent.
        ClassificationActivity topic = launch(ClassificationActivity.class, nextStarted(ClassificationActivity.class));
        idleUntil("not the filtered topic", () -> StartApp.texts(topic).contains("心脏康复运动训练"));
    }

    /** J17: a topic's article list; a tap opens the article page. */
    @Test
    public void topicArticlesOpenTheReader() throws Exception {
        login();
        // The code extra chooses the topic whose articles are listed.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HealthyNewsActivity.class).putExtra("code", "Parameter.publicHealth.chronic");
        HealthyNewsActivity screen = launch(HealthyNewsActivity.class, start);
        ListView list = screen.findViewById(R.id.lv_healthy_news);
        idleUntil("articles not listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Position 1 is the first article after the header.
        list.performItemClick(null, 1, 1);
        Intent intent = nextStarted(NewsContentActivity.class);
        assertEquals("高血压患者的家庭血压监测", intent.getStringExtra(NewsContentActivity.titleKey));
    }

    /** J27: a referral's attachments download into its order's folder (a repeated name gets "(2)"); a finished one is deleted on a long press. */
    @Test
    public void referralAttachmentsDownloadAndOneIsDeleted() throws Exception {
        login();
        // The downloads are written to external storage, so permissions are granted first.
        StartApp.grantAll();
        String url = "http://files.records.clinic.example/familydoctor/file/4";
        // Two entries with the same URL and name, so the second download needs its own file name.
        java.util.ArrayList<com.ixrerix.familydoctor.doc.bean.DownloadFileBean> files = new java.util.ArrayList<>(java.util.Arrays.asList(
                new com.ixrerix.familydoctor.doc.bean.DownloadFileBean(url, "病历.txt", 0), new com.ixrerix.familydoctor.doc.bean.DownloadFileBean(url, "病历.txt", 0)));
        Activity starter = Robolectric.buildActivity(Host.class).setup().get();
        com.ixrerix.familydoctor.doc.module.download.DownloadTransferFileListActivity.start(starter, files, "ZZ2025001");
        Activity screen = launch(com.ixrerix.familydoctor.doc.module.download.DownloadTransferFileListActivity.class,
                nextStarted(com.ixrerix.familydoctor.doc.module.download.DownloadTransferFileListActivity.class));
        // The order number passed to start names the folder under TransferFile.
        java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "TransferFile/ZZ2025001");
        // Both files must exist with content, the second under the numbered name.
        idleUntil("not downloaded", () -> new java.io.File(dir, "病历.txt").length() > 0 && new java.io.File(dir, "病历(2).txt").length() > 0);
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Gives the list time to show the finished states before the long press.
        StartApp.settle(1000);
        // A long press on the second row asks for confirmation; the positive button deletes that
        // file and its row.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new java.io.File(dir, "病历(2).txt").exists());
        // Only the first file's row is left.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** J28: a picture path opens full-screen. */
    @Test
    public void imageScreenShowsTheLocalPicture() throws Exception {
        // A 40 by 30 PNG written to the cache is the local picture the screen will show.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity starter = Robolectric.buildActivity(Host.class).setup().get();
        com.ixrerix.familydoctor.doc.module.commonality.ImageActivity.start(starter, file.getPath());
        Intent intent = nextStarted(com.ixrerix.familydoctor.doc.module.commonality.ImageActivity.class);
        Activity image = launch(com.ixrerix.familydoctor.doc.module.commonality.ImageActivity.class, intent);
        // A drawable is present only if the path was decoded into the image view.
        assertNotNull(((android.widget.ImageView) image.findViewById(R.id.iv_image)).getDrawable());
    }

    /** J20 + J21: the visit-plan list opens a resident's visit records, and a record opens its page; a search for a name nobody has says so. */
    @Test
    public void visitPlanListOpensRecordsAndRecordPage() throws Exception {
        login();
        // The plan screen takes no extras.
        VisitPlanManageActivity plans = launch(VisitPlanManageActivity.class, null);
        RecyclerView list = plans.findViewById(R.id.recyclerView);
        idleUntil("plans not listed", () -> plans.getListData().size() > 1);
        int row = 0;
        while (!"王建国".equals(plans.getListData().get(row).residentName)) row++;
        clickRecyclerItem(list, row);
        Intent intent = nextStarted(VisitPlanDetailActivity.class);

        VisitPlanDetailActivity detail = launch(VisitPlanDetailActivity.class, intent);
        RecyclerView records = detail.findViewById(R.id.mRecyclerview);
        // position 0 is the resident header
        idleUntil("records not listed", () -> records.getAdapter().getItemCount() > 1);
        // Position 1 is the first visit record after the header.
        clickRecyclerItem(records, 1);
        Intent page = nextStarted(VisitPlanWebViewActivity.class);
        // The record page is started with the URL extra key of the article screen.
        assertTrue(page.getStringExtra(NewsContentActivity.urlKey).contains("/doctors/page/execution/"));

        ((android.support.v7.widget.Toolbar) plans.findViewById(R.id.common_toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("查无此人");
        search.findViewById(R.id.iv_search_search).performClick();
        // A name that matches nobody gets a dialog naming the keyword.
        idleUntil("no not-found hint", () -> StartApp.dialogTexts().contains("未查找到该人员信息：查无此人"));
    }

    /** J24: the keyword search lists matching areas; a street (8-digit code) opens its health-service organisations. An empty keyword is refused. */
    @Test
    public void companySearchByKeywordOpensServiceOrganisations() throws Exception {
        login();
        com.ixrerix.familydoctor.doc.module.health.activity.QueryCompanyActivity screen =
                launch(com.ixrerix.familydoctor.doc.module.health.activity.QueryCompanyActivity.class, null);
        // Searching with an empty keyword is refused with a toast before any request.
        screen.findViewById(R.id.bt_search).performClick();
        idleUntil("no empty-keyword hint", () -> "关键字不能为空".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) screen.findViewById(R.id.filter_edit)).setText("玉兴街道");
        screen.findViewById(R.id.bt_search).performClick();
        ListView list = screen.findViewById(R.id.lv_country);
        // The keyword matches exactly one area, a street, which opens its service organisations.
        idleUntil("areas not listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted(com.ixrerix.familydoctor.doc.module.health.activity.HealthyServiceActivity.class);
        assertNotNull(intent);
    }

    /** J29: ticking a guidance team and confirming adds it to the consultation. */
    @Test
    public void guidanceTeamIsAddedToConsultation() throws Exception {
        login();
        // The extras name the consultation and its owning account.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TelemedicineDocListActivity.class).putExtra("tid", "t-1").putExtra("owner", "doc1001");
        TelemedicineDocListActivity screen = launch(TelemedicineDocListActivity.class, start);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        idleUntil("teams not listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((android.widget.CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_check)).setChecked(true);
        screen.findViewById(R.id.tv_confirm).performClick();
        idleUntil("not added", () -> "添加指导成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast the screen closes itself.
        assertTrue(screen.isFinishing());
    }

    /** J25: the duty roster lists four days of shifts; tapping a doctor toasts the name. */
    @Test
    public void dutyRosterShowsShiftsAndTheTappedDoctor() throws Exception {
        // The roster needs no session and no wait: its four days are there as soon as the screen
        // is created.
        Activity roster = launch(com.ixrerix.familydoctor.doc.module.reservation.activity.ReservationActivity.class, null);
        ListView days = roster.findViewById(R.id.lv_reservation);
        assertEquals(4, days.getAdapter().getCount());
        // getView builds the second day's row directly, without laying out the list.
        View day = days.getAdapter().getView(1, null, days);
        assertEquals("2017-02-11", ((TextView) day.findViewById(R.id.tv_reservation_date)).getText().toString());
        // The doctor's name is found by its text inside that row.
        StartApp.find(day, "李四1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李四1", ShadowToast.getTextOfLatestToast());
    }

    /** J26: the notice screen lists its sample notices. */
    @Test
    public void noticesAreListed() throws Exception {
        Activity notices = launch(com.ixrerix.familydoctor.doc.module.personal.activity.NoticeActivity.class, null);
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        idleUntil("notices not listed", () -> list.getAdapter() != null && StartApp.texts(notices).contains("我是消息内容。。。。"));
    }

    /** J31: the picture panel hands its buttons to the screen, and of the album's picks only files that exist come back. */
    @Test
    public void picturePanelReturnsOnlyExistingPicks() throws Exception {
        // The panel is a dialog fragment; the tag given to show is the one its listener receives.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment panel =
                com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment.Companion.newInstance(true);
        java.util.List<String> got = new java.util.ArrayList<>();
        panel.setOnSelcectClickListener(new unnamed.OnSelectListener() {
            public void dataListener(int requestCode, java.util.ArrayList<String> list) { got.add(requestCode + ":" + list); }
            public void onCameraClick(String tag) { }
            public void onSelectClick(String tag) { got.add("select:" + tag); }
            public void onCheckClick(String tag) { }
        });
        panel.show(host.getSupportFragmentManager(), "photo");
        shadowOf(Looper.getMainLooper()).idle();
        // The select button reports its tag to the listener before the album is opened.
        panel.getDialog().getWindow().getDecorView().findViewById(R.id.bt_select).performClick();
        // Request code 7 is the value the listener must get back with the picks.
        panel.fromAlbum(7, null, 2, 3);
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // One byte is enough for the file to exist.
        java.nio.file.Files.write(picked.toPath(), new byte[]{1});
        com.yanzhenjie.album.AlbumFile exists = new com.yanzhenjie.album.AlbumFile(), gone = new com.yanzhenjie.album.AlbumFile();
        exists.setPath(picked.getPath());
        gone.setPath(picked.getPath() + ".deleted");
        // The album's result is called with one existing and one missing path; only the existing
        // one is passed on, with request code 7.
        com.yanzhenjie.album.app.album.AlbumActivity.sResult.onAction(new java.util.ArrayList<>(java.util.Arrays.asList(exists, gone)));
        assertEquals(java.util.Arrays.asList("select:photo", "7:[" + picked.getPath() + "]"), got);
    }

    /** J32: the resident search dialog refuses a blank keyword and hands on the keyword with its type (1 = ID number). */
    @Test
    public void residentSearchRefusesBlankAndGivesTheKeywordType() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment search =
                com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchResidentFragment.newInstance(true);
        Object[] got = {null, null};
        search.setOnSearchClickListener((keyword, type) -> { got[0] = keyword; got[1] = type; });
        search.show(host.getSupportFragmentManager(), "search");
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = search.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_search_keyword)).setText("  ");
        dialog.findViewById(R.id.iv_search_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // The listener was not called, so the holder stays null.
        assertEquals(null, got[0]);
        ((android.widget.RadioButton) dialog.findViewById(R.id.rb_id_card_check)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et_search_keyword)).setText("530402");
        dialog.findViewById(R.id.iv_search_search).performClick();
        assertEquals("530402", got[0]);
        assertEquals(1, got[1]);
    }

    /**
     * The referral and plan lists' search dialogs: 姓名 can be picked again after the other type, and a
     * dialog shown again, as each list shows its one dialog, keeps the time and state picked last.
     */
    @Test
    public void searchDialogsTakeTheNameTypeBackAndKeepTheirChoices() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // One slot per dialog, each filled by that dialog's listener with the codes it sent.
        Object[] sent = new Object[3];
        com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchTransferInfoFragment referrals =
                com.ixrerix.familydoctor.doc.widget.searchview.transfer.SearchTransferInfoFragment.newInstance();
        referrals.setOnSearchClickListener((keyword, type, start, end, timeType) -> sent[0] = java.util.Arrays.asList(type, timeType));
        com.ixrerix.familydoctor.doc.widget.searchview.executionplan.SearchViewFragment plans =
                com.ixrerix.familydoctor.doc.widget.searchview.executionplan.SearchViewFragment.newInstance();
        plans.setOnSearchClickListener((keyword, type, start, end, timeType, exeState) -> sent[1] = java.util.Arrays.asList(type, timeType, exeState));
        com.ixrerix.familydoctor.doc.widget.searchview.executionplan.SearchViewPlanFragment itemPlans =
                com.ixrerix.familydoctor.doc.widget.searchview.executionplan.SearchViewPlanFragment.newInstance();
        itemPlans.setOnSearchClickListener((keyword, type, start, end, timeType, exeState) -> sent[2] = java.util.Arrays.asList(type, timeType, exeState));
        android.support.v4.app.DialogFragment[] dialogs = {referrals, plans, itemPlans};
        // Parallel arrays indexed by dialog: the other type's button, the buttons picked first,
        // the buttons picked afterwards, and the codes each search must send.
        int[] other = {R.id.rb_order_no_check, R.id.rb_id_card_check, R.id.rb_id_card_check};
        String[][] picked = {{"转诊时间"}, {"计划时间", "未执行"}, {"计划时间", "未执行"}};
        String[][] first = {{"申请时间"}, {"创建时间", "已执行"}, {"创建时间", "已执行"}};
        Object[][] codes = {{1, 0}, {1, 2, 2}, {1, 2, 2}};
        Object[][] firstCodes = {{1, 1}, {1, 1, 1}, {1, 1, 1}};
        // For the plan dialog at index 1: ID number then name, plan time and not executed send 1,
        // 2, 2; after create time and executed the same dialog sends 1, 1, 1.
        for (int i = 0; i < dialogs.length; i++) {
            View dialog = showSearch(host, dialogs[i]);
            // Choosing the other type first checks that the name type can still be picked again
            // after it.
            dialog.findViewById(other[i]).performClick();
            StartApp.find(dialog, "姓名").performClick();
            for (String button : picked[i]) StartApp.find(dialog, button).performClick();
            dialog.findViewById(R.id.iv_search_search).performClick();
            assertEquals(java.util.Arrays.asList(codes[i]), sent[i]);
            // The same fragment is shown again, so its radio buttons must still be the ones picked
            // before.
            dialog = showSearch(host, dialogs[i]);
            for (String button : picked[i]) assertTrue(button, ((android.widget.RadioButton) StartApp.find(dialog, button)).isChecked());
            // Cleared so the second search must send its codes again.
            sent[i] = null;
            dialog.findViewById(R.id.iv_search_search).performClick();
            assertEquals(java.util.Arrays.asList(codes[i]), sent[i]);
            dialog = showSearch(host, dialogs[i]);
            for (String button : first[i]) {
                StartApp.find(dialog, button).performClick();
                assertTrue(button, ((android.widget.RadioButton) StartApp.find(dialog, button)).isChecked());
            }
            dialog.findViewById(R.id.iv_search_search).performClick();
            assertEquals(java.util.Arrays.asList(firstCodes[i]), sent[i]);
        }
        // a close whose animation ends after the screen went to the background still dismisses the dialog
        for (android.support.v4.app.DialogFragment search : dialogs) {
            // Each dialog gets a fresh screen, which is paused, has its state saved and is stopped
            // while the dialog is open.
            org.robolectric.android.controller.ActivityController<Host> paused = Robolectric.buildActivity(Host.class).setup();
            showSearch(paused.get(), search);
            paused.pause().saveInstanceState(new Bundle()).stop();
            ((unnamed.CircularRevealAnimator.CircularRevealAnimListener) search).onHideAnimationEnd();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(search.isAdded());
        }
    }

    /**
     * The first idle lets an earlier dismiss finish, so the same fragment instance can be shown
     * again.
     */
    private static View showSearch(Host host, android.support.v4.app.DialogFragment search) {
        shadowOf(Looper.getMainLooper()).idle();
        search.show(host.getSupportFragmentManager(), "search");
        shadowOf(Looper.getMainLooper()).idle();
        return search.getDialog().getWindow().getDecorView();
    }

    /** J33: the document picker groups the documents on storage by type; a pick past the count limit gives the limit hint. */
    @Test
    public void documentsOnStorageAreGroupedAndTheLimitHolds() throws Exception {
        // Four files of 100 bytes each in one folder on external storage, of several types.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "docs");
        dir.mkdirs();
        for (String name : new String[]{"plan.pdf", "note.txt", "table.xls", "photo.jpg"}) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name))) {
                out.write(new byte[100]);
            }
        }
        // The limits allow one file of up to 1024 bytes.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity.class)
                .putExtra("EXTRA_MAX_SIZE", 1024).putExtra("EXTRA_MAX_COUNT", 1);
        Activity picker = launch(com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity.class, start);
        idleUntil("documents not grouped", () -> picker.findViewById(R.id.rlv_doc) != null
                && ((RecyclerView) picker.findViewById(R.id.rlv_doc)).getAdapter().getItemCount() == 5);
        RecyclerView groups = picker.findViewById(R.id.rlv_doc);
        // Opening PDF at position 2 adds its file below it, so EXCEL stays at position 1.
        clickRecyclerItem(groups, 2); // PDF
        clickRecyclerItem(groups, 1); // EXCEL
        // Each opened group adds its one file: five rows plus two make seven.
        assertEquals(7, groups.getAdapter().getItemCount());
        assertTrue(StartApp.texts(picker).containsAll(java.util.Arrays.asList("WORD（0）", "EXCEL（1）", "PDF（1）", "TXT（1）")));
        // With EXCEL open at 1, its file sits at 2; the PDF header moves to 3, so plan.pdf is at
        // 4.
        clickRecyclerItem(groups, 2); // table.xls
        clickRecyclerItem(groups, 4); // plan.pdf: a second file passes the count limit
        // The second pick breaks the count of 1, and the hint shows the limits as 1 and 1024 bytes
        // in kilobytes, 1.00KB.
        assertTrue(StartApp.dialogTexts().toString(), StartApp.dialogTexts().contains(picker.getString(R.string.data_size_exceed) + "1个或1.00KB"));
    }
}
