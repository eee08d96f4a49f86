package kr.co.telvovo.viewcar.blackbox;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one black-box video, the file named by the "FilePath" extra (set by BlackBoxMain), full
 * screen with the standard media controls.
 */
public class VideoPlayer extends Activity {
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoPath(getIntent().getStringExtra("FilePath"));
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
