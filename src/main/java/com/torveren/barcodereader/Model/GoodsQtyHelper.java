/*
 * Stores counted quantities in the GoodsQty table, one row per client type, client code, barcode
 * and items per box. It reads them back joined to the Goods table for the name, retail price and
 * last stock count. A new key goes in through createGoodsQty, and updateGoodsQty later overwrites
 * only the box and item quantities of the row with the same four key values. Both read methods
 * build the same left join, so quantity rows whose barcode has no Goods row still come back, with
 * the fallback name and zero price and stock.
 */
package com.torveren.barcodereader.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class GoodsQtyHelper {

    /**
     * This field is public, not final, and read each time a query string is built, so a new value
     * affects later reads. It is placed between single quotes in the SQL text, so it must not
     * contain a quote character.
     */
    public static String C_UNREG_GOODSNAME = "";

    /**
     * Every method except createTable and dropTable takes its database from here.
     */
    private SQLiteOpenHelper DBHelper_;
    Context context;

    public static final String TBL_GOODSQTY                             = "GoodsQty";
    public static final String TBL_GOODSQTY_ID                          = "_id";
    public static final String TBL_GOODSQTY_CLIENTTYPE                  = "_client_type";
    public static final String TBL_GOODSQTY_CLIENTCODE                  = "_client_code";
    public static final String TBL_GOODSQTY_GOODSBARCODE                = "_goods_barcode";
    public static final String TBL_GOODSQTY_GOODSMANAGENO               = "_goods_manageno";
    public static final String TBL_GOODSQTY_GOODSITEMQTYPERBOX          = "_goods_itemqtyperbox";
    public static final String TBL_GOODSQTY_BOXQTY                      = "_boxqty";
    public static final String TBL_GOODSQTY_ITEMQTY                     = "_itemqty";
    public static final String TBL_GOODSQTY_SCANTIME                    = "_scantime";

    public GoodsQtyHelper(SQLiteOpenHelper helper) {
        DBHelper_ = helper;
    }


    public void createTable(SQLiteDatabase db) {

        // Client type, client code, barcode and items per box are NOT NULL; the other columns
        // default to empty text or 0.0.
        String Query = "CREATE TABLE " + TBL_GOODSQTY + " ( "
                + TBL_GOODSQTY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TBL_GOODSQTY_CLIENTTYPE + " VARCHAR(1) NOT NULL, "
                + TBL_GOODSQTY_CLIENTCODE + " VARCHAR(10) NOT NULL, "
                + TBL_GOODSQTY_GOODSBARCODE + " VARCHAR(20) NOT NULL, "
                + TBL_GOODSQTY_GOODSITEMQTYPERBOX + " DOUBLE NOT NULL, "
                + TBL_GOODSQTY_GOODSMANAGENO + " VARCHAR(20) DEFAULT '', "
                + TBL_GOODSQTY_BOXQTY + " DOUBLE DEFAULT 0.0, "
                + TBL_GOODSQTY_ITEMQTY + " DOUBLE DEFAULT 0.0, "
                + TBL_GOODSQTY_SCANTIME + " VARCHAR(14) DEFAULT '' "
                + " ); ";
        db.execSQL(Query);

        // A non-unique index on client type and code, the columns that both read methods and
        // deleteGoodsQty filter on.
        Query = "CREATE INDEX " + TBL_GOODSQTY + "_IDX1 ON " + TBL_GOODSQTY + "( " + TBL_GOODSQTY_CLIENTTYPE + "," + TBL_GOODSQTY_CLIENTCODE + "); ";
        db.execSQL(Query);

        // The four-column unique key allows at most one row per client, barcode and items per box.
        // The same barcode counted with two pack sizes gets two rows, and a second insert with all
        // four values equal fails.
        Query = "CREATE UNIQUE INDEX " + TBL_GOODSQTY + "_IDX2 ON " + TBL_GOODSQTY + "( " + TBL_GOODSQTY_CLIENTTYPE + "," + TBL_GOODSQTY_CLIENTCODE + "," + TBL_GOODSQTY_GOODSBARCODE + "," + TBL_GOODSQTY_GOODSITEMQTYPERBOX + "); ";
        db.execSQL(Query);

    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_GOODSQTY);
    }


    /**
     * Writes only the stored columns, not the goods name, price or stock count. It returns the new
     * id, or -1 when the insert fails (for example on a duplicate four-column key), and writes
     * that id into goodsqty.
     */
    public long createGoodsQty(GoodsQty goodsqty) {

        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(TBL_GOODSQTY_CLIENTTYPE                  , goodsqty.getClientType());
        values.put(TBL_GOODSQTY_CLIENTCODE                  , goodsqty.getClientCode());
        values.put(TBL_GOODSQTY_GOODSBARCODE                , goodsqty.getGoodsBarcode());
        values.put(TBL_GOODSQTY_GOODSITEMQTYPERBOX          , goodsqty.getGoodsItemQtyPerBox());
        values.put(TBL_GOODSQTY_GOODSMANAGENO               , goodsqty.getGoodsManageNo());
        values.put(TBL_GOODSQTY_BOXQTY                      , goodsqty.getBoxQty());
        values.put(TBL_GOODSQTY_ITEMQTY                     , goodsqty.getItemQty());
        values.put(TBL_GOODSQTY_SCANTIME                    , goodsqty.getScanTime());

        long id = db.insert(TBL_GOODSQTY, null, values);

        goodsqty.setId(id);

        return id;
    }


    public GoodsQty getGoodsQty(String client_type, String client_code, String goods_barcode, double goods_itemqtyperbox) {

        SQLiteDatabase db = DBHelper_.getReadableDatabase();

        // M.* brings every GoodsQty column, and the three ifnull columns take the Goods column
        // names as aliases; no GoodsQty column shares those names, so getColumnIndex finds each
        // one uniquely. The unqualified barcode column in ON can only be the GoodsQty one, since
        // Goods has no column of that name. The left outer join keeps rows without a Goods match.
        String selectQuery = "SELECT M.*, "
                + "ifnull(G." + GoodsHelper.TBL_GOODS_NAME + ", '" + C_UNREG_GOODSNAME + "') AS " + GoodsHelper.TBL_GOODS_NAME + ", "
                + "ifnull(G." + GoodsHelper.TBL_GOODS_RETAILPRICE1 + ", 0.0) " + "AS " + GoodsHelper.TBL_GOODS_RETAILPRICE1 + ", "
                + "ifnull(G." + GoodsHelper.TBL_GOODS_LASTSTOCKCOUNT + ", 0.0) " + "AS " + GoodsHelper.TBL_GOODS_LASTSTOCKCOUNT + " "
                + " FROM " + TBL_GOODSQTY + " M "
                + "LEFT OUTER JOIN " + GoodsHelper.TBL_GOODS + " G ON ( G." + GoodsHelper.TBL_GOODS_BARCODE + " = " + TBL_GOODSQTY_GOODSBARCODE + " ) "
                + "WHERE M." + TBL_GOODSQTY_CLIENTTYPE + " = ? "
                + "AND M." + TBL_GOODSQTY_CLIENTCODE + " = ? "
                + "AND M." + TBL_GOODSQTY_GOODSBARCODE + " = ? "
                + "AND M." + TBL_GOODSQTY_GOODSITEMQTYPERBOX + " = " + goods_itemqtyperbox + " ";

        // Only three placeholders are bound. The items-per-box value is already in the SQL text in
        // Java's double format (for example, 12 becomes 12.0), which SQLite reads as a real equal
        // to 12.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(client_type),
                String.valueOf(client_code), String.valueOf(goods_barcode)});

        GoodsQty goodsQty = null;
        // Returns null when no row has this four-key combination; the unique index allows at most
        // one.
        if (cursor != null && cursor.moveToFirst()) {
            goodsQty = new GoodsQty();
            goodsQty.setId(cursor.getInt(cursor.getColumnIndex(TBL_GOODSQTY_ID)));
            goodsQty.setClientType(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_CLIENTTYPE)));
            goodsQty.setClientCode(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_CLIENTCODE)));
            goodsQty.setGoodsBarcode(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_GOODSBARCODE)));
            goodsQty.setGoodsItemQtyPerBox(cursor.getDouble(cursor.getColumnIndex(TBL_GOODSQTY_GOODSITEMQTYPERBOX)));
            goodsQty.setGoodsManageNo(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_GOODSMANAGENO)));
            goodsQty.setBoxQty(cursor.getDouble(cursor.getColumnIndex(TBL_GOODSQTY_BOXQTY)));
            goodsQty.setItemQty(cursor.getDouble(cursor.getColumnIndex(TBL_GOODSQTY_ITEMQTY)));
            goodsQty.setScanTime(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_SCANTIME)));
            // Name, price and stock are read through their aliases, so unmatched barcodes yield
            // the fallback name and 0.0.
            goodsQty.setGoodsName(cursor.getString(cursor.getColumnIndex(GoodsHelper.TBL_GOODS_NAME)));
            goodsQty.setGoodsRetailPrice1(cursor.getDouble(cursor.getColumnIndex(GoodsHelper.TBL_GOODS_RETAILPRICE1)));
            goodsQty.setGoodsLastStockCount(cursor.getDouble(cursor.getColumnIndex(GoodsHelper.TBL_GOODS_LASTSTOCKCOUNT)));
        }

        if (cursor != null) cursor.close();
        return goodsQty;
    }

    /**
     * An empty client type or code drops that filter, so two empty strings return every row. A
     * null argument throws on isEmpty.
     */
    public List<GoodsQty> getGoodsQty(String client_type, String client_code) {
        List<GoodsQty> list = new ArrayList<GoodsQty>();
        List<String> args = new ArrayList<String>();

        // WHERE 1=1 lets each optional filter be appended with AND, whichever filters are present.
        String selectQuery = "SELECT M.*, "
                + "ifnull(G." + GoodsHelper.TBL_GOODS_NAME + ", '" + C_UNREG_GOODSNAME + "') AS " + GoodsHelper.TBL_GOODS_NAME + ", "
                + "ifnull(G." + GoodsHelper.TBL_GOODS_RETAILPRICE1 + ", 0.0) " + "AS " + GoodsHelper.TBL_GOODS_RETAILPRICE1 + ", "
                + "ifnull(G." + GoodsHelper.TBL_GOODS_LASTSTOCKCOUNT + ", 0.0) " + "AS " + GoodsHelper.TBL_GOODS_LASTSTOCKCOUNT + " "
                + " FROM " + TBL_GOODSQTY + " M "
                + "LEFT OUTER JOIN " + GoodsHelper.TBL_GOODS + " G ON ( G." + GoodsHelper.TBL_GOODS_BARCODE + " = " + TBL_GOODSQTY_GOODSBARCODE + " ) "
                + "WHERE 1=1 ";
        if(! client_type.isEmpty()) {
            selectQuery = selectQuery + "AND M." + TBL_GOODSQTY_CLIENTTYPE + " = ? ";
            args.add(client_type);
        }
        if(! client_code.isEmpty()) {
            selectQuery = selectQuery + "AND M." + TBL_GOODSQTY_CLIENTCODE + " = ? ";
            args.add(client_code);
        }
        selectQuery = selectQuery + "ORDER BY _id ";

        SQLiteDatabase db = DBHelper_.getReadableDatabase();
        // args is filled in the same order as the placeholders are appended, which positional
        // binding needs.
        Cursor cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));

        if (cursor.moveToFirst()) {
            do {
                GoodsQty goodsQty = new GoodsQty();
                goodsQty.setId(cursor.getInt(cursor.getColumnIndex(TBL_GOODSQTY_ID)));
                goodsQty.setClientType(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_CLIENTTYPE)));
                goodsQty.setClientCode(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_CLIENTCODE)));
                goodsQty.setGoodsBarcode(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_GOODSBARCODE)));
                goodsQty.setGoodsItemQtyPerBox(cursor.getDouble(cursor.getColumnIndex(TBL_GOODSQTY_GOODSITEMQTYPERBOX)));
                goodsQty.setGoodsManageNo(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_GOODSMANAGENO)));
                goodsQty.setBoxQty(cursor.getDouble(cursor.getColumnIndex(TBL_GOODSQTY_BOXQTY)));
                goodsQty.setItemQty(cursor.getDouble(cursor.getColumnIndex(TBL_GOODSQTY_ITEMQTY)));
                goodsQty.setScanTime(cursor.getString(cursor.getColumnIndex(TBL_GOODSQTY_SCANTIME)));
                goodsQty.setGoodsName(cursor.getString(cursor.getColumnIndex(GoodsHelper.TBL_GOODS_NAME)));
                goodsQty.setGoodsRetailPrice1(cursor.getDouble(cursor.getColumnIndex(GoodsHelper.TBL_GOODS_RETAILPRICE1)));
                goodsQty.setGoodsLastStockCount(cursor.getDouble(cursor.getColumnIndex(GoodsHelper.TBL_GOODS_LASTSTOCKCOUNT)));
                list.add(goodsQty);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Changes only the box and item quantities of the row with the same four key values, and
     * returns how many rows changed (0 when no such row exists). The id and other columns are left
     * as they are.
     */
    public int updateGoodsQty(GoodsQty goodsqty) {

        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Quantities go in as text, and the DOUBLE columns' REAL affinity stores them back as
        // numbers.
        values.put(TBL_GOODSQTY_BOXQTY, String.valueOf(goodsqty.getBoxQty()));
        values.put(TBL_GOODSQTY_ITEMQTY, String.valueOf(goodsqty.getItemQty()));

        // The items-per-box argument is text such as "12.0". Comparing it with a REAL-affinity
        // column makes SQLite convert it to a number before the comparison.
        return db.update( TBL_GOODSQTY
                , values
                , TBL_GOODSQTY_CLIENTTYPE + " = ? "
                + "AND " + TBL_GOODSQTY_CLIENTCODE + " = ? "
                + "AND " + TBL_GOODSQTY_GOODSBARCODE + " = ? "
                + "AND " + TBL_GOODSQTY_GOODSITEMQTYPERBOX + " = ? "
                ,
                new String[]{String.valueOf(goodsqty.getClientType())
                        , String.valueOf(goodsqty.getClientCode())
                        , String.valueOf(goodsqty.getGoodsBarcode())
                        , String.valueOf(goodsqty.getGoodsItemQtyPerBox())
                });
    }

    /**
     * Deletes one row by its id; an absent id changes nothing.
     */
    public void deleteGoodsQty(long id) {
        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        db.delete(TBL_GOODSQTY, TBL_GOODSQTY_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The client type is matched as it is stored, which is the trade type the rows were scanned
     * under. Empty arguments widen the delete; both empty deletes every row.
     */
    public void deleteGoodsQty(String client_type,String client_code) {

        SQLiteDatabase db = DBHelper_.getWritableDatabase();

        // For example, ("A", "") deletes every type A row whatever its code. A null argument
        // throws on isEmpty before any delete runs.
        if(! client_type.isEmpty() && ! client_code.isEmpty()) {
            db.delete(TBL_GOODSQTY, TBL_GOODSQTY_CLIENTTYPE + " = ? AND " + TBL_GOODSQTY_CLIENTCODE + " = ? ", new String[]{client_type, client_code});
        } else if(! client_type.isEmpty()) {
            db.delete(TBL_GOODSQTY, TBL_GOODSQTY_CLIENTTYPE + " = ? ", new String[]{client_type});
        } else if(! client_code.isEmpty()) {
            db.delete(TBL_GOODSQTY, TBL_GOODSQTY_CLIENTCODE + " = ? ", new String[]{client_code});
        } else if(client_type.isEmpty() && client_code.isEmpty()) {
            db.delete(TBL_GOODSQTY, null, null);
        }

    }
}
