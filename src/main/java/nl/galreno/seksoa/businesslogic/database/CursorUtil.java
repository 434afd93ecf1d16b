/*
 * Reads typed values from the current row of a Cursor by column name. Each nullable reader checks
 * for SQL NULL first and returns null in that case, so callers can tell a missing value from 0.
 */
package nl.galreno.seksoa.businesslogic.database;

import android.database.Cursor;

import java.util.Date;

public class CursorUtil {
	
	public static String getCursorString(Cursor cursor, String name)
	{
		return cursor.getString(cursor.getColumnIndex(name));
	}
	
	/**
	 * The column holds seconds since the epoch and is multiplied by 1000 to get the milliseconds
	 * Date expects, so 1700000000 becomes 1700000000000 ms.
	 */
	public static Date getCursorDate(Cursor cursor, String name)
	{
		Date date = null;
		int index = cursor.getColumnIndex(name);
		if (!cursor.isNull(index)) {
			date = new Date(cursor.getLong(index) * 1000L);
		}
		return date;
	}
	
	/**
	 * The isNull check keeps a NULL column as null instead of reading it as a number.
	 */
	public static Integer getCursorInteger(Cursor cursor, String name)
	{
		Integer value = null;
		int index = cursor.getColumnIndex(name);
		if (!cursor.isNull(index)) {
			value = cursor.getInt(index);
		}
		return value;
	}
	
	public static Double getCursorDouble(Cursor cursor, String name)
	{
		Double value = null;
		int index = cursor.getColumnIndex(name);
		if (!cursor.isNull(index)) {
			value = cursor.getDouble(index);
		}
		return value;
	}
}
