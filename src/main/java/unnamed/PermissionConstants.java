/*
 * Holds the custom permission name for receiving messages, nested in a doctor-side holder class.
 */
package unnamed;

/**
 * 权限常量
 */
public final class PermissionConstants {
    public static final class DocPermissions {
        public static final String RECEIVE_MSG_PERMISSION = "com.ixrerix.familydoctor.doc.permission.RECEIVE_MSG";
    }
}
