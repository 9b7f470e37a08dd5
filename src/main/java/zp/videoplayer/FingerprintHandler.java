package zp.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * Fingerprint callback that finishes the given activity on a successful match. A failed match only
 * shows a toast.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private Activity activity;
    private Context context;

    public FingerprintHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Authentication starts only when USE_FINGERPRINT is granted (0 is PERMISSION_GRANTED).
        // Otherwise the call silently does nothing.
        if (ActivityCompat.checkSelfPermission(this.context, "android.permission.USE_FINGERPRINT") == 0) {
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }
    }

    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context, "Fingerprint Authentication failed!", 0).show();
    }

    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        this.activity.finish();
    }
}
