/*
 * Persists task data in two places. Strings and longs go into the private "task_data"
 * SharedPreferences, and objects go one file per key under files/task using Java serialization.
 * Object reads and writes are synchronized on the singleton, so a write and a read of the same
 * file never interleave within the process.
 */
package com.fennenor.traffic.fever.racing.task.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The task system's store, kept across starts: texts and numbers in preferences, objects as
 * serialized files (files/task/<key>). Every query reads the store, so each caller gets its own
 * copy of an object.
 */
public class TaskBaseDataImpl {
    private static final TaskBaseDataImpl instance = new TaskBaseDataImpl();

    private TaskBaseDataImpl() {
    }

    public static TaskBaseDataImpl getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppStart.mApp.getSharedPreferences("task_data", Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        // apply() writes to disk in the background; a query right after still sees the new value
        // from the in-memory preferences.
        prefs().edit().putString(key, value).apply();
    }

    public String queryData(String key) {
        return prefs().getString(key, null);
    }

    public void saveLongData(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * 0 when absent.
     */
    public long queryLongData(String key) {
        return prefs().getLong(key, 0L);
    }

    /**
     * null removes the object.
     */
    public synchronized void saveObject(String key, Object value) {
        File file = file(key);
        if (value == null) {
            file.delete();
            return;
        }
        // The value and everything it references must be Serializable. A failure is only logged
        // and can leave a partly written file, which a later queryObject reports as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * null when absent or unreadable.
     */
    public synchronized Object queryObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }

    private File file(String key) {
        File dir = new File(AppStart.mApp.getFilesDir(), "task");
        // mkdirs runs on every access, so the folder exists even after it has been removed. The
        // key is used unchanged as the file name.
        dir.mkdirs();
        return new File(dir, key);
    }
}
