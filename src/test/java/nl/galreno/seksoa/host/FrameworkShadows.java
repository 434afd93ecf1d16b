package nl.galreno.seksoa.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the tab hosts: empty shadows that replace Robolectric's own shadows of the tab
 * classes, so the framework's code runs and starts the tab activities as Android does. Listed in
 * robolectric.properties.
 */
public final class FrameworkShadows
{
	private FrameworkShadows()
	{
	}

	@Implements( TabHost.class )
	public static class FrameworkTabHost extends ShadowViewGroup
	{
	}

	@Implements( TabHost.TabSpec.class )
	public static class FrameworkTabSpec
	{
	}

	/** A tab's activity answers the tab host that the framework gave it as its parent. */
	@Implements( Activity.class )
	public static class FrameworkParent extends ShadowActivity
	{
		@RealObject private Activity activity;

		@Implementation
		@Override
		protected Activity getParent()
		{
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField( activity, "mParent" );
		}
	}

	@Implements( TabActivity.class )
	public static class FrameworkTabActivity extends FrameworkParent
	{
	}

	@Implements( ActivityGroup.class )
	public static class FrameworkActivityGroup extends FrameworkParent
	{
	}

	/** No activity of this app is an SDK sandbox activity. */
	@Implements( className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false )
	public static class NoSandboxActivities
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent( Context context, Intent intent )
		{
			return false;
		}
	}
}
