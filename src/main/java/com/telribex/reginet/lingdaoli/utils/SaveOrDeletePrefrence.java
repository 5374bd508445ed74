/*
 * Reads and writes string values in the private preferences file named lingdao, each method
 * opening it through the given context and committing synchronously. delete keeps the key but
 * stores the same placeholder that look returns for a missing key, so afterwards a caller cannot
 * tell a deleted key from one never saved; deleteAll empties the whole file.
 */
package com.telribex.reginet.lingdaoli.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveOrDeletePrefrence {
    /**
     * 文件存储
     *
     * @param key key
     */
    public static void save(Context context, String key, String value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("lingdao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 删除文件存储
     *
     * @param key key
     */
    public static void delete(Context context, String key) {

        SharedPreferences mySharedPreferences = context.getSharedPreferences("lingdao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, "defaul");
        editor.commit();

    }

    /**
     * 查看存储
     */
    public static String look(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("lingdao", Context.MODE_PRIVATE);
        // Returns the placeholder for a key that was never saved or was passed to delete.
        return sharedPreferences.getString(key, "defaul");
    }

    /**
     * 删除整个文件存储
     */
    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences("lingdao", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }
}
