/*
 * Checks the Service tab fragment and the screens its tiles open, under Robolectric, against the
 * TestServer that is started once for the class. Hosting the fragment, clicking grid tiles,
 * capturing the next started intent and waiting on conditions all go through static helpers from
 * NewsAreaJobsTest. Each test starts from a reset UserSession with a fixed region, and after each
 * test it waits for outstanding requests so that none reach the next test. Tests that need an IM
 * account call login() first. A captured intent is then launched as a real activity to check the
 * screen it leads to.
 */
package com.ixrerix.familydoctor.doc.module.news;

import com.ixrerix.familydoctor.doc.module.news.NewsAreaJobsTest.Host;
import static com.ixrerix.familydoctor.doc.module.news.NewsAreaJobsTest.clickRecyclerItem;
import static com.ixrerix.familydoctor.doc.module.news.NewsAreaJobsTest.host;
import static com.ixrerix.familydoctor.doc.module.news.NewsAreaJobsTest.idleUntil;
import static com.ixrerix.familydoctor.doc.module.news.NewsAreaJobsTest.launch;
import static com.ixrerix.familydoctor.doc.module.news.NewsAreaJobsTest.login;
import static com.ixrerix.familydoctor.doc.module.news.NewsAreaJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bluetooth.gls.GlucoseActivity;
import com.ixrerix.familydoctor.doc.module.glucose.BloodGlucoseMonitoringActivity;
import com.ixrerix.familydoctor.doc.module.main.fragment.TelemedicineFragment;
import com.ixrerix.familydoctor.doc.netease.im.main.activity.TelemedicineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;
import unnamed.ApiConfig;
import unnamed.UserSession;

/**
 * Issue 13: the Service tab (TelemedicineFragment) and the screens its tiles open, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class. Every test here shares the same server and its canned responses.
        TestServer.start();
    }

    @After
    public void awaitRequests() throws Exception {
        // Blocks until requests the test fired have finished, so late responses cannot land in the
        // next test's fresh session.
        testsupport.StartApp.awaitRequests();
    }

    @Before
    public void session() {
        // Clears any login left by an earlier test. Without it, the no-login test would see an IM
        // account and would not be sent to the login screen.
        UserSession.reset();
        UserSession.region = ApiConfig.CODE_PREFIX_53;
    }

    /** J18: the glucose tile opens the resident picker, which opens the meter screen for the picked resident. */
    @Test
    public void glucoseTileOpensResidentPickerAndMeter() throws Exception {
        login();
        // host() attaches the fragment to an activity and returns that host, so the tile grid can
        // be looked up through it.
        Host host = host(new TelemedicineFragment());
        RecyclerView grid = host.findViewById(R.id.rv_telemedicine);
        // Position 3 in the tile grid is the glucose tile that this test drives.
        clickRecyclerItem(grid, 3);
        Intent intent = nextStarted(BloodGlucoseMonitoringActivity.class);

        BloodGlucoseMonitoringActivity picker = launch(BloodGlucoseMonitoringActivity.class, intent);
        RecyclerView residents = picker.findViewById(R.id.rv_monitoring);
        // The resident list fills asynchronously from the server. This polls until the adapter
        // reports at least one row and fails with the given message if it never does.
        idleUntil("residents not listed", () -> residents.getAdapter().getItemCount() > 0);
        clickRecyclerItem(residents, 0);
        // The meter screen is only reached with a resident id in the RESIDENT_ID extra, taken from
        // the picked row 0.
        assertNotNull(nextStarted(GlucoseActivity.class).getStringExtra("RESIDENT_ID"));
    }

    /** J18 rule: without an IM account every tile sends the doctor to the login screen first. */
    @Test
    public void serviceTileWithoutLoginOpensLogin() throws Exception {
        Host host = host(new TelemedicineFragment());
        // No login() is called here, so the session is still the reset one and the tile at
        // position 2 has no IM account to use.
        clickRecyclerItem(host.findViewById(R.id.rv_telemedicine), 2);
        assertNotNull(nextStarted(com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity.class));
    }

    /** J19: the consult tile logs into the IM with the doctor's account and opens the consult screen. */
    @Test
    public void consultTileLogsIntoImAndOpensConsultScreen() throws Exception {
        login();
        // Grants these runtime permissions up front so that no permission request interrupts the
        // consult flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Host host = host(new TelemedicineFragment());
        clickRecyclerItem(host.findViewById(R.id.rv_telemedicine), 0);
        Intent intent = nextStarted(TelemedicineActivity.class);
        // J30: the consult screen shows the consultation history
        TelemedicineActivity consult = launch(TelemedicineActivity.class, intent);
        // Drains tasks posted to the main looper, so that the history load has been delivered to
        // the adapter before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = consult.findViewById(R.id.rv_recyclerView);
        // Expects exactly three history rows, the number the server's consultation data yields for
        // this doctor.
        assertEquals(3, history.getAdapter().getItemCount());
    }

}
