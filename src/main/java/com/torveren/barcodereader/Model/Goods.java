/*
 * Holds one goods item: text fields default to "", while three box sizes, a retail price and the
 * last stock count default to 0. A box size of 0 marks its slot as unset, so the count, first-box
 * and list methods skip zero slots and keep the rest in slot order 1, 2, 3. The two list methods
 * size their arrays from getBoxQtyCount, so both must use the same nonzero test.
 */
package com.torveren.barcodereader.Model;

public class Goods {
    long id_;           // id, Table.Id, DB唯一
    String barcode_;    // 条码
    String manageno_;   // 物品管理号码
    String name_;       // 物品名
    String alias_;      // 物品名别名
    double boxqty1_;          // 物品1箱的数量
    double boxqty2_;          // 物品2箱的数量
    double boxqty3_;          // 物品3箱的数量
    double retailprice1_;     // 零售价1
    double laststockcount_;   // 上次盘点数量

    public Goods() { clear(); }
    public Goods(long id) {
        clear();
        setId(id);
    }
    public Goods(int id, String barcode, String manageno, String name, String alias,
                 double bxqty1, double bxqty2, double bxqty3, double retailprc1, double laststkct) {
        clear();

        setId(id);
        setBarcode(barcode);
        setManageNo(manageno);
        setName(name);
        setAlias(alias);
        setBoxQty1(bxqty1);
        setBoxQty2(bxqty2);
        setBoxQty3(bxqty3);
        setRetailPrice1(retailprc1);
        setLastStockCount(laststkct);
    }

    // id
    public void setId(long id) { id_ = id; }
    public long getId() { return id_; }

    // barcode
    public void setBarcode(String barcode) { barcode_ = barcode; }
    public String getBarcode() { return barcode_; }

    // manageno
    public void setManageNo(String manageno) { manageno_ = manageno; }
    public String getManageNo() { return manageno_; }

    // name
    public void setName(String name) { name_ = name; }
    public String getName() { return name_; }

    // alias
    public void setAlias(String alias) { alias_ = alias; }
    public String getAlias() { return alias_; }

    // boxqty1
    public void setBoxQty1(double boxqty1) { boxqty1_ = boxqty1; }
    public double getBoxQty1() { return boxqty1_; }

    // boxqty2
    public void setBoxQty2(double boxqty2) { boxqty2_ = boxqty2; }
    public double getBoxQty2() { return boxqty2_; }

    // boxqty3
    public void setBoxQty3(double boxqty3) { boxqty3_ = boxqty3; }
    public double getBoxQty3() { return boxqty3_; }

    // retailprc1
    public void setRetailPrice1(double retailprc1) { retailprice1_ = retailprc1; }
    public double getRetailPrice1() { return retailprice1_; }

    // laststkct
    public void setLastStockCount(double laststkct) { laststockcount_ = laststkct; }
    public double getLastStockCount() { return laststockcount_; }

    // general
    public void clear() {
        id_ = 0;
        barcode_ = "";
        manageno_ = "";
        name_ = "";
        alias_ = "";
        boxqty1_ = 0;
        boxqty2_ = 0;
        boxqty3_ = 0;
        retailprice1_ = 0;
        laststockcount_ = 0;
    }

    // 取得物品定义的箱数量
    public int getBoxQtyCount() {
        int cnt = 0;
        cnt += (boxqty1_ != 0) ? 1 : 0;
        cnt += (boxqty2_ != 0) ? 1 : 0;
        cnt += (boxqty3_ != 0) ? 1 : 0;
        return cnt;
    }

    // 取得第一个箱数量（boxqty1_不为0时，返回boxqty1_, 依此类推）
    public double getFirstBoxQty() {
        // Example: box sizes 0, 12 and 24 return 12; all zero return 0.
        if (boxqty1_ != 0)
            return boxqty1_;
        else if (boxqty2_ != 0)
            return boxqty2_;
        else if (boxqty3_ != 0)
            return boxqty3_;
        else
            return 0;
    }

    // 取得物品的箱数量列表，boxqty_非0，在前；为0的项元素不保存在数组中
    public double[] getBoxQtyList() {
        // The array holds exactly the nonzero slots, so each if fills the next free index.
        // Example: 0, 12, 24 gives [12.0, 24.0]; all zero gives an empty array.
        double[] boxCountArray = new double[getBoxQtyCount()];
        int arrayIdx = 0;

        if (boxqty1_ != 0) {
            boxCountArray[arrayIdx] = boxqty1_;
            arrayIdx++;
        }
        if (boxqty2_ != 0) {
            boxCountArray[arrayIdx] = boxqty2_;
            arrayIdx++;
        }
        // No increment after the third slot, since no later slot follows.
        if (boxqty3_ != 0) {
            boxCountArray[arrayIdx] = boxqty3_;
        }

        return boxCountArray;
    }
    /**
     * Same slot rule as getBoxQtyList, but each size is shown as an int string; the strings are
     * returned as CharSequence[].
     */
    public CharSequence[] getBoxQtyStringList() {
        String[] boxCountArray = new String[getBoxQtyCount()];
        int arrayIdx = 0;

        if (boxqty1_ != 0) {
            // The int cast drops any fraction, so a box size of 12.5 shows as "12".
            boxCountArray[arrayIdx] = Integer.toString((int)boxqty1_);
            arrayIdx++;
        }
        if (boxqty2_ != 0) {
            boxCountArray[arrayIdx] = Integer.toString((int)boxqty2_);
            arrayIdx++;
        }
        if (boxqty3_ != 0) {
            boxCountArray[arrayIdx] = Integer.toString((int)boxqty3_);
        }

        return boxCountArray;
    }
}
