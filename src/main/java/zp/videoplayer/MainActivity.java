/*
 * Runs the main screen of a video player. It first checks storage permissions, then loads saved
 * settings from a folder under the app's data directory, may open a lock screen, and sets up two
 * tabbed PlaceholderFragments whose lists VideoAdapter fills. It exchanges state with those
 * adapters through local broadcasts: "custom-message" brings the menu mode and current selection
 * in, while menu actions send "search", "private", "delete" and "toVideoAdapter" out. A preview
 * image of the last played video opens Player2 for quick play, and each resume refreshes its data
 * from the "SETTING" preferences. Thumbnails live at root + folder + "/" + file name + ".jpg";
 * createThumbnail builds them, and checkThumbnail and getImage look them up.
 */
package zp.videoplayer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MainActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Setting setting;
    /**
     * Folder for settings and thumbnails, ending in a slash so that folder and file names can be
     * appended directly.
     */
    private String root;
    private ArrayList<Video> videoList;
    private ArrayList<Video> originalList;
    /**
     * The fields from here to videoRotation describe the last played video. onCreate fills them
     * from Setting, onResume overwrites them from the "SETTING" preferences, and the preview's
     * touch listener passes them to Player2 as extras.
     */
    private int position;
    private int lastPosition;
    private String videoName;
    private Float videoHeight;
    private Float videoWidth;
    private String videoRotation;
    /**
     * Selection carried by the latest "custom-message" broadcast; it is forwarded to PlayList and
     * in the "delete" broadcast.
     */
    private ArrayList<Video> selectedList;
    private Video video;
    ImageView lastVideoView;
    ImageView logo;
    ProgressBar thumbnailBar;
    /**
     * 1 means selection mode: extra actions show in the menu and back leaves the mode. Any other
     * value is treated as normal mode.
     */
    private int menuMode;
    /**
     * True when Setting.load reported nothing saved; live view is then forced on and the lock
     * screen skipped.
     */
    private boolean firstTime;
    private boolean lock;
    private boolean liveView;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;


    //receive menu mode and selection from "custom-message" broadcasts
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            menuMode = intent.getIntExtra("menuMode", 0);
            // getSerializableExtra yields null when the sender put no "selectedList", so a later
            // delete or add-to-playlist can forward null.
            selectedList = (ArrayList<Video>) intent.getSerializableExtra("selectedList");
            // Makes the system call onPrepareOptionsMenu again, so the visible items follow the
            // new menuMode.
            invalidateOptionsMenu();
        }
    };

    /**
     * Both read and write must be granted; if either one is missing the result is false.
     */
    public boolean isReadWriteStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    public void requestStoragePermission(int requestCode) {

        //And finally ask for the permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        }
        // Only write access is requested. The answer comes to onRequestPermissionsResult, which
        // ignores the code and checks both permissions again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Below API 23, storage permissions are granted at install, so only API 23+ can take the
        // request branch. That branch skips all setup, leaving root, setting, mAdView and
        // lastVideoView unset until the grant recreates the activity.
        if (!isReadWriteStorageAllowed() && Build.VERSION.SDK_INT >= 23) {
            requestStoragePermission(112);
        } else {
            // If dataDir is D, root becomes "D/.ZP Video Player/".
            root = getApplicationInfo().dataDir + "/" + ".ZP Video Player/";
            setting = new Setting(root);
            firstTime = !setting.load();
            //listen to "custom-message" broadcasts
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("custom-message"));

            if (firstTime) {
                liveView = true;
                lock = false;
            } else {
                // The lock screen is started on top of this activity and receives the stored
                // password; setup below still runs behind it.
                if (setting.isLock()) {
                    Intent lockIntent = new Intent(this, LockScreen.class);
                    lockIntent.putExtra("password", setting.getPassword());
                    startActivity(lockIntent);
                }
                liveView = setting.isLiveView();
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Create the adapter that will return a fragment for each of the two
            // primary sections of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            mViewPager = findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = findViewById(R.id.tabs);
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

            lastVideoView = findViewById(R.id.lastVideo);
            // The preview stays hidden on a first run or when no last video was stored; onResume
            // can still show it later.
            if (firstTime|| setting.getLastVideo()==null) {
                lastVideoView.setVisibility(View.GONE);
            }
             else {
                lastVideoView.setVisibility(View.VISIBLE);
                videoName = setting.getLastVideo();
                lastPosition = setting.getLastPosition();
                position = setting.getPosition();
                // The image is only set when the thumbnail file exists; otherwise the preview is
                // visible with no image from this step.
                if(checkThumbnail(videoName))lastVideoView.setImageURI(Uri.parse(getImage(videoName)));
            }
            // videoHeight, videoWidth and videoRotation are only assigned in onResume, so the
            // extras hold whatever that last read produced.
            lastVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Intent intent = new Intent(MainActivity.this,Player2.class);
                    intent.putExtra("quickPlay",true);
                    intent.putExtra("videoName",videoName);
                    intent.putExtra("videoHeight",videoHeight);
                    intent.putExtra("videoWidth",videoWidth);
                    intent.putExtra("rotation",videoRotation);
                    intent.putExtra("position",position);
                    intent.putExtra("lastPosition",lastPosition);
                    startActivity(intent);
                    Log.d("test116", "clicked");
                    return false;
                }
            });

            // The completion callback is empty, and the banner request below is issued without
            // waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }

            });

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        // This check runs whichever storage branch was taken. Without the system write-settings
        // permission it opens the system screen for this package and finishes this activity
        // straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this)) {
                Intent myIntent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                myIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, 111);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage granted in the dialog: onCreate runs again and takes the setup branch.
        if (isReadWriteStorageAllowed()) {
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode back only leaves the mode: "toVideoAdapter" with menuMode 0 tells the
        // adapters to return to normal display.
        if (getMenuMode() == 1) {
            // back to "normal" mode
            menuMode = 0;
            Intent backModeIntent = new Intent("toVideoAdapter");
            backModeIntent.putExtra("menuMode",menuMode);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(backModeIntent);
        }
        else {
            super.onBackPressed();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Every change of the query text is broadcast as "search" with the text under "key", so
        // the lists can filter as the user types.
        final MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String key) {
                int position = mViewPager.getCurrentItem();
                Intent intent = new Intent("search");
                intent.putExtra("key", key);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any exception, such as a missing menu item, is swallowed; the items already changed stay
        // as they are and the method still returns true.
        try {
            MenuItem move_private = menu.findItem(R.id.move_private);
            MenuItem playlist = menu.findItem(R.id.add_playlist);
            MenuItem move_out_private = menu.findItem(R.id.move_out_private);
            MenuItem setting = menu.findItem(R.id.action_settings);
            MenuItem feedback = menu.findItem(R.id.feed_back);
            MenuItem about = menu.findItem(R.id.about);
            MenuItem delete = menu.findItem(R.id.delete);
            // Selection mode shows move-to-private, add-to-playlist, move-out-of-private and
            // delete, and hides settings, feedback and about; normal mode does the reverse. The
            // plain playlist item is never touched here.
            if (getMenuMode() == 1) {
                move_private.setVisible(true);
                playlist.setVisible(true);
                move_out_private.setVisible(true);
                setting.setVisible(false);
                feedback.setVisible(false);
                about.setVisible(false);
                delete.setVisible(true);
            } else {
                delete.setVisible(false);
                move_out_private.setVisible(false);
                move_private.setVisible(false);
                playlist.setVisible(false);
                setting.setVisible(true);
                feedback.setVisible(true);
                about.setVisible(true);
            }
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Some items open activities. Settings passes root so EditSetting works on the same
        // folder. The two private items broadcast "private" with true or false and no selection,
        // while delete carries selectedList. Unknown ids fall through and still report the event
        // as handled.
        switch (id) {
            case R.id.action_settings:
                Intent edit = new Intent(this, EditSetting.class);
                edit.putExtra("root", root);
                startActivity(edit);
                break;
            case R.id.about:
                Intent about = new Intent(this, About.class);
                startActivity(about);
                break;
            case R.id.feed_back:
                Intent feedback = new Intent(this, FeedBack.class);
                startActivity(feedback);
                break;
            case R.id.playlist:
                Intent playlist = new Intent(this, PlayList.class);
                startActivity(playlist);
                break;
            case R.id.add_playlist:
                Intent play_list = new Intent(this, PlayList.class);
                play_list.putExtra("selectedList", selectedList);
                startActivity(play_list);
                break;
            case R.id.move_private:
                Intent intent1 = new Intent("private");
                intent1.putExtra("private", true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                break;
            case R.id.move_out_private:
                Intent intent = new Intent("private");
                intent.putExtra("private", false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;
            case R.id.delete:
                Intent delete = new Intent("delete");
                delete.putExtra("selectedList", selectedList);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(delete);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the last "/" segment: "/sdcard/Movies/a.mp4" gives "a.mp4"; a string with no slash
     * is returned whole.
     */
    public static String getName(String videoName) {
        String[] s = videoName.split("/");
        String title = s[s.length - 1];
        return title;
    }

    public boolean checkThumbnail(String videoName) {
        // For "/sdcard/Movies/a.mp4" this checks root + "Movies/a.mp4.jpg", the same path that
        // createThumbnail writes.
        File file = new File(root + getFolderName(videoName) + "/" + getName(videoName) + ".jpg");
        return file.exists();
    }


    public String getImage(String videoName) {
        // Builds the path without checking it exists; onResume relies on that and hands it to the
        // preview unconditionally.
        File file = new File(root + getFolderName(videoName) + "/" + getName(videoName) + ".jpg");
        return file.getAbsolutePath();
    }

    /**
     * A placeholder fragment containing a simple view.
     */

    public static class PlaceholderFragment extends Fragment {


        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        RecyclerView recyclerView;
        /**
         * List adapter used by section 1; the selection methods below act only on this one.
         */
        VideoAdapter videoAdapter0;
        VideoAdapter videoAdapter1;
        /**
         * Grid adapter used by section 2.
         */
        VideoAdapter videoAdapter2;
        int iniMode;
        int mode;
        int backMode;
        int currentViewPosition;
        boolean liveView = true;
        private ArrayList<Video> videoList;
        UpdateVideoList updateVideoList;
        StaggeredGridLayoutManager mStaggeredVerticalLayoutManager;
        SwipeRefreshLayout swipeRefreshLayout;
        private String root;
        private ScaleGestureDetector scaleDetector;
        String currentView;
        boolean error;

        /**
         * The list is put into the arguments, but onCreateView reads only root, the section
         * number and live view, and starts from an empty list.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, ArrayList<Video> videoList, String root, boolean liveView) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putSerializable("videoList", videoList);
            args.putString("root", root);
            args.putBoolean("liveView", liveView);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.video_collection, container, false);

            // get bundle from main activity
            Bundle bundle = this.getArguments();
            // getArguments is expected to be non-null, as newInstance always sets it.
            root = bundle.getString("root");
            liveView = bundle.getBoolean("liveView");
            iniMode = bundle.getInt(ARG_SECTION_NUMBER);
            videoList = new ArrayList<Video>();
            recyclerView = rootView.findViewById(R.id.tab1);
            // Section 1 builds the list and section 2 the grid; any other number leaves the
            // RecyclerView without an adapter.
            changeMode(iniMode);

            return rootView;
        }

        public void changeMode(int mode) {
            switch (mode) {
                case 1:
                    // The last argument (0) is the adapter's mode; section 2 passes 2 along with
                    // its layout manager.
                    videoAdapter0 = new VideoAdapter(getActivity(), getContext(), R.layout.list_item, videoList, 0);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(videoAdapter0);

                    break;
                case 2:
                    //creates a vertical staggered grid
                    mStaggeredVerticalLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    videoAdapter2 = new VideoAdapter(getActivity(), getContext(), R.layout.stagger_item, videoList, 2, mStaggeredVerticalLayoutManager);
                    recyclerView.setLayoutManager(mStaggeredVerticalLayoutManager);

                    recyclerView.setAdapter(videoAdapter2);
                    // The activity's live-view setting, handed on in the arguments.
                    if (liveView) {
                        // play the first completely visible item once scrolling stops
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            // Adapter position of the item most recently started, -1 before any;
                            // it lets the next idle scroll stop that item.
                            int pre=-1;
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int controlX, int controlY) {

                            }

                            @Override
                            public void onScrollStateChanged(final RecyclerView rv, int newState) {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    int[] firstVisibleItems =
                                            null;
                                    // Passing null makes the layout manager allocate the array,
                                    // one entry per span; only the first span's entry is used
                                    // below.
                                    firstVisibleItems = mStaggeredVerticalLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItems);
                                    Log.d("test43", " " + firstVisibleItems[0] + " "+pre);
                                    // -1 means no item in the first span is fully visible, so
                                    // nothing is started or stopped.
                                    if (firstVisibleItems[0] > -1) {
                                        // When a different item is now first, the previous one
                                        // stops and shows its thumbnail again. Its holder is null
                                        // once it has been recycled off screen.
                                        if(pre>-1&&pre!=firstVisibleItems[0]){
                                            VideoAdapter.MyViewHolder holder = (VideoAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(pre);
                                            if(holder!=null) {
                                                holder.videoView.stopPlayback();
                                                holder.videoView.setVisibility(View.GONE);
                                                holder.imageView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        VideoAdapter.MyViewHolder holder = (VideoAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(firstVisibleItems[0]);
                                        holder.videoView.setVisibility(View.VISIBLE);
                                        holder.imageView.setVisibility(View.GONE);
                                        error = false;
                                        // Returning true marks the error as handled, so the
                                        // VideoView itself does not report it to the user.
                                        holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                            @Override
                                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                                error = true;
                                                return true;
                                            }
                                        });
                                        holder.videoView.start();
                                        if (error) {
                                        }
                                        // Example: scrolling from item 0 to item 4 stops 0, starts
                                        // 4, and sets pre to 4.
                                        pre = firstVisibleItems[0];
                                    }
                                }
                            }
                        });
                    }
                    break;
            }

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The adapters listen through the application-wide manager: once the screen is gone
            // (turned, for example), they must stop answering the new screen's broadcasts.
            for (VideoAdapter adapter : new VideoAdapter[]{videoAdapter0, videoAdapter2}) {
                if (adapter != null) {
                    // The adapter's own context is used here, so these calls reach the manager its
                    // receivers were registered with.
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(adapter.context);
                    manager.unregisterReceiver(adapter.searchReceiver);
                    manager.unregisterReceiver(adapter.normalModeReceiver);
                    manager.unregisterReceiver(adapter.privateReceiver);
                    manager.unregisterReceiver(adapter.deleteReceiver);
                }
            }
        }

        /**
         * The grid section has no list adapter and reports mode 0.
         */
        public int getClickMode() {
            if(videoAdapter0==null)return 0;
            return videoAdapter0.getClickMode();
        }

        /**
         * Requires the list adapter. Rows that are off screen have no holder and are skipped; the
         * adapter shows their ticks when they are bound.
         */
        public void selectAll() {
            videoAdapter0.selectAll();
            ArrayList<Video> arrayList = videoAdapter0.getCurrentVideoList();
            for (int i = 0; i < arrayList.size(); i++) {
                VideoAdapter.MyViewHolder holder = (VideoAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setClickMode(int clickMode) {
            // Requires the list adapter; in the grid section videoAdapter0 is null.
            videoAdapter0.setClickMode(clickMode);
        }

        public void deSelectAll() {
            videoAdapter0.deSelectAll();
            videoAdapter0.setClickMode(0);
            ArrayList<Video> list = new ArrayList<>();
            // The number of rows to walk comes from the folder list when getBackMode is 0, and
            // otherwise from the current video list.
            if (videoAdapter0.getBackMode() == 0) {
                list = videoAdapter0.getFolderList();

            } else {
                list = videoAdapter0.getCurrentVideoList();
            }
            for (int i = 0; i < list.size(); i++) {
                VideoAdapter.MyViewHolder holder = (VideoAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.checkBox.setChecked(false);
                    // INVISIBLE, not GONE, so rows keep their layout width while hiding the box.
                    holder.checkBox.setVisibility(View.INVISIBLE);
                }
            }

        }

        /**
         * Blocking work that decodes the video and writes a file. It sets the thumbnail path,
         * dimensions and rotation on the given Video and returns that same object.
         */
        public static Video createThumbnail(Video video, String root) {
            String videoName = video.getVideoName();
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(videoName);
            Bitmap bitmap = null;
            File filePath = new File(root);
            // mkdir creates one level only: root's parent must exist, and the folder level is
            // created inside root after it.
            if (!filePath.exists()) {
                filePath.mkdir();
            }

            filePath = new File(root + getFolderName(videoName));
            if (!filePath.exists()) {
                filePath.mkdir();
            }
            String thumbnail = root + getFolderName(videoName) + "/" + getName(videoName) + ".jpg";
            filePath = new File(thumbnail);
            // A frame is grabbed only when no JPEG exists yet and the source is a regular file;
            // otherwise only the metadata is read.
            if (!filePath.exists() && new File(videoName).isFile()) {
                Bitmap thumb = mmr.getFrameAtTime();
                if (thumb != null) {
                    bitmap = thumb;
                    // save a copy scaled down to 20%
                    Bitmap scaled = Bitmap.createScaledBitmap(thumb, (int) (0.2 * thumb.getWidth()), (int) (0.2 * thumb.getHeight()), true);
                    try {
                        FileOutputStream out = new FileOutputStream(filePath);
                        // Quality 100 is the JPEG maximum. Any write failure is swallowed, and the
                        // dimensions are still taken from the grabbed frame.
                        if (scaled.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            out.flush();
                        }
                        out.close();
                    } catch (Exception e) {

                    }
                }
            }
            String h = mmr.extractMetadata("video_height");
            String w = mmr.extractMetadata("video_width");
            // Rotation is stored as the raw string and may be null when the metadata has none.
            String rotation = mmr.extractMetadata("rotate");
            float height;
            float width;
            // A freshly grabbed frame gives the full-size dimensions. Otherwise the metadata
            // strings are parsed, and a missing height or width counts as 0, not yet known.
            if (bitmap == null) {
                height = h == null ? 0 : Float.parseFloat(h);
                width = w == null ? 0 : Float.parseFloat(w);
            } else {
                height = bitmap.getHeight();
                width = bitmap.getWidth();
            }
            // The path is set even when no file was written, for example when the source is not a
            // regular file or no frame was decoded.
            video.setThumbnail(thumbnail);
            video.setVideoHeight(height);
            video.setVideoWidth(width);
            video.setVideoOrientation(rotation);
            // Frees the native retriever; it is only reached when nothing above has thrown.
            mmr.release();
            return video;
        }

    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 becomes section 1 (list) and page 1 becomes section 2 (grid). root and liveView
         * are read when the fragment is created.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position + 1, videoList, root, liveView);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    public static String getFolderName(String url) {
        String[] s = url.split("/");
        // Second-to-last segment: "/sdcard/Movies/a.mp4" gives "Movies". A string with no "/" has
        // only one segment and throws here.
        String title = s[s.length - 2];

        return title;
    }

    public int getMenuMode() {
        return menuMode;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Values found here override those loaded from Setting in onCreate; missing keys give null
        // or 0.
        SharedPreferences SETTING = getSharedPreferences("SETTING", MODE_PRIVATE);
        videoName = SETTING.getString("videoName",null);
        position = SETTING.getInt("position",0);
        lastPosition=SETTING.getInt("lastPosition",0);
        videoHeight = SETTING.getFloat("videoHeight",0);
        videoWidth = SETTING.getFloat("videoWidth",0);
        videoRotation = SETTING.getString("rotation",null);
        // lastVideoView is null when onCreate skipped setup; the image is set without checking
        // that the thumbnail file exists.
        if(videoName!=null&&lastVideoView!=null){
            lastVideoView.setImageURI(Uri.parse(getImage(videoName)));
            if(lastVideoView.getVisibility()!=View.VISIBLE)lastVideoView.setVisibility(View.VISIBLE);

            Log.d("test117", "load "+videoName);
        }
        // mAdView and lastVideoView stay null when onCreate skipped setup for the storage
        // permission, hence the null checks here and in onPause and onDestroy.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called when the activity is paused. */
    @Override
    public void onPause() {
        // The banner is paused before the superclass call; onResume resumes it after its own
        // superclass call.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Matches the registration in onCreate's setup branch.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
