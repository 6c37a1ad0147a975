/*
 * Maps Android permission strings to Chinese display names for dialogs and merges related
 * permissions under one name. Group.LOCATION holds the fine and coarse location pair.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限分组和权限的中文名称
 */
public class PermissionType {

    public static final class Group {
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * 权限转成不重复的中文名称
     */
    public static List<String> names(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            // Entries must not be null, because a switch on a null String throws
            // NullPointerException.
            switch (permission) {
                case Manifest.permission.CAMERA:
                    name = "相机";
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    name = "位置信息";
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    name = "存储空间";
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    name = "电话";
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    name = "麦克风";
                    break;
                default:
                    // Unknown permissions are shown as the raw permission string.
                    name = permission;
            }
            // Names are deduplicated in first-seen order; for example, fine plus coarse location
            // give the single entry 位置信息.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
