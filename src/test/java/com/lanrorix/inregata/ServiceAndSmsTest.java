package com.lanrorix.inregata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;

import app.model.Boa;
import app.model.VrtlDatabase;
import app.nav.FormatUtils;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceAndSmsTest {
    private VrtlDatabase db;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        VrtlDatabase.singleton = null;
        db = VrtlDatabase.getInstance(app);
    }

    static Location fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Every fix has 5 m accuracy and the current time.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static Intent gpsData(Location location) {
        Bundle bundle = new Bundle();
        // The Location sits inside a Bundle, and that Bundle is stored under the intent extra of
        // the same name.
        bundle.putParcelable("Location", location);
        return new Intent("VIRTUA_GPS_DATA").putExtra("Location", bundle);
    }

    // an SMS-DELIVER PDU in the GSM 7-bit alphabet, '|' through its escape
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream septets = new ByteArrayOutputStream();
        for (char c : body.toCharArray()) {
            // '|' is not in the GSM 7-bit basic set, so it is sent as the escape 0x1B followed by
            // 0x40. Other characters are written as their char code, which matches that set for
            // letters, digits, space, '.' and ':'.
            if (c == '|') { septets.write(0x1B); septets.write(0x40); } else septets.write(c);
        }
        byte[] s = septets.toByteArray();
        // This is the number of bytes needed for the packed septets, rounded up: 10 septets are 70
        // bits, so (70 + 7) / 8 = 9 bytes.
        byte[] packed = new byte[(s.length * 7 + 7) / 8];
        for (int i = 0; i < s.length; i++) {
            int bit = i * 7;
            // Septet i starts at bit 7i. Its low bits go into byte 7i/8, shifted by 7i%8, and the
            // byte cast drops what overflows.
            packed[bit / 8] |= (byte) (s[i] << (bit % 8));
            // When the offset is over 1, the septet does not fit and its high bits spill into the
            // next byte. For example, septet 2 starts at bit 14: its 2 low bits end byte 1 and its
            // 5 high bits start byte 2.
            if (bit % 8 > 1 && bit / 8 + 1 < packed.length) packed[bit / 8 + 1] |= (byte) (s[i] >> (8 - bit % 8));
        }
        String digits = from.replace("+", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A zero-length service-centre address.
        out.write(0x00);
        // First octet: SMS-DELIVER, with no more messages waiting.
        out.write(0x04);
        // The address length counts digits, not bytes.
        out.write(digits.length());
        // International number type, ISDN numbering plan.
        out.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            // Digits are stored two to a byte with the nibbles swapped, and an odd last digit is
            // padded with F. For example, "39" is written as 0x93.
            int low = digits.charAt(i) - '0', high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | low);
        }
        // Protocol id 0, and data coding 0 for the GSM 7-bit default alphabet.
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[]{0x62, 0x21, 0x21, 0x01, 0x01, 0x01, 0x00}, 0, 7);
        // The user data length counts septets, so an escaped '|' counts as 2.
        out.write(s.length);
        out.write(packed, 0, packed.length);
        return out.toByteArray();
    }

    static Intent sms(String from, String body) {
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(from, body)}).putExtra("format", "3gpp");
    }

    private List<String> actions() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) out.add(i.getAction());
        return out;
    }

    @Test
    public void theWaitingScreenStartsTheServiceAndOpensTheRaceAtTheFirstFix() throws Exception {
        RaceFixture.register(db, "10:30:00", 1);
        // the spinning logo's 9999 turns would otherwise run the clock past the countdowns
        ValueAnimator.setDurationScale(0f);
        Rocker rocker = Robolectric.buildActivity(Rocker.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GPSservice.class.getName(), shadowOf(rocker).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(rocker).getNextStartedActivity());
        rocker.sendBroadcast(gpsData(fix(45.0, 13.0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Forker.class.getName(), shadowOf(rocker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rocker.isFinishing());
    }

    @Test
    public void theServiceBroadcastsItsFixesAndAnswersThePing() throws Exception {
        RaceFixture.register(db, "10:30:00", 1);
        GPSservice service = Robolectric.buildService(GPSservice.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // no fix within the timeout: the service asks the GPS for fixes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // and tells that the signal is lost, with no position yet
        assertEquals("off", service.broadcastIntent.getBundleExtra("Location").getString("Signal"));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(45.001, 13.001));
        shadowOf(Looper.getMainLooper()).idle();
        Intent data = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "VIRTUA_GPS_DATA".equals(i.getAction()) && i.getBundleExtra("Location").containsKey("Location")).findFirst().get();
        assertEquals(45.001, ((Location) data.getBundleExtra("Location").getParcelable("Location")).getLatitude(), 1e-6);

        app.sendBroadcast(new Intent("VRTL_CHECKSRV").putExtra("ping", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actions().contains("VRTL_CHECKSRVAN"));
        service.onDestroy();
    }

    private int count(String sql) {
        return RaceFixture.count(db, sql);
    }

    @Test
    public void onlyTheCommitteesSmsIsKept() throws Exception {
        RaceFixture.register(db, "10:30:00", 1);
        GPSservice service = Robolectric.buildService(GPSservice.class).create().startCommand(0, 1).get();
        app.sendBroadcast(sms("+393331234567", "R:"));
        // Only the first sender is kept. Its number is stored without the +39 prefix, ahead of
        // "!!" and the text.
        app.sendBroadcast(sms("+393470000000", "R:"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("SELECT count(*) FROM VrtlSms"));
        assertEquals(1, count("SELECT count(*) FROM VrtlSms WHERE txtsms LIKE '3331234567!!R:%'"));
        // This is real time: the VRTL_SRVSMS broadcast comes only after this wait, not from
        // advancing the looper.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actions().contains("VRTL_SRVSMS"));
        service.onDestroy();
    }

    @Test
    public void committeeMessagesChangeTheRace() throws Exception {
        RaceFixture.register(db, "10:30:00", 2);
        Forker forker = Robolectric.buildActivity(Forker.class).setup().get();
        String today = FormatUtils.todayDate();
        GPSservice service = Robolectric.buildService(GPSservice.class).create().startCommand(0, 1).get();
        // The fields are split by '|'. The start time 11:00:00 and the penalty 10 are the values
        // the asserts read back.
        app.sendBroadcast(sms("+393331234567", "O:11:00:00|" + today + "||||||||||||03:30:00|10|||7||"));
        app.sendBroadcast(sms("+393331234567", "B:45.04|13.01|Boa 2|50|0|0|boa|3|0||1|8|A"));
        app.sendBroadcast(sms("+393331234567", "R:"));
        shadowOf(Looper.getMainLooper()).idle();
        forker.startSmsSync();
        // All three messages are marked read before any effect is checked.
        OnboardingTest.idleUntil(() -> count("SELECT count(*) FROM VrtlSms WHERE readn=1") == 3);
        assertEquals("11:00:00", db.getStatus().getField(3));
        assertEquals(10, db.getXmlNum("penalty"));
        Boa moved = db.findBoaUiByNum(2);
        assertEquals(45.04, Boa.parseCoordinate(moved.latitude), 1e-6);
        assertEquals(2, db.getStatus().status);
        assertEquals(3, count("SELECT count(*) FROM VrtlNotifiche WHERE kind IN ('O','B','R')"));
        service.onDestroy();
    }
}
