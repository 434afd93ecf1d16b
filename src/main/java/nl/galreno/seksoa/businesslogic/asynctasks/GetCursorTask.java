/*
 * Background task that runs one raw SQL query on the readable database and passes the resulting
 * cursor to a listener once call() finishes. The cursor is kept in a field between the two steps
 * and is not closed here.
 */
package nl.galreno.seksoa.businesslogic.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.ui.listeners.OnCursorAvailableListener;

import roboguice.util.RoboAsyncTask;

public class GetCursorTask extends RoboAsyncTask<Void> {

	@Inject
	private DatabaseHelper databaseHelper;
	private OnCursorAvailableListener listener;
	private String query;
	private Cursor cursor;


	public GetCursorTask(Context context, OnCursorAvailableListener listener, String query) {
		super(context);
		this.listener = listener;
		this.query = query;
	}

	@Override
	public Void call() throws Exception {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		try
		{
			cursor = db.rawQuery(query, null);
		} catch (SQLException e)
		{
			// On SQLException the cursor stays null and the listener receives null.
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onSuccess(Void t) throws Exception
	{
		listener.onCursorAvailable(cursor);
	}
}
