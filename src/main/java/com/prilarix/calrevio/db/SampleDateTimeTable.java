/*
 * Holds one entity that DaoSession registers with SampleDateTimeDao: a Long id, null until one is
 * set, and a date-time kept as a String.
 */
package com.prilarix.calrevio.db;

public class SampleDateTimeTable {

    private Long id;
    private String dateTime;

    public SampleDateTimeTable() {
    }

    public SampleDateTimeTable(Long id) {
        this.id = id;
    }

    public SampleDateTimeTable(Long id, String dateTime) {
        this.id = id;
        this.dateTime = dateTime;
    }

    public Long getId() {
        return id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
