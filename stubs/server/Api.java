/*
 * The endpoints of the stand-in backend (see FakeServer.java): the app's backend cannot be had, so each URL the
 * app calls (unnamed.ApiConfig, the missing FDConstants' twins there, and the news hosts in the code) is answered
 * here from the in-memory data. Replies carry status (0 = done, 1 = refused with a message, 2 = login ended),
 * message and ts the way unnamed.DefaultResponseListener and the beans in doc/bean read them.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import static server.FakeServer.*;

/**
 * Holds the mock backend's endpoint handlers and the helpers they share. routes() registers each
 * handler under its path. A handler reads request fields through Req, finds records in the
 * in-memory collections, changes them in place and returns the reply object. On a refusal it
 * throws Bad with the message meant for the user. Most lists and lookups go through the same few
 * helpers (resident, team, unit, activeSign, transfer, teamPlans), so a rule changed in a helper
 * changes every route that calls it.
 */
final class Api {
    /**
     * One endpoint. Its method gets the request and returns the whole reply. It is declared to
     * throw Exception, so a handler may call methods that throw checked exceptions without
     * catching them.
     */
    interface Route {
        Object call(Req r) throws Exception;
    }

    /**
     * These are the two validity codes that count as a contract in force (activeSign, signInfo,
     * familyRow). A sign or renewal starts as NORMAL. sign/confirm only moves CONFIRM to NORMAL,
     * and sign/remove moves either of them to the terminate code.
     */
    static final String NORMAL = "Parameter.Validity.Normal", CONFIRM = "Parameter.Validity.BeConfirmed";
    /**
     * This generator is shared by sendCode and by both referral builders. "%06d" of
     * nextInt(1000000) always gives six digits with leading zeros: 4821 becomes "004821" and
     * 999999 stays as it is.
     */
    static final Random RANDOM = new Random();

    static void on(String path, Route route) {
        // Registering the same path again with on or open replaces the earlier handler under that
        // key. Unlike open, this leaves OPEN untouched.
        ROUTES.put(path, route);
    }

    static void open(String path, Route route) {
        // Besides registering the handler, the path is recorded in OPEN. None of the handlers
        // registered through open reads r.doctor, r.session or the caller's team or unit.
        ROUTES.put(path, route);
        OPEN.add(path);
    }

    /**
     * Fills ROUTES and OPEN with every handler of this class. Handlers registered with a trailing
     * slash ("/familydoctor/file/", "/doctors/page/", "/api/getUrls/") take the id from the rest
     * of r.path after that prefix.
     */
    static void routes() {
        // ---- login, team, person info, account ----
        open("/doctors/login/GetTeamInfo", r -> {
            // A doctor may log in with the user name, the telephone number or the ID card number.
            // Only the card is compared without regard to case.
            String name = r.need("userName", "请输入帐号"), pw = r.need("password", "请输入密码");
            JSONObject d = first("doctors", x -> name.equals(x.getString("userName")) || name.equals(x.getString("telephone"))
                    || name.equalsIgnoreCase(String.valueOf(x.getString("idCard"))));
            // The same message covers an unknown account and a wrong password, so the reply does
            // not tell which of the two failed.
            if (d == null || !pw.equals(d.getString("password"))) throw new Bad("帐号或密码错误");
            // Any earlier session of the same doctor is dropped before the new one is stored, so
            // only the token from the latest login stays in sessions.
            sessions.values().removeIf(s -> s.getString("uid").equals(d.getString("uid")));
            String token = UUID.randomUUID().toString();
            // The session starts with just the doctor's uid and a separate jwt string, which
            // /update/userName/jwtToken hands back later. GetPersonInfo adds the chosen team to it
            // afterwards.
            sessions.put(token, new JSONObject().fluentPut("uid", d.getString("uid")).fluentPut("jwt", "jwt-" + UUID.randomUUID()));
            // Builds one teamInfo row per id in the doctor's teams array, in array order, so the
            // app can offer a team choice after login.
            List<JSONObject> teams = d.getJSONArray("teams").stream().map(t -> teamInfo(d.getString("uid"), String.valueOf(t))).collect(Collectors.toList());
            return ok(new JSONObject().fluentPut("loginUuid", token).fluentPut("teamInfo", teams));
        });
        on("/doctors/login/GetPersonInfo", r -> {
            String teamId = r.s("teamID");
            // An empty teamID or "-1" means no team. Any other id must be one of the caller's own
            // teams. Example: teams ["3","8"] with teamID "5" is refused.
            if (!teamId.isEmpty() && !"-1".equals(teamId) && !r.doctor.getJSONArray("teams").contains(teamId)) throw new Bad("您不是该团队的成员");
            // The choice is stored on the session rather than on the doctor, so each login picks
            // its team afresh. userData reads this value to add the team fields.
            r.session.put("teamId", teamId.isEmpty() || "-1".equals(teamId) ? null : teamId);
            return ok(userData(r));
        });
        // Both versions of the code request share sendCode and are open, since no login exists yet
        // at that point.
        open("/familydoctor/sendvalidatecode", Api::sendCode);
        open("/familydoctor/sendvalidatecode/v2", Api::sendCode);
        on("/updatePhoneNo", r -> {
            String phone = r.need("phoneNo", "请输入手机号");
            // The code must have been sent to the new number, not to the old one.
            checkCode(r, phone);
            // The identity test d != r.doctor leaves the caller's own record out, so keeping one's
            // own number passes.
            if (first("doctors", d -> phone.equals(d.getString("telephone")) && d != r.doctor) != null) throw new Bad("该手机号已被其他帐号使用");
            // The code is dropped once it has been used here, so the same code cannot change the
            // number a second time.
            codes.remove(phone);
            r.doctor.put("telephone", phone);
            return ok(null);
        });
        on("/updatePassword", r -> {
            String old = r.need("oldPassword", "请输入原密码！"), pw = r.need("newPassword", "请输入新密码！");
            // The checks run in this order: the old password must match, then the new one needs at
            // least six characters ("12345" is refused, "123456" passes), then it must differ from
            // the old one.
            if (!old.equals(r.doctor.getString("password"))) throw new Bad("原密码错误");
            if (pw.length() <= 5) throw new Bad("新密码至少6位");
            if (pw.equals(old)) throw new Bad("新密码不能与原密码相同");
            r.doctor.put("password", pw);
            return ok(null);
        });
        on("/doctors/signature/upload", r -> {
            String id = r.need("image", "请先上传签名图片");
            get("files", "id", id, "签名图片不存在");
            r.doctor.put("signatureId", id);
            return ok(new JSONObject().fluentPut("url", r.url("/familydoctor/file/" + id)));
        });
        on("/update/userName/jwtToken", r -> ok(new JSONObject().fluentPut("jwtoken", r.session.getString("jwt"))));
        on("/update/userName/token/v2", r -> {
            // The user name sent must be the caller's own. The IM accid and token then come from
            // the doctor record, not from the session.
            if (!r.s("userName").equals(r.doctor.getString("userName"))) throw new Bad("帐号信息不一致");
            return ok(new JSONObject().fluentPut("accid", r.doctor.getString("accid")).fluentPut("token", r.doctor.getString("imToken")));
        });
        open("/app/check/update", r -> {
            // The stored appVersion is cloned so that only the reply gets the absolute URL from
            // r.url, while the shared record keeps its own url value.
            JSONObject v = (JSONObject) db.getJSONObject("appVersion").clone();
            return ok(v.fluentPut("url", r.url(v.getString("url"))));
        });
        open("/data/error/commit", r -> {
            // Error reports are kept as sent, with the server's time added, and no login is needed
            // for them.
            add("errors", new JSONObject().fluentPut("type", r.s("type")).fluentPut("uid", r.s("uid")).fluentPut("url", r.s("url"))
                    .fluentPut("data", r.s("data")).fluentPut("time", now("yyyy-MM-dd HH:mm:ss")));
            return ok(null);
        });
        on("/data/statistics", r -> {
            // Brand and model are required. sdkVersion falls back to 0. clientId, version and
            // channel below are copied as given, even when empty.
            JSONObject o = new JSONObject().fluentPut("uid", r.uid()).fluentPut("brand", r.need("brand", "设备品牌不能为空")).fluentPut("model", r.need("model", "设备型号不能为空"))
                    .fluentPut("sdkVersion", r.i("sdkVersion", 0)).fluentPut("time", now("yyyy-MM-dd HH:mm:ss"));
            for (String k : new String[]{"clientId", "version", "channel"}) o.put(k, r.s(k));
            add("statistics", o);
            return ok(null);
        });

        // ---- parameter lists ----
        on("/parameters/certificate/type", r -> ok(param("certificateTypes")));
        // These parameter lists are answered as they stand, with no filter and no link to the
        // caller.
        on("/parameters/nationality", r -> ok(param("nationalities")));
        on("/parameters/medicalinsurance", r -> ok(param("medicalInsurance")));
        on("/parameters/readable/type", r -> ok(param("readableTypes")));
        on("/doctors/getTerminationType", r -> ok(param("terminationTypes")));
        on("/execution/focus/getgroups", r -> ok(param("focusGroups")));
        on("/doctors/transfer/parameters/states", r -> ok(param("transferStates")));
        on("/doctors/transfer/get/receivestate", r -> ok(param("receiveStates")));
        // The list of sign states leaves out every validity whose code ends in ".RenewSign".
        // where0 clones the kept entries, so the reply does not share objects with the stored
        // list.
        on("/parameters/sign/state", r -> ok(where0(param("validities"), v -> !v.getString("code").endsWith(".RenewSign"))));
        on("/disability/options/v2", r -> {
            // Without a uid an empty object stands in for the resident, so nothing is marked
            // selected and otherDisability is null.
            JSONObject res = r.s("uid").isEmpty() ? new JSONObject() : resident(r.s("uid"));
            // The resident's disabilityIds is a comma list. ids keeps only its numeric parts, so
            // "3, 5,x" gives [3, 5], and an option is marked selected when its integer id is among
            // them.
            List<Integer> selected = ids(res.getString("disabilityIds"));
            List<JSONObject> options = param("disabilities").stream().map(o -> new JSONObject().fluentPut("id", o.get("id")).fluentPut("name", o.get("name"))
                    .fluentPut("changeable", true).fluentPut("select", selected.contains(o.getInteger("id")))).collect(Collectors.toList());
            return ok(new JSONObject().fluentPut("otherDisability", res.getString("disabilityOther")).fluentPut("optionsList", options).fluentPut("selectedList", selected));
        });
        on("/doctors/focus/groups/options/v4", r -> {
            JSONObject res = r.s("uid").isEmpty() ? new JSONObject() : resident(r.s("uid"));
            JSONArray mine = res.containsKey("focusGroups") ? res.getJSONArray("focusGroups") : new JSONArray();
            List<JSONObject> selected = new ArrayList<>(), options = new ArrayList<>();
            for (JSONObject o : param("focusGroups")) {
                // The resident's own group entry is matched to the option by integer id. It
                // supplies both the selection and the start time shown as date.
                JSONObject m = rows(mine).stream().filter(g -> g.getIntValue("id") == o.getIntValue("id")).findFirst().orElse(null);
                // An option counts as required unless its record says required false. A record
                // without the key is treated as required.
                options.add(new JSONObject().fluentPut("id", o.get("id")).fluentPut("name", o.get("name")).fluentPut("code", o.get("code"))
                        .fluentPut("required", o.getBooleanValue("required") || !o.containsKey("required")).fluentPut("hiddenTime", o.getBooleanValue("hiddenTime"))
                        .fluentPut("changeable", true).fluentPut("select", m != null).fluentPut("date", m == null ? null : m.getString("time")));
                // selectedList follows the order of the parameter list, not the order of the
                // resident's stored groups.
                if (m != null) selected.add(new JSONObject().fluentPut("id", o.get("id")).fluentPut("name", o.get("name")).fluentPut("time", m.getString("time")).fluentPut("changeable", true));
            }
            return ok(new JSONObject().fluentPut("optionsList", options).fluentPut("selectedList", selected));
        });
        on("/region/select", r -> {
            String name = r.s("name"), code = r.s("regionCode");
            // Without a region code the reply is a name search over all regions. An empty name
            // then matches nothing, so the reply is an empty list.
            if (code.isEmpty()) return ok(where0(param("regions"), x -> !name.isEmpty() && x.getString("regionName").contains(name)));
            // Children of a code are the regions whose code starts with it and is exactly two
            // characters longer. For "5301" that means "530102", but neither "5301" itself nor
            // "53010203".
            List<JSONObject> out = where0(param("regions"), x -> x.getString("regionCode").startsWith(code) && x.getString("regionCode").length() == code.length() + 2);
            // The units of exactly that region are added after the child regions as organisation
            // rows. Their empty regionCode tells them apart from regions, and the list can take
            // them because where0 built a new list.
            for (JSONObject u : where("units", u -> code.equals(u.getString("regionCode"))))
                out.add(new JSONObject().fluentPut("orgId", u.get("unitID")).fluentPut("orgName", u.get("unitName")).fluentPut("unitAddress", u.get("unitAddress"))
                        .fluentPut("unitContacts", u.get("unitContacts")).fluentPut("unitContactsPhone", u.get("unitTelephone")).fluentPut("regionCode", ""));
            return ok(out);
        });
        on("/organnization/doctor/team", r -> {
            JSONObject u = get("units", "unitID", r.need("orgId", "请选择机构"), "机构不存在");
            // Lists the teams of one unit, with the team id as an int and the unit's tree code
            // added to each row.
            return ok(where("teams", t -> t.getString("unitID").equals(u.getString("unitID"))).stream().map(t -> new JSONObject()
                    .fluentPut("id", t.getIntValue("doctorTeamID")).fluentPut("teamName", t.get("teamName")).fluentPut("teamLevel", t.get("teamLevel"))
                    .fluentPut("teamNo", t.get("teamNo")).fluentPut("unitTreeCode", u.get("unitTreeCode"))).collect(Collectors.toList()));
        });

        // ---- residents and contracts ----
        on("/doctors/register/check/v3", r -> {
            // The check answers code 0 for an unknown card. For a known card it answers 3 when the
            // name differs from the stored one, 2 when the resident has a contract in force, and 1
            // otherwise. The name check wins over the contract check.
            String name = r.need("name", "请输入姓名"), card = r.need("idCard", "请输入证件号");
            // The certificate type must be an id of the certificateTypes list, even though the
            // card is then searched without regard to its type.
            get0(param("certificateTypes"), r.s("certificateType"), "请选择证件类型");
            JSONObject res = first("residents", x -> card.equalsIgnoreCase(x.getString("idCard"))), d = new JSONObject().fluentPut("code", 0);
            if (res == null) return ok(d);
            JSONObject sign = activeSign(res);
            residentFields(r, d, res).fluentPut("isSign", sign != null).fluentPut("code", !name.equals(res.getString("name")) ? 3 : sign != null ? 2 : 1);
            if (sign != null) {
                JSONObject team = team(sign.getString("teamId")), unit = unit(team.getString("unitID"));
                // The sign year is the first four characters of the contract's startDate. Team and
                // unit come from the contract's own team, which need not be the caller's.
                d.fluentPut("signYear", sign.getString("startDate").substring(0, 4)).fluentPut("doctorTeamName", team.get("teamName"))
                        .fluentPut("doctorTeamID", team.get("doctorTeamID")).fluentPut("unitName", unit.get("unitName"))
                        .fluentPut("unitAddress", unit.get("unitAddress")).fluentPut("unitPhone", unit.get("unitTelephone"));
            }
            return ok(d);
        });
        on("/doctors/add/residents/v3", r -> {
            String card = r.need("idCard", "请输入证件号");
            r.need("name", "请输入姓名");
            get0(param("certificateTypes"), r.s("certificateType"), "请选择证件类型");
            // Sex must be exactly "1" or "2", and the same test is used when updating.
            if (!r.s("sex").matches("[12]")) throw new Bad("请选择性别");
            r.need("dateOfBirth", "请选择出生日期");
            String phone = r.need("telephone", "请输入联系电话");
            // The common add screen sends the SMS code; the YunNan one asks for none.
            if (r.has("verifyCode")) checkCode(r, phone);
            // Duplicates are looked for by card alone, without regard to case, so the same number
            // under another certificate type is refused too.
            if (first("residents", x -> card.equalsIgnoreCase(x.getString("idCard"))) != null) throw new Bad("该证件号已存在系统中");
            // store copies every sent field onto the new record. The uid, an empty focus group
            // list and the adding doctor are set after it, so they win over any field of the same
            // name that was sent.
            JSONObject res = store(r, new JSONObject()).fluentPut("uid", newId()).fluentPut("focusGroups", new JSONArray()).fluentPut("addDoctorId", r.uid());
            add("residents", res);
            return ok(res.getLongValue("uid"));
        });
        on("/doctors/updatepeopleinfo/v2", r -> {
            JSONObject res = resident(r.need("residentId", "居民信息错误"));
            r.need("name", "请输入姓名");
            if (r.has("sex") && !r.s("sex").matches("[12]")) throw new Bad("请选择性别");
            // A code is asked for only when a different telephone number is sent. Resending the
            // stored number needs none.
            if (r.has("telephone") && !r.s("telephone").equals(res.getString("telephone"))) checkCode(r, r.s("telephone"));
            // residentId came with the request and store copied it like any other field, so it is
            // taken off again to keep the record clean.
            store(r, res).remove("residentId");
            return ok(res.getLongValue("uid"));
        });
        on("/doctors/service/package/v3", r -> {
            // When a resident is given it is only checked to exist. The packages listed are those
            // of the caller's team either way.
            if (!r.s("residentUid").isEmpty()) resident(r.s("residentUid"));
            String team = r.teamId();
            return ok(where("packages", p -> team.equals(p.getString("doctorTeamId"))).stream().map(p -> packageRow(r, p)).collect(Collectors.toList()));
        });
        on("/doctors/sign/residents/v5", r -> {
            JSONObject res = resident(r.need("uid", "居民信息错误")), pkg = teamPackage(r, r.need("packageId", "请选择服务包"));
            // A resident may hold only one contract that is NORMAL or awaiting confirmation.
            // activeSign looks across all teams.
            if (activeSign(res) != null) throw new Bad("该居民已签约，不能重复签约");
            // Without a signingDate the contract starts today. dates() then rejects a date it
            // cannot parse and sets a one-year term.
            String date = r.s("signingDate").isEmpty() ? now("yyyy-MM-dd") : r.s("signingDate");
            JSONObject sign = new JSONObject().fluentPut("signId", newId()).fluentPut("residentId", res.get("uid")).fluentPut("packageId", pkg.get("id"))
                    .fluentPut("teamId", r.teamId()).fluentPut("doctorId", r.uid()).fluentPut("signTime", now("yyyy-MM-dd HH:mm:ss"))
                    .fluentPut("validity", NORMAL);
            dates(sign, date);
            // The new-sign screen sends the group start times as startTimes, while the change
            // route reads startDates.
            signFields(r, sign, res, "startTimes");
            // The certificate photo of a new sign is kept on the resident as cerPhotoID, which
            // residentFields and signInfo read.
            if (!r.s("photoId").isEmpty()) res.put("cerPhotoID", r.s("photoId"));
            add("signs", sign);
            return ok(new JSONObject().fluentPut("signId", sign.get("signId")));
        });
        on("/doctors/updatesignthecontract/v2", r -> {
            // Only a NORMAL contract of the caller's team can be changed. A contract still
            // awaiting confirmation is refused by mySign.
            JSONObject sign = mySign(r, NORMAL), pkg = teamPackage(r, r.need("packageId", "请选择服务包"));
            String reason = r.need("updateReason", "修改原因不能为空！");
            if (reason.length() > 200) throw new Bad("修改原因不能超过200个字符！");
            // Once settlementStatus is non-zero the contract may be saved again with its own
            // package but not moved to another one.
            if (sign.getIntValue("settlementStatus") != 0 && !pkg.getString("id").equals(sign.getString("packageId"))) throw new Bad("该签约已结算，不能更换服务包");
            sign.put("packageId", pkg.get("id"));
            // A new signTime changes only signingDate. startDate and expireDate stay as they were.
            if (!r.s("signTime").isEmpty()) sign.put("signingDate", r.s("signTime"));
            signFields(r, sign, resident(sign.getString("residentId")), "startDates");
            // mySign has already made sure the changes array exists, so each change appends who
            // changed it, when and why.
            sign.getJSONArray("changes") .add(new JSONObject().fluentPut("time", now("yyyy-MM-dd HH:mm:ss")).fluentPut("reason", reason).fluentPut("doctorId", r.uid()));
            return ok(new JSONObject().fluentPut("signId", sign.get("signId")));
        });
        on("/doctors/sign/renewable", r -> {
            JSONObject old = mySign(r, NORMAL), pkg = teamPackage(r, r.need("packageId", "请选择服务包")), res = resident(old.getString("residentId"));
            // A renewal needs the old contract flagged renewable and not yet renewed. renewedBy is
            // set below, so a second renewal of the same contract is refused.
            if (!old.getBooleanValue("renewable") || old.containsKey("renewedBy")) throw new Bad("该签约当前不可续签");
            if (!r.s("uid").equals(res.getString("uid"))) throw new Bad("居民信息与签约不一致");
            JSONObject sign = new JSONObject().fluentPut("signId", newId()).fluentPut("residentId", res.get("uid")).fluentPut("packageId", pkg.get("id"))
                    .fluentPut("teamId", r.teamId()).fluentPut("doctorId", r.uid()).fluentPut("signTime", now("yyyy-MM-dd HH:mm:ss")).fluentPut("validity", NORMAL)
                    .fluentPut("renewOf", old.get("signId")).fluentPut("photoSign", old.get("photoSign")).fluentPut("certPhotoId", old.get("certPhotoId"));
            // The new term starts on the day after the old expiry. For example, an old contract
            // expiring on 31 December gives a new one running from 1 January to 31 December of the
            // next year.
            dates(sign, plusDays(old.getString("expireDate"), 1));
            signFields(r, sign, res, "startTimes");
            // The two contracts point at each other: the new one through renewOf, the old one
            // through renewedBy. The old one stays NORMAL.
            old.put("renewedBy", sign.get("signId"));
            add("signs", sign);
            return ok(new JSONObject().fluentPut("signId", sign.get("signId")));
        });
        on("/doctors/sign/remove/v2", r -> {
            JSONObject sign = mySign(r, null);
            // mySign is called without a state so that contracts awaiting confirmation can be
            // removed too. Any other validity is taken as already ended.
            if (!NORMAL.equals(sign.getString("validity")) && !CONFIRM.equals(sign.getString("validity"))) throw new Bad("该签约已解除");
            String reason = r.need("reason", "解除原因不能为空！");
            get0(param("terminationTypes"), r.s("type"), "请选择类型！");
            // The termination type must be an id of terminationTypes. It is stored as sent next to
            // the reason and the doctor who ended the contract.
            sign.fluentPut("validity", "Parameter.Validity.Terminate").fluentPut("terminateReason", reason).fluentPut("terminateType", r.s("type"))
                    .fluentPut("terminateTime", now("yyyy-MM-dd HH:mm:ss")).fluentPut("terminateDoctorId", r.uid());
            return ok(null);
        });
        on("/doctors/sign/confirm/v2", r -> {
            JSONObject sign = mySign(r, CONFIRM);
            // This is the only step that moves a contract from CONFIRM to NORMAL, recording who
            // confirmed it and when.
            sign.fluentPut("validity", NORMAL).fluentPut("confirmTime", now("yyyy-MM-dd HH:mm:ss")).fluentPut("confirmDoctorId", r.uid());
            return ok(null);
        });
        on("/doctors/sign/list/v4", r -> {
            // validState is an id of the validities list and is turned into its code before
            // filtering. svType "1" searches by card; anything else searches by name.
            String team = r.teamId(), sv = r.s("sv"), state = get0(param("validities"), r.need("validState", "请选择签约状态"), "签约状态错误").getString("code");
            List<JSONObject> list = where("signs", s -> team.equals(s.getString("teamId")) && state.equals(s.getString("validity"))
                    && (sv.isEmpty() || matches(resident(s.getString("residentId")), sv, "1".equals(r.s("svType")))));
            // signTime is a fixed-width yyyy-MM-dd HH:mm:ss string, so the reversed string order
            // puts the newest contracts first.
            list.sort(Comparator.comparing((JSONObject s) -> s.getString("signTime")).reversed());
            JSONObject out = page(r, list);
            // Only the rows of the requested page are turned into sign records, so the lookups in
            // signRecord run for that page alone.
            out.put("data", rows(out.getJSONArray("data")).stream().map(s -> signRecord(r, s)).collect(Collectors.toList()));
            return out;
        });
        on("/doctors/sign/view/v3", r -> {
            // teamSign refuses contracts of other teams, so a doctor can only open contracts of
            // the caller's team.
            JSONObject sign = teamSign(r, r.need("signId", "签约信息错误"));
            return ok(signInfo(r, resident(sign.getString("residentId")), sign));
        });
        on("/doctors/findFamilyPeople/v2", r -> {
            String card = r.need("idCard", "请输入查询证件号");
            JSONObject res = first("residents", x -> card.equalsIgnoreCase(x.getString("idCard")));
            // An unknown card gives an empty list rather than a refusal.
            if (res == null) return ok(new ArrayList<>());
            // A resident without a family is listed alone. Otherwise every resident with the same
            // familyId is listed, the resident included.
            List<JSONObject> members = res.get("familyId") == null ? Arrays.asList(res) : where("residents", x -> Objects.equals(x.getString("familyId"), res.getString("familyId")));
            return ok(members.stream().map(m -> familyRow(m)).collect(Collectors.toList()));
        });
        on("/doctors/findFamilyPeopleinfo", r -> {
            JSONObject res = resident(r.need("residentId", "居民信息错误"));
            // An empty signId or "0" means the resident is shown without a contract. Any other id
            // must belong to this resident, though it may belong to any team.
            JSONObject sign = r.s("signId").isEmpty() || "0".equals(r.s("signId")) ? null : get("signs", "signId", r.s("signId"), "签约信息不存在");
            if (sign != null && !sign.getString("residentId").equals(res.getString("uid"))) throw new Bad("签约信息与居民不一致");
            return ok(signInfo(r, res, sign));
        });
        on("/doctors/createFamily", r -> {
            JSONObject res = resident(r.need("residentId", "居民信息错误"));
            if (res.get("familyId") != null) throw new Bad("该居民已有家庭");
            // A family is nothing but the shared familyId on its residents, so creating one just
            // gives this resident a new id and makes them its only member.
            res.put("familyId", newId());
            return ok(res.getLongValue("familyId"));
        });
        on("/doctors/addFamily/v2", r -> {
            JSONObject res = resident(r.need("residentId", "居民信息错误"));
            String family = r.need("familyId", "请选择家庭");
            if (res.get("familyId") != null) throw new Bad("该居民已有家庭");
            // The family exists only while some resident carries its id. The check looks for such
            // a resident.
            if (first("residents", x -> family.equals(x.getString("familyId"))) == null) throw new Bad("家庭不存在");
            res.put("familyId", family);
            return ok(Long.parseLong(family));
        });
        on("/doctors/deletefamilypeople", r -> {
            JSONObject res = resident(r.need("residentId", "居民信息错误"));
            if (!r.s("familyId").equals(res.getString("familyId"))) throw new Bad("该居民不在此家庭中");
            // Removing the last member leaves nothing that refers to the family any more.
            res.remove("familyId");
            return ok(null);
        });
        on("/apply/sign/getSignApplyRecord", r -> {
            String sv = r.s("sv");
            // Only applications addressed to the caller are listed. An empty auditStatus lists all
            // of them, and svType "1" matches the card exactly instead of a part of the name.
            List<JSONObject> list = where("applications", a -> r.uid().equals(a.getString("doctorId"))
                    && (r.s("auditStatus").isEmpty() || r.s("auditStatus").equals(a.getString("auditStatus")))
                    && (sv.isEmpty() || ("1".equals(r.s("svType")) ? sv.equalsIgnoreCase(a.getString("idCard")) : a.getString("residentName").contains(sv)))
                    && within(a.getString("createTime"), r.s("startTime"), r.s("endTime")));
            list.sort(Comparator.comparing((JSONObject a) -> a.getString("createTime")).reversed());
            return page(r, list);
        });
        on("/apply/sign/info/getApplyInfo", r -> ok(application(r, myApplication(r))));
        on("/apply/sign/info/agreeAndReject", r -> {
            JSONObject a = myApplication(r);
            // Only a pending application (auditStatus 0) can be decided, so an agreement or
            // rejection cannot be changed afterwards.
            if (a.getIntValue("auditStatus") != 0) throw new Bad("该申请已处理");
            if ("1".equals(r.s("auditStatus"))) {
                String start = r.need("startDate", "请选择计划签约时间"), end = r.need("endDate", "请选择计划签约时间");
                // The dates are compared as strings, which works for equal-width date strings: an
                // end before the start is refused.
                if (start.compareTo(end) > 0) throw new Bad("开始时间不能晚于结束时间");
                a.fluentPut("startDate", start).fluentPut("endDate", end);
            } else if ("2".equals(r.s("auditStatus"))) a.put("refuseReson", r.need("refuseReson", "请先输入驳回原因"));
            else throw new Bad("审核状态错误");
            // The status is stored as the number sent ("1" agree, "2" reject), after the fields
            // that decision needs.
            a.fluentPut("auditStatus", r.i("auditStatus", 0)).fluentPut("auditTime", now("yyyy-MM-dd HH:mm:ss"));
            return ok(application(r, a));
        });
        on("/doctors/sign/evaluate", r -> evaluations(r, "sign"));
        // Both evaluation lists share one builder that differs only in the kind stored on each
        // evaluation.
        on("/doctors/service/evaluate", r -> evaluations(r, "service"));

        // ---- referrals: up (referralId) and back (backReferralId) ----
        on("/doctors/transfer/transferlist/v2", r -> transfers(r, false, false));
        // The two flags pick the tab. back chooses back referrals over upward ones, and receive
        // lists those sent to the caller's unit instead of those sent from it. For example, the
        // back receive list holds back referrals whose recUnitId is the caller's unit.
        on("/doctors/transfer/receivelist/v2", r -> transfers(r, false, true));
        on("/doctors/transfer/back/transferlist/v2", r -> transfers(r, true, false));
        on("/doctors/transfer/back/receivelist/v2", r -> transfers(r, true, true));
        // With no side and no state, either the sending or the receiving unit may read a referral.
        on("/doctors/transfer/doctor/transferinfo", r -> ok(transferInfo(r, transfer(r, false, null, null))));
        on("/doctors/transfer/doctor/back/transferinfo", r -> ok(transferInfo(r, transfer(r, true, null, null))));
        // Any unit except the caller's own can receive an upward referral.
        on("/doctors/transfer/unitlist", r -> ok(where("units", u -> !u.getString("unitID").equals(r.unitId())).stream().map(Api::unitRow).collect(Collectors.toList())));
        on("/doctors/transfer/back/unitlist", r -> {
            // A back referral started from a referral id may go only to the unit that sent that
            // upward referral. Without an id, any other unit may be chosen.
            if (r.s("referralId").isEmpty()) return ok(where("units", u -> !u.getString("unitID").equals(r.unitId())).stream().map(Api::unitRow).collect(Collectors.toList()));
            JSONObject up = get("transfers", "referralId", r.s("referralId"), "转诊信息不存在");
            return ok(Arrays.asList(unitRow(unit(up.getString("appUnitId")))));
        });
        // Changing or cancelling is for the sending unit only, and only while the referral is 15
        // or 20 (see transfer()).
        on("/doctors/transfer/out/update", r -> ok(updateTransfer(r, transfer(r, false, "appUnitId", null), false)));
        on("/doctors/transfer/back/update", r -> ok(updateTransfer(r, transfer(r, true, "appUnitId", null), true)));
        on("/doctors/transfer/out/cancel", r -> cancelTransfer(r, transfer(r, false, "appUnitId", null)));
        on("/doctors/transfer/back/cancel", r -> cancelTransfer(r, transfer(r, true, "appUnitId", null)));
        // Receiving is for the receiving unit only, and only in state 20, the waiting state that
        // updateTransfer sets.
        on("/doctors/transfer/receive", r -> receiveTransfer(r, transfer(r, false, "recUnitId", 20)));
        on("/doctors/transfer/back/receive", r -> receiveTransfer(r, transfer(r, true, "recUnitId", 20)));
        on("/doctors/transfer/back/commit", r -> {
            // type "0" means the origin is an upward referral, anything else a back referral.
            // Either way the origin must have been received (state 50) by the caller's unit.
            JSONObject origin = "0".equals(r.s("type")) ? transfer(r, false, "recUnitId", 50) : transfer(r, true, "recUnitId", 50);
            r.need("unitId", "请选择回转单位！");
            r.need("transferTime", "请选转诊时间！");
            r.need("recordNum", "请填住院病案号！");
            r.need("diagnosis", "请填写诊断结果！");
            r.need("mainFindings", "请填写主要检查结果！");
            r.need("rehabilitation", "请填写治疗经过、下一步治疗方案及康复建议!");
            // A second back referral from the same origin is refused while the first is not
            // cancelled (state 60). fromId holds key(origin), so an upward and a back referral
            // with the same number are told apart.
            if (first("transfers", t -> t.get("backReferralId") != null && Objects.equals(t.get("fromId"), key(origin)) && t.getIntValue("state") != 60) != null)
                throw new Bad("该转诊已回转，不能重复回转");
            // The back referral keeps the origin's referralId, takes transferType 2 and an order
            // number made of "HZ", today's date and nextId. It also gets its own six-digit receive
            // code.
            JSONObject back = new JSONObject().fluentPut("backReferralId", newId()).fluentPut("referralId", origin.get("referralId")).fluentPut("fromId", key(origin))
                    .fluentPut("residentId", origin.get("residentId")).fluentPut("appUnitId", r.unitId()).fluentPut("appDoctorId", r.uid())
                    .fluentPut("transferType", 2).fluentPut("timeOfApplication", now("yyyy-MM-dd HH:mm:ss"))
                    .fluentPut("orderNo", "HZ" + now("yyyyMMdd") + nextId).fluentPut("receiveCode", String.format("%06d", RANDOM.nextInt(1000000)));
            // updateTransfer copies the sent fields onto the new record and sets it to the waiting
            // state before it is stored.
            updateTransfer(r, back, true);
            add("transfers", back);
            return ok(new JSONObject().fluentPut("orderNo", back.get("orderNo")).fluentPut("receiveCode", back.get("receiveCode")));
        });
        on("/doctors/transfer/patientlist", r -> {
            String team = r.teamId();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : where("signs", s -> team.equals(s.getString("teamId")) && NORMAL.equals(s.getString("validity")))) {
                JSONObject res = resident(s.getString("residentId"));
                // A resident with several contracts of the team is listed once, and anyone with an
                // upward referral still waiting is left out.
                if (out.stream().anyMatch(o -> o.getString("residentId").equals(res.getString("uid"))) || openTransfer(res) != null) continue;
                // Only members of the hypertension group get the list of referral causes to pick
                // from. Everyone else gets an empty cause list.
                boolean hyp = first("groupMembers", g -> g.getString("residentId").equals(res.getString("uid")) && "Parameter.GroupType.Hypertension".equals(g.getString("groupType"))) != null;
                out.add(new JSONObject().fluentPut("residentId", res.getString("uid")).fluentPut("name", res.get("name")).fluentPut("gender", res.getIntValue("sex"))
                        .fluentPut("age", age(res)).fluentPut("telephone", res.get("telephone")).fluentPut("idCard", res.get("idCard")).fluentPut("nowAddress", res.get("nowAddress"))
                        .fluentPut("isHypertension", hyp).fluentPut("cause", hyp ? where0(param("transferCauses"), c -> true).stream().map(c -> c.fluentPut("isChecked", false))
                                .collect(Collectors.toList()) : new ArrayList<>()));
            }
            return ok(out);
        });
        on("/doctors/transfer/out/add", r -> ok(addTransfer(r, null)));
        on("/doctors/transfer/out/superior/add", r -> {
            // Referring a received patient onward needs the referral to have been received (state
            // 50) by the caller's unit.
            JSONObject origin = transfer(r, false, "recUnitId", 50);
            // Any referral made from this one that is not cancelled, whether onward or back,
            // blocks a second one.
            if (first("transfers", t -> key(origin).equals(t.getString("fromId")) && t.getIntValue("state") != 60) != null) throw new Bad("该转诊已转出或回转，不能重复转出");
            return ok(addTransfer(r, origin));
        });

        // ---- service execution and plans ----
        on("/doctors/get/list/v2", r -> {
            String team = r.teamId();
            // The doctors of the caller's team are listed with the fields the app needs to call or
            // message them.
            return ok(where("doctors", d -> d.getJSONArray("teams").contains(team)).stream().map(d -> new JSONObject().fluentPut("docId", d.get("uid"))
                    .fluentPut("docName", d.get("name")).fluentPut("title", d.get("title")).fluentPut("specialty", d.get("specialty"))
                    .fluentPut("icon", d.get("icon")).fluentPut("telephone", d.get("telephone")).fluentPut("accid", d.get("accid"))).collect(Collectors.toList()));
        });
        on("/execution/resident/signlist/v4", r -> {
            // An empty selectGroupsId or "0" means all groups. Otherwise a contract is kept when
            // one of its groups has that id, compared as a string.
            String team = r.teamId(), sv = r.s("sv"), doc = r.s("selectDocId"), group = r.s("selectGroupsId");
            // Only NORMAL contracts of the caller's team are listed, filtered by sign time,
            // signing doctor, group and search text, newest first.
            List<JSONObject> list = where("signs", s -> team.equals(s.getString("teamId")) && NORMAL.equals(s.getString("validity"))
                    && within(s.getString("signTime"), r.s("startTime"), r.s("endTime")) && (doc.isEmpty() || doc.equals(s.getString("doctorId")))
                    && (group.isEmpty() || "0".equals(group) || rows(s.getJSONArray("groups")).stream().anyMatch(g -> group.equals(g.getString("id"))))
                    && (sv.isEmpty() || matches(resident(s.getString("residentId")), sv, "1".equals(r.s("svType")))));
            list.sort(Comparator.comparing((JSONObject s) -> s.getString("signTime")).reversed());
            JSONObject out = page(r, list);
            out.put("data", rows(out.getJSONArray("data")).stream().map(s -> signRow(r, s)).collect(Collectors.toList()));
            return out;
        });
        on("/execution/service/infolist/v3", r -> {
            // The contract must belong to the caller's team. Its package supplies the items and
            // their contents.
            JSONObject sign = teamSign(r, r.need("signId", "签约信息错误")), pkg = get("packages", "id", sign.get("packageId"), "服务包不存在");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject item : rows(pkg.getJSONArray("items"))) {
                // Each item gives a title row (isTitle true, count -1) followed by one row per
                // content. The key spelling cotainsName matches the stored records.
                out.add(new JSONObject().fluentPut("isTitle", true).fluentPut("count", -1).fluentPut("cotainsName", item.get("itemName")).fluentPut("itemId", item.get("itemId"))
                        .fluentPut("packageId", pkg.get("id")).fluentPut("packageName", pkg.get("packageName")).fluentPut("residentId", sign.get("residentId")));
                for (JSONObject c : rows(item.getJSONArray("contains"))) {
                    // plans counts all plans of the content, and open counts only those not yet
                    // executed.
                    long plans = planCount(sign, c, null), open = planCount(sign, c, false);
                    // What remains is serviceTimes minus the executions of both types. For
                    // example, 4 times with 1 done gives 3. The shown count never drops below 0,
                    // and the message appears once nothing is left.
                    int left = c.getIntValue("serviceTimes") - executions(sign, c.getString("containsId")).size();
                    out.add(new JSONObject().fluentPut("isTitle", false).fluentPut("count", 0).fluentPut("cotainsName", c.get("cotainsName")).fluentPut("target", c.getOrDefault("target", ""))
                            .fluentPut("itemId", item.get("itemId")).fluentPut("containsId", c.get("containsId")).fluentPut("itemItemContainsId", c.get("itemItemContainsId"))
                            .fluentPut("packageId", pkg.get("id")).fluentPut("packageName", pkg.get("packageName")).fluentPut("residentId", sign.get("residentId"))
                            .fluentPut("serviceTimes", c.get("serviceTimes")).fluentPut("executionCount", Math.max(0, left)).fluentPut("executionPlan", plans)
                            .fluentPut("unexecutedPlan", open).fluentPut("hasPlan", plans > 0).fluentPut("phEnabled", c.getBooleanValue("phEnabled"))
                            .fluentPut("hideExeButton", c.getBooleanValue("hideExeButton")).fluentPut("phlUrl", c.get("phlUrl"))
                            .fluentPut("message", left > 0 ? "" : "该服务项目已全部执行"));
                }
            }
            return ok(out);
        });
        on("/execution/service/executioninfo/v3", r -> {
            JSONObject sign = teamSign(r, r.need("signId", "签约信息错误")), res = resident(sign.getString("residentId"));
            // type 1 asks for the item's public-health form records, 0 for its own executions
            List<JSONObject> list = executions(sign, r.need("containsId", "服务项目错误")).stream().filter(e -> e.getIntValue("type") == ("1".equals(r.s("type")) ? 1 : 0)).map(e -> new JSONObject().fluentPut("serExeId", e.get("serExeId"))
                    .fluentPut("doctorId", e.get("doctorId")).fluentPut("doctorName", doctorName(e.getString("doctorId"))).fluentPut("serviceTime", e.get("serviceTime"))
                    .fluentPut("serviceExecutionId", e.get("serviceExecutionId")).fluentPut("serviceAddress", e.get("serviceAddress"))
                    .fluentPut("serviceImgUrl", fileUrl(r, part(e.getString("executionImg"), 1))).fluentPut("executionImgUrl", fileUrl(r, part(e.getString("executionImg"), 0)))
                    .fluentPut("target", e.get("target")).fluentPut("viewUrl", r.url("/doctors/page/execution/" + e.get("serExeId"))).fluentPut("hasEvaluate", false))
                    .collect(Collectors.toList());
            return ok(new JSONObject().fluentPut("name", res.get("name")).fluentPut("sex", res.get("sex")).fluentPut("gender", res.get("sex")).fluentPut("age", age(res))
                    .fluentPut("telephone", res.get("telephone")).fluentPut("idCard", res.get("idCard")).fluentPut("list", list));
        });
        // The native form sends its own image list, whose second entry must be the scene photo.
        on("/execution/commit/v2", r -> ok(commitExecution(r, 0, r.s("executionImg"))));
        // The public-health form has no execution image, so "-1," is put in front to move its
        // serviceImg to index 1, where commitExecution requires a photo.
        on("/execution/ph/commit", r -> ok(commitExecution(r, 1, "-1," + r.s("serviceImg"))));
        on("/execution/delete/v3", r -> {
            JSONObject e = get("executions", "serExeId", r.need("serExeId", "执行记录错误"), "执行记录不存在");
            // For type "1" (a public-health record) the sent target and serviceExecutionId must
            // also match, or the record is reported as not found.
            if ("1".equals(r.s("type")) && !(r.s("target").equals(e.getString("target")) && r.s("serviceExecutionId").equals(e.getString("serviceExecutionId"))))
                throw new Bad("执行记录不存在");
            // The team is checked against the execution's contract, not against anything sent.
            teamSign(r, e.getString("signId"));
            String reason = r.need("deleteReason", "删除原因不能为空！");
            // The execution is removed before its plan is reopened. The removed record then goes
            // to deleted with the reason and who removed it.
            remove("executions", e);
            JSONObject plan = e.get("planId") == null ? null : first("plans", p -> p.getString("planId").equals(e.getString("planId")));
            // If the execution closed a plan, that plan goes back to unexecuted so it can be
            // executed again.
            if (plan != null) plan.fluentPut("isExe", false).fluentPut("serExeId", null).fluentPut("exeTime", null);
            add("deleted", e.fluentPut("deleteReason", reason).fluentPut("deleteDoctorId", r.uid()));
            return ok(0);
        });
        on("/doctors/execution/getservice/allplan", r -> {
            // timeType "1" filters on the plan's creation time, otherwise on its planned time.
            String doc = r.s("selectDoctorId"), sv = r.s("sv"), time = "1".equals(r.s("timeType")) ? "createTime" : "planTime";
            List<JSONObject> list = teamPlans(r, p -> (doc.isEmpty() || doc.equals(p.getString("planDoctorId"))) && exe(r, p)
                    && within(p.getString(time), r.s("startTime"), r.s("endTime")) && (sv.isEmpty() || matches(resident(p.getString("residentId")), sv, "2".equals(r.s("svType")))));
            JSONObject out = page(r, list);
            out.put("data", rows(out.getJSONArray("data")).stream().map(p -> planRow(r, p)).collect(Collectors.toList()));
            return out;
        });
        on("/doctors/execution/getservice/containsplan", r -> {
            String sign = r.need("signId", "签约信息错误"), contains = r.need("containsId", "服务项目错误"), time = "1".equals(r.s("timeType")) ? "createTime" : "planTime";
            // The contract must belong to the caller's team before its plans for one content are
            // listed.
            teamSign(r, sign);
            JSONObject out = page(r, teamPlans(r, p -> sign.equals(p.getString("signId")) && contains.equals(p.getString("containsId")) && exe(r, p)
                    && within(p.getString(time), r.s("startTime"), r.s("endTime"))));
            out.put("data", rows(out.getJSONArray("data")).stream().map(p -> planRow(r, p)).collect(Collectors.toList()));
            return out;
        });
        on("/doctors/execution/deleteplan", r -> {
            JSONObject p = get("plans", "planId", r.need("planId", "计划信息错误"), "服务计划不存在");
            teamSign(r, p.getString("signId"));
            // Executed plans are kept. Only a plan that is still open can be deleted, and it goes
            // to deleted with the reason.
            if (p.getBooleanValue("isExe")) throw new Bad("已执行的计划不能删除");
            String reason = r.need("deleteReason", "请输入删除原因。");
            remove("plans", p);
            add("deleted", p.fluentPut("deleteReason", reason).fluentPut("deleteDoctorId", r.uid()));
            return ok(null);
        });
        on("/doctors/execution/getRecentPlan", r -> {
            Calendar c = Calendar.getInstance();
            // The end is seven days from now, in the same yyyy-MM-dd HH:mm format as planTime, so
            // the string comparison below works.
            c.add(Calendar.DAY_OF_MONTH, 7);
            String end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
            // There is no lower bound, so the count covers all of the caller's overdue open plans
            // as well as those due within seven days.
            long n = teamPlans(r, p -> !p.getBooleanValue("isExe") && r.uid().equals(p.getString("planDoctorId")) && p.getString("planTime").compareTo(end) <= 0).size();
            return ok(new JSONObject().fluentPut("planCount", n).fluentPut("startTime", "2017-01-01 00:00").fluentPut("endTime", end));
        });

        on("/doctors/execution/addplan", r -> {
            JSONObject sign = teamSign(r, r.need("signId", "签约信息错误"));
            // Plans can be added only to a NORMAL contract of the caller's team.
            if (!NORMAL.equals(sign.getString("validity"))) throw new Bad("该签约不在有效期内");
            JSONObject p = new JSONObject().fluentPut("signId", sign.get("signId")).fluentPut("containsId", r.need("containsId", "服务项目错误"));
            // contains looks the content up in the contract's own package and refuses one that is
            // not there. It also supplies the itemId stored on the plan.
            JSONObject c = contains(p);
            String time = planTime(r);
            long id = newId();
            // The plan copies the resident, package and item ids from the contract, so later lists
            // need no lookups to filter by them.
            add("plans", p.fluentPut("planId", id).fluentPut("residentId", sign.get("residentId")).fluentPut("packageId", sign.get("packageId")).fluentPut("itemId", c.get("itemId"))
                    .fluentPut("itemItemContainsId", c.get("itemItemContainsId")).fluentPut("planTime", time).fluentPut("remark", r.s("remark"))
                    .fluentPut("createTime", now("yyyy-MM-dd HH:mm")).fluentPut("planDoctorId", r.uid()).fluentPut("isExe", false));
            return ok(id);
        });
        on("/doctors/execution/updateplan", r -> {
            JSONObject p = get("plans", "planId", r.need("planId", "计划信息错误"), "服务计划不存在");
            teamSign(r, p.getString("signId"));
            // Once executed, a plan keeps its time. Only open plans can get a new time, which must
            // again pass planTime.
            if (p.getBooleanValue("isExe")) throw new Bad("已执行的计划不能修改");
            p.fluentPut("planTime", planTime(r)).fluentPut("remark", r.s("remark")).fluentPut("updateTime", now("yyyy-MM-dd HH:mm"));
            return ok(null);
        });

        // ---- follow-up groups and the public-health records host ----
        on("/resident/groups/getResidentList", r -> {
            String team = r.teamId(), type = r.s("groupType"), sv = r.s("sv");
            // Group members added by the caller's team are listed. An empty groupType means every
            // group.
            List<JSONObject> list = where("groupMembers", g -> team.equals(g.getString("addTeamId")) && (type.isEmpty() || type.equals(g.getString("groupType")))
                    && within(g.getString("addTime"), r.s("startTime"), r.s("endTime")) && (sv.isEmpty() || matches(resident(g.getString("residentId")), sv, "1".equals(r.s("svType")))));
            JSONObject out = page(r, list);
            out.put("data", rows(out.getJSONArray("data")).stream().map(g -> {
                JSONObject res = resident(g.getString("residentId"));
                return new JSONObject().fluentPut("residentId", g.getString("residentId")).fluentPut("name", res.get("name")).fluentPut("gender", res.get("sex"))
                        .fluentPut("idCard", res.get("idCard")).fluentPut("age", age(res)).fluentPut("cerTypeName", certType(res).get("name"))
                        .fluentPut("addDoctorName", doctorName(g.getString("addDoctorId"))).fluentPut("addTime", g.get("addTime"));
            }).collect(Collectors.toList()));
            return out;
        });
        on("/resident/groups/checkGroups", r -> {
            String name = r.need("name", "请输入姓名"), card = r.need("idCard", "请输入证件号"), type = r.need("groupType", "请选择人群分类");
            JSONObject res = first("residents", x -> card.equalsIgnoreCase(x.getString("idCard"))), d = new JSONObject().fluentPut("code", 0);
            if (res == null) return ok(d);
            // A resident already in this group type is refused before the rest of the check runs.
            if (first("groupMembers", g -> g.getString("residentId").equals(res.getString("uid")) && type.equals(g.getString("groupType"))) != null)
                throw new Bad("该居民已在随访列表中");
            JSONObject sign = activeSign(res);
            // Here code 2 is given only for a contract with the caller's team. A contract with
            // another team gives code 1 while isSign stays true.
            boolean mine = sign != null && sign.getString("teamId").equals(r.teamId());
            residentFields(r, d, res).fluentPut("isSign", sign != null).fluentPut("code", !name.equals(res.getString("name")) ? 3 : mine ? 2 : 1);
            if (mine) d.fluentPut("signYear", sign.getString("startDate").substring(0, 4)).fluentPut("doctorTeamName", r.team().get("teamName"))
                    .fluentPut("unitName", unit(r.unitId()).get("unitName")).fluentPut("unitAddress", unit(r.unitId()).get("unitAddress"))
                    .fluentPut("unitPhone", unit(r.unitId()).get("unitTelephone"));
            return ok(d);
        });
        on("/resident/groups/addResidentGroups", r -> {
            String card = r.need("idCard", "请输入证件号"), type = r.need("groupType", "请选择人群分类");
            JSONObject res = first("residents", x -> card.equalsIgnoreCase(x.getString("idCard")));
            // Both the card and the exact name must match a stored resident before it can be added
            // to a group.
            if (res == null || !r.s("name").equals(res.getString("name"))) throw new Bad("该人员不在系统中或姓名与证件号不一致");
            // A resident may be in several group types but only once in each.
            if (first("groupMembers", g -> g.getString("residentId").equals(res.getString("uid")) && type.equals(g.getString("groupType"))) != null)
                throw new Bad("该居民已在随访列表中");
            add("groupMembers", new JSONObject().fluentPut("residentId", res.get("uid")).fluentPut("groupType", type).fluentPut("addDoctorId", r.uid())
                    .fluentPut("addTeamId", r.teamId()).fluentPut("addTime", now("yyyy-MM-dd HH:mm:ss")));
            return ok(res.getLongValue("uid"));
        });
        on("/api/getUrls/", r -> {
            // The resident id is the part of the path after the prefix, not a request field.
            JSONObject res = resident(r.path.substring("/api/getUrls/".length()));
            // Each form URL gets the resident id as a query parameter. An empty groupType lists
            // the forms of every group.
            List<JSONObject> forms = where("phlForms", f -> r.s("groupType").isEmpty() || r.s("groupType").equals(f.getString("groupType"))).stream()
                    .map(f -> new JSONObject().fluentPut("title", f.get("title")).fluentPut("target", f.get("target"))
                            .fluentPut("url", f.getString("url") + "?residentId=" + res.get("uid"))).collect(Collectors.toList());
            return ok(forms).fluentPut("message", forms.isEmpty() ? "该人群暂无可填写的随访表单" : "");
        });
        on("/api/visit", Api::visitPhotos);
        on("/api/upload", Api::visitPhotos);
        on("/api/visitRecord/list", r -> {
            JSONObject res = resident(r.need("residentId", "居民信息错误"));
            // Executions of every team are listed, not only the caller's.
            List<JSONObject> list = where("executions", e -> e.getString("residentId").equals(res.getString("uid"))).stream().map(e -> {
                JSONObject d = doctor(e.getString("doctorId"));
                // The unit shown is that of the executing doctor's first team.
                return new JSONObject().fluentPut("visitId", e.get("serExeId")).fluentPut("visitDate", e.get("serviceTime")).fluentPut("doctorName", d.get("name"))
                        .fluentPut("unitName", unit(team(d.getJSONArray("teams").getString(0)).getString("unitID")).get("unitName"))
                        .fluentPut("visitType", contains(e).get("cotainsName")).fluentPut("target", e.get("target"))
                        .fluentPut("viewUrl", r.url("/doctors/page/execution/" + e.get("serExeId")));
            }).collect(Collectors.toList());
            return ok(new JSONObject().fluentPut("residentId", res.get("uid")).fluentPut("residentName", res.get("name")).fluentPut("idCard", res.get("idCard"))
                    .fluentPut("telephone", res.get("telephone")).fluentPut("gender", res.getIntValue("sex") == 1 ? "男" : "女").fluentPut("age", age(res))
                    .fluentPut("nationalName", name0(param("nationalities"), res.getString("nation"))).fluentPut("nowAddress", res.get("nowAddress")).fluentPut("list", list));
        });
        on("/api/hypertensive/queryVisitRecordByDocotor", r -> {
            JSONObject res = resident(r.need("residentId", "居民信息错误"));
            String type = r.s("groupType");
            // The resident must have been added by the caller's team, to the given group when a
            // groupType is sent.
            if (first("groupMembers", g -> g.getString("residentId").equals(res.getString("uid")) && r.teamId().equals(g.getString("addTeamId"))
                    && (type.isEmpty() || type.equals(g.getString("groupType")))) == null) throw new Bad("该居民不在本团队随访列表中");
            List<JSONObject> forms = where("phlForms", f -> type.isEmpty() || type.equals(f.getString("groupType")));
            // Only valid visits whose form target belongs to the listed forms are kept, newest
            // visit date first.
            List<JSONObject> visits = where("groupVisits", v -> v.getIntValue("isValid") == 1 && v.getString("residentId").equals(res.getString("uid"))
                    && forms.stream().anyMatch(f -> f.getString("target").equals(v.getString("target"))) && within(v.getString("visitDate"), r.s("startTime"), r.s("endTime")));
            visits.sort(Comparator.comparing((JSONObject v) -> v.getString("visitDate")).reversed());
            List<JSONObject> list = visits.stream().map(v -> {
                // The filter above kept only visits whose target matches one of these forms, so
                // this search finds a form for each of them.
                JSONObject f = forms.stream().filter(x -> x.getString("target").equals(v.getString("target"))).findFirst().get();
                String url = f.getString("url") + "?residentId=" + res.get("uid") + "&id=" + v.get("visitId");
                // The same form URL opens the visit with model=2 to view it and model=1 to edit
                // it.
                return new JSONObject().fluentPut("visitId", v.getString("visitId")).fluentPut("visitDate", v.get("visitDate")).fluentPut("nextVisitDate", v.get("nextVisitDate"))
                        .fluentPut("doctorId", v.get("doctorId")).fluentPut("doctorName", doctorName(v.getString("doctorId"))).fluentPut("visitType", f.get("title"))
                        .fluentPut("target", v.get("target")).fluentPut("viewUrl", url + "&model=2").fluentPut("updateUrl", url + "&model=1")
                        .fluentPut("serviceImgUrl", fileUrl(r, v.getString("serviceImg"))).fluentPut("serviceAddress", v.get("serviceAddress"));
            }).collect(Collectors.toList());
            return ok(new JSONObject().fluentPut("residentId", res.getIntValue("uid")).fluentPut("residentName", res.get("name")).fluentPut("idCard", res.get("idCard"))
                    .fluentPut("gender", res.getIntValue("sex") == 1 ? "男" : "女").fluentPut("age", age(res)).fluentPut("telephone", res.get("telephone")).fluentPut("list", list));
        });
        on("/api/invalidForms", r -> {
            JSONObject v = get("groupVisits", "visitId", r.need("id", "随访记录错误"), "随访记录不存在");
            // The target is compared only when one is sent.
            if (!r.s("target").isEmpty() && !r.s("target").equals(v.getString("target"))) throw new Bad("随访表单类型不一致");
            // Any group membership of the resident added by the caller's team is enough to void
            // the visit.
            if (first("groupMembers", g -> g.getString("residentId").equals(v.getString("residentId")) && r.teamId().equals(g.getString("addTeamId"))) == null)
                throw new Bad("无权作废该随访记录");
            if (v.getIntValue("isValid") != 1) throw new Bad("该随访记录已作废");
            // A void visit is marked isValid 0 and kept. A second void is refused by the check
            // above.
            v.fluentPut("isValid", 0).fluentPut("invalidDoctorId", r.uid()).fluentPut("invalidTime", now("yyyy-MM-dd HH:mm:ss"));
            return ok(new JSONObject().fluentPut("id", v.getIntValue("visitId")).fluentPut("isValid", 0));
        });
        on("/api/planVisitRecord/findPage", r -> {
            String type = r.s("groupType"), name = r.s("residentName"), card = r.s("idCard");
            List<JSONObject> list = teamPlans(r, p -> {
                JSONObject res = resident(p.getString("residentId"));
                // Open plans of the caller's team are filtered by planned date, part of the name,
                // card, and membership in the group type.
                return !p.getBooleanValue("isExe") && within(p.getString("planTime"), r.s("startDate"), r.s("endDate"))
                        && (name.isEmpty() || res.getString("name").contains(name)) && (card.isEmpty() || card.equalsIgnoreCase(res.getString("idCard")))
                        && (type.isEmpty() || first("groupMembers", g -> g.getString("residentId").equals(res.getString("uid")) && type.equals(g.getString("groupType"))) != null);
            });
            // Pages start at 1 with 15 rows by default. For example, pageNo 3 with pageSize 10
            // gives rows 20 to 29 and hasNextPage when there are more than 30. A pageNo of 0 or
            // below gives the first page.
            int size = Math.max(1, r.i("pageSize", 15)), from = Math.max(0, r.i("pageNo", 1) - 1) * size;
            List<JSONObject> rows = list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size)).stream().map(p -> {
                JSONObject res = resident(p.getString("residentId"));
                return new JSONObject().fluentPut("residentId", res.getString("uid")).fluentPut("residentName", res.get("name")).fluentPut("idCard", res.get("idCard"))
                        .fluentPut("nextProject", contains(p).get("cotainsName")).fluentPut("planVisitDate", p.get("planTime")).fluentPut("visitGroupType", type)
                        .fluentPut("staffName", doctorName(p.getString("planDoctorId")));
            }).collect(Collectors.toList());
            // dataList is null only when nothing matched at all. A page past the end gives an
            // empty list.
            return ok(new JSONObject().fluentPut("dataList", list.isEmpty() ? null : rows).fluentPut("hasNextPage", from + size < list.size())).fluentPut("total", list.size());
        });

        // ---- news, guidance, carousel, consultation, measurements ----
        on("/doctors/main/carousel", r -> ok(null).fluentPut("carousel", where("carousel", c -> r.s("type").equals(c.getString("type"))).stream()
                .map(c -> new JSONObject().fluentPut("title", c.get("title")).fluentPut("imgUrl", r.url(c.getString("imgUrl"))).fluentPut("messageUrl", r.url(c.getString("messageUrl"))))
                .collect(Collectors.toList())));
        // Lists the child categories of the given systemCode, each with the count of its own
        // children so the app knows whether to open a deeper level.
        on("/doctors/parameters/category/v2", r -> ok(where("categories", c -> r.s("systemCode").equals(c.getString("parent"))).stream().map(c -> new JSONObject()
                .fluentPut("id", c.get("id")).fluentPut("name", c.get("name")).fluentPut("systemCode", c.get("systemCode")).fluentPut("treeCode", c.get("treeCode"))
                .fluentPut("imgUrl", r.url(c.getString("imgUrl"))).fluentPut("childrenNums", where("categories", x -> c.getString("systemCode").equals(x.getString("parent"))).size()))
                .collect(Collectors.toList())));
        on("/doctors/parameters/news/v2", r -> {
            String code = r.need("systemCode", "请选择分类");
            // Articles of one category are listed newest first, a page at a time.
            return news(r, where("articles", a -> code.equals(a.getString("systemCode"))));
        });
        on("/doctors/notify/v2", r -> {
            String type = r.need("type", "请选择类型");
            return news(r, where("articles", a -> type.equals(a.getString("notifyType"))));
        });
        open("/api/index/getInformationByClass", r -> {
            // An empty class id lists all articles.
            List<JSONObject> list = where("articles", a -> r.s("id").isEmpty() || r.s("id").equals(a.getString("classId")));
            list.sort(Comparator.comparing((JSONObject a) -> a.getString("publishTime")).reversed());
            // start is an offset into the newest-first list and num a count (15 when missing, at
            // least 1). A start past the end gives an empty list.
            int start = Math.max(0, r.i("start", 0)), num = Math.max(1, r.i("num", 15));
            // This reply is the bare list, with no status wrapper.
            return list.subList(Math.min(start, list.size()), Math.min(list.size(), start + num)).stream().map(a -> new JSONObject().fluentPut("id", a.get("id"))
                    .fluentPut("newsTitle", a.get("title")).fluentPut("description", a.get("description")).fluentPut("publishTime", a.get("publishTime"))
                    .fluentPut("informationUrl", r.url("/doctors/page/article/" + a.get("id"))).fluentPut("image", r.url(a.getString("imgUrl")))).collect(Collectors.toList());
        });
        open("/api/index/getInformationClassTogetther", r -> all("infoClasses"));
        on("/doctors/telemedicine/get/doclist/v2", r -> {
            JSONObject mine = r.team();
            List<JSONObject> out = new ArrayList<>();
            // Only teams with a higher teamLevel than the caller's team are offered for guidance.
            for (JSONObject t : where("teams", t -> t.getIntValue("teamLevel") > mine.getIntValue("teamLevel"))) {
                List<JSONObject> docs = where("doctors", d -> d.getJSONArray("teams").contains(t.getString("doctorTeamID")));
                // Each such team gives a title row and then one row per doctor, so a team without
                // doctors still shows its title.
                out.add(new JSONObject().fluentPut("isTitle", true).fluentPut("count", -1).fluentPut("teamId", t.getLongValue("doctorTeamID")).fluentPut("teamName", t.get("teamName")));
                for (JSONObject d : docs) out.add(new JSONObject().fluentPut("isTitle", false).fluentPut("doctorId", d.get("uid")).fluentPut("docName", d.get("name"))
                        .fluentPut("accid", d.get("accid")).fluentPut("icon", d.get("icon")).fluentPut("specialty", d.get("specialty")).fluentPut("title", d.get("title"))
                        .fluentPut("telephone", d.get("telephone")).fluentPut("teamId", t.getLongValue("doctorTeamID")).fluentPut("teamName", t.get("teamName")));
            }
            return ok(out);
        });
        on("/doctors/telemedicine/team/add/v2", r -> {
            String tid = r.need("tid", "会诊群信息错误");
            JSONArray members = JSON.parseArray(r.need("members", "请选择指导团队"));
            // members is a JSON array of IM accids. Each must belong to a doctor before the
            // consultation group is stored.
            for (Object a : members) if (first("doctors", d -> String.valueOf(a).equals(d.getString("accid"))) == null) throw new Bad("医生信息错误：" + a);
            add("consultations", new JSONObject().fluentPut("tid", tid).fluentPut("owner", r.s("owner")).fluentPut("members", members)
                    .fluentPut("teamId", r.s("teamId")).fluentPut("doctorId", r.uid()).fluentPut("time", now("yyyy-MM-dd HH:mm:ss")));
            return ok(null);
        });
        // A pressure reading is built from single fields and needs a timestamp. The other values
        // are stored as sent.
        on("/doctors/pressure/commit", r -> measurements(r, "pressures", Arrays.asList(new JSONObject().fluentPut("systolic", r.s("systolic"))
                .fluentPut("diastolic", r.s("diastolic")).fluentPut("mean_ap", r.s("mean_ap")).fluentPut("pulse", r.s("pulse"))
                .fluentPut("timestamp", r.need("timestamp", "暂无数据")).fluentPut("unit", r.s("unit")))));
        // Glucose readings come as a JSON array in data, and each element is one record.
        on("/doctors/glucose/commit", r -> measurements(r, "glucoses", rows(JSON.parseArray(r.need("data", "暂无数据需要上传")))));

        // ---- uploads, files and pages ----
        on("/familydoctor/uploadimage/v3", r -> {
            // With no file the reply is a plain-text 400.
            if (r.files.isEmpty()) return new Raw(400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            // The reply is a JSON string literal of the stored ids joined by commas, for example
            // "12,13" in quotes, not the usual status object.
            return "\"" + String.join(",", storeFiles(r)) + "\"";
        });
        open("/familydoctor/file/", r -> {
            // Ids are stored as numbers, so they are compared through their string form with the
            // part of the path after the prefix.
            JSONObject f = first("files", x -> x.getString("id").equals(r.path.substring("/familydoctor/file/".length())));
            if (f == null) return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            // The bytes are decoded from base64 and served with the content type the upload
            // carried.
            return new Raw(200, f.getString("contentType"), Base64.getDecoder().decode(f.getString("base64")));
        });
        // Every path under this prefix is served by htmlPage, which picks the page by the next
        // path segment.
        open("/doctors/page/", Api::htmlPage);
    }

    // ---- helpers of the routes ----

    /** A code sent to the phone by sendCode and not yet expired. */
    static void checkCode(Req r, String phone) {
        // The code is looked up by phone number. It must equal the stored one and its expiry time
        // in milliseconds must not yet have passed.
        String code = r.need("verifyCode", "请输入验证码");
        JSONObject c = codes.get(phone);
        // The app's beta build (AppBuildFlags.IS_BETA) asks for no code and sends the fixed 0000, which its backend takes.
        if (!"0000".equals(code) && (c == null || !code.equals(c.getString("code")) || c.getLongValue("expires") < System.currentTimeMillis())) throw new Bad("验证码不正确或已过期");
    }

    /**
     * A number must be "1" followed by ten digits. A new request replaces the earlier code for
     * that number and sets a five-minute expiry (5 * 60 * 1000 = 300000 ms).
     */
    static Object sendCode(Req r) {
        String phone = r.need("telephone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Bad("手机号码格式不正确");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, new JSONObject().fluentPut("code", code).fluentPut("expires", System.currentTimeMillis() + 5 * 60 * 1000));
        // The code itself comes back in the reply as veriCode.
        return ok(new JSONObject().fluentPut("veriCode", code));
    }

    /**
     * Builds one team row of the login reply. The team id fills both id and doctorTeamID, and the
     * unit fields come from the team's unit.
     */
    static JSONObject teamInfo(String uid, String teamId) {
        JSONObject t = team(teamId), u = unit(t.getString("unitID"));
        return new JSONObject().fluentPut("id", teamId).fluentPut("uid", uid).fluentPut("doctorTeamID", teamId).fluentPut("teamName", t.get("teamName"))
                .fluentPut("teamLevel", t.get("teamLevel")).fluentPut("teamLevelName", t.get("teamLevelName")).fluentPut("unitName", u.get("unitName"))
                .fluentPut("unitID", u.get("unitID")).fluentPut("unitAddress", u.get("unitAddress")).fluentPut("unitTelephone", u.get("unitTelephone"));
    }

    /**
     * Builds the person reply from a fixed list of doctor fields, plus the IM token, the session
     * token and the signature.
     */
    static JSONObject userData(Req r) {
        JSONObject d = r.doctor, o = new JSONObject();
        for (String k : new String[]{"uid", "name", "accid", "sex", "icon", "specialty", "userName", "region", "regionLabel", "age", "nation", "nationName", "telephone", "regionId"})
            o.put(k, d.get(k));
        String sig = d.getString("signatureId");
        o.fluentPut("token", d.get("imToken")).fluentPut("loginUuid", r.token).fluentPut("signatureId", sig)
                .fluentPut("signatureUrl", sig == null || sig.isEmpty() ? null : r.url("/familydoctor/file/" + sig)).fluentPut("hidePhlEntrance", 0).fluentPut("hideNewPhlEntrance", 0);
        String teamId = r.session.getString("teamId");
        if (teamId != null) {
            JSONObject t = teamInfo(d.getString("uid"), teamId);
            // The team row's id and uid are dropped before merging, so only the team and unit
            // fields join the doctor's own.
            t.remove("id");
            t.remove("uid");
            o.putAll(t);
            o.put("teamNo", team(teamId).getString("teamNo"));
        }
        return o;
    }

    /**
     * These four lookups differ only in collection, key field and the message for a missing
     * record.
     */
    static JSONObject resident(String id) {
        return get("residents", "uid", id, "居民不存在");
    }

    static JSONObject team(String id) {
        return get("teams", "doctorTeamID", id, "团队不存在");
    }

    static JSONObject unit(String id) {
        return get("units", "unitID", id, "机构不存在");
    }

    static JSONObject doctor(String uid) {
        return get("doctors", "uid", uid, "医生不存在");
    }

    /**
     * Unlike doctor(), this gives an empty name for a null or unknown uid, so display rows do not
     * fail on a missing doctor.
     */
    static String doctorName(String uid) {
        JSONObject d = uid == null ? null : first("doctors", x -> uid.equals(x.getString("uid")));
        return d == null ? "" : d.getString("name");
    }

    /**
     * Filters a list and clones each kept entry, so callers may add fields (as patientlist does
     * with isChecked) without changing the stored entry. The clone is shallow.
     */
    static List<JSONObject> where0(List<JSONObject> list, java.util.function.Predicate<JSONObject> test) {
        return list.stream().filter(test).map(x -> (JSONObject) x.clone()).collect(Collectors.toList());
    }

    /** The entry of a parameter list with this id, or a refusal. */
    static JSONObject get0(List<JSONObject> list, String id, String message) {
        // The id is compared as a string, so a number sent as "5" matches an entry whose id is
        // stored as 5.
        return list.stream().filter(x -> x.getString("id").equals(id)).findFirst().orElseThrow(() -> new Bad(message));
    }

    /**
     * Gives an empty name when the id is null or not in the list.
     */
    static String name0(List<JSONObject> list, String id) {
        return list.stream().filter(x -> x.getString("id").equals(id)).map(x -> x.getString("name")).findFirst().orElse("");
    }

    /**
     * An unknown certificate type gives an empty object, so the name and code read from it are
     * null.
     */
    static JSONObject certType(JSONObject res) {
        return param("certificateTypes").stream().filter(x -> x.getString("id").equals(res.getString("certificateType"))).findFirst().orElse(new JSONObject());
    }

    /**
     * Splits a comma list, trims the parts and keeps only digit strings. For example, "3, 5,x"
     * gives [3, 5], and null or blank gives an empty list.
     */
    static List<Integer> ids(String list) {
        return list == null || list.trim().isEmpty() ? new ArrayList<>() : Arrays.stream(list.split(",")).map(String::trim).filter(s -> s.matches("\\d+"))
                .map(Integer::valueOf).collect(Collectors.toList());
    }

    /**
     * Gives one trimmed entry of a comma list, or "-1" when the index is past the end. For
     * example, "5,9" gives "5" at 0, "9" at 1 and "-1" at 2. A null list gives "-1".
     */
    static String part(String ids, int index) {
        String[] a = ids == null ? new String[0] : ids.split(",");
        return index < a.length ? a[index].trim() : "-1";
    }

    /**
     * Null, empty and "-1" give null. A value that already starts with "http" is kept as it is.
     * Anything else is taken as a stored file id.
     */
    static String fileUrl(Req r, String id) {
        return id == null || id.isEmpty() || "-1".equals(id) ? null : id.startsWith("http") ? id : r.url("/familydoctor/file/" + id);
    }

    /** The first id of an id list, 0 when there is none. */
    static long lid(String ids) {
        // For example, "12,34" gives 12, while "-1" or a missing list gives 0.
        String first = part(ids, 0);
        return first.matches("\\d+") ? Long.parseLong(first) : 0;
    }

    /**
     * The age is the difference of the years, less one when today's month and day come before the
     * birthday. For example, a June birthday checked in March counts one year less.
     */
    static String age(JSONObject res) {
        String b = res.getString("dateOfBirth");
        // Without at least a year of birth the age is an empty string.
        if (b == null || b.length() < 4) return "";
        String today = now("yyyy-MM-dd");
        int age = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(b.substring(0, 4));
        // A birth date shorter than ten characters is compared with "", which every month-day
        // string sorts after, so no year is taken off.
        return String.valueOf(today.substring(5).compareTo(b.length() >= 10 ? b.substring(5, 10) : "") < 0 ? age - 1 : age);
    }

    /**
     * Parses with leniency off, so a day such as 31 April is refused with a format message instead
     * of rolling over. It then adds days with Calendar, which moves across month and year ends.
     */
    static String plusDays(String date, int days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(f.parse(date));
        } catch (java.text.ParseException e) {
            throw new Bad("日期格式错误：" + date);
        }
        c.add(Calendar.DAY_OF_MONTH, days);
        return f.format(c.getTime());
    }

    /** A contract runs one year from its start. */
    static void dates(JSONObject sign, String start) {
        // The result is thrown away. The call only makes sure start is a valid date before its
        // substrings are used.
        plusDays(start, 0);
        // The expiry is the day before the same date in the next year. For example, a start on 1
        // March expires on the last day of February of the next year.
        sign.fluentPut("startDate", start).fluentPut("signingDate", start)
                .fluentPut("expireDate", plusDays((Integer.parseInt(start.substring(0, 4)) + 1) + start.substring(4), -1));
    }

    static boolean matches(JSONObject res, String sv, boolean byCard) {
        return byCard ? sv.equalsIgnoreCase(res.getString("idCard")) : res.getString("name").contains(sv);
    }

    /** Copies the sent fields (all but the common ones) onto a resident. */
    static JSONObject store(Req r, JSONObject res) {
        // Each value is trimmed before it is stored. The team fields and the code are the only
        // request fields left out.
        r.p.forEach((k, v) -> {
            if (!k.equals("doctorTeamID") && !k.equals("doctorTeamUnitID") && !k.equals("verifyCode")) res.put(k, v.trim());
        });
        return res;
    }

    /** The newest contract in force (or awaiting confirmation) of a resident. */
    static JSONObject activeSign(JSONObject res) {
        // Contracts of any team count. When more than one is in force, the one with the largest
        // signId wins.
        return where("signs", s -> s.getString("residentId").equals(res.getString("uid"))
                && (NORMAL.equals(s.getString("validity")) || CONFIRM.equals(s.getString("validity"))))
                .stream().max(Comparator.comparing(s -> s.getLongValue("signId"))).orElse(null);
    }

    /**
     * Looks a contract up by id and refuses it unless its teamId is the caller's team.
     */
    static JSONObject teamSign(Req r, String signId) {
        JSONObject s = get("signs", "signId", signId, "签约信息不存在");
        if (!s.getString("teamId").equals(r.teamId())) throw new Bad("该居民不是本团队签约居民");
        return s;
    }

    /** The sent signId's contract of the caller's team, in the given state when one is given. */
    static JSONObject mySign(Req r, String validity) {
        // The contract must belong to the caller's team, and it must be in the given state when
        // one is given.
        JSONObject s = teamSign(r, r.need("signId", "签约信息错误"));
        if (validity != null && !validity.equals(s.getString("validity")))
            throw new Bad(CONFIRM.equals(validity) ? "该签约不是待确认状态" : "该签约当前状态不能进行此操作");
        // Older contracts may lack the changes log. It is created here so the change route can
        // append to it directly.
        if (!s.containsKey("changes")) s.put("changes", new JSONArray());
        return s;
    }

    /**
     * A package can only be used by the team it belongs to.
     */
    static JSONObject teamPackage(Req r, String id) {
        JSONObject p = get("packages", "id", id, "服务包不存在");
        if (!r.teamId().equals(p.getString("doctorTeamId"))) throw new Bad("该服务包不属于本团队");
        return p;
    }

    /** Stores the focus groups, signatures and photos sent with a sign, change or renewal. */
    static void signFields(Req r, JSONObject sign, JSONObject res, String timesKey) {
        if (r.has("fgoIds")) {
            List<Integer> ids = ids(r.s("fgoIds"));
            String[] times = r.s(timesKey).isEmpty() ? new String[0] : r.s(timesKey).split(",");
            // Each group id needs its own start time at the same position. For example, fgoIds
            // "2,5" needs two times, and a count that differs is refused.
            if (ids.size() != times.length) throw new Bad("重点人群与开始时间不一致");
            JSONArray groups = new JSONArray();
            for (int i = 0; i < ids.size(); i++) {
                // Every id must be a known focus group before anything is stored, so a bad id
                // leaves both records unchanged.
                get0(param("focusGroups"), String.valueOf(ids.get(i)), "重点人群不存在");
                groups.add(new JSONObject().fluentPut("id", ids.get(i)).fluentPut("time", times[i].trim()));
            }
            sign.put("groups", groups);
            // The resident gets a clone, so the contract and the resident do not share one array.
            res.put("focusGroups", groups.clone());
        } else if (!sign.containsKey("groups")) sign.put("groups", res.getJSONArray("focusGroups") == null ? new JSONArray() : res.getJSONArray("focusGroups").clone());
        // Signature images are replaced only when sent, so a change without them keeps the old
        // ones.
        for (String k : new String[]{"doctorSign", "residentsSign"}) if (!r.s(k).isEmpty()) sign.put(k, r.s(k));
        // certPhotoId carries two ids: the first becomes photoSign and the second certPhotoId.
        // With a single id, certPhotoId becomes "-1".
        if (!r.s("certPhotoId").isEmpty()) sign.fluentPut("photoSign", part(r.s("certPhotoId"), 0)).fluentPut("certPhotoId", part(r.s("certPhotoId"), 1));
    }

    /**
     * Copies the package fields the app shows and adds a view link plus the tree code of the
     * package's unit.
     */
    static JSONObject packageRow(Req r, JSONObject p) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "packageName", "charge", "packageCode", "doctorTeamId", "unitId", "addTime", "packagePrices"}) o.put(k, p.get(k));
        return o.fluentPut("viewUrl", r.url("/doctors/page/package/" + p.get("id"))).fluentPut("unitCode", unit(p.getString("unitId")).get("unitTreeCode"));
    }

    /** The resident fields of a check reply (CheckPeople.DataBean). */
    static JSONObject residentFields(Req r, JSONObject d, JSONObject res) {
        JSONObject ct = certType(res);
        // Several keys carry the same value under two names (gender/sex,
        // certificateType/idCardCode), matching the fields the app reads.
        return d.fluentPut("residentUid", res.get("uid")).fluentPut("uid", String.valueOf(res.get("uid"))).fluentPut("name", res.get("name"))
                .fluentPut("idCard", res.get("idCard")).fluentPut("gender", res.get("sex")).fluentPut("residentPhone", res.get("telephone"))
                .fluentPut("certificateType", ct.get("code")).fluentPut("certificateTypeName", ct.get("name")).fluentPut("idCardCode", ct.get("code"))
                .fluentPut("idCardName", ct.get("name")).fluentPut("dateOfBirth", res.get("dateOfBirth")).fluentPut("nowAddress", res.get("nowAddress"))
                .fluentPut("presentCode", res.get("presentCode")).fluentPut("permanentAddress", res.get("permanentAddress")).fluentPut("registeredCode", res.get("registeredCode"))
                .fluentPut("disabilityOther", res.get("disabilityOther")).fluentPut("national", name0(param("nationalities"), res.getString("nation")))
                .fluentPut("healthArchivesNum", res.get("healthArchivesNum")).fluentPut("medicalInsranceNum", res.get("healthCardNum"))
                .fluentPut("medicalInsranceType", name0(param("medicalInsurance"), res.getString("healthType"))).fluentPut("medicalInsranceTypeId", res.getIntValue("healthType"))
                .fluentPut("certPhotoId", lid(res.getString("cerPhotoID"))).fluentPut("certPhotoIdUrl", fileUrl(r, res.getString("cerPhotoID")))
                .fluentPut("hasCerPhoto", lid(res.getString("cerPhotoID")) > 0).fluentPut("showSigningDate", false);
    }

    /**
     * Builds a family row for one member. The contract fields are added only when the member has a
     * contract in force, whose package must exist.
     */
    static JSONObject familyRow(JSONObject m) {
        JSONObject s = activeSign(m), pkg = s == null ? null : get("packages", "id", s.get("packageId"), "服务包不存在");
        JSONObject o = new JSONObject().fluentPut("uid", m.get("uid")).fluentPut("name", m.get("name")).fluentPut("idCard", m.get("idCard"))
                .fluentPut("familyId", m.getString("familyId")).fluentPut("haveFamily", m.get("familyId") == null ? 0 : 1).fluentPut("haveSign", s == null ? 0 : 1);
        if (s != null) o.fluentPut("signId", s.get("signId")).fluentPut("packageId", s.get("packageId")).fluentPut("packageName", pkg.get("packageName"))
                .fluentPut("teamId", s.getIntValue("teamId")).fluentPut("teamName", team(s.getString("teamId")).get("teamName")).fluentPut("validateState", s.get("validity"))
                .fluentPut("time", s.get("signTime")).fluentPut("signDoctorName", doctorName(s.getString("doctorId")));
        return o;
    }

    /** A resident with one contract (or none) as SignInfoBean.DataBean. */
    static JSONObject signInfo(Req r, JSONObject res, JSONObject s) {
        JSONObject o = residentFields(r, new JSONObject(), res);
        o.fluentPut("residentId", res.get("uid")).fluentPut("residentName", res.get("name")).fluentPut("telephone", res.get("telephone"))
                .fluentPut("certificateName", o.get("certificateTypeName")).fluentPut("contactPhone", res.get("telephone")).fluentPut("contactName", res.get("name"))
                .fluentPut("isSign", s != null && (NORMAL.equals(s.getString("validity")) || CONFIRM.equals(s.getString("validity"))));
        // Without a contract the resident is shown as changeable, with no removal, change or
        // renewal offered.
        if (s == null) return o.fluentPut("changeable", true).fluentPut("isRelieve", false).fluentPut("changeSign", false).fluentPut("renewable", false);
        JSONObject pkg = get("packages", "id", s.get("packageId"), "服务包不存在"), team = team(s.getString("teamId")), unit = unit(team.getString("unitID"));
        // mine means the contract is the caller's team's. Only then can it be changed, removed
        // (NORMAL or CONFIRM), changed again (NORMAL) or renewed.
        boolean mine = team.getString("doctorTeamID").equals(r.teamId()), normal = NORMAL.equals(s.getString("validity"));
        List<String> groups = rows(s.getJSONArray("groups")).stream().map(g -> name0(param("focusGroups"), g.getString("id"))).collect(Collectors.toList());
        return o.fluentPut("signId", s.get("signId")).fluentPut("packageId", s.get("packageId")).fluentPut("packageName", pkg.get("packageName"))
                .fluentPut("packageUrl", r.url("/doctors/page/package/" + pkg.get("id"))).fluentPut("startDate", s.get("startDate")).fluentPut("expireDate", s.get("expireDate"))
                .fluentPut("signingDate", s.get("signingDate")).fluentPut("signYear", Integer.parseInt(s.getString("startDate").substring(0, 4)))
                .fluentPut("teamId", team.getIntValue("doctorTeamID")).fluentPut("teamName", team.get("teamName")).fluentPut("teamLevel", team.get("teamLevel"))
                .fluentPut("unitName", unit.get("unitName")).fluentPut("unitAddress", unit.get("unitAddress")).fluentPut("unitPhone", unit.get("unitTelephone"))
                .fluentPut("photoSign", lid(s.getString("photoSign"))).fluentPut("photoSignUrl", fileUrl(r, s.getString("photoSign")))
                .fluentPut("certPhotoId", lid(s.getString("certPhotoId"))).fluentPut("certPhotoIdUrl", fileUrl(r, s.getString("certPhotoId")))
                .fluentPut("groups", String.join("、", groups)).fluentPut("changeable", mine).fluentPut("changeSign", mine && normal)
                .fluentPut("isRelieve", mine && (normal || CONFIRM.equals(s.getString("validity"))))
                .fluentPut("renewable", mine && normal && s.getBooleanValue("renewable") && !s.containsKey("renewedBy")).fluentPut("settlementStatus", s.getIntValue("settlementStatus"));
    }

    /**
     * Looks an application up by applyId and refuses it unless it was made to the caller.
     */
    static JSONObject myApplication(Req r) {
        JSONObject a = get("applications", "applyId", r.need("applyId", "申请信息错误"), "申请不存在");
        if (!r.uid().equals(a.getString("doctorId"))) throw new Bad("该申请不是向您提交的");
        return a;
    }

    /**
     * Builds the reply on a clone, so turning the image paths into URLs does not change the stored
     * application.
     */
    static JSONObject application(Req r, JSONObject a) {
        JSONObject o = (JSONObject) a.clone();
        for (String k : new String[]{"iconUrl", "cardFrontUrl", "cardSideUrl"}) o.put(k, r.url(a.getString(k)));
        o.put("status", a.getString("auditStatus"));
        // The contract shown is the one in force of the resident with the same card, of any team.
        // With no such resident or contract, signInfo is left out.
        JSONObject res = first("residents", x -> a.getString("idCard").equalsIgnoreCase(x.getString("idCard"))), s = res == null ? null : activeSign(res);
        if (s != null) {
            JSONObject team = team(s.getString("teamId"));
            o.put("signInfo", new JSONObject().fluentPut("teamName", team.get("teamName")).fluentPut("signTime", s.get("signTime"))
                    .fluentPut("signUnitName", unit(team.getString("unitID")).get("unitName")).fluentPut("mobile", unit(team.getString("unitID")).get("unitTelephone"))
                    .fluentPut("signDoctorName", doctorName(s.getString("doctorId"))));
        }
        return o;
    }

    static Object evaluations(Req r, String kind) {
        String team = r.teamId(), doc = r.s("selectDocId"), type = r.s("type");
        // type is an id of readableTypes. It counts as read only when its code is the "Yes" read
        // status, so an unknown type filters for unread evaluations.
        boolean read = "Parameter.ReadStatus.Yes".equals(param("readableTypes").stream().filter(x -> x.getString("id").equals(type)).map(x -> x.getString("code")).findFirst().orElse(""));
        // The team comes from the evaluated contract, and its lookup passes an empty message.
        List<JSONObject> list = where("evaluations", e -> kind.equals(e.getString("kind")) && team.equals(get("signs", "signId", e.get("signId"), "").getString("teamId"))
                && (doc.isEmpty() || doc.equals(e.getString("doctorId"))) && (type.isEmpty() || e.getBooleanValue("readable") == read));
        JSONObject out = page(r, list);
        out.put("data", rows(out.getJSONArray("data")).stream().map(e -> {
            // Each row is a clone of the evaluation with the names of the team, both doctors and
            // the package added.
            JSONObject s = get("signs", "signId", e.get("signId"), ""), o = (JSONObject) e.clone();
            return o.fluentPut("teamName", team(s.getString("teamId")).get("teamName")).fluentPut("signDocName", doctorName(s.getString("doctorId")))
                    .fluentPut("serviceDocName", doctorName(e.getString("doctorId"))).fluentPut("packageName", get("packages", "id", s.get("packageId"), "").get("packageName"))
                    .fluentPut("viewEvaluateUrl", r.url("/doctors/page/evaluate/" + e.get("id")));
        }).collect(Collectors.toList()));
        return out;
    }

    /**
     * Gives a referral key that tells the two kinds apart even when their numbers match. For
     * example, back referral 7 gives "b7" and upward referral 7 gives "u7".
     */
    static String key(JSONObject t) {
        return t.get("backReferralId") != null ? "b" + t.get("backReferralId") : "u" + t.get("referralId");
    }

    /** The list of one referral tab, filtered by state, time, name or order number, newest first. */
    static Object transfers(Req r, boolean back, boolean receive) {
        String unit = r.unitId(), sv = r.s("sv"), order = r.s("orderNo");
        // A state filter of 40 is read as 20, and 0 means any state.
        int state = r.i("transferStateId", 0) == 40 ? 20 : r.i("transferStateId", 0);
        String time = "1".equals(r.s("timeType")) ? "timeOfApplication" : "referralTime";
        // The caller's unit must be the receiving unit on the receive tabs and the sending unit on
        // the send tabs. timeType "1" filters on the application time, otherwise on the referral
        // time.
        List<JSONObject> list = where("transfers", t -> (t.get("backReferralId") != null) == back && unit.equals(t.getString(receive ? "recUnitId" : "appUnitId"))
                && (state == 0 || t.getIntValue("state") == state) && within(t.getString(time), r.s("startTime"), r.s("endTime"))
                && (sv.isEmpty() || resident(t.getString("residentId")).getString("name").contains(sv)) && (order.isEmpty() || order.equalsIgnoreCase(t.getString("orderNo"))));
        // The list is ordered by application time, newest first, whichever time was used to filter
        // it.
        list.sort(Comparator.comparing((JSONObject t) -> t.getString("timeOfApplication")).reversed());
        JSONObject out = page(r, list);
        out.put("data", rows(out.getJSONArray("data")).stream().map(t -> transferRow(r, t)).collect(Collectors.toList()));
        return out;
    }

    static JSONObject transferRow(Req r, JSONObject t) {
        JSONObject res = resident(t.getString("residentId")), app = unit(t.getString("appUnitId")), rec = unit(t.getString("recUnitId"));
        // Before a referral is received it has no acting unit, so an empty object supplies null
        // names.
        JSONObject act = t.get("actUnitId") == null ? new JSONObject() : unit(t.getString("actUnitId"));
        JSONObject o = new JSONObject();
        for (String k : new String[]{"referralId", "backReferralId", "residentId", "orderNo", "officeName", "officeCode", "cause", "referralTime", "timeOfApplication",
                "transferType", "appUnitId", "recUnitId", "actUnitId"}) o.put(k, t.get(k));
        String stateName = param("transferStates").stream().filter(s -> s.getIntValue("id") == t.getIntValue("state")).map(s -> s.getString("name")).findFirst().orElse("");
        // An unknown age is given as 0 because this row carries age as a number.
        return o.fluentPut("name", res.get("name")).fluentPut("gender", res.get("sex")).fluentPut("age", age(res).isEmpty() ? 0 : Integer.parseInt(age(res))).fluentPut("telephone", res.get("telephone"))
                .fluentPut("nowAddress", res.get("nowAddress")).fluentPut("appUnitName", app.get("unitName")).fluentPut("appUnitCode", app.get("unitTreeCode"))
                .fluentPut("recUnitName", rec.get("unitName")).fluentPut("recTreeCode", rec.get("unitTreeCode")).fluentPut("actUnitName", act.get("unitName"))
                .fluentPut("actTreeCode", act.get("unitTreeCode")).fluentPut("transferState", t.getString("state")).fluentPut("transferStateName", stateName)
                .fluentPut("transferTypeName", t.getIntValue("transferType") == 2 ? "下转" : "上转")
                .fluentPut("images", t.getJSONArray("images").stream().map(id -> fileRow(r, String.valueOf(id))).collect(Collectors.toList()))
                .fluentPut("accessory", t.getJSONArray("accessory").stream().map(id -> fileRow(r, String.valueOf(id))).collect(Collectors.toList()));
    }

    /**
     * The file size reported is the length of the decoded bytes, not of the base64 text.
     */
    static JSONObject fileRow(Req r, String id) {
        JSONObject f = get("files", "id", id, "文件不存在");
        return new JSONObject().fluentPut("id", id).fluentPut("url", fileUrl(r, id)).fluentPut("fileName", f.get("fileName"))
                .fluentPut("fileSize", Base64.getDecoder().decode(f.getString("base64")).length);
    }

    /**
     * The referral named by referralId (up) or backReferralId (back) that the caller's unit may see; with a side
     * ("appUnitId" sender, "recUnitId" receiver) it must be that side, and with a state it must be in that state.
     */
    static JSONObject transfer(Req r, boolean back, String side, Integer state) {
        // Up and back referrals are found under different id fields, and the back flag keeps the
        // two kinds from mixing.
        String idKey = back ? "backReferralId" : "referralId", id = r.need(idKey, "转诊信息错误"), unit = r.unitId();
        JSONObject t = first("transfers", x -> (x.get("backReferralId") != null) == back && id.equals(x.getString(idKey)));
        if (t == null) throw new Bad("转诊信息不存在");
        // With no side, either unit named on the referral may act. With a side, the caller's unit
        // must be that one.
        if (side == null ? !unit.equals(t.getString("appUnitId")) && !unit.equals(t.getString("recUnitId")) : !unit.equals(t.getString(side)))
            throw new Bad("无权操作该转诊");
        // A side without a state is the change and cancel case, which is allowed only while the
        // referral is 15 or 20.
        if (side != null && state == null && t.getIntValue("state") != 15 && t.getIntValue("state") != 20) throw new Bad("该转诊当前状态不能修改或取消");
        // With a state, the referral must be in exactly that state. 20 is the waiting state
        // checked before receiving, and 50 is the received state.
        if (state != null && t.getIntValue("state") != state) throw new Bad(state == 20 ? "该转诊不是待接收状态" : "该转诊还未接收");
        return t;
    }

    /** An upward referral of the resident that is still waiting (15 sent back, 20 waiting). */
    static JSONObject openTransfer(JSONObject res) {
        // Back referrals are not counted.
        return first("transfers", t -> t.get("backReferralId") == null && res.getString("uid").equals(t.getString("residentId"))
                && (t.getIntValue("state") == 15 || t.getIntValue("state") == 20));
    }

    /** A new upward referral; with an origin (a received referral) it refers that patient onward to a higher unit. */
    static JSONObject addTransfer(Req r, JSONObject origin) {
        // The resident must be sent explicitly even when an origin exists, and it must then be the
        // origin's patient.
        JSONObject res = resident(r.need("residentId", "请选择患者！"));
        if (origin == null) {
            JSONObject sign = activeSign(res);
            // A new referral from the team's own list needs the resident to hold a contract in
            // force with the caller's team.
            if (sign == null || !sign.getString("teamId").equals(r.teamId())) throw new Bad("该居民不是本团队签约居民");
        } else if (!res.getString("uid").equals(origin.getString("residentId"))) throw new Bad("转出患者与接诊记录不一致");
        if (openTransfer(res) != null) throw new Bad("该居民已有待接收的转诊");
        r.need("unitId", "请选择转入单位！");
        r.need("transferTime", "请选转诊时间！");
        // An upward referral takes transferType 1 and an order number made of "ZZ", today's date
        // and nextId, plus a six-digit receive code.
        JSONObject t = new JSONObject().fluentPut("referralId", newId()).fluentPut("residentId", res.get("uid")).fluentPut("appUnitId", r.unitId())
                .fluentPut("appDoctorId", r.uid()).fluentPut("transferType", 1).fluentPut("timeOfApplication", now("yyyy-MM-dd HH:mm:ss"))
                .fluentPut("orderNo", "ZZ" + now("yyyyMMdd") + nextId).fluentPut("receiveCode", String.format("%06d", RANDOM.nextInt(1000000)));
        if (origin != null) t.put("fromId", key(origin));
        // A referral with causes is the hypertension form, so the four text fields are asked for
        // only when there are no causes.
        if (r.has("cause")) {
            List<String> names = new ArrayList<>();
            for (String v : r.need("cause", "请选择转诊原因！").split(","))
                names.add(param("transferCauses").stream().filter(c -> c.getString("enumvalue").equals(v.trim())).map(c -> c.getString("enumname")).findFirst()
                        .orElseThrow(() -> new Bad("转诊原因错误：" + v)));
            t.fluentPut("isHypertension", true).fluentPut("cause", String.join("，", names));
        } else {
            r.need("initialImpression", "请填写初步印象！");
            r.need("mainHpi", "请填写主要现病史！");
            r.need("pastHistory", "请填写主要既往史！");
            r.need("treatment", "请填写治疗经过！");
        }
        updateTransfer(r, t, false);
        add("transfers", t);
        return new JSONObject().fluentPut("orderNo", t.get("orderNo")).fluentPut("receiveCode", t.get("receiveCode"));
    }

    /** A plan time (yyyy-MM-dd HH:mm) that is not in the past. */
    static String planTime(Req r) {
        // The fixed-width format lets a string comparison with the current time refuse a plan time
        // in the past.
        String t = r.need("planTime", "请选择计划执行时间");
        if (!t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) throw new Bad("计划执行时间格式错误");
        if (t.compareTo(now("yyyy-MM-dd HH:mm")) < 0) throw new Bad("计划执行时间不能早于当前时间");
        return t;
    }

    static JSONObject transferInfo(Req r, JSONObject t) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"recordNum", "pastHistory", "initialImpression", "rehabilitation", "treatment", "mainHpi", "diagnosis", "mainFindings", "actDoctorId"})
            o.put(k, t.get(k));
        // received means the caller's unit is the receiver and the referral is in state 50. Only
        // then are onward and back referrals offered.
        boolean received = t.getIntValue("state") == 50 && r.unitId().equals(t.getString("recUnitId"));
        // Any referral made from this one that is not cancelled counts, whether it was made by the
        // onward route or the back route.
        boolean backDone = first("transfers", x -> key(t).equals(x.getString("fromId")) && x.getIntValue("state") != 60) != null;
        return o.fluentPut("actDoctorName", doctorName(t.getString("actDoctorId"))).fluentPut("isHypertension", t.getBooleanValue("isHypertension"))
                .fluentPut("cause", t.get("cause") == null ? new ArrayList<>() : Arrays.asList(t.getString("cause").split("，"))).fluentPut("hasOut", received && t.get("backReferralId") == null)
                .fluentPut("isBack", received && !backDone).fluentPut("transferOrderUrl", r.url("/doctors/page/transfer/" + key(t)))
                .fluentPut("stubCopyUrl", r.url("/doctors/page/stub/" + key(t)));
    }

    /** Checks, then stores the fields sent with a referral change or back referral; the state goes (back) to waiting. */
    static Object updateTransfer(Req r, JSONObject t, boolean back) {
        // Checked values are collected here first, so a refusal part way through leaves the
        // referral unchanged.
        JSONObject set = new JSONObject();
        if (r.has("unitId")) {
            // A referral cannot name the caller's own unit as receiver.
            if (r.s("unitId").equals(r.unitId())) throw new Bad("不能转诊到本机构");
            set.put("recUnitId", unit(r.need("unitId", "请选择转入单位！")).get("unitID"));
        }
        if (r.has("transferTime")) set.put("referralTime", r.need("transferTime", "请选转诊时间！"));
        // Back referrals take the discharge fields and upward ones the admission fields. A field
        // is stored only when sent, and then it must not be empty.
        for (String k : back ? new String[]{"recordNum", "diagnosis", "mainFindings", "rehabilitation"} : new String[]{"initialImpression", "mainHpi", "pastHistory", "treatment"})
            if (r.has(k)) set.put(k, r.need(k, "请填写完整的转诊信息！"));
        for (String k : new String[]{"images", "accessory"}) {
            if (!r.has(k)) continue;
            // Quotes are stripped because the upload reply is a quoted id list. Each id must name
            // a stored file.
            List<Integer> ids = ids(r.s(k).replace("\"", ""));
            for (Integer id : ids) get("files", "id", id, "文件不存在：" + id);
            set.put(k, ids);
        }
        t.putAll(set);
        if (!t.containsKey("images")) t.put("images", new JSONArray());
        if (!t.containsKey("accessory")) t.put("accessory", new JSONArray());
        // Any change sets the state to 20, so a referral in state 15 that is changed waits again
        // to be received.
        t.fluentPut("state", 20).fluentPut("updateTime", now("yyyy-MM-dd HH:mm:ss"));
        return null;
    }

    static Object cancelTransfer(Req r, JSONObject t) {
        // Cancelled referrals (state 60) stay stored. The duplicate checks for back and onward
        // referrals skip them.
        t.fluentPut("state", 60).fluentPut("cancelTime", now("yyyy-MM-dd HH:mm:ss")).fluentPut("cancelDoctorId", r.uid());
        return ok(null);
    }

    static Object receiveTransfer(Req r, JSONObject t) {
        // The order number is compared without regard to case, but the receive code must match
        // exactly.
        if (!r.s("orderNo").equalsIgnoreCase(t.getString("orderNo"))) throw new Bad("转诊单号不一致");
        if (!r.need("receiveCode", "接收码不能为空").equals(t.getString("receiveCode"))) throw new Bad("接收码错误");
        // Receiving records the acting doctor and unit, which transferRow and transferInfo show
        // later.
        t.fluentPut("state", 50).fluentPut("actDoctorId", r.uid()).fluentPut("actUnitId", r.unitId()).fluentPut("receiveTime", now("yyyy-MM-dd HH:mm:ss"));
        return ok(null);
    }

    /**
     * Renames the unit fields to the keys the referral unit lists use.
     */
    static JSONObject unitRow(JSONObject u) {
        return new JSONObject().fluentPut("unitId", u.get("unitID")).fluentPut("unitName", u.get("unitName")).fluentPut("unitTreeCode", u.get("unitTreeCode"));
    }

    /** A contract as DoctorSignRecordBean.DataBean (the signed-residents list). */
    static JSONObject signRecord(Req r, JSONObject s) {
        // Builds one row of the signed-residents list from the contract, its resident, package and
        // team.
        JSONObject res = resident(s.getString("residentId")), pkg = get("packages", "id", s.get("packageId"), "服务包不存在");
        // Only an evaluation of kind "sign" for this contract counts for the evaluate flags and
        // link.
        JSONObject e = first("evaluations", x -> "sign".equals(x.getString("kind")) && s.getString("signId").equals(x.getString("signId")));
        return new JSONObject().fluentPut("uid", res.getString("uid")).fluentPut("idCard", res.get("idCard")).fluentPut("name", res.get("name"))
                .fluentPut("signId", s.getIntValue("signId")).fluentPut("signYear", Integer.parseInt(s.getString("startDate").substring(0, 4)))
                .fluentPut("signDoctorName", doctorName(s.getString("doctorId"))).fluentPut("time", s.get("signTime")).fluentPut("packageId", pkg.getIntValue("id"))
                .fluentPut("packageName", pkg.get("packageName")).fluentPut("teamId", s.getIntValue("teamId")).fluentPut("teamName", team(s.getString("teamId")).get("teamName"))
                .fluentPut("startDate", s.get("startDate")).fluentPut("expireDate", s.get("expireDate")).fluentPut("flag", NORMAL.equals(s.getString("validity")))
                .fluentPut("validState", param("validities").stream().filter(v -> v.getString("code").equals(s.getString("validity"))).mapToInt(v -> v.getIntValue("id")).findFirst().orElse(0))
                .fluentPut("isEvaluate", e == null ? 0 : 1).fluentPut("hasEvaluate", e != null).fluentPut("evaluateUrl", e == null ? null : r.url("/doctors/page/evaluate/" + e.get("id")));
    }

    static JSONObject signRow(Req r, JSONObject s) {
        JSONObject res = resident(s.getString("residentId")), pkg = get("packages", "id", s.get("packageId"), "服务包不存在");
        // An unknown validity gives an empty object, so the name is null and the state is 0.
        JSONObject v = param("validities").stream().filter(x -> x.getString("code").equals(s.getString("validity"))).findFirst().orElse(new JSONObject());
        return new JSONObject().fluentPut("uid", res.getString("uid")).fluentPut("signId", s.getString("signId")).fluentPut("packageId", pkg.getString("id"))
                .fluentPut("packageName", pkg.get("packageName")).fluentPut("idCard", res.get("idCard")).fluentPut("cerTypeName", certType(res).get("name"))
                .fluentPut("name", res.get("name")).fluentPut("age", age(res)).fluentPut("telephone", res.get("telephone")).fluentPut("sex", res.getIntValue("sex"))
                .fluentPut("time", s.get("signTime")).fluentPut("validateName", v.get("name")).fluentPut("validateState", v.getIntValue("id"))
                .fluentPut("agreementUrl", r.url("/doctors/page/agreement/" + s.get("signId"))).fluentPut("signDoctorName", doctorName(s.getString("doctorId")));
    }

    /**
     * Executions of both types are counted together, which is why native and public-health records
     * share one service count.
     */
    static List<JSONObject> executions(JSONObject sign, String containsId) {
        return where("executions", e -> e.getString("signId").equals(sign.getString("signId")) && e.getString("containsId").equals(containsId));
    }

    /**
     * done null counts every plan, true only executed plans and false only open ones.
     */
    static long planCount(JSONObject sign, JSONObject c, Boolean done) {
        return where("plans", p -> p.getString("signId").equals(sign.getString("signId")) && p.getString("containsId").equals(c.getString("containsId"))
                && (done == null || p.getBooleanValue("isExe") == done)).size();
    }

    /** The package content (with its itemId) that a plan or execution refers to. */
    static JSONObject contains(JSONObject x) {
        // The package is found through the contract named by the record's signId, so both the
        // contract and the package must still exist.
        JSONObject pkg = get("packages", "id", get("signs", "signId", x.get("signId"), "签约信息不存在").get("packageId"), "服务包不存在");
        for (JSONObject item : rows(pkg.getJSONArray("items")))
            for (JSONObject c : rows(item.getJSONArray("contains")))
                if (c.getString("containsId").equals(x.getString("containsId"))) return ((JSONObject) c.clone()).fluentPut("itemId", item.get("itemId"));
        throw new Bad("服务项目不存在");
    }

    /** Records a service execution (type 0 native form, 1 public-health form), closing its plan when one is sent. */
    static long commitExecution(Req r, int type, String images) {
        // The checks run in this order: the contract must be NORMAL and the caller's team's, the
        // content must be in its package, and the service count must not be used up.
        JSONObject sign = teamSign(r, r.need("signId", "签约信息错误"));
        if (!NORMAL.equals(sign.getString("validity"))) throw new Bad("该签约不在有效期内");
        JSONObject x = new JSONObject().fluentPut("signId", sign.get("signId")).fluentPut("containsId", r.need("containsId", "服务项目错误"));
        JSONObject c = contains(x);
        // Both execution types count toward serviceTimes. For example, with 2 allowed and one
        // native and one public-health record stored, a third is refused.
        if (executions(sign, c.getString("containsId")).size() >= c.getIntValue("serviceTimes")) throw new Bad("该服务项目已全部执行");
        String time = r.need("serviceTime", "请选择时间");
        // The string comparison with startDate refuses a service time before the contract began.
        if (time.compareTo(sign.getString("startDate")) < 0) throw new Bad("服务执行时间不能选择在签约之前");
        r.need("serviceAddress", "请填写地址");
        // The scene photo is the second image id. A missing one shows up as "-1" from part and is
        // refused.
        if ("-1".equals(part(images, 1))) throw new Bad("请选择现场照片");
        JSONObject plan = null;
        if (!r.s("planId").isEmpty()) {
            plan = get("plans", "planId", r.s("planId"), "服务计划不存在");
            // The plan must still be open and belong to this contract. It is closed only after the
            // execution is stored.
            if (plan.getBooleanValue("isExe") || !plan.getString("signId").equals(sign.getString("signId"))) throw new Bad("该服务计划已执行或不属于此签约");
        }
        long id = newId();
        add("executions", x.fluentPut("serExeId", id).fluentPut("residentId", sign.get("residentId")).fluentPut("itemId", c.get("itemId"))
                .fluentPut("itemItemContainsId", c.get("itemItemContainsId")).fluentPut("serviceTime", time).fluentPut("serviceAddress", r.s("serviceAddress"))
                .fluentPut("executionImg", images).fluentPut("doctorId", r.uid()).fluentPut("planId", plan == null ? null : plan.get("planId")).fluentPut("type", type)
                .fluentPut("serviceExecutionId", r.s("serviceExecutionId")).fluentPut("target", c.get("target")));
        if (plan != null) plan.fluentPut("isExe", true).fluentPut("exeTime", time).fluentPut("exeDoctorId", r.uid()).fluentPut("serExeId", id);
        return id;
    }

    /**
     * isExe "1" keeps executed plans, "2" keeps open ones, and any other value keeps all of them.
     */
    static boolean exe(Req r, JSONObject p) {
        String s = r.s("isExe");
        return !("1".equals(s) || "2".equals(s)) || p.getBooleanValue("isExe") == "1".equals(s);
    }

    /** The plans of the caller's team's contracts that pass the test, by plan time. */
    static List<JSONObject> teamPlans(Req r, java.util.function.Predicate<JSONObject> test) {
        // Each plan's team is read from its contract. The lookup with a message refuses the whole
        // list if a contract is missing.
        String team = r.teamId();
        List<JSONObject> list = where("plans", p -> team.equals(get("signs", "signId", p.get("signId"), "签约信息不存在").getString("teamId")) && test.test(p));
        // Plans are ordered by planned time, earliest first.
        list.sort(Comparator.comparing(p -> p.getString("planTime")));
        return list;
    }

    /**
     * Builds one plan row from the plan, its resident, its contract and the content. target is
     * always empty in this row.
     */
    static JSONObject planRow(Req r, JSONObject p) {
        JSONObject res = resident(p.getString("residentId")), sign = get("signs", "signId", p.get("signId"), ""), c = contains(p);
        JSONObject o = new JSONObject();
        for (String k : new String[]{"planId", "signId", "residentId", "containsId", "itemItemContainsId", "planTime", "remark", "createTime", "exeTime", "serExeId"})
            o.put(k, p.get(k));
        return o.fluentPut("isExe", p.getBooleanValue("isExe")).fluentPut("packageId", sign.getString("packageId"))
                .fluentPut("packageName", get("packages", "id", sign.get("packageId"), "").get("packageName")).fluentPut("cotainsId", p.getString("containsId"))
                .fluentPut("cotainsName", c.get("cotainsName")).fluentPut("planDoctorName", doctorName(p.getString("planDoctorId")))
                .fluentPut("exeDocName", doctorName(p.getString("exeDoctorId"))).fluentPut("residentName", res.get("name")).fluentPut("residentIdCard", res.get("idCard"))
                .fluentPut("residentTelephone", res.get("telephone")).fluentPut("residentGender", res.getIntValue("sex")).fluentPut("residentAge", age(res))
                .fluentPut("signTime", sign.get("signTime")).fluentPut("phEnabled", c.getBooleanValue("phEnabled")).fluentPut("phlUrl", c.get("phlUrl")).fluentPut("target", "");
    }

    /** Stores the visit photos of a public-health form and answers with the first one. */
    static Object visitPhotos(Req r) {
        // At least one photo is required.
        if (r.files.isEmpty()) throw new Bad("请选择照片");
        List<String> ids = storeFiles(r);
        String url = fileUrl(r, ids.get(0));
        // The visit keeps every stored photo id, but the reply describes only the first.
        add("visits", new JSONObject().fluentPut("photos", ids).fluentPut("visitPlace", r.s("visitPlace")).fluentPut("targetId", r.s("targetId"))
                .fluentPut("target", r.s("target")).fluentPut("doctorId", r.uid()).fluentPut("time", now("yyyy-MM-dd HH:mm:ss")));
        return ok(new JSONObject().fluentPut("id", Long.parseLong(ids.get(0))).fluentPut("path", url).fluentPut("visitScenePhoto", url).fluentPut("visitPlace", r.s("visitPlace")));
    }

    /**
     * Each uploaded file gets its own new id and is stored as base64. The ids come back in upload
     * order.
     */
    static List<String> storeFiles(Req r) {
        List<String> ids = new ArrayList<>();
        for (JSONObject f : r.files) {
            long id = newId();
            add("files", new JSONObject().fluentPut("id", id).fluentPut("fileName", f.get("fileName")).fluentPut("contentType", f.get("contentType"))
                    .fluentPut("field", f.get("field")).fluentPut("base64", Base64.getEncoder().encodeToString(f.getBytes("bytes"))));
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    /**
     * Sorts the given articles newest first, pages them and links each one to its HTML page.
     */
    static Object news(Req r, List<JSONObject> list) {
        list.sort(Comparator.comparing((JSONObject a) -> a.getString("publishTime")).reversed());
        JSONObject out = page(r, list);
        out.put("data", rows(out.getJSONArray("data")).stream().map(a -> new JSONObject().fluentPut("id", a.get("id")).fluentPut("title", a.get("title"))
                .fluentPut("description", a.get("description")).fluentPut("publishTime", a.get("publishTime")).fluentPut("imgUrl", r.url(a.getString("imgUrl")))
                .fluentPut("messageUrl", r.url("/doctors/page/article/" + a.get("id")))).collect(Collectors.toList()));
        return out;
    }

    /** Stores measurements of a resident; one already stored (same values) counts as a repetition. */
    static Object measurements(Req r, String collection, List<JSONObject> records) {
        // Each record is compared through its JSON text with the resident's stored ones. A record
        // already stored is not stored again.
        JSONObject res = resident(r.need("residentId", "居民信息错误"));
        int stored = 0;
        List<Integer> repeated = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            String json = records.get(i).toJSONString();
            // Repeated records are reported by their position counted from 1. For example, if only
            // the second of three is already stored, the reply is succeed 2 and repetitionNum [2].
            if (first(collection, m -> m.getString("residentId").equals(res.getString("uid")) && json.equals(m.getString("record"))) != null) repeated.add(i + 1);
            else {
                add(collection, new JSONObject().fluentPut("residentId", res.get("uid")).fluentPut("record", json).fluentPut("doctorId", r.uid()));
                stored++;
            }
        }
        return ok(new JSONObject().fluentPut("succeed", stored).fluentPut("repetition", repeated.size()).fluentPut("repetitionNum", repeated));
    }

    /** Small HTML pages behind the article, package, agreement, referral slip, execution and evaluation links. */
    static Object htmlPage(Req r) {
        // The segment after the prefix picks the page and the next one is the id. For example,
        // "/doctors/page/package/12" shows package 12.
        String[] a = r.path.substring("/doctors/page/".length()).split("/");
        String id = a.length > 1 ? a[1] : "", title, body;
        switch (a[0]) {
            case "article": {
                JSONObject x = get("articles", "id", id, "文章不存在");
                title = x.getString("title");
                body = x.getString("content");
                break;
            }
            case "package": {
                JSONObject x = get("packages", "id", id, "服务包不存在");
                title = x.getString("packageName");
                body = "费用：" + x.get("charge") + "元；服务内容：" + rows(x.getJSONArray("items")).stream().flatMap(i -> rows(i.getJSONArray("contains")).stream())
                        .map(c -> c.getString("cotainsName") + c.get("serviceTimes") + "次").collect(Collectors.joining("，"));
                break;
            }
            case "agreement": {
                JSONObject x = get("signs", "signId", id, "签约不存在");
                title = "家庭医生签约服务协议";
                body = "居民：" + resident(x.getString("residentId")).get("name") + "；团队：" + team(x.getString("teamId")).get("teamName") + "；服务期：" + x.get("startDate") + " 至 " + x.get("expireDate");
                break;
            }
            case "transfer":
            case "stub": {
                // Referral pages are found by key(), so the id in the path carries the "u" or "b"
                // of the referral kind.
                JSONObject x = first("transfers", t -> key(t).equals(id));
                if (x == null) throw new Bad("转诊不存在");
                // The referral slip adds the receive code to its body, while the stub page leaves
                // it out.
                title = ("transfer".equals(a[0]) ? "转诊单 " : "存根联 ") + x.get("orderNo");
                body = "患者：" + resident(x.getString("residentId")).get("name") + "；转出：" + unit(x.getString("appUnitId")).get("unitName") + "；转入：" + unit(x.getString("recUnitId")).get("unitName")
                        + ("transfer".equals(a[0]) ? "；接收码：" + x.get("receiveCode") : "");
                break;
            }
            case "execution": {
                JSONObject x = get("executions", "serExeId", id, "执行记录不存在");
                title = contains(x).getString("cotainsName");
                body = "服务时间：" + x.get("serviceTime") + "；地点：" + x.get("serviceAddress") + "；医生：" + doctorName(x.getString("doctorId"));
                break;
            }
            case "evaluate": {
                JSONObject x = get("evaluations", "id", id, "评价不存在");
                title = "评价：" + x.get("name");
                body = x.getIntValue("evaluateType") == 0 ? "已评价" : "已回访";
                break;
            }
            default:
                // An unknown page kind gives a plain-text 404.
                return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        // The page is a single heading with one paragraph of text built from the title and body.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
        return new Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
