/*
 * Plain holder for one list entry. It has a name, an index that stays -1 until set, and a request
 * flag string. toString prints them, labelling the flag isRequest.
 */
package com.velmelix.hivi.settings;

/**
 * 本地文件model类
 */
public class SdCardMusicInfo {
    String name;
    int index = -1;
    /**
     * New entries start with LIST_IS_REQUEST_NO; setRequestFlag accepts any string.
     */
    String requestFlag = "LIST_IS_REQUEST_NO";

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getRequestFlag() {
        return requestFlag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestFlag(String requestFlag) {
        this.requestFlag = requestFlag;
    }

    @Override
    public String toString() {
        return "SDCardMusicInfo{" +
                "name='" + name + '\'' +
                ", index=" + index +
                ", isRequest='" + requestFlag + '\'' +
                '}';
    }
}
