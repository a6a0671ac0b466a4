package com.belteto.quit.database;

import android.content.ContentValues;
import android.content.Context;

/**
 * The Model of the data table Matrix.
 */
public class Matrix extends Table {

	/**
	 * This is a lazily created shared instance with its own DatabaseHelper, separate from the one
	 * in Logs.
	 */
	private static Matrix matrix;
	
	public static final String TABLE_NAME = "Matrix";
	
	public static final String FIELD_URGE_STRESS = "urge_stress";
	public static final String FIELD_INTERVAL_START = "interval_start";
	public static final String FIELD_INTERVAL_END = "interval_end";
	public static final String FIELD_REMAINING_START = "remaining_start";
	public static final String FIELD_REMAINING_END = "remaining_end";
	public static final String FIELD_ALLOWED = "allowed";
	
    private Matrix(Context context) {
        super(context);
    }
    
	public static Matrix getInstance(Context context) {
		if(matrix == null) {
			matrix = new Matrix(context);
		}
		return matrix;
	}
	
	/**
	 * Add Matrix(decision making framework) to the database.
	 * 
	 * @param urgeStress		Urge-stress category string.
	 * @param intervalBegin		Begin of the interval.
	 * @param intervalEnd		End of the interval.
	 * @param remainingBegin	Begin of the remaining time slice.
	 * @param remainingEnd		End of the remaining time slice.
	 * @param allowed			Show if customer do an action in decision making framework.
	 */
	public void create(String urgeStress, Double intervalBegin, Double intervalEnd, 
					   Double remainingBegin, Double remainingEnd, Boolean allowed) {
		ContentValues values = new ContentValues();
		values.put(FIELD_URGE_STRESS, urgeStress);
		values.put(FIELD_INTERVAL_START, intervalBegin);
		values.put(FIELD_INTERVAL_END, intervalEnd);
		values.put(FIELD_REMAINING_START, remainingBegin);
		values.put(FIELD_REMAINING_END, remainingEnd);
		// The Boolean is stored in the INTEGER column as 1 or 0.
		values.put(FIELD_ALLOWED, allowed);
		this.insert(TABLE_NAME, values);
	}

	/**
	 * Returns if user allowed to smoke: the allowed value of the first row for the urge-stress
	 * category whose interval band holds the interval and whose remaining band holds the
	 * remaining time. A band holds its start, not its end; a null end leaves it open.
	 *
	 * @return false when no row matches.
	 */
    public Boolean isAllowed(String urgeStress, int intervalBegin,  int remainingBegin) {
        String sql = String.format("SELECT %s FROM %s WHERE %s = ? AND %s <= ? AND (%s IS NULL OR ? < %s)"
                + " AND %s <= ? AND (%s IS NULL OR ? < %s)", FIELD_ALLOWED, TABLE_NAME, FIELD_URGE_STRESS,
                FIELD_INTERVAL_START, FIELD_INTERVAL_END, FIELD_INTERVAL_END,
                FIELD_REMAINING_START, FIELD_REMAINING_END, FIELD_REMAINING_END);
        String interval = String.valueOf(intervalBegin);
        String remaining = String.valueOf(remainingBegin);
        return selectAllowed(sql, new String[] {urgeStress, interval, interval, remaining, remaining}) == 1;
    }
	/**
	 * Clean the table.
	 */
	public void clean() {
		// A null where clause deletes every row. The deleted-row count is discarded.
		delete(TABLE_NAME, null, null);
	}
}
