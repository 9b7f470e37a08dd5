/*
 * Robolectric tests that drive the settings, password, lock, feedback and about screens through
 * their views. They check what each screen saves through Setting and which activity it starts. The
 * helpers at the top build MainActivity with storage prepared and granted, write or read a Setting
 * under TestVideos.root(), and press digits on the lock pad, so each test starts from a known
 * saved state. Started activities are not launched for real: each test takes the recorded intent
 * from the shadow and builds the next activity from it.
 */
package zp.videoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockAndSettingsTest {
    /**
     * Storage is prepared and granted before setup. Without the grant MainActivity asks for
     * permission instead of building its pages, as MainActivityTest shows.
     */
    static MainActivity start() {
        TestVideos.storage();
        TestVideos.grant(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks one menu item on a new MainActivity and returns the intent it started, or null if it
     * started none.
     */
    static Intent fromMenu(int item) {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    static void saveSetting(boolean lock, boolean liveView, String password) {
        // The data folder is made first so the Setting has a folder to be saved in.
        new File(TestVideos.root()).mkdirs();
        Setting setting = new Setting(TestVideos.root());
        setting.setLock(lock);
        setting.setLiveView(liveView);
        setting.setPassword(password);
        setting.save();
    }

    /**
     * Each call reads the stored values again. It fails the test if load reports that nothing was
     * stored.
     */
    static Setting saved() {
        Setting setting = new Setting(TestVideos.root());
        assertTrue(setting.load());
        return setting;
    }

    /** Presses the digits on the pad's buttons, which sit in rows inside the pad. */
    static void type(Activity activity, String code) {
        ViewGroup pad = activity.findViewById(R.id.blurlockview2);
        for (char digit : code.toCharArray()) {
            // r starts at 1, skipping the pad's first child. Every child after it is cast to a row
            // of buttons.
            for (int r = 1; r < pad.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) pad.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    // Every button whose text equals the digit is clicked, so a label shown twice
                    // would be pressed twice.
                    if (((Button) row.getChildAt(k)).getText().toString().equals("" + digit)) {
                        row.getChildAt(k).performClick();
                    }
                }
            }
        }
    }

    static void assertRestartsMain(Activity from) {
        Intent restart = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // assertEquals on the whole flag word means no other flag may be set besides new task and
        // clear task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void settingsStartFromDefaultsAndOkSavesBothSwitchesAndRestarts() {
        EditSetting edit = Robolectric.buildActivity(EditSetting.class, fromMenu(R.id.action_settings)).setup().get();
        Switch lock = edit.findViewById(R.id.lock);
        Switch liveView = edit.findViewById(R.id.liveView);
        // With nothing stored, lock starts off and live view starts on.
        assertFalse(lock.isChecked());
        assertTrue(liveView.isChecked());

        // Switching the lock on first sends the user to SetPassword for a code.
        lock.performClick();
        assertEquals(SetPassword.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        liveView.performClick();
        edit.findViewById(R.id.OkButton).performClick();

        // Both switches are stored only when OK is pressed, then MainActivity is started over and
        // the edit screen finishes.
        assertTrue(saved().isLock());
        assertFalse(saved().isLiveView());
        assertRestartsMain(edit);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void storedSettingsShowCancelKeepsThemAndResetDeletesTheDataFolder() {
        // Lock on, live view off and code 1234, so the screen has stored values to show.
        saveSetting(true, false, "1234");
        Intent intent = new Intent(TestVideos.app(), EditSetting.class).putExtra("root", TestVideos.root());
        EditSetting edit = Robolectric.buildActivity(EditSetting.class, intent).setup().get();
        Switch liveView = edit.findViewById(R.id.liveView);
        assertTrue(((Switch) edit.findViewById(R.id.lock)).isChecked());
        assertFalse(liveView.isChecked());
        liveView.performClick();
        // Cancel finishes without writing, so the toggled live view switch is dropped and the
        // stored false remains.
        edit.findViewById(R.id.cancelButton).performClick();
        assertTrue(edit.isFinishing());
        assertFalse(saved().isLiveView());

        edit = Robolectric.buildActivity(EditSetting.class, intent).setup().get();
        // Reset asks first. confirm presses the dialog's positive button, after which the whole
        // data folder is gone.
        edit.findViewById(R.id.reset).performClick();
        PlayListTest.confirm();
        assertFalse(new File(TestVideos.root()).exists());
        assertRestartsMain(edit);
    }

    @Test
    public void fourDigitsTypedOnSetPasswordAreSavedAndOkKeepsThem() {
        Intent intent = new Intent(TestVideos.app(), EditSetting.class).putExtra("root", TestVideos.root());
        new File(TestVideos.root()).mkdirs();
        // The controller is kept so the edit screen can be paused and resumed after SetPassword
        // closes.
        ActivityController<EditSetting> edit = Robolectric.buildActivity(EditSetting.class, intent).setup();
        ((Switch) edit.get().findViewById(R.id.lock)).performClick();
        SetPassword setPassword = PlayListTest.open(edit.get(), SetPassword.class);

        // Four digits end the entry. The code is stored as SetPassword closes, before OK is
        // pressed on the edit screen.
        type(setPassword, "2580");
        assertTrue(setPassword.isFinishing());
        assertEquals("2580", saved().getPassword());
        // Pausing and resuming plays the return from SetPassword. The OK that follows must keep
        // the stored code, not overwrite it.
        edit.pause().resume();
        edit.get().findViewById(R.id.OkButton).performClick();
        assertEquals("2580", saved().getPassword());
        assertTrue(saved().isLock());
    }

    @Test
    public void lockScreenOverTheListTakesOnlyTheStoredCode() {
        saveSetting(true, true, "1234");
        // With the lock on, starting MainActivity starts LockScreen, which is then built from that
        // intent.
        LockScreen lock = PlayListTest.open(start(), LockScreen.class);

        // A wrong four-digit code leaves the lock open, and the stored one closes it.
        type(lock, "4321");
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenClosesOnAMatchingFingerprint() {
        saveSetting(true, true, "1234");
        FingerprintManager manager = TestVideos.app().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager fingerprints = Shadow.extract(manager);
        // The shadow must report hardware and an enrolled fingerprint before LockScreen is built,
        // because its onCreate checks the hardware.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(TestVideos.app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        LockScreen lock = PlayListTest.open(start(), LockScreen.class);

        // Reports a successful match to the listener that LockScreen registered, which closes the
        // lock.
        fingerprints.authenticationSucceeds();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void feedbackGoesToTheChooserAsAMailAndCancelCloses() {
        Intent intent = fromMenu(R.id.feed_back);
        FeedBack feedback = Robolectric.buildActivity(FeedBack.class, intent).setup().get();
        ((EditText) feedback.findViewById(R.id.editText)).setText("Great app");
        feedback.findViewById(R.id.OkButton).performClick();

        // OK wraps the mail in a chooser rather than sending it straight to one app.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/html", mail.getType());
        assertEquals("ZP Video Player", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The typed text becomes the mail body, and the screen finishes after sending.
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());

        feedback = Robolectric.buildActivity(FeedBack.class, intent).setup().get();
        feedback.findViewById(R.id.cancelButton).performClick();
        assertTrue(feedback.isFinishing());
        // Cancel finishes without starting anything.
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionNameAndATouchCloses() {
        About about = Robolectric.buildActivity(About.class, fromMenu(R.id.about)).setup().get();
        assertEquals("Version 1.10", ((TextView) about.findViewById(R.id.version)).getText().toString());

        // A single ACTION_DOWN on the root view is enough to close the screen.
        about.findViewById(R.id.about).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(about.isFinishing());
    }
}
