/*
 * Drives AddMusicActivity under Robolectric. open starts the activity on a path, sets the
 * VideoView's duration and fires its prepared callback. pickTrack routes an audio pick through
 * MediaStoreRows and the activity-result path. Tests check the trim bar, the music row, preview
 * playback, and the Create video flow. The Create video tests link the host's ffmpeg into the
 * app's files folder; one runs it on clips it builds, and one on paths that do not exist.
 */
package add.audio.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.videolib.libffmpeg.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddMusicActivityTest {

    private AddMusicActivity activity;
    private VideoView video;
    private VideoSliceSeekBar bar;

    @Test
    public void thumbsTrimTheRange() throws Exception {
        open("/sdcard/clip.mp4", 5000);
        assertEquals("00:00", text(R.id.left_pointer));
        assertEquals("00:05", text(R.id.right_pointer));

        // The assertions expect the bar to span 0..5000 for a 5000 ms clip. A down at x 0 is
        // within touchRadius of the left thumb, and moving to the middle gives 2500. The label
        // shows whole seconds, "00:02", and the video is expected to seek to 2500.
        drag(0, bar.getWidth() / 2f);
        assertEquals(2500, bar.getLeftProgress());
        assertEquals("00:02", text(R.id.left_pointer));
        assertEquals(2500, video.getCurrentPosition());

        // The down at the right edge grabs the right thumb. Dragging it to x 0 stops at the left
        // thumb's 2500 instead of 0, which means the activity's minimum gap must be zero.
        drag(bar.getWidth(), 0);
        assertEquals(2500, bar.getRightProgress());
        assertEquals("00:02", text(R.id.right_pointer));

        // While the bar is blocked the whole drag is ignored, so the left thumb stays at 2500.
        bar.setSliceBlocked(true);
        drag(0, bar.getWidth());
        assertEquals(2500, bar.getLeftProgress());
    }

    @Test
    public void pickedTrackShowsAndClearDropsIt() throws Exception {
        open("/sdcard/clip.mp4", 5000);
        // An 8000 ms track should fill the labels "00:00" and "00:08" and the title from the
        // DISPLAY_NAME column. The pick should also swap the select button for the music row and
        // the create button; clearing reverses this and leaves mPlayer null.
        pickTrack("/sdcard/tone.m4a", 8000);
        assertEquals("tone.m4a", text(R.id.tvAudioTitle));
        assertEquals("00:00", text(R.id.tvStartAudio));
        assertEquals("00:08", text(R.id.tvEndAudio));
        assertEquals(View.VISIBLE, visibility(R.id.llLinear));
        assertEquals(View.VISIBLE, visibility(R.id.btnCreateVideo));
        assertEquals(View.GONE, visibility(R.id.btnAudioSelection));

        activity.findViewById(R.id.btnClearMusic).performClick();
        assertEquals(View.GONE, visibility(R.id.llLinear));
        assertEquals(View.GONE, visibility(R.id.btnCreateVideo));
        assertEquals(View.VISIBLE, visibility(R.id.btnAudioSelection));
        assertNull(activity.mPlayer);
    }

    @Test
    public void previewPlaysTheRangeWithMusic() throws Exception {
        open("/sdcard/clip.mp4", 5000);
        bar.setLeftProgress(1000);
        bar.setRightProgress(3000);
        pickTrack("/sdcard/tone.m4a", 8000);
        View play = activity.findViewById(R.id.btnPlayVideo);

        // For the range 1000..3000, play is expected to start both the video and the music, with
        // the video at the left thumb.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        assertTrue(activity.mPlayer.isPlaying());
        assertEquals(1000, video.getCurrentPosition());
        assertEquals(View.GONE, play.getVisibility());

        // Seeking to the right thumb and then running 100 ms of main-looper time must stop both
        // players and bring the play button back. The activity therefore has to notice the end of
        // the range within that time on the main looper.
        video.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(video.isPlaying());
        assertFalse(activity.mPlayer.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        // Touching the video while it plays is expected to pause it and show play again.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void createVideoMuxesTheRangeWithMusic() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File clip = new File(dir, "clip.mp4");
        File tone = new File(dir, "tone.m4a");
        // Builds a 4 s test-pattern clip, with -g 1 making every frame a keyframe, and a 10 s sine
        // tone using the host ffmpeg in the app's cache folder.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=10",
                "-g", "1", "-c:v", "mpeg4", clip.getPath());
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=10",
                "-c:a", "aac", tone.getPath());
        linkFFmpeg();

        open(clip.getPath(), 4000);
        bar.setLeftProgress(1000);
        bar.setRightProgress(3000);
        pickTrack(tone.getPath(), 10000);
        // The mix should open VideoViewActivity with a path ending in
        // AddAudioToVideo/Mix_<digits>.mkv. The progress dialog's last message should be a
        // percentage.
        Intent result = createVideo();
        assertNotNull("VideoViewActivity was not started", result);
        assertEquals(VideoViewActivity.class.getName(), result.getComponent().getClassName());
        String mix = result.getStringExtra("videofilename");
        assertTrue(mix, mix.matches(".*/AddAudioToVideo/Mix_\\d+\\.mkv"));
        assertTrue(shadowOf(activity.progressDialog).getMessage().toString().matches("Adding Audio\\.\\.\\.\\d+%"));

        // With csv=p=0, ffprobe prints each stream's type on its own line and then the container
        // duration. That duration should match the 2 s slice (3000 - 1000) within 0.2 s.
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", mix).trim().split("\n");
        assertEquals("video", probe[0]);
        assertEquals("audio", probe[1]);
        assertEquals(2.0, Double.parseDouble(probe[2]), 0.2);
    }

    @Test
    public void failedMixStaysOnTheScreen() throws Exception {
        // Nothing is written to these paths in this test, so the mix cannot succeed. The dialog
        // must close, no screen may start, and a toast must report the failure.
        linkFFmpeg();
        open("/sdcard/clip.mp4", 4000);
        pickTrack("/sdcard/tone.m4a", 10000);
        assertNull(createVideo());
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Could not add the audio", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Links the host's ffmpeg to the path FileUtils.getFFmpeg gives, making its folder first;
     * createSymbolicLink throws if the link already exists.
     */
    private static void linkFFmpeg() throws IOException {
        File ffmpeg = new File(FileUtils.getFFmpeg(RuntimeEnvironment.getApplication()));
        ffmpeg.getParentFile().mkdirs();
        Files.createSymbolicLink(ffmpeg.toPath(), Paths.get("/usr/bin/ffmpeg"));
    }

    /** Taps Create video and waits until the progress dialog closes; returns the screen it started. */
    private Intent createVideo() throws InterruptedException {
        activity.findViewById(R.id.btnCreateVideo).performClick();
        // Polls for up to 60 s. Each round sleeps 50 ms of real time for the ffmpeg process, then
        // runs 100 ms of main-looper tasks so progress updates and the dialog's dismissal are
        // delivered.
        for (long end = System.currentTimeMillis() + 60000; activity.progressDialog.isShowing()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Returns null when no activity was started, which the failure test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void open(String path, int durationMs) throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMusicActivity.class)
                .putExtra("videoFilePath", path);
        activity = Robolectric.buildActivity(AddMusicActivity.class, intent).setup().get();
        video = activity.findViewById(R.id.videoView1);
        bar = activity.findViewById(R.id.seekBar1);
        // The activity is expected to load the "videoFilePath" extra into the VideoView.
        assertEquals(path, shadowOf(video).getVideoPath());
        shadowOf(video).setDuration(durationMs);

        // Registering a duration with ShadowMediaPlayer lets a MediaPlayer on this path be
        // prepared. That player is then handed to the VideoView's prepared listener as though
        // playback were ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    private void pickTrack(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // MediaStoreRows answers the audio query with this path and name; the id at the end of the
        // returned URI is never looked at.
        MediaStoreRows.serve(MediaStore.Audio.Media.DATA, path, MediaStore.Audio.Media.DISPLAY_NAME, "tone.m4a");
        activity.findViewById(R.id.btnAudioSelection).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // Delivers the picker's answer as if the user had chosen a track, then drains the main
        // looper so any posted work runs.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/3")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A full drag at y 5; the single move jumps straight to toX.
     */
    private void drag(float fromX, float toX) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Runs a host command with stderr merged into stdout and returns the output. A non-zero exit
     * fails the test with that output as the message. All output is read before waitFor, so the
     * child cannot stall on a full pipe.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
