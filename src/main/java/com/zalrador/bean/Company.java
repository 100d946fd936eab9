/*
 * Serializable holder for several string fields, two int identifiers and a nested list of WebType
 * items. Each field is read and written only through its paired getter and setter, with no
 * validation or derived state.
 */
package com.zalrador.bean;

import java.io.Serializable;
import java.util.List;

public class Company implements Serializable {

    private String cfgcode;
    private String cfgvalue;
    private String cfgtype;
    private String cfgname;
    private String helpurl;
    /**
     * The int fields default to 0 until set, so an unset id cannot be told apart from an explicit
     * 0.
     */
    private int id;
    private int sysCompanyID ;
    private String remark;

    /**
     * valueList stays null until setValueList is called. The setter stores the given reference, so
     * later changes to that list show through getValueList. When the list is non-null, serializing
     * a Company also needs the list and its WebType elements to be serializable.
     */
    private List<WebType> valueList;

    public List<WebType> getValueList() {
        return valueList;
    }

    public void setValueList(List<WebType> valueList) {
        this.valueList = valueList;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    public int getSysCompanyID() {
        return sysCompanyID;
    }

    public void setSysCompanyID(int sysCompanyID) {
        this.sysCompanyID = sysCompanyID;
    }

    public String getCfgcode() {
        return cfgcode;
    }

    public void setCfgcode(String cfgcode) {
        this.cfgcode = cfgcode;
    }

    public String getCfgvalue() {
        return cfgvalue;
    }

    public void setCfgvalue(String cfgvalue) {
        this.cfgvalue = cfgvalue;
    }

    public String getCfgtype() {
        return cfgtype;
    }

    public void setCfgtype(String cfgtype) {
        this.cfgtype = cfgtype;
    }

    public String getCfgname() {
        return cfgname;
    }

    public void setCfgname(String cfgname) {
        this.cfgname = cfgname;
    }

    public String getHelpurl() {
        return helpurl;
    }

    public void setHelpurl(String helpurl) {
        this.helpurl = helpurl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
