/*
 * Shows a dialog-sized window describing a file whose path and size arrive as intent extras. For a
 * directory the text is only the path. For any other file an FFmpegMediaMetadataRetriever reads
 * the video codec, frame size, frame rate and audio codec, and these follow the path and size.
 * Touching the layout closes the screen.
 */
package zp.videoplayer;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class Properties extends AppCompatActivity {
    String details;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.properties);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        final LinearLayout layout = findViewById(R.id.Properties_layout);
        TextView path = findViewById(R.id.path);


        // 80% of screen width and 60% of height: a 1080 x 1920 screen gives 864 x 1152 pixels.
        getWindow().setLayout((int)(width*0.8),(int)(height*0.6));

        Bundle bundle = getIntent().getExtras();
        String p = bundle.getString("path");
        File file = new File(p);
        long size = bundle.getLong("size");
        // The size extra is shown as passed with " MB" appended; no conversion happens here.
        String s = String.valueOf(size)+" MB";
        if(file.isDirectory())
        {
            details = p;
        }
        else
        {
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(p);
            details = p+"\n"
                    +"\n"
                    +s
                    +"\n"
                    +"\nVideo Codec\n"
                    +mmr.extractMetadata("video_codec")+"\n"
                    +mmr.extractMetadata("video_width")+" x "+mmr.extractMetadata("video_height")+"\n"+mmr.extractMetadata("framerate")+" fps"+"\n"
                    +"\nAudio Codec\n"
                    +mmr.extractMetadata("audio_codec");
            // Frees the retriever once every metadata string has been read into details.
            mmr.release();
        }

        path.setText(details);

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                // Not consuming the event is harmless, since finish has already been called.
                return false;
            }
        });

    }
}
