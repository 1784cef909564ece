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
        private static final String TABLE_CONTACTS = "noti1";
        private static final String KEY_ID = "id";
        private static final String KEY_NID = "nid";
        private static final String KEY_NMSG = "nmsg";
        private static final String KEY_NDATE = "ndate";


        public NotiDb(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                    + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NID + " TEXT,"+KEY_NMSG + " TEXT,"+KEY_NDATE + " TEXT" + ")";
            db.execSQL(CREATE_CONTACTS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
            onCreate(db);
        }

        void addContact(Noti contact) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_NID, contact.getNid());
            values.put(KEY_NMSG, contact.getNmessage());
            values.put(KEY_NDATE, contact.getNdate());

            db.insert(TABLE_CONTACTS, null, values);
            db.close();
        }

        Noti getContact(int id) {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID,
                            KEY_NID, KEY_NMSG,KEY_NDATE }, KEY_ID + "=?",
                    new String[] { String.valueOf(id) }, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();

            Noti contact = new Noti(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2),cursor.getString(3));
            cursor.close();

            return contact;
        }

        public List<Noti> getAllContacts() {
            List<Noti> contactList = new ArrayList<Noti>();
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    Noti contact = new Noti();
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setNid(cursor.getString(1));
                    contact.setNmessage(cursor.getString(2));
                    contact.setNdate(cursor.getString(3));

                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return contactList;
        }
        public int updateContact(Noti contact) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_NID, contact.getNid());
            values.put(KEY_NMSG, contact.getNmessage());
            values.put(KEY_NDATE, contact.getNdate());
            return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                    new String[] { String.valueOf(contact.getId()) });
        }
        public void deleteContact(Noti contact) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                    new String[] { String.valueOf(contact.getId()) });
            db.close();
        }
        public int getContactsCount() {
            String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            int count = cursor.getCount();
            cursor.close();

            return count;
        }

}
