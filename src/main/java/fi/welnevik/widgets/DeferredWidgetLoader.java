package fi.welnevik.widgets;

import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import fi.welnevik.PageTheme;
import fi.welnevik.R;
import fi.welnevik.adapters.RecommendationsAdapter;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.CuratedContent;
import fi.welnevik.domain.CuratedItem;
import fi.welnevik.domain.DeferredPaging;
import fi.welnevik.domain.Video;
import fi.welnevik.util.UriScheme;

import common.ErrorReporter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Fills a widget whose items come from its data source rather than with the page: loads them and
 * shows them in the widget's list (or, for a hero, its first item). The widget's "show all" opens
 * the whole list as a grid.
 */
public final class DeferredWidgetLoader {
    private static final String TAG = "DeferredWidgetLoader";
    private static final int PAGE_SIZE = 20;

    private DeferredWidgetLoader() {
    }

    /**
     * A live list keeps only broadcasts that are on air or still to come. Without refresh, a widget
     * that already shows items is left as it is. processor, when given, turns the loaded list into
     * the shown one (a theme stripe takes its own part of it). A widget that gets nothing is hidden.
     */
    public static void load(FragmentActivity activity, View widget, CuratedContent content,
            @Nullable String pageTitle, boolean live, boolean refresh,
            @Nullable Func1<List, List> processor) {
        RecyclerView recycler = widget.findViewById(R.id.recycler);
        if (!refresh && recycler != null && recycler.getAdapter() != null
                && recycler.getAdapter().getItemCount() > 0) {
            return;
        }
        if (content.dataSource == null || content.dataSource.dataUrl == null) {
            widget.setVisibility(View.GONE);
            return;
        }

        View showAll = widget.findViewById(R.id.show_all);
        if (showAll != null) {
            showAll.setOnClickListener(v -> UriScheme.showDeferredGrid(activity, content, pageTitle,
                    content.theme != null && content.theme.isNews(), null));
        }

        // A reload replaces the one still running for this widget.
        Object running = widget.getTag(R.id.subscriptions);
        if (running instanceof Subscription) {
            ((Subscription) running).unsubscribe();
        }
        Subscription subscription = ApiWrapper.fetchDeferredPaging(content.dataSource.dataUrl, PAGE_SIZE, 0, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paging -> show(activity, widget, live ? onAirOrAhead(paging) : paging.getResult(), processor),
                        e -> onLoadError(widget, e));
        widget.setTag(R.id.subscriptions, subscription);
    }

    private static List<CuratedItem> onAirOrAhead(DeferredPaging paging) {
        List<CuratedItem> items = new ArrayList<>();
        for (CuratedItem item : paging.getResult()) {
            Video video = item.getVideo();
            if (video == null || video.getLiveBroadcastTime() == null
                    || video.isBroadcastingNow() || video.getLiveBroadcastTime().isAfterNow()) {
                items.add(item);
            }
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private static void show(FragmentActivity activity, View widget, List<CuratedItem> loaded,
            @Nullable Func1<List, List> processor) {
        List<CuratedItem> items = processor != null ? processor.call(loaded) : loaded;
        if (items == null || items.isEmpty()) {
            widget.setVisibility(View.GONE);
            return;
        }
        widget.setVisibility(View.VISIBLE);
        RecyclerView recycler = widget.findViewById(R.id.recycler);
        if (recycler != null && recycler.getAdapter() instanceof RecommendationsAdapter) {
            ((RecommendationsAdapter) recycler.getAdapter()).setItems(items);
        } else if (widget.getTag(R.id.highlight_video_supported_tag) != null) {
            WidgetsKt.bindHeroItem(widget, items.get(0), activity, PageTheme.DEFAULT);
        }
    }

    private static void onLoadError(View widget, Throwable e) {
        Log.e(TAG, "Deferred widget loading error", e);
        ErrorReporter.report(e);
        widget.setVisibility(View.GONE);
    }
}
