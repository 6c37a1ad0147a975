/*
 * Holds string codes for follow-up groups, targets and a source type, plus the parameter names for
 * a resident's household and current address. The private constructor is called only for the three
 * constants. INSTANCE wraps null, so its getCode and getKey return null, while getExclusiveCode,
 * getDeathTarget, getType and getDirectCommitTarget return the same fixed strings on any instance.
 * Several static methods and fields are aliases that return another member's value.
 */
package unnamed;

/**
 * 人群类型、随访对象、重点人群选项等编码，以及居民地址的参数名
 */
public class GroupTypes {
    /**
     * instance refers to the same object as INSTANCE, not a second one.
     */
    public static final GroupTypes INSTANCE = new GroupTypes(null), instance = INSTANCE;
    /**
     * 与其他重点人群互斥的选项（一般人群）
     */
    public static final GroupTypes EXCLUSIVE = new GroupTypes("Parameter.FocusGroups.Normal");
    /**
     * 线下执行的随访对象
     */
    public static final GroupTypes UNDER_LINE = new GroupTypes("Parameter.Target.UnderLine");

    // 随访人群
    public static final String T_CH = "Parameter.GroupType.Child", T_GR = "Parameter.GroupType.Gravida",
            T_EL = "Parameter.GroupType.Elderly", T_DI = "Parameter.GroupType.Diabetes",
            T_MENTAGE = "Parameter.GroupType.MentalDisease", T_TUBER = "Parameter.GroupType.Tuberculosis",
            T_BP = "Parameter.GroupType.Hypertension";
    /**
     * Longer-named aliases; each holds the same string as the matching T_ constant.
     */
    public static final String childrenCode = T_CH, maternalCode = T_GR, elderlyCode = T_EL, diabetesCode = T_DI,
            mentalDisorderCode = T_MENTAGE, tuberculosisCode = T_TUBER, hypertensionCode = T_BP;
    /**
     * 获取随访页面地址的来源类型：宣传文章
     */
    public static final String T_PROPAGAN_ARTICLE = "Parameter.SourceType.PropaganArticle";

    private static final String DEATH_TARGET = "Parameter.Target.Death";

    private final String code;

    private GroupTypes(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the same value as getCode.
     */
    public String getKey() {
        return code;
    }

    /**
     * Gives the same result on every instance: the code wrapped by EXCLUSIVE.
     */
    public String getExclusiveCode() {
        return EXCLUSIVE.code;
    }

    /**
     * 死亡随访对象
     */
    public String getDeathTarget() {
        return DEATH_TARGET;
    }

    /**
     * Returns the same value as getDeathTarget.
     */
    public String getType() {
        return DEATH_TARGET;
    }

    /**
     * 上传照片后即完成、不再提交服务执行的随访对象
     */
    public String getDirectCommitTarget() {
        return "Parameter.Target.DirectCommit";
    }

    public static String childCode() {
        return T_CH;
    }

    public static String gravidaCode() {
        return T_GR;
    }

    public static String elderlyHealthCode() {
        return T_EL;
    }

    public static String diabetesCode() {
        return T_DI;
    }

    public static String mentalDiseaseCode() {
        return T_MENTAGE;
    }

    public static String tuberculosisCode() {
        return T_TUBER;
    }

    // 居民地址参数名：户籍地址、现住址
    public static String householdRegionIdKey() {
        return "registeredCode";
    }

    public static String householdAddressKey() {
        return "permanentAddress";
    }

    public static String presentRegionIdKey() {
        return "presentCode";
    }

    public static String presentAddressKey() {
        return "nowAddress";
    }

    /**
     * Returns the same key as householdRegionIdKey.
     */
    public static String residentIdKey() {
        return householdRegionIdKey();
    }

    public static String addressKey() {
        return householdAddressKey();
    }

    /**
     * Returns the same key as presentRegionIdKey.
     */
    public static String regionIdKey() {
        return presentRegionIdKey();
    }
}
