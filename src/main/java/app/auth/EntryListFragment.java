/*
 * Fragment listing vault entries. refresh filters the staged vault's entries through accepts and
 * fills both shown and the adapter; the item views, the click handler and the empty text all read
 * from these by position. The list refreshes on every resume and after any result comes back from
 * the screens it starts.
 */
package app.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fsecure.key.internal.pojo.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries tab: the vault's entries that are not deleted, by service and user name. A click
 * opens the entry in CardEditActivity; the add button asks for the kind of entry to create.
 */
public class EntryListFragment extends BaseFragment {
    /**
     * Request code for the entry editor. onActivityResult refreshes whatever the code, so the list
     * picks up edits made there.
     */
    static final int REQUEST_ENTRY = 2000;
    /**
     * Kept parallel to the adapter's titles: position i here is the entry whose service is the
     * adapter's item i, so both must be filled together.
     */
    private final List<Entry> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.main_screen_entry_list, container, false);
        emptyText = (TextView) view.findViewById(R.id.ms_list_empty);
        emptyText.setText(getEmptyText());
        ListView list = (ListView) view.findViewById(R.id.ms_entry_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                ((TextView) item.findViewById(android.R.id.text2)).setText(shown.get(position).getUsername());
                return item;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Entry entry = shown.get(position);
                Intent intent = new Intent(getActivity(), CardEditActivity.class);
                intent.putExtra("uuid", entry.getId());
                // The extra is true when the entry's favorite value is anything but 0.
                intent.putExtra("isfavorite", entry.getFavorite() != 0L);
                startActivityForResult(intent, REQUEST_ENTRY);
            }
        });
        Button add = (Button) view.findViewById(R.id.ms_add_entry);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ((LicenseMainActivity) getActivity()).showCardTypeDialog(EntryListFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refresh();
    }

    /**
     * Whether the tab lists entry.
     */
    boolean accepts(Entry entry) {
        // The method is not final, so a subclass can list another subset; here deleted entries are
        // left out.
        return !entry.isDeleted();
    }

    /**
     * The method is not final, so a subclass can show its own empty message.
     */
    int getEmptyText() {
        return R.string.ms_entries_empty;
    }

    /**
     * Lists the staged vault's entries again.
     */
    final void refresh() {
        // Before onCreateView the adapter is null, and refresh does nothing.
        if (adapter == null) {
            return;
        }
        shown.clear();
        List<String> titles = new ArrayList<>();
        for (Entry entry : VaultManager.getInstance().stagedState.entries) {
            if (accepts(entry)) {
                shown.add(entry);
                titles.add(entry.getService());
            }
        }
        adapter.clear();
        adapter.addAll(titles);
        // The empty message shows only when no entry passed accepts.
        emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
