/*
 * Drives MainActivity through its views by id, the way a user would. Each test gets a freshly
 * built activity from start(). Typing goes through setText, and clicks go through performClick.
 * submit() polls until the submit button is enabled again, running the main looper so that the
 * worker's posted result reaches the views. The tests then check visibility, text, selection,
 * clipboard contents, QR bitmaps and root padding against fixed expected values.
 */
package com.zaltania.brainwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen's jobs, through MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through creation to resume, so its views exist and their
        // listeners are attached before any test touches them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers synchronously, so the whitespace warning and the
     * clearing of results can be checked right after typing, with no click.
     */
    private void type(int id, String s) {
        ((EditText) view(id)).setText(s);
    }

    /** Clicks submit and waits until the worker's result has reached the screen. */
    private void submit() throws InterruptedException {
        view(R.id.submit).performClick();
        // The wait is capped at 120 seconds. A disabled submit button is read as a derivation
        // still running. If it never goes disabled (for example, after a validation toast), the
        // loop exits at once.
        long end = System.currentTimeMillis() + 120_000;
        while (!view(R.id.submit).isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Robolectric's main looper holds posted tasks until it is idled. Without this call
            // the worker's result would never be applied and the button would stay disabled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("derivation finished", view(R.id.submit).isEnabled());
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private boolean hasBitmap(int id) {
        // setImageBitmap(null) leaves a BitmapDrawable without a bitmap.
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap() != null;
    }

    @Test
    public void startsInDefaultState() {
        assertTrue(view(R.id.cur_btc).isSelected());
        assertTrue(view(R.id.scheme_legacy).isSelected());
        assertTrue(view(R.id.comp_un).isSelected());
        assertTrue(shown(R.id.sg2));
        assertFalse(shown(R.id.sg0));
        assertFalse(shown(R.id.sg1));
        assertFalse(shown(R.id.cur_eth));
        assertTrue(text(R.id.scheme_note).startsWith("scrypt N=2^18"));
        // Only the FLAG_SECURE bit is masked out, so other window flags set on the activity do not
        // affect the check.
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void legacyDerivationShowsAddressKeyAndQrCodes() throws Exception {
        type(R.id.passphrase, "correct horse battery staple");
        type(R.id.genericsalt1, "example salt 1");
        // No compression is chosen here, so the default uncompressed option and the legacy scheme
        // apply. The label is expected to say WIF.
        submit();
        assertTrue(shown(R.id.result));
        assertEquals("1GkSPh3FMvkHQjEkzmbz7q1phHBSbguVnV", text(R.id.addr));
        assertEquals("5J4XImhE5mky8OPnaZR0ZHlZiQJB4VjuHa4IxqPrlooOAlkmhQo", text(R.id.private_key));
        assertEquals("PRIVATE KEY (WIF)", text(R.id.priv_label));
        assertTrue(hasBitmap(R.id.addrQR));
        assertTrue(hasBitmap(R.id.privQR));
    }

    @Test
    public void emptyPassphraseDerivesNothing() throws Exception {
        type(R.id.genericsalt1, "example salt 1");
        // With an empty passphrase, submission stops at a toast. The result stays hidden and the
        // address field stays empty.
        submit();
        assertEquals("Enter a passphrase", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.result));
        assertEquals("", text(R.id.addr));
    }

    @Test
    public void randomGivesTwelveWordBip39PhraseWithValidChecksum() throws Exception {
        // The path is relative to the module directory, which is the working directory the unit
        // tests run from.
        List<String> words = Files.readAllLines(Paths.get("src/main/res/raw/bip39_english.txt"));
        view(R.id.random).performClick();
        String first = text(R.id.passphrase);
        String[] picked = first.split(" ");
        assertEquals(12, picked.length);
        // 12 words of 11 bits: 128 bits of entropy, then a 4-bit checksum.
        BigInteger bits = BigInteger.ZERO;
        for (String w : picked) {
            int idx = words.indexOf(w);
            assertTrue(w, idx >= 0);
            // Each word contributes its 11-bit list index. After 12 words the number holds 132
            // bits: 128 of entropy followed by 4 of checksum.
            bits = bits.shiftLeft(11).or(BigInteger.valueOf(idx));
        }
        byte[] entropy = new byte[16];
        // Shifting right by 4 drops the checksum. toByteArray can return 17 bytes when the top bit
        // is set (an extra sign byte), or fewer than 16 when the leading bytes are zero.
        byte[] raw = bits.shiftRight(4).toByteArray();
        // The bytes are right-aligned into 16. For 17 bytes, the copy starts at raw[1] into
        // entropy[0]. For 15 bytes, it copies all of raw into entropy[1..15], leaving entropy[0]
        // zero.
        System.arraycopy(raw, Math.max(0, raw.length - 16), entropy, Math.max(0, 16 - raw.length), Math.min(16, raw.length));
        // 128 bits of entropy take a 4-bit checksum: the high nibble of the first SHA-256 byte.
        int checksum = (MessageDigest.getInstance("SHA-256").digest(entropy)[0] & 0xF0) >> 4;
        assertEquals(checksum, bits.intValue() & 0xF);
        // A second click must replace the phrase, so it cannot be fixed.
        view(R.id.random).performClick();
        assertFalse(first.equals(text(R.id.passphrase)));
    }

    @Test
    public void whitespaceWarningNamesWhatWillBeTrimmed() {
        type(R.id.passphrase, "pass ");
        assertEquals("Leading or trailing whitespace in your passphrase will be trimmed.", text(R.id.whitespace_warn));
        assertTrue(shown(R.id.whitespace_warn));
        type(R.id.passphrase, "pass");
        type(R.id.genericsalt1, " my salt");
        assertEquals("Leading or trailing whitespace in your salt will be trimmed.", text(R.id.whitespace_warn));
        type(R.id.passphrase, " pass");
        assertEquals("Leading or trailing whitespace in your passphrase and salt will be trimmed.",
                text(R.id.whitespace_warn));
        type(R.id.passphrase, "pass");
        type(R.id.genericsalt1, "my salt");
        assertFalse(shown(R.id.whitespace_warn));
        // In login mode with Argon2id, the salt warning keeps the trimming sentence and adds a
        // note that contains "does NOT trim".
        view(R.id.mode_login).performClick();
        view(R.id.scheme_argon2).performClick();
        type(R.id.genericsalt1, "my salt ");
        assertTrue(text(R.id.whitespace_warn).startsWith("Leading or trailing whitespace in your salt will be trimmed. "));
        assertTrue(text(R.id.whitespace_warn).contains("does NOT trim"));
    }

    @Test
    public void argon2idBtcDerivesSegwitAddressAndRefusesShortSalt() throws Exception {
        view(R.id.scheme_argon2).performClick();
        type(R.id.passphrase, "correct horse battery staple");
        // "short" is 5 bytes, below the 8-byte minimum. It is refused with a toast before any
        // result is shown.
        type(R.id.genericsalt1, "short");
        submit();
        assertEquals("Argon2 needs a salt of at least 8 bytes", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.result));
        type(R.id.genericsalt1, "example salt 1");
        submit();
        // The passphrase and salt are the same as in the legacy test. Only the scheme changes, and
        // this test expects a segwit address.
        assertEquals("bc1qndkgrpm8v9j9djame7euk6xsqhps5nlkqkhqem", text(R.id.addr));
        assertEquals("L2bqaT8dDkLOFf5JrkgMspwnQ7NIgGwLbPBWgGZZQLG3yssOePDW", text(R.id.private_key));
    }

    @Test
    public void argon2idEthDerivesEip55AddressAndHexKey() throws Exception {
        view(R.id.scheme_argon2).performClick();
        // The Ethereum option is shown only once Argon2id is selected, so the scheme click has to
        // come first.
        view(R.id.cur_eth).performClick();
        type(R.id.passphrase, "correct horse battery staple");
        type(R.id.genericsalt1, "example salt 1");
        submit();
        assertEquals("0xceD28cAF1154d0D6e5A94aE8051563EeE9Af4EF2", text(R.id.addr));
        assertEquals("0xa2d45fbacbc30ff7d51b63df31f4d4e5f0be7da4a0da53d942bc71c537e35b52", text(R.id.private_key));
        assertEquals("PRIVATE KEY (HEX)", text(R.id.priv_label));
    }

    @Test
    public void scryptLoginSaltCompressedAndLitecoinBranches() throws Exception {
        type(R.id.passphrase, "correct horse battery staple");
        // Generic mode with no salt filled in stops at a toast.
        submit();
        assertEquals("Enter at least one salt", ShadowToast.getTextOfLatestToast());
        // Login mode shows only the sg0 group of salt fields.
        view(R.id.mode_login).performClick();
        assertTrue(shown(R.id.sg0));
        assertFalse(shown(R.id.sg1));
        assertFalse(shown(R.id.sg2));
        type(R.id.loginsalt1, "alice");
        // The spaces around these salts test how login salts are handled. The expected address
        // depends on that handling.
        type(R.id.loginsalt2, " example.com");
        type(R.id.loginsalt3, "2024 ");
        view(R.id.comp_c).performClick();
        submit();
        assertEquals("1CyPc52WvxZWzouSXhUoar1RwGjkTrD63P", text(R.id.addr));
        assertEquals("KwEFhIShCut1JGjjqJs6ix2i3wmdfPE0yktXZSoljXjPMJp7MNz0", text(R.id.private_key));
        // Back in generic mode, the login salts typed earlier stay in their fields. The Litecoin
        // result uses the generic salt.
        view(R.id.mode_generic).performClick();
        view(R.id.cur_ltc).performClick();
        type(R.id.genericsalt1, "example salt 1");
        submit();
        assertEquals("LNMxY659WML1BnkuQ8EvNz3GZDSkJtPaAg", text(R.id.addr));
        assertEquals("T4LrwytV5AhC70BEOFFtQ32HTcsxtZAlgwogviWdArL9wWBAFeJQ", text(R.id.private_key));
    }

    @Test
    public void schemeSwitchShowsOnlyThatSchemesInputs() {
        view(R.id.mode_login).performClick();
        view(R.id.scheme_argon2).performClick();
        assertTrue(shown(R.id.cur_eth));
        assertTrue(shown(R.id.sg2));
        assertFalse(shown(R.id.sg0));
        assertTrue(text(R.id.scheme_note).startsWith("Argon2id 384 MB"));
        // Argon2id hides the compression choice, the mode switch and the salt label.
        for (int id : new int[] { R.id.compression, R.id.compression_label, R.id.mode, R.id.salt_label }) {
            assertFalse(shown(id));
        }
        view(R.id.cur_eth).performClick();
        // Returning to legacy while Ethereum is selected hides that option and falls back to
        // Bitcoin being selected.
        view(R.id.scheme_legacy).performClick();
        assertFalse(shown(R.id.cur_eth));
        assertFalse(view(R.id.cur_eth).isSelected());
        assertTrue(view(R.id.cur_btc).isSelected());
        assertTrue(shown(R.id.sg0));
    }

    @Test
    public void tapsCopyTheResultAndEditsClearIt() throws Exception {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        type(R.id.passphrase, "correct horse battery staple");
        type(R.id.genericsalt1, "example salt 1");
        submit();
        String addr = text(R.id.addr);
        view(R.id.addr).performClick();
        assertEquals(addr, cm.getPrimaryClip().getItemAt(0).getText().toString());
        String key = text(R.id.private_key);
        view(R.id.private_key).performClick();
        assertEquals(key, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Changing the passphrase by one character clears the result and both QR images.
        type(R.id.passphrase, "correct horse battery staples");
        assertCleared();
        // Tapping the now-empty address must not overwrite the clipboard, which still holds the
        // key copied before.
        view(R.id.addr).performClick();
        assertEquals(key, cm.getPrimaryClip().getItemAt(0).getText().toString());
        submit();
        assertTrue(shown(R.id.result));
        // A salt edit clears a shown result just as a passphrase edit does.
        type(R.id.genericsalt1, "example salt 2");
        assertCleared();
    }

    /**
     * Checks the full cleared state: result hidden, both texts empty, and both image views left
     * without a bitmap.
     */
    private void assertCleared() {
        assertFalse(shown(R.id.result));
        assertEquals("", text(R.id.addr));
        assertEquals("", text(R.id.private_key));
        assertFalse(hasBitmap(R.id.addrQR));
        assertFalse(hasBitmap(R.id.privQR));
    }

    @Test
    public void insetsPadRootForSystemBarsAndKeyboard() {
        View root = view(R.id.main_root);
        WindowInsetsCompat.Builder b = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 40));
        ViewCompat.dispatchApplyWindowInsets(root, b.build());
        // With no keyboard inset, the bottom padding comes from the system bars.
        assertEquals(40, root.getPaddingBottom());
        // A visible keyboard inset of 300 replaces the bottom padding of 40. Left, top and right
        // still come from the system bar insets of 1, 2 and 3.
        b.setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
                .setVisible(WindowInsetsCompat.Type.ime(), true);
        ViewCompat.dispatchApplyWindowInsets(root, b.build());
        assertEquals(1, root.getPaddingLeft());
        assertEquals(2, root.getPaddingTop());
        assertEquals(3, root.getPaddingRight());
        assertEquals(300, root.getPaddingBottom());
    }
}
