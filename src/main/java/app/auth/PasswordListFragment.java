/*
 * Builds the password list screen by inflating the layout and reading the password from the
 * fragment arguments. It then adds spacing decoration to the recycler view and sets a
 * PasswordAdapter over that password.
 */
package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class PasswordListFragment extends BaseFragment {
    public int mode;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.auth_fragment_password_list, container, false);
        // Arguments must carry a Password string. Without arguments this line throws, and a
        // missing key leaves password null, which throws at length() in mode 1.
        String password = getArguments().getString("Password");
        PasswordRecyclerView recyclerView = (PasswordRecyclerView) view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.item_space), getActivity().getResources().getDimensionPixelSize(R.dimen.item_density)));
        recyclerView.setHasFixedSize(true);
        // Only mode 1 also passes the view the password length and item spacing; any other mode
        // just sets the adapter.
        switch (mode) {
            case 1:
                recyclerView.setMarginAndCount(password.length(), getActivity().getResources().getDimensionPixelSize(R.dimen.item_space));
                recyclerView.setAdapter(new PasswordAdapter(password));
                break;
            default:
                recyclerView.setAdapter(new PasswordAdapter(password));
                break;
        }
        return view;
    }
}
