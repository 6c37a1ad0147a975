/*
 * Static helpers that add, remove, list and search FileInfo entries in the list reached through
 * MainFragmentActivity.fileHolder, so that holder must exist before any call; insertFile does no
 * duplicate check.
 */
package unnamed;

import android.text.TextUtils;

import com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;

import java.util.List;

public class FileRepository {

    public static void insertFile(FileInfo fileInfo) {
        MainFragmentActivity.fileHolder.getFileList().add(fileInfo);
    }

    public static void deleteFile(FileInfo fileInfo) {
        // remove(Object) drops only the first entry equal to fileInfo; only when nothing matched
        // does the loop below remove every entry with the same non-empty filePath.
        if (MainFragmentActivity.fileHolder.getFileList().remove(fileInfo))
            return;

        for (int i = 0; i < MainFragmentActivity.fileHolder.getFileList().size(); i++) {

            FileInfo temp = MainFragmentActivity.fileHolder.getFileList().get(i);

            if (TextUtils.isEmpty(temp.filePath) || TextUtils.isEmpty(fileInfo.filePath))
                continue;

            if (temp.filePath.equals(fileInfo.filePath)) {
                MainFragmentActivity.fileHolder.getFileList().remove(i);
                // Removal shifts later entries left, so stepping back keeps the next entry from
                // being skipped.
                i--;
            }
        }
    }

    public static List<FileInfo> queryAll() {
        return MainFragmentActivity.fileHolder.getFileList();
    }

    public static void deleteAll1() {
        MainFragmentActivity.fileHolder.getFileList().clear();
    }

    public static void updateFile(FileInfo fileInfo) {
    }


    /**
     * Exact, case-sensitive name match; a null or empty fileName never matches, so the result is
     * false.
     */
    public static boolean isContain(String fileName) {
        List<FileInfo> temp = MainFragmentActivity.fileHolder.getFileList();

        for (FileInfo t : temp) {
            if (TextUtils.isEmpty(t.fileName)) {
                continue;
            }

            if (TextUtils.isEmpty(fileName)) {
                continue;
            }

            if (t.fileName.equals(fileName)) {
                return true;
            }
        }
        return false;
    }
}
