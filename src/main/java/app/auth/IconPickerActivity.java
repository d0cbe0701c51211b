package app.auth;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the known icon styles, the one named by the "style" extra checked. A pick returns its
 * style, color, title, site and type (2 for a card, else 1) with RESULT_OK.
 */
public class IconPickerActivity extends BaseActivity {
    private List<IconHelper.IconStyle> styles;

    @Override
    protected int getContentView() {
        return R.layout.activity_icon_picker;
    }

    @Override
    protected void loadContentViews() {
        getSupportActionBar().setTitle(R.string.icon_picker_title);
        styles = new IconHelper(this).knownStyles();
        List<String> titles = new ArrayList<>();
        String current = getIntent().getStringExtra("style");
        ListView list = findViewById(R.id.icon_list);
        for (IconHelper.IconStyle style : styles) {
            titles.add(style.title);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).style.equals(current)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IconHelper.IconStyle style = styles.get(position);
                Intent result = new Intent();
                result.putExtra("style", style.style);
                result.putExtra("color", style.color);
                result.putExtra("title", style.title);
                result.putExtra("url", style.url);
                result.putExtra("type", style.card ? 2 : 1);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
