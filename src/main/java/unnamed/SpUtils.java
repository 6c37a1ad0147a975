/*
 * Stores and reads simple values in one private SharedPreferences file named by FILE_NAME. Writes
 * choose the editor method by the runtime type of the value, and reads choose it by the type of
 * the default value. Every write goes through EditorCompat, which uses apply() when it can be
 * found by reflection and falls back to commit(). The two-argument shortcuts use the static
 * context, which must be set before they are called.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * -- SharedPreferences
 */
public class SpUtils {
    /**
     * Every method reads and writes this same file, so clearConfig wipes all keys written through
     * this class.
     */
    public static final String FILE_NAME = "congif";
    /**
     * The context used by putDefaultConfig and get; if it is still null, those calls throw
     * NullPointerException.
     */
    public static Context context;

    /**
     * The constructor is public, but it always throws, so the class is only used through its
     * static methods.
     */
    public SpUtils() {
        /* cannot be instantiated **/
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 默认存储方法
     *
     * @param key
     * @param object
     */
    public static boolean putDefaultConfig(String key, Object object) {
        return putConfig(context, key, object);
    }

    /**
     * 存储方法
     *
     * @param context 上下文
     * @param key     存储的key值
     * @param object  存储的值
     * @return true 存储成功false 存储失败
     */
    public static boolean putConfig(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A value of any other type is stored as its toString() text, so it can only be read back
        // as a String; a null object fails every instanceof check and throws in toString.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        // With apply() the true result only means the write was queued, not that it reached disk.
        return EditorCompat.commitCompat(editor);
    }

    /**
     * 默认获取方法
     *
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(String key, Object defaultObject) {
        return getConfigValue(context, key, defaultObject);
    }

    /**
     * 获取保存的数据
     *
     * @param context       上下文
     * @param key           存储的key值
     * @param defaultObject 默认值
     * @return 返回存储的值
     */
    public static Object getConfigValue(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default decides which getter runs; for example, a Long default calls getLong. If the
        // stored value has a different type, SharedPreferences throws ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // A null default, or one of another type such as Double, returns null without touching
            // the file.
            return null;
        }

    }

    /**
     * 删除key值对应的存储值
     *
     * @param context 上下文
     * @param key     存储的key值
     * @return 返回true删除成功，返回false删除失败
     */
    public static boolean removeConfig(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is not present still commits and is not reported as a failure.
        editor.remove(key);
        return EditorCompat.commitCompat(editor);
    }

    /**
     * 删除所有存储的值
     *
     * @param context 上下文
     * @return 返回true删除成功，返回false删除失败
     */
    public static boolean clearConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        return EditorCompat.commitCompat(editor);
    }

    /**
     * 判断是否包含key值
     *
     * @param context 上下文
     * @param key     存储的key值
     * @return 返回true包含key值，返回false不包含key值
     */
    public static boolean containsConfig(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 获取所有存储的值
     *
     * @param context 上下文
     * @return 返回此文件中所有已存储的值
     */
    public static Map<String, ?> getAllConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The returned map holds whatever types were stored, including the toString text written
        // for other types.
        return sp.getAll();
    }

    /**
     * 高编译版本，使用editor的apply()方法(即异步)，低版本编译则使用commit()方法（即同步），
     * 以下是封装函数，有SharedPreferences存储数据的项目，都需要自己对编译版本作出适配，在此都可以使用EditorCompat类中的commitCompat(editor)方法提交数据,
     */
    static class EditorCompat {

        /**
         * 获取匹配的apply()方法,如果是高版本，则可以获取到这个方法，否则就是找不到此方法。
         */
        private static final Method applyMethod = findApplyMethod(); // 类加载时查找一次，
        // 而不用每次提交都找一遍。

        private EditorCompat() {

        }


        /**
         * This runs once, when the nested class is loaded, so the lookup cost is paid a single
         * time; null means apply() is absent and commit() will be used.
         */
        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null; // 返回null时，提交会改用commit()
        }

        /**
         * 提交editor编辑器数据的时候，使用此方法提交。
         *
         * @param editor
         * @return
         */
        public static boolean commitCompat(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply() writes in the background and returns nothing, so true is returned
                    // without knowing whether the disk write succeeds.
                    applyMethod.invoke(editor);
                    return true;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // This is reached when apply() is missing or its reflective call threw; commit()
            // writes synchronously and returns whether it succeeded.
            return editor.commit(); // 低编译版本使用同步方法
        }
    }

}
