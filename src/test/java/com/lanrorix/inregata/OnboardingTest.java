package com.lanrorix.inregata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.model.RaceInfo;
import app.model.VrtlDatabase;
import com.lanrorix.inregata.Client.client_main;
import committee.RaceCommittee;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private VrtlDatabase db;
    private RaceCommittee committee;

    @Before
    public void setUp() {
        VrtlDatabase.singleton = null;
        db = VrtlDatabase.getInstance(RuntimeEnvironment.getApplication());
        // the Wi-Fi's gateway is this machine
        DhcpInfo dhcp = new DhcpInfo();
        // The loopback address with its low byte first, as in Launch, so the committee is reached
        // on this machine.
        dhcp.gateway = 0x0100007F;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() throws Exception {
        if (committee != null) committee.close();
    }

    /**
     * Polls up to 300 × 50 ms = 15 s, idling the main looper so results posted from background
     * threads are applied. It does not fail on timeout; callers assert afterwards.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Runs anything posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String next(android.app.Activity activity) {
        // The class name of the last started activity, or null if there is none.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void onboardingLeadsToTheSponsorPages() {
        // All six permissions are granted beforehand, so the steps go on without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        // The status row takes its androidId from this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Jumpstart jumpstart = Robolectric.buildActivity(Jumpstart.class).setup().get();
        // Steps are clicked in the order 0, 3, 1; the last one finishes the onboarding.
        jumpstart.stepButtons[0].performClick();
        assertEquals(View.VISIBLE, jumpstart.findViewById(R.id.step_parent_show_status).getVisibility());
        jumpstart.stepButtons[3].performClick();
        jumpstart.stepButtons[1].performClick();
        assertEquals(Sponsors.class.getName(), next(jumpstart));
        assertEquals(1, db.getXmlNum("permgrant"));
        assertEquals("a1b2c3", db.getStatus().androidId);
        // Settings defaults are written when the onboarding completes.
        assertEquals(1000, db.getXmlNum("srv_min_time_update_ms"));
        assertEquals(92.6f, db.getMinDistArrivo(), 0.01f);
    }

    @Test
    public void missingPermissionsAreAskedForUntilAllAreGranted() {
        String[] all = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};
        // Only the location permissions are granted, so the rest are requested and permgrant stays
        // 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Jumpstart jumpstart = Robolectric.buildActivity(Jumpstart.class).setup().get();
        jumpstart.stepButtons[0].performClick();
        jumpstart.stepButtons[3].performClick();
        jumpstart.stepButtons[1].performClick();
        Object asked = shadowOf(jumpstart).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(0, db.getXmlNum("permgrant"));
        // a denial asks no more
        int[] denied = new int[all.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        // Request code 200; with every permission denied, no new request is made.
        jumpstart.onRequestPermissionsResult(200, all, denied);
        assertSame(asked, shadowOf(jumpstart).getLastRequestedPermission());
        assertEquals(0, db.getXmlNum("permgrant"));
        // all granted: the onboarding goes on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
        // A new int array is all zeros, which is PERMISSION_GRANTED.
        jumpstart.onRequestPermissionsResult(200, all, new int[all.length]);
        assertEquals(1, db.getXmlNum("permgrant"));
    }

    @Test
    public void sponsorPagesLeadByTheRaceState() {
        Sponsors sponsors = Robolectric.buildActivity(Sponsors.class).setup().get();
        // One dot for each of the three pages.
        assertEquals(3, sponsors.dotsLayout.getChildCount());
        sponsors.rightButton.performClick();
        assertEquals(1, sponsors.pager.getCurrentItem());
        sponsors.leftButton.performClick();
        assertEquals(client_main.class.getName(), next(sponsors));

        // With statoregata 1 the pages lead to Rocker instead of client_main.
        db.saveXmlKey("statoregata", 1, 0);
        Sponsors again = Robolectric.buildActivity(Sponsors.class).setup().get();
        again.leftButton.performClick();
        assertEquals(Rocker.class.getName(), next(again));
    }

    private client_main form(String boatName) {
        // The status row must exist before the form stores into it.
        db.insertStatus(new RaceInfo("device"));
        client_main client = Robolectric.buildActivity(client_main.class).setup().get();
        View root = client.getWindow().getDecorView();
        String[][] fields = {{"nomebarca", boatName}, {"numbarca", "123"}, {"club", "LNI"}, {"tel1", "3331112222"},
                {"email", "skipper@example.org"}, {"crew1nom", "Anna"}, {"crew1tes", "T1"}};
        // Fields are found by their view tags.
        for (String[] field : fields) ((EditText) root.findViewWithTag(field[0])).setText(field[1]);
        client.findViewById(R.id.ButtonSend).performClick();
        return client;
    }

    @Test
    public void registrationStoresTheRaceAndLeadsToTheWaitingScreen() throws Exception {
        // The committee serves stubs/race.txt, a path taken from the working directory.
        committee = new RaceCommittee(Path.of("stubs/race.txt"));
        committee.start();
        client_main client = form("Vela");
        Button next = client.findViewById(R.id.ButtonDx);
        idleUntil(() -> ((TextView) client.findViewById(R.id.STATOTV)).getText().toString().contains("iscritta"));
        assertEquals(View.VISIBLE, next.getVisibility());
        // The stub race gives five course entries.
        assertEquals(5, db.countBoas());
        RaceInfo info = db.getStatus();
        assertEquals(1, info.status);
        assertEquals("ORC", info.category);
        // The phone number is stored with the +39 prefix.
        assertEquals("+393331112222", info.phones);
        assertEquals("17", db.getXmlTst("NUMREGATA"));
        assertTrue(committee.registrations.get(0).contains("Vela"));
        next.performClick();
        assertEquals(Rocker.class.getName(), next(client));
        assertEquals(1, db.getXmlNum("statoregata"));
    }

    @Test
    public void anEmptyBoatNameIsRefused() {
        client_main client = form("");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("Errato o mancante!"));
        // A refused form never reaches the status page.
        assertNull(client.findViewById(R.id.statusPage));
    }

    @Test
    public void noServerOrABrokenSessionOffersRescanAndQuit() throws Exception {
        client_main client = form("Vela");
        Button rescan = client.findViewById(R.id.ButtonDx), quit = client.findViewById(R.id.ButtonSn);
        // No committee is running yet, so the connection fails and quit is offered.
        idleUntil(() -> quit.getVisibility() == View.VISIBLE);
        assertEquals(client.getString(R.string.button_rescan_wifi), rescan.getText().toString());
        assertEquals(client.getString(R.string.label_quit), quit.getText().toString());

        // the committee's penalty is no number: the session breaks off and the registration fails
        Path race = Files.createTempFile("race", ".txt");
        // Only the penalty field is changed, to something that is not a number.
        Files.writeString(race, Files.readString(Path.of("stubs/race.txt")).replace("|5|ABBBA|", "|x|ABBBA|"));
        committee = new RaceCommittee(race);
        committee.start();
        rescan.performClick();
        TextView status = client.findViewById(R.id.STATOTV);
        idleUntil(() -> status.getText().toString().contains("non riuscita"));
        assertEquals(View.VISIBLE, quit.getVisibility());
        assertEquals(client.getString(R.string.button_rescan_wifi), rescan.getText().toString());
    }
}
