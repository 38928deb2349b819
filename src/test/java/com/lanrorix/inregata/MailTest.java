package com.lanrorix.inregata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.model.VrtlDatabase;
import app.nav2.NavDataRecord;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
    private VrtlDatabase db;
    private GreenMail committee;

    @Before
    public void setUp() {
        VrtlDatabase.singleton = null;
        db = VrtlDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can bind the same port.
        if (committee != null) committee.stop();
    }

    private void startMailServer() {
        // ServerSetupTest.SMTP listens on 3025, the port in the fixture's email_smtp.
        committee = new GreenMail(ServerSetupTest.SMTP);
        // Login and password match the fixture's email_user and email_pass.
        committee.setUser("boat@127.0.0.1", "boat@127.0.0.1", "secret");
        committee.start();
    }

    @Test
    public void statusAndRepliesReachTheCommittee() throws Exception {
        startMailServer();
        RaceFixture.register(db, "10:30:00", 2);
        Forker forker = Robolectric.buildActivity(Forker.class).setup().get();
        forker.sendRequest("sta", "", false);
        // RGT17 comes from the fixture's NUMREGATA 17.
        assertTrue(GreenMailUtil.getBody(received("sta")).contains("*RGT17*"));
        forker.sendReply("X:");
        String reply = GreenMailUtil.getBody(received("rpy"));
        // The reply text must come before the race identifier.
        assertTrue(reply, reply.contains("X:*") && reply.indexOf("X:*") < reply.indexOf("*RGT17*"));
    }

    private MimeMessage received(String kind) throws Exception {
        // Mail is sent on another thread; waits up to 100 × 100 ms = 10 s.
        for (int i = 0; i < 100; i++) {
            for (MimeMessage m : committee.getReceivedMessages()) if (kind.equals(m.getSubject())) return m;
            Thread.sleep(100);
        }
        throw new AssertionError("no " + kind + " mail");
    }

    private org.robolectric.android.controller.ActivityController<Forker> summaryScreen;

    private TextView summary() throws Exception {
        // State 5 opens the summary, which starts sending by itself.
        RaceFixture.register(db, "10:30:00", 5);
        summaryScreen = Robolectric.buildActivity(Forker.class).setup();
        TextView status = summaryScreen.get().findViewById(R.id.send_status);
        // Runs the delayed start of the send, then waits until the status no longer says it is in
        // progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        OnboardingTest.idleUntil(() -> !status.getText().toString().contains("in corso"));
        return status;
    }

    @Test
    public void theSummarySendsTheReport() throws Exception {
        startMailServer();
        // two track positions, whose first three figures the report averages
        for (String figures : new String[]{"2|4|6", "4|6|8"}) {
            // heading holds figures separated by '|'; the report averages them, (2+4)/2 = 3.0,
            // (4+6)/2 = 5.0, (6+8)/2 = 7.0.
            NavDataRecord record = new NavDataRecord(new double[]{45.0, 13.0, 0, 0}, 0f, "nav", 1, db);
            record.heading = figures;
            record.save();
        }
        TextView status = summary();
        assertEquals("Dati inviati con successo!", status.getText().toString());
        MimeMessage report = committee.getReceivedMessages()[0];
        assertEquals("cla", report.getSubject());
        String text = GreenMailUtil.getWholeMessage(report);
        for (String section : new String[]{"#CLA", "#BAC", "#TNV", "#MSG", "#END", "*RGT17*", "|3.0|5.0|7.0"}) assertTrue(section, text.contains(section));
    }

    @Test
    public void withoutAMailServerTheSummaryShowsTheFailure() throws Exception {
        assertEquals("Invio dati regata fallito", summary().getText().toString());
        // the send button blinks, and the clock ticks, until the screen is closed
        View send = summaryScreen.get().findViewById(R.id.send_button);
        // After destroy the blinking must stop: the visibility is sampled, then real and looper
        // time pass.
        summaryScreen.pause().stop().destroy();
        int shown = send.getVisibility();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, send.getVisibility());
    }
}
