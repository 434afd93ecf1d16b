/*
 * Background loader run at startup that calls the push notification manager's bootup and checks
 * whether the service is reachable. It imports changes when online, then boots the category,
 * article, news and event managers. An app version change clears the image disk cache and zeroes
 * the last import timestamp before any import. Progress goes to an optional listener as a fraction
 * from 0 to 1, with import progress reported through an inner handler. Any exception turns the
 * result into Failed carrying that exception, and the final progress of 1 is still reported.
 */
package nl.galreno.seksoa.businesslogic.asynctasks;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import nl.galreno.seksoa.Debugging;
import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.businesslogic.clients.JsonImportClient;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.managers.EventManager;
import nl.galreno.seksoa.businesslogic.managers.NewsManager;
import nl.galreno.seksoa.businesslogic.managers.PushNotificationManager;
import nl.galreno.seksoa.businesslogic.util.UrlFactory;

import roboguice.content.RoboAsyncTaskLoader;

public class BootupTaskLoader extends RoboAsyncTaskLoader<AsyncResult<BootupStatus>>
{
	@Inject
	private ArticleManager articleManager;
	
	@Inject
	private CategoryManager categoryManager;
	
	@Inject
	private NewsManager newsManager;
	
	@Inject
	private EventManager eventManager;
	
	@Inject
	private PushNotificationManager notificationManager;
	
	@Inject
	private UrlFactory urlFactory;
	
	@Inject
	private Preferences preferences;
	
	@Inject
	private JsonImportClient importer;
	
	@Inject
	private Debugging debugging;
	
	/**
	 * Read from the background thread during loading, so it must be set before the load starts for
	 * progress to be reported; it may stay null.
	 */
	private BootupProgressReportListener listener;
	
	
	public BootupTaskLoader(Context context)
	{
		super(context);
	}
	
	public void setListener(BootupProgressReportListener listener)
	{
		this.listener = listener;
	}

	@Override
	public AsyncResult<BootupStatus> loadInBackground()
	{
		AsyncResult<BootupStatus> result = new AsyncResult<BootupStatus>();
		
		if(listener != null)
			listener.reportProgress(0);
		
		try
		{
			notificationManager.bootup(getContext());
			
			boolean online = urlFactory.isServiceReachable();
			
			// reset importTimestamp when this is an update.
			if(!preferences.equalsInstalledVersion(getContext()))
			{
				Log.d("Config.Appversion differs", "resetted importTimeStamp");
				
				ImageLoader.getInstance().clearDiscCache();

				// Zero is stored before readChanges runs, so the import that follows sees a reset
				// timestamp.
				preferences.setLastImportTimestamp(0);
			}
			
			if(!debugging.skipImport())
			{
				if(online)
				{
					// Update items
					Map<String, Object> updates = importer.readChanges();
					
					// Import items
					importer.importChanges(updates);
					
					long total = importer.getUpdateTotal();
					
					if(preferences.isInitialSynchronisation() && total == 0)
						;
					
					JsonImportClient.ProgressHandler progressHandler = new BootupProgressHandler(total);
					
					importer.processUpdates(progressHandler);
					
					// Only on the first online import do the refresh timestamps take the last
					// import timestamp; setInitialSynchronisation(false) below then ends this case
					// for later starts.
					if(preferences.isInitialSynchronisation())
					{
						Log.e(BootupTaskLoader.class.getSimpleName(), "Initial synchronisation: update refresh timestamps.");
						
						preferences.updateLastNewsRefreshTimestamp();
						preferences.updateLastEventsRefreshTimestamp();
						preferences.updateLastArticlesRefreshTimestamp();
					}
					
					preferences.setInitialSynchronisation(false);
				}
			}
			
			// These run whether or not the import ran, so offline and skipped-import starts still
			// reach them.
			categoryManager.bootup();
			articleManager.bootup();
			newsManager.bootup();
			eventManager.bootup();
			
			result.setData(online == true ? BootupStatus.Online : BootupStatus.Offline);
			
			Log.e("", "IMPORT FINISHED");
		} catch(Exception e)
		{
			result.setException(e);
			result.setData(BootupStatus.Failed);
			
			Log.e(BootupTaskLoader.class.getName(), "Exception in BootupTaskLoader", e);
		}
		
		if(listener != null)
			listener.reportProgress(1);
		
		return result;
	}

	
	public interface BootupProgressReportListener
	{	
		public void reportProgress(double progress);
	}
	
	
	private class BootupProgressHandler implements JsonImportClient.ProgressHandler
	{
		private long total;
		
		public BootupProgressHandler(long total)
		{
			this.total = total;
		}

		@Override
		public void handleProgress(int processed)
		{
			// With a total of 0 the progress reports as complete; otherwise, for example, 50
			// processed of 200 gives 0.25.
			double progress = 1;
			
			if(total > 0)
				progress = processed / (double)total;
			
			if(listener != null)
				listener.reportProgress(progress);
		}
	}
}
