/*
 * Keeps every playlist in one serialized file, playlist.dat, under a hidden folder in the app's
 * data directory, and shows them in a RecyclerView. The playlist field is read from that file in
 * onResume and is shared by the adapter, the add dialog and addSelected. Each change writes the
 * whole list back through save. In selection mode addSelected appends the passed videos to one
 * playlist, saves and closes. In browse mode the full list and the tapped index go to SubList.
 */
package zp.videoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Lists the saved playlists. Opened with a "selectedList", a tap on a playlist, or a new playlist
 * named by the user, takes the selected videos; otherwise a tap opens the playlist in SubList.
 */
public class PlayList extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<VideoList> playlist;
    ArrayList<Video> selectedList;
    String root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_list);
        // root ends in a slash so file names can be appended directly, as in root +
        // "playlist.dat".
        root = getApplicationInfo().dataDir + "/.ZP Video Player/";
        // Null when the activity is opened only to browse. This null picks the mode for both the
        // add button and the row taps.
        selectedList = (ArrayList<Video>) getIntent().getSerializableExtra("selectedList");

        TextView name = findViewById(R.id.list_name);
        name.setText(R.string.playlist);
        recyclerView = findViewById(R.id.sub_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FloatingActionButton add = findViewById(R.id.fab);
        // A new playlist is filled from selectedList at once, so the add button only makes sense
        // in selection mode.
        if (selectedList == null) {
            add.setVisibility(View.GONE);
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText listName = new EditText(PlayList.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayList.this);
                builder.setTitle(R.string.add_playlist).setView(listName);
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newName = listName.getText().toString();
                        // An empty name closes the dialog without adding a playlist or finishing
                        // the activity.
                        if (!newName.isEmpty()) {
                            playlist.add(new VideoList(newName, new ArrayList<Video>()));
                            // The new playlist was appended, so its index is size - 1. For
                            // example, with two saved playlists it is index 2.
                            addSelected(playlist.size() - 1);
                        }
                    }
                });
                builder.setNegativeButton(R.string.Cancel, null);
                builder.create().show();
            }
        });
    }

    /**
     * Loaded again on every return, so that what SubList saved shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is replaced because load returns a new list object each time.
        playlist = load(root);
        recyclerView.setAdapter(new PlaylistAdapter());
    }

    public void addSelected(int listPosition) {
        // addAll does not check for duplicates, so a video already in the playlist is stored a
        // second time. This runs only in selection mode, where selectedList is set.
        playlist.get(listPosition).getList().addAll(selectedList);
        // The whole list is written before finish returns to the caller.
        save(playlist, root);
        finish();
    }

    public static void save(ArrayList<VideoList> playlist, String root) {
        // mkdir makes only the last folder and its result is ignored. An existing folder is left
        // as it is.
        new File(root).mkdir();
        try {
            // FileOutputStream truncates the file, so each save replaces the previous contents. An
            // IOException is only printed, so addSelected finishes whether or not the write
            // worked.
            FileOutputStream fos = new FileOutputStream(root + "playlist.dat");
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(playlist);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list when nothing was saved or the file cannot be read.
     */
    public static ArrayList<VideoList> load(String root) {
        try {
            FileInputStream fis = new FileInputStream(root + "playlist.dat");
            ObjectInputStream is = new ObjectInputStream(fis);
            // One readObject call returns the whole list that save wrote with one writeObject.
            ArrayList<VideoList> list = (ArrayList<VideoList>) is.readObject();
            is.close();
            fis.close();
            return list;
        } catch (IOException | ClassNotFoundException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the outer playlist field on every call, so it shows whatever list onResume last
     * loaded.
     */
    class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(PlayList.this).inflate(R.layout.playlist_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            VideoList videoList = playlist.get(position);
            holder.textView.setText(videoList.getName());
            // The first video's thumbnail represents the playlist. For an empty playlist or a null
            // thumbnail, no image is set.
            if (!videoList.getList().isEmpty() && videoList.getList().get(0).getThumbnail() != null) {
                holder.imageView.setImageURI(Uri.parse(videoList.getList().get(0).getThumbnail()));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound, so a tap acts on the playlist that
                    // was shown there.
                    if (selectedList != null) {
                        addSelected(position);
                    } else {
                        Intent intent = new Intent(PlayList.this, SubList.class);
                        // The whole list goes as a Serializable extra, and listPosition picks
                        // which playlist SubList shows.
                        intent.putExtra("playlist", playlist);
                        intent.putExtra("listPosition", position);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return playlist.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView imageView;

            MyViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.playlist_name);
                imageView = itemView.findViewById(R.id.thumbnail);
            }
        }
    }
}
