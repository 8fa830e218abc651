package com.belvaren.talkingspunya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belvaren.talkingspunya.R;

/**
 * The video button. Unchecked it shows "REC"; checked (recording or replaying) it shows "STOP";
 * the warning shows "STOP" in another colour until reset.
 */
public class CheckButton extends ImageButton {

    private boolean checked;
    private boolean warning;

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateImage();
    }

    /**
     * Active while checked or warning, i.e. while the button shows "STOP".
     */
    public final boolean isActive() {
        return checked || warning;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    public final void showWarning() {
        this.warning = true;
        updateImage();
    }

    /**
     * Clears the warning; the checked state is kept.
     */
    public final void reset() {
        this.warning = false;
        updateImage();
    }

    private void updateImage() {
        if (warning) {
            setImageResource(R.drawable.check_button_warning);
        } else if (checked) {
            setImageResource(R.drawable.check_button_checked);
        } else {
            setImageResource(R.drawable.check_button_normal);
        }
    }
}
