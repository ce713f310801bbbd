/*
 * Tests ChannelListAdapter directly by binding hand-made ChannelItem and NativeAd lists in a bare
 * RecyclerView. show() sends the adapter's AsyncTask count work into countTasks instead of running
 * it, so a row can be checked before its count arrives, and counts() then runs all the queued
 * tasks.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.stalkertvlatinosmarter.stalkertvlatinosmarteriptvbox.R;

import app.iptv.core.data.local.StreamCounter;
import app.iptv.core.data.local.StreamRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ChannelListAdapterTest {
    Context context = RuntimeEnvironment.getApplication();
    List<Runnable> countTasks = new ArrayList<>();

    void set(String key, String value) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Binds the items in a RecyclerView; count tasks wait in countTasks. */
    RecyclerView show(String radioMode, Object... items) {
        // This must run before the adapter is created, so that count tasks started during binding
        // are queued instead of executed.
        ShadowPausedAsyncTask.overrideExecutor(countTasks::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ChannelListAdapter(new ArrayList<>(List.of(items)), activity, radioMode));
        activity.setContentView(list);
        shadowOf(activity.getMainLooper()).idle();
        return list;
    }

    /** Each row as "name count", once the count tasks have run. */
    List<String> counts(RecyclerView list) {
        // The tasks run here on the test thread, and idling the main looper then delivers the
        // results they posted.
        countTasks.forEach(Runnable::run);
        shadowOf(list.getContext().getMainLooper()).idle();
        return ChannelListActivityTest.rows(list);
    }

    void storeStreams() {
        ChannelListActivityTest.store(context, "live", "5", "News", 2);
        ChannelListActivityTest.store(context, "radio_streams", "9", "Jazz", 1);
    }

    @Test
    public void apiModeCountsSpecialCategoriesFromTheDatabase() {
        storeStreams();
        // Ids -1, -6 and 0 are recounted in api mode, replacing the stored 7. The database holds 2
        // live streams and 1 radio stream, so -1 and 0 get the live count 2 and -6 gets the count
        // of all streams, 3. Category 5 keeps its stored 7.
        RecyclerView list = show("false", new ChannelItem("-1", "All", 7), new ChannelItem("-6", "Every", 7),
                new ChannelItem("0", "Live", 7), new ChannelItem("5", "News", 7));
        // A special row's stream options view is hidden before its count task has run; after
        // counts(), the second row's options are visible.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_streamOptions).getVisibility());
        assertEquals(List.of("All 2", "Every 3", "Live 2", "News 7"), counts(list));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_streamOptions).getVisibility());
    }

    @Test
    public void radioModeCountsRadioStreamsAndHasNoOverallTotal() {
        storeStreams();
        RecyclerView list = show("true", new ChannelItem("-1", "All", 7), new ChannelItem("-6", "Every", 7),
                new ChannelItem("0", "Radio", 7));
        // In radio mode, -1 and 0 count radio streams (1), and -6 shows 0 instead of the total of
        // all streams.
        assertEquals(List.of("All 1", "Every 0", "Radio 1"), counts(list));
    }

    @Test
    public void m3uModeCountsLiveStreamsAndKeepsStoredCounts() {
        storeStreams();
        set("player_type", "m3u");
        // With player_type set to m3u, only -1 is recounted, from live streams (2), even though
        // the mode is radio. Rows 0 and -6 keep their stored 4 and 5, and the 0 row's count is
        // also kept in liveCount.
        RecyclerView list = show("true", new ChannelItem("-1", "All", 7), new ChannelItem("0", "Live", 4),
                new ChannelItem("-6", "Every", 5));
        assertEquals(List.of("All 2", "Live 4", "Every 5"), counts(list));
        assertEquals(4, ((ChannelListAdapter) list.getAdapter()).liveCount);
    }

    @Test
    public void failedCountsShowZero() {
        // With the streams table dropped, every count fails, and the rows show 0 rather than the
        // stored 7.
        try (StreamRepository repository = new StreamRepository(context)) {
            repository.getWritableDatabase().execSQL("DROP TABLE streams");
        }
        RecyclerView list = show("false", new ChannelItem("-1", "All", 7), new ChannelItem("-6", "Every", 7),
                new ChannelItem("0", "Live", 7));
        assertEquals(List.of("All 0", "Every 0", "Live 0"), counts(list));
    }

    @Test
    public void countStreamsAnswersMinusOnePastItsTimeout() {
        ChannelListActivityTest.store(context, "live", "5", "News", 2);
        StreamCounter counter = new StreamCounter(context);
        try (StreamRepository repository = new StreamRepository(context)) {
            // A write transaction elsewhere keeps the count waiting.
            repository.getWritableDatabase().beginTransaction();
            long start = System.currentTimeMillis();
            assertEquals(-1, counter.countStreams("live", 1));
            assertTrue(System.currentTimeMillis() - start < 2000);
            repository.getWritableDatabase().endTransaction();
        }
        assertEquals(2, counter.countStreams("live", 1));
    }

    @Test
    public void sortOrderOneSortsAToZTwoZToAAndOtherValuesKeepTheOrder() {
        String[][] orders = {{"1", "Alpha,Beta,Gamma"}, {"2", "Gamma,Beta,Alpha"}, {"3", "Beta,Gamma,Alpha"}};
        for (String[] order : orders) {
            set("sort_order", order[0]);
            RecyclerView list = show("false", new ChannelItem("1", "Beta", 1), new ChannelItem("2", "Gamma", 1),
                    new ChannelItem("3", "Alpha", 1));
            assertEquals(order[0], order[1], String.join(",", counts(list)).replace(" 1", ""));
        }
        // Ads and unnamed channels go last.
        Object a = new ChannelItem("3", "A", 1), b = new ChannelItem("1", "B", 1), unnamed = new ChannelItem("4", null, 1), ad = new NativeAd("", "", "");
        set("sort_order", "1");
        // items is read without binding, which shows the sorting happens in the constructor. With
        // order 1, named items come first from A to Z, then the ad, then the unnamed item.
        assertEquals(List.of(a, b, ad, unnamed), new ChannelListAdapter(new ArrayList<>(List.of(ad, a, unnamed, b)), context, "false").items);
    }

    @Test
    public void onlyTheNewestOfOverlappingFiltersIsShown() throws Exception {
        // Holds back the first filter's thread.
        ChannelItem news = new ChannelItem("1", "News", 1) {
            @Override
            public String getName() {
                LockSupport.parkNanos(Looper.getMainLooper().isCurrentThread() ? 0 : 300_000_000);
                return name;
            }
        };
        RecyclerView list = show("false", news, new ChannelItem("2", "Sports", 1));
        ((ChannelListAdapter) list.getAdapter()).filter("s", null);
        ((ChannelListAdapter) list.getAdapter()).filter("", null);
        // 600 ms covers both filters, including the first one's delay, and the rows must match the
        // newer, empty query.
        Thread.sleep(600);
        assertEquals(List.of("News 1", "Sports 1"), counts(list));
    }

    @Test
    public void adRowsShowTheAdAndHideAMissingCallToAction() {
        // The second ad has no call to action, so its button is made INVISIBLE, keeping its space,
        // rather than GONE.
        RecyclerView list = show("false", new NativeAd("Shop", "10 friends", "Buy"), new NativeAd("Bank", "", null));
        AdViewHolder first = (AdViewHolder) list.findViewHolderForAdapterPosition(0);
        AdViewHolder second = (AdViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Shop", first.getTitleView().getText().toString());
        assertEquals("10 friends", first.getSocialContextView().getText().toString());
        assertEquals("Buy", first.getCallToActionView().getText().toString());
        assertEquals(View.VISIBLE, first.getCallToActionView().getVisibility());
        // The icon was passed as a clickable view and the title was not.
        assertTrue(first.getIconView().isClickable());
        assertFalse(first.getTitleView().isClickable());
        assertEquals(View.INVISIBLE, second.getCallToActionView().getVisibility());
    }

    @Test
    public void arabicSwapsTheExternalPlayerIcon() {
        ImageView icon = show("false", new ChannelItem("1", "News", 1)).findViewById(R.id.iv_external_player);
        assertNull(icon.getDrawable());
        set("language", "Arabic");
        icon = show("false", new ChannelItem("1", "News", 1)).findViewById(R.id.iv_external_player);
        assertEquals(R.drawable.list_longpressed_holo, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
