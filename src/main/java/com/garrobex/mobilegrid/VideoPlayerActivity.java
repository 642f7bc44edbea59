/*
 * Plays the video whose URI text arrives in the intent extra, and keeps the live activity in a
 * static field so that close() can finish it from anywhere. onCreate and onNewIntent both lead to
 * play(), which sets up the controller and completion listener again and starts playback.
 * m_instance stays set until that same activity's onDestroy clears it.
 */
package com.garrobex.mobilegrid;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a video file ("com.garrobex.mobilegrid.filename") and closes when it ends; the app closes
 * it (close) before it plays a sound or shows a picture.
 */
public class VideoPlayerActivity extends MainBroadcastActivity {
	/**
	 * The activity now showing, or null; close() does nothing while it is null.
	 */
	private static VideoPlayerActivity m_instance = null;

	public static void close() {
		if (m_instance != null)
			m_instance.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		m_instance = this;
		play();
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, play() would read the filename from the intent the activity was
		// created with, not the new one.
		setIntent(intent);
		play();
	}

	private void play() {
		VideoView video = (VideoView) findViewById(R.id.videoView);
		video.setMediaController(new MediaController(this));
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("com.garrobex.mobilegrid.filename")));
		video.start();
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only when it still points here, so a newer instance that took over
		// the field stays reachable by close().
		if (m_instance == this)
			m_instance = null;
		super.onDestroy();
	}
}
