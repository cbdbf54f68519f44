/*
 * Subclasses the Material text input field with no added behaviour, keeping only the constructor
 * used for layout inflation.
 */
package fi.welnevik.legacy.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class EditTextWithCustomError extends TextInputEditText {
    public EditTextWithCustomError(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
