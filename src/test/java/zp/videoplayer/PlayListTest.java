/*
 * Robolectric tests that carry a selection of videos from MainActivity into a new playlist. They
 * then browse it through PlayList and SubList, play a row in Player2, and remove a row. The
 * helpers pass started intents through a parcel as a real start would and build the next activity
 * from them. They also read rows of the sub_playlist RecyclerView that both screens use, and fill
 * in and confirm dialogs. Results are read back either from the views or from playlist.dat through
 * PlayList.load.
 */
package zp.videoplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    static final String A = "/storage/emulated/0/Movies/a.mp4";
    static final String B = "/storage/emulated/0/Movies/b.mp4";

    static ArrayList<Video> videos(String... names) {
        ArrayList<Video> list = new ArrayList<>();
        for (String name : names) {
            // The list's size at each step is the second argument, so the values run 0, 1, and so
            // on in order.
            list.add(new Video(name, list.size()));
        }
        return list;
    }

    /** The started intent as the system delivers it: the extras go through a parcel. */
    static Intent next(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading the intent back from the parcel means every extra must survive being written
        // out, as Serializable lists of Video do.
        return Intent.CREATOR.createFromParcel(parcel);
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    static View row(Activity activity, int position) {
        // Idling runs pending layout first. findViewHolderForAdapterPosition returns null for a
        // row that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.sub_playlist);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.sub_playlist)).getAdapter().getItemCount();
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.playlist_name)).getText().toString();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null.
     */
    static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work and any resulting start finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the name into the new playlist dialog of the add button, and confirms. */
    static void newPlaylist(PlayList adding, String name) {
        adding.findViewById(R.id.fab).performClick();
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(name);
        confirm();
    }

    @Test
    public void selectionMadeANewPlaylistThatSubListShowsPlaysAndEdits() {
        TestVideos.storage();
        TestVideos.grant(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent selection = new Intent("custom-message");
        selection.putExtra("menuMode", 1);
        selection.putExtra("selectedList", videos(A, B));
        // The broadcast puts MainActivity into selection mode with A and B, and its add_playlist
        // menu passes them on to PlayList.
        LocalBroadcastManager.getInstance(main).sendBroadcast(selection);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.add_playlist);
        PlayList adding = open(main, PlayList.class);
        // The add button shows because a selection came with the intent.
        assertEquals(View.VISIBLE, adding.findViewById(R.id.fab).getVisibility());
        newPlaylist(adding, "Trip");
        // The new playlist takes the selection at once and PlayList closes.
        assertTrue(adding.isFinishing());

        shadowOf(main).clickMenuItem(R.id.playlist);
        ActivityController<PlayList> lists = Robolectric.buildActivity(PlayList.class, next(main, PlayList.class)).setup();
        // Opened from the playlist menu with no selection, the add button is hidden and a tap
        // browses instead.
        assertEquals(View.GONE, lists.get().findViewById(R.id.fab).getVisibility());
        assertEquals(1, rows(lists.get()));
        assertEquals("Trip", name(row(lists.get(), 0)));
        row(lists.get(), 0).performClick();
        SubList sub = open(lists.get(), SubList.class);
        assertEquals("Trip", ((TextView) sub.findViewById(R.id.list_name)).getText().toString());
        assertEquals(2, rows(sub));
        // Rows show only the file name, not the folder.
        assertEquals("a.mp4", name(row(sub, 0)));
        assertEquals("b.mp4", name(row(sub, 1)));

        row(sub, 1).performClick();
        Intent play = next(sub, Player2.class);
        // position is the tapped row's index, and videoList carries both videos.
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(B, ((Video) play.getSerializableExtra("video")).getVideoName());
        assertEquals(2, ((ArrayList<?>) play.getSerializableExtra("videoList")).size());

        // A press held on a row opens its menu, and lifting the finger plays nothing.
        View first = row(sub, 0);
        // The press is held for a second before the finger lifts, which counts as a long press.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        first.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press started nothing.
        assertEquals(null, shadowOf(sub).getNextStartedActivity());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the remove item, and the removal asks for
        // confirmation.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.remove));
        confirm();
        assertEquals(1, rows(sub));
        // The row left moves up: a tap on it plays b from there.
        row(sub, 0).performClick();
        play = next(sub, Player2.class);
        // After the removal b is at index 0. This time it is checked through the videoName extra.
        assertEquals(0, play.getIntExtra("position", -1));
        assertEquals(B, play.getStringExtra("videoName"));
        // Pause and resume make PlayList load playlist.dat again, so the removal stored by SubList
        // shows there.
        lists.pause().resume();
        row(lists.get(), 0).performClick();
        SubList rest = open(lists.get(), SubList.class);
        assertEquals(1, rows(rest));
        assertEquals("b.mp4", name(row(rest, 0)));
    }

    @Test
    public void selectionJoinsATappedPlaylistAndAnEmptyNameMakesNone() {
        // One stored playlist, Old, holding only A.
        ArrayList<VideoList> saved = new ArrayList<>(Arrays.asList(new VideoList("Old", videos(A))));
        PlayList.save(saved, TestVideos.root());
        Intent intent = new Intent(TestVideos.app(), PlayList.class).putExtra("selectedList", videos(B));
        PlayList adding = Robolectric.buildActivity(PlayList.class, intent).setup().get();

        // An empty name neither adds a playlist nor finishes, so the only row is still Old.
        newPlaylist(adding, "");
        assertFalse(adding.isFinishing());
        assertEquals(1, rows(adding));
        // In selection mode a tap on a stored playlist adds the selection to it and closes.
        row(adding, 0).performClick();

        assertTrue(adding.isFinishing());
        ArrayList<VideoList> lists = PlayList.load(TestVideos.root());
        assertEquals(1, lists.size());
        assertEquals(2, lists.get(0).getList().size());
        // B is appended after A, at index 1, and no new playlist is made.
        assertEquals(B, lists.get(0).getList().get(1).getVideoName());
    }
}
