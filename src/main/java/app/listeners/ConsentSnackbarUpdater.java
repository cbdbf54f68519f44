/*
 * A Runnable that updates a consent snackbar and its card views each time it runs, using only the
 * inputs the constructor stores in final fields. When info.e is below 12 it dismisses the snackbar
 * and leaves the views alone. Otherwise it shows the snackbar if state.a_4 is set, passes both
 * cards, the text views, the button, the icon and tick views, info.b and the OTConfiguration to
 * the static a_2.a, and then sets the tick image. Android views may only be changed on the thread
 * that created them, so this must run on that thread.
 */
package app.listeners;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import a.a.a.a.a.j.a_2;
import a.a.a.a.a.j.c_2;

import com.google.android.material.snackbar.Snackbar;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;

import fi.welnevik.R;

public final class ConsentSnackbarUpdater implements Runnable {
    // fields set when instantiated
    public final a_2 state;
    public final c_2 info;
    public final Snackbar snackbar;
    public final CardView cardTop, cardBottom;
    public final TextView titleView;
    public final TextView messageView;
    public final Button actionButton;
    public final ImageView iconView;
    public final ImageView tickView;
    public final OTConfiguration config;

    public ConsentSnackbarUpdater(
            a_2 state,
            c_2 info,
            Snackbar snackbar,
            CardView cardTop,
            CardView cardBottom,
            TextView titleView,
            TextView messageView,
            Button actionButton,
            ImageView iconView,
            ImageView tickView,
            OTConfiguration config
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
        this.config = config;
    }

    @Override
    public final void run() {
        // below 12 only b(3) is called on the snackbar; otherwise the views are restyled and the tick is shown
        if (info.e < 12) {
            snackbar.dismiss();
        } else {
            // Only state.a_4 decides whether show() is called; when it is false the views below
            // are still restyled while the snackbar may stay hidden.
            if (state.a_4) {
                snackbar.show();
            }
            a_2.a(cardTop, cardBottom, titleView, messageView, actionButton, iconView, tickView, info.b, config);
            // This comes after the a_2.a call, so it replaces any image that call put on tickView.
            tickView.setImageResource(R.drawable.ot_notif_tick);
        }
    }
}
