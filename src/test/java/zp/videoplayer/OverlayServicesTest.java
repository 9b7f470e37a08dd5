/*
 * Robolectric tests of the two overlay services, FloatingWindow and LastVideo, which each add a
 * view through the window manager. start gives both services the same video, list and start
 * position. overlays reads the views the shadow window manager holds. drag checks that the window
 * follows a finger. assertPlayer2 checks the hand-off that ends both services: a quick-play
 * Player2 on the one video, the overlay removed and the service stopped.
 */
package zp.videoplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayServicesTest {
    static final String VIDEO = "/storage/emulated/0/Movies/a.mp4";

    /**
     * Each service reads its start position under its own key: FloatingWindow under
     * "currentPosition", LastVideo under "lastPosition". Both get 4000.
     */
    static <T extends Service> T start(Class<T> service, String positionKey) {
        Intent intent = new Intent(TestVideos.app(), service);
        intent.putExtra("videoName", VIDEO);
        intent.putExtra(positionKey, 4000);
        // Index 1 is where VIDEO sits in the two-entry videoList.
        intent.putExtra("position", 1);
        intent.putStringArrayListExtra("videoList", new ArrayList<>(Arrays.asList("/b.mp4", VIDEO)));
        // create followed by one startCommand, so the overlay already exists when the service is
        // returned.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    static List<View> overlays() {
        WindowManager wm = (WindowManager) TestVideos.app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** A press below the given child (beside the video), moved by 50, 20: the window follows. */
    static void drag(ViewGroup overlay, View child) {
        // One pixel below the child, so the press lands on the overlay itself rather than on the
        // video, which would open Player2.
        int y = child.getBottom() + 1;
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 350, y + 20, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // A move of 50 right and 20 down from the press puts the window at 50, 20, so it starts at
        // 0, 0.
        assertEquals(50, params.x);
        assertEquals(20, params.y);
    }

    /** Player2 is opened on the single video as it reads a quick play. */
    static void assertPlayer2(Service service, int lastPosition) {
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(Player2.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("quickPlay", false));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(VIDEO, intent.getStringExtra("videoName"));
        assertEquals(lastPosition, intent.getIntExtra("lastPosition", -1));
        // An empty list means the overlay view was removed from the window manager.
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void floatingWindowPlaysDragsAndHandsTheLivePositionToPlayer2() {
        FloatingWindow service = start(FloatingWindow.class, "currentPosition");

        ViewGroup overlay = (ViewGroup) overlays().get(0);
        VideoView video = (VideoView) overlay.getChildAt(0);
        assertEquals(VIDEO, shadowOf(video).getVideoPath());
        // Playback starts from the 4000 passed in the extra.
        assertEquals(4000, video.getCurrentPosition());
        assertEquals("Stop", ((Button) overlay.getChildAt(1)).getText().toString());
        drag(overlay, video);
        // Dragging the window does not stop the service.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The position handed over is the live one, 6500, not the 4000 the service started with.
        video.seekTo(6500);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertPlayer2(service, 6500);
    }

    @Test
    public void floatingWindowStopClosesTheOverlayAndOpensNothing() {
        FloatingWindow service = start(FloatingWindow.class, "currentPosition");

        ((ViewGroup) overlays().get(0)).getChildAt(1).performClick();

        // Stop removes the overlay and stops the service without opening Player2.
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(null, shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void lastVideoShowsTheThumbnailDragsAndResumesInPlayer2() throws Exception {
        // The picture sits under the app's data root at the video's path below the storage root,
        // plus ".jpg".
        File thumbnail = new File(TestVideos.root() + "Movies/a.mp4.jpg");
        thumbnail.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            // A 32 by 18 bitmap, so the intrinsic width of 32 shows this file was the one loaded.
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LastVideo service = start(LastVideo.class, "lastPosition");

        ViewGroup overlay = (ViewGroup) overlays().get(0);
        ImageView image = (ImageView) overlay.getChildAt(0);
        assertEquals(32, image.getDrawable().getIntrinsicWidth());
        drag(overlay, image);

        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // LastVideo shows a still picture and hands over the 4000 it was given.
        assertPlayer2(service, 4000);
    }
}
