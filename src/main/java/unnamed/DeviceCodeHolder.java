package unnamed;

/**
 * 证件识别 SDK 的开发码
 */
public class DeviceCodeHolder {
    public static final String devcode = "YOUR_KERNAL_DEVCODE";
}
