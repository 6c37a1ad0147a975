package unnamed;

import android.view.View;

/**
 * 图片网格中点击第 position 张
 */
public interface OnPhotoClickListener {
    void onItemClick(View view, int position);
}
