/*
 * Holds a label and its display value. The label is fixed at construction, while setValue lets an
 * edited row change what is shown.
 */
package com.gz.atnfc.calibration;

/**
 * One row of the DATA list: a label and the value shown beside it.
 */
public class DataItem {

    private String name;
    private String value;

    public DataItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
