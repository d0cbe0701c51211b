/*
 * Robolectric tests of the entry editor and the screens it opens. Each screen is driven through
 * its views, menu items and activity results, and the test then checks the entries saved in
 * VaultManager's staged state. Every test starts after the serial AsyncTask executor has drained,
 * with Prefs initialised and the staged entries and FavoritesStore.favorites emptied. Controllers
 * opened through open are paused, stopped and destroyed after the test. A flow between two screens
 * opens the second one with the intent the first one started, then hands its result back with
 * receiveResult.
 */
package app.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fsecure.key.autofill.service.model.FilledAutofillField;
import com.fsecure.key.internal.pojo.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.os.AsyncTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entry editor, the password generator, the user guide and the password list. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
    /**
     * Every controller opened by a test, kept so that tearDown can shut each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private VaultState staged;

    @Before
    public void setUp() throws Exception {
        // Waits for the tasks already queued on the serial executor (the app start) before shared
        // state is reset.
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        assertTrue(started.await(20, TimeUnit.SECONDS));
        Prefs.init(RuntimeEnvironment.getApplication());
        staged = VaultManager.getInstance().stagedState;
        // The staged vault and the favorites list are shared singletons, so they are emptied here
        // so that one test's entries cannot show up in another's.
        staged.entries.clear();
        FavoritesStore.favorites = new ArrayList<>();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private Entry stored(String service, String password, int cardType) {
        Entry entry = new Entry();
        entry.setId(UUID.randomUUID().toString());
        entry.setService(service);
        entry.setPassword(password);
        entry.setCardType(cardType);
        entry.setStyle("");
        entry.setColor("");
        // The tests read results back from the returned Entry after editing on screen, so the
        // editor's changes show up in this same object.
        staged.save(entry, false, false);
        return entry;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void menu(Activity activity, int id) {
        // Calls the handler directly with a bare menu item, so no options menu has to be inflated
        // first.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    // A new login is saved into the staged vault and the screen returns its name.
    @Test
    public void newLoginIsSavedAndReturned() {
        CardEditActivity activity = open(CardEditActivity.class, new Intent());
        type(activity, R.id.entryServiceName, "Mail");
        type(activity, R.id.editUsername, "me");
        type(activity, R.id.entryPassword, "pw1");
        menu(activity, R.id.item_done);

        Entry entry = staged.entries.get(0);
        assertEquals("Mail", entry.getService());
        assertEquals("me", entry.getUsername());
        assertEquals("pw1", entry.getPassword());
        assertNotNull(entry.getId());
        assertNotNull(entry.getCreatedDate());
        ShadowActivity shadow = shadowOf(activity);
        // The editor answers with its own result code rather than RESULT_OK, with the saved name
        // in "newEntryName".
        assertEquals(0x1770, shadow.getResultCode());
        assertEquals("Mail", shadow.getResultIntent().getStringExtra("newEntryName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newEntryHidesRemoveAndNeedsName() {
        CardEditActivity activity = open(CardEditActivity.class, new Intent());
        Menu options = new RoboMenu(activity);
        // Both calls are needed: the menu is built in onCreateOptionsMenu, and the remove item's
        // visibility is set in onPrepareOptionsMenu.
        activity.onCreateOptionsMenu(options);
        activity.onPrepareOptionsMenu(options);
        assertFalse(options.findItem(R.id.item_remove).isVisible());
        type(activity, R.id.entryPassword, "pw1");
        menu(activity, R.id.item_done);
        // Without a service name, done saves nothing and the editor stays open.
        assertTrue(staged.entries.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editKeepsHistoryOfFiftyAndStampsFavorite() {
        Entry entry = stored("Mail", "old", 1);
        ArrayList<HashMap<String, String>> history = new ArrayList<>();
        // Fills the history to 50 items, h0 to h49.
        for (int i = 0; i < 50; i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("password", "h" + i);
            history.add(item);
        }
        entry.setPasswordList(history);
        FavoritesStore.favorites.add(entry.getId());
        CardEditActivity activity = open(CardEditActivity.class, new Intent().putExtra("uuid", entry.getId()));
        assertEquals("old", text(activity, R.id.entryPassword));
        type(activity, R.id.entryPassword, "new");
        menu(activity, R.id.item_done);

        assertEquals("new", entry.getPassword());
        assertEquals(50, entry.getPasswordList().size());
        // Worked example: the old password "old" is appended as item 49 and the oldest item, h0,
        // is dropped, so the size stays 50 and the list now starts at h1.
        assertEquals("h1", entry.getPasswordList().get(0).get("password"));
        assertEquals("old", entry.getPasswordList().get(49).get("password"));
        assertNotNull(entry.getModifiedDate());
        // An edit sets the modified date and leaves the created date unset.
        assertNull(entry.getCreatedDate());
        // An entry whose id is in the favorites list gets a nonzero favorite stamp when saved, and
        // the result reports "isFavorite".
        assertTrue(entry.getFavorite() != 0L);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isFavorite", false));
    }

    @Test
    public void removeClearsEntryAndFavorite() {
        Entry entry = stored("Bank", "pw", 1);
        entry.setFavorite(123L);
        FavoritesStore.favorites.add(entry.getId());
        CardEditActivity activity = open(CardEditActivity.class, new Intent().putExtra("uuid", entry.getId()));
        Menu options = new RoboMenu(activity);
        activity.onCreateOptionsMenu(options);
        activity.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.item_remove).isVisible());

        menu(activity, R.id.item_remove);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.confirmButton).performClick();

        // Removing keeps the entry but stamps del and clears its fields, resets favorite to 0 and
        // drops its id from the favorites list.
        assertNotNull(entry.getDel());
        assertNull(entry.getService());
        assertNull(entry.getPassword());
        assertEquals(0L, entry.getFavorite());
        assertFalse(FavoritesStore.favorites.contains(entry.getId()));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("removed", false));
    }

    @Test
    public void backAsksOnlyWhenChanged() {
        CardEditActivity unchanged = open(CardEditActivity.class, new Intent());
        unchanged.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With nothing typed, back closes the editor at once.
        assertTrue(unchanged.isFinishing());

        CardEditActivity changed = open(CardEditActivity.class, new Intent());
        type(changed, R.id.entryServiceName, "Typed");
        changed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(changed.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // After a change, back asks first; confirming saves what was typed.
        dialog.findViewById(R.id.confirmButton).performClick();
        assertEquals("Typed", staged.entries.get(0).getService());
    }

    @Test
    public void storedSecretsOpenMaskedAndToggle() {
        Entry entry = stored("Mail", "pw", 1);
        CardEditActivity activity = open(CardEditActivity.class, new Intent().putExtra("uuid", entry.getId()));
        EditText password = activity.findViewById(R.id.entryPassword);
        // A stored password opens masked. Each showPassword call switches the input type, and two
        // calls bring back the first type.
        assertEquals(129, password.getInputType());
        activity.showPassword(null);
        assertEquals(131217, password.getInputType());
        activity.showPassword(null);
        assertEquals(129, password.getInputType());
    }

    @Test
    public void cardFromIconPickerSavesCardFields() {
        CardEditActivity activity = open(CardEditActivity.class, new Intent());
        activity.editIcon(null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IconPickerActivity.class.getName(), pick.getComponent().getClassName());

        IconPickerActivity picker = open(IconPickerActivity.class, pick);
        ListView list = picker.findViewById(R.id.icon_list);
        int card = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals("Credit card")) {
                card = i;
            }
        }
        shadowOf(list).performItemClick(card);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result back to the editor as if the picker had returned.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.creditLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loginLayout).getVisibility());
        assertEquals("Credit card", text(activity, R.id.entryServiceName));
        type(activity, R.id.creditCardNumber, "4111");
        type(activity, R.id.creditPin, "1234");
        menu(activity, R.id.item_done);
        Entry entry = staged.entries.get(0);
        // Picking the credit card icon turns the entry into card type 2 with style "creditcard".
        // The PIN is stored as the password, and no password history is kept.
        assertEquals(2, entry.getCardType());
        assertEquals("creditcard", entry.getStyle());
        assertEquals("4111", entry.getCreditNumber());
        assertEquals("1234", entry.getPassword());
        assertNull(entry.getPasswordList());
    }

    @Test
    public void newCardOpensPickerOnCardStyle() {
        CardEditActivity activity = open(CardEditActivity.class, new Intent().putExtra("CardType", 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.creditLayout).getVisibility());
        activity.editIcon(null);
        // A new card opens the icon picker on the card style.
        assertEquals("creditcard", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("style"));
    }

    // The generator's "use" fills the entry's password.
    @Test
    public void generatorRoundTrip() {
        CardEditActivity activity = open(CardEditActivity.class, new Intent());
        activity.generatePassword(null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The generator is started with request code 50000, and its result is accepted under that
        // code.
        assertEquals(50000, request.requestCode);

        PasswordGenerationActivity generator = open(PasswordGenerationActivity.class, request.intent);
        menu(generator, R.id.action_use);
        String password = shadowOf(generator).getResultIntent().getStringExtra("password");
        assertEquals(Activity.RESULT_OK, shadowOf(generator).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(generator).getResultIntent());
        assertEquals(password, text(activity, R.id.entryPassword));
    }

    @Test
    public void autofillPrefillsFieldsAndKnownStyle() {
        ArrayList<FilledAutofillField> fields = new ArrayList<>();
        fields.add(new FilledAutofillField("username", "bob"));
        fields.add(new FilledAutofillField("password", "s3cret"));
        fields.add(new FilledAutofillField("phone", "555"));
        Bundle data = new Bundle();
        data.putParcelableArrayList("autofilldata", fields);
        CardEditActivity activity = open(CardEditActivity.class, new Intent().putExtra("autofill", true)
                .putExtra("package", "com.bank.mobile").putExtra("autofilldata", data));
        assertEquals("bob", text(activity, R.id.editUsername));
        assertEquals("s3cret", text(activity, R.id.entryPassword));
        // Known data is filled from the app's package: the service name and URL come from it, and
        // it is saved as the entry's app id. The "phone" field has no matching field on the
        // screen.
        assertEquals("Bank", text(activity, R.id.entryServiceName));
        assertEquals("http://bank.example.com", text(activity, R.id.editUrl));
        menu(activity, R.id.item_done);
        assertEquals("com.bank.mobile", staged.entries.get(0).getAppId());
    }

    @Test
    public void helpOpensOnTopic() {
        CardEditActivity activity = open(CardEditActivity.class, new Intent());
        menu(activity, R.id.item_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The topic extra is a view id in the help layout, and the help screen holds that view.
        assertEquals(R.id.help_topic_add, help.getIntExtra("topic", 0));
        assertNotNull(open(HelpActivity.class, help).findViewById(R.id.help_topic_add));
    }

    @Test
    public void strengthLabelFollowsPassword() {
        CardEditActivity activity = open(CardEditActivity.class, new Intent());
        TextView label = activity.findViewById(R.id.passwordStrengthLabel);
        type(activity, R.id.entryPassword, "abc");
        assertEquals(activity.getString(R.string.password_strength_tooweak), label.getText().toString());
        type(activity, R.id.entryPassword, "x7#Lq9!vR2@mZp4&wK");
        assertEquals(activity.getString(R.string.password_strength_strong), label.getText().toString());
        // An empty password hides the strength label instead of showing a rating.
        type(activity, R.id.entryPassword, "");
        assertEquals(View.GONE, label.getVisibility());

        PasswordStrengthView view = new PasswordStrengthView(activity);
        view.setState(PasswordStrengthView.Strength.MATCH);
        assertEquals(PasswordStrengthView.Strength.MATCH, view.state);
        assertEquals(activity.getString(R.string.master_confirm_match), ((TextView) view.findViewById(R.id.strengthText)).getText().toString());
        view.setState(PasswordStrengthView.Strength.EMPTY);
        // The EMPTY state shows blank text.
        assertEquals("", ((TextView) view.findViewById(R.id.strengthText)).getText().toString());
    }

    // Length from the seek bar, the last class locked, reroll and shake give new passwords.
    @Test
    public void generatorRules() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        PasswordGenerationActivity activity = open(PasswordGenerationActivity.class, new Intent());
        // The length is the seek bar's progress plus 4; for example, progress 12 gives a
        // 16-character password, and the length label starts with "16 ".
        int length = ((android.widget.SeekBar) activity.findViewById(R.id.length_seekbar)).getProgress() + 4;
        String first = text(activity, R.id.password_field);
        assertEquals(length, first.length());
        assertTrue(text(activity, R.id.length_label).startsWith(length + " "));

        int[] boxes = {R.id.check_lowercase, R.id.check_uppercase, R.id.check_digits, R.id.check_symbols};
        // First turns all four character classes on, so the clicks below start from a known state.
        for (int id : boxes) {
            CheckedTextView box = activity.findViewById(id);
            if (!box.isChecked()) {
                box.performClick();
            }
        }
        // Unchecks lowercase, uppercase and digits, leaving symbols as the only class.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(boxes[i]).performClick();
        }
        CheckedTextView last = activity.findViewById(R.id.check_symbols);
        assertTrue(last.isChecked());
        // The last checked class is disabled, so clicking it leaves it checked and the password
        // stays made of symbols only.
        assertFalse(last.isEnabled());
        last.performClick();
        assertTrue(last.isChecked());
        assertTrue(text(activity, R.id.password_field).matches("[^a-zA-Z0-9]+"));

        String beforeReroll = text(activity, R.id.password_field);
        menu(activity, R.id.action_reroll);
        assertNotEquals(beforeReroll, text(activity, R.id.password_field));

        String beforeShake = text(activity, R.id.password_field);
        // Two strong accelerometer readings (20 on the x axis), 0.1 s apart in nanosecond
        // timestamps, count as a shake and generate a new password.
        for (long t = 1; t <= 2; t++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{20f, 0f, 0f}).setTimestamp(t * 100000000L).build());
        }
        assertNotEquals(beforeShake, text(activity, R.id.password_field));
    }

    // With stored records the last guide page's start button stays hidden (the new install's
    // guide is in VaultScreensTest).
    @Test
    public void guideStartHiddenWithRecords() {
        // Any stored records mark the install as set up, so the guide's last page hides the start
        // button.
        Prefs.put("records", "{\"salt\":\"s\",\"info\":\"i\",\"data\":\"d\"}");
        PasswordActivity activity = open(PasswordActivity.class, new Intent());
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_start).getVisibility());
    }

    @Test
    public void startActivityClickListenerOpensGuide() {
        HelpActivity host = open(HelpActivity.class, new Intent());
        // The listener ignores its view argument, so null is enough here.
        new StartActivityClickListener(host).onClick(null);
        assertEquals(PasswordActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    // One item a character of the given password.
    @Test
    public void passwordListShowsEachCharacter() {
        HelpActivity host = open(HelpActivity.class, new Intent());
        PasswordListFragment fragment = new PasswordListFragment();
        // Sets mode 1 before the fragment is added, so the list is built in that mode.
        fragment.mode = 1;
        Bundle args = new Bundle();
        args.putString("Password", "aB3$");
        fragment.setArguments(args);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        PasswordRecyclerView list = fragment.getView().findViewById(R.id.list);
        assertEquals(4, list.getChildCount());
        TextView digit = list.getChildAt(2).findViewById(R.id.password_char);
        TextView letter = list.getChildAt(0).findViewById(R.id.password_char);
        assertEquals("3", digit.getText().toString());
        // Worked example: the item at position 2 of "aB3$" shows the character "3" and the index
        // "3", so indexes are counted from 1.
        assertEquals("3", ((TextView) list.getChildAt(2).findViewById(R.id.password_char_index)).getText().toString());
        // Digits are drawn in a different colour from letters.
        assertNotEquals(letter.getCurrentTextColor(), digit.getCurrentTextColor());
    }
}
