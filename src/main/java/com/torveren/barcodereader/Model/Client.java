/*
 * Holds one row of the Clients table as an id, a one-letter type code, a code and a name. Every
 * constructor calls clear() before its setters, so any field not passed in starts as 0 or ""
 * rather than null, and toString() renders the client as "name (code)".
 */
package com.torveren.barcodereader.Model;

public class Client {
    long id_;
    String type_;  // C_CLIENTSTYPE_XXXX_CODE字符串
    String code_;
    String name_;

    public Client() { clear(); }
    public Client(long id) {
        clear();
        setId(id);
    }
    public Client(long id, String type) {
        clear();
        setId(id);
        setType(type);
    }
    /**
     * The int id widens to long in setId, so this and the next constructor store the same kind of
     * id as the long ones.
     */
    public Client(int id, String type, String code) {
        clear();
        setId(id);
        setType(type);
        setCode(code);
    }
    public Client(int id, String type, String code, String name) {
        clear();
        setId(id);
        setType(type);
        setCode(code);
        setName(name);
    }

    // id
    public void setId(long id) { id_ = id; }
    public long getId() { return id_; }

    // type
    public void setType(String type) { type_ = type; }
    public String getType() { return type_; }

    // code
    public void setCode(String code) { code_ = code; }
    public String getCode() { return code_; }

    // name
    public void setName(String name) { name_ = name; }
    public String getName() { return name_; }

    // general
    public void clear() {
        id_ = 0;
        type_ = "";
        code_ = "";
        name_ = "";
    }

    @Override
    public String toString() {
        // A cleared client prints as " ()", and one from getNullClient prints as "(null) ()".
        return name_ + " (" + code_ + ")";
    }
}
