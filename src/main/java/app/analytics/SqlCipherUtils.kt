/*
 * Turns a plaintext SQLite database file into a SQLCipher-encrypted one in place, and reports
 * whether a database file is missing, plaintext or encrypted. encryptFile writes the encrypted
 * copy to a temp file in the cache directory by attaching the original and exporting into it, then
 * replaces the original. encryptDatabaseByName and getEncryptionState first resolve a name to its
 * path in the app's database directory.
 */
package app.analytics

import android.content.Context
import net.sqlcipher.database.SQLiteDatabase
import java.io.File
import java.io.FileNotFoundException

class SqlCipherUtils {
    enum class DatabaseState {
        /** 存在しないDB */
        DoesNotExist,

        /** 暗号化されていないDB */
        Unencrypted,

        /** 暗号化されたDB */
        Encrypted;
    }

    companion object {
        /**
         * 既存のファイルを暗号化してDBごと上書き保存
         * @param context
         * @param originalFile 暗号化するファイル
         * @param passphrase　暗号化するキー
         */
        fun encryptFile(context: Context, originalFile: File, passphrase: ByteArray) {
            SQLiteDatabase.loadLibs(context)

            if (!originalFile.exists()) {
                throw FileNotFoundException("${originalFile.absolutePath} not found")
            }

            // The encrypted copy goes to a separate temp file, so the original stays intact until
            // the export has succeeded.
            val newFile = File.createTempFile("sqlCipherUtils", "temp", context.cacheDir)

            // バージョンを取得するため開く
            val plaintextDB = SQLiteDatabase.openDatabase(originalFile.absolutePath, "", null, SQLiteDatabase.OPEN_READWRITE)
            val version = plaintextDB.version
            plaintextDB.close()

            // The new database is keyed with passphrase; the export copies the attached original's
            // contents into its main schema in encrypted form.
            val db = SQLiteDatabase.openDatabase(newFile.absolutePath, passphrase, null, SQLiteDatabase.OPEN_READWRITE, null, null)
            val attachStmt = db.compileStatement("ATTACH DATABASE ? AS plaintext KEY ''")
            try {
                attachStmt.bindString(1, originalFile.absolutePath)
                attachStmt.execute()
                db.rawExecSQL("SELECT sqlcipher_export('main', 'plaintext')")
                db.rawExecSQL("DETACH DATABASE plaintext")

                // バージョンを引き継ぐ
                db.version = version
            } catch (e: Exception) {
                // On failure the statement and connection are closed and the partial temp file is
                // deleted before rethrowing, and the original file is not touched.
                attachStmt.close()
                db.close()
                newFile.delete()
                throw e
            }

            attachStmt.close()
            db.close()

            // Reached only after a successful export: the original is removed and the temp file is
            // renamed to its path, so the encrypted database takes the original name.
            originalFile.delete()
            newFile.renameTo(originalFile)
        }

        /**
         * データベースファイルを暗号化
         * @param context
         * @param databaseName 暗号化するファイル名
         * @param passphrase　暗号化するキー
         */
        fun encryptDatabaseByName(context: Context, databaseName: String, passphrase: ByteArray) {
            val originalFile = context.getDatabasePath(databaseName)
            encryptFile(context, originalFile, passphrase)
        }

        /**
         * データベースの暗号化状態を確認
         * @param context
         * @param databaseName データベースファイル名
         * @return 暗号化状態
         */
        fun getEncryptionState(context: Context, databaseName: String): DatabaseState {
            SQLiteDatabase.loadLibs(context)
            val databaseFile = context.getDatabasePath(databaseName)
            return detectEncryption(databaseFile)
        }

        /**
         * データベースファイルの暗号化状態を確認
         * @param file データベースファイル
         * @return 暗号化状態
         */
        fun detectEncryption(file: File): DatabaseState {
            if (!file.exists()) {
                return DatabaseState.DoesNotExist
            }

            // Does not load the native libraries itself; getEncryptionState loads them before
            // calling it.
            var db: SQLiteDatabase? = null
            try {
                db = SQLiteDatabase.openDatabase(file.absolutePath, "", null, SQLiteDatabase.OPEN_READONLY)
                db?.version // 暗号化されている場合はversionの参照時に例外が発生する

                return DatabaseState.Unencrypted
            } catch (e: Exception) {
                return DatabaseState.Encrypted
            } finally {
                db?.close()
            }
        }
    }
}
