/*
 * Backs up and restores the launcher's default shared preferences through one file. Saving copies
 * every entry into a plain HashMap and serializes it with Java object serialization. Loading reads
 * that map back, wipes the current settings and writes each entry again through the typed
 * SharedPreferences putter that matches its runtime class. Both methods report success as a
 * boolean and log the exception instead of throwing it.
 */
package com.zalvevan.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvevan.launcher.settings.SettingsProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Saves all launcher settings (the default shared preferences) to a file and loads them back,
 * each value with its own type.
 */
public class BackupUtils {
    private static final String TAG = "BackupUtils";

    /**
     * Writes every setting as a serialized HashMap, creating the file's folders first. Returns
     * false when the file cannot be written.
     */
    public static boolean saveSharedPreferencesToFile(File file, Context context) {
        // The entries are copied into a HashMap because the map is the object that gets
        // serialized, and HashMap is Serializable.
        HashMap<String, Object> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : SettingsProvider.get(context).getAll().entrySet()) {
            Object value = entry.getValue();
            // String sets may come as a set type that is not serializable.
            values.put(entry.getKey(), value instanceof Set
                    ? new HashSet<>((Set<?>) value) : value);
        }
        File parent = file.getParentFile();
        // A file with no parent path (parent null) is written in place. An existing folder skips
        // mkdirs, and a failed mkdirs ends the backup before any file is opened.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file))) {
            output.writeObject(values);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Backup failed", e);
            return false;
        }
    }

    /**
     * Replaces all settings with the ones in the file. Returns false, and changes nothing, when the
     * file is missing or unreadable.
     */
    @SuppressWarnings("unchecked")
    public static boolean loadSharedPreferencesFromFile(File file, Context context) {
        Map<String, ?> values;
        try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(file))) {
            // The cast sits inside the try, so a file holding some other object type fails here
            // with ClassCastException and returns false before the editor is touched.
            values = (Map<String, ?>) input.readObject();
        } catch (Exception e) {
            Log.e(TAG, "Restore failed", e);
            return false;
        }
        SharedPreferences.Editor editor = SettingsProvider.put(context);
        // Keys that are absent from the file are removed. The clear and the puts take effect
        // together in the single commit below.
        editor.clear();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            }
        }
        // commit writes synchronously, and its result becomes the method's result.
        return editor.commit();
    }
}
