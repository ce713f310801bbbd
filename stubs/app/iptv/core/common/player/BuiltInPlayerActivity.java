// Stand-in for the built-in video player, which renders video and is not rebuilt here: it shows
// the stream type and the category name it was asked to play.
package app.iptv.core.common.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class BuiltInPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("type") + ": " + getIntent().getStringExtra("name"));
        setContentView(text);
    }
}
