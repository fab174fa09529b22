package add.audio.tovideo;

/**
 * The video being edited and the range chosen on its VideoSliceSeekBar, in milliseconds.
 */
public class VideoPlayerState {

    private String filename;
    private int start;
    private int stop;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    /**
     * Length of the chosen range. For example, start 1000 and stop 3000 give 2000. Unset fields
     * count as 0.
     */
    public int getDuration() {
        return stop - start;
    }
}
