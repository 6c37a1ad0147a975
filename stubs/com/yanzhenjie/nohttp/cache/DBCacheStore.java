// Stands in for NoHttp's DBCacheStore: keeps the last good response body per cache key, as files in the app's cache dir.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

import com.yanzhenjie.nohttp.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DBCacheStore {

    private final File directory;
    private boolean enable = true;

    public DBCacheStore(Context context) {
        directory = new File(context.getCacheDir(), "NoHttpCache");
    }

    public DBCacheStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public byte[] get(String key) {
        File file = file(key);
        if (!enable || !file.isFile()) return null;
        byte[] body = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(body);
            return body;
        } catch (IOException e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Only the body is stored, with no headers or expiry time, while NoHttp's own cache store
     * keeps the response headers and expiry with each entry.
     */
    public void replace(String key, byte[] body) {
        if (!enable || !(directory.isDirectory() || directory.mkdirs())) return;
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(body);
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    private File file(String key) {
        return new File(directory, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
