/*
 * Maps Goods objects to rows of the Goods SQLite table and back. createTable and dropTable work on
 * a database the caller passes in, while the other methods fetch a readable or writable database
 * from the shared helper. Reads copy columns into new Goods objects by column name, so the order
 * of columns in the table does not matter. Barcode is the unique lookup key and _id is the row key
 * for update and delete. recreateAllGoods replaces the whole table by deleting every row and then
 * inserting the list one item at a time.
 */
package com.torveren.barcodereader.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the Goods table. Each method opens its own database from the shared
 * SQLiteOpenHelper; each closes its cursor, and none closes the database.
 */
public class GoodsHelper {

    /**
     * Supplies every database handle used outside createTable and dropTable; it is set once in the
     * constructor.
     */
    private SQLiteOpenHelper DBHelper_;

    /**
     * These names are public because GoodsQtyHelper joins on the barcode column and reuses the
     * name, retail price and last stock count names as column aliases, so renaming one also
     * changes that join's result columns.
     */
    public static final String TBL_GOODS                  = "Goods";
    public static final String TBL_GOODS_ID               = "_id";
    public static final String TBL_GOODS_ALIAS            = "_alias";
    public static final String TBL_GOODS_BOXQTY1          = "_boxqty1";
    public static final String TBL_GOODS_BOXQTY2          = "_boxqty2";
    public static final String TBL_GOODS_BOXQTY3          = "_boxqty3";
    public static final String TBL_GOODS_BARCODE          = "_barcode";
    public static final String TBL_GOODS_LASTSTOCKCOUNT   = "_laststockcount";
    public static final String TBL_GOODS_MNGNO            = "_mngno";
    public static final String TBL_GOODS_NAME             = "_name";
    public static final String TBL_GOODS_RETAILPRICE1     = "_retailprice1";


    public GoodsHelper(SQLiteOpenHelper helper) {
        DBHelper_ = helper;
    }

    /**
     * Works on the database passed in rather than one from DBHelper_. It throws if the table
     * already exists, because the statement has no IF NOT EXISTS.
     */
    public void createTable(SQLiteDatabase db) {

        // Barcode, management number and name are NOT NULL, so a Goods with any of these null
        // cannot be inserted. The numeric columns default to 0.0 only when an insert leaves them
        // out.
        String Query = "CREATE TABLE " + TBL_GOODS + " ( "
                + TBL_GOODS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TBL_GOODS_BARCODE + " VARCHAR(20) NOT NULL, "
                + TBL_GOODS_MNGNO + " VARCHAR(20) NOT NULL, "
                + TBL_GOODS_NAME + " VARCHAR(100) NOT NULL, "
                + TBL_GOODS_ALIAS + " VARCHAR(100), "
                + TBL_GOODS_BOXQTY1 + " DOUBLE DEFAULT 0.0, "
                + TBL_GOODS_BOXQTY2 + " DOUBLE DEFAULT 0.0, "
                + TBL_GOODS_BOXQTY3 + " DOUBLE DEFAULT 0.0, "
                + TBL_GOODS_RETAILPRICE1 + " DOUBLE DEFAULT 0.0, "
                + TBL_GOODS_LASTSTOCKCOUNT + " DOUBLE DEFAULT 0.0 "
                + " ); ";
        db.execSQL(Query);

        // The unique index allows at most one row per barcode. A second insert with the same
        // barcode fails, getGoods(String) finds at most one row, and the join in GoodsQtyHelper
        // brings at most one Goods row per quantity row.
        Query = "CREATE UNIQUE INDEX " + TBL_GOODS + "_IDX1 ON " + TBL_GOODS + "( " + TBL_GOODS_BARCODE + "); ";
        db.execSQL(Query);

    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_GOODS);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a barcode
     * already in the table. The result is written into goods either way, so a failed insert leaves
     * the object with id -1.
     */
    public long createGoods(Goods goods) {
        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TBL_GOODS_BARCODE, goods.getBarcode());
        values.put(TBL_GOODS_MNGNO, goods.getManageNo());
        values.put(TBL_GOODS_NAME, goods.getName());
        values.put(TBL_GOODS_ALIAS, goods.getAlias());
        values.put(TBL_GOODS_BOXQTY1, goods.getBoxQty1());
        values.put(TBL_GOODS_BOXQTY2, goods.getBoxQty2());
        values.put(TBL_GOODS_BOXQTY3, goods.getBoxQty3());
        values.put(TBL_GOODS_RETAILPRICE1, goods.getRetailPrice1());
        values.put(TBL_GOODS_LASTSTOCKCOUNT, goods.getLastStockCount());

        long id = db.insert(TBL_GOODS, null, values);
        goods.setId(id);
        return id;
    }

    public Goods getGoods(long id) {
        SQLiteDatabase db = DBHelper_.getReadableDatabase();

        // The numeric id is written straight into the SQL text; for example, id 7 gives WHERE _id
        // = 7.
        String selectQuery = "SELECT * FROM " + TBL_GOODS + " WHERE " + TBL_GOODS_ID + " = " + id + " ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        Goods goods = null;
        // With no matching row, moveToFirst is false and the method returns null.
        if (cursor != null && cursor.moveToFirst()) {
            goods = new Goods();
            goods.setId(cursor.getInt(cursor.getColumnIndex(TBL_GOODS_ID)));
            goods.setBarcode(cursor.getString(cursor.getColumnIndex(TBL_GOODS_BARCODE)));
            goods.setManageNo(cursor.getString(cursor.getColumnIndex(TBL_GOODS_MNGNO)));
            goods.setName(cursor.getString(cursor.getColumnIndex(TBL_GOODS_NAME)));
            goods.setAlias(cursor.getString(cursor.getColumnIndex(TBL_GOODS_ALIAS)));
            goods.setBoxQty1(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY1)));
            goods.setBoxQty2(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY2)));
            goods.setBoxQty3(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY3)));
            goods.setRetailPrice1(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_RETAILPRICE1)));
            goods.setLastStockCount(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_LASTSTOCKCOUNT)));
        }

        if (cursor != null) cursor.close();
        return goods;
    }

    /**
     * String.valueOf turns a null barcode into the text "null", so a null argument finds only a
     * row whose barcode is that literal text.
     */
    public Goods getGoods(String barcode) {
        SQLiteDatabase db = DBHelper_.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TBL_GOODS + " WHERE " + TBL_GOODS_BARCODE + " = ? ";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(barcode)});

        Goods goods = null;
        if (cursor != null && cursor.moveToFirst()) {
            goods = new Goods();
            goods.setId(cursor.getInt(cursor.getColumnIndex(TBL_GOODS_ID)));
            goods.setBarcode(cursor.getString(cursor.getColumnIndex(TBL_GOODS_BARCODE)));
            goods.setManageNo(cursor.getString(cursor.getColumnIndex(TBL_GOODS_MNGNO)));
            goods.setName(cursor.getString(cursor.getColumnIndex(TBL_GOODS_NAME)));
            goods.setAlias(cursor.getString(cursor.getColumnIndex(TBL_GOODS_ALIAS)));
            goods.setBoxQty1(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY1)));
            goods.setBoxQty2(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY2)));
            goods.setBoxQty3(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY3)));
            goods.setRetailPrice1(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_RETAILPRICE1)));
            goods.setLastStockCount(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_LASTSTOCKCOUNT)));
        }

        if (cursor != null) cursor.close();
        return goods;
    }

    /**
     * Management number has no unique index, so when several rows share it, only the first row the
     * cursor returns is used.
     */
    public Goods getGoodsByGoodsNo(String gno) {
        SQLiteDatabase db = DBHelper_.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TBL_GOODS + " WHERE " + TBL_GOODS_MNGNO + " = ? ";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(gno)});

        Goods goods = null;
        if (cursor != null && cursor.moveToFirst()) {
            goods = new Goods();
            goods.setId(cursor.getInt(cursor.getColumnIndex(TBL_GOODS_ID)));
            goods.setBarcode(cursor.getString(cursor.getColumnIndex(TBL_GOODS_BARCODE)));
            goods.setManageNo(cursor.getString(cursor.getColumnIndex(TBL_GOODS_MNGNO)));
            goods.setName(cursor.getString(cursor.getColumnIndex(TBL_GOODS_NAME)));
            goods.setAlias(cursor.getString(cursor.getColumnIndex(TBL_GOODS_ALIAS)));
            goods.setBoxQty1(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY1)));
            goods.setBoxQty2(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY2)));
            goods.setBoxQty3(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY3)));
            goods.setRetailPrice1(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_RETAILPRICE1)));
            goods.setLastStockCount(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_LASTSTOCKCOUNT)));
        }

        if (cursor != null) cursor.close();
        return goods;
    }

    /**
     * COUNT(*) yields one row even for an empty table, so the 0 default remains only if the cursor
     * is null or has no row.
     */
    public int getGoodsCount() {
        String countQuery = "SELECT COUNT(*) FROM " + TBL_GOODS + " ";

        SQLiteDatabase db = DBHelper_.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = 0;

        if ((cursor != null) && (cursor.moveToFirst())) {
            count = cursor.getInt(0);
        }

        if (cursor != null) cursor.close();
        return count;
    }

    /**
     * Loads every row into memory and returns an empty list for an empty table.
     */
    public List<Goods> getGoods() {
        List<Goods> list = new ArrayList<Goods>();

        String selectQuery = "SELECT * FROM " + TBL_GOODS + " ";

        SQLiteDatabase db = DBHelper_.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Goods goods = new Goods();
                goods.setId(cursor.getInt(cursor.getColumnIndex(TBL_GOODS_ID)));
                goods.setBarcode(cursor.getString(cursor.getColumnIndex(TBL_GOODS_BARCODE)));
                goods.setManageNo(cursor.getString(cursor.getColumnIndex(TBL_GOODS_MNGNO)));
                goods.setName(cursor.getString(cursor.getColumnIndex(TBL_GOODS_NAME)));
                goods.setAlias(cursor.getString(cursor.getColumnIndex(TBL_GOODS_ALIAS)));
                goods.setBoxQty1(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY1)));
                goods.setBoxQty2(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY2)));
                goods.setBoxQty3(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_BOXQTY3)));
                goods.setRetailPrice1(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_RETAILPRICE1)));
                goods.setLastStockCount(cursor.getDouble(cursor.getColumnIndex(TBL_GOODS_LASTSTOCKCOUNT)));
                list.add(goods);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Pages through barcodes: rowcount is the page size and offset is the number of rows skipped.
     * In SQLite, a negative rowcount means no limit.
     */
    public List<String> getGoodsBarcodeList(int offset, int rowcount) {
        List<String> list = new ArrayList<String>();

        String selectQuery = "SELECT " + TBL_GOODS_BARCODE + " FROM " + TBL_GOODS + " "
                + "LIMIT " + String.valueOf(rowcount) + " ";
        // OFFSET is appended after LIMIT, where SQLite requires it. Offset 40 with rowcount 20
        // gives LIMIT 20 OFFSET 40, while offset 0 leaves the clause out with the same result.
        if(offset != 0) selectQuery = selectQuery + "OFFSET " + String.valueOf(offset) + " ";

        SQLiteDatabase db = DBHelper_.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                String barcode = cursor.getString(cursor.getColumnIndex(TBL_GOODS_BARCODE));
                list.add(barcode);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Rewrites every column of the row whose _id equals goods.getId() and returns how many rows
     * changed, which is 0 if no row has that id.
     */
    public int updateGoods(Goods goods) {
        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TBL_GOODS_BARCODE, goods.getBarcode());
        values.put(TBL_GOODS_MNGNO, goods.getManageNo());
        values.put(TBL_GOODS_NAME, goods.getName());
        values.put(TBL_GOODS_ALIAS, goods.getAlias());
        // The numbers go in as text such as "12.0". The DOUBLE columns have REAL affinity, so
        // SQLite stores them back as real values.
        values.put(TBL_GOODS_BOXQTY1, String.valueOf(goods.getBoxQty1()));
        values.put(TBL_GOODS_BOXQTY2, String.valueOf(goods.getBoxQty2()));
        values.put(TBL_GOODS_BOXQTY3, String.valueOf(goods.getBoxQty3()));
        values.put(TBL_GOODS_RETAILPRICE1, String.valueOf(goods.getRetailPrice1()));
        values.put(TBL_GOODS_LASTSTOCKCOUNT, String.valueOf(goods.getLastStockCount()));

        return db.update(TBL_GOODS, values, TBL_GOODS_ID + " = ?", new String[]{String.valueOf(goods.getId())});
    }

    /**
     * Deleting an id that is not present changes nothing and reports nothing.
     */
    public void deleteGoods(long id) {
        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        db.delete(TBL_GOODS, TBL_GOODS_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Clears all rows. The AUTOINCREMENT counter is kept, so later ids continue above the old
     * ones.
     */
    public void deleteAllGoods() {
        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        db.delete(TBL_GOODS, null, null);
    }



    public int recreateAllGoods(List<Goods> list) {

        // A null list returns -1 before anything is deleted. An empty list is different: it
        // empties the table and returns 0.
        if(list == null) return -1;

        this.deleteAllGoods();

        // Counts the non-null entries handed to createGoods, not the successful inserts. For [a,
        // null, b] the result is 2 with one log line, and a duplicate barcode inside the list is
        // still counted even though its insert returns -1.
        int i = 0;
        for(Goods value : list) {
            if(value != null) {
                this.createGoods(value);
                i++;
            } else {
                Log.e("loadAllGoods", "Goods value null");
            }

        }

        return i;
    }
}
