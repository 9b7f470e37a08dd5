/*
 * Keeps the player's state and saves it to a file named player_setting.dat under root using Java
 * object serialization. The state covers playback time, volume, brightness, repeat mode,
 * full-screen and lock flags, and the last video and positions. Callers set values through the
 * setters and call save; a later instance built with the same root calls load to copy the stored
 * values back in. Root is joined directly to the file name, so it must end with a separator:
 * "/data/app/" gives "/data/app/player_setting.dat".
 */
package zp.videoplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PlayerSetting implements Serializable {

    private int time;
    private int currentBrightness;
    private int currentVolume;
    private int currentRepeatMode;
    /**
     * Not transient, so it is written with the object, but load never copies it back; each
     * instance keeps the root it was built with.
     */
    String root;
    private   boolean fullScreen;
    private int lastPosition;
    private String lastVideo;
    private  int position;
    private boolean lock;

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public String getLastVideo() {
        return lastVideo;
    }

    public void setLastVideo(String lastVideo) {
        this.lastVideo = lastVideo;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCurrentRepeatMode() {
        return currentRepeatMode;
    }

    public void setCurrentRepeatMode(int currentRepeatMode) {
        this.currentRepeatMode = currentRepeatMode;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getCurrentBrightness() {
        return currentBrightness;
    }

    public void setCurrentBrightness(int currentBrightness) {
        this.currentBrightness = currentBrightness;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    public PlayerSetting(String root)
    {
        this.root = root;
    }

    /**
     * Writes the whole instance, and FileOutputStream overwrites any earlier file. An IOException
     * is only printed, so callers get no sign that saving failed.
     */
    public void save()
    {
        File file = new File (root+"player_setting.dat");

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(this);
            // Closing the object stream first flushes its buffered bytes into the file stream
            // before that stream is closed.
            objectOutputStream.close();
            fileOutputStream.close();

        } catch (IOException e) {
            System.out.println(e);
        }

    }

    /**
     * Returns true only when the file exists and reads back as a PlayerSetting. A missing file or
     * any exception (I/O, unknown class, failed cast) returns false and leaves every field
     * unchanged.
     */
    public Boolean load()
    {
        File file = new File (root+"player_setting.dat");

        if (file.exists())
        {


            FileInputStream fileInputStream= null;
            PlayerSetting sObj ;
            try {
                fileInputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream= new ObjectInputStream(fileInputStream);
                sObj = (PlayerSetting)objectInputStream.readObject(); //Reads serialized object
                objectInputStream.close();
                fileInputStream.close();

            }
            catch (Exception e)
            {
                return false;
            }

            // Fields are copied one at a time into this object, so code holding this instance sees
            // the loaded values; a new field must also be copied here or it keeps its old value.
            time = sObj.getTime();
            currentVolume = sObj.getCurrentVolume();
            currentBrightness = sObj.getCurrentBrightness();
            fullScreen = sObj.getFullScreen();
            currentRepeatMode = sObj.getCurrentRepeatMode();
            lastPosition = sObj.getLastPosition();
            lastVideo = sObj.getLastVideo();
            position = sObj.getPosition();
            lock = sObj.isLock();

            return true;
        }
        else
            return false;
    }
}
