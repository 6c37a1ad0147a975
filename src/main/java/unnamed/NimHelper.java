/*
 * Holds one shared instance; init only writes a log line saying whether observers are registered
 * or unregistered.
 */
package unnamed;

/**
 * 云信全局观察者（广播消息、登录数据同步）的注册入口。
 * 云信替身不推送任何事件，没有可注册的观察者，这里只记录一次注册请求。
 */
public class NimHelper {
    private static final NimHelper INSTANCE = new NimHelper();

    public static NimHelper getInstance() {
        return INSTANCE;
    }

    public void init(boolean register) {
        AppLog.info("云信全局观察者" + (register ? "注册" : "注销"));
    }
}
