/*
 * Runs the real list screen from the command line. It copies chosen system properties into the
 * settings preferences and loads rows from the tab-separated file named by "data". It then starts
 * ChannelListActivity, optionally types "query", and waits for filtering and counts to settle.
 * Finally it prints each row as "name count" plus any shown error text, and with "click" set it
 * opens the player for that row and prints what the player shows.
 */
package app.ui.list;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stalkertvlatinosmarter.stalkertvlatinosmarteriptvbox.R;

import app.iptv.core.common.player.BuiltInPlayerActivity;
import app.iptv.core.data.local.StreamRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** The start (README): ChannelListActivity in Robolectric, printing what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only properties that are set are written, so unset ones keep SettingsPrefs' defaults.
        for (String key : new String[]{"sort_order", "player_type", "language"}) {
            if (System.getProperty(key) != null)
                context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(key, System.getProperty(key)).commit();
        }
        try (StreamRepository repository = new StreamRepository(context)) {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("data")))) {
                // The first field names the table. A categories line carries three values (id,
                // name, type), and any other line goes to streams with four (id, name, type,
                // category_id). A line whose value count differs from its table's makes execSQL
                // throw.
                String[] fields = line.split("\t");
                repository.getWritableDatabase().execSQL("INSERT INTO " + (fields[0].equals("categories") ? "categories VALUES (?, ?, ?)"
                        : "streams VALUES (?, ?, ?, ?)"), Arrays.copyOfRange(fields, 1, fields.length));
            }
        }
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class,
                new Intent(context, ChannelListActivity.class).putExtra("radio", Boolean.getBoolean("radio"))).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        String query = System.getProperty("query", "");
        if (!query.isEmpty()) {
            ((EditText) activity.findViewById(R.id.search)).setText(query);
            // previousQueryLength matching the query's length shows the adapter has applied the
            // query.
            ChannelListActivityTest.waitUntil(() -> ((ChannelListAdapter) list.getAdapter()).previousQueryLength == query.length());
        }
        // A row whose count is still running in the background has no count yet.
        ChannelListActivityTest.waitUntil(() -> ChannelListActivityTest.rows(list).stream().noneMatch(row -> row.endsWith(" ")));
        ChannelListActivityTest.rows(list).forEach(System.out::println);
        TextView error = activity.findViewById(R.id.error);
        if (error.isShown())
            System.out.println(error.getText());
        if (System.getProperty("click") != null) {
            // "click" is a zero-based index among the laid-out rows, and the recorded Intent is
            // then replayed into a real BuiltInPlayerActivity.
            list.getChildAt(Integer.parseInt(System.getProperty("click"))).performClick();
            Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
            ViewGroup player = Robolectric.buildActivity(BuiltInPlayerActivity.class, intent).setup().get().findViewById(android.R.id.content);
            System.out.println("Player: " + ((TextView) player.getChildAt(0)).getText());
        }
    }
}
