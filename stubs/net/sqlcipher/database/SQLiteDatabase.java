// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (net.zetetic:android-database-sqlcipher),
// whose native library can't load under Robolectric. It hands every call on to the framework's
// SQLite, which can't encrypt: the file stays plain, and a key leaves only a mark in the file
// header (PRAGMA application_id) so that, as with SQLCipher, a keyed file refuses another key or
// none, and a plain file refuses a key. sqlcipher_export copies schema and rows into 'main'.
package net.sqlcipher.database;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private static final Pattern EXPORT = Pattern.compile(
            "(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*(?:,\\s*'([^']+)'\\s*)?\\)\\s*;?\\s*");

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; the framework's SQLite needs none. */
    public static void loadLibs(android.content.Context context) {
    }

    /** The passphrase bytes of the given characters (UTF-8). */
    public static byte[] getBytes(char[] data) {
        return new String(data).getBytes(StandardCharsets.UTF_8);
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return openDatabase(path, getBytes(password.toCharArray()), factory, flags, null, null);
    }

    public static SQLiteDatabase openDatabase(String path, byte[] password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook, DatabaseErrorHandler errorHandler) {
        File file = new File(path);
        boolean isNew = !file.exists() || file.length() == 0;
        android.database.sqlite.SQLiteDatabase framework =
                android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, errorHandler);
        SQLiteDatabase database = new SQLiteDatabase(framework);
        try {
            int mark = keyMark(password);
            if (needsMark((int) DatabaseUtils.longForQuery(framework, "PRAGMA application_id", null), mark, isNew)) {
                framework.execSQL("PRAGMA application_id = " + mark);
            }
        } catch (RuntimeException e) {
            framework.close();
            throw e;
        }
        if (hook != null) {
            hook.postKey(database);
        }
        return database;
    }

    /** The mark that a passphrase leaves in the file; 0 for no passphrase. */
    static int keyMark(byte[] passphrase) {
        if (passphrase == null || passphrase.length == 0) {
            return 0;
        }
        int hash = Arrays.hashCode(passphrase);
        return hash == 0 ? 1 : hash;
    }

    /**
     * Whether the file must take the mark of this key: only a new file does. A file whose mark
     * differs is refused as SQLCipher refuses a file under the wrong key.
     */
    static boolean needsMark(int storedMark, int mark, boolean isNew) {
        if (storedMark == mark) {
            return false;
        }
        if (storedMark == 0 && isNew) {
            return true;
        }
        throw new SQLiteException("file is not a database");
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public SQLiteStatement compileStatement(String sql) {
        return db.compileStatement(sql);
    }

    /** Runs the statement as given; sqlcipher_export('main'[, 'source']) copies the source in. */
    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1), export.group(2) != null ? export.group(2) : "main");
        } else {
            db.execSQL(sql);
        }
    }

    /**
     * Creates the source's tables in main (unless main already has one of that name), copies their
     * rows and the AUTOINCREMENT counters, then creates the indexes, triggers and views.
     */
    private void export(String target, String source) {
        if (!"main".equalsIgnoreCase(target)) {
            throw new SQLiteException("sqlcipher_export: only 'main' can be the target");
        }
        String from = "\"" + source.replace("\"", "\"\"") + "\"";
        List<String[]> tables = new ArrayList<>();
        List<String> others = new ArrayList<>();
        boolean hasSequence = false;
        Cursor cursor = db.rawQuery("SELECT type, name, sql FROM " + from + ".sqlite_master WHERE sql IS NOT NULL", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (name.equals("sqlite_sequence")) {
                    hasSequence = true;
                } else if (!name.startsWith("sqlite_")
                        && DatabaseUtils.longForQuery(db, "SELECT count(*) FROM main.sqlite_master WHERE name = ?", new String[]{name}) == 0) {
                    if (cursor.getString(0).equals("table")) {
                        tables.add(new String[]{name, cursor.getString(2)});
                    } else {
                        others.add(cursor.getString(2));
                    }
                }
            }
        } finally {
            cursor.close();
        }
        db.beginTransaction();
        try {
            for (String[] table : tables) {
                String name = "\"" + table[0].replace("\"", "\"\"") + "\"";
                db.execSQL(table[1]);
                db.execSQL("INSERT INTO main." + name + " SELECT * FROM " + from + "." + name);
            }
            if (hasSequence) {
                db.execSQL("DELETE FROM main.sqlite_sequence");
                db.execSQL("INSERT INTO main.sqlite_sequence SELECT * FROM " + from + ".sqlite_sequence");
            }
            for (String sql : others) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        db.close();
    }
}
