/*
 * Holds the cached login's token and user id. getFromCache reads the whole object back in one
 * call, so callers check for null before reading token or user.
 */
package com.example.bottomnavigation.entity;

import android.content.Context;

import com.example.bottomnavigation.utils.MyCache;

/** The signed-in user as the Volley client caches it (MyCache key USER_INFO). */
public class UserLoginEntity {
    public String token;
    public User user;

    public static class User {
        /**
         * Of the cached user, only the id is mapped here.
         */
        public long id;
    }

    /** The cached login, or null when nobody is signed in. */
    public static UserLoginEntity getFromCache(Context context) {
        return MyCache.load(context, MyCache.ConstantKey.USER_INFO, UserLoginEntity.class);
    }
}
