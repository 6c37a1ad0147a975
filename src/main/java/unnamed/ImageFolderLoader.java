/*
 * Groups the JPEG, PNG and GIF images listed by the media store into one ImageFolder per parent
 * directory. loadImageFolders starts an activity-scoped loader whose id is the type given to the
 * constructor. When the cursor arrives, handleCursor turns each row into a FileInfo and files it
 * under its folder via findOrCreateFolder. It then sorts the folders by name and passes the list
 * to the listener. Results come back through the LoaderManager callbacks, not as a return value of
 * loadImageFolders.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageFolderLoader {

    public static final int TYPE_IMAGE = 1;

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID,
    };
    private FragmentActivity activity;
    private int type = TYPE_IMAGE;

    public ImageFolderLoader(FragmentActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void loadImageFolders(final OnFoldersLoadedListener listener) {

        LoaderManager lm = activity.getSupportLoaderManager();
        // With initLoader, a loader already registered under this id is reused instead of being
        // created again.
        lm.initLoader(type, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int _type, Bundle args) {
                // Only TYPE_IMAGE builds a query; any other id gets no loader.
                if (_type == TYPE_IMAGE) {
                    CursorLoader cursorLoader = new CursorLoader(
                            activity,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            PROJECTION,
                            null,
                            null,
                            null
                    );
                    // Three OR-ed placeholders, filled in order by the three MIME types below.
                    cursorLoader.setSelection(
                            MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?"
                    );
                    cursorLoader.setSelectionArgs(
                            new String[]{"image/jpeg", "image/png", "image/gif"}
                    );
                    // PROJECTION[2] is DATE_ADDED, so rows come newest first, and because rows are
                    // appended in that order each folder's images also stay newest first.
                    cursorLoader.setSortOrder(PROJECTION[2] + " " + "DESC");
                    return cursorLoader;
                } else {
                    return null;
                }
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                handleCursor(loader, cursor);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }

            public void handleCursor(Loader<Cursor> loader, Cursor cursor) {
                try {
                    List<ImageFolder> data = new ArrayList<>();

                    // A null cursor returns without calling the listener, while an empty cursor
                    // still delivers the empty list.
                    if (cursor == null) {
                        return;
                    }
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String imagePath = cursor.getString(
                                    cursor.getColumnIndexOrThrow(PROJECTION[0])
                            );
                            // Rows with no path, or whose file is gone from disk, are skipped; in
                            // a do-while, continue jumps to moveToNext, so the loop still
                            // advances.
                            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                                continue;
                            }
                            File file = new File(imagePath);
                            FileInfo fileInfo = FileInfoFactory.createFileInfo(file);
                            ImageFolder folder = findOrCreateFolder(imagePath, data);
                            folder.getImages().add(fileInfo);
                        } while (cursor.moveToNext());

                        Collections.sort(data, new FolderNameComparator());

                        listener.onFoldersLoaded(data);
                    } else {//空数据文件夹
                        listener.onFoldersLoaded(data);
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown by the listener, is only printed; a
                    // failure before delivery means the listener is never called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Folders are matched by directory name alone, so /a/Camera and /b/Camera share one
     * ImageFolder whose path is the first directory seen; each row scans the folder list linearly.
     */
    private ImageFolder findOrCreateFolder(String path, List<ImageFolder> data) {
        File f = new File(path);
        File pf = f.getParentFile();
        for (ImageFolder folder : data) {
            if (folder.getName().equals(pf.getName())) {
                return folder;
            }
        }
        ImageFolder folder = new ImageFolder();
        folder.setName(pf.getName());
        folder.setPath(pf.getAbsolutePath());
        data.add(folder);
        return folder;
    }

    public static interface OnFoldersLoadedListener {
        void onFoldersLoaded(List<ImageFolder> imageFolders);
    }

    /**
     * Raw Comparator that casts both arguments to ImageFolder and orders them by name ignoring
     * case, e.g. "camera" before "Download".
     */
    public static class FolderNameComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            ImageFolder lhs1 = (ImageFolder) lhs;
            ImageFolder rhs1 = (ImageFolder) rhs;
            return compareByName(lhs1, rhs1);
        }

        public int compareByName(ImageFolder lhs, ImageFolder rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }

    }
}
