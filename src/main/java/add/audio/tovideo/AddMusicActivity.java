/*
 * Lets the user pick a time range of a video and an audio track, preview them together, and then
 * run an ffmpeg process that puts the chosen audio onto that video range. onCreate takes the video
 * path from the intent extras, or from the state kept over a configuration change. initVideoView
 * wires the range seek bar once the VideoView has prepared, and onActivityResult builds a
 * MediaPlayer for the picked track. StateObserver polls every 50 ms during preview to move the
 * playing thumbs and stops at the right edge of the range. MixAudioToVideo runs ffmpeg off the UI
 * thread, turns its "time=" log lines into a percentage in the progress dialog, and on success
 * opens VideoViewActivity on the new file.
 */
package add.audio.tovideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.videolib.libffmpeg.FileUtils;
import com.videolib.libffmpeg.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddMusicActivity extends Activity {

    Context mContext;
    VideoView videoView;
    VideoSliceSeekBar videoSliceSeekBar;
    AudioSliceSeekBar audioSliceSeekbar;
    private TextView textViewLeft, textViewRight;
    private TextView tvStartAudio, tvEndAudio, tvAudTitle;
    /**
     * Holds the video file name and the selected start and stop. It is returned from
     * onRetainNonConfigurationInstance, so the range survives recreation, and MixAudioToVideo
     * reads its start and duration.
     */
    private VideoPlayerState videoPlayerState = new VideoPlayerState();
    Button openAudioGallary, btnCreateVideo, back, btnMusicClear;
    /**
     * Request code for the audio picker, checked again in onActivityResult.
     */
    public static final int RESULT_LOAD_AUDIO = 1;
    Uri selectedAudio;
    ImageView imgScreen;
    Uri uri = null;
    MediaPlayer mPlayer;
    /**
     * Filesystem path from the MediaStore DATA column. It is the MediaPlayer source and the second
     * ffmpeg input, and it is set to "" when the music is cleared.
     */
    String audioPathName;
    int selectionMode = 0;
    /**
     * Snapshot of the video range in milliseconds, since the seek bar max is the player duration.
     * It is taken just before the picker opens and reapplied after it returns or when the video
     * prepares again.
     */
    int leftProgress, rightProgress;
    String outputPath;
    String[] ffmpegArgs;
    LinearLayout audioInfoLayout;
    View videoControlBtn;
    /**
     * Finds progress tokens such as "time=00:01:05.30" in ffmpeg's stderr lines.
     */
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Value durationToprogtess returns for lines that carry no time.
     */
    int lastProgress = 0;

    double percent = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmusic_layout);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mContext = this;

        FindByID();

        // Non-null only when the activity is recreated after a configuration change and
        // onRetainNonConfigurationInstance returned a state.
        final Object previousState = getLastNonConfigurationInstance();

        if (null != previousState) {
            videoPlayerState = (VideoPlayerState) previousState;
            selectionMode = 1;
            leftProgress = videoPlayerState.getStart();
            // The end is rebuilt as start plus duration, e.g. start 2000 and duration 5000 give
            // 7000.
            rightProgress = videoPlayerState.getStart() + videoPlayerState.getDuration();
        } else {
            // A first launch needs the "videoFilePath" extra in the intent.
            final Bundle b = getIntent().getExtras();
            videoPlayerState.setFilename(b.getString("videoFilePath"));
        }

        // Must run after FindByID, because the listeners it sets use the views found there.
        initVideoView();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return videoPlayerState;
    }

    @Override
    protected void onDestroy() {
        // Frees the audio player's native resources when the screen goes away.
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * True while the user has preview running. It is cleared by a touch on the video, by the
     * observer reaching the range end, and by picking or clearing music.
     */
    Boolean videoPlaying = false;
    /**
     * Created on the UI thread along with the activity, so its messages and polling run there.
     */
    private StateObserver videoStateObserver = new StateObserver();

    /**
     * Finds the views and attaches the click listeners. initVideoView depends on these fields
     * being set.
     */
    private void FindByID() {

        textViewLeft = findViewById(R.id.left_pointer);
        textViewRight = findViewById(R.id.right_pointer);
        audioSliceSeekbar = findViewById(R.id.audioSeekBar);

        videoSliceSeekBar = findViewById(R.id.seekBar1);

        videoView = findViewById(R.id.videoView1);
        imgScreen = findViewById(R.id.ivScreen);

        videoControlBtn = findViewById(R.id.btnPlayVideo);

        audioInfoLayout = findViewById(R.id.llLinear);

        tvStartAudio = findViewById(R.id.tvStartAudio);
        tvEndAudio = findViewById(R.id.tvEndAudio);
        tvAudTitle = findViewById(R.id.tvAudioTitle);

        openAudioGallary = findViewById(R.id.btnAudioSelection);
        openAudioGallary.setOnClickListener(openAudioGallaryFromSdCard);

        btnCreateVideo = findViewById(R.id.btnCreateVideo);
        btnCreateVideo.setOnClickListener(mixAudioToVideo);

        btnMusicClear = findViewById(R.id.btnClearMusic);
        btnMusicClear.setOnClickListener(onclickClearMusic);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initVideoView() {


        // The prepared listener is set before setVideoPath, so it is in place when preparation
        // finishes.
        videoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The seek bar listener and the play button are only wired once the video
                        // is prepared, so seeking and playing never touch an unprepared player.
                        videoSliceSeekBar.setSeekBarChangeListener(
                                new VideoSliceSeekBar.SeekBarChangeListener() {

                                    @Override
                                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                                        // Only a left-thumb drag seeks the video, so the preview
                                        // shows the frame where the range starts.
                                        if (videoSliceSeekBar.getSelectedThumb() == VideoSliceSeekBar.SELECT_THUMB_LEFT) {
                                            videoView.seekTo(videoSliceSeekBar.getLeftProgress());

                                        }

                                        textViewLeft.setText(formatTimeUnit(leftThumb, true));
                                        textViewRight.setText(formatTimeUnit(rightThumb, true));

                                        // Every thumb move updates the saved range that the mix
                                        // later reads.
                                        videoPlayerState.setStart(leftThumb);
                                        videoPlayerState.setStop(rightThumb);


                                        // If music is playing, it restarts from the audio range's
                                        // left edge so the sound stays lined up with the new video
                                        // start.
                                        if (mPlayer != null && mPlayer.isPlaying()) {
                                            mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                                            audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
                                            mPlayer.start();
                                        }

                                    }

                                });

                        // The bar runs in milliseconds, from 0 to the video duration.
                        videoSliceSeekBar.setMaxValue(mp.getDuration());

                        // Mode 0 selects the whole video. Mode 1 is set once an audio track is
                        // picked, or the activity is recreated, and restores the range saved in
                        // leftProgress and rightProgress, because the VideoView prepares again.
                        if (selectionMode == 0) {
                            videoSliceSeekBar.setLeftProgress(0);
                            videoSliceSeekBar.setRightProgress(mp.getDuration());
                        }

                        if (selectionMode == 1) {

                            videoSliceSeekBar.setLeftProgress(leftProgress);
                            videoSliceSeekBar.setRightProgress(rightProgress);
                        }

                        // A minimum gap of 0 lets both thumbs meet.
                        videoSliceSeekBar.setProgressMinDiff(0);

                        videoControlBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The audio is started first so that performVideoViewClick sees it
                                // as playing. On play it then seeks the audio to its left edge,
                                // and on pause it pauses it.
                                if (mPlayer != null) {
                                    mPlayer.start();
                                }

                                // The button hides while playing and shows again when paused.
                                if (!videoPlaying) {
                                    videoControlBtn.setVisibility(View.GONE);
                                    videoPlaying = true;
                                } else {
                                    videoControlBtn.setVisibility(View.VISIBLE);
                                    videoPlaying = false;
                                }

                                performVideoViewClick();

                            }
                        });

                    }

                });


        // Starts preparing the video, which fires the prepared listener above.
        videoView.setVideoPath(videoPlayerState.getFilename());

        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch only ever pauses both players. Returning true consumes the event, so a
                // touch never starts playback.
                if (videoPlaying) {

                    videoView.pause();
                    if (mPlayer != null) {
                        mPlayer.pause();
                    }

                    videoPlaying = false;
                    videoControlBtn.setVisibility(View.VISIBLE);
                }

                return true;
            }
        });


    }

    /**
     * Toggles preview. Pausing stops both players. Playing always restarts from the left edges of
     * the video and audio ranges and starts the observer that stops playback at the right edge.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoSliceSeekBar.setSliceBlocked(true);
            videoSliceSeekBar.removeVideoStatusThumb();
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                audioSliceSeekbar.setSliceBlocked(true);
                audioSliceSeekbar.removeVideoStatusThumb();
            }

        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();

            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
                mPlayer.start();
            }
        }
    }

    /**
     * Formats milliseconds as mm:ss with minutes not wrapped at 60. For example, 125000 gives 2
     * minutes and 125-120=5 seconds, so "02:05"; 3725000 gives "62:05".
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis, boolean forceHour) throws ParseException {
        // Same output as formatTimeUnit(long); forceHour is not used.
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker result that carries data is handled. Cancelling the picker
        // leaves the screen as it was.
        if (requestCode == RESULT_LOAD_AUDIO && resultCode == RESULT_OK && null != data) {

            selectionMode = 1;

            // Reapplies the range saved when the picker opened, and moves the video to its start.
            videoSliceSeekBar.setLeftProgress(leftProgress);
            videoSliceSeekBar.setRightProgress(rightProgress);
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            audioInfoLayout.setVisibility(LinearLayout.VISIBLE);

            openAudioGallary.setVisibility(View.GONE);
            tvStartAudio.setVisibility(View.VISIBLE);
            tvEndAudio.setVisibility(View.VISIBLE);
            tvAudTitle.setVisibility(View.VISIBLE);
            btnCreateVideo.setVisibility(View.VISIBLE);

            selectedAudio = data.getData();

            // Reads the first row of the picked item for its file path and its display name, and
            // shows the name as the title.
            String[] filePathColumn = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME};
            Cursor cursor =
                    getContentResolver().query(selectedAudio,
                            filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            audioPathName = cursor.getString(columnIndex);
            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            tvAudTitle.setText(displayName);
            cursor.close();

            // Prepares synchronously on the UI thread. Failures are only logged, and the player is
            // kept either way.
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(audioPathName);
                mPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    audioSliceSeekbar.setSeekBarChangeListener(
                            new AudioSliceSeekBar.SeekBarChangeListener() {

                                @Override
                                public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                                    // A left-thumb drag seeks the audio so the preview starts at
                                    // the new audio start.
                                    if (audioSliceSeekbar.getSelectedThumb() == AudioSliceSeekBar.SELECT_THUMB_LEFT) {
                                        mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                                    }
                                    tvStartAudio.setText(formatTimeUnit(leftThumb, true));
                                    tvEndAudio.setText(formatTimeUnit(rightThumb, true));

                                    // If the video is playing, it restarts from its own left edge,
                                    // so changing the audio range replays both from their starts.
                                    if (videoView != null && videoView.isPlaying()) {
                                        videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                                        videoView.start();
                                        videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
                                        videoStateObserver.startVideoProgressObserving();
                                    }

                                }

                            });

                    // The audio range starts out as the whole track, shown as "00:00" up to its
                    // mm:ss length.
                    audioSliceSeekbar.setMaxValue(mp.getDuration());

                    audioSliceSeekbar.setLeftProgress(0);
                    audioSliceSeekbar.setRightProgress(mp.getDuration());

                    audioSliceSeekbar.setProgressMinDiff(0);
                    tvStartAudio.setText("00:00");
                    try {
                        tvEndAudio.setText("" + formatTimeUnit(mp.getDuration()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
            // Returning true marks playback errors as handled, so MediaPlayer does not go on to
            // call a completion listener.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });

        }

    }

    View.OnClickListener openAudioGallaryFromSdCard = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current range is saved because onActivityResult reapplies it after the picker
            // returns.
            leftProgress = videoSliceSeekBar.getLeftProgress();
            rightProgress = videoSliceSeekBar.getRightProgress();
            Log.e("Left", "" + leftProgress);
            Log.e("Right", "" + rightProgress);
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                videoControlBtn.setVisibility(View.VISIBLE);
                videoPlaying = false;
            }
            // Opens the system picker over external audio. The result comes back with request code
            // 1.
            Intent audioPicker = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(audioPicker, RESULT_LOAD_AUDIO);
        }

    };

    public static String getTimeForTrackFormat(final int timeInMilis, boolean forceHours) {

        // Minutes here is the total count, wrapped below with % 60. For example, 3725000 ms gives
        // hours 1, minutes 62 and seconds (3725000-3720000)/1000=5, so "01:02:05" with forceHours
        // and "1:2:05" without it.
        int hours = timeInMilis / (1000 * 60 * 60);
        int minutes = timeInMilis / (1000 * 60);
        int seconds = (timeInMilis - minutes * 60 * 1000) / 1000;

        String finalTimerString = "";
        String secondsString = "";

        finalTimerString += (hours < 10 && forceHours) ? "0" + hours + ":" : hours + ":";

        finalTimerString += (minutes % 60 < 10 && forceHours) ? "0" : "";

        finalTimerString += minutes % 60 + ":";

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + secondsString;

        // return timer string
        return finalTimerString;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            if (mPlayer != null) {
                mPlayer.pause();
            }
        }
        // Lets the screen sleep again before going back to MainActivity, which is started with
        // CLEAR_TOP over existing activities.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent in = new Intent(AddMusicActivity.this, MainActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    View.OnClickListener onclickClearMusic = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                videoControlBtn.setVisibility(View.VISIBLE);
                videoPlaying = false;
            }

            // The UI goes back to the no-music state: the create button is hidden and the pick
            // button is shown again.
            audioPathName = "";
            btnCreateVideo.setVisibility(View.GONE);
            openAudioGallary.setVisibility(View.VISIBLE);
            audioInfoLayout.setVisibility(View.GONE);
            // The track is dropped whether or not it plays, so the next preview has no music.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

        }
    };

    View.OnClickListener mixAudioToVideo = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Both previews are paused so they do not run while ffmpeg works.
            if (v == btnCreateVideo) {
                videoView.pause();
                if (mPlayer != null) {
                    mPlayer.pause();
                }
            }

            // A new task is created on every click, because an AsyncTask instance can only be
            // executed once.
            new MixAudioToVideo().execute();

        }

    };

    ProgressDialog progressDialog = null;

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread. The dialog cannot be cancelled, so the user waits until ffmpeg ends.
     */
    class MixAudioToVideo extends AsyncTask<Void, Void, Boolean> {
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
            progressDialog.setMessage("Adding Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean doInBackground(Void... params) {

            // Output goes to a folder named by app_folder_name on external storage. The folder is
            // created when it is missing.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + getResources().getString(R.string.app_folder_name);

            File outputFolder = new File(outputPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            // The timestamp gives each mix its own name, e.g. Mix_<millis>.mkv.
            outputPath = outputFolder.getAbsolutePath() + "/Mix_" + System.currentTimeMillis() + ".mkv";

            // Milliseconds are cut to whole seconds. For example, a start of 2500 ms seeks from
            // second 2.
            int startTime = videoPlayerState.getStart() / 1000;
            int duration = videoPlayerState.getDuration() / 1000;
            int audiStart = 0;

            if (audioSliceSeekbar != null) {
                audiStart = audioSliceSeekbar.getLeftProgress() / 1000;
            }

            String str = videoPlayerState.getFilename();

            // The first -ss and -t cut the video input. The second -ss skips into the audio. The
            // maps take stream 0 of each input, both codecs are copied without re-encoding, and
            // the last -t trims the output to the video duration, so a longer track is cut off.
            ffmpegArgs = new String[]{
                    FileUtils.getFFmpeg(AddMusicActivity.this),
                    "-y",
                    "-ss", "" + startTime,
                    "-t", "" + duration,
                    "-i", str,
                    "-ss", "" + audiStart,
                    "-i", audioPathName,
                    "-map", "0:0",
                    "-map", "1:0",
                    "-acodec", "copy",
                    "-vcodec", "copy",
                    "-preset", "ultrafast",
                    "-ss", "0",
                    "-t", "" + duration,
                    outputPath
            };

            System.gc();

            Process process = null;

            try {

                // The argument array is run directly as a process, without a shell, so paths with
                // spaces stay single arguments.
                process = Runtime.getRuntime().exec(ffmpegArgs);

                // ffmpeg writes its progress to stderr. Draining it feeds the progress dialog and
                // keeps the pipe from filling up while waiting for completion.
                while (!Util.isProcessCompleted(process)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.e("process", line);
                        durationToprogtess(line);


                    }
                }
                // The mix succeeded only when ffmpeg exits with 0.
                return process.exitValue() == 0;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The process is destroyed on both success and exception paths.
                Util.destroyProcess(process);
            }

            // exec or reading failed, so there is no mix to show.
            return false;
        }

        protected void onPostExecute(Boolean result) {
            // A failed mix keeps this screen open, so another track or range can be tried.
            if (!result) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "Could not add the audio", Toast.LENGTH_LONG).show();
                return;
            }
            // The dialog stays up for one more second before the result opens. The new file is
            // also handed to the media scanner so galleries list it.
            handler.postDelayed(openVideoRunnable, 1000);

            //update device library
            MediaScannerConnection.scanFile(mContext,
                    new String[]{outputPath}, new String[]{"mkv"}, null);

        }

    }


    /**
     * Created on the UI thread with the activity, so openVideoRunnable runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Closes the dialog, opens the mixed file in VideoViewActivity under the "videofilename"
     * extra, and finishes this screen.
     */
    Runnable openVideoRunnable = new Runnable() {

        @Override
        public void run() {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Drops any other queued copy, so the result opens only once from this post.
            handler.removeCallbacks(openVideoRunnable);

            Intent playEditedVideo = new Intent(mContext, VideoViewActivity.class);
            playEditedVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            playEditedVideo.putExtra("videofilename", outputPath);
            startActivity(playEditedVideo);

            finish();
        }

    };

    //Percentage show
    private int durationToprogtess(String line) {

        int progress = 0;
        // Parses one stderr line. For example, "time=00:01:05.30" gives 0*3600 + 1*60 + 5.30 =
        // 65.3 s, and with a 130 s video progress is 50.
        Pattern r = Pattern.compile(timeRegex);
        Matcher m = r.matcher(line);

        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (m.find()) {
                String timeStr = m.group();
                String timeArr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] timeAray = timeArr.split(":");
                float time = Float.valueOf(timeAray[0]) * 3600
                        + Float.valueOf(timeAray[1]) * 60
                        + Float.valueOf(timeAray[2]);
                Log.e("time", "totalSecond:" + time);
                // The total is the full video length, not the selected range, so the percentage is
                // relative to the whole video.
                totalSecond = videoView.getDuration() / 1000;
                progress = (int) (time * 100 / totalSecond);

                //set the progress to progress dialog
                updateInMili(time);

            }
            // Only lines with a time set lastProgress. Other lines return the previous value.
            lastProgress = progress;
        } else {
            Log.e("time", "not contain time " + line);
            progress = lastProgress;
        }
        return progress;
    }

    /**
     * Written on the worker thread in durationToprogtess and read by the runnable posted from
     * updateInMili.
     */
    private float totalSecond;

    private void updateInMili(final float time) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 15 is added and the result is capped at 100. For example, 65.3 s of 130 s gives
                // 50.2, shown as "65%", and 120 s gives 92.3+15=107.3, which shows as 100%.
                percent = (time * 100.0) / totalSecond;

                if (percent + 15 > 100)
                    percent = 100;
                else
                    percent = percent + 15;

                progressDialog.setMessage("Adding Audio..." + String.format("%.0f", percent) + "%");
            }
        });


    }

    /**
     * A self-rescheduling poll on the UI thread. Each message moves the playing thumbs and either
     * queues the next run 50 ms later or stops preview at the right edge.
     */
    private class StateObserver extends Handler {
        private Runnable observerWork = new Runnable() {

            @Override
            public void run() {

                startVideoProgressObserving();
            }
        };
        /**
         * Keeps a second start from launching a parallel chain of messages while one is already
         * queued.
         */
        private boolean alreadyStarted = false;

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared before rescheduling, so observerWork's call to startVideoProgressObserving
            // can queue the next message.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());

            if (mPlayer != null && mPlayer.isPlaying()) {
                audioSliceSeekbar.videoPlayingProgress(mPlayer.getCurrentPosition());
            }

            // Polling goes on only while the video plays and is left of the right thumb. Otherwise
            // both players stop and the thumbs are released.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                // Reaching the right edge pauses the video and shows the play button, so the next
                // press restarts from the left edge.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoControlBtn.setVisibility(View.VISIBLE);
                    videoPlaying = false;
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();

                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    audioSliceSeekbar.setSliceBlocked(false);
                    audioSliceSeekbar.removeVideoStatusThumb();
                }
            }
        }
    }
}
