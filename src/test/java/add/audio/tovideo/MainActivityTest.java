/*
 * Covers the whole pick flow. The button starts ACTION_PICK on the external video URI, and a
 * cancelled result starts nothing. An OK result whose row MediaStoreRows answers with a DATA path
 * opens AddMusicActivity carrying that path.
 */
package add.audio.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedVideoOpensAddMusicOnItsFile() {
        // The provider must be registered before the result arrives, so that the activity's query
        // finds a row for any media URI.
        MediaStoreRows.serve(MediaStore.Video.Media.DATA, "/sdcard/DCIM/clip.mp4");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btnSelectVideo).performClick();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());

        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled result falls outside the RESULT_OK check, so no activity starts and the
        // shadow returns null.
        assertNull(shadow.getNextStartedActivity());

        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        // The URI's id 7 is never looked at; any media URI gets the served row.
        Intent addMusic = shadow.getNextStartedActivity();
        assertEquals(AddMusicActivity.class.getName(), addMusic.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/clip.mp4", addMusic.getStringExtra("videoFilePath"));
    }
}
