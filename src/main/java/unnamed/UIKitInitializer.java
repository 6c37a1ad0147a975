/*
 * init only writes a log line; it changes no UI settings.
 */
package unnamed;

/**
 * 云信UIKit的会话和联系人界面定制。云信替身不含这些界面，没有可定制的内容。
 */
public class UIKitInitializer {

    public static void init() {
        AppLog.info("云信UIKit界面定制：替身不含会话和联系人界面");
    }
}
