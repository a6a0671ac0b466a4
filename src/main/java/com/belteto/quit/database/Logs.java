package com.belteto.quit.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for data table Logs.
 */
public class Logs extends Table {

	/**
	 * The instance is created lazily and shared. The context passed on the first call is the one
	 * that is kept.
	 */
	private static Logs logs;
	
	public static final String TABLE_NAME = "Logs";
	
	public static final String FIELD_ID = "_id";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_ACTION = "action";
	public static final String FIELD_DATA = "data";
	
	/**
	 * These codes are stored in the action column. The smoking queries below use the literal 1 for
	 * ACTION_SMOKE, so renumbering must update them too.
	 */
	public static final int ACTION_WAIT = 0;
	public static final int ACTION_SMOKE = 1;
	public static final int ACTION_QUIT_SMOKING = 2;
	public static final int ACTION_DAY_RESET = 3;

    private Logs(Context context) {
        super(context);
    }

	public static Logs getInstance(Context context) {
		if(logs == null) {
			logs = new Logs(context);
		}
		return logs;
	}

    /**
     * This returns true when no instance has been created yet.
     */
    public static boolean checkInstance() {
        return logs == null;
    }

	/**
	 * Add a log entry to the database.
	 * 
	 * @param time  Time of the action.
	 * @param action	Action.
	 * @param data	Additional data.
	 */
	public void create(String time, int action, String data) {
		ContentValues values = new ContentValues();
		values.put(FIELD_TIME, time);
		values.put(FIELD_ACTION, action);
		values.put(FIELD_DATA, data);
		this.insert(TABLE_NAME, values);
	}
	
	/**
	 * Get log with specified action. 
	 * 
	 * @param action	Action.
	 * @return  Logs.
	 */
	public List<Log> retrieve(int action) {
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = ?";
		return this.selectLogs(sql, new String[] {String.valueOf(action)});
	}
	
	/**
	 * Get log with specified action and start time. 
	 * 
	 * All the actions which happened after the start time(including those action
	 * at the exactly same time to the start parameter).
	 * 
	 * @param action	Action.
	 * @param start		Start time.
	 * @return  Logs.
	 */
	public List<Log> retrieve(int action, String start) {
		// The time column is TEXT, so >= compares strings. Time values must sort as strings in the
		// same order as in time. For example "09:00" < "10:00", but "9:00" sorts after "10:00".
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = ? AND " + FIELD_TIME + " >= ?";
		return this.selectLogs(sql, new String[] {String.valueOf(action), start});
	}
	
	/**
	 * Get log with specified start and end time. 
	 * 
	 * All the actions which happened after the start time(including those action
	 * at the exactly same time to the start parameter) and which happened before
	 * the end time(not including those action at the exactly same time to the end parameter).
	 * 
	 * @param start		Start time.
	 * @param end		End Time
	 * @return  Logs.
	 */
	public List<Log> retrieve(String start, String end) {
		// The interval is half-open, [start, end). An entry at exactly end falls into the next
		// interval, so adjacent intervals never count it twice.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_TIME + " >= ? AND " + FIELD_TIME + " < ?";
		return this.selectLogs(sql, new String[] {start, end});
	}

    /**
     * Get smokings for specified time interval.
     *
     * @param begin     Begin time.
     * @param end       End time.
     * @return  Smokings.
     */
    public List<Log> getSmokesForInterval(String begin, String end) {

        // Here 1 is ACTION_SMOKE.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = 1 AND " + FIELD_TIME + " >= ? AND " + FIELD_TIME + " < ?";

        return this.selectLogs(sql, new String[] {begin, end});
    }

    /**
     * Retrieves all smokes that happened after specified time
     * @param time  from this time
     * @return  Smokings.
     */
    public List<Log> getSmokesAfterDate(String time) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = 1 AND " + FIELD_TIME + " >= ?";
        return this.selectLogs(sql, new String[] {time});
    }

    /**
     * Retrieves all actions of smoking before specified time
     * @param time  to this time
     * @return  Smokings.
     */

    public List<Log> getActsOfSmokingBeforDate(String time) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = 1 AND " + FIELD_TIME + " < ?";
        return this.selectLogs(sql, new String[] {time});
    }
    /**
     * Get last smoking
     * @return  Last smoking or null if there is none.
     */
	public Log retrieveLastSmoking() {
		// "Last" means greatest by text order of time. The method returns null when no smoking
		// exists.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = 1 " + " ORDER BY " + FIELD_TIME + " DESC LIMIT 1";
		List<Log> logs = this.selectLogs(sql, new String[] {});
		
		return logs.isEmpty() ? null : logs.get(0);
	}	
	
	/**
	 * Get the first smoking.
	 * 
	 * @return First smoking or null if there is none.
	 */
	public Log retrieveFirstSmoking() {
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = 1 " + " ORDER BY " + FIELD_TIME + " ASC LIMIT 1";
		List<Log> logs = this.selectLogs(sql, new String[] {});
		
		return logs.isEmpty() ? null : logs.get(0);	
	}
	
	/**
	 * Set the time to the last day which was reset.
	 * 
	 * @param time	time of the day which was reset.
	 */
	public void setLastDayResetTime(String time) {
		// The data column is left unset, so reset entries store NULL there.
		ContentValues values = new ContentValues();
		values.put(FIELD_TIME, time);
		values.put(FIELD_ACTION, ACTION_DAY_RESET);
		this.insert(TABLE_NAME, values);
	}
	
	/**
	 * Get last time when day was asked to reset
	 * 
	 * @return last time when day was asked to reset
	 */
	public String getLastDayResetTime() {
		// ACTION_DAY_RESET is a constant int, so it is concatenated into the SQL rather than
		// bound.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = " + ACTION_DAY_RESET + " ORDER BY " + FIELD_TIME + " DESC LIMIT 1";
		List<Log> logs = this.selectLogs(sql, new String[] {});
		
		return logs.isEmpty() ? null : logs.get(0).getTime();
	}
	
	/**
	 * Get all reset times
	 * 
	 * @return all reset times
	 */
	public List<String> getAllResetsTime() {
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_ACTION + " = " + ACTION_DAY_RESET;
		List<Log> logs = this.selectLogs(sql, new String[] {});
		List<String> resets = new ArrayList<String>();
		// There is no ORDER BY, so the order is whatever SQLite returns.
		for(int i = 0; i < logs.size(); i++)
			resets.add( logs.get(i).getTime() );
		
		// When there are no resets this returns null, not an empty list, so callers must check for
		// null.
		return logs.isEmpty() ? null : resets;
	}
}
