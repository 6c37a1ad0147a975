/*
 * Saves Bitmaps as PNG files and decodes image files into downsampled Bitmaps. Both save methods
 * write only when external storage reports MEDIA_MOUNTED, and otherwise do nothing silently. On a
 * write exception they delete the partly written file. The decode methods first read just the
 * image bounds, derive an inSampleSize from them, and then decode again at that sample size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools {
    /**
     * 保存Bitmap到磁盘
     * */
    public static void saveBitmap(Bitmap bp, String filePath,String fileName) {
        if (isExternalStorageMounted()) {
            File file = new File(filePath, fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so compress ignores the quality argument and the file keeps
                // full quality.
                if (bp != null && bp.compress(Bitmap.CompressFormat.PNG, 5, fos)) {
                    fos.flush();
                }
            } catch (Exception e) {
                // An exception during the stream or compress step removes the file so no truncated
                // image is left behind. A compress call that merely returns false leaves the file
                // in place.
                file.delete();
                e.printStackTrace();
            }finally{
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	public static void savePhotoToSdCard(Bitmap photoBitmap,
			String path) {
		if (isExternalStorageMounted()) {
            // This takes one full path instead of a directory and a name, but otherwise works like
            // saveBitmap.
            File file = new File(path);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (photoBitmap != null && photoBitmap.compress(Bitmap.CompressFormat.PNG, 5, fos)) {
                    fos.flush();
                }
            } catch (Exception e) {
            	Log.i("ImageTools", "ImageTools类_savePhotoToSDCard方法：报错了呀");
                file.delete();
                e.printStackTrace();
            }finally{
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}
    /**
     * 外部存储是否挂载
     * */
    public static boolean  isExternalStorageMounted() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return sdCardExist;
    }

    /**
     * 压缩文件生成指定大小的bitmap
     *
     * @param path 图片路径
     * @return 缩放后的bitmap, 失败时为null
     */
    public final static Bitmap decodeScaledBitmap(String path, int newW, int newH) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 设置为true,则解码器不会返回解码图片,但会获取图片信息(如图片大小)
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(path, opts);
            // opts.outWidth 表示图片宽度
            // opts.outHeight 表示图片高度
            int imageWidth;
            int imageHeight;

            float scaleW = 0.0f;
            float scaleH = 0.0f;
            // The scale factors stay 0 when the image already fits within newW by newH. That gives
            // inSampleSize 0, which BitmapFactory treats as 1.
            if (opts.outWidth > newW || opts.outHeight > newH) {

                imageWidth = opts.outWidth;
                imageHeight = opts.outHeight;
                // 计算出取样率
                scaleW = (float) imageWidth / newW;
                scaleH = (float) imageHeight / newH;

            }
            opts.inJustDecodeBounds = false;
            // The larger ratio is taken and truncated to an int. For example, a 4000 by 3000 image
            // with a 1000 by 1000 target gives ratios 4 and 3, so the sample size is 4 and the
            // decode is 1000 by 750.
            opts.inSampleSize = (int) Math.max(scaleW, scaleH);

            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
            // createBitmap makes a second bitmap from the decoded one. If decoding failed, the
            // null from get() raises an exception, which is caught and turned into a null return.
            Bitmap bitmap = Bitmap.createBitmap(weak.get(), 0, 0, weak.get().getWidth(), weak.get().getHeight(), null, true);
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static Bitmap decodeSampledBitmap(String url) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, opts);

        opts.inJustDecodeBounds = false;
        int w = opts.outWidth;
        int h = opts.outHeight;

        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Only one dimension sets the factor: a landscape image measures its width against 480 and
        // a portrait image its height against 800, so 1920 by 1080 gives 1920/480 = 4. A square
        // image matches neither branch and is decoded at full size.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (opts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (opts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        opts.inSampleSize = be;// 设置缩放比例
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        opts.inPurgeable = true;// 同时设置才会有效
        opts.inInputShareable = true;// 当系统内存不足时可以回收

        return BitmapFactory.decodeFile(url, opts);
    }
	
}
