/*
 * Holds app-wide settings and saves them to setting.dat under root using Java serialization. These
 * cover the live-view and lock flags, the password, the time and the last-played positions. Save
 * deletes any existing file and writes the whole object; load reads it back and copies the fields
 * into this instance. Root is used as a plain prefix, so it must end with a separator.
 */
package zp.videoplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Setting implements Serializable {

    private int time;
    /**
     * Not transient, so it is serialized with the object, yet load does not copy it; the instance
     * keeps its constructor's root.
     */
    String root;
    /**
     * There are no setters for lastPosition, lastVideo and position, so inside this class only
     * load changes them after construction.
     */
    private int lastPosition;
    private String lastVideo;
    private  int position;
    private boolean liveView;
    private boolean lock;
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isLiveView() {
        return liveView;
    }

    public void setLiveView(boolean liveView) {
        this.liveView = liveView;
    }

    public int getPosition() {
        return position;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public String getLastVideo() {
        return lastVideo;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Setting(String root)
    {
        this.root = root;
    }

    public void save()
    {
        File file = new File(root+"setting.dat");


        if (file.exists())
        {
            // Because the old file is removed first, a write that then fails leaves no settings
            // file, and the next load returns false.
            file.delete();
        }


        try {
           FileOutputStream fileOutputStream= new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(this);

            objectOutputStream.close();
            fileOutputStream.close();

        } catch (IOException e) {
            // Errors are only printed, and save returns nothing, so callers cannot tell whether it
            // worked.
            System.out.println(e);
        }

    }

    /**
     * True only when the file exists and reads back as a Setting. On a missing file or any
     * exception the fields stay as they were and false is returned.
     */
    public Boolean load()
    {
        File file = new File (root+"setting.dat");

        if (file.exists())
        {


            FileInputStream fileInputStream= null;
           Setting sObj ;
            try {
                fileInputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream= new ObjectInputStream(fileInputStream);
                sObj = (Setting)objectInputStream.readObject(); //Reads serialized object
                objectInputStream.close();
                fileInputStream.close();

            }
            catch (Exception e)
            {
                return false;
            }

            // Copying field by field keeps this object's identity; a field not listed here is not
            // restored.
            time = sObj.getTime();
            lastPosition = sObj.getLastPosition();
            lastVideo = sObj.getLastVideo();
            position = sObj.getPosition();
            liveView = sObj.isLiveView();
            lock = sObj.isLock();
            password = sObj.getPassword();


            return true;
        }
        else
            return false;
    }
}
