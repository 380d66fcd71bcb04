/*
 * Persists values in SharedPreferences, using each key both as the private preferences file name
 * and as the one entry inside it. Strings are stored as they are, and other objects as JSON
 * through Util.Json2String. The typed loads parse the JSON back and return null when nothing is
 * stored. The plain load returns an empty string instead.
 */
package com.example.bottomnavigation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class MyCache {

    public static <T> void save(Context context, String KEY, T entity) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, 0).edit();
        if (entity instanceof String) {
            editor.putString(KEY, String.valueOf(entity));
        } else {
            String entityJson = Util.Json2String(entity);
            editor.putString(KEY, entityJson);
        }
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    public static void clear(Context context, String KEY) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, 0).edit();
        // Clearing the whole file is enough because MyCache puts only this one key in it.
        editor.clear();
        editor.commit();
    }

    public static String load(Context context, String KEY) {
        SharedPreferences editor = context.getSharedPreferences(KEY, 0);
        String json = editor.getString(KEY, "");
        return json;
    }

    public static <T> T load(Context context, String KEY, Class<T> entityClass) {
        SharedPreferences editor = context.getSharedPreferences(KEY, 0);
        String json = editor.getString(KEY, "");
        // An absent key and a stored empty string both read back as null.
        if ("".equals(json)) {
            return null;
        }
        T entity = Util.String2JsonObject(json, entityClass);
        return entity;
    }

    public static <T> List<T> loadList(Context context, String KEY, Class<T> entityClass) {
        SharedPreferences editor = context.getSharedPreferences(KEY, 0);
        String json = editor.getString(KEY, "");
        if ("".equals(json)) {
            return null;
        }
        List<T> entity = Util.String2JsonArray(json, entityClass);
        return entity;
    }

    /**
     * Each constant serves as both the preferences file name and the entry key.
     */
    public class ConstantKey {
        public static final String USER_INFO = "user_info";
        public static final String APP_VERSION_CHECK_DATE = "app_version_check_date";
        public static final String APP_VERSION_CHECK_CODE = "app_version_check_code";
        public static final String ARTICLE_SESSION_LIST = "article_session_list";
        public static final String SECTION_PRIORITY = "section_priority";
        public static final String ALIYUN_OSS_TEMP_KEY = "aliyun_oss_temp_key";

    }
}
