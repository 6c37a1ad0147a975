/*
 * Returns the app's external files directory, falling back to internal storage, and deletes files
 * or whole directory trees depth first.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 文件工具：应用存储目录、删除文件或目录
 */
public class FileUtils {

    /**
     * 应用在外部存储上的私有目录，不可用时用内部存储目录
     */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * 删除文件；是目录时连同其中内容一起删除
     *
     * @return 删除后已不存在
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // Children go first, because a directory must be empty to be deleted. Their results are
        // not checked; only the final delete decides the return value.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
