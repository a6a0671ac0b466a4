/*
 * Holds one row of the Logs table: id, time text, action code and data text. Table.selectLogs
 * builds it from a cursor, and it has no setters.
 */
package com.belteto.quit.database;

/**
 * Log data model.
 */
public class Log {

    private int _id;
    private String time;
    private int action;
    private String data;

    public Log(int _id, String time, int action, String data) {
        this._id = _id;
        this.time = time;
        this.action = action;
        this.data = data;
    }

    public int getID() {
        return _id;
    }

    public String getTime() {
        return time;
    }

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
