/*
 * Callbacks from the image picker panel; each button callback receives the tag of the panel that
 * raised it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 选择图片面板的按钮：拍照、从相册选、查看大图、删除，以及选好后的图片列表
 */
public interface OnSelectListener {
    void dataListener(int requestCode, ArrayList<String> list);

    void onCameraClick(String tag);

    void onSelectClick(String tag);

    void onCheckClick(String tag);

    /**
     * Empty by default, so only panels that offer deletion need to override it.
     */
    default void delectClick(String tag) {
    }
}
