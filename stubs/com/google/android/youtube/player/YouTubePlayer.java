package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (not served by any registry): the calls and
 * callbacks the app uses.
 */
public interface YouTubePlayer
{
	void cueVideo( String videoId );

	void play();

	interface Provider
	{
		void initialize( String developerKey, OnInitializedListener listener );
	}

	interface OnInitializedListener
	{
		void onInitializationSuccess( Provider provider, YouTubePlayer player, boolean wasRestored );

		void onInitializationFailure( Provider provider, YouTubeInitializationResult result );
	}
}
