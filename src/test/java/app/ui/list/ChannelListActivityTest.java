/*
 * Drives ChannelListActivity under Robolectric against the real SQLite file. Before each test it
 * stores News with 2 streams and Sports with 1 as live categories, and Jazz with 1 as radio. Rows
 * are read as "name count" strings. The helpers store, waitUntil and rows are shared with
 * ChannelListAdapterTest and Start.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.stalkertvlatinosmarter.stalkertvlatinosmarteriptvbox.R;

import app.iptv.core.common.player.BuiltInPlayerActivity;
import app.iptv.core.common.player.PlayerSettings;
import app.iptv.core.data.local.StreamRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call opens and closes its own helper. Stream ids take the form "category.index", so
     * store(.., "1", "News", 2) adds streams 1.0 and 1.1 with category_id 1.
     */
    static void store(Context context, String type, String id, String name, int streams) {
        try (StreamRepository repository = new StreamRepository(context)) {
            repository.getWritableDatabase().execSQL("INSERT INTO categories VALUES (?, ?, ?)", new Object[]{id, name, type});
            for (int i = 0; i < streams; i++) {
                repository.getWritableDatabase().execSQL("INSERT INTO streams VALUES (?, ?, ?, ?)",
                        new Object[]{id + "." + i, name + " " + i, type, id});
            }
        }
    }

    /** Idles the main looper until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // After 500 rounds of 10 ms (about five seconds) this returns without error, so a
        // condition that never holds shows up as a failing assert afterwards, not as a hang.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** The shown rows, each as "name count". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ChannelListAdapter.ChannelViewHolder holder = (ChannelListAdapter.ChannelViewHolder) list.getChildViewHolder(list.getChildAt(i));
            rows.add(holder.getTitleView().getText() + " " + holder.getCountView().getText());
        }
        return rows;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, and the tests read its
     * bound rows straight afterward.
     */
    ChannelListActivity start(boolean radio) {
        return Robolectric.buildActivity(ChannelListActivity.class,
                new Intent(context, ChannelListActivity.class).putExtra("radio", radio)).setup().get();
    }

    @Before
    public void storeCategories() {
        store(context, "live", "1", "News", 2);
        store(context, "live", "2", "Sports", 1);
        store(context, "radio_streams", "3", "Jazz", 1);
    }

    @Test
    public void listsTheStoredCategoriesOfTheModeWithTheirCounts() {
        assertEquals(List.of("News 2", "Sports 1"), rows(start(false).findViewById(R.id.list)));
        assertEquals(List.of("Jazz 1"), rows(start(true).findViewById(R.id.list)));
    }

    @Test
    public void searchNarrowsRestartsOnAQueryThatDropsTheLastAndShowsTheErrorWhenNothingMatches() throws Exception {
        ChannelListActivity activity = start(false);
        RecyclerView list = activity.findViewById(R.id.list);
        EditText search = activity.findViewById(R.id.search);
        View error = activity.findViewById(R.id.error);
        // Each step pairs a query with the rows expected after it. Matching ignores case and finds
        // the text anywhere in the name, so "S" keeps both rows. A query that does not extend the
        // previous one, such as "NEW" after "SP", is matched against the full list again. No match
        // leaves only the error view.
        String[][] steps = {{"S", "News 2,Sports 1"}, {"SP", "Sports 1"}, {"NEW", "News 2"}, {"s", "News 2,Sports 1"}, {"xyz", ""}, {"", "News 2,Sports 1"}};
        for (String[] step : steps) {
            search.setText(step[0]);
            // The test waits first and asserts afterward, so when the wait times out the failure
            // message shows the rows that were actually displayed.
            waitUntil(() -> String.join(",", rows(list)).equals(step[1]));
            assertEquals(step[0], step[1], String.join(",", rows(list)));
            assertEquals(step[0], step[1].isEmpty() ? View.VISIBLE : View.GONE, error.getVisibility());
        }
    }

    @Test
    public void aClickOpensThePlayerWithTheCategoryAndType() {
        for (boolean radio : new boolean[]{false, true}) {
            ChannelListActivity activity = start(radio);
            RecyclerView list = activity.findViewById(R.id.list);
            // Row 1 in live mode is Sports, and row 0 in radio mode is Jazz. The Intent carries
            // "live" or "radio" as the type, not the table names.
            list.getChildAt(radio ? 0 : 1).performClick();
            // Robolectric records a started activity instead of launching it, so the test reads
            // the Intent back from the shadow.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BuiltInPlayerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(radio ? "radio" : "live", intent.getStringExtra("type"));
            assertEquals(radio ? "3" : "2", intent.getStringExtra("category_id"));
            assertEquals(radio ? "Jazz" : "Sports", intent.getStringExtra("name"));
        }
    }

    @Test
    public void aFocusedRowGrowsAndShrinksBackWhenFocusLeaves() {
        RecyclerView list = start(false).findViewById(R.id.list);
        list.getChildAt(0).requestFocus();
        list.getChildAt(1).requestFocus();
        animate();
        assertEquals(1f, list.getChildAt(0).getScaleX(), 0.001);
        assertEquals(1.05f, list.getChildAt(1).getScaleY(), 0.001);
    }

    @Test
    public void theLastClickedRowGetsFocusBackOnlyWithTheDefaultPlaylistNoSearchAndNoAutoplay() throws Exception {
        ChannelListActivity activity = start(false);
        RecyclerView list = activity.findViewById(R.id.list);
        // Clicking Sports makes it the last clicked row. A rebind then gives it focus, which shows
        // up as a scale of 1.05.
        list.getChildAt(1).performClick();
        rebind(list);
        // The row asks for focus (which a TV, out of touch mode, grants) and grows.
        assertEquals(1.05f, list.getChildAt(1).getScaleX(), 0.001);

        // Each condition is changed and then restored before the next one, so every check isolates
        // one blocker: autoplay on, another playlist name, or an active search.
        PlayerSettings.autoPlay = true;
        rebind(list);
        assertEquals(1f, list.getChildAt(1).getScaleX(), 0.001);
        PlayerSettings.autoPlay = false;

        context.getSharedPreferences("playlist", Context.MODE_PRIVATE).edit().putString("name", "other").commit();
        rebind(list);
        assertEquals(1f, list.getChildAt(1).getScaleX(), 0.001);
        context.getSharedPreferences("playlist", Context.MODE_PRIVATE).edit().remove("name").commit();

        EditText search = activity.findViewById(R.id.search);
        search.setText("s");
        // previousQueryLength reaching 1 shows the adapter has taken the query "s"; rebinding
        // earlier would still test the empty query.
        waitUntil(() -> ((ChannelListAdapter) list.getAdapter()).previousQueryLength == 1);
        rebind(list);
        assertEquals(1f, list.getChildAt(1).getScaleX(), 0.001);
    }

    static void rebind(RecyclerView list) {
        list.getAdapter().notifyDataSetChanged();
        animate();
    }

    static void animate() {
        // 300 ms of looper time lets the scale animations reach their end values.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }
}
