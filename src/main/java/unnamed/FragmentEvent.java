package unnamed;

/**
 * 文件选择各页面之间的选中变化事件
 */
public class FragmentEvent {
}
