/*
 * Plays back one video file whose path arrives in the "videofilename" intent extra, with a seek
 * bar, elapsed and total time labels, and buttons to play or pause, share, delete and go back.
 * onCreate loads a banner and an interstitial ad, wires the views in FindbyID, then hands the path
 * to the VideoView. Its prepared, completion and error callbacks reset the shared isPlay flag and
 * the seek bar. While the video plays, seekrunnable reposts itself on the shared handler every 500
 * ms, and the pause paths remove it from that handler. Deleting removes the file, requests a media
 * scan of the path, shows a progress dialog and after 2 s opens MainActivity.
 */
package add.audio.tovideo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends Activity implements
		OnSeekBarChangeListener {
	/**
	 * Set once from the intent and used for playback, for the file to delete, for the scan request
	 * and for the shared content URI.
	 */
	String videoPath = "";
	VideoView videoview;

	/**
	 * Length in milliseconds from the prepared player. It is also the seek bar's max, so progress
	 * values are positions in ms.
	 */
	int duration = 0;
	SeekBar seekVideo;
	ImageView iVFrame;
	Button btnPlayVideo;
	TextView tvVideoName, tvStartVideo, tvEndVideo;
	Button btnShare, back, btnDelete;
	/**
	 * False until the first play tap after prepare or completion. That first tap restarts from 0,
	 * and later taps toggle between pause and resume.
	 */
	boolean isPlay;
	/**
	 * Created only when a deletion is confirmed, and dismissed by runnbledelet.
	 */
	ProgressDialog pd = null;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);

		final AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd
				.setAdUnitId(getString(R.string.full_ad_unit_id));
		final AdRequest interstitialRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(interstitialRequest);

		// The interstitial is shown only if it has loaded within 1.5 s; otherwise this code never
		// shows it.
		Handler successInterDelay = new Handler();
		successInterDelay.postDelayed(new Runnable() {
			public void run() {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		}, 1500);

		videoPath = getIntent().getStringExtra("videofilename");

		FindbyID();

		videoview.setVideoPath(videoPath);
		// Returning true marks the error as handled, so the VideoView shows no error dialog of its
		// own.
		videoview.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlay = false;
				Toast.makeText(getApplicationContext(),
						"Video Player Not Supproting", Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		videoview.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// seekTo(100) shows a frame 100 ms in rather than a blank surface. isPlay false
				// makes the next tap seek back to 0 before starting. For example, a 75,000 ms
				// video sets max 75000 and the end label "01:15".
				isPlay = false;
				duration = videoview.getDuration();
				seekVideo.setMax(duration);
				seekVideo.setProgress(0);
				videoview.seekTo(100);
				tvStartVideo.setText("00:00");
				try {
					tvEndVideo.setText(formatTimeUnit(duration));
				} catch (ParseException e) {

					e.printStackTrace();
				}
			}
		});
		// Restores the same idle state as onPrepared and stops seekrunnable so it no longer moves
		// the bar or label.
		videoview.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				btnPlayVideo.setVisibility(View.VISIBLE);
				seekVideo.setProgress(0);
				videoview.seekTo(100);
				tvStartVideo.setText("00:00");
				handler.removeCallbacks(seekrunnable);
				isPlay = false;
			}
		});
	}

	/**
	 * Must run before setVideoPath and the listeners in onCreate, since they use the videoview,
	 * seekVideo and text view fields assigned here. The frame image and the play button share
	 * onclickplayvideo, so tapping either one toggles playback.
	 */
	private void FindbyID() {

		videoview = findViewById(R.id.squarevideo);

		iVFrame = findViewById(R.id.ivVFrame);

		iVFrame.setOnClickListener(onclickplayvideo);

		btnShare = findViewById(R.id.btnShareVideo);
		btnShare.setOnClickListener(onclickbtnshareall);

		btnDelete = findViewById(R.id.buttonDelete);
		btnDelete.setOnClickListener(onclickDeleteVideo);

		seekVideo = findViewById(R.id.sbVideo);
		seekVideo.setOnSeekBarChangeListener(this);

		tvStartVideo = findViewById(R.id.tvStartVideo);
		tvEndVideo = findViewById(R.id.tvEndVideo);
		btnPlayVideo = findViewById(R.id.btnPlayVideo);
		btnPlayVideo.setOnClickListener(onclickplayvideo);

		back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(VideoViewActivity.this,
						MainActivity.class);
				startActivity(i);
				// finish() removes this screen so it is not left under the new MainActivity.
				finish();
			}
		});
	}

	/**
	 * Pauses first so playback stops while the confirmation dialog is up. On OK the file is
	 * deleted only if it exists, but the scan of the path is requested either way.
	 */
	OnClickListener onclickDeleteVideo = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (videoview != null) {
				if (videoview.isPlaying()) {
					videoview.pause();
					btnPlayVideo.setVisibility(View.VISIBLE);
					btnPlayVideo.setBackgroundResource(R.drawable.play);
					handler.removeCallbacks(seekrunnable);
				}
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(VideoViewActivity.this, R.style.AppDialogTheme));
			alertDialogBuilder.setMessage("Are you sure to delete this video?");
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							File deleteFile = new File(videoPath);
							if (deleteFile.exists()) {
								deleteFile.delete();
							}

							MediaScannerConnection.scanFile(
									VideoViewActivity.this,
									new String[] { videoPath }, null, null);

							// The dialog cannot be cancelled and stays up for the 2 s before
							// runnbledelet dismisses it and opens MainActivity.
							pd = new ProgressDialog(VideoViewActivity.this,R.style.AppDialogTheme);
							pd.setMessage("Deleting Video...");
							pd.setCancelable(false);
							pd.show();

							dialog.dismiss();
							handler.postDelayed(runnbledelet, 2000);
						}
					});

			alertDialogBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialogBuilder.create().show();

		}
	};

	/**
	 * Splits milliseconds into whole minutes and leftover seconds, each zero-padded to two digits.
	 * For example, 125,400 ms gives 2 minutes and 125 − 120 = 5 seconds, so "02:05". Minutes are
	 * not capped at 59, so 3,700,000 ms gives "61:40".
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String formatTimeUnit(long millis) throws ParseException {

		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
	}

	/**
	 * Shared by seekrunnable and runnbledelet. It is created during field initialisation, so it
	 * posts to the thread that builds the activity.
	 */
	Handler handler = new Handler();
	Runnable runnbledelet = new Runnable() {

		@Override
		public void run() {
			pd.dismiss();
			handler.removeCallbacks(runnbledelet);

			Intent launchNewIntent = new Intent(VideoViewActivity.this,
					MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and drops activities above
			// it, including this one if MainActivity is beneath it in the task.
			launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchNewIntent);

		}
	};
	OnClickListener onclicksharevideo = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (videoview != null) {
				if (videoview.isPlaying()) {
					videoview.pause();
					btnPlayVideo.setVisibility(View.VISIBLE);
					btnPlayVideo.setBackgroundResource(R.drawable.play);
					handler.removeCallbacks(seekrunnable);
				}
			}

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
			sendIntent.setType("video/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(videoPath)));
			sendIntent.putExtra(Intent.EXTRA_TEXT, "video");
			startActivity(Intent.createChooser(sendIntent, "Where to Share?"));

		}
	};

	/**
	 * Shares through a FileProvider content URI under the authority add.audio.tovideo.provider.
	 * getUriForFile throws if that authority or the file's directory is not configured for the
	 * app's provider.
	 */
	OnClickListener onclickbtnshareall = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (videoview != null) {
				if (videoview.isPlaying()) {
					videoview.pause();
					btnPlayVideo.setVisibility(View.VISIBLE);
					btnPlayVideo.setBackgroundResource(R.drawable.play);
					handler.removeCallbacks(seekrunnable);
				}
			}

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("video/*");

			Uri videoUri = FileProvider.getUriForFile(getApplicationContext(),
			"add.audio.tovideo.provider", new File(videoPath));

			sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
			startActivity(Intent.createChooser(sharingIntent, "Share Video"));

		}
	};

	OnClickListener onclickplayvideo = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// After the first start, taps toggle playback. Pausing removes the pending tick before
			// pausing, and resuming restarts the 500 ms tick loop.
			if (isPlay) {
				if (videoview != null) {
					if (videoview.isPlaying()) {
						handler.removeCallbacks(seekrunnable);
						videoview.pause();
						btnPlayVideo.setVisibility(View.VISIBLE);

					} else {
						videoview.start();
						handler.postDelayed(seekrunnable, 500);
						btnPlayVideo.setVisibility(View.GONE);
					}
				}
			} else {
				// On the first tap after prepare or completion, playback starts from 0, not from
				// the 100 ms preview frame.
				isPlay = true;
				if (videoview != null) {
					videoview.seekTo(0);
					videoview.start();
					handler.postDelayed(seekrunnable, 500);
					btnPlayVideo.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Each tick copies the current position to the seek bar and the elapsed label, then reposts
	 * itself. Once playback has stopped it no longer reschedules, which ends the loop.
	 */
	Runnable seekrunnable = new Runnable() {

		@Override
		public void run() {
			if (videoview.isPlaying()) {
				int currentPosition = videoview.getCurrentPosition();
				seekVideo.setProgress(currentPosition);

				try {
					tvStartVideo.setText("" + formatTimeUnit(currentPosition));
				} catch (ParseException e) {

					e.printStackTrace();
				}

				handler.postDelayed(this, 500);
			} else {
				handler.removeCallbacks(seekrunnable);
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Seeks only when the drag ends, not on every progress change, and sets the elapsed label to
	 * the released position. For example, releasing at 30,000 ms shows "00:30".
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int currentPosition = seekBar.getProgress();
		videoview.seekTo(currentPosition);
		try {
			tvStartVideo.setText("" + formatTimeUnit(currentPosition));
		} catch (ParseException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Without calling super, back does not finish this activity directly. It pauses playback and
	 * launches MainActivity with the same flags used after deletion.
	 */
	@Override
	public void onBackPressed() {
		if (videoview != null) {
			if (videoview.isPlaying()) {
				videoview.pause();
			}
		}
		Intent launchNewIntent = new Intent(VideoViewActivity.this,
				MainActivity.class);
		launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchNewIntent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		// Clears the keep-screen-on window flag and pauses any playback before the activity is
		// torn down.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (videoview != null) {
			if (videoview.isPlaying()) {
				videoview.pause();
			}
		}

		super.onDestroy();
	}

}
