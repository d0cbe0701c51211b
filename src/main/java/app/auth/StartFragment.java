package app.auth;

import com.fsecure.key.internal.pojo.Entry;

/**
 * The start tab: the favorite entries, opened and added like on the entries tab.
 */
public class StartFragment extends EntryListFragment {

    @Override
    boolean accepts(Entry entry) {
        return super.accepts(entry) && entry.getFavorite() != 0L;
    }

    @Override
    int getEmptyText() {
        return R.string.ms_favorites_empty;
    }
}
