package zp.videoplayer;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Videos made with JCodec in Robolectric's external storage, and the grants a user gives. */
class TestVideos {
    static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Environment.getExternalStorageDirectory();
    }

    /** A one-second H.264 video of plain grey frames at the given path below the storage. */
    static String make(String path, int width, int height) throws Exception {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        SequenceEncoder encoder = new SequenceEncoder(NIOUtils.writableChannel(file), Rational.R(25, 1), Format.MOV, Codec.H264, null);
        for (int i = 0; i < 25; i++) {
            encoder.encodeNativeFrame(Picture.create(width, height, ColorSpace.RGB));
        }
        encoder.finish();
        return file.getAbsolutePath();
    }

    static String root() {
        return app().getApplicationInfo().dataDir + "/.ZP Video Player/";
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Storage granted in the permission dialog, and writing settings allowed in the system's page.
     * The screens that follow start as in a new process: no receivers are left from earlier ones.
     */
    static void grant(boolean storage) {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        if (storage) {
            shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
