/*
 * Shows a mixed list of channel entries and native ad rows in a RecyclerView. Each channel row
 * shows a name and a stream count, and a click launches the player. The constructor can sort the
 * given list by name, using a stored setting. filter narrows the list on a worker thread and then
 * swaps the result into items on the UI thread, while allItems keeps the full list.
 * onBindViewHolder picks a row kind through getItemViewType, fills counts either directly or
 * through the two AsyncTask classes, and gives focus back to the last clicked row.
 */
package app.ui.list;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.stalkertvlatinosmarter.stalkertvlatinosmarteriptvbox.R;

import app.iptv.core.common.player.PlayerLauncher;
import app.iptv.core.common.player.PlayerSettings;
import app.iptv.core.data.local.SettingsPrefs;
import app.iptv.core.data.local.StreamCounter;
import app.iptv.core.data.local.StreamRepository;
import app.iptv.core.ui.storage.playlist.UserPlaylist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows live in one List<Object> holding either ChannelItem or NativeAd objects; view type 1 marks
 * an ad and 0 marks everything else.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean active;
    /**
     * The list being shown now: getItemCount, getItemViewType and binding all read it, and filter
     * replaces it on the UI thread.
     */
    public List<Object> items;
    public Context context;
    public StreamRepository streamRepository;
    public StreamCounter streamCounter;
    /**
     * Set during binding in m3u mode, from the count of the entry whose id is "0".
     */
    public int liveCount;
    public AsyncTask currentTask;
    /**
     * previousQueryLength and queryLength both end up holding the length of the last applied
     * query; filter compares against the first, and binding gives focus back only when the second
     * is 0.
     */
    public int previousQueryLength;
    public int queryLength;
    public String radioMode;
    /**
     * Adapter position of the last clicked row; it starts at 0, so the first row is the one that
     * gets focus back before any click.
     */
    public int focusedPosition;
    public List<Object> allItems;
    public List<Object> filteredItems;
    /**
     * Starts empty, so the first non-empty query always contains it and searches the current
     * items.
     */
    public String previousQuery;
    /**
     * Counts filter calls; each call keeps its own number and its result is applied only if that
     * number is still the latest.
     */
    public int filterCount;


    /**
     * items and allItems refer to the caller's list itself, so the sorting below also reorders
     * that list; filteredItems is copied before sorting and so keeps the given order.
     */
    public ChannelListAdapter(List<Object> items, Context context, String radioMode) {
        this.active = true;
        this.liveCount = 0;
        this.currentTask = null;
        this.focusedPosition = 0;
        this.radioMode = "";
        this.previousQuery = "";
        this.filteredItems = new ArrayList();
        this.filteredItems.addAll(items);
        // unfiltered list
        this.allItems = items;
        this.items = items;
        this.radioMode = radioMode;
        this.context = context;
        streamRepository = new StreamRepository(context);
        streamCounter = new StreamCounter(context);
        // Sort order "1" sorts by name ascending and "2" sorts descending; any other value leaves
        // the order as given.
        String sort = SettingsPrefs.getSortOrder(context);
        if (sort.equals("1")) {
            Collections.sort(items, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    try {
                        ChannelItem i1 = (ChannelItem) o1;
                        ChannelItem i2 = (ChannelItem) o2;

                        // A failed cast on an ad row, or a NullPointerException from a null name,
                        // falls through to compareUnnamed.
                        return i1.getName().compareTo(i2.getName());

                    } catch (Exception e) {
                        return compareUnnamed(o1, o2);
                    }
                }
            });
        }
        if (sort.equals("2")) {
            Collections.sort(items, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    try {
                        ChannelItem i1 = (ChannelItem) o1;
                        ChannelItem i2 = (ChannelItem) o2;

                        // The names are swapped for descending order, but the fallback is not, so
                        // ads and unnamed entries stay last here too.
                        return i2.getName().compareTo(i1.getName());

                    } catch (Exception e) {
                        return compareUnnamed(o1, o2);
                    }
                }
            });
        }
    }

    /** Ads and unnamed channels sort after the named ones, in their own order. */
    static int compareUnnamed(Object o1, Object o2) {
        // Boolean.compare orders false before true, so a named channel (false) against an ad
        // (true) gives -1; two rows of the same kind give 0 and, because Collections.sort is
        // stable, keep their order.
        return Boolean.compare(!(o1 instanceof ChannelItem) || ((ChannelItem) o1).getName() == null,
                !(o2 instanceof ChannelItem) || ((ChannelItem) o2).getName() == null);
    }


    /**
     * Matching is a case-insensitive substring test on the name, so for a non-empty query only
     * ChannelItem rows with a name can appear in the result.
     */
    public void filter(final String query, final TextView txtError) {
        // Only the newest filter's result is shown.
        final int filterNumber = ++filterCount;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Kept to this thread, as filters may overlap.
                final List<Object> filteredItems = new ArrayList<>();
                final int queryLength = query.length();

                if (TextUtils.isEmpty(query)) {
                    filteredItems.addAll(allItems);
                } else {
                    // A query that holds the last one searches only the current results, so "sp"
                    // then "spo" scans just the "sp" matches. Any other query, or an empty current
                    // list, starts again from allItems, since other channels could match.
                    List<Object> items = ChannelListAdapter.this.items;
                    // previousQuery and previousQueryLength are written only on the UI thread once
                    // a result is applied, so a filter that starts before the previous one has
                    // finished compares against the older query; for example, after "sp" is
                    // applied, "s" is shorter and goes back to allItems.
                    if ((items != null && items.size() == 0) || previousQueryLength > queryLength
                            || !query.toLowerCase().contains(previousQuery.toLowerCase())) {
                        items = allItems;
                    }
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {

                            try {
                                // Ads fail the cast and unnamed items throw on getName; both are
                                // skipped by the empty catch.
                                ChannelItem item = (ChannelItem) items.get(i);
                                if (item.getName().toLowerCase().contains(query.toLowerCase()))
                                    filteredItems.add(item);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Run this code in main thread
                ((Activity) context).runOnUiThread(new Runnable() {
                    // context must be an Activity, or the cast throws on the worker thread and
                    // nothing is applied.
                    @Override
                    public void run() {
                        // A newer call has raised filterCount, so this stale result is dropped
                        // without touching items or the query fields.
                        if (filterNumber != filterCount)
                            return;
                        // An empty query brings back the full list; any other query shows its
                        // result, even an empty one.
                        if (TextUtils.isEmpty(query)) {
                            items = allItems;
                        } else if (!filteredItems.isEmpty()) {
                            items = filteredItems;
                        } else if (filteredItems.isEmpty()) {
                            items = filteredItems;
                        }
                        // The error view is shown when the applied list is empty, for example when
                        // no name contains the query.
                        if (items != null && items.size() == 0) {
                            txtError.setVisibility(View.VISIBLE);
                        }
                        // These are recorded only for results that are applied, so the next call
                        // narrows from the query actually on screen.
                        previousQueryLength = queryLength;
                        ChannelListAdapter.this.queryLength = queryLength;
                        previousQuery = query;
                        // A full refresh, since the list object itself may have been replaced.
                        notifyDataSetChanged();
                    }
                });
            }
        });
        thread.start();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the ad layout and an AdViewHolder; any other type gets the channel layout.
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_trailer, parent, false);

            ImageView otherPlayer = view.findViewById(R.id.iv_external_player);
            // When the stored language is "Arabic", compared ignoring case, the external player
            // icon uses a different drawable.
            if (SettingsPrefs.getLanguage(context).equalsIgnoreCase("Arabic")) {
                otherPlayer.setImageResource(R.drawable.list_longpressed_holo);
            }
            return new ChannelViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_epg_source_layout, parent, false);
            return new AdViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,

                                 @SuppressLint("RecyclerView") final int position) {
        // Any exception here, such as a failed cast or a null id, is printed and leaves the row as
        // it was last set.
        try {

            if (getItemViewType(position) != 1) {
                final ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
                final ChannelItem channelItem = (ChannelItem) items.get(position);
                String name = channelItem.getName();
                String id = channelItem.getId();
                int count = channelItem.getCount();
                // The title is set only for a non-empty name; otherwise the layout's own text
                // stays.
                if (name != null && !name.equals("") && !name.isEmpty())
                    channelViewHolder.getTitleView().setText(name);
                if (SettingsPrefs.getPlayerType(context).equals("m3u")) {
                    // In m3u mode, id "-1" counts streams in the background and every other id
                    // shows the item's stored count.
                    if (id.equals("-1")) {
                        loadStreamCount(channelViewHolder);
                    } else
                        channelViewHolder.getCountView().setText(String.valueOf(count));
                    if (id.equals("0")) {
                        liveCount = count;
                    }
                } else {
                    // Outside m3u mode, ids "-1" and "-6" load their counts through AsyncTasks and
                    // other ids show the stored count.
                    if (id.equals("-1")) {
                        loadStreamCount(channelViewHolder);
                    } else if (id.equalsIgnoreCase("-6")) {
                        loadTotalCount(channelViewHolder);
                    } else
                        channelViewHolder.getCountView().setText(String.valueOf(count));
                    // Id "0" then overwrites its count with a query made on the UI thread: the
                    // radio_streams table when radioMode is "true", live otherwise; both 0 and -1
                    // show as "0".
                    if (id.equals("0")) {
                        int numberOfEntries;
                        if (radioMode.equalsIgnoreCase("true")) {
                            numberOfEntries = streamRepository.getStreamCount("radio_streams");
                        } else {
                            numberOfEntries = streamRepository.getStreamCount("live");
                        }
                        if (numberOfEntries != 0 && numberOfEntries != -1)
                            channelViewHolder.getCountView().setText(String.valueOf(numberOfEntries));
                        else
                            channelViewHolder.getCountView().setText("0");
                    }
                }
                UserPlaylist userPlaylist = new UserPlaylist(context);
                // Give focus back to the last clicked channel when no search is active
                if (userPlaylist.getName().equals(PlayerSettings.defaultPlaylist)) {
                    if (queryLength == 0) {
                        if (!PlayerSettings.autoPlay) {
                            if (position == focusedPosition) {

                                channelViewHolder.getPlayerLayout().requestFocus();
                                animateScaleX(1.05f, channelViewHolder.getPlayerLayout());
                                animateScaleY(1.05f, channelViewHolder.getPlayerLayout());


                            }
                        }
                    }
                }
                channelViewHolder.getPlayerLayout().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, so the stored position tracks
                        // the row's current place rather than the position it was bound at.
                        focusedPosition = channelViewHolder.getAdapterPosition();
                        if (radioMode.equalsIgnoreCase("true")) {
                            // Radio mode launches with type "radio" and other modes with "live",
                            // passing the id and name captured when the row was bound.
                            PlayerLauncher.launch(context, "Built-in Player ( Default )", -1, "radio", 0, "", "", "", id, "", name);
                        } else {
                            PlayerLauncher.launch(context, "Built-in Player ( Default )", -1, "live", 0, "", "", "", id, "", name);

                        }
                    }
                });
                // A new listener is set on each bind; it scales the row when focus changes.
                channelViewHolder.getPlayerLayout().setOnFocusChangeListener(new FocusScaleListener(channelViewHolder.getPlayerLayout()));


            } else {

                AdViewHolder adViewHolder = (AdViewHolder) holder;
                NativeAd nativeAd = (NativeAd) items.get(position);
                // Ad rows take their text from the NativeAd; the call-to-action view is made
                // INVISIBLE, keeping its space, when the ad has none.
                adViewHolder.getTitleView().setText(nativeAd.getAdvertiserName());
                adViewHolder.getSocialContextView().setText(nativeAd.getAdSocialContext());
                adViewHolder.getCallToActionView().setText(nativeAd.getAdCallToAction());
                adViewHolder.getCallToActionView().setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adViewHolder.getCallToActionView());
                clickableViews.add(adViewHolder.getIconView());
                // Only the call-to-action and icon views are registered as clickable; the icon and
                // media views are passed as the ad's icon and media.
                nativeAd.registerViewForInteraction(adViewHolder.getIconView(), adViewHolder.getMediaView(), clickableViews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates scaleX from its current value to the given value over 150 ms; used with
     * animateScaleY to give focus back during binding.
     */
    public final void animateScaleX(float scale, RelativeLayout layout) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(layout, "scaleX", scale);
        animatorX.setDuration(150);
        animatorX.start();
    }

    public final void animateScaleY(float scale, RelativeLayout layout) {
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(layout, "scaleY", scale);
        animatorY.setDuration(150);
        animatorY.start();
    }


    @Override
    public int getItemCount() {
        // A null list reports no rows.
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NativeAd) {
            return 1;
        } else {
            return 0;
        }
    }

    public final void loadStreamCount(final ChannelViewHolder holder) {
        // Uses the shared thread pool, so the counts for several rows can load in parallel instead
        // of waiting in the serial queue.
        new StreamCountTask(holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
    }

    public final void loadTotalCount(final ChannelViewHolder holder) {
        new TotalCountTask(holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
    }

    /**
     * Does nothing for a null ProgressBar.
     */
    public void hideProgress(ProgressBar progressBar) {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Scales the given view to 1.05 on focus gain and back to 1 on focus loss, each over 150 ms.
     */
    public class FocusScaleListener implements View.OnFocusChangeListener {
        public final View view;

        public FocusScaleListener(View view) {
            this.view = view;
        }

        public final void animateScaleX(float scale) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", scale);
            animatorX.setDuration(150);
            animatorX.start();
        }

        public final void animateScaleY(float scale) {
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", scale);
            animatorY.setDuration(150);
            animatorY.start();
        }

        public final void animateAlpha(boolean hasFocus) {
            if (hasFocus) {
                // When called with true, animates the alpha to 0.6.
                float alpha = hasFocus ? 0.6f : 0.5f;
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", alpha);
                animatorAlpha.setDuration(150);
                animatorAlpha.start();
            }
        }

        @SuppressLint("ResourceType")
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                animateScaleX(1.05f);
                animateScaleY(1.05f);
            } else if (!hasFocus) {
                animateScaleX(1f);
                animateScaleY(1f);
                animateAlpha(false);
            }
        }
    }

    /**
     * The count view is hidden in onPreExecute and shown again with the result in onPostExecute;
     * both run on the UI thread, and only the count runs in the background.
     */
    @SuppressLint("StaticFieldLeak")
    public class StreamCountTask extends AsyncTask<ChannelViewHolder, Void, Integer> {

        public ChannelViewHolder holder;

        public StreamCountTask(ChannelViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            holder.getCountView().setVisibility(View.GONE);
        }

        @Override
        public Integer doInBackground(ChannelViewHolder... channelViewHolders) {
            try {
                // m3u mode counts through the repository; other modes use the counter with the
                // stored timeout, for radio or live streams according to radioMode.
                if (SettingsPrefs.getPlayerType(context).equals("m3u")) {
                    return streamRepository.countLiveStreams("live");
                } else {
                    if (radioMode.equals("true")) {
                        return streamCounter.countStreams("radio_streams", SettingsPrefs.getTimeout(context));
                    } else {
                        return streamCounter.countStreams("live", SettingsPrefs.getTimeout(context));
                    }
                }
            } catch (Exception ignored) {
                // Any failure counts as 0, which then shows as "0".
                return 0;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Both 0 and -1 show as "0"; any other value is shown as it is.
            if (result != 0 && result != -1) {
                holder.getCountView().setText(String.valueOf(result));
            } else
                holder.getCountView().setText("0");

            holder.getCountView().setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class TotalCountTask extends AsyncTask<ChannelViewHolder, Void, Integer> {

        public ChannelViewHolder holder;

        public TotalCountTask(ChannelViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            holder.getCountView().setVisibility(View.GONE);
        }

        @Override
        public Integer doInBackground(ChannelViewHolder... channelViewHolders) {
            try {
                if (radioMode.equals("true")) {
                    // Radio mode skips the query, so the row shows "0".
                    return 0;
                }
                return streamRepository.countAllStreams();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != 0 && result != -1) {
                holder.getCountView().setText(String.valueOf(result));
            } else
                holder.getCountView().setText("0");

            holder.getCountView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one channel row; the view lookups happen once here, and the getters below expose only
     * the title, the count and the player layout.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ProgressBar loader;
        public ImageView externalPlayerIcon;
        public RelativeLayout playerLayout;
        public RelativeLayout testLayout;
        public RelativeLayout channelLayout;
        public TextView countView;

        public ChannelViewHolder(@NonNull View channelView) {
            super(channelView);

            titleView = channelView.findViewById(R.id.tv_move_to_prev_cat);
            loader = channelView.findViewById(R.id.pb_loader_terminated);
            playerLayout = channelView.findViewById(R.id.rl_nst_player_sky_layout_4);
            testLayout = channelView.findViewById(R.id.testing);
            channelLayout = channelView.findViewById(R.id.rl_left_channel);
            countView = channelView.findViewById(R.id.tv_streamOptions);
            externalPlayerIcon = channelView.findViewById(R.id.iv_external_player);

            // Marked as not recyclable, so RecyclerView keeps this holder out of its pool of
            // reusable holders.
            setIsRecyclable(false);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getCountView() {
            return countView;
        }

        public RelativeLayout getPlayerLayout() {
            return playerLayout;
        }

    }

}
