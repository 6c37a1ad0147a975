/*
 * Central registry of endpoint URLs, integer codes, parameter keys and storage keys, all held as
 * static fields. Endpoint fields start out on the default hosts and, being non-final, can be
 * repointed at run time. initYunNanUrls and initGuangDongUrls each pass one region's hosts to two
 * helpers: setCommonUrls rebuilds the doctor-service endpoints and setPhlUrls rebuilds the
 * record-service endpoints. Code that reads a field after an initializer call sees the new host,
 * while a string copied before the call keeps the old one. The fields are plain statics with no
 * locking.
 */
package unnamed;

public class ApiConfig {
    public static final String TOKEN = "token";
    /**
     * Private and final, so neither region initializer can change it. It only feeds the two
     * content endpoints below, which therefore stay on this host in every region.
     */
    private static final String API_BASE_URL = "http://content.clinic.example";

    public static final String DIALOG_ADD_CHECK_PEOPLE_HINT = "DIALOG_ADD_CHECK_PEOPLE_HINT";
    /**
     * Built only from final string constants, so this is a compile-time constant that the Java
     * compiler copies into each class using it; changing it means recompiling those callers too.
     */
    public static final String GET_INFORMATION_BY_CLASS_URL = API_BASE_URL + "/api/index/getInformationByClass";  //个性化推荐
    public static final String GET_INFORMATION_CLASS_TOGETHER_URL = API_BASE_URL + "/api/index/getInformationClassTogetther";  //获取本地个性化首页 ，资讯多个分类集合分页

    /**
     * Base for most doctor-service endpoints. It must stay declared before the fields that
     * concatenate it: static initializers run in textual order, and an earlier reader would see
     * null and build a URL starting with the text null.
     */
    private static String doctorsBaseUrl = "https://region-one.clinic.example/doctors";
    /**
     * Base for the two verification-code endpoints; setCommonUrls resets it together with
     * doctorsBaseUrl before rebuilding those endpoints.
     */
    private static String familyDoctorBaseUrl = "https://region-one.clinic.example/familydoctor";
    /**
     * Lower-case names like this one and the two below are still endpoint fields, and
     * setCommonUrls rebuilds them like the upper-case ones.
     */
    public static String appUpdateUrl = "https://region-one.clinic.example/app/check/update";
    public static String teamInfoUrl = "https://region-one.clinic.example/doctors/login/GetTeamInfo";
    public static String personInfoUrl = "https://region-one.clinic.example/doctors/login/GetPersonInfo";

    /**
     * Each CODE_ constant's value equals the number in its name, and nothing in this class reads
     * them.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_39 = 39;
    /**
     * Its path sits directly on the host rather than under doctorsBaseUrl, so the default is a
     * full literal; setCommonUrls rebuilds it from the host argument.
     */
    public static String SIGN_STATE_URL = "https://region-one.clinic.example/parameters/sign/state"; //签约/续约/解约模块状态

    public static final int CODE_21 = 21;
    public static final int CODE_7 = 7;
    public static final int CODE_32 = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    public static final int CODE_36 = 36;
    public static final int CODE_37 = 37;
    public static final int CODE_38 = 38;
    /**
     * Same value as CODE_39, so the two cannot both be case labels in one switch because the
     * compiler rejects duplicate labels. Each _ALT constant in this class repeats another
     * constant's value in the same way.
     */
    public static final int CODE_39_ALT = 39;
    public static final int CODE_40_ALT = 40;

    public static final int CODE_41 = 41;
    public static final int CODE_49 = 49;
    public static final int CODE_50_ALT = 50;
    public static final int CODE_17 = 17;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_16 = 16;
    /**
     * Equal to CODE_17, so it is interchangeable with it wherever the value is compared.
     */
    public static final int CODE_17_ALT = 17;
    public static final int CODE_19 = 19;
    public static final int CODE_20_ALT = 20;
    public static final int CODE_21_ALT = 21;
    public static final int CODE_23 = 23;

    public static final int CODE_48 = 48;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    /**
     * Equal to CODE_68, declared further down.
     */
    public static final int CODE_68_ALT = 68;
    public static final int CODE_69 = 69;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_73 = 73;
    public static final int CODE_80 = 80;
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_83 = 83;
    public static final int CODE_84 = 84;
    public static final int CODE_86 = 86;
    public static final int CODE_87 = 87;
    public static final int CODE_88 = 88;

    public static final int CODE_51 = 51;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    /**
     * Equal to CODE_56, and the CODE_57_ALT below equals CODE_57.
     */
    public static final int CODE_56_ALT = 56;
    public static final int CODE_57 = 57;
    public static final int CODE_57_ALT = 57;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;
    public static final int CODE_68 = 68;

    public static final int CODE_114 = 114;
    public static final int CODE_115 = 115;
    public static final int CODE_116 = 116;
    public static final int CODE_117 = 117;
    public static final int CODE_118 = 118;
    public static final int CODE_119 = 119;
    public static final int CODE_120 = 120;
    public static final int CODE_121 = 121;

    public static final int CODE_128 = 128;
    public static final int CODE_129 = 129;
    public static final int CODE_130 = 130;
    public static final int CODE_131 = 131;
    public static final int CODE_132 = 132;

    public static final int CODE_0 = 0;
    public static final int CODE_89 = 89;

    public static final int CODE_96 = 96;
    public static final int CODE_97 = 97;
    public static final int CODE_98 = 98;
    public static final int CODE_99 = 99;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;

    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;

    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;

    public static final int CODE_112 = 112;
    public static final int CODE_113 = 113;

    /**
     * A consecutive run from 4097 to 4104; these are the only codes above 132 in this class.
     */
    public static final int CODE_4097 = 4097;
    public static final int CODE_4098 = 4098;
    public static final int CODE_4099 = 4099;
    public static final int CODE_4100 = 4100;
    public static final int CODE_4101 = 4101;
    public static final int CODE_4102 = 4102;
    public static final int CODE_4103 = 4103;
    public static final int CODE_4104 = 4104;

    /**
     * Equal to CODE_1 declared near the top.
     */
    public static final int CODE_1_ALT = 1;
    /**
     * The parameter keys are final strings, and only their values leave the class. Editing a value
     * therefore changes every consumer, while renaming a constant only touches source references.
     */
    public static final String PUBLIC_HEALTH_PARAM = "Parameter.publicHealth.publicHealth"; //公共卫生类型
    public static final String RECOVERY_GUIDANCE_PARAM = "Parameter.HealthGuidance.recovery"; //分工明细,康复指导类型参数
    public static final String ID_CARD_PARAM = "Parameter.Certificate.IDCard";//证件类型,身份证类型参数
    public static final String RESIDENCE_BOOKLET_PARAM = "Parameter.Certificate.ResidenceBooklet";//证件类型,户口簿类型参数
    public static final String NORMAL_VALIDITY_PARAM = "Parameter.Validity.Normal";//状态参数,有效
    public static final String TERMINATE_VALIDITY_PARAM = "Parameter.Validity.Terminate";//状态参数,终止
    public static final String PENDING_VALIDITY_PARAM = "Parameter.Validity.Pending";//状态参数,待审核
    public static final String TRANSFER_VALIDITY_PARAM = "Parameter.Validity.Transfer";//转入页转出记录参数
    public static final String BE_CONFIRMED_VALIDITY_PARAM = "Parameter.Validity.BeConfirmed"; //待确认
    public static final String RENEW_SIGN_VALIDITY_PARAM = "Parameter.Validity.RenewSign";//待续约参数
    public static final String CAN_RESIGN_VALIDITY_PARAM = "Parameter.Validity.CanReSign"; //可再次签约参数
    public static final String NOT_READ_STATUS_PARAM = "Parameter.ReadStatus.No";
    /**
     * Another group of codes whose values equal their suffixes. CODE_20, CODE_40 and CODE_50
     * repeat the values of the _ALT constants above.
     */
    public static final int CODE_10 = 10;
    public static final int CODE_15 = 15;
    public static final int CODE_20 = 20;
    public static final int CODE_30 = 30;
    public static final int CODE_40 = 40;
    public static final int CODE_50 = 50;
    public static final int CODE_90 = 90;
    /**
     * Computed once at class load from the default doctorsBaseUrl. It does not follow later
     * changes to the base by itself and is recomputed only when setCommonUrls runs.
     */
    public static String SIGN_LIST_URL = doctorsBaseUrl + "/sign/list/v4"; //签约居民列表
    public static String FIND_FAMILY_PEOPLE_URL = doctorsBaseUrl + "/findFamilyPeople/v2"; //查询文件夹成员列表
    public static String FIND_FAMILY_PEOPLE_INFO_URL = doctorsBaseUrl + "/findFamilyPeopleinfo"; //查询家庭成员信息
    public static String CREATE_FAMILY_URL = doctorsBaseUrl + "/createFamily";  //创建文件夹
    public static String ADD_FAMILY_URL = doctorsBaseUrl + "/addFamily/v2"; //添加成员到文件夹
    public static String NOTIFY_URL = doctorsBaseUrl + "/notify/v2"; //最新三条信息
    /**
     * The default is written as a literal, whereas setCommonUrls derives it from doctorsBaseUrl;
     * both forms give the same path under the doctor base.
     */
    public static String CATEGORY_URL = "https://region-one.clinic.example/doctors/parameters/category/v2"; //知识库数据
    /**
     * Its path also lies under the doctor base. setCommonUrls builds it from the host plus the
     * doctor segment, which yields the same string as going through the base.
     */
    public static String NEWS_URL = "https://region-one.clinic.example/doctors/parameters/news/v2"; //知识库详情页
    public static String REGION_SELECT_URL = "https://region-one.clinic.example/region/select"; //国家
    public static String CERTIFICATE_TYPE_URL = "https://region-one.clinic.example/parameters/certificate/type"; //证件类型
    public static String SERVICE_PACKAGE_URL = doctorsBaseUrl + "/service/package/v3"; //签约包
    public static String SIGN_VIEW_URL = doctorsBaseUrl + "/sign/view/v3"; //签约详情
    public static String ORGAN_TEAM_URL = "https://region-one.clinic.example/organnization/doctor/team"; //团队
    public static String ADD_RESIDENTS_URL = doctorsBaseUrl + "/add/residents/v3";//新增签约居民
    public static String DISABILITY_OPTIONS_URL = "https://region-one.clinic.example/disability/options/v2"; //残疾选项
    public static String UPDATE_PEOPLE_INFO_URL = doctorsBaseUrl + "/updatepeopleinfo/v2"; //更新居民信息
    public static String SIGN_REMOVE_URL = doctorsBaseUrl + "/sign/remove/v2"; //签约删除
    public static String DELETE_FAMILY_PEOPLE_URL = doctorsBaseUrl + "/deletefamilypeople"; //删除成员出文件夹
    public static String REGISTER_CHECK_URL = doctorsBaseUrl + "/register/check/v3"; //身份证查询
    public static String SIGN_RESIDENTS_URL = doctorsBaseUrl + "/sign/residents/v5"; //确认身份宣誓/续约/解约
    public static String UPDATE_SIGN_CONTRACT_URL = doctorsBaseUrl + "/updatesignthecontract/v2"; //更新签约合同
    public static String FOCUS_GROUP_OPTIONS_URL = doctorsBaseUrl + "/focus/groups/options/v4"; //重点人群范围选择
    public static String SIGN_CONFIRM_URL = doctorsBaseUrl + "/sign/confirm/v2"; //确认信息提交
    public static String NATIONALITY_URL = "https://region-one.clinic.example/parameters/nationality"; //国籍
    /**
     * The default lies under the family-doctor base. setCommonUrls rebuilds it from the host plus
     * that segment rather than from familyDoctorBaseUrl, and both spell the same URL.
     */
    public static String UPLOAD_IMAGE_URL = "https://region-one.clinic.example/familydoctor/uploadimage/v3";//上传图片
    /**
     * The token endpoints sit directly on the host, not under either base.
     */
    public static String UPDATE_USERNAME_TOKEN_URL = "https://region-one.clinic.example/update/userName/token/v2";
    /**
     * The v2 and plain verification-code endpoints differ only in the version segment, and both
     * follow familyDoctorBaseUrl.
     */
    public static String SEND_VALIDATE_CODE_V2_URL = familyDoctorBaseUrl + "/sendvalidatecode/v2";//获取短信验证码
    public static String SEND_VALIDATE_CODE_URL = familyDoctorBaseUrl + "/sendvalidatecode";//获取短信验证码
    public static String MEDICAL_INSURANCE_URL = "https://region-one.clinic.example/parameters/medicalinsurance"; //医保
    public static String EXECUTION_SERVICE_INFO_LIST_URL = "https://region-one.clinic.example/execution/service/infolist/v3";//获取随访信息
    public static String EXECUTION_RESIDENT_SIGN_LIST_URL = "https://region-one.clinic.example/execution/resident/signlist/v4"; //签约居民列表
    public static String EXECUTION_INFO_URL = "https://region-one.clinic.example/execution/service/executioninfo/v3";//查询随访详单
    public static String EXECUTION_COMMIT_URL = "https://region-one.clinic.example/execution/commit/v2";//保存随访信息
    public static String EXECUTION_DELETE_URL = "https://region-one.clinic.example/execution/delete/v3";//删除随访信息
    public static String GET_LIST_URL = doctorsBaseUrl + "/get/list/v2"; //公告
    public static String TELEMEDICINE_DOC_LIST_URL = doctorsBaseUrl + "/telemedicine/get/doclist/v2";//查询医生列表
    public static String TELEMEDICINE_TEAM_ADD_URL = doctorsBaseUrl + "/telemedicine/team/add/v2";//新增组队
    /**
     * This commit endpoint lives on the main host and is rebuilt by setCommonUrls, not by
     * setPhlUrls.
     */
    public static String PH_COMMIT_URL = "https://region-one.clinic.example/execution/ph/commit";//公共卫生提交
    public static String ALL_PLAN_URL = doctorsBaseUrl + "/execution/getservice/allplan"; //获取随访计划日期列表
    public static String TRANSFER_STATES_URL = doctorsBaseUrl + "/transfer/parameters/states";//获取转变状态信息
    public static String TRANSFER_PATIENT_LIST_URL = doctorsBaseUrl + "/transfer/patientlist";//查询患者列表
    public static String TRANSFER_UNIT_LIST_URL = doctorsBaseUrl + "/transfer/unitlist";//查询转出机构列表
    public static String TRANSFER_OUT_ADD_URL = doctorsBaseUrl + "/transfer/out/add";// 转出新增
    /**
     * The versioned transfer list endpoints are rebuilt near the end of setCommonUrls rather than
     * beside their neighbours. That order is harmless, because each line there reads only the host
     * or the two bases.
     */
    public static String TRANSFER_LIST_URL = doctorsBaseUrl + "/transfer/transferlist/v2";//查询转出记录列表
    public static String TRANSFER_DOCTOR_INFO_URL = doctorsBaseUrl + "/transfer/doctor/transferinfo"; //查询转出记录详情
    public static String TRANSFER_OUT_UPDATE_URL = doctorsBaseUrl + "/transfer/out/update";//转出更新
    public static String TRANSFER_OUT_CANCEL_URL = doctorsBaseUrl + "/transfer/out/cancel";//取消转出
    public static String TRANSFER_RECEIVE_LIST_URL = doctorsBaseUrl + "/transfer/receivelist/v2";//查询接收记录列表
    public static String TRANSFER_RECEIVE_STATE_URL = doctorsBaseUrl + "/transfer/get/receivestate";//查询转入状态列表
    public static String TRANSFER_RECEIVE_URL = doctorsBaseUrl + "/transfer/receive";//转入
    public static String TRANSFER_OUT_SUPERIOR_ADD_URL = doctorsBaseUrl + "/transfer/out/superior/add";//跨级转出新增
    public static String TRANSFER_BACK_COMMIT_URL = doctorsBaseUrl + "/transfer/back/commit";//退回转出
    public static String TRANSFER_BACK_UNIT_LIST_URL = doctorsBaseUrl + "/transfer/back/unitlist";//查询退回转出机构列表
    public static String TRANSFER_BACK_UPDATE_URL = doctorsBaseUrl + "/transfer/back/update";//退回转出更新
    public static String TRANSFER_BACK_LIST_URL = doctorsBaseUrl + "/transfer/back/transferlist/v2";//查询退回转出记录列表
    public static String TRANSFER_BACK_DOCTOR_INFO_URL = doctorsBaseUrl + "/transfer/doctor/back/transferinfo";//查询接收记录详情
    public static String TRANSFER_BACK_CANCEL_URL = doctorsBaseUrl + "/transfer/back/cancel";//接收取消
    public static String TRANSFER_BACK_RECEIVE_URL = doctorsBaseUrl + "/transfer/back/receive";//接收跨级转出退回
    public static String TRANSFER_BACK_RECEIVE_LIST_URL = doctorsBaseUrl + "/transfer/back/receivelist/v2";//查询跨级接收记录列表
    /**
     * Like the other token endpoint, it attaches to the host root and is rewritten together with
     * the bases.
     */
    public static String UPDATE_JWT_TOKEN_URL = "https://region-one.clinic.example/update/userName/jwtToken"; //更新JWT参数
    public static String ERROR_COMMIT_URL = "https://region-one.clinic.example/data/error/commit";//错误数据提交
    public static String CONTAINS_PLAN_URL = doctorsBaseUrl + "/execution/getservice/containsplan"; //获取随访计划
    public static String ADD_PLAN_URL = doctorsBaseUrl + "/execution/addplan"; //新增随访计划
    public static String UPDATE_PLAN_URL = doctorsBaseUrl + "/execution/updateplan"; //更新取消随访计划
    public static String DELETE_PLAN_URL = doctorsBaseUrl + "/execution/deleteplan"; //删除随访计划
    public static String RECENT_PLAN_URL = doctorsBaseUrl + "/execution/getRecentPlan"; //获取近期随访计划
    public static String FOCUS_GROUPS_URL = "https://region-one.clinic.example/execution/focus/getgroups"; //重点人群参数选择
    public static String TERMINATION_TYPE_URL = doctorsBaseUrl + "/getTerminationType"; //终止签约参数
    public static String GLUCOSE_URL = doctorsBaseUrl + "/glucose/geturl"; //血糖阈值
    public static String PRESSURE_URL = doctorsBaseUrl + "/pressure/geturl"; //血压阈值
    public static String READABLE_TYPE_URL = "https://region-one.clinic.example/parameters/readable/type"; //state_Name
    public static String SIGN_EVALUATE_URL = doctorsBaseUrl + "/sign/evaluate"; //签约时做综合评估
    public static String SERVICE_EVALUATE_URL = doctorsBaseUrl + "/service/evaluate"; //随访任务评估
    public static String SIGN_RENEWABLE_URL = doctorsBaseUrl + "/sign/renewable"; //待续约列表
    public static String PRESSURE_COMMIT_URL = doctorsBaseUrl + "/pressure/commit"; //血压阈值提交
    public static String GLUCOSE_COMMIT_URL = doctorsBaseUrl + "/glucose/commit"; //血糖阈值提交
    public static String DATA_STATISTICS_URL = "https://region-one.clinic.example/data/statistics"; //首页数据显示
    public static String SIGN_MULTI_RESIDENT_URL = doctorsBaseUrl + "/sign/multiResident" ;   //新增多个签约居民
    public static String SIGNATURE_UPLOAD_URL = doctorsBaseUrl + "/signature/upload"; //上传手写签名
    public static String UPDATE_PASSWORD_URL  =  "https://region-one.clinic.example/updatePassword"; //修改密码
    public static String UPDATE_PHONE_URL = "https://region-one.clinic.example/updatePhoneNo"; //保存修改手机号

    /**
     * The three resident-group endpoints hang off the host root.
     */
    public static String ADD_RESIDENT_GROUPS_URL = "https://region-one.clinic.example/resident/groups/addResidentGroups"; // 新增分组
    public static String RESIDENT_GROUP_LIST_URL = "https://region-one.clinic.example/resident/groups/getResidentList"; // 分组列表
    public static String CHECK_GROUPS_URL = "https://region-one.clinic.example/resident/groups/checkGroups"; // 已有分组

    public static String CAROUSEL_URL = doctorsBaseUrl + "/main/carousel"; //中间轮播图

    /**
     * The sign-application endpoints also hang off the host root and are the last fields
     * setCommonUrls rewrites.
     */
    public static String SIGN_APPLY_RECORD_URL = "https://region-one.clinic.example/apply/sign/getSignApplyRecord"; //获取签约申请记录
    public static String APPLY_INFO_URL = "https://region-one.clinic.example/apply/sign/info/getApplyInfo"; //获取申请详细信息
    public static String AGREE_REJECT_URL = "https://region-one.clinic.example/apply/sign/info/agreeAndReject"; //拒绝和同意申请功能

    //专属分类标签
    public static final String[] CATEGORY_LABELS = {"老年人","孕产妇","儿童","高血压","糖尿病","重性精神障碍"};

    //编码前缀
    public static String CODE_PREFIX_44 = "44";
    /**
     * Like CODE_PREFIX_44, a mutable string that neither region initializer changes.
     */
    public static String CODE_PREFIX_53 = "53";

    //数据收集首页项目顺序的对应key
    public static String RESIDENT_INFO_KEY = "residentInfo";
    /**
     * These keys, like PROJECT_CODE below, are mutable but are not touched by either region
     * initializer.
     */
    public static String MENTAL_DISEASE_INFO_KEY = "mentalDiseaseInfo";
    public static String ANTENATAL_CARE_ONE_KEY = "antenatalCareOne";
    public static String TUBERCULOSIS_VISIT_KEY = "tuberculosisVisit";

    /**
     * 项目代码
     */
    public static String PROJECT_CODE = "YUN_NAN_YU_XI";

    /**
     * Points every region-dependent endpoint at the first region's hosts, the same hosts the field
     * initializers use. The doctor-service step and the record-service step write disjoint sets of
     * fields, so their order does not matter.
     */
    public static void initYunNanUrls(){
        String yunNanUrl = "https://region-one.clinic.example";
        setYunNanUrl(yunNanUrl);
        // The record service uses one host for its API and a separate host for file uploads.
        String yunNanPhlUrl = "https://records.clinic.example";
        String yunNanPhlFileUrl = "https://files.records.clinic.example";
        setPhlUrls(yunNanPhlUrl, yunNanPhlFileUrl);
    }

    /**
     * Same two steps as initYunNanUrls, using the second region's hosts. Both initializers write
     * the same fields, so whichever runs last decides the active region.
     */
    public static void initGuangDongUrls(){
        String guangDongUrl = "https://region-two.clinic.example";
        setGuangDongUrl(guangDongUrl);
        String guangDongPhlUrl =  "https://records-two.clinic.example";
        String guangDongPhlFileUrl = "https://files-two.records.clinic.example";
        setPhlUrls(guangDongPhlUrl, guangDongPhlFileUrl);
    }

    /**
     * 设置云南URL地址
     */
    private static void setYunNanUrl(String url){
        // The two region wrappers differ only in their log line; both hand the host to
        // setCommonUrls unchanged.
        AppLog.verbose("setYunNanURL：\n" + url);
        setCommonUrls(url);
    }

    private static void setGuangDongUrl(String url){
        AppLog.verbose("setGuangDongURL：\n" + url);
        setCommonUrls(url);
    }

    /**
     * Rebuilds each mutable doctor-service URL field from one host string, either directly or
     * through the two bases. The host must not end in a slash, because every path is appended with
     * a leading one; a trailing slash would give a double slash before the doctor segment.
     */
    private static void setCommonUrls(String url){
        AppLog.verbose("setCommonalityURL：\n" + url);
        // The bases are assigned first because the lines below read them. Moving these assignments
        // down would leave the earlier derived URLs on the previous host.
        doctorsBaseUrl = url + "/doctors";
        familyDoctorBaseUrl = url + "/familydoctor";
        appUpdateUrl = url + "/app/check/update";
        // These endpoints, and the other url-based ones below, attach to the host itself rather
        // than to a base.
        UPDATE_JWT_TOKEN_URL = url + "/update/userName/jwtToken";
        UPDATE_USERNAME_TOKEN_URL = url + "/update/userName/token/v2";
        SIGN_STATE_URL = url + "/parameters/sign/state";
        // Worked example: for host H, doctorsBaseUrl is H/doctors, so this field becomes
        // H/doctors/sign/list/v4.
        SIGN_LIST_URL = doctorsBaseUrl + "/sign/list/v4";
        FIND_FAMILY_PEOPLE_URL = doctorsBaseUrl + "/findFamilyPeople/v2";
        FIND_FAMILY_PEOPLE_INFO_URL = doctorsBaseUrl + "/findFamilyPeopleinfo";
        CREATE_FAMILY_URL = doctorsBaseUrl + "/createFamily";
        ADD_FAMILY_URL = doctorsBaseUrl + "/addFamily/v2";
        NOTIFY_URL = doctorsBaseUrl + "/notify/v2";
        // Unlike the literal default, this value is derived from the base, but the resulting
        // string is identical.
        CATEGORY_URL = doctorsBaseUrl + "/parameters/category/v2";
        NEWS_URL = url + "/doctors/parameters/news/v2";
        REGION_SELECT_URL = url + "/region/select";
        CERTIFICATE_TYPE_URL = url + "/parameters/certificate/type";
        SERVICE_PACKAGE_URL = doctorsBaseUrl + "/service/package/v3";
        ORGAN_TEAM_URL = url + "/organnization/doctor/team";
        ADD_RESIDENTS_URL = doctorsBaseUrl + "/add/residents/v3";
        DISABILITY_OPTIONS_URL = url + "/disability/options/v2";
        UPDATE_PEOPLE_INFO_URL = doctorsBaseUrl + "/updatepeopleinfo/v2";
        SIGN_REMOVE_URL = doctorsBaseUrl + "/sign/remove/v2";
        DELETE_FAMILY_PEOPLE_URL = doctorsBaseUrl + "/deletefamilypeople";
        REGISTER_CHECK_URL = doctorsBaseUrl + "/register/check/v3";
        UPDATE_SIGN_CONTRACT_URL = doctorsBaseUrl + "/updatesignthecontract/v2";
        FOCUS_GROUP_OPTIONS_URL = doctorsBaseUrl + "/focus/groups/options/v4";
        SIGN_CONFIRM_URL = doctorsBaseUrl + "/sign/confirm/v2";
        NATIONALITY_URL = url + "/parameters/nationality";
        // These two read familyDoctorBaseUrl, which was set at the top of this method.
        SEND_VALIDATE_CODE_V2_URL = familyDoctorBaseUrl + "/sendvalidatecode/v2";
        SEND_VALIDATE_CODE_URL = familyDoctorBaseUrl + "/sendvalidatecode";
        MEDICAL_INSURANCE_URL = url + "/parameters/medicalinsurance";
        EXECUTION_SERVICE_INFO_LIST_URL = url + "/execution/service/infolist/v3";
        EXECUTION_RESIDENT_SIGN_LIST_URL = url + "/execution/resident/signlist/v4";
        EXECUTION_COMMIT_URL = url + "/execution/commit/v2";
        EXECUTION_DELETE_URL = url + "/execution/delete/v3";
        GET_LIST_URL = doctorsBaseUrl + "/get/list/v2";
        TELEMEDICINE_DOC_LIST_URL = doctorsBaseUrl + "/telemedicine/get/doclist/v2";
        TELEMEDICINE_TEAM_ADD_URL = doctorsBaseUrl + "/telemedicine/team/add/v2";
        PH_COMMIT_URL = url + "/execution/ph/commit";
        ALL_PLAN_URL = doctorsBaseUrl + "/execution/getservice/allplan";
        TRANSFER_STATES_URL = doctorsBaseUrl + "/transfer/parameters/states";
        TRANSFER_PATIENT_LIST_URL = doctorsBaseUrl + "/transfer/patientlist";
        TRANSFER_UNIT_LIST_URL = doctorsBaseUrl + "/transfer/unitlist";
        TRANSFER_OUT_ADD_URL = doctorsBaseUrl + "/transfer/out/add";
        TRANSFER_DOCTOR_INFO_URL  = doctorsBaseUrl + "/transfer/doctor/transferinfo";
        TRANSFER_OUT_UPDATE_URL = doctorsBaseUrl + "/transfer/out/update";
        TRANSFER_OUT_CANCEL_URL = doctorsBaseUrl + "/transfer/out/cancel";
        TRANSFER_RECEIVE_STATE_URL = doctorsBaseUrl + "/transfer/get/receivestate";
        TRANSFER_RECEIVE_URL = doctorsBaseUrl + "/transfer/receive";
        TRANSFER_OUT_SUPERIOR_ADD_URL = doctorsBaseUrl + "/transfer/out/superior/add";
        TRANSFER_BACK_COMMIT_URL = doctorsBaseUrl + "/transfer/back/commit";
        TRANSFER_BACK_UNIT_LIST_URL = doctorsBaseUrl + "/transfer/back/unitlist";
        TRANSFER_BACK_UPDATE_URL = doctorsBaseUrl + "/transfer/back/update";
        TRANSFER_BACK_DOCTOR_INFO_URL  =doctorsBaseUrl + "/transfer/doctor/back/transferinfo";
        TRANSFER_BACK_CANCEL_URL = doctorsBaseUrl + "/transfer/back/cancel";
        TRANSFER_BACK_RECEIVE_URL = doctorsBaseUrl + "/transfer/back/receive";
        ERROR_COMMIT_URL = url + "/data/error/commit";
        RECENT_PLAN_URL = doctorsBaseUrl + "/execution/getRecentPlan";
        FOCUS_GROUPS_URL = url + "/execution/focus/getgroups";
        TERMINATION_TYPE_URL = doctorsBaseUrl + "/getTerminationType";
        CONTAINS_PLAN_URL = doctorsBaseUrl + "/execution/getservice/containsplan";
        ADD_PLAN_URL = doctorsBaseUrl + "/execution/addplan";
        UPDATE_PLAN_URL = doctorsBaseUrl + "/execution/updateplan";
        DELETE_PLAN_URL = doctorsBaseUrl + "/execution/deleteplan";
        GLUCOSE_URL = doctorsBaseUrl + "/glucose/geturl";
        PRESSURE_URL= doctorsBaseUrl + "/pressure/geturl";
        DATA_STATISTICS_URL = url + "/data/statistics";
        SIGN_RENEWABLE_URL = doctorsBaseUrl + "/sign/renewable";
        PRESSURE_COMMIT_URL = doctorsBaseUrl + "/pressure/commit";
        GLUCOSE_COMMIT_URL = doctorsBaseUrl + "/glucose/commit";
        SIGN_MULTI_RESIDENT_URL = doctorsBaseUrl + "/sign/multiResident";
        READABLE_TYPE_URL = url + "/parameters/readable/type";
        SIGN_EVALUATE_URL = doctorsBaseUrl + "/sign/evaluate";
        SERVICE_EVALUATE_URL = doctorsBaseUrl + "/service/evaluate";
        UPDATE_PASSWORD_URL = url + "/updatePassword";
        UPDATE_PHONE_URL = url + "/updatePhoneNo";
        // personInfoUrl and teamInfoUrl are rebuilt here as well; both live under the doctor login
        // path on the host.
        personInfoUrl =  url + "/doctors/login/GetPersonInfo";
        ADD_RESIDENT_GROUPS_URL = url + "/resident/groups/addResidentGroups";
        RESIDENT_GROUP_LIST_URL = url + "/resident/groups/getResidentList";
        CHECK_GROUPS_URL = url + "/resident/groups/checkGroups";
        SIGNATURE_UPLOAD_URL = doctorsBaseUrl + "/signature/upload";
        CAROUSEL_URL = doctorsBaseUrl + "/main/carousel";
        teamInfoUrl =  url + "/doctors/login/GetTeamInfo";
        SIGN_VIEW_URL = doctorsBaseUrl + "/sign/view/v3";
        // Built from the host plus the family-doctor segment, which matches what
        // familyDoctorBaseUrl would produce.
        UPLOAD_IMAGE_URL = url + "/familydoctor/uploadimage/v3";
        EXECUTION_INFO_URL = url + "/execution/service/executioninfo/v3";
        TRANSFER_LIST_URL = doctorsBaseUrl + "/transfer/transferlist/v2";
        TRANSFER_RECEIVE_LIST_URL = doctorsBaseUrl + "/transfer/receivelist/v2";
        TRANSFER_BACK_LIST_URL = doctorsBaseUrl + "/transfer/back/transferlist/v2";
        TRANSFER_BACK_RECEIVE_LIST_URL = doctorsBaseUrl + "/transfer/back/receivelist/v2";;
        SIGN_RESIDENTS_URL = doctorsBaseUrl + "/sign/residents/v5";
        SIGN_APPLY_RECORD_URL = url + "/apply/sign/getSignApplyRecord";
        APPLY_INFO_URL = url + "/apply/sign/info/getApplyInfo";
        AGREE_REJECT_URL = url + "/apply/sign/info/agreeAndReject";
    }

    /**
     * Rebuilds the ten record-service endpoints declared after it. Every field takes the API host
     * except the upload endpoint, which takes the file host; passing the same string for both puts
     * uploads on the API host.
     */
    private static void setPhlUrls(String url, String fileUrl){
        //数据收集
        VISIT_URL = url + "/api/visit";
        HYPERTENSIVE_URLS_URL = url + "/api/hypertensive/getUrls";
        HYPERTENSIVE_VISIT_RECORD_URL = url + "/api/hypertensive/queryVisitRecordByDocotor";
        INVALID_FORMS_URL = url + "/api/invalidForms";
        FILE_UPLOAD_URL = fileUrl + "/api/upload";
        UPDATE_NEXT_VISIT_DATE_URL = url + "/api/hypertensivePatientsService/updateNextVisitDate";
        URLS_URL = url + "/api/getUrls";
        VISIT_RECORD_LIST_URL = url + "/api/visitRecord/list";
        RESIDENT_INFO_URL = url + "/api/residentInfo";
        PLAN_VISIT_RECORD_PAGE_URL = url + "/api/planVisitRecord/findPage";
    }

    /**
     * These defaults are assigned during class initialization, which finishes before any static
     * method of the class can run. A region initializer therefore always overwrites them, even
     * though they are declared after the methods.
     */
    public static String VISIT_URL = "https://records.clinic.example/api/visit"; // 公共卫生
    public static String HYPERTENSIVE_URLS_URL = "https://records.clinic.example/api/hypertensive/getUrls";// 获取随访页面url地址等
    public static String URLS_URL = "https://records.clinic.example/api/getUrls";// 获取随访页面url地址等
    public static String HYPERTENSIVE_VISIT_RECORD_URL = "https://records.clinic.example/api/hypertensive/queryVisitRecordByDocotor";// 随访记录
    public static String VISIT_RECORD_LIST_URL = "https://records.clinic.example/api/visitRecord/list";// 通用获取随访记录
    public static String INVALID_FORMS_URL = "https://records.clinic.example/api/invalidForms";// 作废随访记录
    /**
     * This is the only field here on the separate file host.
     */
    public static String FILE_UPLOAD_URL ="https://files.records.clinic.example/api/upload";// 文件上传接口
    public static String UPDATE_NEXT_VISIT_DATE_URL = "https://records.clinic.example/api/hypertensivePatientsService/updateNextVisitDate";// 修改下次随访时间
    public static String RESIDENT_INFO_URL = "https://records.clinic.example/api/residentInfo";// 居民信息
    public static String PLAN_VISIT_RECORD_PAGE_URL = "https://records.clinic.example/api/planVisitRecord/findPage";// 计划及随访记录分页查询

}
