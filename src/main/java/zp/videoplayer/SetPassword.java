/*
 * Takes a four-digit number from the user, stores it as the password in a Setting passed as a
 * serializable intent extra, saves that Setting and closes. The correct and incorrect callbacks do
 * the same store, save and finish, so whatever four digits are entered become the new password.
 * The fixed correct value only decides which callback runs.
 */
package zp.videoplayer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Password;

public class SetPassword extends AppCompatActivity {
    BlurLockView blurLockView;
    String password;
    Setting setting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The Setting must carry a root, because save writes to root plus setting.dat.
        setting = (Setting) bundle.getSerializable("setting");

        blurLockView = showNumberPad(this);
        blurLockView.setCorrectPassword("1990");

        blurLockView.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {
            @Override
            public void correct(String inputPassword) {

                password = inputPassword;
                setting.setPassword(password);
                setting.save();

                finish();

            }

            // Left empty, so only the correct and incorrect callbacks change the password.
            @Override
            public void input(String inputPassword) {

            }

            @Override
            public void incorrect(String inputPassword) {



                password = inputPassword;
                setting.setPassword(password);
                setting.save();

                finish();

            }
        });
    }

    /**
     * Shows the 4-digit number pad, without its side buttons, as the activity's content. LockScreen
     * shows the same pad.
     */
    static BlurLockView showNumberPad(AppCompatActivity activity) {
        // Replaces the activity's whole content view, so it must run before any lookup of views
        // from that layout.
        activity.setContentView(R.layout.content_set_password);
        BlurLockView blurLockView = activity.findViewById(R.id.blurlockview2);
        blurLockView.setTypeface(Typeface.DEFAULT);
        blurLockView.setType(Password.NUMBER, true);
        blurLockView.getLeftButton().setVisibility(View.GONE);
        blurLockView.getRightButton().setVisibility(View.GONE);
        blurLockView.setPasswordLength(4);
        return blurLockView;
    }
    }
