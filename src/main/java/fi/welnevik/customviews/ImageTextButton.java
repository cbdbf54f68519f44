/*
 * Compound button that inflates an image and a text into itself and fills them from styled
 * attributes. It recolors its background whenever its selected state is set: setSelected calls
 * setBackgroundStateColor. That method tints a GradientDrawable background with the selected or
 * normal dark element color. Any other background type is left unchanged.
 */
package fi.welnevik.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import fi.welnevik.R;

import common.ProgressBarStyleable;

public class ImageTextButton extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;
    private View rootView;

    public ImageTextButton(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        // With this view as the root, inflate attaches the layout here and returns this view, so
        // the lookups below search its children.
        rootView = inflate(context, R.layout.image_button, this);
        imageView = rootView.findViewById(R.id.button_image);
        textView = rootView.findViewById(R.id.button_text);
        // Indices follow ProgressBarStyleable.imageTextButtonAttrs: 0 is read as the drawable and
        // 1 as the text.
        TypedArray styledImageTextButton = context.getTheme().obtainStyledAttributes(
            attrs, ProgressBarStyleable.imageTextButtonAttrs, 0, 0);

        try {
            textView.setText(styledImageTextButton.getText(1));
            imageView.setImageDrawable(styledImageTextButton.getDrawable(0));
        } finally {
            styledImageTextButton.recycle();
        }
    }

    private void setBackgroundStateColor(boolean isHighlighted) {
        try {
            // Update the color of the existing background drawable.
            Drawable background = this.getBackground();

            // mutate gives this view its own drawable state, so other views sharing the same
            // background resource keep their color.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background.mutate()).setColor(ContextCompat.getColor(
                    this.getContext(),
                    isHighlighted ? R.color.background_dark_element_color_selected :
                        R.color.background_dark_element_color
                ));
            }
        } catch (Exception e) {
            // A failed color update is only logged, and the background keeps its previous color.
            Log.d("ImageTextButton", "Failed to set background color: " + e.getMessage());
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageResource(int imageRes) {
        imageView.setImageResource(imageRes);
    }

    @Override
    public void setSelected(boolean isHighlighted) {
        // Keeps the framework's selected state and the background color in step.
        super.setSelected(isHighlighted);
        setBackgroundStateColor(isHighlighted);
    }

    /**
     * Takes a string resource id rather than a literal string.
     */
    public void setText(@StringRes int text) {
        textView.setText(text);
    }
}
