package com.evvabex.mpaisapluspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String SITE = "http://portal.example/frontend/web/index.php?r=site/";
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = Portal.server();
    }

    @Test
    public void launchMenuOpensLoginAndSitePages() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(Portal.nextStarted());

        menu.findViewById(R.id.Login).performClick();
        assertEquals(LoginActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
        int[] buttons = {R.id.Register, R.id.About, R.id.Plan, R.id.Products, R.id.Task, R.id.Offers,
                R.id.TopLeader, R.id.EventImages, R.id.EventVideos};
        String[] pages = {"signup", "about", "plan", "products", "task", "offers", "topleaders", "eventimages", "eventvideos"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(View.VISIBLE, menu.findViewById(buttons[i]).getVisibility());
            menu.findViewById(buttons[i]).performClick();
            Intent page = Portal.nextStarted();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(SITE + pages[i], page.getDataString());
        }
    }

    @Test
    public void launchMenuStoresTheAdConfig() throws Exception {
        AdConfig config = Portal.loadConfig();
        assertEquals("ca-app-pub-0000000000000000/0000000001", config.getValue("Login1"));
        assertEquals("ca-app-pub-0000000000000000/0000000007", config.getValue("Game1_1"));
        assertEquals("ca-app-pub-0000000000000000/0000000027", config.getValue("I1"));
        assertEquals("ca-app-pub-0000000000000000/0000000036", config.getValue("I10"));
    }

    @Test
    public void launchWithStoredLoginOpensHome() throws Exception {
        Portal.logIn("9876543210", "MPP10000001");
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login("9876543210", "asha123", login);
        Portal.await("home", () -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
        AdConfig session = new AdConfig(login);
        assertTrue(session.isLoggedIn());
        assertEquals("9876543210", session.getMobile());
        assertEquals("MPP10000001", session.getUsername());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginChecksAndRefusals() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> sent = Portal.watchRequests();
        EditText mobile = login.findViewById(R.id.Mobile);
        EditText password = login.findViewById(R.id.Password);

        login("1234567", "asha123", login);
        assertNotNull(mobile.getError());
        login("9876543210", "asha1", login);
        assertNotNull(password.getError());
        assertTrue(sent.isEmpty());

        login("9876543210", "wrong-password", login);
        Portal.await("the refusal", () -> "Invalid mobile or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new AdConfig(login).isLoggedIn());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.ForgotPassword).performClick();
        assertEquals("http://portal.example/frontend/web/index.php?r=site%2Frequest-password-reset", Portal.nextStarted().getDataString());
    }

    @Test
    public void choosingAStateListsOnlyItsCities() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(3, register.stateField.getAdapter().getCount());

        chooseState(register, "Rajasthan");
        assertEquals(List.of("Jaipur", "Jodhpur", "Udaipur"), items(register.cityField.getAdapter()));
        chooseState(register, "Maharashtra");
        assertEquals(List.of("Mumbai", "Pune", "Nagpur"), items(register.cityField.getAdapter()));
    }

    @Test
    public void registrationChecksRunInOrder() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        List<String> sent = Portal.watchRequests();
        Button submit = register.findViewById(R.id.Register);
        int[] fields = {R.id.Name, R.id.Mobile, R.id.Email, R.id.State, R.id.City, R.id.Password};
        String[] bad = {"Asha", "987654321", "asha@example", "", "", "abc12"};
        String[] good = {"Meera Joshi", "9000000001", "meera@mail.example-2.co.in", "Rajasthan", "Jaipur", "meera123"};
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < fields.length; j++) {
                ((TextView) register.findViewById(fields[j])).setText(j < i ? good[j] : bad[j]);
                ((TextView) register.findViewById(fields[j])).setError(null);
            }
            submit.performClick();
            for (int j = 0; j < fields.length; j++) {
                assertEquals("field " + j + " after check " + i, j == i, ((TextView) register.findViewById(fields[j])).getError() != null);
            }
        }
        assertTrue(sent.isEmpty());
    }

    @Test
    public void registrationStoresTheMemberWhoCanThenLogIn() throws Exception {
        String mobile = "7" + (100000000 + new Random().nextInt(899999999));
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.Register).performClick();
        Intent signUp = Portal.nextStarted();
        assertEquals(RegisterActivity.class.getName(), signUp.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        fillRegistration(register, mobile);
        ((RadioGroup) register.findViewById(R.id.Gender)).check(R.id.Female);
        register.findViewById(R.id.Register).performClick();
        Portal.await("home", () -> register.isFinishing());
        assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
        AdConfig session = new AdConfig(register);
        assertEquals(mobile, session.getMobile());
        assertTrue(session.getUsername().matches("MPP\\d{8}"));
        PortalServer.Member member = server.members.get(server.members.size() - 1);
        assertEquals(session.getUsername(), member.username);
        assertEquals("Female", member.gender);
        assertEquals("9876543210", member.refcode);

        session.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(mobile, "meera123", login);
        Portal.await("home", () -> login.isFinishing());
        assertEquals(member.username, new AdConfig(login).getUsername());

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegistration(again, mobile);
        again.findViewById(R.id.Register).performClick();
        Portal.await("the refusal", () -> "This mobile is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        again.findViewById(R.id.Login).performClick();
        assertEquals(LoginActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Portal.logIn("9876543210", "MPP10000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LoginActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(new AdConfig(home).isLoggedIn());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(Portal.nextStarted());
    }

    private static void login(String mobile, String password, LoginActivity login) {
        ((EditText) login.findViewById(R.id.Mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.Login).performClick();
    }

    private static void fillRegistration(RegisterActivity register, String mobile) {
        ((EditText) register.findViewById(R.id.Name)).setText("Meera Joshi");
        ((EditText) register.findViewById(R.id.Mobile)).setText(mobile);
        ((EditText) register.findViewById(R.id.Email)).setText("meera@example.com");
        ((EditText) register.findViewById(R.id.Password)).setText("meera123");
        ((EditText) register.findViewById(R.id.Refcode)).setText("9876543210");
        chooseState(register, "Rajasthan");
        register.cityField.setText("Jaipur", false);
    }

    /** Picks a state from the state list, as a tap on its row does. */
    private static void chooseState(RegisterActivity register, String state) {
        ListView rows = new ListView(register);
        rows.setAdapter(register.stateField.getAdapter());
        int position = items(register.stateField.getAdapter()).indexOf(state);
        register.stateField.setText(state, false);
        AdapterView.OnItemClickListener listener = register.stateField.getOnItemClickListener();
        listener.onItemClick(rows, null, position, position);
    }

    private static List<String> items(android.widget.Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }
}
