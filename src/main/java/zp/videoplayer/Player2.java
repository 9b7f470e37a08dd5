/*
 * Plays a video file path through MediaPlayer on a TextureView in immersive full screen, with
 * playlist next and back, repeat modes, fit or crop scaling, touch gestures and an optional
 * face-following zoom. onCreate reads the intent extras and wires the controls; the player is
 * bound to a surface only in onSurfaceTextureAvailable, where keepRatio also picks the orientation
 * and sets the texture matrix. The onTouchListener field turns raw touches into Mode states and
 * shares scale, dx and dy with applyScaleAndTranslation and the face-detection task, which all act
 * on the first child of the root layout. While the activity runs it changes the system music
 * volume and screen brightness: getOriginal must capture the system values before
 * setCurrentSetting applies the saved ones, and onStop saves the state through PlayerSetting and
 * restores the originals with removeCurrentSetting.
 */
package zp.videoplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

/**
 * The activity is its own surface, pinch and gesture-detector listener; touches on the root layout
 * go through the onTouchListener field, which feeds scaleDetector on every event.
 */
public class Player2 extends AppCompatActivity implements TextureView.SurfaceTextureListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final String TAG = "ZoomLayout";
    private ContentResolver cResolver;
    private int brightness;
    private enum mMode {
        PLAYING
    }
    /**
     * Gesture state of the current touch sequence: set by ACTION_POINTER_DOWN or by the swipe
     * branches of ACTION_MOVE, read to pick later branches, and reset to NONE when a finger lifts.
     */
    private enum Mode {
        NONE,
        DRAG,
        ZOOM,
        QZOOM,
        FFOWARD,
        FBACK,
        BRIGHTNESS, VOLUME
    }
    /**
     * Marks a next or back in progress; the repeat-all completion listener skips playNext while it
     * is set, and onPrepared clears it.
     */
    private enum controllerMode {
        NEXT,
        BACK,
    }
    private Mode mode = Mode.NONE;
    /**
     * Set to PLAYING by onPause when the player was running; onResume then restarts playback.
     */
    private mMode currentMode;
    private controllerMode currentControllerMode;
    FrameLayout frameLayout;
    /**
     * Pinch zoom in onScale stays between MIN_ZOOM and MAX_ZOOM; MIN_ZOOM is also the scale that a
     * double-tap zoom-out and turning face mode off return to.
     */
    private static float MAX_ZOOM = 4f;
    private static float MIN_ZOOM = 1f;
    /**
     * Real display size in pixels from getRealMetrics, refreshed by calculateScreenSize;
     * keepRatio's matrices and the touch zones in onTouchListener are derived from it.
     */
    private float screenWidth;
    private float screenHeight;

    DisplayMetrics metrics;
    private float mVideoHeight;
    private float mVideoWidth;
    private MediaPlayer mMediaPlayer;
    private TextureView mTextureView;
    /**
     * Boxed dimensions of the playing video, filled from the extras, the Video object or the file
     * itself in keepRatio, and stored by onBackPressed.
     */
    private Float videoHeight;
    private Float videoWidth;
    private String videoName, rotation, lastPlayVideo;
    ImageButton playButton, rotateButton, unlockButton;
    private ImageButton repeatButton, fullButton, topBackButton, lockButton, faceButton, faceDetectionModeButton;
    private Handler mHandler, seekHandler;
    /**
     * updateSeekBar reposts itself on seekHandler every 15 ms; mRunnable hides the controllers and
     * the unlock button whenever it runs.
     */
    private Runnable mRunnable, updateSeekBar;
    /**
     * currentPosition is the millisecond offset onPrepared seeks to, and next and back set it to
     * 0; lastPosition is only read back from PlayerSetting.
     */
    private int currentPosition, lastPosition;
    View decorView;

    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom factor applied to child 0 of frameLayout: 1 when not zoomed, 2 after a double tap, and
     * up to MAX_ZOOM from a pinch.
     */
    private float scale = 1f;
    /**
     * Last accepted pinch factor, or 0 after a skipped event; onScale compares signs against it.
     */
    private float lastScaleFactor = 0;

    /**
     * Raw screen coordinates where the current touch began; used for swipe distances and as the
     * double-tap zoom centre.
     */
    private float startX = 0f;
    private float startY = 0f;
    /**
     * Pan origin shifted back by the previous offset, so dx = rawX - zstartX resumes from prevDx
     * instead of jumping back to 0.
     */
    private float zstartX = 0f;
    private float zstartY = 0f;
    /**
     * Translation of child 0; clamped to the zoomed overflow before it is applied.
     */
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Offsets saved on ACTION_UP so the next drag continues from them.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;

    AudioManager audioManager;
    int currentVolume;
    private boolean quickPlay;
    private GestureDetector mGestureDetector;
    ConstraintLayout controller;
    private ConstraintLayout topController;
    private ArrayList<Video> videoList;
    /**
     * position is the index of the playing entry in videoList, kept within firstVideo..lastVideo
     * by playNext and playBack. currentRepeatMode is 0 for off, 1 for repeat one and 2 for repeat
     * all, matching the icons in updateController.
     */
    private int position, firstVideo, lastVideo, orientation, currentRepeatMode;
    private String root;
    Video video;
    protected boolean fullScreen;
    private boolean lock;
    SeekBar seekBar;
    PlayerSetting playerSetting;
    VerticalProgressBar brightnessBar, volumeBar;
    /**
     * currentBrightness uses the system 0-255 brightness scale; the original fields hold the
     * system values captured by getOriginal for removeCurrentSetting to restore.
     */
    int currentBrightness, originalBrightness, originalVolume, brightnessMode;
    private int originalBrightnessMode;
    private TextView title;
    int duration;
    /**
     * Vertical baseline for the brightness and volume swipes; the volume branch moves it 50 px per
     * step.
     */
    float brightnessY;
    /**
     * Time of the previous ACTION_DOWN; another down within 300 ms counts as a double tap.
     */
    long lastClick;
    FaceDetector faceDetector;
    private int faceMode=0;//0 :none   1:auto 2:manual
    /**
     * Millisecond time of the last automatic face detection, compared against the 5000 ms interval
     * in onSurfaceTextureUpdated.
     */
    long preTime = 0;
    /**
     * True until a face first moves the pivot; that first hit also zooms to 2x, and turning face
     * mode off sets it again.
     */
    boolean firstTimeDetect = true;
    /**
     * Pivot chosen for the last face; a new face centre must differ by more than 200 px on an axis
     * to move it.
     */
    float preX = 0;
    float preY = 0;
    /**
     * Minimum vertical travel in pixels before a swipe counts as a brightness or volume change.
     */
    final int mSlop = 50;
    /**
     * Greater than 0 once this activity has written the system brightness; removeCurrentSetting
     * restores the original only then.
     */
    int brightnessChange = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created so updateController and the buttons have a player before the surface exists;
        // onSurfaceTextureAvailable releases it and builds the one that plays.
        mMediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        decorView = getWindow().getDecorView();
        // Cleared again in onDestroy.
        getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player2);
        Bundle bundle = getIntent().getExtras();
        //Intent Objects
        root = getApplicationInfo().dataDir + "/.ZP Video Player/";
        // The extras bundle must be present. The Video may be null for quick play; keepRatio then
        // reads the dimensions from the file.
        video = (Video) bundle.getSerializable("video");
        videoName = bundle.getString("videoName");
        position = bundle.getInt("position");
        quickPlay = bundle.getBoolean("quickPlay", false);
        firstVideo = bundle.getInt("firstVideo");
        lastVideo = bundle.getInt("lastVideo");
        // Quick play takes size and rotation straight from the extras and treats the playlist
        // range as indexes 0 to 1.
        if (quickPlay) {
            videoHeight = bundle.getFloat("videoHeight", 0);
            videoWidth = bundle.getFloat("videoWidth", 0);
            rotation = bundle.getString("rotation");
            firstVideo = 0;
            lastVideo = 1;
        } else {
            videoHeight = video.getVideoHeight();
            videoWidth = video.getVideoWidth();
            rotation = video.getVideoOrientation();
        }
        // The offset to resume from once the first video is prepared.
        currentPosition = bundle.getInt("lastPosition", 0);
        videoList = (ArrayList<Video>) bundle.getSerializable("videoList");
        // Measured before keepRatio and the touch zones need it.
        calculateScreenSize();

        frameLayout = findViewById(R.id.rootView);
        scaleDetector = new ScaleGestureDetector(this, this);
        // initView registers the surface listener; mediaController binds the controls and reads
        // the duration from the file, so videoName must already be set.
        initView();
        mediaController();
        mGestureDetector = new GestureDetector(this, this);

        // The root layout gets the gesture listener field, not this activity; disableView and
        // enableView swap it later.
        frameLayout.setOnTouchListener(onTouchListener);
        brightnessBar = findViewById(R.id.brightnessBar);
        // The bar shares the system brightness range, so levels pass to it unchanged.
        brightnessBar.setMax(255);
        brightnessBar.setProgress(originalBrightness);
        brightnessBar.setVisibility(View.INVISIBLE);
        brightnessBar.setPreferredSize(3f);
        // Consuming every touch keeps the bar from being dragged and keeps the touch from reaching
        // the gesture layout beneath.
        brightnessBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        volumeBar = findViewById(R.id.volumeBar);
        volumeBar.setMax(15);
        volumeBar.setPreferredSize(3f);
        volumeBar.setProgress(originalVolume);

        volumeBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        volumeBar.setVisibility(View.INVISIBLE);
        // Reads and writes the saved player state under root.
        playerSetting = new PlayerSetting(root);
        // getOriginal must come first: it records the system values before setCurrentSetting
        // overwrites them, and it sets cResolver, which the load branch writes through.
        getOriginal();
        setCurrentSetting(playerSetting.load());
        // Built once and shared by every SynFace task: tracking on, all landmarks, fast mode.
        faceDetector = new FaceDetector.Builder(getApplicationContext())
                .setTrackingEnabled(true)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.FAST_MODE)
                .build();
    }

    /**
     * Captures the system brightness, brightness mode and music volume for later restoring. A
     * failure is printed and leaves the fields as they were, 0 on the first call.
     */
    public void getOriginal() {
        try {
            cResolver = getApplicationContext().getContentResolver();
            originalBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
            originalBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Copies the live state, including the player's current position and the playing path, into
     * PlayerSetting and saves it; onStop calls it before the system values are restored.
     */
    public void saveSetting() {
        playerSetting.setCurrentVolume(currentVolume);
        playerSetting.setCurrentBrightness(currentBrightness);
        playerSetting.setFullScreen(fullScreen);
        playerSetting.setCurrentRepeatMode(currentRepeatMode);
        playerSetting.setLastPosition(mMediaPlayer.getCurrentPosition());
        playerSetting.setLastVideo(videoName);
        playerSetting.setPosition(position);
        Log.d("test64", "called " + currentVolume);
        playerSetting.save();

    }

    private void initView() {
        mTextureView = findViewById(R.id.mediaPlayer2);
        mTextureView.setSurfaceTextureListener(this);
    }

    /**
     * Applies what playerSetting.load() reports: with saved data, the stored volume, brightness,
     * fit mode and repeat mode; otherwise the system originals with crop mode and repeat off. Runs
     * from onCreate and from every onResume.
     */
    public void setCurrentSetting(boolean load) {
        if (load) {
            currentVolume = playerSetting.getCurrentVolume();
            currentBrightness = playerSetting.getCurrentBrightness();
            fullScreen = playerSetting.getFullScreen();
            currentRepeatMode = playerSetting.getCurrentRepeatMode();
            lastPlayVideo = playerSetting.getLastVideo();
            lastPosition = playerSetting.getLastPosition();
            brightnessChange++;
            // Brightness mode is forced to manual before the level is written so that level is the
            // one used; brightnessChange above makes removeCurrentSetting undo it.
            Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
        } else {
            currentVolume = originalVolume;
            currentBrightness = originalBrightness;
            fullScreen = true;
            currentRepeatMode = 0;
        }
        // Volume is applied in both branches; brightness only when saved data was loaded.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        cResolver = getApplicationContext().getContentResolver();

    }

    /**
     * Hands the system back its captured state: the music volume always, the brightness only if
     * this activity changed it.
     */
    public void removeCurrentSetting() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        cResolver = getApplicationContext().getContentResolver();
        if (brightnessChange > 0) {
            // An originally automatic mode is restored by switching the mode back, leaving the
            // level as last written; a manual one gets its original level.
            if (originalBrightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback when onPause has recorded PLAYING; saved settings are reapplied on
        // every resume.
        if (currentMode == mMode.PLAYING) {
            mMediaPlayer.start();
        }
        setCurrentSetting(playerSetting.load());
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Checked before pausing, since pause() makes isPlaying() false.
        if (mMediaPlayer.isPlaying()) {
            currentMode = mMode.PLAYING;
        }
        mMediaPlayer.pause();
    }

    @Override
    protected void onStop() {
        // Persists the player state, gives the system its volume and brightness back, and clears
        // the Playing flag in the Player preferences.
        saveSetting();
        removeCurrentSetting();
        SharedPreferences sharedPreferences = getSharedPreferences("Player", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("Playing", false);
        editor.apply();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            // The seek-bar loop is stopped before release, since it reads the player's position
            // every 15 ms.
            seekHandler.removeCallbacks(updateSeekBar);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, int height) {
        // Wraps the texture so the player can render into the view.
        Surface s = new Surface(surface);
        try {
            // Replaces and releases the player created in onCreate, or the one of an earlier
            // surface. The surface only exists from this point, so the data source is bound here.
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(videoName);
            mMediaPlayer.setSurface(s);
            if (currentRepeatMode == 1) {
                mMediaPlayer.setLooping(true);
            }
            mMediaPlayer.prepareAsync();
            // Aspect and orientation are set while preparation runs in the background.
            keepRatio(video, false, fullScreen);

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seeking happens only once prepared, using the "lastPosition" extra (0 when
                    // absent). Only the first video resumes there; next and back start at 0.
                    mp.start();
                    mMediaPlayer.seekTo(currentPosition);
                    // A next or back is done once its video is prepared, so a later completion
                    // advances again in repeat-all.
                    currentControllerMode = null;
                    duration = mp.getDuration();
                    seekBar.setMax(duration);
                    ((TextView) findViewById(R.id.endTime)).setText(getDurationString(duration, false));
                }
            });

        } catch (IllegalArgumentException e) {
            // Each failure is logged and leaves the new player unprepared.
            Log.d(TAG, e.getMessage());
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // In automatic face mode a detection task starts on a frame update only when 5000 ms have
        // passed since preTime; with preTime at 0 the first frame always qualifies.
        if (faceMode==1){
            long time = System.currentTimeMillis();
            if ((time-preTime)>5000){
                preTime = time;
                new Player2.SynFace(time).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void updateTextureViewSize(int viewWidth, int viewHeight) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (mVideoWidth > viewWidth && mVideoHeight > viewHeight) {
            scaleX = mVideoWidth / viewWidth;
            scaleY = mVideoHeight / viewHeight;
        } else if (mVideoWidth < viewWidth && mVideoHeight < viewHeight) {
            scaleY = viewWidth / mVideoWidth;
            scaleX = viewHeight / mVideoHeight;
        } else if (viewWidth > mVideoWidth) {
            scaleY = (viewWidth / mVideoWidth) / (viewHeight / mVideoHeight);
        } else if (viewHeight > mVideoHeight) {
            scaleX = (viewHeight / mVideoHeight) / (viewWidth / mVideoWidth);
        }

        // Calculate pivot points, in our case crop from center
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        mTextureView.setTransform(matrix);
        mTextureView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Multiplies scale by this event's factor and clamps it, so 3.5 x 1.2 = 4.2 becomes 4. An
        // event whose sign differs from the last accepted factor is dropped and resets
        // lastScaleFactor to 0, so the next one is accepted. The view shows the new scale only
        // when onTouchListener next applies it.
        float scaleFactor = detector.getScaleFactor();
        boolean scaleFactorJustChangedSign = Math.signum(scaleFactor) != Math.signum(lastScaleFactor);
        if (lastScaleFactor == 0 || !scaleFactorJustChangedSign) {
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to report onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes the event to mGestureDetector, whose callbacks below each show a toast naming the
        // gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Toast.makeText(this, "onDown", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Toast.makeText(this, "onShowPress", Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Toast.makeText(this, "onSingleTapUp", Toast.LENGTH_SHORT).show();
        return true;

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Toast.makeText(this, "onFling", Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Toast.makeText(this, "onScroll", Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Toast.makeText(this, "onLongPress", Toast.LENGTH_LONG).show();
    }

    private void calculateVideoSize(String pathToVideo) {
        try {
            AssetFileDescriptor afd = getAssets().openFd(pathToVideo);
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            mVideoHeight = Float.parseFloat(height);
            mVideoWidth = Float.parseFloat(width);
        } catch (IOException e) {

        } catch (NumberFormatException e) {
        }
    }


    public void calculateScreenSize() {
        // getRealMetrics gives the full display, including the areas behind the hidden system
        // bars, which matches the immersive layout.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }


    /**
     * Takes the video's size and rotation from the Video object when it has a height, otherwise
     * from the file via FFmpegMediaMetadataRetriever, then requests a matching orientation unless
     * a control called it, and finally sets the texture matrix for fit or crop. Always returns
     * true.
     */
    public boolean keepRatio(Video video, boolean fromController, boolean full) {
        Bitmap b = null;
        String height = null;
        String width = null;
        if (video != null && video.getVideoHeight() != 0) {
            videoHeight = video.getVideoHeight();
            videoWidth = video.getVideoWidth();
            rotation = video.getVideoOrientation();

        } else {
            // When a frame can be extracted, its pixel size is used instead of the size tags.
            FFmpegMediaMetadataRetriever metadataRetriever = new FFmpegMediaMetadataRetriever();
            metadataRetriever.setDataSource(videoName);
            b = metadataRetriever.getFrameAtTime();
            height = metadataRetriever.extractMetadata("video_height");
            width = metadataRetriever.extractMetadata("video_width");
            rotation = metadataRetriever.extractMetadata("rotate");
            metadataRetriever.release();
            // Without a frame, a missing height or width counts as 0.
            if (b == null) {
                videoHeight = height == null ? 0 : Float.parseFloat(height);
                videoWidth = width == null ? 0 : Float.parseFloat(width);
            } else {
                videoHeight = (float) b.getHeight();
                videoWidth = (float) b.getWidth();
            }
        }
        orientation = getResources().getConfiguration().orientation;
        // Controls that set orientation or fit themselves pass true, so only a newly loaded video
        // picks an orientation here.
        if (!fromController) {
            try {
                // Landscape only when the video is wider than tall and its rotation is not "90". A
                // video without a rotation tag counts as unrotated.
                if ((videoWidth > videoHeight)
                        && !"90".equals(rotation)) {
                    if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, "This video is not supported", Toast.LENGTH_SHORT);
                View view = toast.getView();
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.setView(view);
                toast.show();
                finish();
            }
        }
        // Screen size is re-read because the orientation may differ from the last measurement.
        calculateScreenSize();
        float screenRatio = screenWidth / screenHeight;
        float videoRatio = videoWidth / videoHeight;
        // Scaling is about the screen centre, so bars or cropped parts are split evenly on both
        // sides.
        int pivotPointX = (int) screenWidth / 2;
        int pivotPointY = (int) screenHeight / 2;
        // Fit mode shrinks the axis with spare room so the whole frame shows. Screen 2400x1080
        // (ratio 2.22) with a 1920x1080 video (1.78): X scale 1.78 x 1080 / 2400 = 0.8, a
        // 1920-pixel-wide picture with bars at the sides.
        if (!full) {
            if (screenRatio > videoRatio) {
                Matrix matrix = new Matrix();
                matrix.setScale(videoRatio * screenHeight / screenWidth, 1f, pivotPointX, pivotPointY);
                mTextureView.setTransform(matrix);
                mTextureView.setLayoutParams(new FrameLayout.LayoutParams((int) screenWidth, (int) screenHeight));
            } else {
                Matrix matrix = new Matrix();
                matrix.setScale(1f, (screenWidth / videoRatio) / screenHeight, pivotPointX, pivotPointY);
                mTextureView.setTransform(matrix);
                mTextureView.setLayoutParams(new FrameLayout.LayoutParams((int) screenWidth, (int) screenHeight));
            }
        } else {
            // Crop mode stretches the other axis so the picture covers the screen: for the same
            // numbers the Y scale is 2400 / 1.78 / 1080 = 1.25, so 1350 rows are drawn and the
            // excess falls off the top and bottom.
            if (screenRatio > videoRatio) {
                Matrix matrix = new Matrix();
                matrix.setScale(1f, (screenWidth / videoRatio / screenHeight), pivotPointX, pivotPointY);
                mTextureView.setTransform(matrix);
                mTextureView.setLayoutParams(new FrameLayout.LayoutParams((int) screenWidth, (int) screenHeight));
            } else {
                Matrix matrix = new Matrix();
                matrix.setScale((videoRatio * screenHeight) / screenWidth, 1f, pivotPointX, pivotPointY);
                mTextureView.setTransform(matrix);
                mTextureView.setLayoutParams(new FrameLayout.LayoutParams((int) screenWidth, (int) screenHeight));
            }
        }
        // Refreshes the control icons, which depend on fullScreen.
        updateController();
        return true;

    }


    /**
     * Applies the shared scale and dx/dy to the first child of frameLayout.
     */
    private void applyScaleAndTranslation() {
        if (fullScreen == false) {
            child().setScaleX(scale);
            child().setScaleY(scale);
        } else {
            child().setScaleX(scale);
            child().setScaleY(scale);
        }
        child().setTranslationX(dx);
        child().setTranslationY(dy);
    }

    /**
     * IN zooms to 2x and shifts by twice the tap's distance from the centre, so with the child
     * spanning the screen and its default centre pivot, the tapped point lands at the centre: on a
     * 1080-wide screen a tap at x=300 gives dx = (540 - 300) x 2 = 480, and 300 maps to 540 + (300
     * - 540) x 2 + 480 = 540. OUT resets to scale 1 with no offset; other strings do nothing.
     */
    private void applyScaleAndTranslation(String s) {
        int pivotPointX = (int) screenWidth / 2;
        int pivotPointY = (int) screenHeight / 2;
        switch (s) {
            case "IN":
                scale = 2f;
                dx = (pivotPointX - startX) * 2;
                dy = (pivotPointY - startY) * 2;
                applyScaleAndTranslation();
                break;
            case "OUT":
                scale = MIN_ZOOM;
                dx = 0;
                dy = 0;
                applyScaleAndTranslation();
        }

    }

    /**
     * The view that zoom, pan and face pivots act on.
     */
    private View child() {
        return frameLayout.getChildAt(0);
    }

    /**
     * Brings the play, fit and repeat icons in line with the player and the fields; repeat values
     * other than 1 or 2 show the off icon.
     */
    public void updateController() {
        if (!mMediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_play_fill);
        } else {
            playButton.setImageResource(R.drawable.ic_pause_fill);
        }
        if (fullScreen == false) {
            fullButton.setImageResource(R.drawable.ic_fullscreen);
        } else {
            fullButton.setImageResource(R.drawable.ic_crop);
        }
        switch (currentRepeatMode) {
            case 0:
                repeatButton.setImageResource(R.drawable.ic_music);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.ic_repeatone);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.ic_repeatall);
                break;
            default:
                repeatButton.setImageResource(R.drawable.ic_music);
        }

    }


    /**
     * Looks up every control, attaches its click handler, reads the duration from the file for the
     * seek bar, and starts the seek-bar loop and the overlay hiding. Handlers use whatever
     * mMediaPlayer holds when clicked, so they follow the player swapped in by
     * onSurfaceTextureAvailable.
     */
    public void mediaController() {

        controller = findViewById(R.id.controller);
        topController = findViewById(R.id.top_controller);
        unlockButton = findViewById(R.id.unlockButton);
        topBackButton = findViewById(R.id.topBackButton);
        playButton = findViewById(R.id.playButton);
        faceButton = findViewById(R.id.faceButton);
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Cycles off, auto, manual and back to off; turning it off also re-arms the
               // first-detection zoom and returns to scale 1.
               switch (faceMode){
                   case 0:
                       faceMode = 1;
                       faceButton.setImageResource(R.drawable.ic_auto);
                       note("Face detection ON");
                       break;
                   case 1:
                       faceMode = 2;
                       faceButton.setImageResource(R.drawable.ic_manual);
                       faceDetectionModeButton.setVisibility(View.VISIBLE);
                       note("Detection Mode Manual \nPress Detect button to detect");
                       break;
                   case 2:
                       faceMode = 0;
                       firstTimeDetect = true;
                       faceButton.setImageResource(R.drawable.ic_face_detection);
                       faceDetectionModeButton.setVisibility(View.GONE);
                       note("Face detection OFF");
                       applyScaleAndTranslation("OUT");

                       break;
               }
            }
        });

            faceDetectionModeButton = findViewById(R.id.faceDetectionModeButton);
            faceDetectionModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Manual detection runs one task at once, with no interval check.
                    new Player2.SynFace(System.currentTimeMillis()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    note("Detecting");
                }
            });


        topBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title = findViewById(R.id.title);
        // Shows only the file name after the last slash: a path ending in /clip.mp4 shows
        // clip.mp4.
        String videoName = this.videoName.substring(this.videoName.lastIndexOf("/") + 1, this.videoName.length());
        title.setText(videoName);

        title.setBackgroundColor(Color.TRANSPARENT);
        // Starts with the pause icon, as playback begins once the player is prepared.
        playButton.setImageResource(R.drawable.ic_pause_fill);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play_fill);
                } else {
                    mMediaPlayer.start();
                    playButton.setImageResource(R.drawable.ic_pause_fill);
                }
            }
        });


        repeatButton = findViewById(R.id.repeatButton);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cycles off, repeat one and repeat all; looping belongs to repeat one only, while
                // repeat all advances through the completion listener below.
                switch (currentRepeatMode) {
                    case 0:
                        currentRepeatMode = 1;
                        repeatButton.setImageResource(R.drawable.ic_repeatone);
                        mMediaPlayer.setLooping(true);
                        note("Repeat One");
                        break;
                    case 1:
                        currentRepeatMode = 2;
                        repeatButton.setImageResource(R.drawable.ic_repeatall);
                        mMediaPlayer.setLooping(false);
                        // Installed on the current player when repeat all is chosen; a completion
                        // while a next or back is pending does not advance again.
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (currentControllerMode != controllerMode.NEXT && currentControllerMode != controllerMode.BACK) {
                                    playNext();
                                }

                            }
                        });
                        note("Repeat All");
                        break;
                    case 2:
                        currentRepeatMode = 0;
                        repeatButton.setImageResource(R.drawable.ic_music);
                        mMediaPlayer.setLooping(false);
                        note("Repeat off");
                        break;
                }


            }
        });

        rotateButton = findViewById(R.id.rotateButton);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles by the requested orientation, then rescales with fromController true so
                // keepRatio keeps this choice.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    keepRatio(video, true, fullScreen);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    keepRatio(video, true, fullScreen);
                }
                controller.setVisibility(View.INVISIBLE);
            }
        });

        // Duration is read from the file so the seek bar and end time work before the player is
        // prepared; onPrepared sets both again from the player.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this.videoName);
        duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
        }
        seekBar = findViewById(R.id.seekBar);
        // The thumb is made transparent; mutate() keeps the change off drawables shared with other
        // views.
        seekBar.getThumb().mutate().setAlpha(0);
        seekBar.setMax(duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the player, so the progress set by the refresh loop never
                // seeks.
                if (fromUser) {
                    mMediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                controller.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        TextView endTime = findViewById(R.id.endTime);
        endTime.setText(getDurationString(duration, false));
        final TextView currentTime = findViewById(R.id.currentTime);


        mHandler = new Handler();
        seekHandler = new Handler();
        updateSeekBar = new Runnable() {
            @Override
            public void run() {
                // Progress and time are refreshed only while the controller shows, but the loop
                // reposts itself every 15 ms regardless until onDestroy removes it.
                if (controller.getVisibility() == View.VISIBLE) {
                    long current = mMediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) current);

                    currentTime.setText(getDurationString(current, false));
                }
                seekHandler.postDelayed(this, 15);
            }
        };
        // Run once directly to start the loop.
        updateSeekBar.run();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Hides the controller unless it has focus, along with the unlock button and the
                // top bar.
                if (!controller.isFocused()) {
                    controller.setVisibility(View.INVISIBLE);
                }
                unlockButton.setVisibility(View.INVISIBLE);
                topController.setVisibility(View.INVISIBLE);
            }
        };
        // Run once so the overlays start hidden.
        mRunnable.run();


        lockButton = findViewById(R.id.lockButton);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking swaps the root's touch listener; lock itself turns true on the first
                // touch while locked.
                if (!lock) {
                    disableView(frameLayout, mRunnable);
                    controller.setVisibility(View.INVISIBLE);
                    note("Locked");
                }
            }
        });
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // enableView installs a listener that puts the gesture listener back on the next
                // touch and leaves that touch unhandled.
                enableView(frameLayout);
                unlockButton.setVisibility(View.GONE);
                controller.setVisibility(View.VISIBLE);
                note("Unlocked");
                lock = false;

            }
        });

        ImageButton backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playBack();
            }
        });
        ImageButton nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext();
            }
        });
        fullButton = findViewById(R.id.fullButton);
        fullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fullScreen) {
                    fullScreen = false;
                    keepRatio(video, true, fullScreen);
                    note("Fit Screen");
                } else {
                    fullScreen = true;
                    keepRatio(video, true, fullScreen);
                    note("Crop To Fit");
                }
            }
        });
    }

    public void note(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        View view = toast.getView();
        // A text toast may have no view of its own (from target SDK 30 on, and under Robolectric).
        if (view != null) view.setBackgroundColor(Color.TRANSPARENT);
        // Shown near the top, 100 px down, with a transparent background where a view exists.
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.setView(view);
        toast.show();
    }

    /**
     * Steps to the previous entry, or in repeat all wraps from the first to the last: with
     * firstVideo 0, lastVideo 4 and position 0, position becomes 5, entry 4 is loaded and position
     * ends at 4. At the start without repeat all it restarts the current video.
     */
    public void playBack() {
        currentControllerMode = controllerMode.BACK;
        if (currentRepeatMode == 2 && position == firstVideo) {
            position = lastVideo + 1;
        }
        Log.d("test133", "back " + position + " " + videoList.size() + " " + position);
        if (position > firstVideo) {
            mMediaPlayer.reset();
            videoName = videoList.get(position - 1).getVideoName();
            // position is decremented only once every step above it succeeded; preparation then
            // finishes asynchronously.
            try {
                mMediaPlayer.setDataSource(videoName);
                video = videoList.get(position - 1);
                currentPosition = 0;
                keepRatio(video, false, fullScreen);
                mMediaPlayer.prepareAsync();
                position--;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mMediaPlayer.seekTo(0);
        }

    }

    /**
     * Steps to the next entry, wrapping from lastVideo to firstVideo in repeat all: position 4 in
     * range 0..4 becomes -1, then entry 0 loads. Past the end without repeat all, or when the next
     * entry has no name, it does nothing.
     */
    public void playNext() {
        currentControllerMode = controllerMode.NEXT;
        if (currentRepeatMode == 2 && position == lastVideo) {
            position = firstVideo - 1;
        }
        if (position < lastVideo && videoList.get(position + 1).getVideoName() != null) {
            videoName = videoList.get(position + 1).getVideoName();
            mMediaPlayer.reset();
            // Unlike playBack, this prepares synchronously and starts at once; position advances
            // as soon as setDataSource succeeds.
            try {
                mMediaPlayer.setDataSource(videoName);
                position++;
                video = videoList.get(position);
                currentPosition = 0;
                keepRatio(video, false, fullScreen);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While locked, every touch is consumed and only reveals the unlock button, which mRunnable
     * hides again 2500 ms later.
     */
    public void disableView(View view, Runnable mRunnable) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                unlockButton.setVisibility(View.VISIBLE);
                unlockButton.bringToFront();
                unlockButton.postDelayed(mRunnable, 2500);
                lock = true;
                return true;
            }
        });
    }

    public void enableView(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                lock = false;
                frameLayout.setOnTouchListener(onTouchListener);
                return false;
            }
        });
    }

    /**
     * On the first change in this activity, automatic mode is switched to manual and the current
     * system level becomes the base. The level then moves by change and is clamped to 0-255, so
     * 254 + 2 gives 255, before being written and shown on the bar.
     */
    public void setBrightness(int change) {
        if (brightnessChange == 0) {
            try {
                brightnessMode = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
                if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                currentBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
                brightnessChange++;
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        currentBrightness = currentBrightness + change;
        if (currentBrightness < 0) {
            currentBrightness = 0;
        } else if (currentBrightness > 255) {
            currentBrightness = 255;
        }
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
        if (brightnessBar.getVisibility() != View.VISIBLE) {
            brightnessBar.setVisibility(View.VISIBLE);
        }
        brightnessBar.setProgress(currentBrightness);

    }
    /**
     * Hides the brightness bar; posted 2500 ms after each lift, as is the volume one below.
     */
    Runnable brightnessBarRunnable = new Runnable() {
        @Override
        public void run() {
            brightnessBar.setVisibility(View.GONE);
        }
    };
    Runnable volumeBarRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBar.setVisibility(View.GONE);
        }
    };

    /**
     * Moves the music-stream index by change, clamped to 0..16 so 16 + 1 stays 16, applies it with
     * flags 0 so no system volume UI appears, and shows it on the bar.
     */
    public void setVolume(int change) {
        currentVolume = currentVolume + change;
        if (currentVolume < 0) {
            currentVolume = 0;
        }
        if (currentVolume > 16) {
            currentVolume = 16;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        if (volumeBar.getVisibility() != View.VISIBLE) {
            volumeBar.setVisibility(View.VISIBLE);
        }
        volumeBar.setProgress(currentVolume);
    }


    /**
     * Formats as minutes:seconds with two-digit padding and no hour field: 754000 ms gives 12:34
     * and 3725000 ms gives 62:05; negative only adds a leading minus.
     */
    static String getDurationString(long millis, boolean negative) {
        return String.format(Locale.getDefault(), "%s%02d:%02d", negative ? "-" : "", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    /**
     * Turns touches on the root layout into controls: double tap zooms, two fingers pan while
     * pinching, and one-finger swipes seek in the lower half, set brightness on the left fifth,
     * volume on the right fifth, or go back from the top quarter. Raw screen coordinates keep
     * positions independent of the zoomed view. Returning true keeps the whole event stream coming
     * here.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, final MotionEvent motionEvent) {
            final int action = motionEvent.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Every touch reveals both control bars; mRunnable hides them after the lift.
                    controller.setVisibility(View.VISIBLE);
                    topController.setVisibility(View.VISIBLE);
                    updateController();
                    final long time = System.currentTimeMillis();
                    // A double tap zooms in only from scale 1; at larger scales it zooms out.
                    if (time - lastClick < 300 && scale == 1) {
                        // Double tap: zoom in around the tapped point
                        startX = motionEvent.getRawX();
                        startY = motionEvent.getRawY();
                        applyScaleAndTranslation("IN");
                        mode = Mode.QZOOM;
                    } else if (time - lastClick < 300 && scale > 1) {
                        // Double tap while zoomed: zoom out
                        mode = Mode.QZOOM;
                        startX = motionEvent.getRawX();
                        startY = motionEvent.getRawY();
                        applyScaleAndTranslation("OUT");
                    } else {
                        //Drag Zoom
                        zstartX = motionEvent.getRawX() - prevDx;
                        zstartY = motionEvent.getRawY() - prevDy;
                        startX = motionEvent.getRawX();
                        startY = motionEvent.getRawY();
                        brightnessY = motionEvent.getRawY();

                    }

                    // Updated on every down, so three quick taps zoom in and then out again.
                    lastClick = time;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger turns the touch into a pan; the pinch scale comes from
                    // scaleDetector at the same time.
                    mode = Mode.DRAG;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The pan follows the first pointer's raw position relative to zstartX and
                    // zstartY.
                    if (mode == Mode.DRAG) {
                        dx = motionEvent.getRawX() - zstartX;
                        dy = motionEvent.getRawY() - zstartY;
                    } else {
                        float changeX = motionEvent.getRawX() - startX;
                        float changeY = motionEvent.getRawY() - startY;
                        // A horizontal swipe over 100 px in the lower half seeks by duration / 500
                        // on every move event, 1200 ms for a 10-minute video, and pauses playback
                        // until the lift.
                        if (Math.abs(changeX) > 100 && motionEvent.getRawY() > screenHeight/2 && mode!=Mode.ZOOM) {
                            float x = startX - motionEvent.getRawX();
                            int currentPosition = mMediaPlayer.getCurrentPosition();
                            if (x > 1) {
                                mode = Mode.FBACK;
                                mMediaPlayer.seekTo(currentPosition - (duration / 500));
                                x -= 1;
                            }
                            if (x < -1) {
                                mode = Mode.FFOWARD;
                                mMediaPlayer.seekTo(currentPosition + (duration / 500));
                            }
                            mMediaPlayer.pause();
                            controller.setVisibility(View.VISIBLE);
                        } else if (Math.abs(changeY) > mSlop && mode != Mode.ZOOM && motionEvent.getRawX() < screenWidth / 5 && motionEvent.getRawY() > screenHeight / 5) {
                            mode = Mode.BRIGHTNESS;
                            brightness = (int) (brightnessY - motionEvent.getRawY());
                            if (brightness > 1) {
                                setBrightness(2);
                                brightness = brightness - 1;
                            }
                            if (brightness < -1) {
                                setBrightness(-2);
                                brightness = brightness + 1;
                            }

                        } else if (Math.abs(changeY) > mSlop && mode != Mode.ZOOM && motionEvent.getRawX() > screenWidth / 5 * 4 && motionEvent.getRawY() > screenHeight / 5) {
                            mode = Mode.VOLUME;
                            volume = (int) (brightnessY - motionEvent.getRawY());
                            if (volume > 50) {
                                setVolume(1);
                                brightnessY = brightnessY - 50;
                            }
                            if (volume < -50) {
                                setVolume(-1);
                                brightnessY = brightnessY + 50;
                            }
                        }else if (mode != Mode.ZOOM && startY<screenHeight/4&&motionEvent.getRawY()<screenHeight/4 && startX-motionEvent.getRawX()>200) {
                            onBackPressed();
                            }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    boolean seeking = mode == Mode.FFOWARD || mode == Mode.FBACK;
                    mode = Mode.NONE;
                    prevDx = dx;
                    prevDy = dy;
                    // All overlays are hidden 2500 ms after the finger lifts. Saving dx/dy here is
                    // what lets the next drag resume from this offset. Only a seek's pause ends here.
                    volumeBar.postDelayed(volumeBarRunnable, 2500);
                    brightnessBar.postDelayed(brightnessBarRunnable, 2500);
                    controller.postDelayed(mRunnable, 2500);
                    if (seeking && !mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        updateController();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting a second finger ends the pan but keeps the offset until the final
                    // lift saves it.
                    mode = Mode.NONE;
                    break;
            }
            // The pinch detector sees every event, whichever branch ran.
            scaleDetector.onTouchEvent(motionEvent);


            // Pan offsets are clamped to how far the scaled view overflows each side, w x (scale -
            // 1) / 2: a 1080-wide child at 2x may move 540 px either way, and at scale 1 not at
            // all. Parent views are told not to take over the gesture.
            if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                frameLayout.getParent().requestDisallowInterceptTouchEvent(true);
                final float maxTranslateX = ((child().getWidth() - child().getWidth() / scale) / 2f) * scale;
                final float maxTranslateY = ((child().getHeight() - child().getHeight() / scale) / 2f) * scale;
                dx = Math.min(Math.max(dx, -maxTranslateX), maxTranslateX);
                dy = Math.min(Math.max(dy, -maxTranslateY), maxTranslateY);
                applyScaleAndTranslation();
            }
            return true;
        }
    };
    /**
     * Vertical distance from brightnessY in the volume branch.
     */
    int volume;
    /**
     * Reapplies immersive full screen each time the window regains focus, hiding both system bars
     * and laying the content out behind them.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onBackPressed() {
        // Records the playing video, its size, rotation, list index and playback position in the
        // SETTING preferences, under the same key names onCreate reads from its extras.
        SharedPreferences sharedPreferences = getSharedPreferences("SETTING", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("videoName", videoName);
        editor.putFloat("videoHeight", videoHeight);
        editor.putFloat("videoWidth", videoWidth);
        editor.putString("rotation", rotation);
        editor.putInt("position", position);
        editor.putInt("lastPosition", mMediaPlayer.getCurrentPosition());
        editor.apply();
        Log.d("test117", "save " + videoName);
        // Saves a 20 % frame as a JPEG thumbnail, so a 1920x1080 view gives 384x216. Any exception
        // while writing is swallowed, so back navigation still proceeds.
        Bitmap bitmap = mTextureView.getBitmap();
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * .2), (int) (bitmap.getHeight() * .2), true);
        }
        try {
            File f = new File(root + "/temp.jpeg");
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream))
                fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {

        }
        super.onBackPressed();
    }

    /**
     * Grabs the current frame in the background, then on the UI thread runs face detection on it
     * and moves the zoom pivot of child 0 to a face.
     */
    private class SynFace extends AsyncTask<Void, Bitmap, Bitmap> {
        long time;
        Bitmap bitmap;

        public SynFace(long time) {
            this.time = time;
        }

        @Override
        protected void onPreExecute() {
            // The toast appears only until a face has been found once.
            if (firstTimeDetect){
                note("Detecting");
            }
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // preTime is written when a detection starts and again when its task runs, which
            // rate-limits the detections started from onSurfaceTextureUpdated.
            preTime = time;
            bitmap = mTextureView.getBitmap();
            if (!faceDetector.isOperational()) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player2.this, "Face Detector could not be set up on your device", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Detection runs here on the UI thread, on the frame returned by doInBackground.
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<Face> faces = faceDetector.detect(frame);
            for (int i = 0; i < faces.size(); i++) {
                Face thisFace = faces.valueAt(i);
                float x1 = thisFace.getPosition().x;
                float y1 = thisFace.getPosition().y;
                // The centre is raised by 200 px: a 200x200 face at (400, 300) gives a pivot of
                // (500, 200).
                float centerX = x1 + thisFace.getWidth()/2;
                float centerY = y1 + thisFace.getHeight()/2-200;
                // Moves under 200 px on both axes are ignored so the pivot does not jitter; with
                // several faces, each qualifying one moves the pivot in turn and the last wins.
                if (Math.abs(centerX-preX)>200 ||  Math.abs(centerY-preY)>200){
                    // Only the first hit zooms to 2x; later hits just move the pivot, so the zoom
                    // follows the face.
                    if (firstTimeDetect){
                        child().setScaleX(2f);
                        child().setScaleY(2f);
                    }
                    child().setPivotX(centerX);
                    child().setPivotY(centerY);
                    preX = centerX;
                    preY = centerY;
                    firstTimeDetect = false;
                }
            }
        }

    }
}
