/*
 * Plays a video in a small, draggable overlay window above other apps. onStartCommand reads the
 * video path, start offset, list index and video list from the intent, builds a layout holding a
 * VideoView and a Stop button, and adds it through the WindowManager that onCreate fetched, so
 * onCreate must run first. Touching the video opens Player2 at the live playback position, then
 * removes the overlay and stops the service; Stop removes the overlay and stops the service.
 * Dragging the layout moves the window.
 */
package zp.videoplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.util.ArrayList;

public class FloatingWindow extends Service {
    public static final String STOP_SERVICE = "com.company.SEND_STOP_SERVICE";
    /**
     * Offset in milliseconds where playback starts, given to seekTo.
     */
    private int currentPosition;
    LinearLayout ll;
    IBinder mIBinder;
    /**
     * Index in the video list; it is only forwarded to Player2.
     */
    private int position;
    private ArrayList<String> videoList;
    private String videoName;
    WindowManager wm;

    public int onStartCommand(Intent intent, int flags, int startId) {
        this.videoName = intent.getStringExtra("videoName");
        this.currentPosition = intent.getIntExtra("currentPosition", 0);
        this.position = intent.getIntExtra("position", 0);
        this.videoList = intent.getStringArrayListExtra("videoList");
        this.ll = new LinearLayout(this);
        this.ll.setBackgroundColor(Color.RED);
        // The layout fills its parent's width and is 400 pixels tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400);
        // Alpha 66 of 255 makes the red tint about a quarter opaque; it replaces the solid red set
        // just above.
        this.ll.setBackgroundColor(Color.argb(66, 255, 0, 0));
        this.ll.setLayoutParams(layoutParams);
        // 500x500 px translucent window that overlays other apps and never takes key focus.
        final WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(500, 500, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // x and y are offsets from the screen center.
        parameters.gravity = Gravity.CENTER;
        parameters.x = 0;
        parameters.y = 0;
        Button button = new Button(this);
        button.setText("Stop");
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final VideoView videoView = new VideoView(this);
        videoView.setVideoPath(this.videoName);
        // Seeking before start is allowed: VideoView applies the offset once the media is
        // prepared, so playback begins at currentPosition.
        videoView.seekTo(this.currentPosition);
        videoView.start();
        videoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // The action is not checked, so the first touch event, the press itself, switches
                // to Player2.
                Intent toP2 = new Intent(FloatingWindow.this, Player2.class);
                toP2.putExtra("videoName", FloatingWindow.this.videoName);
                toP2.putExtra("position", FloatingWindow.this.position);
                toP2.putExtra("quickPlay", true);
                toP2.putExtra("lastPosition", FloatingWindow.this.currentPosition);
                // This overwrites the "lastPosition" put just above, so Player2 resumes from
                // the live playback position.
                toP2.putExtra("lastPosition", videoView.getCurrentPosition());
                toP2.putStringArrayListExtra("videoList", FloatingWindow.this.videoList);
                toP2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FloatingWindow.this.startActivity(toP2);
                // The overlay must be removed from the WindowManager explicitly; stopping the
                // service alone would leave the window on screen.
                FloatingWindow.this.wm.removeView(FloatingWindow.this.ll);
                FloatingWindow.this.stopSelf();
                return false;
            }
        });
        this.ll.addView(videoView);
        this.ll.addView(button);
        // Adding a window of this type needs the draw-over-other-apps permission; without it the
        // call throws.
        this.wm.addView(this.ll, parameters);
        // Drag the floating window around the screen.
        this.ll.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the finger at the press, while x and y hold the window
            // offset at that moment.
            double pressedX;
            double pressedY;
            WindowManager.LayoutParams updatedParameters = parameters;
            double x;
            double y;

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // On press the window offset and finger position are recorded; on move the new
                // offset is the recorded offset plus the finger's travel. For example, offset 0,
                // press at rawX 300, move to rawX 420: x becomes 120 and the window shifts 120 px
                // right of center.
                if (action == MotionEvent.ACTION_DOWN) {
                    this.x = this.updatedParameters.x;
                    this.y = this.updatedParameters.y;
                    this.pressedX = event.getRawX();
                    this.pressedY = event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    this.updatedParameters.x = (int) (this.x + (event.getRawX() - this.pressedX));
                    this.updatedParameters.y = (int) (this.y + (event.getRawY() - this.pressedY));
                    FloatingWindow.this.wm.updateViewLayout(FloatingWindow.this.ll, this.updatedParameters);
                }
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stop removes the overlay and ends the service without opening the player.
                FloatingWindow.this.wm.removeView(FloatingWindow.this.ll);
                FloatingWindow.this.stopSelf();
            }
        });
        // The service is not restarted with a null intent after being killed.
        return START_NOT_STICKY;
    }

    public void onCreate() {
        super.onCreate();
        this.wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * Only started, never bound: returning null gives binding clients no interface.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
}
