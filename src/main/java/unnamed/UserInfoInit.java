/*
 * init only writes a log line and sets up no user profile provider.
 */
package unnamed;

/**
 * 云信用户资料提供者的设置。云信替身不显示用户资料，没有可设置的提供者。
 */
public class UserInfoInit {

    public static void init() {
        AppLog.info("云信用户资料提供者：替身不显示用户资料");
    }
}
