/*
 * Lets the user pick a video with the system picker, turns the returned content URI into a file
 * path by querying its DATA column, and starts AddMusicActivity with that path in the
 * "videoFilePath" extra. The click handler only starts the picker. onActivityResult does the rest,
 * and only for this request code with RESULT_OK and a non-null intent.
 */
package add.audio.tovideo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * The start: picks a video from the media store and opens AddMusicActivity on its file.
 */
public class MainActivity extends Activity {

    /**
     * Request code that ties the picker's answer back to this activity in onActivityResult.
     */
    public static final int RESULT_LOAD_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnSelectVideo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent videoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(videoPicker, RESULT_LOAD_VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_VIDEO && resultCode == RESULT_OK && null != data) {
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            // The cursor starts before the first row, so it must move there before getString can
            // read a value.
            cursor.moveToFirst();
            String videoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();

            Intent addMusic = new Intent(this, AddMusicActivity.class);
            addMusic.putExtra("videoFilePath", videoPath);
            startActivity(addMusic);
        }
    }
}
