package app.auth;

import android.view.View;
import android.widget.ScrollView;

/**
 * The help text, one section a topic. The "topic" extra is the id of a section, which the screen
 * scrolls to; without it the text opens at the top.
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected int getContentView() {
        return R.layout.activity_help;
    }

    @Override
    protected void loadContentViews() {
        getSupportActionBar().setTitle(R.string.help_title);
        final ScrollView scroll = findViewById(R.id.help_scroll);
        final View section = findViewById(getIntent().getIntExtra("topic", View.NO_ID));
        if (section != null) {
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.scrollTo(0, section.getTop());
                }
            });
        }
    }
}
