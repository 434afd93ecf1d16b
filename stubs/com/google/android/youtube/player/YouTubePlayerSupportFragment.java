package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served by any registry).
 * No video is played: the fragment shows a plain text view, and the player it hands out on initialize
 * writes there which video is cued or playing.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider
{
	private TextView textView;
	private String state = "Video: none";

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		textView = new TextView( getActivity() );
		textView.setGravity( Gravity.CENTER );
		textView.setText( state );
		return textView;
	}

	@Override
	public void initialize( String developerKey, YouTubePlayer.OnInitializedListener listener )
	{
		listener.onInitializationSuccess( this, new Player(), false );
	}

	private void show( String text )
	{
		state = text;
		if( textView != null )
		{
			textView.setText( text );
		}
	}

	private class Player implements YouTubePlayer
	{
		private String videoId;

		@Override
		public void cueVideo( String videoId )
		{
			this.videoId = videoId;
			show( "Video: " + videoId + " (cued)" );
		}

		@Override
		public void play()
		{
			show( "Video: " + videoId + " (playing)" );
		}
	}
}
