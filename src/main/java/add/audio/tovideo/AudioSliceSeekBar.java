package add.audio.tovideo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The range bar of the music track; it behaves as VideoSliceSeekBar and shares its
 * SeekBarChangeListener.
 */
public class AudioSliceSeekBar extends VideoSliceSeekBar {

    /**
     * Takes layout attributes so the bar can be inflated from XML, like its parent.
     */
    public AudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
