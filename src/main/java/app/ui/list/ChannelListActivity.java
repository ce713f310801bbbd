/*
 * Builds the category list once, in onCreate. It reads the categories of the chosen type, closes
 * the repository, and hands the list to a ChannelListAdapter on a vertical RecyclerView. Each edit
 * to the search box asks the adapter to filter and passes it the error view to show when nothing
 * matches. The tests show that clicking a row starts BuiltInPlayerActivity with the category's id,
 * name and type.
 */
package app.ui.list;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stalkertvlatinosmarter.stalkertvlatinosmarteriptvbox.R;

import app.iptv.core.data.local.StreamRepository;

/** Lists the live categories, or the radio ones when the Intent's "radio" extra is true. */
public class ChannelListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        // The adapter receives the mode as the text "true" or "false", and the same text chooses
        // "radio_streams" or "live" as the table type below.
        String radioMode = String.valueOf(getIntent().getBooleanExtra("radio", false));
        StreamRepository streamRepository = new StreamRepository(this);
        ChannelListAdapter adapter = new ChannelListAdapter(
                streamRepository.getCategories(radioMode.equals("true") ? "radio_streams" : "live"), this, radioMode);
        // getCategories has already copied every row into a list, so the helper can be closed
        // before the list is shown.
        streamRepository.close();
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        TextView errorView = findViewById(R.id.error);
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter only ever shows the error view, so it is hidden before each search.
                errorView.setVisibility(View.GONE);
                adapter.filter(s.toString(), errorView);
            }
        });
    }
}
