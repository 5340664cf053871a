/*
 * Realm record of a Date and a message text, with an indexValue string that is set separately.
 */
package com.talvenix.modals;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Date;

public class LocModal extends RealmObject implements Serializable{
    private String indexValue;
    private Date time;
    private String msg;

    public String getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(String indexValue) {
        this.indexValue = indexValue;
    }

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public LocModal() {
    }

    /**
     * Leaves indexValue null until setIndexValue is called.
     */
    public LocModal(Date time, String message) {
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
