// Stand-in for SQLCipher's SupportFactory (net.zetetic:android-database-sqlcipher), the Room open
// helper factory for a keyed database, whose native library can't load under Robolectric. It hands
// on to the framework's SQLite through androidx.sqlite's FrameworkSQLiteOpenHelperFactory; the
// passphrase only marks a new file and refuses a file marked by another key or none, as
// SQLiteDatabase does (no encryption).
package net.sqlcipher.database;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final byte[] passphrase;

    public SupportFactory(byte[] passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        final SupportSQLiteOpenHelper.Callback callback = configuration.callback;
        final int mark = SQLiteDatabase.keyMark(passphrase);
        SupportSQLiteOpenHelper.Callback keyed = new SupportSQLiteOpenHelper.Callback(callback.version) {
            @Override
            public void onConfigure(SupportSQLiteDatabase db) {
                Cursor cursor = db.query("PRAGMA application_id");
                int stored;
                try {
                    stored = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    cursor.close();
                }
                if (SQLiteDatabase.needsMark(stored, mark, db.getVersion() == 0)) {
                    db.execSQL("PRAGMA application_id = " + mark);
                }
                callback.onConfigure(db);
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                callback.onCreate(db);
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                callback.onOpen(db);
            }

            @Override
            public void onCorruption(SupportSQLiteDatabase db) {
                callback.onCorruption(db);
            }
        };
        return new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name)
                        .callback(keyed)
                        .noBackupDirectory(configuration.useNoBackupDirectory)
                        .build());
    }
}
