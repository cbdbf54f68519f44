/*
 * Lays out a title above a scrolling column, then fills the column in two stages: one request for
 * the channel list, then one request per channel for its programmes. onViewCreated and reload both
 * start from loadChannels, which empties the column first; the title is set separately whenever
 * showTreeItem is called.
 */
package fi.welnevik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.Channel;
import fi.welnevik.domain.TreeItem;
import fi.welnevik.domain.Video;

import rx.android.schedulers.AndroidSchedulers;

/** The older app's TV guide page: its title from the navigation tree, then each channel with its programmes. */
public class EpgFragment extends PathItemFragment {
    private LinearLayout list;
    private TextView title;

    public static EpgFragment newInstance(String path) {
        EpgFragment fragment = new EpgFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(inflater.getContext());
        root.addView(title);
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
        loadChannels();
    }

    @Override
    protected void reload() {
        super.reload();
        loadChannels();
    }

    @Override
    protected void showTreeItem(@Nullable TreeItem treeItem) {
        // A null tree item clears the title.
        title.setText(treeItem != null ? treeItem.getTitle() : null);
    }

    private void loadChannels() {
        // Emptied first so a reload does not append a second copy of every channel.
        list.removeAllViews();
        showLoading();
        subscriptions.add(ApiWrapper.fetchChannels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showChannels, this::handleError));
    }

    private void showChannels(List<Channel> channels) {
        // Each channel's name and an empty programme column are added in channel order right away,
        // so replies that arrive out of order still land under the right name.
        for (Channel channel : channels) {
            TextView name = new TextView(requireContext());
            name.setText(channel.getTitle());
            list.addView(name);
            LinearLayout programmes = new LinearLayout(requireContext());
            programmes.setOrientation(LinearLayout.VERTICAL);
            list.addView(programmes);
            // The lambda captures this channel's own programme column, so each reply fills only
            // its channel.
            subscriptions.add(ApiWrapper.fetchEpgVideos(channel.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(videos -> showProgrammes(programmes, videos), this::handleError));
        }
        // showContent runs once the names are laid out, before any programme reply; with no
        // channels the column stays empty and content is still shown.
        showContent();
    }

    private void showProgrammes(LinearLayout programmes, List<Video> videos) {
        for (Video video : videos) {
            TextView programme = new TextView(requireContext());
            programme.setText(video.getTitle());
            programmes.addView(programme);
        }
    }
}
