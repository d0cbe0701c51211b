package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The pages of the user guide: one page a title and text from the guide_titles and guide_texts
 * arrays, in their order.
 */
final class GuidePages {
    private GuidePages() {
    }

    static int count() {
        return AppContextHolder.getAppContext().getResources().getStringArray(R.array.guide_titles).length;
    }

    static BaseFragment fragmentAt(int position) {
        Page page = new Page();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    public static final class Page extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            View view = inflater.inflate(R.layout.guide_page, container, false);
            int position = getArguments().getInt("position");
            ((TextView) view.findViewById(R.id.guide_page_title)).setText(getResources().getStringArray(R.array.guide_titles)[position]);
            ((TextView) view.findViewById(R.id.guide_page_text)).setText(getResources().getStringArray(R.array.guide_texts)[position]);
            return view;
        }
    }
}
