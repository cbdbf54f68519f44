/*
 * Switch whose checked state can be changed in code without firing its change listener.
 */
package fi.welnevik.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SilentSwitchCompat extends SwitchCompat {
    /**
     * Kept so that setSilentChecked can restore the listener after detaching it.
     */
    private OnCheckedChangeListener checkedChangeListener = null;

    public SilentSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;

        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    // Changes the checked state without notifying the listener.
    public void setSilentChecked(boolean checked) {
        // Detaching first means the state change notifies nobody; the stored listener, possibly
        // null, is reattached afterwards.
        super.setOnCheckedChangeListener(null);

        super.setChecked(checked);

        super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
