/*
 * LitePal model for one named row of eight integer levels, seek1 to seek8, plus an ID. The
 * persistence itself comes from DataSupport. This class only holds the values and exposes getters,
 * setters, an array view and a readable string.
 */
package com.velmelix.hivi.base;

import org.litepal.crud.DataSupport;

public class DatabaseEntity extends DataSupport {
    private int ID;
    private String Name;
    private int seek1;
    private int seek2;
    private int seek3;
    private int seek4;
    private int seek5;
    private int seek6;
    private int seek7;
    private int seek8;

    public DatabaseEntity() {
    }

    /**
     * Leaves ID at 0. The eight levels are stored in argument order, seek1 through seek8.
     */
    public DatabaseEntity(String name, int seek1, int seek2, int seek3, int seek4, int seek5, int seek6, int seek7, int seek8) {
        this.Name = name;
        this.seek1 = seek1;
        this.seek2 = seek2;
        this.seek3 = seek3;
        this.seek4 = seek4;
        this.seek5 = seek5;
        this.seek6 = seek6;
        this.seek7 = seek7;
        this.seek8 = seek8;
    }

    public int getId() {
        return this.ID;
    }

    public String getName() {
        return this.Name;
    }

    public int getSeek1() {
        return this.seek1;
    }

    public int getSeek2() {
        return this.seek2;
    }

    public int getSeek3() {
        return this.seek3;
    }

    public int getSeek4() {
        return this.seek4;
    }

    public int getSeek5() {
        return this.seek5;
    }

    public int getSeek6() {
        return this.seek6;
    }

    public int getSeek7() {
        return this.seek7;
    }

    public int getSeek8() {
        return this.seek8;
    }

    /**
     * Builds a new array on each call, so writing to it does not change the entity; index 0 holds
     * seek1 and index 7 holds seek8.
     */
    public int[] getSeeks() {
        return new int[]{this.seek1, this.seek2, this.seek3, this.seek4, this.seek5, this.seek6, this.seek7, this.seek8};
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setSeek1(int seek1) {
        this.seek1 = seek1;
    }

    public void setSeek2(int seek2) {
        this.seek2 = seek2;
    }

    public void setSeek3(int seek3) {
        this.seek3 = seek3;
    }

    public void setSeek4(int seek4) {
        this.seek4 = seek4;
    }

    public void setSeek5(int seek5) {
        this.seek5 = seek5;
    }

    public void setSeek6(int seek6) {
        this.seek6 = seek6;
    }

    public void setSeek7(int seek7) {
        this.seek7 = seek7;
    }

    public void setSeek8(int seek8) {
        this.seek8 = seek8;
    }

    /**
     * Prints ID, Name in single quotes and all eight levels in order, e.g. DatabaseEntity{ID=3,
     * Name='A', seek1=16, ...}.
     */
    public String toString() {
        return "DatabaseEntity{ID=" + this.ID + ", Name='" + this.Name + '\'' + ", seek1=" + this.seek1 + ", seek2=" + this.seek2 + ", seek3=" + this.seek3 + ", seek4=" + this.seek4 + ", seek5=" + this.seek5 + ", seek6=" + this.seek6 + ", seek7=" + this.seek7 + ", seek8=" + this.seek8 + '}';
    }
}
