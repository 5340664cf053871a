/*
 * Realm record of a Date and a message text, with an index string that is set separately; its
 * fields match LocModal apart from the index name.
 */
package com.talvenix.modals;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Date;

public class LocModalFull extends RealmObject implements Serializable{
    private String index;
    private Date time;
    private String msg;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public LocModalFull() {
    }

    /**
     * Leaves index null until setIndex is called.
     */
    public LocModalFull(Date time, String message) {
        this.time = time;
        this.msg = message;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
