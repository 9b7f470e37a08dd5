/*
 * Shows the videos of one playlist in a dialog-sized window. It receives every playlist and an
 * index as intent extras and shows that playlist's name. Both go to SubListAdapter, which fills
 * the RecyclerView and handles playing and removing entries. The floating button closes the screen
 * as Back would.
 */
package zp.videoplayer;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class SubList extends AppCompatActivity {

    RecyclerView recyclerView;
     SubListAdapter adapter;
    ArrayList<Video> videoList;
    String root;
    ArrayList<VideoList> playlist;
    int listPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_list);

         recyclerView = findViewById(R.id.sub_playlist);

        TextView name = findViewById(R.id.list_name);


        // Passed to the adapter, which hands it to the player and uses it when saving the
        // playlists.
        root = getApplicationInfo().dataDir+"/.ZP Video Player/";




        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;


        // 80% width and 60% height of the screen: 720 x 1280 gives 576 x 768.
        getWindow().setLayout((int)(width*0.8),(int)(height*0.6));


        Bundle bundle = getIntent().getExtras();
         playlist =  (ArrayList<VideoList>)bundle.getSerializable("playlist");

        // getInt yields 0 when the extra is absent. The value must be a valid index into playlist,
        // because the adapter constructor below calls get with it.
        listPosition = bundle.getInt("listPosition");

        adapter = new SubListAdapter(this, R.layout.playlist_item, playlist, root, listPosition);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Shows the name of the playlist whose videos the adapter lists.
        name.setText(playlist.get(listPosition).getName());



        FloatingActionButton ok = findViewById(R.id.fab);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });






    }



}
