/*
 * copyAreaDatabase builds the SQLite file by parsing the CSV asset row by row into a fresh table.
 * Every lookup calls it first, so the first query on a new install creates the database. Lookups
 * open the file read-only, filter one column with a bound argument, sort by id and map the rows to
 * SelectAddressBean. On a null argument or a failed build they return an empty list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixrerix.familydoctor.doc.bean.SelectAddressBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 行政区划数据库：随安装包放在assets中（area.csv：id,parentid,name,level），首次启动时复制到应用的数据库目录（area.db）
 * 省的parentid为0，级别1省、2市、3区县、4乡镇街道、5村社区
 */
public class AreaDbHelper {
    public static final String DB_NAME = "area.db";
    public static final String ASSET_NAME = "area.csv";
    private static final String TABLE = "area";

    /**
     * 数据库不存在时从assets复制，已复制过则不再复制
     */
    public static synchronized boolean copyAreaDatabase(Context context) {
        // The existence of area.db is the only marker that the build is done. The static
        // synchronized method keeps two threads in this process from building it at once.
        File db = context.getDatabasePath(DB_NAME);
        if (db.exists()) return true;
        db.getParentFile().mkdirs();
        // Rows go into a .tmp file that is renamed only after a full import, so a partial build
        // never appears as area.db. Any leftover temp file from an earlier failure is deleted
        // first.
        File temp = new File(db.getPath() + ".tmp");
        temp.delete();
        SQLiteDatabase database = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_NAME), StandardCharsets.UTF_8))) {
            database = SQLiteDatabase.openOrCreateDatabase(temp, null);
            database.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, parentid TEXT, name TEXT, level INTEGER)");
            // These indexes match the parentid and name lookups.
            database.execSQL("CREATE INDEX area_parent ON " + TABLE + " (parentid)");
            database.execSQL("CREATE INDEX area_name ON " + TABLE + " (name)");
            // Runs all inserts in one transaction instead of committing each row.
            database.beginTransaction();
            String line = reader.readLine(); // 表头
            while ((line = reader.readLine()) != null) {
                // This is a plain comma split with no quoting, so fields cannot contain commas.
                // Rows with fewer than four fields are skipped, and extra fields are ignored.
                String[] columns = line.trim().split(",");
                if (columns.length < 4) continue;
                ContentValues values = new ContentValues();
                values.put("id", columns[0].trim());
                values.put("parentid", columns[1].trim());
                values.put("name", columns[2].trim());
                // A non-numeric level, or a duplicate id rejected by insertOrThrow on the primary
                // key, throws and abandons the whole import.
                values.put("level", Integer.parseInt(columns[3].trim()));
                database.insertOrThrow(TABLE, null, values);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
            database = null;
            // If the rename fails it returns false, and the next call tries again.
            return temp.renameTo(db);
        } catch (Exception e) {
            AppLog.error("复制地区数据库失败：" + e.getMessage());
            if (database != null) database.close();
            // The temp file is removed so the next call starts clean.
            temp.delete();
            return false;
        }
    }

    /**
     * 按名称查找（同名地区可能有多个）
     */
    public static List<SelectAddressBean> findByName(Context context, String name) {
        return query(context, "name = ?", name);
    }

    /**
     * 按编码查找，没有返回null
     */
    public static SelectAddressBean findById(Context context, String id) {
        List<SelectAddressBean> list = query(context, "id = ?", id);
        // Ids are the primary key, so at most one row matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 下一级地区，parentId为"0"时是全部省份
     */
    public static List<SelectAddressBean> findByParentId(Context context, String parentId) {
        return query(context, "parentid = ?", parentId);
    }

    private static List<SelectAddressBean> query(Context context, String where, String arg) {
        List<SelectAddressBean> list = new ArrayList<>();
        // A null argument returns an empty list without touching the database.
        if (arg == null || !copyAreaDatabase(context)) return list;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The column indexes read below follow this projection: 0 id, 1 parentid, 2 name, 3 level.
        try (Cursor cursor = database.query(TABLE, new String[]{"id", "parentid", "name", "level"}, where, new String[]{arg}, null, null, "id")) {
            while (cursor.moveToNext()) {
                SelectAddressBean bean = new SelectAddressBean(cursor.getString(2), false, cursor.getInt(3));
                bean.id = cursor.getString(0);
                bean.parentid = cursor.getString(1);
                list.add(bean);
            }
        } finally {
            // Each query opens and closes its own read-only connection.
            database.close();
        }
        return list;
    }
}
