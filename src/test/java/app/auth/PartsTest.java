/*
 * Robolectric JUnit tests that drive the app's dialog, checkbox, immutable collection, barcode,
 * Parcel and API client code through their calls and check the results. Each test builds its own
 * activity, context or objects, so no state passes between tests. The two static helpers are the
 * only shared code: roundTrip pushes a value through Java serialization and back, and field turns
 * a string of marks into a BitField. The MaxiCode test builds a whole symbol by hand before
 * handing it to the reader: it encodes codewords with zxing's Reed-Solomon encoder and lays their
 * bits out as pixels.
 */
package app.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Writes the object with Java serialization into memory and reads a new object back from those
     * bytes, so tests can compare the copy with the original. The try block closes the output
     * stream before toByteArray is called; reading the bytes inside the block could miss data
     * still buffered in the ObjectOutputStream.
     */
    private static Object roundTrip(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    // A dialog built through AlertController shows its list; a click reaches the listener
    // and dismisses unless kept open.
    @Test
    public void dialogListClickReachesListenerAndDismissesUnlessKeptOpen() {
        // setup() runs the activity through create, start and resume, which gives the dialogs a
        // live activity to show on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the scenario twice, first with keepDialogOpen false and then true; each pass builds
        // a fresh click list, params and dialog.
        for (boolean keepOpen : new boolean[]{false, true}) {
            List<Integer> clicks = new ArrayList<>();
            AlertController.AlertParams params = new AlertController.AlertParams(activity);
            params.title = "Pick";
            params.adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"one", "two", "three"});
            // Records the index each click reports, so the check below can tell which row was hit.
            params.onClickListener = (dialog, which) -> clicks.add(which);
            params.keepDialogOpen = keepOpen;
            AlertDialogCore dialog = new AlertDialogCore(params);
            dialog.show();
            ListView list = dialog.getListView();
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Pick", dialog.controller.titleView.getText().toString());
            // Clicks position 1, the row "two", with no item view; the listener should see exactly
            // [1].
            list.performItemClick(null, 1, 1);
            // Runs work that the click posted to the main looper, such as a dismissal, before the
            // dialog state is read.
            ShadowLooper.idleMainLooper();
            assertEquals(Collections.singletonList(1), clicks);
            assertEquals(keepOpen, dialog.isShowing());
            // Calling the controller's onClick with a null view closes the dialog in both passes,
            // including the pass where keepDialogOpen held it open after the item click.
            dialog.controller.onClick(null);
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
    }

    // The scroll arrows show only where the list can scroll, untitled and titled.
    @Test
    public void dialogListScrollArrowsFollowTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Forty rows are more than the dialog shows at once, so the list can scroll down from its
        // start.
        String[] many = new String[40];
        Arrays.fill(many, "item");
        // The null title covers the layout without a title view, and "Pick" covers the layout with
        // one.
        for (String title : new String[]{null, "Pick"}) {
            AlertController.AlertParams params = new AlertController.AlertParams(activity);
            params.title = title;
            params.adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, many);
            AlertDialogCore dialog = new AlertDialogCore(params);
            dialog.show();
            ShadowLooper.idleMainLooper();
            ListView list = dialog.getListView();
            ViewGroup root = (ViewGroup) list.getParent();
            // The arrows are read as the list's direct siblings before and after it, so this check
            // depends on that order in the parent layout.
            View up = root.getChildAt(root.indexOfChild(list) - 1);
            View down = root.getChildAt(root.indexOfChild(list) + 1);
            // At the top only the down arrow shows.
            assertEquals(View.INVISIBLE, up.getVisibility());
            assertEquals(View.VISIBLE, down.getVisibility());
            // Jumping to the last of the 40 rows, index 39, should swap the arrows once the looper
            // runs.
            list.setSelection(39);
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, up.getVisibility());
            assertEquals(View.INVISIBLE, down.getVisibility());
            dialog.dismiss();
        }
        // Two rows fit without scrolling, so every sibling of the list, both arrows included, must
        // stay invisible.
        AlertController.AlertParams params = new AlertController.AlertParams(activity);
        params.adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"one", "two"});
        AlertDialogCore dialog = new AlertDialogCore(params);
        dialog.show();
        ShadowLooper.idleMainLooper();
        ViewGroup root = (ViewGroup) dialog.getListView().getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) != dialog.getListView()) {
                assertEquals(View.INVISIBLE, root.getChildAt(i).getVisibility());
            }
        }
    }

    // The theme colours tint the box when asked for, and switching them off clears the tint.
    @Test
    public void materialCheckBoxThemeTintOnAndOff() {
        // Wraps the application in AppTheme so that the theme colour attributes the checkbox reads
        // can resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        MaterialCheckBox box = new MaterialCheckBox(context);
        ColorStateList tint = box.getButtonTintList();
        assertNotNull(tint);
        int primary = context.getColor(R.color.primary);
        // For the enabled and checked state the tint is the primary colour; the 0 is only the
        // fallback when no state matches.
        assertEquals(primary, tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
        int surface = context.getColor(R.color.surface);
        // A negative attribute means the state is absent, so this is disabled and checked. The
        // expected colour comes from the same ColorUtils.instance.compositeColors call with
        // surface, on_surface and 0.38, so the test pins the inputs rather than a literal colour.
        assertEquals(ColorUtils.instance.compositeColors(surface, context.getColor(R.color.on_surface), 0.38f),
                tint.getColorForState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
        // Switching theme colours off removes the tint, and switching them back on returns the
        // very list read first, not a rebuilt one.
        box.setUseMaterialThemeColors(false);
        assertNull(box.getButtonTintList());
        box.setUseMaterialThemeColors(true);
        assertSame(tint, box.getButtonTintList());
    }

    // Sets and bimaps keep first-seen order, reject duplicates and serialize back equal.
    @Test
    public void immutableSetAndBiMapWithTheirSerialization() throws Exception {
        // From b, a, b, c, a the set keeps the first place of each value, which gives b, a, c.
        EntrySetView<String> set = EntrySetView.construct(new String[]{"b", "a", "b", "c", "a"});
        assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(set));
        // Equality ignores order, so the set also equals a plain HashSet of the same values.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), set);
        assertEquals(Arrays.asList("b", "a", "c"), set.asList());
        // asList is built once and handed out again on later calls.
        assertSame(set.asList(), set.asList());
        // An empty array gives the shared empty set rather than a new object.
        assertSame(EntrySetView.empty(), EntrySetView.construct(new String[0]));
        assertEquals(Collections.singleton("x"), EntrySetView.of("x"));
        // After serialization the copy is equal and still iterates b, a, c.
        Object back = roundTrip(set);
        assertEquals(set, back);
        assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>((EntrySetView<?>) back));

        // The builder is typed through BuilderBase, so build() needs a cast to reach inverse().
        AbstractMultiMap.BuilderBase<String, Integer> builder = new ConstantBiMap.Builder<>();
        builder.put("one", 1).put("two", 2).put("three", 3);
        ConstantBiMap<String, Integer> map = (ConstantBiMap<String, Integer>) builder.build();
        assertEquals(Integer.valueOf(2), map.get("two"));
        // inverse maps values back to keys, here 3 to "three", and inverting twice returns the
        // original map object.
        assertEquals("three", map.inverse().get(3));
        assertSame(map, map.inverse().inverse());
        assertEquals(Arrays.asList(1, 2, 3), new ArrayList<>(map.values()));
        assertSame(map.values(), map.valueSet());
        assertEquals(map, roundTrip(map));
        assertTrue(roundTrip(map) instanceof ConstantBiMap);
        // The builder stays usable after build: a fourth entry gives a new map of four, while the
        // map built earlier keeps its three.
        builder.put("four", 4);
        assertEquals(4, builder.build().size());
        assertEquals(3, map.size());
        assertEquals(Collections.singletonMap("k", "v"), ConstantBiMap.singletonMap("k", "v"));
        assertEquals("k", ConstantBiMap.singletonMap("k", "v").inverse().get("v"));

        // Wraps the bimap's values; contains(null) answers false instead of throwing.
        ImmutableMapValues<String, Integer> values = new ImmutableMapValues<>(map);
        assertEquals(Arrays.asList(1, 2, 3), values.asList());
        assertTrue(values.contains(3));
        assertFalse(values.contains(null));
        List<Integer> seen = new ArrayList<>();
        // The spliterator walks the values in the same insertion order as asList.
        values.spliterator().forEachRemaining(seen::add);
        assertEquals(Arrays.asList(1, 2, 3), seen);
        assertEquals(Arrays.asList(1, 2, 3), new ArrayList<>((java.util.Collection<?>) roundTrip(values.asList())));
    }

    /**
     * Each case feeds one bad input and expects a given exception type, and the exact message
     * where the helper builds one. The inputs are a value given to two keys, a null map value, a
     * null set element, a negative size and a write to a built set.
     */
    @Test
    public void collectionRulesRefuseNullsDuplicatesAndWrites() {
        try {
            // Both keys map to 1, which the inverse could not send back to a single key, so build
            // throws.
            new ConstantBiMap.Builder<String, Integer>().put("a", 1).put("b", 1).build();
            fail("a value given twice must be refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            ScrollIndicatorRunnable.checkEntryNotNull("k", null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("null value in entry: k=null", e.getMessage());
        }
        try {
            EntrySetView.construct(new String[]{"a", null});
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            ScrollIndicatorRunnable.checkNonnegative(-1, "size");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("size cannot be negative but was: -1", e.getMessage());
        }
        try {
            // Built sets are read-only, so add throws UnsupportedOperationException.
            EntrySetView.construct(new String[]{"a", "b"}).add("c");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    /**
     * Every instance hashes to 7 and equality compares only the id, so all instances collide in
     * one hash bucket while distinct ids stay distinct.
     */
    private static final class SameHash {
        final int id;

        SameHash(int id) {
            this.id = id;
        }

        @Override
        public int hashCode() {
            return 7;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SameHash && ((SameHash) o).id == id;
        }
    }

    @Test
    public void collidingHashesFallBackToHashSetAndStillDeduplicate() {
        // 400 elements with ids 0 to 199, each id given twice, at i and at i + 200.
        SameHash[] elements = new SameHash[400];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = new SameHash(i % 200);
        }
        EntrySetView<SameHash> set = EntrySetView.construct(elements);
        // When every hash is equal, construct hands back a HashBackedImmutableSet, which still
        // removes the 200 duplicates.
        assertTrue(set instanceof HashBackedImmutableSet);
        assertEquals(200, set.size());
        assertTrue(set.contains(new SameHash(199)));
        assertFalse(set.contains(new SameHash(200)));
        // First-seen order survives the fallback: position 1 holds id 1 from element 1, not its
        // duplicate at 201.
        assertEquals(new SameHash(1), set.asList().get(1));
        // The test pins chooseTableSize for 4 elements at 8.
        assertEquals(8, EntrySetView.chooseTableSize(4));
    }

    // A pure MaxiCode image decodes through zxing's decoder to its text and EC level.
    @Test
    public void maxiCodeReaderDecodesPureImage() throws Exception {
        // Builds the 144 codewords of the symbol, data and Reed-Solomon check codewords, after a
        // codeword 0 of 4, which the reader later reports as the error correction level "4".
        int[] codewords = new int[144];
        codewords[0] = 4;
        int[] data = new int[93];
        Arrays.fill(data, 33);
        String text = "HELLO";
        for (int i = 0; i < text.length(); i++) {
            // Letters become their alphabet position, so HELLO gives 8, 5, 12, 12, 15; the rest of
            // the 93 data codewords stay 33.
            data[i] = text.charAt(i) - 'A' + 1;
        }
        // The first 9 data codewords go to positions 1 to 9 and the other 84 go to positions 20 to
        // 103, leaving 10 to 19 and 104 to 143 for check codewords.
        System.arraycopy(data, 0, codewords, 1, 9);
        System.arraycopy(data, 9, codewords, 20, 84);
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        // Encodes codewords 0 to 19 with 10 check codewords and copies those check codewords into
        // positions 10 to 19.
        int[] primary = Arrays.copyOf(codewords, 20);
        rs.encode(primary, 10);
        System.arraycopy(primary, 10, codewords, 10, 10);
        // Splits the 84 later data codewords by even and odd position into two blocks of 42. Each
        // block gets 20 check codewords, written back interleaved into 104 to 143, so parity 0
        // fills 104, 106 and so on up to 142.
        for (int parity = 0; parity < 2; parity++) {
            int[] secondary = new int[62];
            for (int i = 0; i < 42; i++) {
                secondary[i] = codewords[20 + 2 * i + parity];
            }
            rs.encode(secondary, 20);
            for (int i = 0; i < 20; i++) {
                codewords[104 + 2 * i + parity] = secondary[42 + i];
            }
        }
        // Reads zxing's private BITNR table by reflection, so the drawing uses the same
        // module-to-bit mapping the parser reads back; a negative entry marks a module that
        // carries no codeword bit.
        java.lang.reflect.Field field = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        field.setAccessible(true);
        int[][] bitNumbers = (int[][]) field.get(null);
        // Two pixels a module, odd rows half a module right, in a 4 pixel margin; two corner pixels
        // that are never sampled span the enclosing rectangle.
        BitMatrix pixels = new BitMatrix(69, 74);
        pixels.set(4, 4);
        pixels.set(64, 69);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitNumbers[y][x];
                // Each codeword carries 6 bits, most significant first: bit 8 is in codeword 1,
                // shifted right by 3. The shift binds tighter than &, so the mask applies after
                // it.
                if (bit >= 0 && (codewords[bit / 6] >> 5 - bit % 6 & 1) != 0) {
                    // Row 1, column 0 lands on pixel (6, 7), one pixel right of row 0's first
                    // module at (5, 5).
                    pixels.set(5 + 2 * x + (y & 1), 5 + 2 * y);
                }
            }
        }
        // A Binarizer that ignores its 1x1 source and always returns the prepared pixels, so the
        // reader sees exactly the drawn modules.
        BinaryBitmap image = new BinaryBitmap(new Binarizer(new RGBLuminanceSource(1, 1, new int[1])) {
            @Override
            public BitArray getBlackRow(int y, BitArray row) {
                return pixels.getRow(y, row);
            }

            @Override
            public BitMatrix getBlackMatrix() {
                return pixels;
            }

            @Override
            public Binarizer createBinarizer(LuminanceSource source) {
                return this;
            }
        });
        Map<DecodeHintType, Object> pure = Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        PasswordStrengthChecker result = new MaxiCodeReader().decode(image, pure);
        assertEquals("HELLO", result.text);
        assertEquals("4", result.metadata.get(com.google.zxing.ResultMetadataType.ERROR_CORRECTION_LEVEL));
        try {
            // The same image without the PURE_BARCODE hint ends in NotFoundException.
            new MaxiCodeReader().decode(image, Collections.emptyMap());
            fail("without PURE_BARCODE the reader gives up");
        } catch (NotFoundException expected) {
        }
        // A uniform 40 by 40 image holds no symbol, so the reader must fail there too.
        BinaryBitmap blank = new BinaryBitmap(new com.google.zxing.common.GlobalHistogramBinarizer(new RGBLuminanceSource(40, 40, new int[1600])));
        try {
            new MaxiCodeReader().decode(blank, pure);
            fail("no set bit is no symbol");
        } catch (NotFoundException expected) {
        }
    }

    /**
     * Checks PDF417 run-length matching, RSS expanded field decoding, mode counting and
     * one-dimensional pattern matching.
     */
    @Test
    public void barcodeHelpersDecodeCodewordsFieldsAndPatterns() throws Exception {
        // PDF417: a symbol's run lengths give the symbol back, also when widened and slightly off.
        int symbol = PatternTable.codes[100];
        // Splits the symbol into 8 alternating runs, starting from the last run with the lowest
        // bit. Each run counts how many equal bits follow, capped at 17, and the next run starts
        // at the first bit that differs.
        int[] runs = new int[8];
        int bits = symbol;
        for (int run = 7; run >= 0; run--) {
            int current = bits & 1;
            while ((bits & 1) == current && runs[run] < 17) {
                runs[run]++;
                bits >>= 1;
            }
        }
        int[] wide = new int[8];
        for (int i = 0; i < 8; i++) {
            // Triples each run as if every module were 3 pixels wide, so the decoder must scale
            // widths rather than match them literally.
            wide[i] = runs[i] * 3;
        }
        assertEquals(symbol, PatternDecoder.decodePattern(wide));
        wide[0] += 1;
        assertEquals(symbol, PatternDecoder.decodePattern(wide));

        // Expanded RSS without a leading AI 01: the numeric pairs "10" and "12" give AI 10.
        BitField general = field("....." + "0010011" + "0010101");
        FieldDecoder decoder = FieldDecoder.createDecoder(general);
        assertTrue(decoder instanceof GeneralDecoder);
        assertEquals("(10)12", decoder.decodeContent());
        // Bits 12 to 18 read 0010101, which is 21.
        assertEquals(21, BitFieldReader.readValue(general, 12, 7));
        // The leading bits pick the decoder: five clear bits give GeneralDecoder, and these two
        // shapes give CompositeFlagDecoder and PrefixedDecoder.
        assertTrue(FieldDecoder.createDecoder(field(".X..")) instanceof CompositeFlagDecoder);
        assertTrue(FieldDecoder.createDecoder(field("..XXXXX.")) instanceof PrefixedDecoder);
        try {
            // The seven-bit field starting with two clear bits and a set bit ends before the
            // decoder has the bits it needs, which throws MissingDataException.
            FieldDecoder.createDecoder(field("..X.X..")).decodeContent();
            fail("too few bits for the weight");
        } catch (MissingDataException expected) {
        }

        FrequencyCounter counter = new FrequencyCounter();
        counter.increment(5);
        counter.increment(9);
        counter.increment(5);
        // After 5, 9, 5 the single mode is 5; a second 9 ties them.
        assertArrayEquals(new int[]{5}, counter.getModes());
        counter.increment(9);
        int[] modes = counter.getModes();
        // The modes of a tie come back in no fixed order, so they are sorted before comparing.
        Arrays.sort(modes);
        assertArrayEquals(new int[]{5, 9}, modes);

        int[][] finders = {{3, 8, 2, 1}, {3, 5, 5, 1}};
        // 6, 10, 10, 2 is the second finder 3, 5, 5, 1 at double width, so index 1 comes back.
        assertEquals(1, OneDimensionalReader.decodePattern(new int[]{6, 10, 10, 2}, finders));
        try {
            OneDimensionalReader.decodePattern(new int[]{1, 1, 1, 9}, finders);
            fail();
        } catch (ReaderException expected) {
        }
        // 10, 9, 2, 3 passes the check, while all-zero widths and the skewed 20, 18, 1, 5 fail it.
        assertTrue(OneDimensionalReader.isValidPattern(new int[]{10, 9, 2, 3}));
        assertFalse(OneDimensionalReader.isValidPattern(new int[]{0, 0, 0, 0}));
        assertFalse(OneDimensionalReader.isValidPattern(new int[]{20, 18, 1, 5}));
    }

    /**
     * Builds a BitField as long as the string, setting the bits marked X or 1 and leaving every
     * other character, such as a dot, clear.
     */
    private static BitField field(String pattern) {
        BitArray array = new BitArray(pattern.length());
        for (int i = 0; i < pattern.length(); i++) {
            if (pattern.charAt(i) == 'X' || pattern.charAt(i) == '1') {
                array.set(i);
            }
        }
        return new BitField(array);
    }

    // Requests and sessions written to a Parcel come back through their creators.
    @Test
    public void serviceRequestAndSessionParcelRoundTrip() {
        Account account = new Account("user@example.org", "app.auth");
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        ServiceRequest request = new ServiceRequest(4, 7, 12451000, "app.auth", null,
                new Scope[]{new Scope("profile"), null}, extras, account,
                new ServiceFeature[]{new ServiceFeature("sync", 2)}, null, true);
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Keeps the bytes of the first write to compare with a second write of the read-back
        // request.
        byte[] first = parcel.marshall();
        parcel.setDataPosition(0);
        ServiceRequest back = ServiceRequest.CREATOR.createFromParcel(parcel);
        // The read ends exactly at the data size, which shows the creator consumed every byte
        // written, no more and no less.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        Parcel again = Parcel.obtain();
        back.writeToParcel(again, 0);
        // Writing the read-back copy gives the same parcel byte for byte, so no field was lost or
        // changed.
        assertArrayEquals(first, again.marshall());
        assertEquals(account, back.account);
        assertEquals(new Scope("profile"), back.scopes[0]);
        // The null in the scope array survives the trip as null.
        assertNull(back.scopes[1]);
        assertEquals("v", back.extras.getString("k"));

        // A binder whose session returns the account, so that the account can be recovered from a
        // parcelled response.
        Binder binder = new SessionInterface.SessionStub() {
            @Override
            public Account getAccount() {
                return account;
            }
        };
        SessionInfo session = new SessionInfo(3, binder, new ConnectionInfo(0, "ok"), true, false);
        ConnectionResponse response = new ConnectionResponse(1, new ConnectionInfo(4, "sign in"), session);
        Parcel p = Parcel.obtain();
        response.writeToParcel(p, 0);
        p.setDataPosition(0);
        ConnectionResponse read = ConnectionResponse.CREATOR.createFromParcel(p);
        assertEquals(new ConnectionInfo(4, "sign in"), read.getConnectionInfo());
        assertEquals(session, read.getSessionInfo());
        // The session's binder, read back from the parcel, still yields the account through
        // AccountHelper.toAccount.
        assertEquals(account, AccountHelper.toAccount(read.getSessionInfo().getSession()));

        Parcel s = Parcel.obtain();
        new StatusResponse(2, new StatusDetail(8, "busy")).writeToParcel(s, 0);
        s.setDataPosition(0);
        assertEquals("busy", StatusResponse.CREATOR.createFromParcel(s).getDetail().message);

        Parcel broken = Parcel.obtain();
        // Two ints without the object header the creator expects; reading them must throw rather
        // than build a result.
        broken.writeInt(1 << 16 | 2);
        broken.writeInt(0);
        broken.setDataPosition(0);
        try {
            new ResultCreator().createFromParcel(broken);
            fail("a parcel without the object header is refused");
        } catch (RuntimeException expected) {
        }
    }

    // A client is built with settings taken from the options' sign-in account.
    @Test
    public void apiClientWrapperBuildsClientFromSignInAccount() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("a@example.org", "app.auth");
        GoogleSignInAccount signIn = new GoogleSignInAccount(account, Collections.singleton(new Scope("email")));
        // The options supply the sign-in account whose account and scopes should end up in the
        // client settings.
        ApiRegistry.ApiOptions.AccountOptions options = () -> signIn;
        // The API's builder hands on to ApiClientFactory, which takes no account options.
        ApiRegistry<ApiRegistry.ApiOptions.AccountOptions> api = new ApiRegistry<>("test", new ApiRegistry.ClientBuilderBase() {
            @Override
            public ApiRegistry.ClientHandle createClient(Context c, android.os.Looper l, ClientSettings settings, Object o,
                    Callbacks.ConnectionCallbacks cb, Callbacks.ConnectionFailedListener fl) {
                return new ApiClientFactory().createClient(c, l, settings, null, cb, fl);
            }
        });
        ApiClientWrapper<ApiRegistry.ApiOptions.AccountOptions> wrapper = new ApiClientWrapper<>(context, api, options);
        Listeners.Listener<ApiRegistry.ApiOptions.AccountOptions> callbacks = new Listeners.Listener<ApiRegistry.ApiOptions.AccountOptions>() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectionFailed(ConnectionError error) {
            }
        };
        ClientImpl client = (ClientImpl) wrapper.buildClient(context.getMainLooper(), callbacks);
        // The client carries DefaultOptions.DEFAULT, matching the null options the builder passed
        // on, and it keeps the callbacks object it was given.
        assertSame(DefaultOptions.DEFAULT, client.options);
        assertSame(callbacks, client.connectionCallbacks);
        assertEquals(account, client.settings.getAccount());
        assertEquals(Collections.singleton(new Scope("email")), client.settings.getScopes());
        assertEquals(context.getPackageName(), client.settings.getPackageName());
    }

    // Levels keep to 0..10, an error tells a code of 0 from none, ids map through the lookup,
    // and a corner variant follows its type.
    @Test
    public void smallValuesKeepTheirRules() throws Exception {
        // A range of 0 to 10 is accepted; -1 below or 11 above those bounds makes the constructor
        // throw InvalidRangeException.
        assertEquals(10, new LevelRange(1, 0, 10).maxValue);
        for (int[] bad : new int[][]{{-1, 5}, {0, 11}}) {
            try {
                new LevelRange(1, bad[0], bad[1]);
                fail();
            } catch (InvalidRangeException expected) {
            }
        }
        // Without a code argument hasCode is false; an explicit code of 0 still sets it.
        assertFalse(new ApiError(1, "m").hasCode);
        assertTrue(new ApiError(1, "m", 0).hasCode);
        List<Object> got = new ArrayList<>();
        Consumer<Object> sink = got::add;
        // The adapter maps the title id through the lookup, which gives "view" plus the id, and
        // passes that to the sink.
        new IntConsumerAdapter(sink, new IntConsumerAdapter.ViewIds(id -> "view" + id)).accept(IntConsumerAdapter.ViewIds.title);
        assertEquals(Collections.singletonList("view" + IntConsumerAdapter.ViewIds.title), got);
        // Type 1 yields an AlternateVariant; type 0 keeps the given size 4, while type 7 leaves
        // the size at 0.
        assertTrue(ScrollSyncListener.createVariant(1, 4) instanceof AlternateVariant);
        assertEquals(4f, ScrollSyncListener.createVariant(0, 4).size, 0f);
        assertEquals(0f, ScrollSyncListener.createVariant(7, 4).size, 0f);
    }
}
