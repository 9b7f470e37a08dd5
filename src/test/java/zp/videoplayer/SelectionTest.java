/*
 * Robolectric tests of selection on the main screen's tabs. A long press starts a selection and
 * ticks a row, taps then toggle rows, and back leaves the selection; openMenu() shows which
 * toolbar actions the current mode offers. Move to private appends ".zpv" to the selected videos
 * and their thumbnails, move out takes it off again, and delete removes files, thumbnails and
 * saved entries after a confirmation that answer() clicks. names() is called after each step,
 * before any row is read, and its result gives the rows' labels. Search filters both tabs by name.
 */
package zp.videoplayer;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zp.videoplayer.VideoListTabsTest.names;
import static zp.videoplayer.VideoListTabsTest.row;
import static zp.videoplayer.VideoListTabsTest.saved;
import static zp.videoplayer.VideoListTabsTest.start;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    /** The toolbar's menu as a user sees it on opening it. */
    static Menu openMenu(MainActivity activity) {
        // Idling lets the menu be built, so item visibility reflects the current mode.
        activity.openOptionsMenu();
        shadowOf(getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static boolean ticked(RecyclerView list, int position) {
        // A visible check box is how a selected row shows.
        return row(list, position).findViewById(R.id.checkBox).getVisibility() == View.VISIBLE;
    }

    @Test
    public void longPressSelectsAFolderTapsToggleAndBackLeaves() throws Exception {
        TestVideos.make("Movies/a.mp4", 64, 48);
        TestVideos.make("Camera/c.mp4", 64, 48);
        MainActivity activity = start();
        RecyclerView list = MainActivityTest.page(activity, 0);
        names(list);
        assertFalse(openMenu(activity).findItem(R.id.delete).isVisible());

        // The long press ticks row 1 and turns the menu into the selection actions: private, out
        // of private, playlist and delete are shown, settings, feedback and about are hidden.
        row(list, 1).performLongClick();
        names(list);
        assertTrue(ticked(list, 1));
        Menu menu = openMenu(activity);
        for (int id : new int[]{R.id.move_private, R.id.move_out_private, R.id.add_playlist, R.id.delete}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        for (int id : new int[]{R.id.action_settings, R.id.feed_back, R.id.about}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        // Row 0 becomes ticked and row 1, tapped a second time, unticked.
        row(list, 0).performClick();
        names(list);
        row(list, 1).performClick();
        names(list);
        assertTrue(ticked(list, 0));
        assertFalse(ticked(list, 1));

        // Back clears the ticks and the selection menu but does not finish the activity.
        activity.onBackPressed();
        names(list);
        assertFalse(ticked(list, 0));
        assertFalse(openMenu(activity).findItem(R.id.delete).isVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewLongPressStartsAFreshSelectionAndAnUnopenedFolderGoesPrivate() throws Exception {
        String a = TestVideos.make("Movies/a.mp4", 64, 48);
        String c = TestVideos.make("Camera/c.mp4", 64, 48);
        MainActivity activity = start();
        RecyclerView list = MainActivityTest.page(activity, 0);
        names(list);
        // Row 1 opens a folder; its video a is the row 2 that gets the long press.
        row(list, 1).performClick();
        names(list);
        row(list, 2).performLongClick();
        names(list);
        // A long press on row 0 starts the new selection with that folder, while a is still
        // ticked.
        row(list, 0).performLongClick();
        names(list);
        // a stays ticked from the first selection; a tap unticks it.
        row(list, 2).performClick();
        names(list);
        assertFalse(ticked(list, 2));

        shadowOf(activity).clickMenuItem(R.id.move_private);
        names(list);
        // Only the folder's video c gets the ".zpv" suffix; a keeps its name.
        assertTrue(new File(c + ".zpv").exists());
        assertTrue(new File(a).exists());
    }

    @Test
    public void selectAllTakesEveryFolderAlsoOffScreenAndDeleteTakesThemAll() throws Exception {
        // Nine folders, more than the list shows at once, so select-all must reach rows that are
        // off screen.
        String[] files = new String[9];
        for (int f = 0; f < files.length; f++) {
            files[f] = TestVideos.make("Folder" + f + "/a.mp4", 64, 48);
        }
        MainActivity activity = start();
        RecyclerView list = MainActivityTest.page(activity, 0);
        names(list);
        for (androidx.fragment.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Each fragment is cast to PlaceholderFragment, so this expects only such pages;
            // selectAll runs on those whose iniMode is 1.
            if (((MainActivity.PlaceholderFragment) page).iniMode == 1) {
                ((MainActivity.PlaceholderFragment) page).selectAll();
            }
        }
        names(list);
        assertTrue(ticked(list, 8));
        shadowOf(activity).clickMenuItem(R.id.delete);
        // Confirming the dialog deletes every folder's video.
        answer(DialogInterface.BUTTON_POSITIVE);
        for (String file : files) {
            assertFalse(new File(file).exists());
        }
    }

    @Test
    public void afterTurningTheScreenOnlyTheNewSelectionGoesPrivate() throws Exception {
        String a = TestVideos.make("Movies/a.mp4", 64, 48);
        String c = TestVideos.make("Camera/c.mp4", 64, 48);
        TestVideos.grant(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = MainActivityTest.page(controller.get(), 0);
        names(list);
        row(list, 1).performLongClick();
        names(list);

        // recreate stands in for turning the screen; the selection made before it must not carry
        // over.
        controller.recreate();
        RecyclerView turned = MainActivityTest.page(controller.get(), 0);
        names(turned);
        row(turned, 0).performLongClick();
        names(turned);
        // Only c goes private: the earlier long press on row 1 leaves a untouched.
        shadowOf(controller.get()).clickMenuItem(R.id.move_private);
        names(turned);
        assertTrue(new File(c + ".zpv").exists());
        assertTrue(new File(a).exists());
    }

    @Test
    public void leavingSelectionUnticksClosedFoldersSoDeleteTakesOnlyTheNewOne() throws Exception {
        String[] files = new String[6];
        int i = 0;
        for (String folder : new String[]{"Beach", "Camera", "Movies"}) {
            files[i++] = TestVideos.make(folder + "/a.mp4", 64, 48);
            files[i++] = TestVideos.make(folder + "/b.mp4", 64, 48);
        }
        MainActivity activity = start();
        RecyclerView list = MainActivityTest.page(activity, 0);
        // Positions are taken from the labels, so the checks do not depend on the folder order.
        List<String> folders = names(list);
        row(list, folders.indexOf("Camera")).performLongClick();
        names(list);
        row(list, folders.indexOf("Movies")).performClick();
        names(list);
        // Leaving selection unticks Camera and Movies.
        activity.onBackPressed();
        names(list);

        row(list, folders.indexOf("Beach")).performLongClick();
        names(list);
        // Camera is ticked and then unticked, so only Beach stays selected.
        row(list, folders.indexOf("Camera")).performClick();
        names(list);
        row(list, folders.indexOf("Camera")).performClick();
        names(list);
        shadowOf(activity).clickMenuItem(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        for (int f = 0; f < 6; f++) {
            // Only Beach's two files, indices 0 and 1, are gone; the other four must still exist.
            assertEquals(files[f], f >= 2, new File(files[f]).exists());
        }
    }

    @Test
    public void searchFiltersBothTabsByNameAndEmptyTextRestoresThem() throws Exception {
        TestVideos.make("Beach/sea.mp4", 64, 48);
        TestVideos.make("Movies/BEACH day.mp4", 64, 48);
        MainActivity activity = start();
        RecyclerView list = MainActivityTest.page(activity, 0);
        RecyclerView grid = MainActivityTest.page(activity, 1);
        SearchView search = (SearchView) openMenu(activity).findItem(R.id.search).getActionView();

        // "beach" matches regardless of case: the list keeps the Beach folder and the grid keeps
        // "BEACH day.mp4" but not sea.mp4.
        search.setQuery("beach", false);
        assertEquals(List.of("Beach"), names(list));
        assertEquals(List.of("BEACH day.mp4"), names(grid));
        // An empty query brings back both folders and both videos.
        search.setQuery("", false);
        assertEquals(List.of("Beach", "Movies"), names(list));
        assertEquals(List.of("sea.mp4", "BEACH day.mp4"), names(grid));
    }

    /** Opens the list tab's folder at the position once its thumbnails are made. */
    static RecyclerView opened(MainActivity activity, int position) throws Exception {
        RecyclerView list = MainActivityTest.page(activity, 0);
        names(list);
        row(list, position).performClick();
        // Waits for exactly two saved entries with thumbnails, so callers need a folder of two
        // videos.
        TestVideos.await(() -> saved("save.dat").stream().filter(v -> v.getThumbnail() != null).count() == 2);
        names(list);
        return list;
    }

    @Test
    public void privateRenamesTheSelectionAndItsThumbnailsAndBack() throws Exception {
        String b = TestVideos.make("Movies/b.mp4", 64, 48);
        // The first start saves a list with b alone.
        start();
        // a is found by the rescan of the saved list on the next start.
        String a = TestVideos.make("Movies/a.mp4", 64, 48);
        String thumbs = TestVideos.root() + "Movies/";
        MainActivity activity = start();
        // Waits until the adapter holds both videos, a included.
        TestVideos.await(() -> ((VideoAdapter) MainActivityTest.page(activity, 0).getAdapter()).originalList.size() == 2);
        RecyclerView list = opened(activity, 0);

        // Long-pressing the folder selects both of its videos for the move.
        row(list, 0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.move_private);
        assertEquals(List.of("Movies", "b.mp4.zpv", "a.mp4.zpv"), names(list));
        assertTrue(new File(a + ".zpv").exists() && new File(b + ".zpv").exists() && !new File(a).exists());
        // Thumbnails are named after the video file plus ".jpg", so they follow the rename.
        assertTrue(new File(thumbs + "a.mp4.zpv.jpg").exists() && !new File(thumbs + "a.mp4.jpg").exists());
        assertEquals(b + ".zpv", saved("save.dat").get(1).getVideoName());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.private_button).getVisibility());

        // Row 2 is a.mp4.zpv; moving it out restores its name and thumbnail, and b stays private.
        row(list, 2).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.move_out_private);
        assertEquals(List.of("Movies", "b.mp4.zpv", "a.mp4"), names(list));
        assertTrue(new File(a).exists() && new File(thumbs + "a.mp4.jpg").exists());
        assertEquals(a, saved("save.dat").get(0).getVideoName());
    }

    static void answer(int button) {
        // The first idle lets the dialog appear, the second lets the click's work finish before
        // the checks.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void deleteAsksFirstAndCancelKeepsTheFiles() throws Exception {
        String a = TestVideos.make("Movies/a.mp4", 64, 48);
        String b = TestVideos.make("Movies/b.mp4", 64, 48);
        MainActivity activity = start();
        RecyclerView list = opened(activity, 0);

        // Row 2 of the opened folder is a.
        row(list, 2).performLongClick();
        names(list);
        shadowOf(activity).clickMenuItem(R.id.delete);
        // Cancel leaves the file in place; the selection stays, so delete can be asked again.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(a).exists());
        shadowOf(activity).clickMenuItem(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(a).exists());
        assertTrue(new File(b).exists());
        assertEquals(List.of("Movies", "b.mp4"), names(list));
        // The saved list shrinks to the one remaining video.
        assertEquals(1, saved("save.dat").size());
    }

    @Test
    public void gridLongPressDeletesTheVideoAndItsThumbnail() throws Exception {
        String a = TestVideos.make("Movies/a.mp4", 64, 48);
        MainActivity activity = start();
        View cell = row(VideoListTabsTest.grid(activity), 0);
        String thumbnail = TestVideos.root() + "Movies/a.mp4.jpg";
        assertTrue(new File(thumbnail).exists());

        // In the grid a long press opens a popup menu instead of a selection.
        cell.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with its delete item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(a).exists());
        assertFalse(new File(thumbnail).exists());
        assertEquals(0, saved("save.dat").size());
    }
}
