package unnamed;

/**
 * 云信联系人在线状态的显示文字提供者，交给 NimUIKit.setOnlineStateContentProvider。
 * 云信替身不含联系人界面，也不查询在线状态。
 */
public class OnlineStateProvider {
}
