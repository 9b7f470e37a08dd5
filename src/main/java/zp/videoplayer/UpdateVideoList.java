/*
 * Callback through which a list position is passed to update.
 */
package zp.videoplayer;

public interface UpdateVideoList {
    public void update (int position);
}
