/*
 * Shows the app's version name in a dialog-sized window that closes when touched. onCreate appends
 * the build's version name to the version text, shrinks the window to 80% of the screen width and
 * 60% of its height, and finishes the activity on any touch of the root layout.
 */
package zp.videoplayer;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class About extends AppCompatActivity {
    TextView version;
    int versionCode = BuildConfig.VERSION_CODE;
    String versionName = BuildConfig.VERSION_NAME;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        this.version = findViewById(R.id.version);
        // The name is added after a space, so the layout's existing text stays in front of it.
        this.version.append(" " + this.versionName);
        ConstraintLayout ll = findViewById(R.id.about);
        Window window = getWindow();
        // On a 1080x1920 screen this gives an 864x1152 pixel window; the int casts drop any
        // fraction.
        window.setLayout((int) (width * 0.8d), (int) (height * 0.6d));
        ll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                About.this.finish();
                return false;
            }
        });
    }
}
