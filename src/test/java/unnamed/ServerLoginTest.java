/*
 * Sends the two requests LoginActivity makes, through CallServer to the local test server.
 * teamInfoUrl takes the user name and password and answers with the doctor's teams and a
 * loginUuid. personInfoUrl then takes a team ID and is sent with that loginUuid as
 * UserSession.token. The send and login helpers are package-private so CoreTest can reuse them.
 * Replies are delivered on the main looper, so send keeps idling it until onFinish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrerix.familydoctor.doc.bean.DocTeamBean;
import com.ixrerix.familydoctor.doc.bean.TeamInfoBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.yanzhenjie.nohttp.RequestMethod;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.TestServer;

/**
 * Issue 6: the login requests LoginActivity builds (teamInfoUrl, then personInfoUrl), sent through CallServer to
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

    @BeforeClass
    public static void server() throws Exception {
        // TestServer.start does nothing when the process is already running.
        TestServer.start();
    }

    @Before
    public void session() {
        // Clears the token left behind by an earlier test, because teams and login both rely on
        // UserSession.
        UserSession.reset();
    }

    /** Sends the request with what 1 (as LoginActivity does) and idles the main looper until the reply. */
    static <T> T send(AbstractRequest<T> request) throws InterruptedException {
        // Uses what 1, the value LoginActivity uses.
        return send(1, request);
    }

    /** The reply's bean, or null when the listener's onSucceed was not called. */
    static <T> T send(int what, AbstractRequest<T> request) throws InterruptedException {
        // The callback can only change effectively final locals, so the reply and the finished
        // flag are kept in a list and a one-element array.
        List<HttpResponse<T>> replies = new ArrayList<>();
        boolean[] finished = {false};
        // onSucceed may be skipped, for example on a kick-out, but onFinish still comes, so the
        // wait keys on onFinish.
        CallServer.INSTANCE.add(what, request, new HttpCallback<T>() {
            @Override
            public void onSucceed(int what, HttpResponse<T> response) {
                replies.add(response);
            }

            @Override
            public void onFinish(int what) {
                finished[0] = true;
            }
        });
        // Gives up after 20 seconds, idling the main looper every 20 ms so the queued reply
        // callbacks get to run.
        long end = System.currentTimeMillis() + 20000;
        while (!finished[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails here when onFinish never came, rather than letting a null bean fail later with a
        // less clear error.
        assertTrue("no reply", finished[0]);
        // Only the first reply is used; null tells callers that onSucceed was not called.
        return replies.isEmpty() ? null : replies.get(0).getResult();
    }

    static DocTeamBean teams(String userName, String password) throws InterruptedException {
        // POST, with the credentials added as request parameters below.
        JsonRequest<DocTeamBean> request = new JsonRequest<>(ApiConfig.teamInfoUrl, RequestMethod.POST, DocTeamBean.class);
        request.add("userName", userName);
        request.add("password", password);
        return send(request);
    }

    /** Logs in the seeded doctor the way LoginActivity does and returns the person info for the team. */
    static UserBean login(String team) throws InterruptedException {
        // The seeded doctor's credentials; the caller picks the team.
        DocTeamBean teams = teams("13800000001", "zhang123456");
        // Every following request carries this loginUuid as its token.
        UserSession.token = teams.data.loginUuid;
        JsonRequest<UserBean> request = new JsonRequest<>(ApiConfig.personInfoUrl, RequestMethod.POST, UserBean.class);
        request.add("teamID", team);
        return send(request);
    }

    @Test
    public void rightPasswordGivesTheDoctorsTeamsAndPersonInfo() throws Exception {
        DocTeamBean teams = teams("13800000001", "zhang123456");
        assertEquals(0, teams.status);
        assertNotNull(teams.data.loginUuid);
        List<String> ids = new ArrayList<>();
        for (TeamInfoBean team : teams.data.teamInfo) ids.add(team.doctorTeamID);
        // The seeded doctor has exactly two teams, in the order 101, 102.
        assertEquals(List.of("101", "102"), ids);

        UserSession.token = teams.data.loginUuid;
        JsonRequest<UserBean> request = new JsonRequest<>(ApiConfig.personInfoUrl, RequestMethod.POST, UserBean.class);
        // Picks the second team, 102, so the reply proves the chosen team is the one used.
        request.add("teamID", teams.data.teamInfo.get(1).doctorTeamID);
        UserBean person = send(request);
        assertEquals(0, person.status);
        assertEquals("d-1001", person.data.uid);
        assertEquals("张卫民", person.data.name);
        assertEquals("102", person.data.doctorTeamID);
        assertEquals("玉兴家庭医生二团队", person.data.teamName);
        // The person info repeats the same loginUuid the team request returned.
        assertEquals(teams.data.loginUuid, person.data.loginUuid);
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() throws Exception {
        DocTeamBean teams = teams("13800000001", "zhang000000");
        assertNotEquals(0, teams.status);
        assertEquals("帐号或密码错误", teams.message);
        // A refused login still parses into a bean: non-zero status, a message, and no data.
        assertNull(teams.data);
    }
}
