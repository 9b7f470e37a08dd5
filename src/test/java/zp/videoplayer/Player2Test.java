/*
 * Robolectric tests of the video player screen, reached the way a user reaches it. video()
 * registers a file's length with the shadow player and retriever, and tab() starts MainActivity
 * and waits for a tab's rows. A tap on a row records an intent, and play() builds Player2 from
 * that intent, hands it a surface and idles one second. The main field links tab() to play(), so
 * play() needs an earlier tab() and a tap that started the player. The touch helpers send raw
 * events to the root view, and every timed step goes through idle().
 */
package zp.videoplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
// Player2 reads System.currentTimeMillis for double taps and face detection; instrumented, it reads
// the looper's clock that idle() moves on.
@Config(instrumentedPackages = "zp.videoplayer")
public class Player2Test {
    /**
     * Set by device() before each test and used to set and read back system brightness and music
     * volume.
     */
    ContentResolver resolver;
    AudioManager audio;
    /**
     * Written by tab() and read by play(), so each new tab() replaces the screen that the next
     * play() takes its intent from.
     */
    ActivityController<MainActivity> main;

    /** A 125 s video as the device's player and retriever see it. */
    static String video(String path) throws Exception {
        // 125000 ms is 2 min 5 s, the "02:05" the end-time label shows; 64x48 gives the 4:3 shape
        // the scale checks use.
        return video(path, 64, 48, 125000);
    }

    static String video(String path, int width, int height, int ms) throws Exception {
        String file = TestVideos.make(path, width, height);
        // MediaInfo takes the duration and a preparation delay of 0, so the shadow player reports
        // this length and prepares without waiting; the returned path is what assertPlays compares
        // against.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return file;
    }

    @Before
    public void device() {
        TestVideos.grant(true);
        resolver = TestVideos.app().getContentResolver();
        audio = (AudioManager) TestVideos.app().getSystemService(Context.AUDIO_SERVICE);
        // Baseline levels: after the player stops, the tests expect 100 and 5 back.
        brightnessAndVolume(100, 5);
    }

    void brightnessAndVolume(int brightness, int volume) {
        // Manual mode is set so SCREEN_BRIGHTNESS holds a plain level that brightness() can read
        // back as a number.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    int brightness() {
        // -1 is returned only if no brightness was ever stored.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** The main screen's list (0) or grid (1) tab with its rows laid out. */
    RecyclerView tab(int index, int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView tab = MainActivityTest.page(main.get(), index);
        // Rows are filled after setup, so this waits until the tab shows exactly the expected
        // count.
        TestVideos.await(() -> tab.getChildCount() == rows);
        return tab;
    }

    /** Player2 as the tap started it, once its surface is there. */
    ActivityController<Player2> play() {
        // Takes the intent the earlier tap recorded; without such a tap there is no intent to
        // build Player2 from. The main screen is paused and stopped as it would be under the
        // player.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        ActivityController<Player2> player = Robolectric.buildActivity(Player2.class, intent).setup();
        TextureView view = player.get().findViewById(R.id.mediaPlayer2);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        // Calls the listener by hand with the view's size, so the player is set up on this
        // surface.
        player.get().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        // Calls out of order put the player in its error state, as on a device.
        shadowOf(player(player.get())).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // One second lets preparation and start run; resume positions therefore read one second
        // past the saved one.
        idle(1);
        return player;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static MediaPlayer player(Player2 p) {
        // Reads the private field by reflection, so renaming it in Player2 breaks every test that
        // uses this.
        return ReflectionHelpers.getField(p, "mMediaPlayer");
    }

    static void click(Player2 p, int id) {
        p.findViewById(id).performClick();
    }

    static String icon(Player2 p, int id) {
        ImageButton button = p.findViewById(id);
        // The drawable's source resource gives entry names such as "ic_play_fill", which identify
        // the icon state.
        return p.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    static void assertPlays(String path, Player2 p) {
        assertEquals(DataSource.toDataSource(path), shadowOf(player(p)).getDataSource());
    }

    static void touch(Player2 p, int action, float x, float y) {
        // Down and event times are 0; any gesture timing comes from the clock that idle() moves,
        // not from the event.
        p.findViewById(R.id.rootView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger put down at (x, y), moved through the given points, and lifted, 3 s after the last touch. */
    static void swipe(Player2 p, float x, float y, float... moves) {
        // The 3 s gap keeps this tap apart from the previous one; with no gap, two taps count as a
        // double tap, as the zoom test shows.
        idle(3);
        touch(p, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < moves.length; i += 2) {
            touch(p, MotionEvent.ACTION_MOVE, moves[i], moves[i + 1]);
        }
        // The finger lifts at the start point, not at the last move.
        touch(p, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void listRowPlaysItsFolderGroupWithTheControls() throws Exception {
        String a = video("Movies/a.mp4"), b = video("Movies/b.mp4");
        video("Camera/d.mp4");
        // Two folder rows: Camera and Movies.
        RecyclerView list = tab(0, 2);
        // Opening a folder adds its two videos, giving four rows; row 2 is then b.
        list.getChildAt(1).performClick();
        TestVideos.await(() -> list.getChildCount() == 4);
        list.getChildAt(2).performClick();
        Player2 p = play().get();

        assertFalse(p.isFinishing());
        assertEquals("b.mp4", ((TextView) p.findViewById(R.id.title)).getText().toString());
        // 125000 ms reads as 2 min 5 s.
        assertEquals("02:05", ((TextView) p.findViewById(R.id.endTime)).getText().toString());
        assertEquals(125000, ((SeekBar) p.findViewById(R.id.seekBar)).getMax());
        assertPlays(b, p);
        assertEquals(STARTED, shadowOf(player(p)).getState());
        click(p, R.id.playButton);
        assertEquals(PAUSED, shadowOf(player(p)).getState());
        assertEquals("ic_play_fill", icon(p, R.id.playButton));
        // A tap shows the controls and leaves the pause.
        swipe(p, 160, 200);
        assertEquals(PAUSED, shadowOf(player(p)).getState());
        click(p, R.id.playButton);
        assertEquals(STARTED, shadowOf(player(p)).getState());
        assertEquals("ic_pause_fill", icon(p, R.id.playButton));

        // The folder group is b, a: next and back stay in it.
        click(p, R.id.nextButton);
        assertPlays(a, p);
        assertEquals(STARTED, shadowOf(player(p)).getState());
        // At the end of the group, next keeps playing a rather than wrapping.
        click(p, R.id.nextButton);
        assertPlays(a, p);
        click(p, R.id.backButton);
        click(p, R.id.backButton);
        assertPlays(b, p);

        // Repeat cycles one, all, off; only repeat-one sets looping on the MediaPlayer.
        click(p, R.id.repeatButton);
        assertEquals("ic_repeatone", icon(p, R.id.repeatButton));
        assertTrue(player(p).isLooping());
        click(p, R.id.repeatButton);
        assertEquals("ic_repeatall", icon(p, R.id.repeatButton));
        click(p, R.id.repeatButton);
        assertEquals("ic_music", icon(p, R.id.repeatButton));
        assertEquals("Repeat off", ShadowToast.getTextOfLatestToast());

        // A 4:3 picture on a 320x470 screen: crop fills the height, fit the width.
        TextureView view = p.findViewById(R.id.mediaPlayer2);
        float[] crop = new float[9], fit = new float[9];
        view.getTransform(null).getValues(crop);
        click(p, R.id.fullButton);
        view.getTransform(null).getValues(fit);
        // Crop scales 48 to 470 px, so width is 470*64/48 = 626.7 px against 320, a scale of about
        // 1.96; fit scales 64 to 320, giving 240 px of height against 470, about 0.51.
        assertEquals(470f * 64 / 48 / 320, crop[Matrix.MSCALE_X], 1e-3);
        assertEquals(320f * 48 / 64 / 470, fit[Matrix.MSCALE_Y], 1e-3);
        assertEquals("ic_fullscreen", icon(p, R.id.fullButton));
        // By now the requested orientation is landscape; rotate switches it to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        click(p, R.id.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());

        // Locked, a swipe only shows the unlock button; unlocked, the first touch gives the gestures back.
        click(p, R.id.lockButton);
        // An upward move along the left edge raises brightness once unlocked; here it must leave
        // brightness at 100.
        swipe(p, 10, 200, 10, 100);
        assertEquals(View.VISIBLE, p.findViewById(R.id.unlockButton).getVisibility());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.controller).getVisibility());
        assertEquals(100, brightness());
        click(p, R.id.unlockButton);
        // After unlocking, this first tap only restores the gestures, so the brightness swipe has
        // to come after it.
        swipe(p, 160, 200);
        swipe(p, 10, 200, 10, 100);
        assertEquals(102, brightness());
    }

    @Test
    public void gesturesSetBrightnessVolumeAndPositionKeptForTheNextPlayer() throws Exception {
        String d = video("Camera/d.mp4");
        tab(1, 1).getChildAt(0).performClick();
        ActivityController<Player2> controller = play();
        Player2 p = controller.get();

        // The left edge moved up 100, 10 and 10 px takes brightness from 100 to 106, and the right
        // edge moved up 60 and 60 px takes volume from 5 to 7.
        swipe(p, 10, 300, 10, 200, 10, 190, 10, 180);
        swipe(p, 310, 440, 310, 380, 310, 320);
        assertEquals(106, brightness());
        assertEquals(7, volume());
        // Sideways in the lower half: each move steps 1/500 of the length, paused until the finger lifts.
        idle(3);
        touch(p, MotionEvent.ACTION_DOWN, 100, 300);
        // Position is read after the down, so the step below is measured from here.
        int at = player(p).getCurrentPosition();
        touch(p, MotionEvent.ACTION_MOVE, 250, 300);
        assertEquals(PAUSED, shadowOf(player(p)).getState());
        // idle() without a duration runs what is due now but moves no time, so playback adds
        // nothing to the 125000/500 = 250 ms step.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at + 250, player(p).getCurrentPosition());
        touch(p, MotionEvent.ACTION_UP, 250, 300);
        assertEquals(STARTED, shadowOf(player(p)).getState());
        click(p, R.id.fullButton);
        click(p, R.id.repeatButton);

        // Stopping puts the system levels back to 100 and 5 and saves the player's settings, which
        // PlayerSetting reads from the test root.
        controller.pause().stop();
        assertEquals(100, brightness());
        assertEquals(5, volume());
        PlayerSetting saved = new PlayerSetting(TestVideos.root());
        assertTrue(saved.load());
        assertEquals(d, saved.getLastVideo());
        assertEquals(player(p).getCurrentPosition(), saved.getLastPosition());
        // A new player reapplies the saved 106 and 7, repeat-one with looping, and the fullscreen
        // mode.
        tab(1, 1).getChildAt(0).performClick();
        p = play().get();
        assertEquals(106, brightness());
        assertEquals(7, volume());
        assertEquals("ic_repeatone", icon(p, R.id.repeatButton));
        assertTrue(player(p).isLooping());
        assertEquals("ic_fullscreen", icon(p, R.id.fullButton));
    }

    @Test
    public void lastVideoTileResumesWhereBackLeft() throws Exception {
        String a = video("Movies/a.mp4");
        tab(1, 1).getChildAt(0).performClick();
        ActivityController<Player2> controller = play();
        // No tile shows before any video was left.
        assertEquals(View.GONE, main.get().findViewById(R.id.lastVideo).getVisibility());
        // Ten seconds of play make the saved position at least 10000 ms.
        idle(10);
        // Swipe back along the top.
        swipe(controller.get(), 300, 50, 200, 50, 50, 50);
        assertTrue(controller.get().isFinishing());
        SharedPreferences setting = TestVideos.app().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        assertEquals(a, setting.getString("videoName", null));
        assertEquals(64f, setting.getFloat("videoWidth", 0), 0);
        assertEquals(48f, setting.getFloat("videoHeight", 0), 0);
        assertEquals(null, setting.getString("rotation", null));
        int at = setting.getInt("lastPosition", 0);
        assertTrue(at >= 10000);
        controller.pause().stop().destroy();

        main.restart().resume();
        View tile = main.get().findViewById(R.id.lastVideo);
        assertEquals(View.VISIBLE, tile.getVisibility());
        // The tile reacts to a touch down, not to a click.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Player2 p = play().get();
        assertEquals("a.mp4", ((TextView) p.findViewById(R.id.title)).getText().toString());
        assertPlays(a, p);
        // Resumed at the saved position, plus the one second play() idles.
        assertEquals(at + 1000, player(p).getCurrentPosition());
    }

    @Test
    public void faceButtonCyclesAutoManualOffAndDetectionReportsTheMissingDetector() throws Exception {
        video("Camera/d.mp4");
        tab(1, 1).getChildAt(0).performClick();
        Player2 p = play().get();
        TextureView view = p.findViewById(R.id.mediaPlayer2);
        // A double tap zooms in.
        swipe(p, 160, 200);
        touch(p, MotionEvent.ACTION_DOWN, 160, 200);
        assertEquals(2f, view.getScaleX(), 0);

        click(p, R.id.faceButton);
        assertEquals("ic_auto", icon(p, R.id.faceButton));
        int toasts = ShadowToast.shownToastCount();
        // Five seconds pass before a frame arrives, so that frame starts a detection; it ends in
        // two more toasts, the last one NO_DETECTOR.
        idle(5);
        p.onSurfaceTextureUpdated(view.getSurfaceTexture());
        TestVideos.await(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(NO_DETECTOR, ShadowToast.getTextOfLatestToast());
        // The next frames start no detection until 5 s have passed.
        p.onSurfaceTextureUpdated(view.getSurfaceTexture());
        // After 4 s a frame still starts nothing; after 2 s more, 6 s in all, the next one starts
        // a new detection.
        idle(4);
        p.onSurfaceTextureUpdated(view.getSurfaceTexture());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        idle(2);
        p.onSurfaceTextureUpdated(view.getSurfaceTexture());
        TestVideos.await(() -> ShadowToast.shownToastCount() == toasts + 4);
        assertEquals(toasts + 4, ShadowToast.shownToastCount());

        click(p, R.id.faceButton);
        assertEquals("ic_manual", icon(p, R.id.faceButton));
        // In manual mode a frame only shows the prompt; detection runs when the detect button is
        // pressed.
        idle(6);
        p.onSurfaceTextureUpdated(view.getSurfaceTexture());
        assertEquals("Detection Mode Manual \nPress Detect button to detect", ShadowToast.getTextOfLatestToast());
        click(p, R.id.faceDetectionModeButton);
        TestVideos.await(() -> NO_DETECTOR.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NO_DETECTOR, ShadowToast.getTextOfLatestToast());

        // Turning detection off hides the detect button and undoes the zoom back to scale 1.
        click(p, R.id.faceButton);
        assertEquals("ic_face_detection", icon(p, R.id.faceButton));
        assertEquals(View.GONE, p.findViewById(R.id.faceDetectionModeButton).getVisibility());
        assertEquals(1f, view.getScaleX(), 0);
    }

    /**
     * The toast text the tests expect whenever a detection cannot get a detector.
     */
    static final String NO_DETECTOR = "Face Detector could not be set up on your device";

    @Test
    public void repeatAllWrapsTheWholeListAndLevelsStayInRange() throws Exception {
        // b is a 48x64 portrait video of 61 s, so it brings its own length and shape when it
        // plays.
        String d = video("Camera/d.mp4"), b = video("Movies/b.mp4", 48, 64, 61000);
        video("Movies/a.mp4");
        // Levels start close to their tops: brightness 254 of 255, and volume 15 with a maximum of
        // 20.
        brightnessAndVolume(254, 15);
        shadowOf(audio).setStreamMaxVolume(20);
        RecyclerView grid = tab(1, 3);
        // Once the thumbnails are made, each video of the list handed to the player knows its size.
        TestVideos.await(() -> VideoListTabsTest.saved("save2.dat").stream().filter(v -> v.getThumbnail() != null).count() == 3);
        grid.getChildAt(0).performClick();
        Player2 p = play().get();
        assertPlays(d, p);
        // A new surface, as on coming back to the app, gets a new player; the old one is released.
        MediaPlayer first = player(p);
        TextureView view = p.findViewById(R.id.mediaPlayer2);
        p.onSurfaceTextureAvailable(view.getSurfaceTexture(), 320, 470);
        idle(1);
        assertEquals(END, shadowOf(first).getState());
        // Two clicks from the default mode give repeat-all.
        click(p, R.id.repeatButton);
        click(p, R.id.repeatButton);
        // From d, the first entry, back wraps to the last, b; next from b wraps to d.
        click(p, R.id.backButton);
        assertPlays(b, p);
        click(p, R.id.nextButton);
        assertPlays(d, p);
        // Each finished video hands on to the next, which brings its own length and shape.
        idle(126);
        idle(126);
        assertPlays(b, p);
        assertEquals(61000, ((SeekBar) p.findViewById(R.id.seekBar)).getMax());
        assertEquals("01:01", ((TextView) p.findViewById(R.id.endTime)).getText().toString());
        float[] crop = new float[9];
        view.getTransform(null).getValues(crop);
        // 48x64 cropped to fill 470 px of height gives 470*48/64 = 352.5 px of width against 320,
        // a scale of about 1.10.
        assertEquals(470f * 48 / 64 / 320, crop[Matrix.MSCALE_X], 1e-3);

        // Steps are clamped: +3 from 254 stops at 255, and a large negative step stops at 0, for
        // brightness and for volume alike.
        p.setBrightness(3);
        assertEquals(255, brightness());
        p.setBrightness(-300);
        assertEquals(0, brightness());
        p.setVolume(3);
        assertEquals(16, volume());
        p.setVolume(-20);
        assertEquals(0, volume());
    }

    @Test
    public void durationsReadAsMinutesAndSeconds() {
        assertEquals("02:05", Player2.getDurationString(125000, false));
        // 3725999 ms is 62 min 5.999 s: minutes are not carried into hours and the fraction of a
        // second is dropped.
        assertEquals("62:05", Player2.getDurationString(3725999, false));
        // The flag puts a minus sign in front of the same format.
        assertEquals("-00:09", Player2.getDurationString(9000, true));
    }
}
