/*
 * Callback for saving a device filter, given the chosen MAC address.
 */
package unnamed;

/**
 * 蓝牙设备过滤设置保存，参数为设备MAC地址（空表示不过滤）
 */
public interface FilterSettingListener {
    void onSave(String address);
}
