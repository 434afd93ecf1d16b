/*
 * Loader that refreshes a single content type in the background. If the service is reachable, it
 * reads that type's changes and imports and processes them when the matching item list exists. The
 * result is HasChanges, NoChanges or Offline, or Failure with the exception attached if any step
 * throws.
 */
package nl.galreno.seksoa.businesslogic.asynctasks;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import java.util.Map;

import nl.galreno.seksoa.ContentType;
import nl.galreno.seksoa.businesslogic.clients.JsonImportClient;
import nl.galreno.seksoa.businesslogic.util.UrlFactory;

import roboguice.content.RoboAsyncTaskLoader;

public class RefreshContentTaskLoader extends RoboAsyncTaskLoader<AsyncResult<RefreshContentStatus>>
{
	@Inject
	private UrlFactory urlFactory;
	
	@Inject
	private JsonImportClient importer;
	
	/**
	 * Fixed at construction; passed to every importer call and used by hasChanges to pick the key.
	 */
	private ContentType contentType;
	
	public RefreshContentTaskLoader(Context context, ContentType contentType)
	{
		super(context);
		this.contentType = contentType;
	}

	@Override
	public AsyncResult<RefreshContentStatus> loadInBackground()
	{
		AsyncResult<RefreshContentStatus> result = new AsyncResult<RefreshContentStatus>();
		
		try
		{
			boolean online = urlFactory.isServiceReachable();
			
			if(online)
			{
				// Update items
				Map<String, Object> updates = importer.readChanges(contentType);
				
				// Import and processing run only for HasChanges; a null updates map throws in
				// hasChanges and ends as Failure.
				if(hasChanges(updates))
				{
					// Import items
					importer.importChanges(updates, contentType);
					
					importer.processUpdates(contentType);
					
					result.setData(RefreshContentStatus.HasChanges);
				}
				else
					result.setData(RefreshContentStatus.NoChanges);
			}
			else
				result.setData(RefreshContentStatus.Offline);
			
		} catch(Exception e)
		{
			result.setData(RefreshContentStatus.Failure);
			result.setException(e);
			
			Log.e(RefreshContentTaskLoader.class.getName(), "Exception in RefreshContentTaskLoader", e);
		}
		
		return result;
	}

	/**
	 * Each type maps to one key, newsItems, eventItems or articleItems; a missing or null value
	 * means no changes.
	 */
	private boolean hasChanges(Map<String, Object> updates)
	{
		boolean result = true;
		
		switch(contentType)
		{
		case News:
			if(updates.get("newsItems") == null)
				result = false;
			break;
		case Events:
			if(updates.get("eventItems") == null)
				result = false;
			break;
		case Articles:
			if(updates.get("articleItems") == null)
				result = false;
			break;
		default:
			result = false;
		}
		
		return result;
	}
}
