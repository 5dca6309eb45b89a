package media;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Reads facts of media files.
 */
public class MediaUtil {
    /** The duration of an audio or video file in ms; 0 when it cannot be read. */
    public static int getDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
