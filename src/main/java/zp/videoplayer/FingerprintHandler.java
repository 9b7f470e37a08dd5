/*
 * Runs one fingerprint authentication and reacts to its result. startAuthentication asks the given
 * FingerprintManager to scan with this object as the callback; a failed match shows a toast, and a
 * match finishes the activity given to the constructor.
 */
package zp.videoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private Activity activity;
    private Context context;

    public FingerprintHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // A new signal is made on each call and never kept, so nothing here can cancel the scan
        // once it starts.
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Authentication starts only when USE_FINGERPRINT is granted. Otherwise the call silently
        // does nothing.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            // A null handler makes the callbacks arrive on the main thread.
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }
    }

    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // This fires when a finger was read but not recognized; the scan keeps running, so the
        // user can try again.
        Toast.makeText(this.context, "Fingerprint Authentication failed!", Toast.LENGTH_SHORT).show();
    }

    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        this.activity.finish();
    }
}
