/*
 * Static helpers for the file picker. They build a FileInfo from a file's name, absolute path,
 * byte length and last-modified time, format sizes in 1024-based units, find a removable card
 * root, and test file suffixes.
 */
package unnamed;

import android.content.Context;

import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件信息：由文件生成FileInfo、文件大小格式化、SD卡路径、后缀判断
 */
public class FileInfoFactory {

    public static FileInfo createFileInfo(File file) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileName = file.getName();
        fileInfo.filePath = file.getAbsolutePath();
        fileInfo.fileSize = file.length();
        fileInfo.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
        return fileInfo;
    }

    /**
     * 字节数转成 B、KB、MB、GB
     */
    public static String formatFileSize(long size) {
        // Units step by 1024: 1536 bytes gives 1.50KB, while 500 gives 500B with no decimals.
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 可移除的SD卡根目录，没有时返回null
     */
    public static String getSdCardPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary external storage, so the first non-null entry after it is used.
        // The text from /Android/ on is cut, turning /storage/card/Android/data/app/files into
        // /storage/card.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/");
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }

    /**
     * 路径是否以其中一个后缀结尾（区分大小写）
     */
    public static boolean hasExtension(String path, String[] extensions) {
        for (String extension : extensions) {
            // The dot is added here, so extensions are passed without it. A null path never
            // matches.
            if (path != null && path.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
