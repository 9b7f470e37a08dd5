package zp.videoplayer;

import android.Manifest;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static RecyclerView page(MainActivity activity, int index) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            MainActivity.PlaceholderFragment page = (MainActivity.PlaceholderFragment) f;
            if (page.iniMode == index + 1) {
                return page.recyclerView;
            }
        }
        return null;
    }

    @Test
    public void startShowsTabsAndOneRowPerFolder() throws Exception {
        TestVideos.make("Movies/a.mp4", 64, 48);
        TestVideos.make("Camera/b.mp4", 64, 48);
        TestVideos.grant(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("List", tabs.getTabAt(0).getText());
        assertEquals("Grid", tabs.getTabAt(1).getText());
        RecyclerView list = page(activity, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        TestVideos.await(() -> list.getChildCount() == 2);
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.videoName)).getText().toString());
        assertEquals("Movies", ((TextView) list.getChildAt(1).findViewById(R.id.videoName)).getText().toString());
    }

    @Test
    public void startWithoutStorageAsksForItAndBuildsNoList() throws Exception {
        TestVideos.make("Movies/a.mp4", 64, 48);
        TestVideos.grant(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
        assertFalse(new File(TestVideos.root() + "save.dat").exists());
    }
}
