/*
 * Writes a message to logcat in pieces of at most CHUNK_SIZE characters.
 */
package unnamed;

import android.util.Log;

/**
 * 日志输出到logcat，超过logcat单条长度的内容分段输出
 */
public class LogWriter {
    private static final int CHUNK_SIZE = 4000;

    public void log(int priority, String tag, String message) {
        // A 9000-character message goes out as 0-4000, 4000-8000 and 8000-9000; an empty message
        // prints nothing.
        for (int i = 0; i < message.length(); i += CHUNK_SIZE) {
            Log.println(priority, tag, message.substring(i, Math.min(message.length(), i + CHUNK_SIZE)));
        }
    }
}
