/*
 * Static helpers for fixed placeholder HTML, for turning a Date into seconds for SQLite, and for
 * registering loaders that never load anything.
 */
package nl.galreno.seksoa.businesslogic.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.Date;

public class BusinessLogicHelper {
	/**
	 * Returns the same Lorem ipsum HTML on every call: five paragraphs, the first wrapped in
	 * strong.
	 */
	public static String getDummyHtml() {
		return "<p><strong>Lorem ipsum dolor sit amet, consectetur adipiscing elit. Pellentesque eget turpis nisi. Etiam scelerisque nisl et nibh tincidunt sit amet ullamcorper nisi venenatis. Cras ut mattis leo. Suspendisse vel elit mi. Suspendisse et felis urna. Etiam ut faucibus massa. Aliquam facilisis nisi sed massa eleifend suscipit. Mauris eget tempor mi. Sed vehicula aliquet velit, ut varius urna dignissim nec.</strong></p>"
				+ "<p>Donec vel dictum lacus. Aliquam lacinia est ut neque pellentesque vitae luctus elit fringilla. Aenean consequat justo eu orci fermentum sodales. Curabitur lacus enim, placerat id adipiscing sed, dictum non lectus. Sed nulla enim, lobortis eget viverra et, blandit pretium metus. Sed a augue mi. Nulla facilisi."
				+ " Aliquam pellentesque, leo ut blandit gravida, elit ante dapibus sapien, ac laoreet diam dolor ac eros. Fusce quam sapien, venenatis ac varius sit amet, facilisis ut magna. Quisque tellus augue, scelerisque bibendum rhoncus dictum, convallis at libero.</p>"
				+ "<p>Maecenas viverra enim eget justo ornare id mollis diam ultricies. Duis ac urna id augue tincidunt tempus vel non erat. Nam varius, turpis id malesuada interdum, turpis lorem faucibus risus, et posuere elit risus id dolor. Maecenas a dolor nunc, congue tempus mi. Phasellus nec ligula in ipsum convallis pretium a ut tortor. Cras varius malesuada volutpat. Etiam in sem leo.</p>"
				+ "<p>Aenean sodales aliquam purus, vel bibendum velit convallis eget. Pellentesque vitae ipsum vel neque ultrices accumsan at at purus. Mauris interdum rhoncus dignissim. Nam ornare massa id sem mollis ut tristique tortor faucibus. Curabitur ac consectetur ligula. Aenean malesuada lectus convallis tortor porttitor sit amet elementum dui hendrerit. Ut at dolor vel massa consequat eleifend. Sed non neque quam. Pellentesque sollicitudin, justo eu condimentum vulputate, urna turpis tincidunt justo, nec ullamcorper leo ligula ut diam. Pellentesque eget aliquam tortor. Praesent placerat nibh vitae odio pellentesque malesuada. Praesent venenatis, metus nec molestie laoreet, nibh neque molestie velit, in tristique erat mi ut urna.</p>"
				+ "<p>Etiam euismod ligula a erat pretium consectetur. In hac habitasse platea dictumst. Nullam nibh purus, tristique ut rhoncus id, blandit non eros. Etiam eu neque lacus, placerat hendrerit nisl. Maecenas neque est, egestas in adipiscing in, euismod ut lorem. Aliquam accumsan eros sit amet sapien aliquam volutpat. Fusce metus elit, adipiscing quis pretium ut, sodales in ipsum.</p>";
	}

	/**
	 * Converts milliseconds since the epoch to whole seconds, the usual unit for Unix-time columns
	 * in SQLite. Integer division drops the remainder, so 1500999 ms becomes 1500. A null date
	 * throws NullPointerException.
	 */
	public static long getSQLiteDate(Date date) {
		return date.getTime() / 1000;
	}

	/**
	 * Registers every given loader ID with one shared callback whose loaders deliver nothing, so
	 * those IDs are occupied in the LoaderManager without doing any work. The same anonymous
	 * callback instance serves all IDs, and passing no IDs leaves the loop with nothing to do.
	 */
	public static void initEmptyLoaders(final Context ctx,
			LoaderManager loaderManager, int... loaderIDs) {
		LoaderManager.LoaderCallbacks<?> emptyLoaderCallback = new LoaderManager.LoaderCallbacks<Object>() {
			@Override
			public Loader<Object> onCreateLoader(int id, Bundle args) {
				// A bare Loader has no loading logic of its own, so it never delivers a result,
				// and the empty onLoadFinished and onLoaderReset below have nothing to handle.
				return new Loader<Object>(ctx);
			}

			@Override
			public void onLoadFinished(Loader<Object> loader, Object data) {
			}

			@Override
			public void onLoaderReset(Loader<Object> loader) {
			}
		};

		for (int loaderID : loaderIDs) {
			loaderManager.initLoader(loaderID, null, emptyLoaderCallback);
		}
	}
}
