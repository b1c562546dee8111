/*
 * Robolectric tests of TalbeniaMenu, which fills a menu from items declared in the activity's
 * theme and acts on the item that is selected. Each test builds a fresh activity and sets a theme
 * on it, wrapping it in UnlistedContext when ads are involved, then creates the menu. Items are
 * tapped by their style resource id, which is also their menu item id. Helpers read the newest
 * dialog, press its positive button and idle the main looper, then fetch the next started
 * activity, so the checks cover drawn views, dialogs, intents and whether the activity is
 * finishing.
 */
package com.talbenia.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.talbenia.UnlistedContext;
import com.talbenia.lib.R;
import com.talbenia.view.FlatSplash;
import com.talbenia.view.ViewDesign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TalbeniaMenuTest {

    /** A drawn view that takes the back press. */
    public static class Back extends ViewDesign {
        /**
         * Passes the context and style straight to ViewDesign; initialize is empty, so nothing is
         * read from attributes.
         */
        public Back(Context context, int style) { super(context, style); }
        @Override protected void initialize(AttributeSet attrs, int style) { }
        @Override public boolean onBackPressed() { return true; }
    }

    private AppCompatActivity activity;
    private Menu items;

    /**
     * Each call builds a new activity and replaces activity and items, so they always belong to
     * the most recently built menu. The theme is set before the menu is created.
     */
    private TalbeniaMenu menu(int theme, boolean unlisted) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(theme);
        // The unlisted context lets views that carry ads be built behind TalbeniaAds' sdk key
        // check.
        Context context = unlisted ? new UnlistedContext(activity) : activity;
        items = new MenuBuilder(context);
        TalbeniaMenu menu = new TalbeniaMenu(context, items);
        menu.create();
        return menu;
    }

    private TalbeniaMenu menu() {
        return menu(R.style.splash_Theme, false);
    }

    private void tap(TalbeniaMenu menu, int style) {
        menu.select(items.findItem(style));
    }

    private static AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work started by the click run before the test checks its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void itemsComeFromTheTheme() {
        TalbeniaMenu menu = menu();
        // The theme declares nine items. splash_Hidden is among them but is not visible, and the
        // first visible item is the splash item.
        assertEquals(9, items.size());
        MenuItem splash = items.findItem(R.style.splash_Splash), close = items.findItem(R.style.splash_Close);
        assertFalse(items.findItem(R.style.splash_Hidden).isVisible());
        assertSame("first visible view", splash, menu.getFirst());
        assertEquals("Splash", splash.getTitle());
        assertTrue(splash.isVisible() && splash.isCheckable());
        assertTrue(close.isVisible() && !close.isCheckable());
    }

    @Test
    public void selectDrawsTheChosenViewAndHandsItBack() {
        TalbeniaMenu menu = menu();
        tap(menu, R.style.splash_Splash);
        assertTrue(items.findItem(R.style.splash_Splash).isChecked() && menu.shouldDraw());
        ViewDesign view = menu.drawView();
        // The drawn splash takes its agree button text, Go, from the item's style.
        assertEquals("style of the item", "Go", ((FlatSplash) view).view().getAgree().getText().toString());
        // Drawing clears the pending draw, and the splash view does not consume a back press,
        // unlike Back.
        assertFalse(menu.shouldDraw());
        assertFalse(menu.onBackPressed());
        tap(menu, R.style.splash_Back);
        assertTrue(menu.shouldDraw() && menu.drawView() instanceof Back);
        assertTrue(menu.onBackPressed());
    }

    @Test
    public void closeFinishesAfterConfirmOrAtOnce() {
        TalbeniaMenu menu = menu();
        tap(menu, R.style.splash_Close);
        AlertDialog dialog = dialog("Do you want to close Talbenia?");
        assertFalse(activity.isFinishing());
        ok(dialog);
        assertTrue(activity.isFinishing());
        // The Quick theme's close item finishes the activity at once, with no dialog.
        tap(menu(R.style.splash_Quick, false), R.style.splash_QuickClose);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAfterConfirm() {
        TalbeniaMenu menu = menu();
        tap(menu, R.style.splash_Rate);
        ok(dialog("Do you like Talbenia? Please rate it in the store."));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Here the package name is com.talbenia.lib, and it ends the store URL.
        assertEquals("https://play.google.com/store/apps/details?id=com.talbenia.lib", intent.getDataString());
    }

    @Test
    public void shareAndMoreAppsStartActivities() {
        TalbeniaMenu menu = menu();
        tap(menu, R.style.splash_Share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Talbenia with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins the app name and the package name.
        assertEquals("Get Talbenia com.talbenia.lib", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(menu, R.style.splash_More);
        // More apps starts a view of the developer page with the id splash_dev.
        assertEquals("https://play.google.com/store/apps/dev?id=splash_dev", started().getDataString());
    }

    @Test
    public void freeAdsShowsTheRewardedDialogOfTheAdView() {
        // Pdf draws a view that carries ads, which needs the unlisted context. Free then shows
        // that view's rewarded dialog, which reports the video as unavailable because none was
        // loaded.
        TalbeniaMenu menu = menu(R.style.splash_Theme, true);
        tap(menu, R.style.splash_Pdf);
        activity.setContentView(menu.drawView());
        tap(menu, R.style.splash_Free);
        dialog(activity.getString(R.string.talbenia_ads_unavailable));
    }

    @Test
    public void headerAndToolbarFollowTheTheme() {
        TalbeniaMenu menu = menu();
        LinearLayout header = new LinearLayout(activity);
        ImageView image = new ImageView(activity);
        TextView title = new TextView(activity), subtitle = new TextView(activity);
        image.setId(1);
        title.setId(2);
        subtitle.setId(3);
        header.addView(image);
        header.addView(title);
        header.addView(subtitle);
        // Ids 1, 2 and 3 pick the image, title and subtitle out of the header, and the theme fills
        // them with a drawable, Head and Sub.
        menu.setHeader(header, 1, 2, 3);
        assertNotNull(image.getDrawable());
        assertEquals("Head", title.getText().toString());
        assertEquals("Sub", subtitle.getText().toString());
        Toolbar toolbar = new Toolbar(activity);
        menu.setToolbar(toolbar);
        // The theme used here hides the toolbar.
        assertEquals(View.GONE, toolbar.getVisibility());
    }
}
