/*
 * Opens the app's SQLite database and owns one helper per table, each built with this wrapper as
 * its SQLiteOpenHelper. When the database file is first created, onCreate builds all three tables;
 * when the stored version differs from DATABASE_VERSION, onUpgrade drops all three and rebuilds
 * them, discarding their rows. The constructor also sets GoodsQtyHelper's static
 * unregistered-goods name from a string resource.
 */
package com.torveren.barcodereader.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torveren.barcodereader.R;

public class DatabaseWrapper extends SQLiteOpenHelper {

    // database
    private static final String DATABASE_NAME = "JSale.db";
    // ***** 注意一下：修改数据库表结构后，update版本号，重新创建数据库 *****
    private static final int DATABASE_VERSION = 7;

    // helpers
    private ClientsHelper ClientsHelper_ = new ClientsHelper(this);
    private GoodsHelper GoodsHelper_ = new GoodsHelper(this);
    private GoodsQtyHelper GoodsQtyHelper_ = new GoodsQtyHelper(this);

    public DatabaseWrapper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // GoodsQtyHelper需要定制对应资源
        GoodsQtyHelper.C_UNREG_GOODSNAME = "(" + context.getString(R.string.unreg_barcode) + ")";
    }
    @Override
    public void finalize() {
        ClientsHelper_ = null;
        GoodsHelper_ = null;
        GoodsQtyHelper_ = null;
    }

    // SQLiteOpenHelper的基本动作
    // 创建新数据库时
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建实体表
        getClientsHelper().createTable(db);
        getGoodsHelper().createTable(db);
        getGoodsQtyHelper().createTable(db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // 升级数据库版本时，直接drop原表，创建新表

        // drop实体表
        getClientsHelper().dropTable(db);
        getGoodsHelper().dropTable(db);
        getGoodsQtyHelper().dropTable(db);
        // 重新创建
        onCreate(db);
    }

    // 其它方法
    public void closeDB() {
        // getReadableDatabase may open the database just to close it again; the isOpen check
        // guards the close.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    // *** Helper access methods *** //
    public ClientsHelper getClientsHelper() { return ClientsHelper_; }
    public GoodsHelper getGoodsHelper() { return GoodsHelper_; }
    public GoodsQtyHelper getGoodsQtyHelper() { return GoodsQtyHelper_; }
}
