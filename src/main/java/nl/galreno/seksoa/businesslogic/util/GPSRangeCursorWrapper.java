package nl.galreno.seksoa.businesslogic.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import nl.galreno.seksoa.businesslogic.models.Event;

/**
 * An events cursor that shows only the rows within a range of a point. Until a range is set, and
 * after a range of -1, it shows every row. Positions and the count refer to the rows shown.
 */
public class GPSRangeCursorWrapper extends CursorWrapper {

	/**
	 * Same flat approximation as the tablet's list filter (EventsListFragment).
	 */
	private static final int KM_PER_DEGREE = 111;

	/**
	 * Positions in the wrapped cursor of the rows shown, in order; null shows every row.
	 */
	private List<Integer> rows;
	private int position = -1;

	public GPSRangeCursorWrapper(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Shows the rows whose location, rounded to whole km, lies within range km of the point. Rows
	 * without a location are left out. A range of -1 shows every row. The position is reset to
	 * before the first row.
	 */
	public void setRange(double latitude, double longitude, int range) {
		if (range == -1) {
			rows = null;
		} else {
			rows = new ArrayList<Integer>();
			Cursor cursor = getWrappedCursor();
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				Event event = new Event(cursor);
				if (event.hasCoordinates()) {
					LatLng point = event.getLatLng();
					double distance = KM_PER_DEGREE * Math.sqrt(Math.pow(latitude - point.latitude, 2) + Math.pow(longitude - point.longitude, 2));
					if (Math.round(distance) <= range) {
						rows.add(cursor.getPosition());
					}
				}
			}
		}
		moveToPosition(-1);
	}

	@Override
	public int getCount() {
		return rows == null ? super.getCount() : rows.size();
	}

	@Override
	public int getPosition() {
		return rows == null ? super.getPosition() : position;
	}

	@Override
	public boolean moveToPosition(int position) {
		if (rows == null) {
			return super.moveToPosition(position);
		}
		int count = rows.size();
		if (position >= count) {
			this.position = count;
			super.moveToPosition(super.getCount());
			return false;
		}
		if (position < 0) {
			this.position = -1;
			super.moveToPosition(-1);
			return false;
		}
		this.position = position;
		return super.moveToPosition(rows.get(position));
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(getPosition() + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(getPosition() + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(getPosition() - 1);
	}

	@Override
	public boolean isFirst() {
		return getCount() != 0 && getPosition() == 0;
	}

	@Override
	public boolean isLast() {
		int count = getCount();
		return count != 0 && getPosition() == count - 1;
	}

	@Override
	public boolean isBeforeFirst() {
		return getCount() == 0 || getPosition() == -1;
	}

	@Override
	public boolean isAfterLast() {
		return getCount() == 0 || getPosition() == getCount();
	}
}
