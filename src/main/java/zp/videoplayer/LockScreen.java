/*
 * Shows a number pad built by SetPassword and checks each entry against the code passed in the
 * "password" extra. A correct entry finishes the activity and a wrong one does nothing. When the
 * device reports fingerprint hardware, a FingerprintHandler is started with this activity passed
 * as both of its arguments.
 */
package zp.videoplayer;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nightonke.blurlockview.BlurLockView;

/**
 * Started over MainActivity while the lock is on, with the stored code as "password". The right
 * code or a matching fingerprint closes it; back leaves the app.
 */
public class LockScreen extends AppCompatActivity {
    BlurLockView blurLockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blurLockView = SetPassword.showNumberPad(this);
        // The code to match comes from the starting intent alone. A missing extra passes null to
        // the pad.
        blurLockView.setCorrectPassword(getIntent().getStringExtra("password"));
        blurLockView.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {
            @Override
            public void correct(String inputPassword) {
                finish();
            }

            // With incorrect and input left empty, the pad stays open until the right code is
            // entered.
            @Override
            public void incorrect(String inputPassword) {
            }

            @Override
            public void input(String inputPassword) {
            }
        });

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // getSystemService can return null where the service does not exist, so the hardware check
        // runs only on a real manager.
        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
            new FingerprintHandler(this, this).startAuthentication(fingerprintManager, null);
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task. A plain finish
        // would only drop the lock and uncover the screen beneath.
        finishAffinity();
    }
}
