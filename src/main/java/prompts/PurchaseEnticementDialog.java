/*
 * Builds an alert telling the viewer the video is outside their subscription, with the video's
 * title above the message when one was given. The state is the title in the arguments bundle and a
 * subject that callers reach through getResultObservable. The order button opens the configured
 * web site and then emits once on that subject.
 */
package prompts;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import common.ErrorReporter;
import config.AppConfig;
import fi.welnevik.R;
import fi.welnevik.domain.Video;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Tells a viewer that their subscription does not include the video. Ordering opens the web
 * shop in the browser (the app sells nothing itself) and emits on the result observable, on which
 * the player closes; cancelling only closes the dialog.
 */
public class PurchaseEnticementDialog extends DialogFragment {

    private static final String TITLE = "title";

    /**
     * A PublishSubject delivers only to current subscribers, so callers must subscribe before the
     * viewer can press order, or the emission is lost.
     */
    private final PublishSubject<Void> result = PublishSubject.create();

    public static PurchaseEnticementDialog newInstance(@Nullable Video video) {
        PurchaseEnticementDialog dialog = new PurchaseEnticementDialog();
        Bundle args = new Bundle();
        // A null video stores a null title, and onCreateDialog then shows the message alone.
        args.putString(TITLE, video != null ? video.getTitle() : null);
        dialog.setArguments(args);
        return dialog;
    }

    public Observable<Void> getResultObservable() {
        return result.asObservable();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = requireArguments().getString(TITLE);
        String message = getString(R.string.error_subscription);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.error_subscription_title)
                .setMessage(title != null ? title + "\n\n" + message : message)
                .setPositiveButton(R.string.purchase_enticement_order, (dialog, which) -> order())
                .setNegativeButton(R.string.general__cancel, null)
                .create();
    }

    private void order() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getConfig().getWebSiteUrl())));
        } catch (ActivityNotFoundException e) {
            // A missing browser is only reported, so the line below still emits and the caller
            // closes the player either way.
            ErrorReporter.report(e);
        }
        result.onNext(null);
    }
}
