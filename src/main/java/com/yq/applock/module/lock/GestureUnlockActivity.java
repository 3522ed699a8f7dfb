/*
 * Shows an unlock screen for one locked package, named by the "lock_package_name" extra, with that
 * app's icon and label over a blurred copy of its icon. It accepts either a drawn pattern or, on
 * Android M and later, a fingerprint. initData loads the app info and wires the pattern view to a
 * PatternVerifier through a PatternController. It also registers a receiver that finishes the
 * screen on "finish_unlock_this_app" and starts fingerprint setup. Both unlock paths end in
 * unlockSuccess, which reads the "lock_from" extra to decide between opening MainActivity and
 * recording the unlock, broadcasting "UNLOCK_ACTION" and finishing.
 */
package com.yq.applock.module.lock;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applockfree.smart.R;
import com.yq.applock.base.BaseActivity;
import com.yq.applock.data.LockHistoryStore;
import com.yq.applock.module.main.MainActivity;
import com.yq.applock.utils.BlurUtils;
import com.yq.applock.utils.FingerprintAuthenticator;
import com.yq.applock.utils.FingerprintCallback;
import com.yq.applock.utils.PatternVerifier;
import com.yq.applock.utils.PreferenceHelper;
import com.yq.applock.utils.WindowUtils;
import com.yq.applock.widget.LockPatternView;
import com.yq.applock.widget.MorePopupMenu;
import com.yq.applock.widget.PatternController;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class GestureUnlockActivity extends BaseActivity implements View.OnClickListener {


    private ImageView moreButton;
    private RelativeLayout unlockLayout;
    private ImageView bgLayout;

    /**
     * Package being unlocked, from the "lock_package_name" extra. It is also handed to the popup
     * menu, and on success it is written to preferences, the broadcast and the lock history.
     */
    private String lockedPackageName;
    /**
     * Caller tag from the "lock_from" extra. unlockSuccess and onBackPressed call equals on it, so
     * a missing extra makes those calls throw NullPointerException.
     */
    private String lockFrom;
    private PackageManager packageManager;
    private ApplicationInfo appInfo;
    private LockHistoryStore lockHistory;
    private ImageView appLogo;
    private Drawable appIcon;
    private ImageView unlockIcon;
    private TextView appLabelText;
    private String appLabel;
    private TextView unlockText;
    private TextView failTipText;

    /**
     * Counts wrong patterns of at least four cells. Nothing in this class resets it, so it only
     * grows while the activity lives.
     */
    private int errorCount = 0;

    private PatternVerifier patternVerifier;
    private LockPatternView lockPatternView;
    private PatternController patternController;
    private MorePopupMenu morePopup;
    private UnlockReceiver unlockReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_unlock;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        WindowUtils.setupWindow(this);
        unlockLayout = findViewById(R.id.unlock_layout);
        moreButton = findViewById(R.id.btn_more);
        lockPatternView = findViewById(R.id.unlock_lock_view);
        unlockIcon = findViewById(R.id.unlock_icon);
        bgLayout = findViewById(R.id.bg_layout);
        unlockText = findViewById(R.id.unlock_text);
        failTipText = findViewById(R.id.unlock_fail_tip);
        appLogo = findViewById(R.id.app_logo);
        appLabelText = findViewById(R.id.app_label);
    }

    @Override
    protected void initData() {
        lockedPackageName = getIntent().getStringExtra("lock_package_name");
        lockFrom = getIntent().getStringExtra("lock_from");
        packageManager = getPackageManager();
        lockHistory = new LockHistoryStore(this);

        // Built whether or not the package lookup below succeeds, because loadAppInfo catches its
        // own lookup failure.
        morePopup = new MorePopupMenu(this, lockedPackageName, true);

        loadAppInfo();
        setupPatternView();

        // Another component can close this screen by broadcasting "finish_unlock_this_app".
        // onDestroy unregisters the receiver, so this registration and that call must stay paired.
        unlockReceiver = new UnlockReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_unlock_this_app");
        registerReceiver(unlockReceiver, intentFilter);

        // fingerView is bound here rather than in initViews, so setupFingerprint must run after
        // this line because it hides or keeps this view.
        fingerView = findViewById(R.id.fingerView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setupFingerprint();
        } else {
            fingerView.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the locked package, including packages kept after uninstall through
     * GET_UNINSTALLED_PACKAGES, and fills the icon, label and tip views. If the name is not found,
     * the exception is printed and those views keep their layout defaults.
     */
    private void loadAppInfo() {
        try {
            appInfo = packageManager.getApplicationInfo(lockedPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                appIcon = packageManager.getApplicationIcon(appInfo);
                appLabel = packageManager.getApplicationLabel(appInfo).toString();

                unlockIcon.setImageDrawable(appIcon);
                unlockText.setText(appLabel);
                failTipText.setText(getString(R.string.password_gestrue_tips));
                final Drawable icon = packageManager.getApplicationIcon(appInfo);
                // The raw icon is shown first and is replaced by a blurred version once the layout
                // has been measured.
                unlockLayout.setBackgroundDrawable(icon);
                // The blur waits for the first pre-draw so unlockLayout has its real size when it
                // is passed to drawableToBitmap with the icon.
                unlockLayout.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener is removed straight away, so the blur is computed
                                // once rather than before every frame.
                                unlockLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                unlockLayout.buildDrawingCache();
                                Bitmap bmp = BlurUtils.drawableToBitmap(icon, unlockLayout);
                                BlurUtils.applyBackground(GestureUnlockActivity.this, BlurUtils.blur(bmp), unlockLayout);

                                // Returning true lets the current draw pass go ahead.
                                return true;
                            }
                        });
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * PatternController receives touch input from lockPatternView as its OnPatternListener. It
     * hands the finished list of cells to the callback set here, which checks the list with
     * PatternVerifier.
     */
    private void setupPatternView() {
        lockPatternView.setLineColorRight(0x80ffffff);
        patternVerifier = new PatternVerifier(this);
        patternController = new PatternController(lockPatternView);
        patternController.setPatternCallback(new PatternController.PatternCallback() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> hitList) {

                // A match unlocks at once. A mismatch shows Wrong mode and posts resetPatternTask,
                // which clears the grid 500 ms later.
                if (patternVerifier.checkPattern(hitList)) {
                    unlockSuccess();

                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Patterns under four cells are shown as wrong but not counted. Example: a
                    // 3-cell miss leaves errorCount at 0, while a 5-cell miss raises it to 1 and
                    // remainTryTime to 4.
                    if (hitList.size() >= 4) {
                        errorCount++;
                        int remainTryTime = (5 - errorCount);
                        if (remainTryTime >= 0) {

                            Resources res = getResources();
                            String text = res.getString(R.string.password_error_count);
                        }
                    }

                    // Once errorCount reaches 3, this also posts resetPatternTask, so from then on
                    // each wrong pattern queues it twice. The if/else below posts it once in
                    // either branch.
                    if (errorCount >= 3) {

                        lockPatternView.postDelayed(resetPatternTask, 500L);
                    }
                    if (errorCount >= 5) {

                        lockPatternView.postDelayed(resetPatternTask, 500L);
                    } else {
                        lockPatternView.postDelayed(resetPatternTask, 500L);
                    }
                }
            }
        });
        // Setting the controller as listener is what routes pattern input to the callback above.
        lockPatternView.setOnPatternListener(patternController);
        lockPatternView.setTactileFeedbackEnabled(true);


    }

    /**
     * 解锁成功,进行一系列解锁后的操作
     */
    private void unlockSuccess() {
        // When lockFrom is "lock_from_lock_main_activity", success opens MainActivity and
        // finishes. Any other value stores the unlock and notifies the rest of the app before
        // finishing.
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        if (lockFrom.equals("lock_from_lock_main_activity")) {
            startActivity(new Intent(GestureUnlockActivity.this, MainActivity.class));
            finish();

        } else {
            // Time and package go both to preferences and into the broadcast extras.
            // currentTimeMillis is called separately for each, so the two times can differ
            // slightly.
            PreferenceHelper.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
            PreferenceHelper.getInstance().putString("last_load_package_name", lockedPackageName);
            Intent toService = new Intent("UNLOCK_ACTION");
            // setPackage limits the "UNLOCK_ACTION" broadcast to receivers inside this app's own
            // package.
            toService.setPackage(getPackageName());
            toService.putExtra("LOCK_SERVICE_LASTTIME", System.currentTimeMillis());
            toService.putExtra("LOCK_SERVICE_LASTAPP", lockedPackageName);
            sendBroadcast(toService);
            lockHistory.recordUnlock(lockedPackageName);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the default back handling does not run.
        // "lock_from_finish" calls BlurUtils.goHome, the main-activity case finishes, and any
        // other caller opens MainActivity without finishing this screen.
        if (lockFrom.equals("lock_from_finish")) {
            BlurUtils.goHome(this);

        } else if (lockFrom.equals("lock_from_lock_main_activity")) {
            finish();

        } else {
            startActivity(new Intent(GestureUnlockActivity.this, MainActivity.class));
        }
    }

    @Override
    protected void setListeners() {
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // The popup opens anchored below the more button.
                morePopup.showAsDropDown(moreButton);
                break;

            default:
                break;
        }

    }

    /**
     * One shared Runnable instance is reused for every delayed clear after a wrong pattern.
     */
    private Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // authenticator is non-null only when setupFingerprint got far enough to start
        // authentication, so the check keeps the cancel call from throwing NullPointerException.
        unregisterReceiver(unlockReceiver);
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    private class UnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver is registered for this single action, which is matched here before
            // finishing.
            if (intent.getAction().equals("finish_unlock_this_app")) {
                finish();

            }

        }

    }

    /**
     * Fingerprint state filled by setupFingerprint, createKey and initCipher. keyStore and cipher
     * must both be set before cryptoObject is built from cipher.
     */
    private AppCompatImageView fingerView;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private FingerprintManager.CryptoObject cryptoObject;
    private Cipher cipher;
    private FingerprintAuthenticator authenticator;

    /**
     * Fingerprint unlock is started only when the keyguard is secure and a cipher bound to the
     * "FingerPrintKey" keystore key initialises. Failed hardware, permission or enrolment checks
     * each hide fingerView, and the checks that follow still run. A missing service
     * or key hides it and stops.
     */
    private void setupFingerprint() {
        // This callback object is given to the authenticator only after authenticate has been
        // called on it.
        FingerprintCallback callback = new FingerprintCallback() {
            @Override
            public void onSuccess() {

                Log.i("GestureUnlockActivity", "onSuccess: 指纹解锁成功");
                // RESULT_OK reaches any caller that started this activity for a result.
                // unlockSuccess then runs 750 ms later rather than straight away.
                setResult(RESULT_OK);


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockSuccess();


                    }
                }, 750);
            }

            @Override
            public void onFailed() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 750);
            }

            @Override
            public void onError(CharSequence errString) {

                // Error and help text from the sensor appear as short toasts and leave fingerView
                // as it is.
                Toast.makeText(GestureUnlockActivity.this,
                        errString,
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onHelp(CharSequence helpString) {
                Toast.makeText(GestureUnlockActivity.this,
                        helpString,
                        Toast.LENGTH_SHORT).show();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager == null) {
                fingerView.setVisibility(View.GONE);
                return;
            }

            if (!fingerprintManager.isHardwareDetected()) {

                fingerView.setVisibility(View.GONE);
            }


            if (ContextCompat.checkSelfPermission(GestureUnlockActivity.this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(GestureUnlockActivity.this, "Please enable the fingerprint permission", Toast.LENGTH_LONG).show();
                fingerView.setVisibility(View.GONE);

            }

            if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(GestureUnlockActivity.this, "No fingerprint configured. Please register at least one fingerprint in your device's Settings", Toast.LENGTH_LONG).show();
                fingerView.setVisibility(View.GONE);
            }

            // A key that requires user authentication can be generated only while a secure lock
            // screen is set, so this check guards createKey.
            if (!keyguardManager.isKeyguardSecure()) {
                fingerView.setVisibility(View.GONE);
            } else {
                try {
                    // Without a key initCipher would throw, so a failure hides fingerView.
                    createKey();
                } catch (KeyInitException e) {
                    e.printStackTrace();
                    fingerView.setVisibility(View.GONE);
                    return;
                }

                // initCipher either returns true or throws RuntimeException. A failure there
                // therefore escapes setupFingerprint and initData instead of skipping this branch.
                if (initCipher()) {
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    authenticator = new FingerprintAuthenticator(GestureUnlockActivity.this);
                    authenticator.authenticate(fingerprintManager, cryptoObject);
                    authenticator.setCallback(callback);
                }
            }

        } else {
            fingerView.setVisibility(View.GONE);
        }

    }

    //创建一个密钥
    private void createKey()
            throws KeyInitException {
        // Creates an AES key for CBC with PKCS7 padding under the "FingerPrintKey" alias. This
        // must match the transformation initCipher asks for, or cipher.init fails.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
            // load(null) initialises the AndroidKeyStore instance, which has no stream to read.
            keyStore.load(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Because user authentication is required, the key works only through a cipher
                // that a successful fingerprint unlocks. That is why the cipher is wrapped in a
                // CryptoObject for authenticate.
                keyGenerator.init(new
                        KeyGenParameterSpec.Builder("FingerPrintKey",
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }



            keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException
                | NoSuchProviderException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            // All checked failures share one wrapper type, so setupFingerprint hides fingerView
            // with a single catch.
            throw new KeyInitException(exc);
        }
    }

    private class KeyInitException extends Exception {
        public KeyInitException(Exception e) {
            super(e);
        }
    }

    //用于初始化将指纹映射到键值
    public boolean initCipher() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Requests "AES/CBC/PKCS7Padding", the same algorithm, mode and padding given to
                // the key in createKey.
                cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            }
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
        try {
            // Every exception in this block, checked or not, is rethrown as RuntimeException, so
            // callers never get false back.
            keyStore.load(null);
            SecretKey key = (SecretKey)
                    keyStore.getKey("FingerPrintKey", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

}
