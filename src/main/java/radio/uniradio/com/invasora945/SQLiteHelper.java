/*
 * Opens the app's SQLite database, whose only table, promosRegistradas, holds integer ids that
 * PromoDetalle looks up to decide whether the contact form for a promotion is blocked.
 */
package radio.uniradio.com.invasora945;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE promosRegistradas (id INTEGER)";

    public SQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    /**
     * Deletes all stored ids by recreating the table. IF EXISTS lets this run even when the table
     * is absent.
     */
    public void reset (SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS promosRegistradas");
        db.execSQL(sqlCreate);
    }

    /**
     * Runs only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
