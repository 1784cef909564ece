/*
 * Stores notifications in one SQLite table, noti1, which has an integer primary key and text
 * columns for nid, message and date taken from Noti objects. SQLiteOpenHelper creates the table on
 * first open and, when the version changes, drops it and creates it again empty. Each method opens
 * the database itself. addNoti and deleteNoti close it afterwards, while the reads and updateNoti
 * leave it open for the helper to reuse.
 */
package in.ixdaro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NotiDb extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "notification1";
        private static final String TABLE_NOTI = "noti1";
        private static final String KEY_ID = "id";
        private static final String KEY_NID = "nid";
        private static final String KEY_NMSG = "nmsg";
        private static final String KEY_NDATE = "ndate";


        public NotiDb(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // KEY_ID is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when addNoti
            // inserts a row without it.
            String CREATE_NOTI_TABLE = "CREATE TABLE " + TABLE_NOTI + "("
                    + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NID + " TEXT,"+KEY_NMSG + " TEXT,"+KEY_NDATE + " TEXT" + ")";
            db.execSQL(CREATE_NOTI_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change deletes every stored notification, and nothing is migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTI);
            onCreate(db);
        }

        void addNoti(Noti noti) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_NID, noti.getNid());
            values.put(KEY_NMSG, noti.getNmessage());
            values.put(KEY_NDATE, noti.getNdate());

            // The returned row id, or -1 on failure, is not used.
            db.insert(TABLE_NOTI, null, values);
            db.close();
        }

        Noti getNoti(int id) {
            SQLiteDatabase db = this.getReadableDatabase();

            // Selects by primary key, so at most one row matches.
            Cursor cursor = db.query(TABLE_NOTI, new String[] { KEY_ID,
                            KEY_NID, KEY_NMSG,KEY_NDATE }, KEY_ID + "=?",
                    new String[] { String.valueOf(id) }, null, null, null, null);
            // Callers must pass an existing id, because the column reads below assume that
            // moveToFirst found a row.
            if (cursor != null)
                cursor.moveToFirst();

            // Columns are read by position in projection order: id, nid, message, date.
            Noti noti = new Noti(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2),cursor.getString(3));
            cursor.close();

            return noti;
        }

        public List<Noti> getAllNotis() {
            List<Noti> notiList = new ArrayList<Noti>();
            // SELECT * returns the columns in the order onCreate defines them, and the index-based
            // reads below depend on that order.
            String selectQuery = "SELECT  * FROM " + TABLE_NOTI;

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // There is no ORDER BY, so rows come back in SQLite's default order; an empty table
            // gives an empty list.
            if (cursor.moveToFirst()) {
                do {
                    Noti noti = new Noti();
                    noti.setId(Integer.parseInt(cursor.getString(0)));
                    noti.setNid(cursor.getString(1));
                    noti.setNmessage(cursor.getString(2));
                    noti.setNdate(cursor.getString(3));

                    notiList.add(noti);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return notiList;
        }
        public int updateNoti(Noti noti) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_NID, noti.getNid());
            values.put(KEY_NMSG, noti.getNmessage());
            values.put(KEY_NDATE, noti.getNdate());
            // Returns the number of rows changed, which is 0 when no row has this id.
            return db.update(TABLE_NOTI, values, KEY_ID + " = ?",
                    new String[] { String.valueOf(noti.getId()) });
        }
        public void deleteNoti(Noti noti) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Rows are matched by id alone, and the other fields of noti are ignored.
            db.delete(TABLE_NOTI, KEY_ID + " = ?",
                    new String[] { String.valueOf(noti.getId()) });
            db.close();
        }
        public int getNotiCount() {
            String countQuery = "SELECT  * FROM " + TABLE_NOTI;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            // Counts by fetching every row and reading the cursor's size.
            int count = cursor.getCount();
            cursor.close();

            return count;
        }

}
