/*
 * Robolectric tests of how MainActivity starts. With storage granted it shows List and Grid tabs
 * and one row per folder holding a video. Without storage it asks for the permission and builds no
 * pages until the grant arrives. The page helper finds a tab's RecyclerView among the activity's
 * fragments, and other test classes use it too.
 */
package zp.videoplayer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fragments are matched by iniMode, which counts from 1 while tab indices count from 0, so
     * index 0 finds the fragment with iniMode 1. Every fragment is cast to PlaceholderFragment.
     */
    static RecyclerView page(MainActivity activity, int index) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            MainActivity.PlaceholderFragment page = (MainActivity.PlaceholderFragment) f;
            if (page.iniMode == index + 1) {
                return page.recyclerView;
            }
        }
        // Null when no page has that mode, as before any page is built.
        return null;
    }

    @Test
    public void startShowsTabsAndOneRowPerFolder() throws Exception {
        // Two folders, each holding one 64 by 48 video.
        TestVideos.make("Movies/a.mp4", 64, 48);
        TestVideos.make("Camera/b.mp4", 64, 48);
        TestVideos.grant(true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("List", tabs.getTabAt(0).getText());
        assertEquals("Grid", tabs.getTabAt(1).getText());
        RecyclerView list = page(activity, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows are laid out later than the adapter is set, so the test waits until both children
        // exist before reading them.
        TestVideos.await(() -> list.getChildCount() == 2);
        // Camera comes first although Movies was made first.
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.videoName)).getText().toString());
        assertEquals("Movies", ((TextView) list.getChildAt(1).findViewById(R.id.videoName)).getText().toString());

        // Once destroyed, the activity hears no more selection messages.
        controller.pause().stop().destroy();
        // menuMode 1 is the value the selection broadcast carries in PlayListTest.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("custom-message").putExtra("menuMode", 1));
        // Running the looper delivers the broadcast, so a receiver still registered would have
        // changed the mode before the check.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, activity.getMenuMode());
    }

    @Test
    public void startWithoutStorageAsksForItAndBuildsTheListOnceGranted() throws Exception {
        TestVideos.make("Movies/a.mp4", 64, 48);
        // Storage is withheld before the activity starts.
        TestVideos.grant(false);
        // A video was played before storage was taken back.
        TestVideos.app().getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit().putString("videoName", "/x/Movies/a.mp4").commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // No fragment is built and nothing is written to save.dat while the permission is missing.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
        assertFalse(new File(TestVideos.root() + "save.dat").exists());

        TestVideos.grant(true);
        // The shadow grant comes first, then the result is delivered by hand the way the system
        // dialog would deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        // Granted in the dialog: the activity starts again and shows the list.
        RecyclerView list = page(controller.get(), 0);
        TestVideos.await(() -> list.getChildCount() == 1);
        assertEquals("Movies", ((TextView) list.getChildAt(0).findViewById(R.id.videoName)).getText().toString());
    }
}
