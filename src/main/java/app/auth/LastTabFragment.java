package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The last tab: when the vault was last synced. The main screen rebuilds it after each sync.
 */
public class LastTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.main_screen_last_tab, container, false);
        String lastSync = Prefs.get("lastsynctime");
        ((TextView) view.findViewById(R.id.ms_last_sync)).setText(lastSync.isEmpty()
                ? getString(R.string.ms_never_synced)
                : getString(R.string.ms_last_sync, lastSync));
        return view;
    }
}
