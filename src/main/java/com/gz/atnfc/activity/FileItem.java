/*
 * Holds one file entry's name, creation date and a 0/1 state, so an adapter can show it in a list.
 */
package com.gz.atnfc.activity;

/**
 * Every object contains a file name and its status
 */
public class FileItem {

    String fileName;
    int state;
    String date;

    /**
     * Unlike setState, this stores any state value passed in.
     */
    FileItem(String fileName, String date, int state) {
        this.fileName=fileName;
        this.state=state;
        this.date=date;
    }

    public String getFileName(){
        return this.fileName;
    }

    public void setState(int state){
        // Any value other than 0 or 1 is ignored and leaves the state unchanged.
        if (state==0 | state==1){
            this.state=state;
        }
    }

    public int getState(){
        return this.state;
    }

    public String getDate() {
        return date;
    }
}
