/* Stands in for PersistentCookieJar's SharedPrefsCookiePersistor: persistent cookies in SharedPreferences. */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor implements CookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : prefs.getAll().values()) {
            String[] urlAndCookie = String.valueOf(value).split("\n", 2);
            Cookie cookie = Cookie.parse(HttpUrl.get(urlAndCookie[0]), urlAndCookie[1]);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie c : cookies) {
            // The value is an https URL and the cookie's text on two lines, which loadAll parses
            // again, whereas the library stores a serialized cookie.
            editor.putString(c.name() + "|" + c.domain() + "|" + c.path(), "https://" + c.domain() + c.path() + "\n" + c);
        }
        editor.apply();
    }
}
