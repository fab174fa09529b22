/*
 * Before each test, writes a small file to the cache folder and opens VideoViewActivity on it. It
 * also sets the VideoView's duration to 5000 ms and fires the prepared callback. The tests cover
 * play, pause and seeking through the SeekBar and labels, sharing the file through the
 * FileProvider, the delete confirmation, and the back button.
 */
package add.audio.tovideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    /**
     * File content; the share test compares the bytes read back through the provider with these.
     */
    private final byte[] bytes = {0x1a, 0x45, (byte) 0xdf, (byte) 0xa3, 1, 2, 3};
    private File file;
    private VideoViewActivity activity;
    private VideoView video;

    @Before
    public void open() throws Exception {
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Mix_1.mkv");
        Files.write(file.toPath(), bytes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("videofilename", file.getPath());
        activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        video = activity.findViewById(R.id.squarevideo);
        assertEquals(file.getPath(), shadowOf(video).getVideoPath());
        shadowOf(video).setDuration(5000);
        // The prepared callback gets null as its player, so the activity's prepared handling must
        // not need a MediaPlayer here.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
    }

    @Test
    public void playPauseAndSeek() {
        View play = activity.findViewById(R.id.btnPlayVideo);
        SeekBar seekBar = activity.findViewById(R.id.sbVideo);
        TextView elapsed = activity.findViewById(R.id.tvStartVideo);
        // 5000 ms shows as "00:05", and the SeekBar max of 5000 means its progress is counted in
        // milliseconds.
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.tvEndVideo)).getText().toString());
        assertEquals(5000, seekBar.getMax());

        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
        assertEquals(View.GONE, play.getVisibility());

        // After a seek to 2000, half a second of main-looper time must bring the SeekBar to 2000
        // and the label to "00:02". Progress updates must therefore run on the main looper within
        // 500 ms.
        video.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2000, seekBar.getProgress());
        assertEquals("00:02", elapsed.getText().toString());

        // Tapping the frame view is expected to pause playback and show the play button.
        activity.findViewById(R.id.ivVFrame).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        // setProgress alone is not enough. The video is expected to seek to 3000 only when
        // onStopTrackingTouch fires, which the test calls by hand.
        seekBar.setProgress(3000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(3000, video.getCurrentPosition());
        assertEquals("00:03", elapsed.getText().toString());
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() throws Exception {
        // The provider is created so the content resolver can open the shared URI. The chooser
        // carries the ACTION_SEND intent in EXTRA_INTENT. Its stream must be a content URI on the
        // app's provider authority that reads back the file's bytes.
        Robolectric.buildContentProvider(FileProvider.class).create();
        activity.findViewById(R.id.btnShareVideo).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("add.audio.tovideo.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void deleteAsksThenDeletesAndReturns() {
        activity.findViewById(R.id.buttonDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete this video?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running 3 s of main-looper time lets posted and delayed tasks finish before the checks.
        // After the negative button the file must still exist and nothing may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(file.exists());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.buttonDelete).performClick();
        // The positive button must delete the file and return to MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(file.exists());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backReturnsToMainActivity() {
        // Back must start MainActivity and finish this activity.
        activity.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
