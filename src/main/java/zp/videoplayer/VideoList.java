package zp.videoplayer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named playlist of videos. PlayList saves the playlists with Java serialization.
 */
public class VideoList implements Serializable {
    private String name;
    private ArrayList<Video> list;

    public VideoList(String name, ArrayList<Video> list) {
        this.name = name;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Video> getList() {
        return list;
    }
}
