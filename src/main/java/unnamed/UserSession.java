/*
 * Keeps the logged-in doctor's data and other app-wide state in static fields that all code
 * shares. initUserInfo fills the fields from the stored user records and decrypts the credential
 * fields. clearSession wipes login and profile data on logout, and reset also clears per-run
 * values such as the server time, verification codes and certificate types.
 */
package unnamed;

import android.text.TextUtils;

import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean;
import com.ixrerix.familydoctor.doc.bean.TeamInfoBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 当前登录医生的会话信息，以及应用运行期间共享的状态
 */
public class UserSession {
    // 登录凭证：token 为登录 uuid（authToken、loginUuid、loginUuidSecondary 存的也是它），imToken 为云信 token
    public static String token, authToken, loginUuid, loginUuidSecondary, jwtToken, imToken;
    /**
     * imLoginRequired starts as true and is set back to true by clearSession.
     */
    public static boolean isLoggedIn, imLoginRequired = true;

    // 医生个人信息
    public static String accid, uid = "", name, icon, specialty, userName, age, nation, nationName, telephone,
            signatureId, signatureUrl;
    public static int sex;

    // 团队、单位、地区
    public static String doctorTeamID, teamNo, teamName, teamLevel, teamLevelName, unitID, unitName, unitAddress,
            region, regionId, regionLabel;
    public static boolean hidePhlEntrance, hideNewPhlEntrance;
    /**
     * 医生所在的全部团队
     */
    public static final ArrayList<TeamInfoBean> teamInfoBeanList = new ArrayList<>();
    /**
     * Final list shared by reference; only reset empties it, not clearSession.
     */
    public static final ArrayList<CertificateTypeBean.DataBean> certificateTypes = new ArrayList<>();

    // 服务器时间等，-1 表示尚未取得
    public static long serverTime = -1;
    public static String dateFormat = "yyyy-MM-dd";

    // 蓝牙设备断开时长
    public static long bluetoothTime, bluetoothInterval, glucoseTimerDuration = 30 * 60 * 1000L;
    public static JiacomBPMManager jiacomBpmManager;
    public static boolean supportArm;

    // 验证码（手机号+验证码）
    public static String validateCode = "", vc = "", phoneVeriCode = "", currentSign;

    // 版本更新
    public static boolean hasNewVersion;
    public static String updateMessage;

    // 出错请求的上报内容
    public static String requestUrl, requestParams, uploadData = "";

    public static DatagramSocket mainSocketClient, extraSocketClient;
    public static Timer scheduledTask;
    public static TimerTask pendingTask;

    /**
     * 从数据库恢复最后登录的医生信息
     */
    public static void initUserInfo() {
        // Records without a loginUuid are skipped. If several records have one, each overwrites
        // the fields in turn, so the last one in findAll's order wins.
        for (UserBean.DataBean user : BeanFactory.createInstanceWithContext(UserDao.class, SpUtils.context).findAll()) {
            if (TextUtils.isEmpty(user.loginUuid)) continue;
            // Four fields are stored encrypted. Note the mapping: the stored token becomes
            // imToken, and the stored loginUuid becomes token.
            imToken = DesUtils.decrypt(user.token);
            accid = DesUtils.decrypt(user.accid);
            token = DesUtils.decrypt(user.loginUuid);
            doctorTeamID = DesUtils.decrypt(user.doctorTeamID);
            uid = user.uid;
            name = user.name;
            sex = user.sex;
            icon = user.icon;
            specialty = user.specialty;
            userName = user.userName;
            age = user.age;
            nation = user.nation;
            nationName = user.nationName;
            telephone = user.telephone;
            signatureId = user.signatureId;
            signatureUrl = user.signatureUrl;
            teamNo = user.teamNo;
            teamName = user.teamName;
            teamLevel = user.teamLevel;
            teamLevelName = user.teamLevelName;
            unitID = user.unitID;
            unitName = user.unitName;
            unitAddress = user.unitAddress;
            regionId = user.regionId;
            regionLabel = user.regionLabel;
            // Stored as ints; any non-zero value means the entrance is hidden.
            hidePhlEntrance = user.hidePhlEntrance != 0;
            hideNewPhlEntrance = user.hideNewPhlEntrance != 0;
        }
    }

    /**
     * 退出登录：清除登录凭证和医生信息
     */
    public static void clearSession() {
        // The aliases that hold the login uuid are cleared together with token.
        token = authToken = loginUuid = loginUuidSecondary = jwtToken = imToken = null;
        // uid becomes null here, although it starts as an empty string.
        accid = uid = name = icon = specialty = userName = null;
        age = nation = nationName = telephone = signatureId = signatureUrl = null;
        doctorTeamID = teamNo = teamName = teamLevel = teamLevelName = unitID = unitName = unitAddress = null;
        regionId = regionLabel = null;
        sex = 0;
        isLoggedIn = hidePhlEntrance = hideNewPhlEntrance = false;
        imLoginRequired = true;
        teamInfoBeanList.clear();
    }

    /**
     * 退出应用：清除全部会话状态
     */
    public static void reset() {
        clearSession();
        // clearSession leaves region alone, so region survives a logout and is cleared only here.
        region = null;
        serverTime = -1;
        // These go back to empty strings, their initial values, not to null.
        validateCode = vc = phoneVeriCode = uploadData = "";
        certificateTypes.clear();
    }
}
