// Stand-in for the lock view library, which no registry serves: a working number pad with
// the members that SetPassword and LockScreen call. Each digit pressed is added to the entry
// and reported through input; once the set length is reached the entry is compared with the
// correct password, correct or incorrect is called, and the entry starts again.
package com.nightonke.blurlockview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BlurLockView extends LinearLayout {
    public interface OnPasswordInputListener {
        void correct(String inputPassword);

        void incorrect(String inputPassword);

        void input(String inputPassword);
    }

    private final TextView entryView;
    private final List<Button> buttons = new ArrayList<>();
    private final Button leftButton;
    private final Button rightButton;
    private int passwordLength = 4;
    private String correctPassword = "";
    private String entry = "";
    private OnPasswordInputListener listener;

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        entryView = new TextView(context);
        entryView.setGravity(Gravity.CENTER);
        entryView.setTextSize(28);
        addView(entryView);
        leftButton = new Button(context);
        leftButton.setText("Clear");
        leftButton.setOnClickListener(v -> setEntry(""));
        rightButton = new Button(context);
        rightButton.setText("Delete");
        rightButton.setOnClickListener(v -> setEntry(entry.isEmpty() ? "" : entry.substring(0, entry.length() - 1)));
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", null, "0", null};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                addView(row);
            }
            Button key = keys[i] == null ? (i == 9 ? leftButton : rightButton) : digitButton(context, keys[i]);
            buttons.add(key);
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private Button digitButton(Context context, final String digit) {
        Button button = new Button(context);
        button.setText(digit);
        button.setOnClickListener(v -> press(digit));
        return button;
    }

    private void press(String digit) {
        setEntry(entry + digit);
        if (listener != null) {
            listener.input(entry);
        }
        if (entry.length() >= passwordLength) {
            String typed = entry;
            setEntry("");
            if (listener != null) {
                if (typed.equals(correctPassword)) {
                    listener.correct(typed);
                } else {
                    listener.incorrect(typed);
                }
            }
        }
    }

    private void setEntry(String entry) {
        this.entry = entry;
        entryView.setText(new String(new char[entry.length()]).replace('\0', '*'));
    }

    public void setTypeface(Typeface typeface) {
        entryView.setTypeface(typeface);
        for (Button button : buttons) {
            button.setTypeface(typeface);
        }
    }

    /** The number pad is the only kind this stand-in has. */
    public void setType(Password type, boolean animate) {
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
    }

    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.listener = listener;
    }
}
