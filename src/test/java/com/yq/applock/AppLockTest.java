/*
 * Runs the app under Robolectric: setUp installs three launchable packages, one flagged as system,
 * and saves the pattern 0-1-2-5; each test then drives a screen or the service and checks started
 * intents, broadcasts, log lines, preferences and the history table. Delayed work such as pattern
 * clears, ad retries and service polls runs only when idle moves the main looper's clock. started
 * folds the next started intent into class, lock package and source, so one string compares all
 * three.
 */
package com.yq.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.applockfree.smart.R;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;
import com.yq.applock.data.LockHistoryStore;
import com.yq.applock.module.lock.GestureUnlockActivity;
import com.yq.applock.module.main.MainActivity;
import com.yq.applock.module.setting.LockSettingActivity;
import com.yq.applock.module.splash.SplashActivity;
import com.yq.applock.service.LockService;
import com.yq.applock.stub.AndroidKeyStoreStandIn;
import com.yq.applock.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Every job, through the app's own screens and service. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String NOTES = "com.example.notes";
    /**
     * What started gives for the main screen started without lock extras.
     */
    private static final String MAIN = MainActivity.class.getName() + " null null";
    private static final String LOCK = GestureUnlockActivity.class.getName() + " ";
    /**
     * The colour LockPatternView draws joined cells in while in Wrong mode.
     */
    private static final int WRONG = 0xffff4444;
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        // One ApplicationInfo serves the package and its launcher entry, so the label and flags
        // the presenter reads are the ones set here.
        resolve.activityInfo.applicationInfo = info.applicationInfo = new ApplicationInfo();
        info.packageName = info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher entry is what AppListPresenter's query finds; the installed package backs
        // the label and icon lookups.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    @Before
    public void setUp() {
        install("com.android.camera", "Camera", ApplicationInfo.FLAG_SYSTEM);
        install(NOTES, "Notes", 0);
        install("com.example.maps", "Maps", 0);
        // Every test starts with this pattern saved, cells in row * 3 + column form.
        PreferenceHelper.getInstance().putString("lock_pattern", "0125");
    }

    @After
    public void tearDown() {
        // Served ads and the added key store provider would otherwise carry into later tests.
        ADNatived.serve(null);
        Security.removeProvider("AndroidKeyStore");
    }

    /** The next started activity and its lock extras, or null. */
    private String started(Activity activity) {
        // With null it reads starts made through the application, as the service's are.
        Intent next = shadowOf(activity == null ? app : activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName() + " "
                + next.getStringExtra("lock_package_name") + " " + next.getStringExtra("lock_from");
    }

    private static List<String> rows(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children count, so a list must be laid out before this is read.
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText() + "");
        }
        return labels;
    }

    private static RecyclerView page(MainActivity activity, int index) {
        // Fragment 0 holds the system apps, fragment 1 the third-party ones.
        return activity.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.recycler_view);
    }

    private static long logged(String tag, String start) {
        // Counts log lines under the tag whose message begins with the given text.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(start)).count();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launcherOpensMainOrTheOwnLockOnceAPatternIsSaved() {
        // setUp saved a pattern, so the splash opens the lock for this app's own package; with it
        // removed the main screen opens.
        assertEquals(LOCK + "com.applockfree.smart lock_from_lock_main_activity",
                started(Robolectric.setupActivity(SplashActivity.class)));
        PreferenceHelper.getInstance().putString("lock_pattern", null);
        assertEquals(MAIN, started(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test
    public void tabsListTheirAppsAndTogglesAreKept() {
        var controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        // Camera alone carries FLAG_SYSTEM; Notes and Maps follow in install order.
        assertEquals("system applications (1)", tabs.getTabAt(0).getText());
        assertEquals("third-party usage (2)", tabs.getTabAt(1).getText());
        assertEquals(List.of("Camera"), rows(page(controller.get(), 0)));
        RecyclerView list = page(controller.get(), 1);
        assertEquals(List.of("Notes", "Maps"), rows(list));
        list.getChildAt(0).findViewById(R.id.lock_switch).performClick();
        // Recreating reloads the rows from preferences, so a checked toggle shows the click was
        // saved, not just held in the bean.
        Checkable toggle = page(controller.recreate().visible().get(), 1).getChildAt(0).findViewById(R.id.lock_switch);
        assertTrue(toggle.isChecked());
    }

    @Test
    public void searchTogglesMatchingAppsAndReloadsAndSettingsOpen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.edit_search).performClick();
        TextView field = ShadowDialog.getLatestDialog().findViewById(R.id.search_edit);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.search_list);
        // Matching ignores case, so MA finds Maps only.
        field.setText("MA");
        // Laying out gives the list children for rows to read.
        list.layout(0, 0, 480, 800);
        assertEquals(List.of("Maps"), rows(list));
        list.getChildAt(0).findViewById(R.id.lock_switch).performClick();
        field.setText("");
        // Empty text shows no rows.
        assertEquals(0, list.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        list = page(activity, 1);
        list.layout(0, 0, 480, 800);
        // Maps is the second third-party row; its toggle, clicked in the dialog, reads checked on
        // the main list.
        assertTrue(((Checkable) list.getChildAt(1).findViewById(R.id.lock_switch)).isChecked());
        activity.findViewById(R.id.btn_setting).performClick();
        // The settings button opens the pattern settings screen with no lock extras.
        assertEquals(LockSettingActivity.class.getName() + " null null", started(activity));
    }

    @Test
    public void servedAdShowsAndClicksResumesAndPausesReport() {
        ADNatived.serve(List.of(new AD("Puzzle Game", "Play now", null)));
        // Paused right after setup, so one resume and one pause are logged.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        // Lets posted main-thread work run before the banner is read.
        idle(0);
        assertEquals("Puzzle Game", activity.<TextView>findViewById(R.id.native_ad_title).getText().toString());
        View banner = activity.findViewById(R.id.banner_rootview);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // Counts are of tagged log lines matched by their opening words.
        assertEquals(2L, logged("MainActivity", "initAd"));
        assertEquals(1L, logged("Analytics", "event store_ad_click"));
        assertEquals(1L, logged("Analytics", "resume MainActivity"));
        assertEquals(1L, logged("Analytics", "pause MainActivity"));
    }

    @Test
    public void failedAdLoadsRetryThreeTimesAndDisabledAdsLoadNone() {
        Robolectric.setupActivity(MainActivity.class);
        // A minute of looper time lets the first load and its three retries all fail, four errors
        // in all, when no ad is served.
        idle(60000);
        assertEquals(4L, logged("MainActivity", "onError"));
        ShadowLog.clear();
        // Written to the default preferences file that PreferenceHelper reads; commit stores it
        // before the next screen starts.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("ad_disabled", true).commit();
        Robolectric.setupActivity(MainActivity.class);
        // With ads disabled no load starts at all.
        assertEquals(0L, logged("MainActivity", "initAd"));
    }

    /**
     * Opens the lock screen for Notes, tagged with the given source.
     */
    private GestureUnlockActivity lockScreen(String from) {
        Intent intent = new Intent(app, GestureUnlockActivity.class).putExtra("lock_package_name", NOTES);
        return Robolectric.buildActivity(GestureUnlockActivity.class, intent.putExtra("lock_from", from)).setup().visible().get();
    }

    /** Draws through the cells (row * 3 + column) as a finger would; returns the colour of cell 0. */
    private static int draw(Activity activity, int viewId, int... cells) {
        View view = activity.findViewById(viewId);
        // cells.length + 1 events: a down on the first cell, moves over the rest, and an up at the
        // last cell's position.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    (cell % 3 + 0.5f) * view.getWidth() / 3, (cell / 3 + 0.5f) * view.getHeight() / 3, 0));
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // One sixth of width and height is the centre of cell 0, where its dot is drawn.
        return bitmap.getPixel(view.getWidth() / 6, view.getHeight() / 6);
    }

    @Test
    public void lockShowsTheAppAndItsPatternRecordsAndBroadcastsTheUnlock() {
        GestureUnlockActivity activity = lockScreen("lock_from_finish");
        assertEquals("Notes", activity.<TextView>findViewById(R.id.unlock_text).getText().toString());
        View layout = activity.findViewById(R.id.unlock_layout);
        // The background bitmap is an eighth of the layout's width, as blur scales it.
        assertEquals(layout.getWidth() / 8, ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());
        // 0-1-2-5 is the saved pattern, so this unlocks.
        draw(activity, R.id.unlock_lock_view, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(NOTES, PreferenceHelper.getInstance().getString("last_load_package_name"));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("UNLOCK_ACTION " + NOTES, sent.getAction() + " " + sent.getStringExtra("LOCK_SERVICE_LASTAPP"));
        // group_concat over all rows equals Notes alone only when exactly one unlock row was
        // written.
        assertEquals(NOTES, DatabaseUtils.stringForQuery(new LockHistoryStore(app).getReadableDatabase(),
                "SELECT group_concat(package_name) FROM unlock_history", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wrongPatternShowsWrongThenClears() {
        GestureUnlockActivity activity = lockScreen("lock_from_finish");
        // 0-1-2-4 differs in its last cell, so the joined dots turn the wrong colour.
        assertEquals(WRONG, draw(activity, R.id.unlock_lock_view, 0, 1, 2, 4));
        idle(500);
        // After the 500 ms clear, a new drawing of cell 8 alone leaves cell 0 in the unused
        // colour.
        assertEquals(0xffdddddd, draw(activity, R.id.unlock_lock_view, 8));
    }

    @Test
    public void backDependsOnWhereTheLockCameFrom() {
        GestureUnlockActivity activity = lockScreen("lock_from_finish");
        activity.onBackPressed();
        // From the service's lock, back goes to the home screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        activity = lockScreen("lock_from_lock_main_activity");
        activity.onBackPressed();
        // From the app's own launch lock, back closes the lock screen.
        assertTrue(activity.isFinishing());
        activity = lockScreen("lock_from_other");
        activity.onBackPressed();
        // From any other source, back opens the main screen and the lock screen stays.
        assertEquals(MAIN, started(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void moreMenuOpensAppDetailsAndFinishBroadcastCloses() {
        GestureUnlockActivity activity = lockScreen("lock_from_finish");
        activity.findViewById(R.id.btn_more).performClick();
        // The popup's content is the single App info item.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:" + NOTES, next.getAction() + " " + next.getData());
        app.sendBroadcast(new Intent("finish_unlock_this_app"));
        // Idling lets the finish broadcast reach the lock screen's receiver.
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintUnlocksOnlyWithAnEnrolledFinger() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(app.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        shadowOf((KeyguardManager) app.getSystemService(app.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        // Hardware, a secure keyguard and the permission are not enough while no finger is
        // enrolled.
        assertEquals(View.GONE, lockScreen("lock_from_finish").findViewById(R.id.fingerView).getVisibility());
        fingerprints.setDefaultFingerprints(1);
        // One enrolled finger and a key store provider let the lock screen start listening.
        Security.addProvider(new AndroidKeyStoreStandIn());
        GestureUnlockActivity activity = lockScreen("lock_from_finish");
        fingerprints.authenticationSucceeds();
        idle(700);
        // Success finishes the screen after a delay between 700 and 750 ms.
        assertFalse(activity.isFinishing());
        idle(50);
        assertTrue(activity.isFinishing());
        Shadow.<ShadowContextImpl>extract(app.getBaseContext()).removeSystemService(app.FINGERPRINT_SERVICE);
        // Without the fingerprint service the view is hidden again.
        assertEquals(View.GONE, lockScreen("lock_from_finish").findViewById(R.id.fingerView).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsSaveOnlyPatternsOfFourCellsAndTheOwnLockTakesIt() {
        PreferenceHelper.getInstance().putString("lock_pattern", null);
        LockSettingActivity settings = Robolectric.buildActivity(LockSettingActivity.class).setup().visible().get();
        // Three cells are refused and shown in the wrong colour; nothing is stored after the
        // clear.
        assertEquals(WRONG, draw(settings, R.id.setting_lock_view, 0, 1, 2));
        idle(500);
        assertNull(PreferenceHelper.getInstance().getString("lock_pattern"));
        draw(settings, R.id.setting_lock_view, 0, 4, 8, 7);
        // 0-4-8-7 has four cells and is kept.
        assertEquals("Pattern saved", settings.<TextView>findViewById(R.id.setting_tip).getText().toString());
        GestureUnlockActivity activity = lockScreen("lock_from_lock_main_activity");
        draw(activity, R.id.unlock_lock_view, 0, 4, 8, 7);
        // The lock accepts the newly saved pattern and, opened from the main activity, goes on to
        // the main screen.
        assertEquals(MAIN, started(activity));
    }

    /** Brings the app to the foreground a moment ago (wall clock) and lets the service poll. */
    private String bringToFront(String pkg) {
        // The event is 1 ms old, inside the service's 10 s query window.
        shadowOf((UsageStatsManager) app.getSystemService(app.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis() - 1, 1 /* MOVE_TO_FOREGROUND */);
        // 1100 ms covers the immediate first poll and one more a second later.
        idle(1100);
        return started(null);
    }

    @Test
    public void serviceLocksLockedAppsUntilUnlockedAndLeft() {
        PreferenceHelper.getInstance().setAppLocked(NOTES, true);
        Robolectric.buildService(LockService.class).create();
        // Maps is not locked, so nothing starts.
        assertNull(bringToFront("com.example.maps"));
        // Notes is locked and newly in front, so the lock screen starts.
        assertEquals(LOCK + NOTES + " lock_from_finish", bringToFront(NOTES));
        app.sendBroadcast(new Intent("UNLOCK_ACTION").putExtra("LOCK_SERVICE_LASTAPP", NOTES));
        // Reaching this app itself, as the lock screen does, keeps the unlock.
        assertNull(bringToFront(app.getPackageName()));
        // Back to the unlocked Notes: no lock.
        assertNull(bringToFront(NOTES));
        // Leaving for Maps clears the unlock, so Notes locks again on return.
        assertNull(bringToFront("com.example.maps"));
        // The service broadcasts the finish action when the front app changes to one it doesn't
        // skip.
        assertEquals("finish_unlock_this_app", shadowOf(app).getBroadcastIntents().get(1).getAction());
        assertEquals(LOCK + NOTES + " lock_from_finish", bringToFront(NOTES));
    }
}
