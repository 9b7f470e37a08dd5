/*
 * Describes one video-list entry. It holds a name or path, an optional thumbnail URI string and a
 * position, plus width, height and orientation. It also carries flags for tick, folder selection
 * and directory entries. Being Serializable, single objects and lists of them can be put in Intent
 * extras, as SubListAdapter does. Both constructors start directory, folderSelect and tick at
 * false.
 */
package zp.videoplayer;

import java.io.Serializable;

public class Video implements Serializable {
    String videoName;
    /**
     * Parsed with Uri.parse when a row is shown; null means no thumbnail.
     */
    String thumbnail;
    private  int position;

    float videoWidth;
    float videoHeight;
    String videoOrientation;
    private boolean folderSelect;
    private  int currentPosition;
    boolean tick;
    int subListSize;
    /**
     * Boxed, so isDirectory returns null only after setDirectory(null); both constructors set
     * false, so a freshly built Video unboxes safely.
     */
    Boolean directory;

    public Boolean isDirectory() {
        return directory;
    }

    public void setDirectory(Boolean directory) {
        this.directory = directory;
    }

    public int getSubListSize() {
        return subListSize;
    }

    public void setSubListSize(int subListSize) {
        this.subListSize = subListSize;
    }

    public boolean isTick() {
        return tick;
    }

    public void setTick(boolean tick) {
        this.tick = tick;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean isFolderSelect() {
        return folderSelect;
    }

    public void setFolderSelect(boolean folderSelect) {
        this.folderSelect = folderSelect;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getVideoOrientation() {
        return videoOrientation;
    }

    public void setVideoOrientation(String videoOrientation) {
        this.videoOrientation = videoOrientation;
    }

    public float getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(float videoHeight) {
        this.videoHeight = videoHeight;
    }

    public float getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(float videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }



    public Video (String videoName, String thumbnail, int position) {
        this.videoName = videoName;
        this.thumbnail = thumbnail;
        this.position = position;
        setDirectory(false);
        setFolderSelect(false);
        setTick(false);


    }

    /**
     * For entries without a thumbnail. getThumbnail then returns null, which callers must check,
     * as SubListAdapter does before Uri.parse.
     */
    public Video(String videoName, int position) {
        this.videoName = videoName;
        this.thumbnail = null;
        this.position = position;
        setDirectory(false);
        setFolderSelect(false);
        setTick(false);
    }
}
