/*
 * Edits the lock and live view settings in a dialog-sized window, and can wipe the stored data
 * folder. onCreate reads the folder path from the "root" extra, builds a Setting for it and seeds
 * both switches from load(), falling back to unlocked with live view on when load() returns false.
 * OK saves the switch states and restarts MainActivity in a new task; reset deletes the whole root
 * tree, stores time 1, saves and restarts the same way. Turning the lock switch on opens
 * SetPassword with the Setting, and onResume reloads the Setting each time the activity returns to
 * the front.
 */
package zp.videoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.io.File;

public class EditSetting extends AppCompatActivity {
    Switch bodyTracking;
    CardView cardView;
    boolean liveView;
    Switch liveViewSwitch;
    boolean lock;
    Switch lockSwitch;
    private String password;
    String root;
    Setting setting;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a "root" string extra; getExtras() returns null when
        // there are no extras, and this line would then throw.
        this.root = getIntent().getExtras().getString("root");
        setContentView(R.layout.edit_setting);
        this.cardView = findViewById(R.id.editSetting);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Window window = getWindow();
        window.setLayout((int) (width * 0.8d), (int) (height * 0.6d));
        this.bodyTracking = findViewById(R.id.bodyTracking);
        // The body tracking switch is only shown here; touches no longer toggle it.
        this.bodyTracking.setClickable(false);
        this.lockSwitch = findViewById(R.id.lock);
        this.liveViewSwitch = findViewById(R.id.liveView);
        this.setting = new Setting(this.root);
        if (this.setting.load()) {
            this.lock = this.setting.isLock();
            this.liveView = this.setting.isLiveView();
        } else {
            this.lock = false;
            this.liveView = true;
        }
        // Both switches are set before the lock listener is attached below, so seeding a saved
        // lock of true does not open SetPassword.
        this.lockSwitch.setChecked(this.lock);
        this.liveViewSwitch.setChecked(this.liveView);
        findViewById(R.id.OkButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switch states reach the Setting only here; cancel finishes without saving them.
                EditSetting.this.setting.setLock(EditSetting.this.lockSwitch.isChecked());
                EditSetting.this.setting.setLiveView(EditSetting.this.liveViewSwitch.isChecked());
                EditSetting.this.setting.save();
                Intent intent = new Intent(EditSetting.this, MainActivity.class);
                // MainActivity starts in a fresh task and the old back stack is dropped.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                EditSetting.this.startActivity(intent);
                EditSetting.this.finish();
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditSetting.this.finish();
            }
        });
        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditSetting.this);
                builder.setTitle(R.string.confirm_reset);
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The whole tree under root, root included, is removed before the Setting
                        // is saved, so the save comes after the wipe.
                        EditSetting.this.deleteRecursive(new File(EditSetting.this.root));
                        EditSetting.this.setting.setTime(1);
                        EditSetting.this.setting.save();
                        Intent intent = new Intent(EditSetting.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        EditSetting.this.startActivity(intent);
                    }
                });
                // The empty listener just lets the dialog close with nothing deleted.
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
        this.lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only switching the lock on opens SetPassword; switching it off just waits
                    // for OK to save the change.
                    Intent i = new Intent(EditSetting.this, SetPassword.class);
                    i.putExtra("setting", EditSetting.this.setting);
                    EditSetting.this.startActivity(i);
                }
            }
        });
    }

    /**
     * Depth-first: every child of a directory is deleted before the directory itself, because
     * File.delete() cannot remove a non-empty directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    protected void onResume() {
        super.onResume();
        // The Setting is reloaded on every resume so values saved while another activity was in
        // front are read back before OK saves, but the switches are not refreshed from it.
        this.setting.load();
    }
}
