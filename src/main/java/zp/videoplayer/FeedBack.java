/*
 * Collects feedback text in a dialog-sized window and passes it to a mail app. OK copies the typed
 * text into a send intent with a fixed subject and recipient, opens a chooser, and finishes;
 * cancel only finishes.
 */
package zp.videoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class FeedBack extends AppCompatActivity {
    String details;
    EditText editText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Window window = getWindow();
        window.setLayout((int) (width * 0.8d), (int) (height * 0.6d));
        this.editText = findViewById(R.id.editText);
        findViewById(R.id.OkButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read at click time, so whatever is in the field when OK is pressed
                // is sent; an empty field sends an empty body.
                FeedBack.this.details = FeedBack.this.editText.getText().toString();
                Intent i = new Intent(Intent.ACTION_SEND);
                // The chooser lists only apps whose send filters accept this MIME type.
                i.setType("message/html");
                i.putExtra(Intent.EXTRA_SUBJECT, "ZP Video Player");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                i.putExtra(Intent.EXTRA_TEXT, FeedBack.this.details);
                FeedBack.this.startActivity(Intent.createChooser(i, "Send Mail :"));
                // The activity finishes right after the chooser opens, so leaving the mail app
                // does not return here.
                FeedBack.this.finish();
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FeedBack.this.finish();
            }
        });
    }
}
