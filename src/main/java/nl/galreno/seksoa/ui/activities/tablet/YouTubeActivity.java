/*
 * Plays one YouTube video whose id comes from the launching intent's "videoId" extra. onCreate
 * inflates the layout, wires the back button to the normal back handling and initialises the
 * player fragment with a developer key read from resources. Once initialisation succeeds, the
 * returned player is kept, cued with the id and started.
 */
package nl.galreno.seksoa.ui.activities.tablet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import nl.galreno.seksoa.R;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

public class YouTubeActivity extends RoboFragmentActivity {
	@InjectView(R.id.activity_youtube_button_back)
	private ImageButton backButton;
	@InjectView(R.id.activity_youtube_button_open)
	private ImageButton openButton;
	@InjectFragment(R.id.activity_youtube_player)
	private YouTubePlayerSupportFragment playerFragment;
	@InjectView(R.id.activity_youtube_button_title)
	private TextView titleView;
	
	/**
	 * Null until onInitializationSuccess runs.
	 */
	private YouTubePlayer player;
	private String videoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_youtube);
		
		// The launching intent must carry extras; getExtras returns null otherwise and this line
		// throws.
		this.videoId = getIntent().getExtras().getString("videoId");
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same behaviour as the system back key.
				YouTubeActivity.this.onBackPressed();				
			}
		});
		String developerKey = getResources().getString(R.string.android_developer_key);
		this.playerFragment.initialize(developerKey, new YouTubePlayer.OnInitializedListener() {
			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
				YouTubeActivity.this.player = player;
				// cueVideo loads the video without starting it; play then starts it.
				player.cueVideo(YouTubeActivity.this.videoId);
				player.play();				
			}
			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
			}			
		});
	}

}
