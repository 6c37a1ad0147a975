/*
 * Shrinks and fades gallery items by their distance from the centre: full size at fraction 0,
 * scale 0.8 and alpha 0.5 at ±1.
 */
package unnamed;

import android.view.View;

import com.ixrerix.familydoctor.doc.widget.gallery.GalleryLayoutManager;

/**
 * 画廊条目变换：居中的条目原大，越偏离中心越小、越透明
 */
public class GalleryItemTransformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        float scale = 1 - 0.2f * Math.abs(fraction);
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setAlpha(1 - 0.5f * Math.abs(fraction));
    }
}
