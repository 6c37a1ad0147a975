/*
 * Decides by file extension alone, ignoring case and file contents.
 */
package unnamed;

import java.util.Locale;

/**
 * 判断图片格式是否支持上传：jpg、jpeg、png、bmp
 */
public class ImageFormatChecker {

    public static boolean isSupportedFormat(String path) {
        if (path == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of device language, so ".JPG" matches.
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".bmp");
    }
}
