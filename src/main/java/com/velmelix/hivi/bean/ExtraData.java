/*
 * Holds a string key paired with at most one optional payload: a request code, a class or an
 * arbitrary object, chosen by which constructor is called.
 */
package com.velmelix.hivi.bean;

public class ExtraData {
    private Class classValue;
    private String key;
    /**
     * Stays -1 unless the (String, int) constructor supplies a value; the other constructors leave
     * the class and object fields null.
     */
    private int requestCode;
    private Object value;

    public ExtraData(String key) {
        this.requestCode = -1;
        this.key = key;
    }

    public ExtraData(String key, int requestCode) {
        this.requestCode = -1;
        this.key = key;
        this.requestCode = requestCode;
    }

    public ExtraData(String key, Class classValue) {
        this.requestCode = -1;
        this.key = key;
        this.classValue = classValue;
    }

    public ExtraData(String key, Object value) {
        this.requestCode = -1;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public Class getClassValue() {
        return this.classValue;
    }

    public Object getValue() {
        return this.value;
    }
}
