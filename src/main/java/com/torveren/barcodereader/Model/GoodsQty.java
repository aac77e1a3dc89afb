/*
 * Holds one counted quantity record: client type and code, barcode, items per box, management
 * number, box and item quantities, and scan time. It also holds the goods name, retail price and
 * last stock count, which GoodsQtyHelper copies in from the Goods table on read. Every constructor
 * starts from clear, so string fields are empty text rather than null until set.
 */
package com.torveren.barcodereader.Model;

public class GoodsQty {

    long id_;
    String client_type_;
    String client_code_;
    String goods_barcode_;
    double goods_itemqtyperbox_;
    String goods_manageno_;
    double boxqty_;
    double itemqty_;
    String scan_time_;

    /**
     * These three fields are not columns of the GoodsQty table. They are filled only when a row is
     * read with its Goods join, and createGoodsQty does not write them.
     */
    String goods_name_;
    double goods_retailprice1_;
    double goods_laststockcount_;

    public GoodsQty() {
        clear();
    }

    public GoodsQty(long id) {
        clear();
        setId(id);
    }

    // the "unused" argument is accepted but not stored
    public GoodsQty(int id, String client_type, String client_code, String goods_barcode,
                    double goods_itemqtyperbox, String goods_manageno, String unused,
                    double boxqty, double itemqty, String scantime, String goods_name) {
        clear();
        setId(id);
        setClientType(client_type);
        setClientCode(client_code);
        setGoodsBarcode(goods_barcode);
        setGoodsItemQtyPerBox(goods_itemqtyperbox);
        setGoodsManageNo(goods_manageno);
        setBoxQty(boxqty);
        setItemQty(itemqty);
        setScanTime(scantime);
        setGoodsName(goods_name);
    }

    public void setId(long id) {
        id_ = id;
    }

    public long getId() {
        return id_;
    }

    public void setClientType(String value) {
        client_type_ = value;
    }

    public String getClientType() {
        return client_type_;
    }

    public void setClientCode(String value) {
        client_code_ = value;
    }

    public String getClientCode() {
        return client_code_;
    }

    public void setGoodsBarcode(String value) {
        goods_barcode_ = value;
    }

    public String getGoodsBarcode() {
        return goods_barcode_;
    }

    public void setGoodsItemQtyPerBox(double value) {
        goods_itemqtyperbox_ = value;
    }

    public double getGoodsItemQtyPerBox() {
        return goods_itemqtyperbox_;
    }

    public void setGoodsManageNo(String value) {
        goods_manageno_ = value;
    }

    public String getGoodsManageNo() {
        return goods_manageno_;
    }

    public void setBoxQty(double value) {
        boxqty_ = value;
    }

    public double getBoxQty() {
        return boxqty_;
    }

    public void setItemQty(double value) {
        itemqty_ = value;
    }

    public double getItemQty() {
        return itemqty_;
    }

    public void setScanTime(String value) {
        scan_time_ = value;
    }

    public String getScanTime() {
        return scan_time_;
    }

    public void setGoodsName(String value) {
        goods_name_ = value;
    }

    public String getGoodsName() {
        return goods_name_;
    }

    public void setGoodsRetailPrice1(double value) {
        goods_retailprice1_ = value;
    }

    public double getGoodsRetailPrice1() {
        return goods_retailprice1_;
    }

    public void setGoodsLastStockCount(double value) {
        goods_laststockcount_ = value;
    }

    public double getGoodsLastStockCount() {
        return goods_laststockcount_;
    }

    /**
     * Compares ignoring case. A null argument throws, while a null stored barcode just gives
     * false.
     */
    public boolean matchBarcode(String barcode) {
        return barcode.equalsIgnoreCase(getGoodsBarcode());
    }

    public boolean matchManageNo(String manageno) {
        return manageno.equalsIgnoreCase(getGoodsManageNo());
    }

    /**
     * True when the code equals either the barcode or the management number, so a typed management
     * number matches even though the barcode differs.
     */
    public boolean matchCode(String code) {
        return (matchBarcode(code) || matchManageNo(code));
    }

    /**
     * Any non-zero box quantity, including a negative one, makes this true.
     */
    public boolean isBox() {
        return boxqty_ != 0;
    }

    /**
     * Numbers go to 0 and strings to empty text, so matchBarcode on a cleared record matches only
     * an empty code.
     */
    public void clear() {
        id_ = 0;
        client_type_ = "";
        client_code_ = "";
        goods_barcode_ = "";
        goods_itemqtyperbox_ = 0;
        goods_manageno_ = "";
        boxqty_ = 0;
        itemqty_ = 0;
        scan_time_ = "";
        goods_name_ = "";
        goods_retailprice1_ = 0;
        goods_laststockcount_ = 0;
    }
}
