package com.prirarel.http.factory;

import com.google.gson.Gson;

/**
 * The one Gson of the app: it parses the server's responses and reads and writes the JSON the
 * app keeps in preferences and cache files.
 */
public final class GsonFactory {

    private static volatile Gson sGson;

    private GsonFactory() {
    }

    public static Gson getSingletonGson() {
        if (sGson == null) {
            synchronized (GsonFactory.class) {
                if (sGson == null) {
                    sGson = new Gson();
                }
            }
        }
        return sGson;
    }
}
