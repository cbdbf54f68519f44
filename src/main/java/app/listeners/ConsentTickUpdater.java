/*
 * A Runnable that updates a consent snackbar each time it runs, using only the inputs the
 * constructor stores in final fields. When info.e is below 12 it only dismisses the snackbar.
 * Otherwise it shows the snackbar if state.a_4 is set, passes the cards, the text views, the
 * button, the icon and tick views and info.b to the static b_2.c, sets the tick image, and then
 * passes info and the icon view to b_2.a. Unlike ConsentSnackbarUpdater, it takes no
 * OTConfiguration.
 */
package app.listeners;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import a.a.a.a.a.j.b_2;
import a.a.a.a.a.j.c_2;

import com.google.android.material.snackbar.Snackbar;

import fi.welnevik.R;

public final class ConsentTickUpdater implements Runnable {
    // fields set when instantiated
    public final b_2 state;
    public final c_2 info;
    public final Snackbar snackbar;
    public final CardView cardTop, cardBottom;
    public final TextView titleView;
    public final TextView messageView;
    public final Button actionButton;
    public final ImageView iconView;
    public final ImageView tickView;

    public ConsentTickUpdater(
            b_2 state,
            c_2 info,
            Snackbar snackbar,
            CardView cardTop,
            CardView cardBottom,
            TextView titleView,
            TextView messageView,
            Button actionButton,
            ImageView iconView,
            ImageView tickView
    ) {
        this.state = state;
        this.info = info;
        this.snackbar = snackbar;
        this.cardTop = cardTop;
        this.cardBottom = cardBottom;
        this.titleView = titleView;
        this.messageView = messageView;
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.tickView = tickView;
    }

    @Override
    public final void run() {
        // below 12 only b(3) is called on the snackbar; otherwise the views are updated and the tick is shown
        if (info.e < 12) {
            snackbar.dismiss();
        } else {
            // Only this flag decides whether show() is called; when it is false the view updates
            // below still run.
            if (state.a_4) {
                snackbar.show();
            }
            b_2.c(cardTop, cardBottom, titleView, messageView, actionButton, iconView, tickView, info.b);
            // This runs after b_2.c, so the tick image replaces anything that call set on
            // tickView.
            tickView.setImageResource(R.drawable.ot_notif_tick);
            // This is the last step and runs after the tick is set; it receives the whole info
            // object and the icon view only.
            b_2.a(info, iconView);
        }
    }
}
