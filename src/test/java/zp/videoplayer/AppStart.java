package zp.videoplayer;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * The app's start in its host, not part of the test run: Robolectric launches MainActivity with
 * the folder named by -Dvideos as the device's external storage, storage and write-settings
 * granted, and prints what the first screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("videos", ".")).toAbsolutePath());
        TestVideos.storage();
        TestVideos.grant(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        RecyclerView list = MainActivityTest.page(activity, 0);
        TestVideos.await(() -> list.getChildCount() == list.getAdapter().getItemCount());
        shown.append("\nList tab, ").append(list.getAdapter().getItemCount()).append(" rows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append("\n  ").append(((TextView) list.getChildAt(i).findViewById(R.id.videoName)).getText());
        }
        System.out.println(shown);
    }
}
