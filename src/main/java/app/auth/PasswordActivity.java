/*
 * Runs the guide screen as a ViewPager of fragments from GuidePages, with a page indicator under
 * it. When VaultManager reports corrupt records, the action bar, toolbar and bottom bar are hidden
 * and the message fragment is shown. Otherwise the titled guide is shown without the skip layout.
 * The start button appears only on the last page and only in the corrupt-records case. Tapping it
 * marks the guide as seen, opens LicenseMainActivity and finishes this activity.
 */
package app.auth;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

public class PasswordActivity extends BaseActivity {
  private Button startButton;
  private ViewPager pager;
  private GuidePagerAdapter pagerAdapter;
  @Override
  public int getContentView() {
    return R.layout.activity_guide;
  }

  @Override
  public void loadContentViews() {
    // The corruption flag is read here and again on every page change, so a change in between
    // shows up on the next swipe.
    if (VaultManager.getInstance().isRecordsCorrupt()) {
      getSupportActionBar().hide();
      findViewById(R.id.guide_bottom).setVisibility(View.GONE);
      findViewById(R.id.toolbar).setVisibility(View.GONE);
      findViewById(R.id.fragment_message).setVisibility(View.VISIBLE);
    } else {
      getSupportActionBar().setTitle(R.string.title_guide);
      findViewById(R.id.layout_skip).setVisibility(View.GONE);
    }

    pager = findViewById(R.id.pager);
    startButton = findViewById(R.id.button_start);
    pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);

    final PasswordActivity activity = this;
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public final void onPageScrollStateChanged(int state) { }

      @Override
      public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

      @Override
      public final void onPageSelected(int position) {
        // The last index is count minus one: with three pages only position 2 can show the button.
        // INVISIBLE keeps the button's space in the layout, so nothing shifts while swiping.
        if (position == pagerAdapter.getCount() - 1 &&
                    (VaultManager.getInstance().isRecordsCorrupt())) {
          startButton.setVisibility(View.VISIBLE);
        } else {
          startButton.setVisibility(View.INVISIBLE);
        }
      }
    });

    startButton.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Stores the seen marker before leaving; finish removes this activity so back does not
        // return to the guide.
        Prefs.put("user_guide", "seen");
        startActivity(new Intent(activity, LicenseMainActivity.class));
        finish();
      }
    });


    PageIndicator pageIndicator = findViewById(R.id.circles);
    pageIndicator.setViewPager(pager);
    // The fill colour is resolved from the colour resource for this activity's context.
    pageIndicator.setFillColor(ColorResolver.resolve(this, R.color.primary));
  }

  @Override
  public String getUpstreamViewName() {
    // Returns null, so there is no upstream view name for this screen.
    return null;
  }

  final class GuidePagerAdapter extends FragmentPagerAdapterBase {
    private PasswordActivity guide;

    public GuidePagerAdapter(FragmentManager fm) {
      super(fm);
      this.guide = PasswordActivity.this;
    }

    @Override
    public final BaseFragment getItem(int position) {
      // Pages and their number come from GuidePages, so the adapter and the button check above use
      // the same count.
      return GuidePages.fragmentAt(position);
    }

    @Override
    public final int getCount() {
      return GuidePages.count();
    }
  }
}
