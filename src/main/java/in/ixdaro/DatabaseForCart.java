/*
 * Stores the cart in a local SQLite table: an integer primary key plus text columns for item id,
 * quantity, price, amount, name, image and remarks. addItem inserts a row, getAllItems reads every
 * row into CartCount objects, and deleteItem removes one row by primary key. There is no update
 * method, so callers change a row by deleting it and inserting it again.
 */
package in.ixdaro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseForCart extends SQLiteOpenHelper {

        /**
         * Raising this number makes onUpgrade drop and recreate the table, which empties the cart.
         */
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "cartmanager";
        private static final String TABLE_CART = "cart";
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
            // id is INTEGER PRIMARY KEY, an alias of SQLite's rowid, so the database assigns it
            // when an insert omits it.
            String CREATE_CART_TABLE = "CREATE TABLE " + TABLE_CART + "("
                    + KEY_ID + " INTEGER PRIMARY KEY," + KEY_IID + " TEXT," + KEY_QTY + " TEXT," + KEY_PRICE + " TEXT,"
                    + KEY_AMOUNT + " TEXT," + KEY_NAME + " TEXT," + KEY_IMAGE + " TEXT," + KEY_REMARKS + " TEXT" + ")";
            db.execSQL(CREATE_CART_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
            onCreate(db);
        }

        /**
         * No id is put, so each insert gets a fresh key. Nothing here stops two rows from sharing
         * an item id.
         */
        void addItem(CartCount item) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_IID, item.getiid());
            values.put(KEY_QTY, item.getqty());
            values.put(KEY_PRICE, item.getprice());
            values.put(KEY_AMOUNT, item.getamount());
            values.put(KEY_NAME, item.getname());
            values.put(KEY_IMAGE, item.getimage());
            values.put(KEY_REMARKS, item.getRemarks());

            db.insert(TABLE_CART, null, values);
            db.close();
        }

        public List<CartCount> getAllItems() {
            List<CartCount> itemList = new ArrayList<CartCount>();
            // getAllItems reads columns by position 0 to 7, which relies on SELECT * returning
            // them in the order the CREATE statement declares.
            String selectQuery = "SELECT  * FROM " + TABLE_CART;

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // On an empty table moveToFirst returns false and an empty list comes back.
            if (cursor.moveToFirst()) {
                do {
                    CartCount item = new CartCount();
                    // The key column is read as a string and parsed back to an int for setid.
                    item.setid(Integer.parseInt(cursor.getString(0)));
                    item.setiid(cursor.getString(1));
                    item.setqty(cursor.getString(2));
                    item.setprice(cursor.getString(3));
                    item.setamount(cursor.getString(4));
                    item.setname(cursor.getString(5));
                    item.setimage(cursor.getString(6));
                    item.setRemarks(cursor.getString(7));

                    itemList.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return itemList;
        }

        public void deleteItem(CartCount item) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Matches on the primary key, not the item id, so the CartCount needs the id that
            // getAllItems filled in.
            db.delete(TABLE_CART, KEY_ID + " = ?",
                    new String[] { String.valueOf(item.getid()) });
            db.close();
        }

}
