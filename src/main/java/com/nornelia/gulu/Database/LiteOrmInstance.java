package com.nornelia.gulu.Database;

import android.content.Context;

import com.litesuits.orm.LiteOrm;

/** The app's one local database (users and groups cached for the IM). */
public class LiteOrmInstance {
    private static LiteOrm liteOrm;

    public static synchronized LiteOrm getInstance(Context context) {
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(context.getApplicationContext(), "gulu.db");
        }
        return liteOrm;
    }
}
