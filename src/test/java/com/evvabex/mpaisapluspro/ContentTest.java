/*
 * Drives the content screens (news, notifications, adverts, levels, products, the order form and
 * the query form) under Robolectric against the PortalServer from Portal.server(), with one member
 * logged in before each test. Each test builds a screen, waits until the server's reply has filled
 * its list or fields, then checks row text, the Intent a click starts, the form checks that stop a
 * post, and the entry the server records for what was posted. The helpers at the end find views by
 * id, fill and send the query form, and add referral members straight to the server's member list.
 */
package com.evvabex.mpaisapluspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Kept so tests can read what the server recorded (orders, queries, members) and change its
     * settings in the middle of a test.
     */
    private PortalServer server;
    /**
     * The AdConfig returned by logIn; tests read the product id and amount that a tap stores in
     * it, and write them before opening the order screen.
     */
    private AdConfig session;

    @Before
    public void setUp() throws Exception {
        server = Portal.server();
        session = Portal.logIn("9876543210", "MPP10000001");
    }

    @Test
    public void newsListsEachItemAndItsIconsOpenTheirPages() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // getView with a null convertView inflates a fresh row, so the texts checked below come
        // straight from item 1 of the reply.
        ListView list = awaitRows(news);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Product orders now ship in three days", text(row, R.id.Message));
        assertEquals("2026-12-05", text(row, R.id.Date));

        news.findViewById(R.id.facebook).performClick();
        // Each icon starts a view Intent for its page; Portal.nextStarted hands back the Intent
        // that the click started.
        assertEquals("https://www.facebook.com/exampleOfficialPage/", Portal.nextStarted().getDataString());
        news.findViewById(R.id.youtube).performClick();
        assertEquals("https://www.youtube.com/channel/UC0000000000000000000000", Portal.nextStarted().getDataString());
    }

    @Test
    public void notificationsAreEveryonesAndTheMembersOwn() throws Exception {
        ListView list = awaitRows(Robolectric.buildActivity(NotificationActivity.class).setup().get());
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the message sent to every member and row 1 the one sent to this member alone,
        // so the order of the two is part of what is checked.
        View own = list.getAdapter().getView(1, null, list);
        assertEquals("Your order 101 has shipped", text(own, R.id.Message));
        assertEquals("2026-12-02 09:30:00", text(own, R.id.Date));
        assertEquals("Welcome to the daily games", text(list.getAdapter().getView(0, null, list), R.id.Message));
    }

    @Test
    public void advertsListTheirMessagesAndContactNowDials() throws Exception {
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        ListView list = awaitRows(ads);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Festival offer on all products", text(list.getAdapter().getView(1, null, list), R.id.Message));
        ads.findViewById(R.id.ContactNow).performClick();
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent dial = Portal.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500000", dial.getDataString());
    }

    @Test
    public void levelShowsHowManyJoinedAtEachLevel() throws Exception {
        // Random mobiles keep these new members apart from the members already on the server.
        String top = newMobile();
        String first = newMobile();
        // A referral tree built through refcode: top refers first, and first refers two more, so
        // top's level 1 holds one member and level 2 holds two, which matches counts {1, 2, 0, 0,
        // 0, 0} below; the empty refcode gives top no referrer.
        addMember("MPP20000001", top, "");
        addMember("MPP20000002", first, top);
        addMember("MPP20000003", newMobile(), first);
        addMember("MPP20000004", newMobile(), first);
        // Logging in as the top member makes the level screen count the members below that member.
        Portal.logIn(top, "MPP20000001");
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        TextView one = level.findViewById(R.id.user1);
        // user1 is empty until the reply is shown, so any text in it marks the counts as loaded.
        Portal.await("the levels", () -> one.getText().length() > 0);
        int[] views = {R.id.user1, R.id.user2, R.id.user3, R.id.user4, R.id.user5, R.id.user6};
        String[] counts = {"1", "2", "0", "0", "0", "0"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(counts[i], text(level.getWindow().getDecorView(), views[i]));
        }
        assertEquals("Ad Ad", text(level.getWindow().getDecorView(), R.id.banner0) + " " + text(level.getWindow().getDecorView(), R.id.banner1));
    }

    @Test
    public void productsListTheirItemsAndATapOpensTheOrder() throws Exception {
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        ListView list = awaitRows(products);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("102", text(row, R.id.id));
        assertEquals("1299", text(row, R.id.amount));
        // Passing row back as convertView recycles it; the banner still holds exactly one child
        // afterwards, so reusing a row must not add a second ad view.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.banner0)).getChildCount());
        assertEquals(1, ((ViewGroup) list.getAdapter().getView(0, row, list).findViewById(R.id.banner0)).getChildCount());
        row = list.getAdapter().getView(1, row, list);
        ImageView image = row.findViewById(R.id.image);
        Portal.await("the product image", () -> image.getDrawable() != null);

        // The tap stores P_Id and Amount in the shared AdConfig before starting the order screen,
        // which reads them there.
        row.performClick();
        assertEquals("102", session.getValue("P_Id"));
        assertEquals("1299", session.getValue("Amount"));
        assertEquals(BuyProductActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anOrderIsCheckedThenPostedAndHeldByTheServer() throws Exception {
        session.setValue("P_Id", "101");
        session.setValue("Amount", "499");
        BuyProductActivity buy = Robolectric.buildActivity(BuyProductActivity.class).setup().get();
        assertEquals("Amount : \u20b9 499", text(buy.getWindow().getDecorView(), R.id.Amount));
        // Watching starts after setup, so only requests sent by the clicks below land in sent.
        List<String> sent = Portal.watchRequests();
        EditText address = buy.findViewById(R.id.Address);
        // An address this short is refused on the spot: the field gets an error and sent stays
        // empty.
        address.setText("12 Main");
        buy.findViewById(R.id.SendQuery).performClick();
        assertNotNull(address.getError());
        assertTrue(sent.isEmpty());

        // The count before posting is the index the new order gets, so get(orders) reads this
        // test's order and no earlier one.
        int orders = server.orders.size();
        address.setText("12 Main Road, Jaipur");
        buy.findViewById(R.id.SendQuery).performClick();
        Portal.await("the order", () -> "Your order for product 101 is placed".equals(ShadowToast.getTextOfLatestToast()));
        // Username comes from the session, Id and Amount from the two values set at the start, and
        // Address from the field.
        assertEquals(Map.of("Username", "MPP10000001", "Id", "101", "Amount", "499", "Address", "12 Main Road, Jaipur"),
                server.orders.get(orders));
        assertEquals("Ad Ad", text(buy.getWindow().getDecorView(), R.id.banner0) + " " + text(buy.getWindow().getDecorView(), R.id.banner1));
    }

    @Test
    public void aQueryIsCheckedThenPosted() throws Exception {
        SendQueryActivity query = Robolectric.buildActivity(SendQueryActivity.class).setup().get();
        List<String> sent = Portal.watchRequests();
        String message = "Please tell me when my order 101 will reach Jaipur, it is late.";
        // Each form spoils one field and keeps the other two valid (a five-digit mobile, an email
        // with no dot after the @, a short question); marked[i] is the field expected to carry the
        // error.
        String[][] forms = {{"98765", "asha@example.com", message}, {"9876543210", "asha@example", message},
                {"9876543210", "asha@example.com", "Where is my order?"}};
        int[] marked = {R.id.Mobile, R.id.Email, R.id.Query};
        for (int i = 0; i < forms.length; i++) {
            fillQuery(query, forms[i]);
            assertNotNull(((EditText) query.findViewById(marked[i])).getError());
        }
        assertTrue(sent.isEmpty());

        int queries = server.queries.size();
        // An email with a subdomain and a hyphen in its host passes the check.
        fillQuery(query, new String[] {"9876543210", "asha@mail.example-2.co.in", message});
        Portal.await("the reply", () -> "Your query is received".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Map.of("Mobile", "9876543210", "Email", "asha@mail.example-2.co.in", "Query", message), server.queries.get(queries));
    }

    @Test
    public void aFailureReplyShowsTheServersMessage() throws Exception {
        // Logging in as a member the server does not know makes the news request fail, and the
        // screen shows the server's own message as a toast.
        Portal.logIn("9000000000", "MPP99999999");
        Robolectric.buildActivity(NewsActivity.class).setup();
        Portal.await("the refusal", () -> "Unknown member".equals(ShadowToast.getTextOfLatestToast()));
        // Product 999 is stored before logging back in as a known member, so the refusal that
        // follows comes from the product and not from the member.
        session.setValue("P_Id", "999");
        Portal.logIn("9876543210", "MPP10000001");
        BuyProductActivity buy = Robolectric.buildActivity(BuyProductActivity.class).setup().get();
        ((EditText) buy.findViewById(R.id.Address)).setText("12 Main Road, Jaipur");
        buy.findViewById(R.id.SendQuery).performClick();
        Portal.await("the refusal", () -> "Unknown product".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedRequestClosesTheWaitAndSaysSo() throws Exception {
        BuyProductActivity buy = Robolectric.buildActivity(BuyProductActivity.class).setup().get();
        SendQueryActivity query = Robolectric.buildActivity(SendQueryActivity.class).setup().get();
        // With the server's password changed, the requests below are expected to fail; the finally
        // block puts the value the app sends back so later requests on this server are answered
        // again.
        server.settings.put("Password", "changed");
        try {
            ((EditText) buy.findViewById(R.id.Address)).setText("12 Main Road, Jaipur");
            buy.findViewById(R.id.SendQuery).performClick();
            Portal.await("the failure", () -> "Order not placed, please try again".equals(ShadowToast.getTextOfLatestToast()));
            // The progress dialog must be closed on failure as well as on success.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            fillQuery(query, new String[] {"9876543210", "asha@example.com", "Please tell me when my order 101 will reach Jaipur, it is late."});
            Portal.await("the failure", () -> "Query not sent, please try again".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.settings.put("Password", "c5d1f2a8e7b3");
        }
    }

    /**
     * Sets all three fields before the click, so each call sends one whole form and the checks run
     * against that form alone.
     */
    private static void fillQuery(SendQueryActivity query, String[] form) {
        ((EditText) query.findViewById(R.id.Mobile)).setText(form[0]);
        ((EditText) query.findViewById(R.id.Email)).setText(form[1]);
        ((EditText) query.findViewById(R.id.Query)).setText(form[2]);
        query.findViewById(R.id.SendQuery).performClick();
    }

    /**
     * The adapter stays null until the reply has been turned into rows, so a non-null adapter
     * marks the list as ready.
     */
    private static ListView awaitRows(Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list);
        Portal.await("the list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not found under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String newMobile() {
        // nextInt(899999999) gives 0 to 899999998, so the number is 100000000 to 999999998 and the
        // result is ten digits beginning with 6, such as 6100000000.
        return "6" + (100000000 + new Random().nextInt(899999999));
    }

    /**
     * Appends straight to the server's member list, with no request from the app; an empty refcode
     * means the member has no referrer.
     */
    private void addMember(String username, String mobile, String refcode) {
        PortalServer.Member member = new PortalServer.Member();
        member.username = username;
        member.mobile = mobile;
        member.refcode = refcode;
        server.members.add(member);
    }
}
