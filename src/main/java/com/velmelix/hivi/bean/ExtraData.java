package com.velmelix.hivi.bean;

/**
 * Key plus one payload: a request code, a class or a value. Each constructor sets only one of
 * them.
 */
public class ExtraData {
    private Class classValue;
    private String key;
    private int requestCode;
    private Object value;

    public ExtraData(String key2) {
        // requestCode defaults to -1 in every constructor; only the (String, int) constructor
        // overrides it.
        this.requestCode = -1;
        this.key = key2;
    }

    public ExtraData(String key2, int requestCode2) {
        this.requestCode = -1;
        this.key = key2;
        this.requestCode = requestCode2;
    }

    public ExtraData(String key2, Class classValue2) {
        this.requestCode = -1;
        this.key = key2;
        this.classValue = classValue2;
    }

    public ExtraData(String key2, Object value2) {
        this.requestCode = -1;
        this.key = key2;
        this.value = value2;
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
