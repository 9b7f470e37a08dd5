/*
 * Drives MainActivity under Robolectric with videos made by TestVideos and checks both tabs. The
 * list tab shows folders that open into their videos. Thumbnails are written into the app's data
 * folder, and the lists saved to save.dat and save2.dat are used on the next start. The grid tab
 * sizes cells by orientation, plays the first cell once scrolling stops, honours the live view
 * setting and opens Properties from a long press. Views are read only after the main looper has
 * idled, since rows bind in posted work.
 */
package zp.videoplayer;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListTabsTest {
    static MainActivity start() {
        // Granting first also drops the shared LocalBroadcastManager, so a second start() in the
        // same test behaves as a new process.
        TestVideos.grant(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The names the rows show, in adapter order. */
    static List<String> names(RecyclerView list) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.videoName)).getText().toString());
        }
        return names;
    }

    /** The row at the position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        // Without the scroll and idle, an off-screen position has no view holder and itemView
        // would throw a NullPointerException.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The width of the thumbnail picture a row shows (a fifth of the video's). */
    static int shownWidth(View row) {
        // For the 64-pixel-wide test videos this is 12 (64 / 5 = 12.8, truncated), and for the
        // 48-wide tall one it is 9.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap().getWidth();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<Video> saved(String name) {
        // A missing or half-written file reads as an empty list, so await conditions can keep
        // polling until the file is complete.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(TestVideos.root() + name))) {
            return (ArrayList<Video>) in.readObject();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Test
    public void listTabShowsFoldersThatOpenWithThumbnailsAndKeepsTheListForTheNextStart() throws Exception {
        TestVideos.make("Movies/a.mp4", 64, 48);
        TestVideos.make("Movies/b.zpv", 64, 48);
        TestVideos.make("Camera/c.mp4", 32, 48);
        // A text file with a video extension: it is listed, but JCodec can't read it.
        Files.writeString(TestVideos.storage().toPath().resolve("Movies/c.mkv"), "no movie JCodec reads");
        MainActivity activity = start();
        RecyclerView list = MainActivityTest.page(activity, 0);
        assertEquals(List.of("Camera", "Movies"), names(list));

        row(list, 1).performClick();
        assertEquals(List.of("Camera", "Movies", "c.mkv", "b.zpv", "a.mp4"), names(list));
        String root = TestVideos.root();
        // Each thumbnail lies below the data folder at the video's path relative to storage, with
        // .jpg appended.
        TestVideos.await(() -> new File(root + "Movies/a.mp4.jpg").exists() && new File(root + "Movies/b.zpv.jpg").exists()
                && saved("save.dat").stream().allMatch(v -> !v.getVideoName().contains("Movies") || v.getThumbnail() != null)
                // The grid tab writes the same thumbnail files; its last one is done when save2.dat lists all four.
                && saved("save2.dat").stream().filter(v -> v.getThumbnail() != null).count() == 4);
        // The rows are bound again after the thumbnails are finished, so their images can be
        // measured.
        names(list);
        assertEquals(12, shownWidth(row(list, 4)));
        assertEquals(12, shownWidth(row(list, 1)));
        // Row 3 is b.zpv and row 4 is a.mp4: the private button shows only on the .zpv row here.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.private_button).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 4).findViewById(R.id.private_button).getVisibility());
        // Clicking an open folder closes it again.
        row(list, 1).performClick();
        assertEquals(List.of("Camera", "Movies"), names(list));

        TestVideos.make("Movies/d.mp4", 64, 48);
        new File(TestVideos.storage(), "Camera/c.mp4").delete();
        RecyclerView next = MainActivityTest.page(start(), 0);
        // The new activity rescans storage. This waits until save.dat has been rewritten to its
        // new five entries.
        TestVideos.await(() -> saved("save.dat").size() == 5);
        row(next, 1).performClick();
        // Camera stays listed though its only video was deleted, and d.mp4 joins the Movies
        // videos.
        assertEquals(List.of("Camera", "Movies", "d.mp4", "c.mkv", "b.zpv", "a.mp4"), names(next));
    }

    /** The grid tab, chosen as a user chooses it, once every cell shows its thumbnail. */
    static RecyclerView grid(MainActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView grid = MainActivityTest.page(activity, 1);
        // Cells are read only once save2.dat holds a thumbnail for every item in the grid.
        TestVideos.await(() -> saved("save2.dat").stream().filter(v -> v.getThumbnail() != null).count() == grid.getAdapter().getItemCount());
        names(grid);
        return grid;
    }

    static VideoView scrollAndStop(RecyclerView grid) {
        // A one-pixel scroll makes the grid settle back to idle; the second of idling lets it
        // finish and start playback.
        grid.smoothScrollBy(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row(grid, 0).findViewById(R.id.videoView);
    }

    @Test
    public void gridTabShowsEveryVideoSizedByOrientationAndPlaysTheFirstCellWhenScrollingStops() throws Exception {
        TestVideos.make("Movies/land.mp4", 64, 48);
        TestVideos.make("Camera/tall.mp4", 48, 64);
        RecyclerView grid = grid(start());

        assertEquals(List.of("tall.mp4", "land.mp4"), names(grid));
        assertEquals(9, shownWidth(row(grid, 0)));
        View tall = row(grid, 0).findViewById(R.id.videoView);
        View land = row(grid, 1).findViewById(R.id.videoView);
        // The 48 by 64 video gets a cell taller than wide, and the 64 by 48 one a cell wider than
        // tall.
        assertTrue(tall.getLayoutParams().height > tall.getLayoutParams().width);
        assertTrue(land.getLayoutParams().height < land.getLayoutParams().width);
        VideoView playing = scrollAndStop(grid);
        assertEquals(View.VISIBLE, playing.getVisibility());
        assertTrue(playing.isPlaying());
    }

    @Test
    public void liveViewOffInTheSettingsPlaysNothing() throws Exception {
        TestVideos.make("Movies/a.mp4", 64, 48);
        // The data folder may not exist before the first start. The setting is saved there so the
        // activity reads live view off when it starts.
        new File(TestVideos.root()).mkdirs();
        Setting setting = new Setting(TestVideos.root());
        setting.setLiveView(false);
        setting.save();
        VideoView cell = scrollAndStop(grid(start()));
        // With live view off the cell's VideoView is hidden entirely, not just left paused.
        assertEquals(View.GONE, cell.getVisibility());
        assertFalse(cell.isPlaying());
    }

    @Test
    public void gridLongPressShowsPropertiesUntilTouched() throws Exception {
        String path = TestVideos.make("Movies/a.mp4", 64, 48);
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // a 3 MB "free" box after the movie, which readers skip
            file.seek(file.length());
            // The box size, 3 << 20 = 3,145,728 bytes, counts its own 8-byte header of size and
            // type, so the file grows by exactly 3 MiB. The small movie adds too little to change
            // the "3 MB" shown.
            file.writeInt(3 << 20);
            file.writeBytes("free");
            file.setLength(file.length() + (3 << 20) - 8);
        }
        MainActivity activity = start();
        row(grid(activity), 0).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calling the popup's listener stands for the user picking Properties.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.Properties));

        Properties properties = Robolectric.buildActivity(Properties.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // 25 frames over one second give 25 fps. The made video has no audio track, so the
        // retriever reports no audio codec, and "null" is shown.
        assertEquals(path + "\n\n3 MB\n\nVideo Codec\nh264\n64 x 48\n25 fps\n\nAudio Codec\nnull",
                ((TextView) properties.findViewById(R.id.path)).getText().toString());
        // A touch anywhere on the layout closes the screen.
        properties.findViewById(R.id.Properties_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(properties.isFinishing());
    }

    @Test
    public void onlyVideoFormatsAreListed() {
        // The match ignores case, as A.MP4 shows, and .zpv counts as a video.
        for (String name : new String[]{"a.mkv", "a.webm", "a.mp4", "a.flv", "a.ts", "a.avi", "a.wmv", "a.mov", "a.zpv", "A.MP4"}) {
            assertTrue(name, VideoAdapter.checkFile(new File("/s/" + name)));
        }
        // Only the last extension counts, so a.mp4.jpg is rejected, and a bare "mp4" with no dot
        // is rejected too.
        for (String name : new String[]{"a.mp4.jpg", "a.txt", "mp4", "a.mp3"}) {
            assertFalse(name, VideoAdapter.checkFile(new File("/s/" + name)));
        }
    }
}
