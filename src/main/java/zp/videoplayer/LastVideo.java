/*
 * Shows a thumbnail of a video as a draggable overlay in the bottom-right corner, above other
 * apps. onStartCommand reads the video path, resume offset from "lastPosition", list index and
 * list from the intent, loads a jpg thumbnail whose path is built from the video path, and adds it
 * through the WindowManager fetched in onCreate, so onCreate must run first. Touching the
 * thumbnail removes the overlay, stops the service and opens Player2 in quick-play mode at the
 * saved offset. getImage, getFolderName and getName turn the video path into the thumbnail path.
 */
package zp.videoplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class LastVideo extends Service {
    public static final String STOP_SERVICE = "com.company.SEND_STOP_SERVICE";
    private int currentPosition;
    LinearLayout ll;
    IBinder mIBinder;
    OnserviceListener onserviceListener;
    private int position;
    private ArrayList<String> videoList;
    private String videoName;
    WindowManager wm;

    public int onStartCommand(Intent intent, int flags, int startId) {
        this.videoName = intent.getStringExtra("videoName");
        // The offset comes from the "lastPosition" extra and defaults to 0 when missing.
        this.currentPosition = intent.getIntExtra("lastPosition", 0);
        this.position = intent.getIntExtra("position", 0);
        this.videoList = intent.getStringArrayListExtra("videoList");
        this.ll = new LinearLayout(this);
        this.ll.setBackgroundColor(Color.RED);
        // The layout takes only the size of its thumbnail.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Alpha 66 of 255 gives a light gray tint about a quarter opaque, replacing the solid red
        // set just above.
        this.ll.setBackgroundColor(Color.argb(66, 192, 192, 192));
        this.ll.setLayoutParams(layoutParams);
        // The translucent window wraps its content, overlays other apps and never takes key focus.
        final WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Positive x and y move the window away from the bottom-right corner.
        parameters.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        parameters.x = 0;
        parameters.y = 0;
        ImageView imageView = new ImageView(this);
        // The 267x150 pixel thumbnail has a ratio of about 1.78, close to 16:9.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(267, 150));
        imageView.setImageURI(Uri.parse(getImage(this.videoName)));
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                Intent intent = new Intent(LastVideo.this, Player2.class);
                intent.putExtra("videoName", LastVideo.this.videoName);
                intent.putExtra("position", LastVideo.this.position);
                intent.putExtra("quickPlay", true);
                // The offset is the one this service started with, not a live position, since
                // nothing plays here.
                intent.putExtra("lastPosition", LastVideo.this.currentPosition);
                intent.putStringArrayListExtra("videoList", LastVideo.this.videoList);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The overlay is removed and the service stopped before Player2 starts, so the
                // thumbnail is gone when the player appears.
                LastVideo.this.wm.removeView(LastVideo.this.ll);
                LastVideo.this.stopSelf();
                LastVideo.this.startActivity(intent);
                return false;
            }
        });
        this.ll.addView(imageView);
        this.wm.addView(this.ll, parameters);
        // Drag the thumbnail window around the screen.
        this.ll.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the finger at the press; x and y hold the window offset at
            // that moment.
            double pressedX;
            double pressedY;
            WindowManager.LayoutParams updatedParameters = parameters;
            double x;
            double y;

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // With bottom-right gravity, dragging right or down makes x or y smaller. For
                // example, offset 0, press at rawY 900, move to rawY 800: y becomes -100, so the
                // window moves 100 px higher.
                if (action == MotionEvent.ACTION_DOWN) {
                    this.x = this.updatedParameters.x;
                    this.y = this.updatedParameters.y;
                    this.pressedX = event.getRawX();
                    this.pressedY = event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    this.updatedParameters.x = (int) (this.x + (event.getRawX() - this.pressedX));
                    this.updatedParameters.y = (int) (this.y + (event.getRawY() - this.pressedY));
                    LastVideo.this.wm.updateViewLayout(LastVideo.this.ll, this.updatedParameters);
                }
                return false;
            }
        });
        // Stops the service when given the string "stop"; any other string is ignored.
        this.onserviceListener = new OnserviceListener() {
            public void serviceListener(String string) {
                if (string.equals("stop")) {
                    LastVideo.this.stopSelf();
                }
            }
        };
        return START_NOT_STICKY;
    }

    /**
     * For "/storage/Movies/Trip/clip.mp4" this gives the app data dir plus "/.ZP Video
     * Player/Trip/clip.mp4.jpg"; the video's extension stays in the file name.
     */
    public String getImage(String path) {
        return new File(getApplicationInfo().dataDir + "/.ZP Video Player/" + getFolderName(path) + "/" + getName(path) + ".jpg").getAbsolutePath();
    }

    /**
     * Returns the second-to-last segment: "/a/b/c.mp4" splits into "", "a", "b", "c.mp4" and gives
     * "b". The path must contain at least one slash, or the index becomes -1 and this throws.
     */
    public String getFolderName(String strName) {
        String[] array = strName.split("/");
        return array[array.length - 2];
    }

    /**
     * Returns the last segment; split drops trailing empty strings, so "a/b/" gives "b".
     */
    public String getName(String path) {
        String[] array = path.split("/");
        return array[array.length - 1];
    }

    public void onCreate() {
        super.onCreate();
        this.wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
