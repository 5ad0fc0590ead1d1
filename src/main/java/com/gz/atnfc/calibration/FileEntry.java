/*
 * Pairs a file name with its date string for the list adapter; both are set once in the
 * constructor and only read afterwards.
 */
package com.gz.atnfc.calibration;

/**
 * One row of the file list: the file name as title and its date as description.
 */
public class FileEntry {

    private String title;
    private String description;

    public FileEntry(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
