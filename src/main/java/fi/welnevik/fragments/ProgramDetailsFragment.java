/*
 * Fills one vertical list from two independent requests fired by reload: the program's category
 * for its title and description, and a page of its videos as episode buttons. The replies may
 * arrive in either order, so each insert picks its index from what is already in the list, keeping
 * the texts on top and the opened episode first among the buttons. newInstance is
 * newInstanceWithAsset with an asset id of -1.
 */
package fi.welnevik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import fi.welnevik.analytics.AnalyticsUtil;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.Video;
import fi.welnevik.domain.VideoPaging;
import fi.welnevik.util.UriScheme;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The older app's program page: the program's title and description and its episodes, each of which plays when
 * tapped; opened for one of its episodes, that episode heads the list.
 */
public class ProgramDetailsFragment extends BaseFragment {
    private static final String ARG_PROGRAM_ID = "program_id";
    private static final String ARG_ASSET_ID = "asset_id";
    private static final String ARG_ANALYTICS_DATA = "analytics_data";
    private static final int EPISODES = 20;

    private LinearLayout list;

    public static ProgramDetailsFragment newInstance(long programId, @Nullable Map<AnalyticsUtil.AnalyticsDataKey, Object> data) {
        return newInstanceWithAsset(programId, -1, data);
    }

    public static ProgramDetailsFragment newInstanceWithAsset(long programId, long assetId,
                                                              @Nullable Map<AnalyticsUtil.AnalyticsDataKey, Object> data) {
        ProgramDetailsFragment fragment = new ProgramDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PROGRAM_ID, programId);
        args.putLong(ARG_ASSET_ID, assetId);
        // Copied into a HashMap, which is Serializable, so any Map implementation can go into the
        // bundle; with no data the key is left out.
        if (data != null) {
            args.putSerializable(ARG_ANALYTICS_DATA, (Serializable) new HashMap<>(data));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    @Override
    protected void reload() {
        super.reload();
        // Emptied before both requests so a reload starts from a bare list.
        list.removeAllViews();
        long programId = requireArguments().getLong(ARG_PROGRAM_ID);
        subscriptions.add(ApiWrapper.fetchCategory(programId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProgram, this::handleError));
        subscriptions.add(ApiWrapper.fetchVideoPageForCategory(programId, EPISODES, 0, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showEpisodes, this::handleError));
    }

    private void showProgram(Category program) {
        // The title goes to index 0 and the description right after it at 1, above any episode
        // buttons already added.
        addText(program.getTitle(), 0);
        addText(program.getDescription(), 1);
        // Content is shown when the program texts arrive, whether or not the episodes have.
        showContent();
    }

    private void showEpisodes(VideoPaging paging) {
        long assetId = requireArguments().getLong(ARG_ASSET_ID);
        for (Video video : paging.getResult()) {
            Button episode = new Button(requireContext());
            episode.setText(video.getTitle());
            episode.setOnClickListener(v -> UriScheme.playVideoAsset(requireActivity(), video.getId()));
            // Program texts first: the list is [title, description], so the opened episode goes to
            // index 2, above the other buttons. Episodes first: child 0 is a Button, so it goes to
            // index 0, and the later texts go to 0 and 1 above it. If it is the first video, the
            // list is empty and min(2, 0) gives 0.
            if (video.getId() == assetId) {
                list.addView(episode, list.getChildAt(0) instanceof Button ? 0 : Math.min(2, list.getChildCount()));
            } else {
                list.addView(episode);
            }
        }
    }

    private void addText(String text, int index) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        list.addView(view, Math.min(index, list.getChildCount()));
    }
}
