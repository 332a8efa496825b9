/*
 * Walks the game flow: the list of twenty games, the done marks that AdConfig keeps for one day,
 * the six pages each held back by a main ad, and the reward screen that pays only once the ad has
 * stayed open long enough. setUp stores the ad config and logs in, and the tests then read and
 * write the same AdConfig keys the screens use. They step the main looper so that delayed work and
 * ad loads run, and backdate the stored ad time to test the fifteen-second rule without waiting
 * for it.
 */
package com.evvabex.mpaisapluspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * Listed in the order that Next leads through them; the last page leads to RedeemActivity1.
     */
    private static final Class<?>[] PAGES = {GameActivity1.class, GameActivity1_1.class, GameActivity1_2.class,
            GameActivity1_3.class, GameActivity1_4.class, GameActivity1_5.class};
    private AdConfig config;

    @Before
    public void setUp() throws Exception {
        // The pages read their main ad unit ids from this config (Game1_10 and Game1_20 among
        // them), so it has to be stored before any page is built.
        config = Portal.loadConfig();
        Portal.logIn("9812345678", "MPP10000002");
    }

    @Test
    public void tappingAGameStoresItsNumberAndOpensItsFirstPage() {
        GamesActivity games = Robolectric.buildActivity(GamesActivity.class).setup().get();
        for (int n = 1; n <= 20; n++) {
            assertEquals("Game " + n, game(games, n).getText().toString());
        }
        game(games, 7).performClick();
        // The game number is stored as text, for example "7", not as an int.
        assertEquals("7", config.getValue("GameCounter"));
        assertEquals(GameActivity1.class.getName(), Portal.nextStarted().getComponent().getClassName());
    }

    @Test
    public void finishedGamesShowGreenUntilANewDay() {
        // Today's DateComplete1 together with CompleteGame3_1 set to 1 marks game 3 as done, while
        // game 4, with no mark, stays plain.
        config.setValue("DateComplete1", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        config.setIntValue("CompleteGame3_1", 1);
        GamesActivity games = Robolectric.buildActivity(GamesActivity.class).setup().get();
        assertTrue(isGreen(game(games, 3)));
        assertFalse(isGreen(game(games, 4)));

        // An earlier date counts as a new day: building the list clears CompleteGame3_1 to 0 and
        // stores today's date in DateComplete1.
        config.setValue("DateComplete1", "2026-01-01");
        games = Robolectric.buildActivity(GamesActivity.class).setup().get();
        assertFalse(isGreen(game(games, 3)));
        assertEquals(0, config.getIntValue("CompleteGame3_1").intValue());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), config.getValue("DateComplete1"));
    }

    @Test
    public void aGameFromTheListLeadsThroughAllSixPagesToTheReward() throws Exception {
        game(Robolectric.buildActivity(GamesActivity.class).setup().get(), 2).performClick();
        Intent started = Portal.nextStarted();
        for (Class<?> pageClass : PAGES) {
            assertEquals(pageClass.getName(), started.getComponent().getClassName());
            // Each page is built from the Intent the page before it started, so whatever that
            // Intent carries reaches the next page.
            Activity page = Robolectric.buildActivity(pageClass.asSubclass(Activity.class), started).setup().get();
            Button next = page.findViewById(R.id.Next);
            // Next stays disabled until the page's main ad has loaded.
            Portal.await(pageClass.getSimpleName() + "'s main ad", next::isEnabled);
            assertEquals("Continue...", next.getText().toString());
            assertEquals(View.GONE, page.findViewById(R.id.refresh).getVisibility());
            next.performClick();
            started = Portal.nextStarted();
        }
        assertEquals(RedeemActivity1.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPageWhoseMainAdFailsOffersRefresh() throws Exception {
        // Blank ad unit ids make the main ad fail on every page, which shows refresh and keeps
        // Next disabled; refresh restarts the same page and finishes this one.
        config.setValue("Game1_10", "");
        config.setValue("Game1_20", "");
        for (Class<?> pageClass : PAGES) {
            Activity page = Robolectric.buildActivity(pageClass.asSubclass(Activity.class)).setup().get();
            View refresh = page.findViewById(R.id.refresh);
            Portal.await(pageClass.getSimpleName() + "'s refresh", () -> refresh.getVisibility() == View.VISIBLE);
            assertFalse(page.findViewById(R.id.Next).isEnabled());
            refresh.performClick();
            assertEquals(pageClass.getName(), Portal.nextStarted().getComponent().getClassName());
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void watchingTheAdLongEnoughEarnsTheReward() throws Exception {
        // The coins of the second server member are read before and after, and the paid reward is
        // the difference.
        PortalServer.Member ravi = Portal.server().members.get(1);
        int coins = ravi.coins;
        View ad = openRewardAd(5);
        // After a second and a half of main-looper time, the latest toast is a single digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("\\d"));

        // Moving the stored open time back 15000 ms makes now minus that time at least 15000,
        // which reaches AdWatchChecker's minimum, so this click earns the reward.
        config.setAdsDate(Long.toString(Long.parseLong(config.getAdsDate()) - 15000));
        ad.performClick();
        Portal.await("the reward", () -> ShadowToast.getTextOfLatestToast().contains("coins added"));
        assertEquals("5 coins added, your balance is " + (coins + 5), ShadowToast.getTextOfLatestToast());
        assertEquals(coins + 5, ravi.coins);
        // A paid reward sets GameWallet1 and the done mark CompleteGame5_1 to 1, so game 5 shows
        // green in a newly built list.
        assertEquals(1, config.getIntValue("GameWallet1").intValue());
        assertEquals(1, config.getIntValue("CompleteGame5_1").intValue());
        assertTrue(isGreen(game(Robolectric.buildActivity(GamesActivity.class).setup().get(), 5)));
    }

    @Test
    public void closingTheAdTooSoonEarnsNothing() throws Exception {
        View ad = openRewardAd(6);
        List<String> sent = Portal.watchRequests();
        // Moving the time back only 14000 ms leaves about 14000 plus the few real milliseconds
        // since the ad opened, under the 15000 minimum, so the click is refused.
        config.setAdsDate(Long.toString(Long.parseLong(config.getAdsDate()) - 14000));
        ad.performClick();
        assertEquals("Try again, Ads watching time minimum 15 Seconds", ShadowToast.getTextOfLatestToast());
        // One second of idling lets any delayed request go out before sent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sent.isEmpty());
        assertEquals(0, config.getIntValue("CompleteGame6_1").intValue());
    }

    /** Picks game n from the list, opens the reward screen and taps its first banner's ad open. */
    private View openRewardAd(int n) throws Exception {
        game(Robolectric.buildActivity(GamesActivity.class).setup().get(), n).performClick();
        RedeemActivity1 redeem = Robolectric.buildActivity(RedeemActivity1.class).setup().get();
        // The banner's first child is the ad view that the tap opens.
        View ad = ((ViewGroup) redeem.findViewById(R.id.banner0)).getChildAt(0);
        // Idling the looper lets the ad load before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ad.performClick();
        assertNotEquals("", config.getAdsDate());
        // The stored time lies within five seconds of now, which shows it is epoch milliseconds
        // taken when the ad opened.
        assertTrue(Math.abs(Long.parseLong(config.getAdsDate()) - new Date().getTime()) < 5000);
        return ad;
    }

    private static Button game(GamesActivity games, int n) {
        // Looks the id up by name, such as Game7; an unknown name gives 0, and findViewById(0)
        // returns null.
        return games.findViewById(games.getResources().getIdentifier("Game" + n, "id", games.getPackageName()));
    }

    /**
     * Green only when the background is a plain ColorDrawable of colorGreen; any other kind of
     * background counts as not green.
     */
    private static boolean isGreen(Button button) {
        Drawable background = button.getBackground();
        return background instanceof ColorDrawable
                && ((ColorDrawable) background).getColor() == button.getResources().getColor(R.color.colorGreen);
    }
}
