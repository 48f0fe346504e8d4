package com.zaltania.brainwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((EditText) view(id)).setText(s);
    }

    /** Clicks submit and waits until the worker's result has reached the screen. */
    private void submit() throws InterruptedException {
        view(R.id.submit).performClick();
        long end = System.currentTimeMillis() + 120_000;
        while (!view(R.id.submit).isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("derivation finished", view(R.id.submit).isEnabled());
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private boolean hasBitmap(int id) {
        return ((ImageView) view(id)).getDrawable() instanceof BitmapDrawable;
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
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void legacyDerivationShowsAddressKeyAndQrCodes() throws Exception {
        type(R.id.passphrase, "correct horse battery staple");
        type(R.id.genericsalt1, "example salt 1");
        submit();
        assertTrue(shown(R.id.result));
        assertEquals("1GkSPh3FMvkHQjEkzmbz7q1phHBSbguVnV", text(R.id.addr));
        assertEquals("5J9UTxsZ5nyd5NCtpLA3ZZmBkTYZ6JmoTv2VmtPhzxoRHiivuBj", text(R.id.private_key));
        assertEquals("PRIVATE KEY (WIF)", text(R.id.priv_label));
        assertTrue(hasBitmap(R.id.addrQR));
        assertTrue(hasBitmap(R.id.privQR));
    }

    @Test
    public void emptyPassphraseDerivesNothing() throws Exception {
        type(R.id.genericsalt1, "example salt 1");
        submit();
        assertEquals("Enter a passphrase", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.result));
        assertEquals("", text(R.id.addr));
    }

    @Test
    public void randomGivesTwelveWordBip39PhraseWithValidChecksum() throws Exception {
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
            bits = bits.shiftLeft(11).or(BigInteger.valueOf(idx));
        }
        byte[] entropy = new byte[16];
        byte[] raw = bits.shiftRight(4).toByteArray();
        System.arraycopy(raw, Math.max(0, raw.length - 16), entropy, Math.max(0, 16 - raw.length), Math.min(16, raw.length));
        int checksum = (MessageDigest.getInstance("SHA-256").digest(entropy)[0] & 0xF0) >> 4;
        assertEquals(checksum, bits.intValue() & 0xF);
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
        view(R.id.mode_login).performClick();
        view(R.id.scheme_argon2).performClick();
        type(R.id.genericsalt1, "my salt ");
        assertTrue(text(R.id.whitespace_warn).startsWith("Leading or trailing whitespace in your salt will be trimmed. "));
        assertTrue(text(R.id.whitespace_warn).contains("does NOT trim"));
    }
}
