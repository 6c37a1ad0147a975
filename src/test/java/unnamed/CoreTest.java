/*
 * Runs the request layer against the local test server, the kick-out path for a token the server
 * does not know, and a UserDao round trip through the app's SQLite database with
 * DesUtils-encrypted passwords. Requests go through ServerLoginTest.send, which idles the main
 * looper until the listener's onFinish comes. UserSession is shared static state: each test starts
 * from a reset and then sets the token and team it needs. The server is started once per class,
 * before Robolectric creates the application.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrerix.familydoctor.doc.bean.ServicePackBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.TestServer;

/**
 * Issue 4: CallServer + DefaultResponseListener against the server stand-in, the DAO layer on the app's SQLite
 * database, DesUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @BeforeClass
    public static void server() throws Exception {
        // TestServer.start returns at once when another class in this JVM has already started the
        // process.
        TestServer.start();
    }

    @Before
    public void session() {
        // Token and team set by one test would otherwise still be in UserSession for the next.
        UserSession.reset();
    }

    /**
     * Sends with what 8 and returns the parsed bean, or null when CallServer skipped onSucceed.
     */
    private static ServicePackBean packages() throws InterruptedException {
        // ServicePackActivity's request: the team goes only through CallServer's public parameters
        return ServerLoginTest.send(8, new JsonRequest<>(ApiConfig.SERVICE_PACKAGE_URL, ServicePackBean.class));
    }

    @Test
    public void requestCarriesTheTokenAndTeamAndTheReplyFillsTheBean() throws Exception {
        // Leaves the server-issued loginUuid in UserSession.token, so the package request below is
        // accepted.
        ServerLoginTest.login("101");
        // the list is the team's that CallServer sends, not the one picked at login
        UserSession.doctorTeamID = "102";
        ServicePackBean bean = packages();
        assertEquals(0, bean.status);
        assertEquals(1, bean.data.size());
        assertEquals("102", bean.data.get(0).doctorTeamId);
        assertEquals("慢病管理服务包", bean.data.get(0).packageName);
        // The delta of 0 makes the price compare exactly against 60.0.
        assertEquals(60.0, bean.data.get(0).packagePrices.get(0).feeWayCharge, 0);
        // The reply also updates UserSession.serverTime, so it no longer holds -1.
        assertNotEquals(-1, UserSession.serverTime);

        UserSession.doctorTeamID = "101";
        List<Long> ids = new ArrayList<>();
        for (ServicePackBean.DataBean p : packages().data) ids.add(p.id);
        // Team 101 has two packages, and they come back in id order 1, 2.
        assertEquals(List.of(1L, 2L), ids);
    }

    @Test
    public void staleTokenKicksOutToTheLoginScreen() throws Exception {
        // An open activity, so the test can see that a kick-out finishes it.
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();
        // A token the server never issued, so the reply reports an invalid login.
        UserSession.token = "stale-token";
        UserSession.doctorTeamID = "101";
        // the caller's onSucceed is skipped (send returns null), onFinish still comes
        assertNull(packages());
        assertTrue(open.isFinishing());
        // The kick-out starts LoginActivity, and the application's shadow records that start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(LoginActivity.KICK_OUT, false));
        assertEquals(1, intent.getIntExtra(LoginActivity.LOGIN_OUT, 0));
        assertEquals("登录信息已失效，请重新登录", intent.getStringExtra(LoginActivity.LOGIN_OUT_INFO));
        // Checked with a mask, because other flags may be set alongside FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void userDaoRoundTripKeepsTheEncryptedPassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The DAO is built through BeanFactory with the application context, so it opens the app's
        // own database.
        UserDao dao = BeanFactory.createInstanceWithContext(UserDao.class, context);
        UserBean.DataBean user = new UserBean.DataBean();
        user.uid = "d-9";
        user.accid = "doc9";
        user.name = "测试医生";
        user.sex = 2;
        user.userName = "13900009999";
        user.pwd = DesUtils.encrypt("mima123456");
        // The encrypted value must differ from the plain password, or the check below would prove
        // nothing.
        assertNotEquals("mima123456", user.pwd);
        assertTrue(dao.insert(user));

        // getById takes the column name and then the value to match.
        UserBean.DataBean stored = dao.getById("uid", "d-9");
        assertEquals("测试医生", stored.name);
        assertEquals(2, stored.sex);
        // Decrypting the stored value gives back the plain password, so DesUtils round-trips it.
        assertEquals("mima123456", DesUtils.decrypt(stored.pwd));

        stored.name = "改名医生";
        stored.isLastLogin = 1;
        // A second DAO instance updates the same row, so the data lives in the database and not in
        // the instance.
        assertTrue(BeanFactory.createInstanceWithContext(UserDao.class, context).update(stored, "uid", "d-9"));
        List<UserBean.DataBean> found = dao.findPart("userName=?", new String[]{"13900009999"});
        assertEquals(1, found.size());
        assertEquals("改名医生", found.get(0).name);
        assertEquals(1, found.get(0).isLastLogin);

        assertTrue(dao.delete("userName=?", "13900009999"));
        assertNull(dao.getById("uid", "d-9"));
        // A second delete matches no row and returns false.
        assertFalse(dao.delete("userName=?", "13900009999"));
    }
}
