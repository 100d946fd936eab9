/*
 * Plain mutable bean for one entry holding an id, a time string, a title, a colour string and a
 * check flag. Each value has a getter and a setter.
 */
package com.zalrador.bean;

public class SignType {

    private int id;
    private String signtime;
    private String title;
    private String typecolor;
    /**
     * check defaults to false. Its getter is named isCheck, following the boolean getter
     * convention.
     */
    private boolean check;

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypecolor() {
        return typecolor;
    }

    public void setTypecolor(String typecolor) {
        this.typecolor = typecolor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
