// Stand-in for SQLCipher's SQLiteDatabaseHook (net.zetetic:android-database-sqlcipher): what
// SQLiteDatabase.openDatabase runs once the key is applied (see SQLiteDatabase).
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void postKey(SQLiteDatabase database);
}
