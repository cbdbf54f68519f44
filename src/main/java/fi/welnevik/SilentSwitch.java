/*
 * Switch that can change its checked state without notifying its listener. It keeps its own copy
 * of the listener set through setOnCheckedChangeListener, so setSilentChecked can detach the
 * listener, change the state and reattach it.
 */
package fi.welnevik;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SilentSwitch extends Switch {
    private OnCheckedChangeListener listener;

    public SilentSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setSilentChecked(final boolean checked) {
        // Only a listener set through setOnCheckedChangeListener is restored. The detach must come
        // before setChecked, or the listener would fire.
        super.setOnCheckedChangeListener(null);
        super.setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
