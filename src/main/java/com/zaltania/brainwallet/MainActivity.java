/*
 * Collects a passphrase and salt, derives an address and private key off the UI thread through
 * either the scrypt path (BrainDerive) or the Argon2id path (Argon2Derive), and shows both as text
 * and QR codes. The toggle rows write the scheme, currency, compression and salt-mode fields, and
 * generate reads and snapshots them before queuing work on a single-thread executor. Results come
 * back through a main-looper Handler into finishDerive. mBusy is set in generate and cleared in
 * finishDerive, so only one derivation is queued at a time, and every edit or toggle tap clears
 * the shown result.
 */
package com.zaltania.brainwallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zaltania.comms.QrUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Passphrase + salt fields (shape driven by the mode selector), an explicit
 * SUBMIT, and a PROGRESS indicator while derivation runs off the UI thread.
 * FLAG_SECURE blocks screenshots and the OS task preview.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * A single worker thread means derivations run one after another, never in parallel, which
     * also keeps peak memory to one derivation's worth.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    /**
     * Handler on the main looper, used to post derivation results back to the UI thread where
     * views may be touched.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private EditText mPassphrase;
    private Button mSubmit;
    private View mProgressRow;
    private TextView mProgressText;
    private View mResult;
    private TextView mAddr;
    private TextView mPriv;
    private ImageView mAddrQr;
    private ImageView mPrivQr;

    /**
     * Three salt groups, one per salt mode; sg0, sg1 and sg2 line up with LOGIN, PERSONAL and
     * GENERIC in both the mode toggle and applyScheme.
     */
    private LinearLayout mSg0, mSg1, mSg2;
    private View mCompression, mCompressionLabel, mModeRow, mSaltLabel, mCurEth;
    private TextView mSchemeNote, mWhitespaceWarn;

    private TextView mPrivLabel;

    private enum Scheme { LEGACY_SCRYPT, ARGON2ID }
    private Scheme mScheme = Scheme.LEGACY_SCRYPT;
    private BrainDerive.Currency mCurrency = BrainDerive.Currency.BTC;
    private BrainDerive.SaltMode mMode = BrainDerive.SaltMode.GENERIC;
    private boolean mCompressed = false;
    /**
     * Set only by the third currency button; mCurrency stays BTC in that case, so the Argon2 path
     * must check mEth before mCurrency.
     */
    private boolean mEth = false;
    /**
     * Touched only on the UI thread: set by generate and cleared by finishDerive, so a second
     * SUBMIT tap during a run is ignored.
     */
    private boolean mBusy = false;

    /**
     * Field order matters: currentSaltFields returns values in this order and assembleSalt
     * receives them that way.
     */
    private final int[] mLoginIds = { R.id.loginsalt1, R.id.loginsalt2, R.id.loginsalt3 };
    private final int[] mPersonalIds = { R.id.personalsalt1, R.id.personalsalt2, R.id.personalsalt3, R.id.personalsalt4 };
    private final int[] mGenericIds = { R.id.genericsalt1 };

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Passphrases (and any WIF pasted from it) must never reach the task
        // switcher or a screenshot — block capture app-wide.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);

        ScrollView root = findViewById(R.id.main_root);

        // edge-to-edge: padding for the system bars, and extra bottom padding
        // while the IME is open, so the focused field scrolls above the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            boolean keyboardOpen = insets.isVisible(WindowInsetsCompat.Type.ime());
            // Bottom padding takes the larger of the navigation bar and keyboard insets, e.g. a 48
            // px bar and an 800 px keyboard give 800 px, so content can scroll clear of the
            // keyboard.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right,
                    Math.max(systemBars.bottom, ime.bottom));
            if (keyboardOpen) scrollFocusedIntoView();
            return insets;
        });
        ViewCompat.requestApplyInsets(root);

        mPassphrase = findViewById(R.id.passphrase);
        mSubmit = findViewById(R.id.submit);
        mProgressRow = findViewById(R.id.progress_row);
        mProgressText = findViewById(R.id.progress_text);
        mResult = findViewById(R.id.result);
        mAddr = findViewById(R.id.addr);
        mPriv = findViewById(R.id.private_key);
        mAddrQr = findViewById(R.id.addrQR);
        mPrivQr = findViewById(R.id.privQR);
        mSg0 = findViewById(R.id.sg0);
        mSg1 = findViewById(R.id.sg1);
        mSg2 = findViewById(R.id.sg2);
        mCompression = findViewById(R.id.compression);
        mCompressionLabel = findViewById(R.id.compression_label);
        mModeRow = findViewById(R.id.mode);
        mSaltLabel = findViewById(R.id.salt_label);
        mCurEth = findViewById(R.id.cur_eth);
        mSchemeNote = findViewById(R.id.scheme_note);
        mWhitespaceWarn = findViewById(R.id.whitespace_warn);

        mPrivLabel = findViewById(R.id.priv_label);

        TextView subtitle = findViewById(R.id.subtitle);
        subtitle.setText("brain-lint-dapp 1.0.14 \u00b7 brainwallet.io v3.0.1");

        // Toggles are bound after every view lookup above because each bindToggle fires its
        // callback immediately, and those callbacks touch views through applyScheme, hideResult
        // and updateWhitespaceWarning.
        bindToggle(new int[]{ R.id.cur_btc, R.id.cur_ltc, R.id.cur_eth }, i -> {
            mCurrency = (i == 1) ? BrainDerive.Currency.LTC : BrainDerive.Currency.BTC;
            mEth = (i == 2);
        }, 0);
        // Bound after the currency row, so the initial applyScheme call sees the currency already
        // set; at that point mMode is still its GENERIC field default.
        bindToggle(new int[]{ R.id.scheme_legacy, R.id.scheme_argon2 }, i -> {
            mScheme = (i == 0) ? Scheme.LEGACY_SCRYPT : Scheme.ARGON2ID;
            applyScheme();
        }, 0);
        bindToggle(new int[]{ R.id.comp_un, R.id.comp_c }, i -> mCompressed = (i == 1), 0);
        bindToggle(new int[]{ R.id.mode_login, R.id.mode_personal, R.id.mode_generic }, i -> {
            // Indexes SaltMode by button position, so the three buttons must stay in the same
            // order as the enum constants LOGIN, PERSONAL, GENERIC.
            mMode = BrainDerive.SaltMode.values()[i];
            mSg0.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            mSg1.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
            mSg2.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
            updateWhitespaceWarning();
        }, 2);

        // Any edit to the inputs invalidates the shown result.
        TextWatcher clearOnEdit = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { hideResult(); updateWhitespaceWarning(); }
        };
        mPassphrase.addTextChangedListener(clearOnEdit);
        // The watcher goes on all eight salt fields, not just the visible group, so editing any
        // field clears the result and refreshes the warning.
        for (int id : allSaltIds()) {
            ((EditText) findViewById(id)).addTextChangedListener(clearOnEdit);
        }

        findViewById(R.id.random).setOnClickListener(v -> {
            // 128 bits of entropy = 12 BIP39 words.
            mPassphrase.setText(randomBip39Phrase());
            hideResult();
        });
        mSubmit.setOnClickListener(v -> generate());
        mAddr.setOnClickListener(v -> copy("Address", mAddr.getText().toString()));
        mPriv.setOnClickListener(v -> copy("Private key", mPriv.getText().toString()));

    }

    /** When the keyboard is shown, keep the focused field visible. */
    private void scrollFocusedIntoView() {
        final ScrollView sv = findViewById(R.id.main_root);
        final View focused = getCurrentFocus();
        if (sv == null || focused == null) return;
        // The scroll is measured after the next layout pass, once the new bottom padding has taken
        // effect; the listener removes itself so it runs only once per request.
        sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                sv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Rect r = new Rect();
                focused.getDrawingRect(r);
                sv.offsetDescendantRectToMyCoords(focused, r);
                // With density 2, pad is 56 px; if the field's bottom is 1500, scrollY 200, height
                // 1400 and bottom padding 300, visibleBottom is 1300 and overflow is 1556 - 1300 =
                // 256, so the view scrolls by 256 px.
                int pad = (int) (28 * getResources().getDisplayMetrics().density);
                int visibleBottom = sv.getScrollY() + sv.getHeight() - sv.getPaddingBottom();
                int overflow = (r.bottom + pad) - visibleBottom;
                if (overflow > 0) sv.smoothScrollBy(0, overflow);
            }
        });
        sv.requestLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the worker and rejects any later task; a result that still arrives is dropped
        // by the isFinishing/isDestroyed check in generate's posted runnable.
        mWorker.shutdownNow();
    }

    /** Show exactly the selected scheme's inputs; the other scheme's stay hidden. */
    private void applyScheme() {
        boolean a2 = (mScheme == Scheme.ARGON2ID);
        // Under Argon2id the compression choice and salt modes do not apply, so their rows are
        // hidden; only the generic salt group stays visible.
        mCompression.setVisibility(a2 ? View.GONE : View.VISIBLE);
        mCompressionLabel.setVisibility(a2 ? View.GONE : View.VISIBLE);
        mModeRow.setVisibility(a2 ? View.GONE : View.VISIBLE);
        mSaltLabel.setVisibility(a2 ? View.GONE : View.VISIBLE);
        mCurEth.setVisibility(a2 ? View.VISIBLE : View.GONE);
        if (a2) {
            mSg0.setVisibility(View.GONE);
            mSg1.setVisibility(View.GONE);
            mSg2.setVisibility(View.VISIBLE);
            mSchemeNote.setText("Argon2id 384 MB \u00b7 25 iterations \u00b7 native SegWit. "
                    + "Matches brainwallet.io for inputs without leading or trailing whitespace \u2014 "
                    + "we trim, they do not. Takes around 10 seconds.");
        } else {
            // The legacy scrypt scheme has no ETH option: revert to BTC
            // instead of silently ignoring an ETH selection.
            if (mEth) {
                mEth = false;
                mCurrency = BrainDerive.Currency.BTC;
                findViewById(R.id.cur_eth).setSelected(false);
                findViewById(R.id.cur_btc).setSelected(true);
            }
            // Returning to the legacy scheme restores the group that matches the last chosen salt
            // mode.
            mSg0.setVisibility(mMode == BrainDerive.SaltMode.LOGIN ? View.VISIBLE : View.GONE);
            mSg1.setVisibility(mMode == BrainDerive.SaltMode.PERSONAL ? View.VISIBLE : View.GONE);
            mSg2.setVisibility(mMode == BrainDerive.SaltMode.GENERIC ? View.VISIBLE : View.GONE);
            mSchemeNote.setText("scrypt N=2^18 \u00b7 legacy P2PKH. Byte-for-byte with brain-lint-dapp "
                    + "1.0.14 \u2014 use this to reproduce a wallet made in "
                    + "the MiniDapp or in v1.0.");
        }
        // A scheme change alters what the same inputs derive to, so any shown result is cleared
        // and the warning is recomputed, since its Argon2 wording and salt fields depend on the
        // scheme.
        hideResult();
        updateWhitespaceWarning();
    }

    /**
     * Warns when the passphrase or salt has leading or trailing whitespace
     * that will be trimmed before derivation.
     */
    private void updateWhitespaceWarning() {
        String pass = mPassphrase.getText().toString();
        String[] rawSalt = currentSaltFieldsRaw();
        // A value counts as clean when trimming leaves it unchanged; the salt's fields are trimmed
        // one by one.
        boolean passClean = pass.equals(BrainDerive.jsTrim(pass));
        // The salt counts as clean only when assembleSalt's output equals the plain concatenation
        // of the raw fields; for example, a generic field of " abc" concatenates to " abc" but
        // assembles to the trimmed "abc", so the warning shows.
        boolean saltClean = String.join("", rawSalt).equals(BrainDerive.assembleSalt(mMode, rawSalt));
        if (passClean && saltClean) {
            mWhitespaceWarn.setVisibility(View.GONE);
            return;
        }
        // Picks the noun from which check failed: both, only the passphrase, or only the salt.
        String what = (!passClean && !saltClean) ? "passphrase and salt"
                : (!passClean ? "passphrase" : "salt");
        String msg = "Leading or trailing whitespace in your " + what
                + " will be trimmed.";
        if (mScheme == Scheme.ARGON2ID) {
            msg += " brainwallet.io does NOT trim, so for this input their address will differ from the one shown here.";
        }
        mWhitespaceWarn.setText(msg);
        mWhitespaceWarn.setVisibility(View.VISIBLE);
    }

    /** Raw (untrimmed) salt fields for the live whitespace warning. */
    private String[] currentSaltFieldsRaw() {
        // Argon2id derives from the generic field alone, whatever mode was last picked.
        if (mScheme == Scheme.ARGON2ID) {
            return new String[] { ((EditText) findViewById(R.id.genericsalt1)).getText().toString() };
        }
        // Under the legacy scheme the raw fields are those of the selected salt mode, the same set
        // generate assembles.
        return currentSaltFields();
    }

    private interface OnPick { void pick(int index); }

    /** Wire a row of frame toggles: tapping one selects it and fires the callback. */
    private void bindToggle(int[] ids, OnPick cb, int initial) {
        for (int i = 0; i < ids.length; i++) {
            final int idx = i;
            findViewById(ids[i]).setOnClickListener(v -> {
                for (int oid : ids) findViewById(oid).setSelected(false);
                v.setSelected(true);
                cb.pick(idx);
                hideResult();
            });
        }
        findViewById(ids[initial]).setSelected(true);
        cb.pick(initial);
    }

    private int[] allSaltIds() {
        int[] all = new int[mLoginIds.length + mPersonalIds.length + mGenericIds.length];
        int k = 0;
        for (int x : mLoginIds) all[k++] = x;
        for (int x : mPersonalIds) all[k++] = x;
        for (int x : mGenericIds) all[k++] = x;
        return all;
    }

    /** The salt-field values for the currently selected mode, in field order. */
    private String[] currentSaltFields() {
        int[] ids;
        switch (mMode) {
            case LOGIN: ids = mLoginIds; break;
            case PERSONAL: ids = mPersonalIds; break;
            // GENERIC, and any other mode, reads the single generic field.
            default: ids = mGenericIds;
        }
        String[] v = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            v[i] = ((EditText) findViewById(ids[i])).getText().toString();
        }
        return v;
    }

    private void generate() {
        // Ignores taps while a run is pending, although the button is also disabled.
        if (mBusy) return;
        String pass = mPassphrase.getText().toString();
        // Argon2 uses only the generic salt field, trimmed.
        String salt = (mScheme == Scheme.ARGON2ID)
                ? BrainDerive.jsTrim(((EditText) findViewById(R.id.genericsalt1)).getText().toString())
                : BrainDerive.assembleSalt(mMode, currentSaltFields());
        // The passphrase is checked in trimmed form, so a whitespace-only passphrase is rejected,
        // but the untrimmed string is what gets passed to derive.
        if (BrainDerive.jsTrim(pass).isEmpty()) {
            toast("Enter a passphrase");
            return;
        }
        // Under the legacy scheme this tests the assembled salt, so it fails only when every field
        // of the current mode trims to empty.
        if (salt.isEmpty()) {
            toast("Enter at least one salt");
            return;
        }
        // Argon2 needs a salt of at least 8 bytes.
        if (mScheme == Scheme.ARGON2ID
                && salt.getBytes(StandardCharsets.UTF_8).length < Argon2Derive.MIN_SALT_BYTES) {
            toast("Argon2 needs a salt of at least 8 bytes");
            return;
        }

        // Snapshot the inputs so a concurrent selector change cannot retarget
        // an in-flight derivation.
        final Scheme scheme = mScheme;
        final BrainDerive.Currency currency = mCurrency;
        final boolean compressed = mCompressed;
        final boolean eth = mEth;

        mBusy = true;
        hideResult();
        mSubmit.setEnabled(false);
        mSubmit.setText("RUNNING\u2026");
        mProgressRow.setVisibility(View.VISIBLE);
        mProgressText.setText(scheme == Scheme.ARGON2ID
                ? "Deriving\u2026 Argon2id needs ~384 MB, about 10 seconds"
                : "Deriving\u2026 scrypt needs ~256 MB, a few seconds");
        // Keep the screen on while deriving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Measured from before queuing, so the reported time includes any wait in the executor as
        // well as the derivation.
        final long t0 = System.currentTimeMillis();
        mWorker.execute(() -> {
            Derived d;
            String errMsg;
            try {
                if (scheme == Scheme.ARGON2ID) {
                    // ETH is checked first because selecting ETH leaves mCurrency at BTC.
                    Argon2Derive.Asset asset = eth ? Argon2Derive.Asset.ETH
                            : (currency == BrainDerive.Currency.LTC
                                    ? Argon2Derive.Asset.LTC : Argon2Derive.Asset.BTC);
                    Argon2Derive.Result r = Argon2Derive.derive(pass, salt, asset);
                    d = new Derived(r.address, r.privateKey, eth);
                } else {
                    BrainDerive.Result r = BrainDerive.derive(pass, salt, currency, compressed);
                    // The scrypt path never yields ETH, so the label always reads WIF for it.
                    d = new Derived(r.address, r.wif, false);
                }
                errMsg = null;
            } catch (IllegalArgumentException ex) {
                d = null;
                errMsg = ex.getMessage();
            } catch (OutOfMemoryError oom) {
                d = null;
                errMsg = (scheme == Scheme.ARGON2ID)
                        ? "Not enough memory on this device to run Argon2id (needs ~384 MB)."
                        : "Not enough memory on this device to run scrypt at N=2^18 (needs ~256 MB).";
            } catch (Throwable t) {
                d = null;
                errMsg = "Derivation failed: " + t; // never crash the worker
            }
            final long took = System.currentTimeMillis() - t0;
            final Derived result = d;
            final String error = errMsg;
            mMain.post(() -> {
                // The activity may have been closed during the run; posting into a finishing or
                // destroyed activity would touch views no longer on screen.
                if (isFinishing() || isDestroyed()) return;
                finishDerive(result, error, took);
            });
        });
    }

    private void finishDerive(Derived d, String errMsg, long tookMs) {
        // Runs on the UI thread for success and failure alike, so the button, progress row and
        // keep-screen-on flag are restored before the error check.
        mBusy = false;
        mSubmit.setEnabled(true);
        mSubmit.setText("GENERATE");
        mProgressRow.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (errMsg != null) {
            toast(errMsg);
            return;
        }
        mAddr.setText(d.address);
        mPriv.setText(d.privateKey);
        mPrivLabel.setText(d.isEth
                ? "PRIVATE KEY (HEX)"
                : "PRIVATE KEY (WIF)");
        // QR codes are rendered at 164 dp.
        int px = Math.round(164 * getResources().getDisplayMetrics().density);
        Bitmap addrQr = QrUtil.qr(d.address, px);
        Bitmap privQr = QrUtil.qr(d.privateKey, px);
        // A null bitmap leaves the ImageView empty, since hideResult cleared it when the run
        // began.
        if (addrQr != null) mAddrQr.setImageBitmap(addrQr);
        if (privQr != null) mPrivQr.setImageBitmap(privQr);
        mResult.setVisibility(View.VISIBLE);
        mProgressText.setText("");
        // Milliseconds are shown as seconds, e.g. 3456 ms gives "Derived in 3.456s".
        toast("Derived in " + (tookMs / 1000.0) + "s");
    }

    private void hideResult() {
        mResult.setVisibility(View.GONE);
        // Clearing the bitmaps also drops the QR images that encode the key.
        mAddrQr.setImageBitmap(null);
        mPrivQr.setImageBitmap(null);
        // Drop the derived strings from the widgets so they don't linger in
        // the View tree.
        mAddr.setText("");
        mPriv.setText("");
    }

    /**
     * A 12-word BIP39 phrase from 128 bits of SecureRandom entropy plus a
     * 4-bit SHA-256 checksum.
     */
    private String randomBip39Phrase() {
        List<String> wl = loadWordlist();
        byte[] entropy = new byte[16];
        // A fresh SecureRandom fills 16 bytes, which is 128 bits of entropy.
        new SecureRandom().nextBytes(entropy);
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(entropy);
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
        StringBuilder bits = new StringBuilder(132);
        for (byte b : entropy) {
            // Shifting the sign-extended byte by at most 7 and masking with 1 still yields the
            // correct bit, so negative bytes are written high bit first without error.
            for (int i = 7; i >= 0; i--) bits.append((b >> i) & 1);
        }
        // 128-bit entropy -> 4-bit SHA-256 checksum, read high-to-low.
        for (int i = 7; i >= 4; i--) bits.append((hash[0] >> i) & 1);
        StringBuilder out = new StringBuilder();
        for (int w = 0; w < 12; w++) {
            // Each 11-bit slice is a word index from 0 to 2047; for example, a slice of
            // 00000000011 selects index 3.
            int idx = Integer.parseInt(bits.substring(w * 11, w * 11 + 11), 2);
            if (w > 0) out.append(' ');
            out.append(wl.get(idx));
        }
        return out.toString();
    }

    /**
     * Reads the raw resource afresh on each call, skipping blank lines.
     */
    private List<String> loadWordlist() {
        List<String> wl = new ArrayList<>(2048);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.bip39_english),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.isEmpty()) wl.add(line);
            }
        } catch (Exception e) {
            throw new IllegalStateException("BIP39 wordlist unreadable", e);
        }
        // Exactly 2048 words are required, because every 11-bit index must map to a word; a short
        // list would fail here rather than index out of range.
        if (wl.size() != 2048) {
            throw new IllegalStateException("BIP39 wordlist must have 2048 words, got " + wl.size());
        }
        return wl;
    }

    private void copy(String label, String text) {
        // After hideResult the views hold empty text, so tapping a cleared address or key copies
        // nothing.
        if (text == null || text.isEmpty()) return;
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            toast("Clipboard unavailable");
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
        toast(label + " copied");
    }

    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /** Result of a worker-thread derivation. */
    private static final class Derived {
        final String address;
        final String privateKey;
        final boolean isEth;
        Derived(String address, String privateKey, boolean isEth) {
            this.address = address;
            this.privateKey = privateKey;
            this.isEth = isEth;
        }
    }
}
