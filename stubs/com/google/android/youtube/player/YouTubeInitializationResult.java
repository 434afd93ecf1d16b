package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by any registry):
 * the one result the app compares against, SUCCESS.
 */
public enum YouTubeInitializationResult
{
	SUCCESS;

	public boolean isUserRecoverableError()
	{
		return false;
	}

	public Dialog getErrorDialog( Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener )
	{
		return new AlertDialog.Builder( activity ).setMessage( "YouTube: " + name() ).setOnCancelListener( cancelListener ).create();
	}
}
