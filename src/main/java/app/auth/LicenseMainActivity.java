/*
 * Runs the main screen: a three-tab pager, a navigation drawer, a license status panel, snackbars,
 * dialogs and an optional rate prompt. The isloaded extra picks the startup path. When loaded, it
 * fills the panel and checks the terms version at once. Otherwise it shows a spinner, blocks
 * touches, resets VaultManager and loads local records after a delay, and onLicenseRefreshed later
 * reveals the pager and runs the deferred checks. The @Subscribe handlers redraw the panel or tab
 * title and show dialogs on vault, sync and settings events. The pager sits in a static field
 * shared with the static helpers and MainPagerAdapter.
 */
package app.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.pojo.Ticket;
import com.fsecure.key.internal.pojo.VoucherDescriptor;
import com.fsecure.key.mainscreens.ActivityMain;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseMainActivity extends BaseActivity {
    private RelativeLayout contentLayout;
    /**
     * Defaults to true. loadContentViews sets it from the isloaded extra, and onLicenseRefreshed
     * sets it back to true once loading ends. While it is false, onResume does nothing beyond
     * super, and onPause calls PermissionChecker.check.
     */
    private boolean isLoaded = true;
    private boolean isPendingSync = false;
    /**
     * Static so that showListPage and MainPagerAdapter can reach it without an activity reference.
     * It is assigned in loadContentViews, so those callers need that setup to have run. A later
     * activity instance replaces it.
     */
    private static ViewPager viewPager;
    private SlidingTabLayout tabStrip;
    LicenseMainActivity.MainPagerAdapter pagerAdapter;
    private ProgressBar progressBar;
    private static String upstreamViewName;
    /**
     * Set as the last step of loadContentViews and cleared in onDestroy, so it stays null when the
     * EXIT extra ends setup early.
     */
    public static LicenseMainActivity instance;
    /**
     * Created anew by showTermsDialog, which checks whether it is still showing before building
     * another.
     */
    AlertDialog termsDialog;
    /**
     * While true, updateLicenseView skips both verifyLicense and handleTicket. handleTicket sets
     * it for tickets whose product is not key.license, and access$3400 sets it from outside.
     */
    boolean ticketPending = false;
    NavDrawer drawerLayout;
    private DrawerToggle drawerToggle;
    /**
     * The four values below are set once in the static initializer and read only by decryptString.
     */
    private static int cipherKey;
    private static byte[] cipherBytes;
    private static int charBase;
    private static int cipherOffset;

    static {
        cipherKey = 73;
        cipherBytes = new byte[]{-68, -58, -55, 85, -61};
        charBase = 162728429;
        cipherOffset = -1843990053;
        // Returned by getUpstreamViewName.
        upstreamViewName = "Main view";
        instance = null;
    }

    /**
     * A static bridge that lets other classes of the package call the private
     * showSecurePwdSnackbar on a given activity. The bridges below do the same for the adapter,
     * the drawer, the terms dialog, sendLicenseStatus and ticketPending.
     */
    static void access$2900(LicenseMainActivity licenseMainActivity) {
        licenseMainActivity.showSecurePwdSnackbar();
    }

    static LicenseMainActivity.MainPagerAdapter pagerAdapterOf(LicenseMainActivity licenseMainActivity) {
        return licenseMainActivity.pagerAdapter;
    }

    static void access$3100() {
        sendLicenseStatus();
    }

    static NavDrawer drawerOf(LicenseMainActivity licenseMainActivity) {
        return licenseMainActivity.drawerLayout;
    }

    /**
     * Goes through startActivityNow to super.startActivity. Unlike this class's startActivity, the
     * launch is immediate and the drawer is left enabled.
     */
    static void startNow(LicenseMainActivity licenseMainActivity, Intent intent) {
        licenseMainActivity.startActivityNow(intent);
    }

    /**
     * Sets ticketPending and returns the same value, so the call can be used as an expression.
     */
    static boolean access$3400(LicenseMainActivity licenseMainActivity, boolean bl) {
        licenseMainActivity.ticketPending = bl;
        return bl;
    }

    static AlertDialog termsDialogOf(LicenseMainActivity licenseMainActivity) {
        return licenseMainActivity.termsDialog;
    }

    /**
     * MainPagerAdapter reads the pager id through this to build fragment tags.
     */
    static ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void loadContentViews() {
        getSupportActionBar().setTitle("Secure PWD");
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        Intent intent = getIntent();
        VaultManager vaultManager = VaultManager.getInstance();
        // An EXIT extra finishes the activity before any view, adapter or listener is set up and
        // before instance is assigned.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        // A missing extra counts as loaded; only an explicit false takes the loading path further
        // down.
        isLoaded = intent.getBooleanExtra("isloaded", true);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        drawerLayout = (NavDrawer) findViewById(R.id.drawer_layout);
        (viewPager = (ViewPager) findViewById(R.id.main_pager)).setOffscreenPageLimit(3);
        // With no vault loaded, ActivityMain is launched on top, unless this launch is the unlock that
        // loads it. The startActivity override delays that launch by 200 ms.
        if (isLoaded && vaultManager.currentState == null) {
            startActivity(new Intent(this, ActivityMain.class));
            PermissionChecker.check(this);
        }
        // Pages are added in a fixed order that other code relies on: position 0 is the start
        // page, 1 the entries list and 2 the sync page. showListPage, the LIST extra and the
        // main_screen preference select position 1, and detachSecondFragment looks up position 2.
        pagerAdapter = new LicenseMainActivity.MainPagerAdapter(this);
        pagerAdapter.pages.add(new MainPagerAdapter.PageInfo(StartFragment.class, getResources().getString(R.string.tab_start)));
        pagerAdapter.notifyDataSetChanged();
        // The entries tab title carries the live count. For example, with 5 active entries it is
        // the tab_entries text followed by " (5)". updateTabTitle rewrites it later.
        String entriesTitle = getResources().getString(R.string.tab_entries) + " (" + VaultManager.getInstance().countActiveEntries() + ")";
        pagerAdapter.pages.add(new MainPagerAdapter.PageInfo(EntryListFragment.class, entriesTitle));
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.pages.add(new MainPagerAdapter.PageInfo(LastTabFragment.class, getResources().getString(R.string.tab_sync)));
        pagerAdapter.notifyDataSetChanged();
        tabStrip = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabStrip.setTabTextSize((int) getResources().getDimension(R.dimen.tab_text_size));
        tabStrip.setSelectedIndicatorColors(ColorResolver.resolveColor(this, R.color.white));
        tabStrip.setDistributeEvenly(true);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabClickListener(new TabSelectListener(this));
        // A stored value of 1 opens on the entries tab. Any other value, including an absent one,
        // opens on the start tab.
        if (PreferenceStore.getInt("main_screen") == 1) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        contentLayout = (RelativeLayout) findViewById(R.id.license_layout);
        // The toggle listens to the drawer opening and closing. onPostCreate,
        // onConfigurationChanged and onOptionsItemSelected all use it later.
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout);
        drawerLayout.addDrawerListener(drawerToggle);
        // Each drawer item gets its own listener object, built with this activity.
        drawerLayout.findViewById(R.id.features).setOnClickListener(new ProductInfoClick(this));
        drawerLayout.findViewById(R.id.connect_item).setOnClickListener(new ConnectDevicesClick(this));
        drawerLayout.findViewById(R.id.button_alerts).setOnClickListener(new SecurityAlertsClick(this));
        drawerLayout.findViewById(R.id.help).setOnClickListener(new HelpClick(this));
        drawerLayout.findViewById(R.id.settings).setOnClickListener(new RecoveryCodeClick(this));
        drawerLayout.findViewById(R.id.apps).setOnClickListener(new MoreAppsClick(this));
        drawerLayout.findViewById(R.id.master_password).setOnClickListener(new MasterPasswordClick(this));
        drawerLayout.findViewById(R.id.start_guide).setOnClickListener(new UserGuideClick(this));
        drawerLayout.findViewById(R.id.subscribe).setOnClickListener(new SubscribeClick(this));
        if ("True".equalsIgnoreCase("false")) {
            drawerLayout.findViewById(R.id.button_alerts).setVisibility(View.GONE);
        }
        // On the loaded path the panel is drawn with false, so no license verification or renewal
        // snackbar is triggered here. onResume repeats the redraw with true.
        if (isLoaded) {
            updateLicenseView(false);
        }
        // The apps item is hidden regardless of the listener attached to it above.
        drawerLayout.findViewById(R.id.apps).setVisibility(View.GONE);
        // Only large screens get the drawer_width dimension at startup. onConfigurationChanged
        // applies it on every configuration change.
        if (getResources().getBoolean(R.bool.large_screen)) {
            resizeView(findViewById(R.id.left_drawer));
        }
        // On the loading path the spinner is tinted white, the pager is hidden and the window
        // ignores touches until onLicenseRefreshed reverses all three.
        if (!isLoaded) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            if (!isLoaded) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            // Resets VaultManager to an unloaded state: a fresh staged state, no current state,
            // all three sync pending flags cleared and sync state 3. An exception is only logged,
            // so the record load below is still scheduled.
            try {
                VaultManager manager = VaultManager.getInstance();
                manager.stagedState = new VaultState();
                manager.currentState = null;
                SyncProgress syncProgress = manager.syncState;
                syncProgress.pending[0] = false;
                syncProgress.pending[1] = false;
                syncProgress.pending[2] = false;
                syncProgress.state = 3;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // The password is read now and captured by the runnable. The load runs on the main
            // thread 300 ms later, after this method and the rest of setup have returned.
            final String masterPassword = intent.getStringExtra("masterpassword");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    VaultManager.getInstance().loadLocalRecords(masterPassword);
                }
            }, 300L);
        } else {
            // On the loaded path the terms version is checked at once with force, which ignores
            // the one-day limit in checkEulaUpdate.
            checkEulaUpdate(true);
        }

        // Rate-the-app prompt: decide whether to show it and attach it to the screen
        RatePrompt ratePrompt = new RatePrompt(this);
        ratePrompt.text = getString(R.string.dra_rate_app);
        ratePrompt.prefs = getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE);
        // One editor is shared by every write below. Each batch is flushed with apply where it
        // exists, otherwise with commit.
        ratePrompt.editor = ratePrompt.prefs.edit();
        ratePrompt.packageName = getPackageName();
        ratePrompt.text = ratePrompt.activity.getString(R.string.rate_prompt);
        // With interval 14 and EXPONENTIAL mode the prompt is due at counts 14, 28, 56, 112 and so
        // on. A count of 28 gives ratio 2 and 56 gives ratio 4, while 42 gives ratio 3 and is
        // skipped.
        ratePrompt.interval = 14;
        ratePrompt.mode = RateMode.EXPONENTIAL;
        boolean showRatePrompt = false;
        // Both checks pass when the keys are absent, since they default to 0. A last_crash time
        // stored in the future blocks the prompt.
        if (System.currentTimeMillis() - ratePrompt.prefs.getLong("last_crash", 0L) >= 0L
                && ratePrompt.prefs.getLong("monitor_total", 0L) >= 0L) {
            Context context = ratePrompt.activity;
            boolean connected;
            // Without the network-state permission the device is treated as online. With it,
            // missing network info, or a network that is neither connected nor connecting, stops
            // the prompt and leaves the count unchanged.
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                connected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            } else {
                connected = true;
            }
            if (connected) {
                boolean counted;
                // The count rises by one on each start that gets here, unless the stored last
                // update time lies in the future. apply updates the in-memory preferences at once,
                // so the reads further down already see the new count.
                if (System.currentTimeMillis() - ratePrompt.prefs.getLong("last_count_update", 0L) < 0L) {
                    counted = false;
                } else {
                    ratePrompt.editor.putInt("count", ratePrompt.prefs.getInt("count", 0) + 1);
                    ratePrompt.editor.putLong("last_count_update", System.currentTimeMillis());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        ratePrompt.editor.apply();
                    } else {
                        ratePrompt.editor.commit();
                    }
                    counted = true;
                }
                if (counted) {
                    // The install time is read for the stored package name. When that returns
                    // null, the activity's own package is used instead. An install time later than
                    // the current time suppresses the prompt. Below Gingerbread this check is
                    // skipped.
                    boolean installedInFuture = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        Date date = RateUtils.getInstallDate(ratePrompt.activity.getPackageManager(), ratePrompt.packageName);
                        Date installDate = date == null
                                ? RateUtils.getInstallDate(ratePrompt.activity.getPackageManager(), ratePrompt.activity.getPackageName())
                                : date;
                        installedInFuture = new Date().getTime() - installDate.getTime() < 0L;
                    }
                    if (!installedInFuture) {
                        // Runs only once, on the first start that gets here. The elapsed_time flag
                        // is set and a count above the interval is lowered to it. For example, a
                        // count of 21 becomes 14, which equals the interval, so the prompt is
                        // shown on this same start.
                        if (!ratePrompt.prefs.getBoolean("elapsed_time", false)) {
                            ratePrompt.editor.putBoolean("elapsed_time", true);
                            if (ratePrompt.prefs.getInt("count", 5) > ratePrompt.interval) {
                                ratePrompt.editor.putInt("count", ratePrompt.interval);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                ratePrompt.editor.apply();
                            } else {
                                ratePrompt.editor.commit();
                            }
                        }
                        // Once clicked is stored as true, the prompt never returns.
                        if (!ratePrompt.prefs.getBoolean("clicked", false)) {
                            int count = ratePrompt.prefs.getInt("count", 0);
                            // A count equal to the interval always shows the prompt. Past that,
                            // INTERVAL mode shows it at every multiple of the interval, and
                            // EXPONENTIAL mode only at the multiples covered below.
                            if (count == ratePrompt.interval) {
                                showRatePrompt = true;
                            } else if (ratePrompt.mode == RateMode.INTERVAL && count % ratePrompt.interval == 0) {
                                showRatePrompt = true;
                            } else if (ratePrompt.mode == RateMode.EXPONENTIAL && count % ratePrompt.interval == 0) {
                                // shown when count / interval is a power of two
                                int ratio = count / ratePrompt.interval;
                                showRatePrompt = (ratio & ratio - 1) == 0;
                            }
                        }
                    }
                }
            }
        }
        if (showRatePrompt) {
            // Inflated without a parent. The close button, rate text and container are looked up
            // inside it, and the listener and layout steps below skip any of them that are
            // missing.
            ratePrompt.promptView = (ViewGroup) ratePrompt.activity.getLayoutInflater().inflate(R.layout.app_rate, null);
            View closeButton = ratePrompt.promptView.findViewById(R.id.dar_close);
            TextView rateText = (TextView) ratePrompt.promptView.findViewById(R.id.dar_rate_element);
            View container = ratePrompt.promptView.findViewById(R.id.dar_container);
            if (container != null) {
                if (container.getParent() instanceof FrameLayout) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                    // Pins the prompt to the bottom of a FrameLayout parent.
                    layoutParams.gravity = Gravity.BOTTOM;
                    container.setLayoutParams(layoutParams);
                } else if (container.getParent() instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    // The same for a RelativeLayout parent.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    container.setLayoutParams(layoutParams);
                }
            }
            if (rateText != null) {
                rateText.setText(ratePrompt.text);
                // Tapping the text goes to RateClick with the package name. The close button uses
                // the RatePrompt itself as its listener.
                rateText.setOnClickListener(new RateClick(ratePrompt, ratePrompt.packageName));
            }
            if (closeButton != null) {
                closeButton.setOnClickListener(ratePrompt);
            }
            // The light theme tints the close icon and the text black, sets its own container
            // color and uses the light button selector. Any other theme leaves the icon untinted,
            // with its own container color and the dark selector.
            if (ratePrompt.theme == RateTheme.LIGHT) {
                PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
                Drawable drawable = ratePrompt.activity.getResources().getDrawable(R.drawable.ic_action_remove);
                drawable.setColorFilter(Color.BLACK, mode);
                ((ImageView) closeButton).setImageDrawable(drawable);
                rateText.setTextColor(Color.BLACK);
                container.setBackgroundColor(-1996488705);
                // setBackground exists from API 16 on; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    closeButton.setBackground(ratePrompt.activity.getResources().getDrawable(R.drawable.selectable_button_light));
                } else {
                    closeButton.setBackgroundDrawable(ratePrompt.activity.getResources().getDrawable(R.drawable.selectable_button_light));
                }
            } else {
                Drawable drawable = ratePrompt.activity.getResources().getDrawable(R.drawable.ic_action_remove);
                drawable.clearColorFilter();
                ((ImageView) closeButton).setImageDrawable(drawable);
                container.setBackgroundColor(-1442840576);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    closeButton.setBackground(ratePrompt.activity.getResources().getDrawable(R.drawable.selectable_button_dark));
                } else {
                    closeButton.setBackgroundDrawable(ratePrompt.activity.getResources().getDrawable(R.drawable.selectable_button_dark));
                }
            }
            // With a translucent navigation bar, keep the prompt clear of it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && container != null) {
                // Only with FLAG_TRANSLUCENT_NAVIGATION does content extend under the navigation bar.
                boolean translucentNavigation = (ratePrompt.activity.getWindow().getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                if (translucentNavigation) {
                    // The rotation decides which edge gets the margin in the switch below.
                    int rotation = ((WindowManager) ratePrompt.activity.getSystemService("window")).getDefaultDisplay()
                            .getRotation();
                    // A parent that is neither a FrameLayout nor a RelativeLayout leaves params
                    // null, so the margins stay unchanged.
                    ViewGroup.MarginLayoutParams params = null;
                    if (container.getParent() instanceof FrameLayout) {
                        params = (FrameLayout.LayoutParams) container.getLayoutParams();
                    } else if (container.getParent() instanceof RelativeLayout) {
                        params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    }
                    if (params != null) {
                        // In portrait rotations the bar is at the bottom, so the bottom margin
                        // grows. In landscape rotations the bar is on the right, so the right
                        // margin grows.
                        switch (rotation) {
                            case Surface.ROTATION_0:
                            case Surface.ROTATION_180: {
                                Activity activity = ratePrompt.activity;
                                Resources resources = activity.getResources();
                                // The platform flag config_showNavigationBar decides whether a bar
                                // exists. A missing or false flag gives size 0. Otherwise the
                                // platform navigation_bar_height is used, so a 48 px bar gives a
                                // 48 px bottom margin.
                                int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                                int navigationBarSize;
                                if (identifier > 0 ? !resources.getBoolean(identifier) : true) {
                                    navigationBarSize = 0;
                                } else {
                                    Resources dimenResources = activity.getResources();
                                    int dimenId = dimenResources.getIdentifier("navigation_bar_height", "dimen", "android");
                                    navigationBarSize = dimenId > 0 ? dimenResources.getDimensionPixelSize(dimenId) : 0;
                                }
                                params.bottomMargin = navigationBarSize;
                                container.setLayoutParams(params);
                                break;
                            }
                            case Surface.ROTATION_90:
                            case Surface.ROTATION_270: {
                                Activity activity = ratePrompt.activity;
                                Resources resources = activity.getResources();
                                int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                                // Landscape uses the same flag lookup, but measures
                                // navigation_bar_width for the right margin. A missing flag or
                                // dimension gives 0.
                                boolean navigationBarShown = identifier > 0 ? resources.getBoolean(identifier) : false;
                                int navigationBarSize;
                                if (!navigationBarShown) {
                                    navigationBarSize = 0;
                                } else {
                                    Resources dimenResources = activity.getResources();
                                    int dimenId = dimenResources.getIdentifier("navigation_bar_width", "dimen", "android");
                                    navigationBarSize = dimenId > 0 ? dimenResources.getDimensionPixelSize(dimenId) : 0;
                                }
                                params.rightMargin = navigationBarSize;
                                container.setLayoutParams(params);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
            // The view is handed to RatePrompt for display only after all styling and margins are
            // set.
            ratePrompt.displayView(ratePrompt.promptView);
        }
        // Reached only after every step above has run.
        instance = this;
    }

    /**
     * Recounts the active entries and rewrites only the label view at tab index 1. The PageInfo
     * title in the adapter keeps the value set in loadContentViews.
     */
    private void updateTabTitle() {
        int count = VaultManager.getInstance().countActiveEntries();
        String title = this.getResources().getString(R.string.tab_entries) + " (" + count + ")";
        ((TextView)this.tabStrip.tabContainer.getChildAt(1)).setText(title);
        this.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void startActivity(Intent intent) {
        // The drawer is disabled before the delay, and nothing in this method enables it again.
        // The runnable calls super.startActivity, so it does not loop back into this override. new
        // Handler() uses the calling thread's looper.
        this.drawerLayout.setDrawerEnabled(false);
        new Handler().postDelayed(new Runnable(){

            @Override
            public final void run() {
                LicenseMainActivity.super.startActivity(intent);
            }
        }, 200L);
    }

    /**
     * Shows a long snackbar at snackbarPosition whose action opens ProductInfoActivity. The
     * message may wrap to six lines.
     */
    private void showMessage(String message) {
        AppSnackbar appSnackbar = AppSnackbar.make(this.findViewById(R.id.snackbarPosition), message, AppSnackbar.LENGTH_LONG);
        appSnackbar.setActionTextColor(ColorResolver.resolveColor(this, R.color.snackbar_action)).setAction(R.string.more_info, new View.OnClickListener(){

            public final void onClick(View view) {
                LicenseMainActivity.this.startActivity(new Intent(LicenseMainActivity.this, ProductInfoActivity.class));
            }
        });
        TextView textView = (TextView)appSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(6);
        textView.setTextColor(ColorResolver.resolveColor(this, R.color.snackbar_message));
        // 8000 ms overrides the duration passed to make.
        appSnackbar.setDuration(8000);
        appSnackbar.show();
    }

    /**
     * Built the same way as showMessage, with string, view and color resources given as numeric
     * ids. Its action opens PurchaseResultActivity.
     */
    private void showRenewSnackbar() {
        String string = this.getResources().getString(2131624306);
        String string2 = this.getResources().getString(2131624303);
        AppSnackbar appSnackbar = AppSnackbar.make(this.findViewById(2131231221), (CharSequence)string, 0);
        appSnackbar.setActionTextColor(ColorResolver.resolveColor((Context)this, 2131034145)).setAction(string2, new View.OnClickListener(){

            public final void onClick(View view) {
                LicenseMainActivity.this.startActivity(new Intent((Context)LicenseMainActivity.this, PurchaseResultActivity.class));
            }
        });
        ((TextView)appSnackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
        ((TextView)appSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(ColorResolver.resolveColor((Context)this, R.color.snackbar_message));
        appSnackbar.setDuration(8000);
        appSnackbar.show();
    }

    /**
     * Works like showRenewSnackbar, but the message is formatted with the app name as its
     * argument. updateLicenseView calls it once per stored activeVoucher value, and access$2900
     * calls it from outside.
     */
    final void showSecurePwdSnackbar() {
        String string = this.getResources().getString(2131624173, "Secure PWD");
        String string2 = this.getResources().getString(2131624303);
        AppSnackbar appSnackbar = AppSnackbar.make(this.findViewById(2131231221), (CharSequence)string, 0);
        appSnackbar.setActionTextColor(ColorResolver.resolveColor((Context)this, 2131034145)).setAction(string2, new View.OnClickListener(){

            public final void onClick(View view) {
                LicenseMainActivity.this.startActivity(new Intent((Context)LicenseMainActivity.this, PurchaseResultActivity.class));
            }
        });
        ((TextView)appSnackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
        ((TextView)appSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(ColorResolver.resolveColor((Context)this, R.color.snackbar_message));
        appSnackbar.setDuration(8000);
        appSnackbar.show();
    }

    /**
     * A snackbar warns when the ticket has 30 days or fewer left. With 12 days it shows 12 in the
     * formatted text; with 31 days nothing is shown. The action text is upper-cased, and
     * RenewClick receives the day count.
     */
    private void handleTicket(final Ticket ticket) {
        int daysLeft = ticket.getDaysLeft();
        if (daysLeft <= 30) {
            String string = String.format(this.getString(2131624309), Integer.valueOf(daysLeft));
            String string2 = this.getString(2131624273);
            AppSnackbar appSnackbar = AppSnackbar.make(this.findViewById(2131231221), (CharSequence)string, 0);
            appSnackbar.setActionTextColor(ColorResolver.resolveColor((Context)this, 2131034145)).setAction(string2.toUpperCase(), new RenewClick(this, daysLeft));
            ((TextView)appSnackbar.getView().findViewById(2131231223)).setMaxLines(6);
            ((TextView)appSnackbar.getView().findViewById(2131231223)).setTextColor(ColorResolver.resolveColor((Context)this, 2131034244));
            appSnackbar.setDuration(8000);
            appSnackbar.show();
        }
        // key.license tickets go to VaultManager for verification with a LicenseMainActivity$17
        // callback. Every other product marks the ticket pending, which stops updateLicenseView
        // from calling back here, and then reports the status to analytics.
        if (ticket.getProduct().equalsIgnoreCase("key.license")) {
            VaultManager.getInstance().verifyLicense(ticket, new LicenseMainActivity$17(this));
        } else {
            this.ticketPending = true;
            LicenseMainActivity.sendLicenseStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing but super runs while the vault is still loading; onLicenseRefreshed does this
        // work once loading ends.
        if (!this.isLoaded) return;
        VaultManager vaultManager = VaultManager.getInstance();
        // At most one snackbar is shown, in priority order: an empty vault for 6000 ms, then
        // hasRecovery false, then no purchase ticket.
        if (vaultManager.countActiveEntries() == 0) {
            this.showSnackbar((View)this.findViewById(2131231221), this.getString(2131624323), 6000);
        } else {
            if (!vaultManager.hasRecovery) {
                this.showMessage(this.getString(2131624260));
            } else if (!PurchaseStore.hasTicket()) {
                this.showRenewSnackbar();
            }
        }
        // The tab title and the panel are refreshed on every resume, the panel with verification
        // on. A server sync and the daily terms check follow.
        this.updateTabTitle();
        this.updateLicenseView(true);
        vaultManager.syncFromServer();
        this.checkEulaUpdate(false);
    }

    private void checkEulaUpdate(boolean force) {
        // The preference holds the last check time as epoch milliseconds in a string, and an empty
        // value always lets the check run. For example, a value stored two hours ago stops an
        // unforced check, while one stored 25 hours ago lets it through.
        String lastCheck = PreferenceStore.getString("alert_eula_update");
        // Without force, check at most once a day
        if (!force && !lastCheck.isEmpty() && System.currentTimeMillis() - Long.valueOf(lastCheck) < DateUtils.DAY_IN_MILLIS) return;
        if (this.contentLayout.findViewById(R.id.button_alerts).getVisibility() != View.GONE) {
            // The alerts feed would refresh here (TwitterFeed.refresh(false)); its strings are hidden
            // over an emptied table and it cannot start, so it is not called.
        }
        // The version request runs asynchronously, and TermsVersionCallback handles the answer.
        // The timestamp is written when the request is queued, not when the answer arrives.
        HttpClient.getEulaService().getEulaVersion().enqueue(new TermsVersionCallback(this));
        PreferenceStore.putString("alert_eula_update", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Sends one license_status analytics event with a type and a data string. With no ticket,
     * these stay "free" and empty.
     */
    static void sendLicenseStatus() {
        String info = "free";
        String description = "";

        if (PurchaseStore.hasTicket()) {
            Ticket ticket = PurchaseStore.getActiveTicket();
            String product = ticket.getProduct();
            // key.license tickets report fixed type and data values.
            if (product.equalsIgnoreCase("key.license")) {
                info = "avenue";
                PreferenceStore.getString("referral_stored");
                AppContextHolder.getAppContext();
                description = "53784005";
            } else if (!product.equalsIgnoreCase("key.voucher")) {
                info = decryptString(1843990053, -162728324, (short) 112, -74, (byte) 54).intern();
                description = "android";
            } else {
                // Vouchers report the part before the first dash, so "ABC-123-X" gives "ABC". An
                // id with no dash gives empty data.
                info = "voucher";
                String[] tokens = ticket.getVoucherId().split("-");
                if (tokens.length >= 2) {
                    description = tokens[0];
                }
            }
        }

        // A JSONException drops the event silently.
        try {
            Analytics.track("license_status", new JSONObject().put("license_type", info).put("license_data", description), null, true);
        }
        catch (JSONException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super, so code reading instance no longer gets this activity during
        // teardown.
        instance = null;
        super.onDestroy();
    }

    /**
     * Redraws the license panel from the active purchase ticket, and with bl true also starts
     * license verification. The views are found by numeric id inside contentLayout. The visibility
     * values are the platform constants 0 VISIBLE, 4 INVISIBLE and 8 GONE.
     */
    public final void updateLicenseView(boolean bl) {
        TextView textView = (TextView)this.contentLayout.findViewById(2131231256);
        TextView textView2 = (TextView)this.contentLayout.findViewById(2131231252);
        ImageView imageView = (ImageView)this.contentLayout.findViewById(2131230876);
        View view = this.contentLayout.findViewById(2131230870);
        View view2 = this.contentLayout.findViewById(2131230877);
        View view3 = this.contentLayout.findViewById(2131231253);
        if (PurchaseStore.hasTicket()) {
            Ticket ticket = PurchaseStore.getActiveTicket();
            String voucherId = ticket.getVoucherId();
            // A key.license ticket gets a fixed panel color and logo. view3 is made invisible
            // rather than gone, so it keeps its space.
            if (ticket.getProduct().equalsIgnoreCase("key.license")) {
                view.setVisibility(8);
                this.contentLayout.findViewById(2131230875).setVisibility(8);
                this.contentLayout.findViewById(2131231126).setVisibility(0);
                ((FrameLayout)this.contentLayout.findViewById(2131231107)).setBackgroundColor(ColorResolver.resolveColor((Context)this, 2131034359));
                imageView.setImageDrawable(ColorResolver.resolveDrawable((Context)this, 2131165556));
                this.contentLayout.setBackgroundColor(ColorResolver.resolveColor((Context)this, 2131034320));
                view3.setVisibility(4);
            } else {
                // Any other ticket is read as a voucher. VoucherParser supplies the logo resource,
                // the content description and an optional background color.
                VoucherDescriptor descriptor = new VoucherParser().parse(voucherId);
                int n = descriptor.getLogo();
                // One specific logo gets a transparent band and is tinted white. Every other logo
                // gets a fixed band color.
                if (n == 2131165555) {
                    view2.setBackgroundColor(ColorResolver.resolveColor((Context)this, android.R.color.transparent));
                    imageView.setColorFilter(Color.parseColor((String)"#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    view2.setBackgroundColor(ColorResolver.resolveColor((Context)this, 2131034359));
                }
                imageView.setImageDrawable(ColorResolver.resolveDrawable((Context)this, n));
                imageView.setContentDescription(descriptor.getPrefix());
                textView.setText((CharSequence)"KEY PREMIUM");
                textView2.setVisibility(8);
                view3.setVisibility(0);
                // When a voucher color is present, Color.parseColor reads it, it replaces the
                // panel background, and view is hidden. With no color, view is shown instead.
                if (!descriptor.getColor().isEmpty()) {
                    this.contentLayout.setBackgroundColor(Color.parseColor((String)descriptor.getColor()));
                    view.setVisibility(8);
                } else {
                    view.setVisibility(0);
                }
            }
            // Verification runs only when bl is true and no ticket is pending. A subscription
            // length of "-1" goes straight to verifyLicense, skipping handleTicket and its
            // days-left snackbar. Any other length goes through handleTicket.
            if (!this.ticketPending) {
                if (bl && ticket.getSubscriptionLength().equalsIgnoreCase("-1")) {
                    VaultManager.getInstance().verifyLicense(ticket, new LicenseMainActivity$17(this));
                } else if (bl) {
                    this.handleTicket(ticket);
                }
            }
        } else {
            // With no ticket, the panel takes the same color and logo as a key.license ticket. The
            // title joins two strings with a space.
            view.setVisibility(8);
            this.contentLayout.findViewById(2131230875).setVisibility(8);
            this.contentLayout.findViewById(2131231126).setVisibility(0);
            ((FrameLayout)this.contentLayout.findViewById(2131231107)).setBackgroundColor(ColorResolver.resolveColor((Context)this, 2131034359));
            imageView.setImageDrawable(ColorResolver.resolveDrawable((Context)this, 2131165556));
            this.contentLayout.setBackgroundColor(ColorResolver.resolveColor((Context)this, 2131034320));
            textView.setText((CharSequence)(this.getResources().getString(2131624307) + " " + this.getResources().getString(2131624161)));
            textView2.setVisibility(8);
            view2.setBackgroundColor(ColorResolver.resolveColor((Context)this, android.R.color.transparent));
            view3.setVisibility(0);
            // A stored activeVoucher shows the snackbar once and is then cleared, so later redraws
            // stay quiet.
            if (!PreferenceStore.getString("activeVoucher").isEmpty()) {
                this.showSecurePwdSnackbar();
                PreferenceStore.putString("activeVoucher", "");
            }
        }
        // The badge is only updated while the view checked here is not GONE. A zero
        // TweetStats.count hides the badge and returns; any other count is shown as text.
        if (this.contentLayout.findViewById(2131230879).getVisibility() != 8) {
            if (TweetStats.count == 0) {
                this.contentLayout.findViewById(2131230856).setVisibility(8);
                return;
            }
            ((TextView)this.contentLayout.findViewById(2131230858)).setText((CharSequence)String.valueOf(TweetStats.count));
            this.contentLayout.findViewById(2131230856).setVisibility(0);
        }
    }

    /**
     * Offers two card types in a dialog with no title. Each choice opens CardEditActivity with
     * CardType 1 or 2 and closes the dialog. The activity is started from the given fragment with
     * request code 2000, so the result goes to that fragment.
     */
    public final void showCardTypeDialog(final BaseFragment baseFragment) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_card_type);
        dialog.findViewById(R.id.new_login).setOnClickListener(new View.OnClickListener(){

            public final void onClick(View view) {
                Intent intent = new Intent((Context)LicenseMainActivity.this, CardEditActivity.class);
                intent.putExtra("CardType", 1);
                baseFragment.startActivityForResult(intent, 2000);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.new_card).setOnClickListener(new View.OnClickListener(){

            public final void onClick(View view) {
                Intent intent = new Intent((Context)LicenseMainActivity.this, CardEditActivity.class);
                intent.putExtra("CardType", 2);
                baseFragment.startActivityForResult(intent, 2000);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Unlike in loadContentViews, EXIT here only calls PermissionChecker.check; the activity
        // is not finished.
        if (intent.getBooleanExtra("EXIT", false)) {
            PermissionChecker.check(this);
        }
        // LIST switches to the entries tab.
        if (intent.getBooleanExtra("LIST", false)) {
            viewPager.setCurrentItem(1);
        }
        super.onNewIntent(intent);
    }

    /**
     * Runs on a RecordsLoaded event. Any progress dialog is closed and a master password dialog is
     * shown. The decrypt button passes the typed text and the event's blob and state to
     * decryptBlob, closes the dialog and shows a decrypting progress dialog. This handler and
     * onLicenseRefreshed both dismiss that progress dialog when they run.
     */
    @Subscribe
    public void onUnableToDecryptBlob(final VaultEvent.RecordsLoaded blobEvent) {
        this.dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.popup_decrypt_blob, this.findViewById(R.id.activity_root), false);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        final EditText editText = (EditText)view.findViewById(R.id.master_password_input);
        view.findViewById(R.id.button_decrypt).setOnClickListener(new View.OnClickListener(){

            public final void onClick(View clicked) {
                String password = editText.getText().toString();
                VaultManager.getInstance().decryptBlob(password, blobEvent.blob, blobEvent.state, true);
                alertDialog.dismiss();
                LicenseMainActivity.this.showProgressDialog(0, LicenseMainActivity.this.getString(R.string.decrypting));
            }
        });
        alertDialog.show();
        // Each time the dialog appears, an analytics error event records a wrong master password.
        Analytics.track("sync-devices", null, new AnalyticsEvent("error-sync-devices", "WRONGMP", AnalyticsEvent.EventType.USER, "Incorrect master password."), false);
    }

    @Subscribe
    public void onOpenSettings(SettingsEvent.Open open) {
        // The launch goes through the delayed startActivity override, so PermissionChecker.check
        // runs before the new activity starts.
        this.startActivity(new Intent(this, SyncRecoveryActivity.class));
        PermissionChecker.check(this);
    }

    @Subscribe
    public void onFailtoDecriptLocaldata(VaultEvent syncEvent) {
        // Only a non-empty FAIL_DECRIPT status, matched without regard to case, is handled. It
        // hides the loading spinner and shows a 4000 ms error snackbar. The
        // DecryptFailedSnackbarCallback is added after show.
        if (!syncEvent.status.isEmpty()) {
            if (syncEvent.status.equalsIgnoreCase("FAIL_DECRIPT")) {
                this.progressBar.setVisibility(View.GONE);
                String message = this.getString(R.string.local_data_decrypt_error);
                AppSnackbar appSnackbar = AppSnackbar.make(this.findViewById(R.id.snackbarPosition), message, AppSnackbar.LENGTH_LONG);
                ((TextView)appSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(ColorResolver.resolveColor(this, R.color.snackbar_error));
                ((TextView)appSnackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(6);
                appSnackbar.setDuration(4000);
                appSnackbar.show();
                appSnackbar.addCallback(new DecryptFailedSnackbarCallback(this));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reverse of onResume: only while loading does pausing call PermissionChecker.check.
        if (this.isLoaded) {
            return;
        }
        PermissionChecker.check(this);
    }

    @Subscribe
    public void onLicenseRefreshed(VaultEvent.StatusChanged licenseRefreshEvent) {
        this.dismissProgressDialog();
        if (!this.isLoaded) {
            viewPager.setVisibility(0);
            this.isLoaded = true;
            this.updateLicenseView(true);
            this.updateTabTitle();
            this.progressBar.setVisibility(8);
            if (!this.isLoaded) {
                this.getWindow().addFlags(16);
            } else {
                this.getWindow().clearFlags(16);
            }
            // Uses the same snackbar priority as onResume, then runs a server sync and a forced
            // terms check. The loading path skipped the check in loadContentViews.
            VaultManager vaultManager = VaultManager.getInstance();
            if (vaultManager.countActiveEntries() == 0) {
                this.showSnackbar(this.findViewById(2131231221), this.getString(2131624323), 6000);
            } else if (!vaultManager.hasRecovery) {
                this.showMessage(this.getString(2131624260));
            } else if (!PurchaseStore.hasTicket()) {
                this.showRenewSnackbar();
            }
            vaultManager.syncFromServer();
            this.checkEulaUpdate(true);
            return;
        }
        // Once loaded, later events only redraw the panel, with verification, and the entries
        // title.
        this.updateLicenseView(true);
        this.updateTabTitle();
    }

    @Subscribe
    public void onSyncCompleted(TwitterEvents.ResultEvent resultEvent) {
        // A result without an error redraws the panel without verification, which also refreshes
        // the badge count.
        if (resultEvent.error == null) {
            this.updateLicenseView(false);
        }
    }

    @Subscribe
    public void onSyncError(VaultEvent.StatusChanged statusEvent) {
        // Receives the same StatusChanged events as onLicenseRefreshed. Both sync statuses
        // re-attach the fragment at position 2, and only syncupdateerror adds a 3000 ms snackbar.
        // Any other status is ignored.
        if (statusEvent.status.equalsIgnoreCase("syncnoerror")) {
            this.pagerAdapter.detachSecondFragment();
            return;
        }
        if (statusEvent.status.equalsIgnoreCase("syncupdateerror")) {
            this.pagerAdapter.detachSecondFragment();
            this.showSnackbar(this.findViewById(R.id.snackbarPosition), this.getString(R.string.sync_update_error), 3000);
        }
    }

    @Override
    protected String getUpstreamViewName() {
        return upstreamViewName;
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // drawerLayout is null when the EXIT extra ended setup early, so the toggle sync is
        // skipped in that case.
        if (this.drawerLayout != null) {
            this.drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The up indicator is re-read from the theme and the toggle is resynced. The drawer width
        // is reapplied on every configuration change, whatever the screen size.
        if (this.drawerToggle != null) {
            DrawerToggle toggle = this.drawerToggle;
            toggle.homeAsUpIndicator = toggle.delegate.getThemeUpIndicator();
            toggle.syncState();
        }
        this.resizeView(this.findViewById(R.id.left_drawer));
    }

    private void resizeView(View view) {
        // The instanceof test fails only for null layout params, so a view without params is left
        // alone. Otherwise the drawer_width dimension, converted to pixels, becomes the width.
        if (view.getLayoutParams() instanceof ViewGroup.LayoutParams) {
            view.getLayoutParams().width = (int)this.getResources().getDimension(R.dimen.drawer_width);
            view.requestLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home item is handled, and only while the drawer indicator is enabled. Every
        // other item returns false without going to super.
        if (this.drawerToggle != null) {
            DrawerToggle toggle = this.drawerToggle;
            if (menuItem != null && menuItem.getItemId() == android.R.id.home && toggle.drawerIndicatorEnabled) {
                toggle.toggle();
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back closes an open drawer, otherwise it calls PermissionChecker. Back never
                // finishes the activity here.
                View drawer = this.drawerLayout.findDrawerWithGravity(Gravity.START);
                boolean open = drawer != null ? NavDrawer.isDrawerOpen(drawer) : false;
                if (!open) {
                    PermissionChecker.check(this);
                    return true;
                }
                this.drawerLayout.closeDrawers();
                return true;
            }
            // The menu key toggles the drawer. Every other key goes to the default handling.
            case KeyEvent.KEYCODE_MENU: {
                // For the menu key, a closed or missing start drawer is opened and an open one is
                // closed.
                View drawer = this.drawerLayout.findDrawerWithGravity(Gravity.START);
                boolean open = drawer != null ? NavDrawer.isDrawerOpen(drawer) : false;
                if (!open) {
                    this.drawerLayout.openDrawer();
                    return true;
                }
                NavDrawer navDrawer = this.drawerLayout;
                View drawerView = navDrawer.findDrawerWithGravity(Gravity.START);
                if (drawerView == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity LEFT");
                }
                navDrawer.closeDrawer(drawerView);
                return true;
            }
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Static jump to the entries tab. It uses the shared viewPager, so some activity must have run
     * loadContentViews first.
     */
    public static void showListPage() {
        viewPager.setCurrentItem(1);
    }

    static void showTermsDialog(LicenseMainActivity activity, String version) {
        // Does nothing while a terms dialog is already showing, so repeated calls do not stack
        // dialogs. The dialog texts are HTML with the terms and privacy URLs formatted in, and
        // LinkMovementMethod makes their links clickable.
        if (activity.termsDialog != null && activity.termsDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_terms, (ViewGroup) activity.findViewById(R.id.activity_root), false);
        builder.setView(view);
        activity.termsDialog = builder.create();
        TextView termsText = (TextView) view.findViewById(R.id.terms_text);
        termsText.setText(Html.fromHtml(activity.getResources()
                .getString(R.string.terms_text, activity.getResources().getString(R.string.url_terms))));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        TextView privacyText = (TextView) view.findViewById(R.id.privacy_text);
        privacyText.setText(Html.fromHtml(activity.getResources().getString(R.string.privacy_intro) + " "
                + activity.getResources().getString(R.string.privacy_link, activity.getResources().getString(R.string.url_privacy))));
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        ((Button) view.findViewById(R.id.button_terms_ok)).setOnClickListener(new TermsAcceptClick(activity, version));
        // BadTokenException, thrown when the activity's window is no longer valid, is swallowed.
        // The screen event below is sent whether or not the dialog appeared.
        try {
            activity.termsDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        try {
            Analytics.trackScreen("license_terms", new JSONObject().put("version", version));
        } catch (JSONException e) {
        }
    }

    static void trackTermsAccepted(String version) {
        try {
            // Records the OK click with the accepted version; a JSONException drops it.
            Analytics.trackClick("license_terms", "ok_button", new JSONObject().put("version", version));
        } catch (JSONException e) {
        }
    }

    // Decodes an obfuscated string constant from cipherBytes.
    private static String decryptString(int offset, int firstChar, short shift, int lengthDelta, byte mask) {
        // The length is cipherKey plus lengthDelta. A result of -1 means the length is read
        // instead from cipherBytes at cipherOffset plus offset, plus cipherKey, as a byte. The
        // first char is charBase plus firstChar. Each later char adds to the previous one a table
        // byte, read while walking the index downward, shifted by shift and XORed with mask. A
        // length of zero or less returns an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        int length = cipherKey + lengthDelta;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            length = (byte) (cipherBytes[cipherOffset + offset] + cipherKey);
        }
        if (length > 0) {
            int index = offset + length - 2 + cipherOffset + (lengthFromTable ? 1 : 0);
            char c = (char) (charBase + firstChar);
            stringBuilder.append(c);
            for (int n = 1; n < length; n++) {
                c = (char) (((byte) (cipherBytes[index--] + shift) ^ mask) + c);
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Plain super.startActivity with no delay and no change to the drawer; used by startNow.
     */
    private void startActivityNow(Intent intent) {
        super.startActivity(intent);
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * Supplies the pager's fragments from the pages list, which the activity fills directly.
     * getItem first reuses any fragment the fragment manager already holds under the pager's tag
     * for that position, and only then creates a new one from the page's class.
     */
    static final class MainPagerAdapter
    extends FragmentPagerAdapterBase {
        /**
         * The list order is the tab order, and getCount and getPageTitle read straight from it.
         * Appending without notifyDataSetChanged leaves the pager out of date.
         */
        final ArrayList<PageInfo> pages = new ArrayList<>();
        private final ArrayList<BaseFragment> fragments = new ArrayList<>();
        private final FragmentActivity activity;

        public MainPagerAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            this.activity = activity;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.pages.get(position).pageTitle;
        }

        @Override
        public final int getCount() {
            return this.pages.size();
        }

        @Override
        public final BaseFragment getItem(int position) {
            // Looks up the fragment under the tag format that FragmentPagerAdapter uses,
            // "android:switcher:" plus the pager id and position, so id 42 and position 1 give
            // "android:switcher:42:1". An existing fragment is reused. Otherwise the page class is
            // instantiated by name with no arguments and added to fragments.
            PageInfo pageInfo = this.pages.get(position);
            FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
            int id = LicenseMainActivity.getViewPager().getId();
            BaseFragment baseFragment = fragmentManager.findFragmentByTag(new StringBuilder("android:switcher:").append(id).append(":").append(position).toString());
            if (baseFragment == null) {
                baseFragment = BaseFragment.instantiate(this.activity, pageInfo.pageClass.getName(), null);
                this.fragments.add(baseFragment);
            }
            return baseFragment;
        }

        public final void detachSecondFragment() {
            // Targets position 2, the sync page. Detaching and re-attaching in one transaction
            // makes the fragment rebuild its view; with no fragment under that tag, nothing
            // happens. commit schedules the transaction rather than running it immediately.
            FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
            int id = LicenseMainActivity.getViewPager().getId();
            BaseFragment baseFragment = fragmentManager.findFragmentByTag(new StringBuilder("android:switcher:").append(id).append(":2").toString());
            if (baseFragment == null) {
                return;
            }
            FragmentTransaction fragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(baseFragment);
            fragmentTransaction.addOp(new FragmentTransaction.Op(FragmentTransaction.OP_ATTACH, baseFragment));
            fragmentTransaction.commit();
        }

        @Override
        public final int getItemPosition(Object object) {
            // It makes every notifyDataSetChanged rebuild all pages.
            return POSITION_NONE;
        }

        /**
         * Pairs a fragment class with its tab title. The class is final, and the title is set only
         * by the constructor here.
         */
        static final class PageInfo {
            final Class<?> pageClass;
            String pageTitle;

            PageInfo(Class<?> pageClass, String pageTitle) {
                this.pageClass = pageClass;
                this.pageTitle = pageTitle;
            }
        }
    }
}
