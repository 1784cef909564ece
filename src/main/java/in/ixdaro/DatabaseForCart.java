package in.ixdaro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseForCart extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "cartmanager";
        private static final String TABLE_CONTACTS = "cart";
        private static final String KEY_ID = "id";
        private static final String KEY_IID = "iid";
        private static final String KEY_QTY = "qty";
        private static final String KEY_PRICE = "price";
        private static final String KEY_AMOUNT = "amount";
        private static final String KEY_NAME = "name";
        private static final String KEY_IMAGE = "image";
        private static final String KEY_REMARKS = "remarks";

        public DatabaseForCart(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                    + KEY_ID + " INTEGER PRIMARY KEY," + KEY_IID + " TEXT," + KEY_QTY + " TEXT," + KEY_PRICE + " TEXT,"
                    + KEY_AMOUNT + " TEXT," + KEY_NAME + " TEXT," + KEY_IMAGE + " TEXT," + KEY_REMARKS + " TEXT" + ")";
            db.execSQL(CREATE_CONTACTS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
            onCreate(db);
        }

        void addContact(CartCount contact) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_IID, contact.getiid());
            values.put(KEY_QTY, contact.getqty());
            values.put(KEY_PRICE, contact.getprice());
            values.put(KEY_AMOUNT, contact.getamount());
            values.put(KEY_NAME, contact.getname());
            values.put(KEY_IMAGE, contact.getimage());
            values.put(KEY_REMARKS, contact.getRemarks());

            db.insert(TABLE_CONTACTS, null, values);
            db.close();
        }

        public List<CartCount> getAllContacts() {
            List<CartCount> contactList = new ArrayList<CartCount>();
            String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    CartCount contact = new CartCount();
                    contact.setid(Integer.parseInt(cursor.getString(0)));
                    contact.setiid(cursor.getString(1));
                    contact.setqty(cursor.getString(2));
                    contact.setprice(cursor.getString(3));
                    contact.setamount(cursor.getString(4));
                    contact.setname(cursor.getString(5));
                    contact.setimage(cursor.getString(6));
                    contact.setRemarks(cursor.getString(7));

                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return contactList;
        }

        public void deleteContact(CartCount contact) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                    new String[] { String.valueOf(contact.getid()) });
            db.close();
        }

}
