/*
 * Checks the home screen: the profile shown in the drawer header, the update dialog when the
 * server names a newer version, the ad config stored for later screens, the slider list, drawer
 * and bottom-bar navigation, launching the companion apps or their store pages, and the back key.
 * Each test builds HomeActivity with one member logged in and reads its navigationView and
 * listView fields directly. Menu actions and bar selections run the same handlers a tap would, and
 * the Intent each one starts is read back through Portal.nextStarted.
 */
package com.evvabex.mpaisapluspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Kept so tests can change the server's settings, such as the version it reports.
     */
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = Portal.server();
        Portal.logIn("9876543210", "MPP10000001");
    }

    @Test
    public void profileFillsTheDrawerHeader() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View header = home.navigationView.getHeaderView(0);
        TextView username = header.findViewById(R.id.Username);
        // The header's username is empty until the profile reply arrives, so any text in it marks
        // the profile as loaded.
        Portal.await("the profile", () -> username.getText().length() > 0);
        assertEquals("MPP10000001", username.getText().toString());
        assertEquals("9876543210", ((TextView) header.findViewById(R.id.Mobile)).getText().toString());
        assertEquals("asha@example.com", ((TextView) header.findViewById(R.id.Email)).getText().toString());
        // With the server's normal version, no update dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewServerVersionOffersTheUpdate() throws Exception {
        // The finally block restores the usual version even if the wait fails, so later tests on
        // this server see no update.
        server.settings.put("VERSION_NAME", "1.3.0");
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            Portal.await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            server.settings.put("VERSION_NAME", "1.2.1");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming closes the dialog and opens the store page for this app's package.
        dialog.findViewById(R.id.buttonConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.evvabex.mpaisapluspro", Portal.nextStarted().getDataString());
    }

    @Test
    public void configIsStoredForLaterScreens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AdConfig config = new AdConfig(home);
        // The test takes a non-empty I10 as the sign that the config reply has been stored, and
        // then expects Game1_20 to be stored with it.
        Portal.await("the ad config", () -> !config.getValue("I10").isEmpty());
        assertEquals("ca-app-pub-0000000000000000/0000000026", config.getValue("Game1_20"));
        assertEquals("ca-app-pub-0000000000000000/0000000036", config.getValue("I10"));
    }

    @Test
    public void sliderRowsShowTheirItemsAndOpenTheirLinks() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Portal.await("the slider", () -> home.listView.getAdapter() != null);
        ListAdapter rows = home.listView.getAdapter();
        assertEquals(2, rows.getCount());
        View row = rows.getView(1, null, home.listView);
        // The amount field of a slider row holds the link that a tap opens.
        assertEquals("2", ((TextView) row.findViewById(R.id.id)).getText().toString());
        String link = "http://portal.example/frontend/web/index.php?r=site/products";
        assertEquals(link, ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.banner0)).getChildCount());
        // Passing row back as convertView reuses it, and the banner must still hold exactly one
        // child.
        assertEquals(1, ((ViewGroup) rows.getView(0, row, home.listView).findViewById(R.id.banner0)).getChildCount());
        row = rows.getView(1, row, home.listView);
        ImageView image = row.findViewById(R.id.image);
        Portal.await("the slider image", () -> image.getDrawable() != null);

        // The tap opens the row's link with ACTION_VIEW.
        row.performClick();
        Intent opened = Portal.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        int[] items = {R.id.nav_wallet, R.id.nav_advertise, R.id.nav_games, R.id.nav_notification, R.id.nav_send,
                R.id.nav_products, R.id.nav_daily_update};
        Class<?>[] screens = {LevelActivity.class, AdsActivity.class, GamesActivity.class, NotificationActivity.class,
                SendQueryActivity.class, ProductsActivity.class, NewsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened without animation before each item, since each item is expected
            // to close it.
            drawer.openDrawer(Gravity.START, false);
            home.navigationView.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), Portal.nextStarted().getComponent().getClassName());
            // Waiting for the drawer to close before the next item keeps each openDrawer call from
            // landing on a drawer that is still closing.
            awaitClosed(drawer);
        }

        // This item opens a web page rather than a screen of the app.
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_mynetwork, 0);
        assertEquals("http://portal.example/frontend/web/index.php?r=user/downline", Portal.nextStarted().getDataString());

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = Portal.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the username together with the mobile given as the refer id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("MPP10000001 ( Refer Id - 9876543210 )"));
    }

    @Test
    public void workItemsLaunchTheCompanionAppOrItsStorePage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With work1 not installed, the item falls back to the market link for its package.
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_work1, 0);
        assertEquals("market://details?id=app.com.mpaisaplusprowork1", Portal.nextStarted().getDataString());

        String work2 = "app.com.mpaisaplusbusinesswork2";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(work2, work2 + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for work2 lets the package manager give a launch Intent,
        // so the item starts that activity instead of the store page.
        packages.addIntentFilterForActivity(launcher, launcherFilter);
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_work2, 0);
        assertEquals(launcher, Portal.nextStarted().getComponent());
    }

    @Test
    public void bottomBarOpensItsScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView bar = home.findViewById(R.id.navigation);
        // setSelectedItemId runs the bar's selection listener just as a tap would.
        bar.setSelectedItemId(R.id.navigation_daily_update);
        assertEquals(NewsActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
        bar.setSelectedItemId(R.id.navigation_products);
        assertEquals(ProductsActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
        // Home also starts HomeActivity anew, even from the home screen itself.
        bar.setSelectedItemId(R.id.navigation_home);
        assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerBeforeLeaving() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // The first back only closes the open drawer; the second, with the drawer shut, finishes
        // the screen.
        home.onBackPressed();
        awaitClosed(drawer);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Waits for the drawer to slide shut; Robolectric draws no frames, so each step runs one. */
    private static void awaitClosed(DrawerLayout drawer) throws InterruptedException {
        Portal.await("the drawer to close", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });
    }
}
