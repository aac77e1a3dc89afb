/*
 * Maps trade-type codes and indexes to client-type codes, and runs SQLite CRUD on the Clients
 * table through an injected SQLiteOpenHelper. createTable and dropTable work on the database
 * handed to them, while every CRUD method fetches its own database from DBHelper_ on each call.
 * Query rows are copied into Client objects by column name; getUsedClients narrows them to codes
 * that also appear in the GoodsQty table under the same type. recreateAllClients empties the table
 * and then inserts a given list through createClient.
 */
package com.torveren.barcodereader.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ClientsHelper {

    // table
    public static final String TBL_CLIENTS = "Clients";
    /**
     * _id is the AUTOINCREMENT key; the other three columns are NOT NULL text, which Client's ""
     * defaults satisfy.
     */
    public static final String TBL_CLIENTS_ID = "_id";
    public static final String TBL_CLIENTS_TYPE = "_type";
    public static final String TBL_CLIENTS_CODE = "_code";
    public static final String TBL_CLIENTS_NAME = "_name";

    // client type
    public static final String C_CLIENTSTYPE_NONE_CODE = "T";   // 未定义客户类型（对应T类：库存输入）
    /**
     * These letters are what _type stores, one character to fit VARCHAR(1); some coincide with
     * trade-type letters but mean different things.
     */
    public static final String C_CLIENTSTYPE_SELLER_CODE = "S";
    public static final String C_CLIENTSTYPE_BUYER_CODE = "B";
    public static final String C_CLIENTSTYPE_CLIENT_CODE = "C";
    public static final String C_CLIENTSTYPE_BRANCH_CODE = "H";

    // trade type
    public static final String C_TRADETYPE_STOCK_CODE = "T";        // 库存输入
    /**
     * Each trade type pairs a one-letter code with an index from 0 to 6; getTradeType_Index2Code
     * converts index to code.
     */
    public static final int C_TRADETYPE_STOCK_IDX = 0;
    public static final String C_TRADETYPE_MOVE_CODE = "M";         // 移动输出库存
    public static final int C_TRADETYPE_MOVE_IDX = 1;
    public static final String C_TRADETYPE_BUY_CODE = "B";          // 采购输入
    public static final int C_TRADETYPE_BUY_IDX = 2;
    public static final String C_TRADETYPE_SELL_CODE = "S";         // 销售输出
    public static final int C_TRADETYPE_SELL_IDX = 3;
    public static final String C_TRADETYPE_POS_CODE = "C";          // POS销售输出
    public static final int C_TRADETYPE_POS_IDX = 4;
    public static final String C_TRADETYPE_PRICE_CODE = "P";        // 价格定义，不影响库存
    public static final int C_TRADETYPE_PRICE_IDX = 5;
    public static final String C_TRADETYPE_STOCKCOUNT_CODE = "Q";   // 实时库存数量，不影响库存
    public static final int C_TRADETYPE_STOCKCOUNT_IDX = 6;

    // 由传入的tradetype_取得mClientType_的值
    public static String getClientTypeOfTradeType(String tradetype) {
        // The trade letter and the client letter can differ: move "M" gives branch "H", while
        // stock "T", price "P" and stock-count "Q" all give none "T"; unknown codes give "", and a
        // null argument throws NullPointerException from equals.
        if (tradetype.equals(C_TRADETYPE_PRICE_CODE) || tradetype.equals(C_TRADETYPE_STOCKCOUNT_CODE))
            return C_CLIENTSTYPE_NONE_CODE;
        else if (tradetype.equals(C_TRADETYPE_POS_CODE))
            return C_CLIENTSTYPE_CLIENT_CODE;
        else if (tradetype.equals(C_TRADETYPE_SELL_CODE))
            return C_CLIENTSTYPE_SELLER_CODE;
        else if (tradetype.equals(C_TRADETYPE_BUY_CODE))
            return C_CLIENTSTYPE_BUYER_CODE;
        else if (tradetype.equals(C_TRADETYPE_MOVE_CODE))
            return C_CLIENTSTYPE_BRANCH_CODE;
        else if (tradetype.equals(C_TRADETYPE_STOCK_CODE))
            return C_CLIENTSTYPE_NONE_CODE;
        else
            return "";
    }

    // 由传入的tradeType_取得mQtyReadOnly_的值
    public static Boolean isReadOnlyQtyTradeType(String tradeType) {
        // True only for the price and stock-count codes, the two trade types commented as not
        // affecting stock; a null argument throws.
        return tradeType.equals(C_TRADETYPE_PRICE_CODE) || tradeType.equals(C_TRADETYPE_STOCKCOUNT_CODE);
    }

    // 由Index转变Trade Type字符串
    public static String getTradeType_Index2Code(int index) {
        String tradeCode = "";

        // Any index other than the C_TRADETYPE_*_IDX constants yields "".
        switch (index) {
            // Example: index 4 matches C_TRADETYPE_POS_IDX and yields "C".
            case C_TRADETYPE_STOCK_IDX:
                tradeCode = C_TRADETYPE_STOCK_CODE;
                break;
            case C_TRADETYPE_MOVE_IDX:
                tradeCode = C_TRADETYPE_MOVE_CODE;
                break;
            case C_TRADETYPE_BUY_IDX:
                tradeCode = C_TRADETYPE_BUY_CODE;
                break;
            case C_TRADETYPE_SELL_IDX:
                tradeCode = C_TRADETYPE_SELL_CODE;
                break;
            case C_TRADETYPE_POS_IDX:
                tradeCode = C_TRADETYPE_POS_CODE;
                break;
            case C_TRADETYPE_PRICE_IDX:
                tradeCode = C_TRADETYPE_PRICE_CODE;
                break;
            case C_TRADETYPE_STOCKCOUNT_IDX:
                tradeCode = C_TRADETYPE_STOCKCOUNT_CODE;
                break;
        }

        return tradeCode;
    }

    /**
     * Source of the databases used by every CRUD method; this class never closes it.
     */
    private SQLiteOpenHelper DBHelper_;

    public ClientsHelper(SQLiteOpenHelper inDBHelper) { DBHelper_ = inDBHelper; }

    /**
     * Takes the database as an argument so it can run from the open helper's onCreate, while that
     * database is still being opened.
     */
    public void createTable(SQLiteDatabase db) {
        String cmdSQL = "CREATE TABLE " + TBL_CLIENTS + " ( " +
                TBL_CLIENTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TBL_CLIENTS_TYPE + " VARCHAR(1) NOT NULL, " +
                TBL_CLIENTS_CODE + " VARCHAR(10) NOT NULL, " +
                TBL_CLIENTS_NAME + " VARCHAR(100) NOT NULL " +
                " ); ";
        db.execSQL(cmdSQL);
    }
    public void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets an upgrade run even when the table was never created.
        String cmdSQL = "DROP TABLE IF EXISTS " + TBL_CLIENTS;
        db.execSQL(cmdSQL);
    }

    // CRUD函数
    public long createClient(Client inClient) {
        // The id in inClient is not written; AUTOINCREMENT assigns one, and insert's result, the
        // new row id or -1 on error, is stored back into inClient in either case.
        SQLiteDatabase db = DBHelper_.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TBL_CLIENTS_TYPE, inClient.getType());
        values.put(TBL_CLIENTS_CODE, inClient.getCode());
        values.put(TBL_CLIENTS_NAME, inClient.getName());

        long id = db.insert(TBL_CLIENTS, null, values);
        inClient.setId(id);

        return id;
    }
    public Client getClient(long id) {
        Client retClient = null;
        String cmd = "";

        SQLiteDatabase db = DBHelper_.getReadableDatabase();
        // The id is a number concatenated into the SQL, so no bind argument is used; only the
        // first row is read, and null is returned when none matches.
        cmd = "SELECT * FROM " + TBL_CLIENTS + " WHERE " + TBL_CLIENTS_ID + " = " + id + " ";

        Cursor cursor = db.rawQuery(cmd, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            retClient = new Client();
            retClient.setId(cursor.getInt(cursor.getColumnIndex(TBL_CLIENTS_ID)));
            retClient.setType(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_TYPE)));
            retClient.setCode(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_CODE)));
            retClient.setName(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_NAME)));
        }
        if (cursor != null) cursor.close();
        return retClient;
    }
    /**
     * Id 0 is never assigned by AUTOINCREMENT, which starts at 1, so this placeholder cannot match
     * a stored row; it is built in memory only.
     */
    public Client getNullClient(String type) {
        Client retClient = new Client();
        retClient.setId(0);     // _id 为 0
        retClient.setType(type);
        retClient.setCode("");
        retClient.setName("(null)");

        return retClient;
    }
    public List<Client> getClients(String type) {
        List<Client> list = new ArrayList<Client>();
        String cmd = "";

        // An empty type returns an empty list without touching the database; a null type throws.
        // No ORDER BY is given, so row order is whatever SQLite returns.
        if (!type.isEmpty()) {
            SQLiteDatabase db = DBHelper_.getReadableDatabase();
            cmd = "SELECT * FROM " + TBL_CLIENTS + " WHERE " + TBL_CLIENTS_TYPE + " = ? ";

            Cursor cursor = db.rawQuery(cmd, new String[] { type });
            if (cursor.moveToFirst()) {
                do {
                    Client aClient = new Client();

                    aClient.setId(cursor.getInt(cursor.getColumnIndex(TBL_CLIENTS_ID)));
                    aClient.setType(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_TYPE)));
                    aClient.setCode(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_CODE)));
                    aClient.setName(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_NAME)));

                    list.add(aClient);

                } while (cursor.moveToNext());
            }
            // Closed after the loop, so the cursor is released whether or not any row was found.
            cursor.close();
        }

        return list;
    }
    // 取得GoodsQty中已使用的客户
    public List<Client> getUsedClients(String type) {
        List<Client> list = new ArrayList<Client>();
        String cmd = "";

        if (!type.isEmpty()) {

            // The same type is bound twice, once for Clients._type and once for
            // GoodsQty._client_type. Example: a seller whose code appears in GoodsQty only under
            // type "B" is not returned for type "S".
            cmd = "SELECT * FROM " + TBL_CLIENTS + " WHERE " + TBL_CLIENTS_TYPE + " = ? ";
            cmd += "AND " + TBL_CLIENTS_CODE + " IN ( " +
                    "SELECT DISTINCT _client_code " +
                    "FROM GoodsQty " +
                    "WHERE _client_type = ? " +
                    ") ";

            // The database is fetched only after the SQL is built, and only when type is
            // non-empty.
            SQLiteDatabase db = DBHelper_.getReadableDatabase();

            Cursor cursor = db.rawQuery(cmd, new String[] { type, type });
            if (cursor.moveToFirst()) {
                do {
                    Client aClient = new Client();

                    aClient.setId(cursor.getInt(cursor.getColumnIndex(TBL_CLIENTS_ID)));
                    aClient.setType(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_TYPE)));
                    aClient.setCode(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_CODE)));
                    aClient.setName(cursor.getString(cursor.getColumnIndex(TBL_CLIENTS_NAME)));

                    list.add(aClient);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }
    /**
     * Rows are matched by id alone and all three text columns are overwritten; the return value is
     * the number of rows changed, 0 when the id is absent, as with getNullClient's 0.
     */
    public int updateClient(Client inClient) {
        SQLiteDatabase db = DBHelper_.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TBL_CLIENTS_TYPE, inClient.getType());
        values.put(TBL_CLIENTS_CODE, inClient.getCode());
        values.put(TBL_CLIENTS_NAME, inClient.getName());

        return db.update(TBL_CLIENTS, values,
                TBL_CLIENTS_ID + " = ?", new String[] {
                        String.valueOf(inClient.getId())
                });
    }
    public void deleteClient(long id) {
        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        // Deleting an id that is not present changes nothing and reports nothing.
        db.delete(TBL_CLIENTS, TBL_CLIENTS_ID + " = ?", new String[] {
                String.valueOf(id)
        });
    }
    public void deleteAllClients() {
        SQLiteDatabase db = DBHelper_.getWritableDatabase();
        // A null where-clause deletes every row; AUTOINCREMENT still remembers the highest id
        // used, so new rows continue above it.
        db.delete(TBL_CLIENTS, null, null);
    }

    // 批量操作TBL_CLIENTS中的所有记录
    public int recreateAllClients(List<Client> clientsList) {
        // Returning -1 lets callers tell a null list from an empty one, which yields 0.
        if (clientsList == null) return -1;     // 客户列表为null时，返回错误

        // 删除数据库中的所有记录
        deleteAllClients();

        // 按客户列表写入数据库
        int nCount = 0;
        for (Client aClient : clientsList) {
            if (aClient != null) {
                // createClient overwrites each element's id with its new row id; nCount counts
                // every non-null element, including any whose insert returned -1.
                createClient(aClient);
                nCount++;
            } else {
                // Null elements are logged and skipped and are not counted.
                Log.e("loadAllClients", "aClient value null");
            }
        }
        return nCount;
    }
}
