/*
 * Runs on its own thread to find the race server on TCP port 6000 and register the boat. run tries
 * the last saved address and then each host of the subnet, and hands the open streams to session.
 * session speaks a line-based protocol whose fields are split by "±" and whose sub-fields are
 * split by "|". Server replies are stored in VrtlDatabase and the boat profile, and progress
 * reaches the activity as broadcasts. close, called from another thread, sets stopped under the
 * object lock that session and run check, and closes the socket.
 */
package app.chat;

import app.model.Boa;
import app.model.RaceInfo;
import app.model.VrtlDatabase;

import app.nav.FormatUtils;

import app.quavovia.BoatRoute;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.lanrorix.inregata.Client.client_main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.stream.IntStream;

public final class ServerClient implements Runnable {
    public final client_main activity;
    /**
     * Subnet prefix to which a host number from 1 to 255 is appended, so it has to end with the
     * separator before the last octet.
     */
    public final String ipPrefix;
    public OutputStream out;
    public InputStream input;
    public Socket socket = null;
    /**
     * Last buoy list line received, kept until the server confirms its length with BoeOK.
     */
    public String lastBoe;
    /**
     * Holds one character per buoy, read from the login reply and stored as each buoy's series.
     */
    public String tripInfo;
    public final String version;
    public RaceInfo boatProfile;
    public final VrtlDatabase database;
    /**
     * Set by close and read under the same lock, so session and run can tell a requested stop from
     * a lost connection.
     */
    public boolean stopped = false;

    public ServerClient(String subnet, client_main activity, String version) {
        this.activity = activity;
        this.ipPrefix = subnet;
        this.database = VrtlDatabase.getInstance(this.activity);
        this.version = version;
        this.boatProfile = this.database.getStatus();
        // Stores the profile as one "±"-joined string under userdata when the client is created.
        this.database.saveXmlData("userdata", this.boatProfile.boatName + "±" + this.boatProfile.ownerName + "±" + this.boatProfile.phones + "±" + this.boatProfile.email + "±" + this.boatProfile.club + "±" + this.boatProfile.boatNumber + "±" + this.boatProfile.crew, 0);
    }

    public final void broadcast(String tag) {
        // Every status goes out with the same intent action, carrying the status word in extra
        // chatclient.
        Intent intent = new Intent("VIRTUA_CLI_DATA");
        intent.putExtra("chatclient", tag);
        this.activity.sendBroadcast(intent);
    }

    public final void session() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.input));
        // The first message sent; each later reply is driven by what the server sends.
        String token = "login±" + this.boatProfile.boatName + "±" + this.boatProfile.ownerName + "±" + this.boatProfile.phones + "±" + this.boatProfile.email + "±" + this.boatProfile.club + "±" + this.boatProfile.boatNumber + "±pass±\n";
        this.out.write(token.getBytes());
        String output;
        // Each received line is matched by prefix and answered. The loop ends when the server
        // closes the stream, on INSOK, or after any line once stopped is set.
        while ((output = reader.readLine()) != null) {
            if (output.startsWith("Versione±")) {
                String[] serverParts = output.split("±")[1].split("\\|");
                // Only the part before the first "|" is compared with this client's version. A
                // match asks for the buoy list; a mismatch quits and reports versionerror.
                if (serverParts[0].equals(this.version)) {
                    this.out.write("boe±\n".getBytes());
                } else {
                    this.out.write("quit±\n".getBytes());
                    this.broadcast("versionerror");
                }
            }
            if (output.startsWith("KOVersione±")) {
                this.broadcast("versionerror");
            } else if (output.startsWith("LoginOK±")) {
                // Expects at least nine fields: 0 to 3 form the race date, 0 and 3 the official
                // start, 4 and 5 two phone numbers, 6 a numeric penalty, 7 the series string and 8
                // the race number. Fewer fields or a non-numeric penalty throws, which ends the
                // session with connectionerror.
                String[] tripUserData = output.split("±")[1].split("\\|");
                java.util.stream.IntStream.range(0, tripUserData.length).forEach(i -> tripUserData[i] = tripUserData[i].trim());
                this.boatProfile.dgDateRace = tripUserData[0] + "!" + tripUserData[1] + "!" + tripUserData[2] + "!" + tripUserData[3];
                this.boatProfile.dgStart = tripUserData[0] + "!" + tripUserData[3];
                this.database.saveXmlData("oraufficiapart", tripUserData[0] + "!" + tripUserData[3], 1);
                this.database.saveXmlData("dgtel", tripUserData[4], 1);
                this.database.saveXmlData("srtel", tripUserData[5], 1);
                this.database.saveXmlKey("penalty", Integer.parseInt(tripUserData[6]), 1);
                this.tripInfo = tripUserData[7];
                this.database.saveXmlData("NUMREGATA", tripUserData[8], 1);
                try {
                    // Deletes the cached warntempo file after login; any failure there is ignored.
                    File warnTimeFile = new File(this.activity.getCacheDir().toString(), "warntempo");
                    warnTimeFile.delete();
                } catch (Exception ignored) {
                }
            } else if (output.startsWith("ReqORA±")) {
                String timeReply = "ora±" + FormatUtils.currentMillisOfDay() + "\n";
                this.out.write(timeReply.getBytes());
            } else if (output.startsWith("DeltaOK±")) {
                String[] serverParts = output.split("±");
                // An offset of 0 makes the client send its time again. Any other value is kept as
                // the time offset, and the email settings are requested next.
                if (Long.parseLong(serverParts[1]) == 0L) {
                    token = "ora±" + FormatUtils.currentMillisOfDay() + "\n";
                    this.out.write(token.getBytes());
                } else {
                    this.boatProfile.timeOffset = Long.parseLong(serverParts[1]);
                    this.out.write("email±\n".getBytes());
                }
            } else if (output.startsWith("Email±")) {
                // Seven fields are stored as email settings, then the version check is requested.
                String[] emailParts = output.split("±")[1].split("\\|");
                java.util.stream.IntStream.range(0, emailParts.length).forEach(i -> emailParts[i] = emailParts[i].trim());
                this.database.saveXmlData("email_user", emailParts[0], 1);
                this.database.saveXmlData("email_smtp", emailParts[1], 1);
                this.database.saveXmlData("email_pop", emailParts[2], 1);
                this.database.saveXmlData("email_pass", emailParts[3], 1);
                this.database.saveXmlData("CBC1", emailParts[4], 1);
                this.database.saveXmlData("CBC2", emailParts[5], 1);
                this.database.saveXmlData("email_to", emailParts[6], 1);
                this.out.write("versione±\n".getBytes());
            } else if (output.startsWith("boe±")) {
                // Reports the line length plus the newline that readLine stripped: "boe±a" has 5
                // characters, so boelun±6 is sent. The server answers BoeOK or BoeKO, and BoeKO
                // makes the client ask for the list again.
                int length = output.length() + 1;
                this.lastBoe = output;
                token = "boelun±" + length + "\n";
                this.out.write(token.getBytes());
            } else if (output.startsWith("BoeOK±")) {
                // Existing buoys are cleared first, so the received list replaces them rather than
                // adding to them.
                this.database.deleteBoas();
                String[] serverParts = this.lastBoe.split("±");

                // Field 0 is the "boe" tag itself. Each later field is one buoy with at least ten
                // "|"-separated values.
                for(int i = 1; i < serverParts.length; ++i) {
                    String[] boeParts = serverParts[i].split("\\|");
                    java.util.stream.IntStream.range(0, boeParts.length).forEach(
                            b -> boeParts[b] = boeParts[b].trim());
                    String lat = boeParts[0];
                    String lon = boeParts[1];
                    String loc = boeParts[2];
                    int range = Integer.parseInt(boeParts[3]);
                    int lunlp = Integer.parseInt(boeParts[4]);
                    int brglp = Integer.parseInt(boeParts[5]);
                    String tipo = boeParts[6];
                    int num = Integer.parseInt(boeParts[7]);
                    int tmp = Integer.parseInt(boeParts[8]);
                    int enabled = Integer.parseInt(boeParts[9]);
                    // rlnum starts out equal to num.
                    int rlnum = Integer.parseInt(boeParts[7]);
                    String trip = null;
                    // Buoy i takes character i-1 of the series string. If the string is shorter,
                    // serie is stored as null.
                    if (this.tripInfo.length() >= i) {
                        trip = String.valueOf(this.tripInfo.charAt(i - 1));
                    }
                    // Holds the database object's lock from open to release, which serialises this
                    // insert with any other code that locks the same object.
                    synchronized (this.database) {
                        SQLiteDatabase db = this.database.openDatabase();
                        ContentValues values = new ContentValues();
                        // Coordinates are truncated down to 7 decimals, so 45.123456789 becomes
                        // 45.1234567.
                        values.put("lat", Math.floor(Double.parseDouble(lat) * 1.0E7D) / 1.0E7D);
                        values.put("lon", Math.floor(Double.parseDouble(lon) * 1.0E7D) / 1.0E7D);
                        values.put("loc", loc);
                        values.put("range", range);
                        values.put("lunlp", lunlp);
                        values.put("brglp", brglp);
                        values.put("tipo", tipo);
                        values.put("num", num);
                        values.put("tmp", tmp);
                        values.put("extmp", 0);
                        values.put("serie", trip);
                        values.put("enabled", enabled);
                        values.put("rlnum", rlnum);
                        db.insert("VrtlBoe", null, values);
                        this.database.releaseDatabase();
                    }
                }

                BoatRoute route = new BoatRoute(this.database);
                synchronized (this.database) {
                    SQLiteDatabase db = this.database.openDatabase();
                    db.beginTransaction();
                    // Copies the freshly inserted table into VrtlBoeUI in one transaction, before
                    // the buoys are renumbered and replaced below.
                    db.execSQL("DROP TABLE IF EXISTS VrtlBoeUI");
                    db.execSQL("CREATE TABLE VrtlBoeUI AS SELECT * FROM VrtlBoe");
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    this.database.releaseDatabase();
                }

                // Buoys are renumbered and grouped, then written back in place of the raw list.
                // The crew string is sent next.
                ArrayList<Boa> groupedBoas = BoatRoute.assignBoaGroups(route.renumberEntries());
                this.database.deleteBoas();
                this.database.insertBoas(groupedBoas);
                String crewRequest = "crew±" + this.boatProfile.crew + "\n";
                this.out.write(crewRequest.getBytes());
            } else if (output.startsWith("BoeKO±")) {
                this.out.write("boe±\n".getBytes());
            } else if (output.startsWith("CrewKO±")) {
                this.broadcast("crewerror");
            } else if (output.startsWith("CrewOK±")) {
                this.broadcast("dgattesa");
            } else if (output.startsWith("CAT±")) {
                String[] dataBoat = output.split("±")[1].split("\\|");
                java.util.stream.IntStream.range(0, dataBoat.length).forEach(i -> dataBoat[i] = dataBoat[i].trim());
                this.boatProfile.boatNumber = Integer.parseInt(dataBoat[0]);
                this.boatProfile.categoryId = Integer.parseInt(dataBoat[1]);
                this.boatProfile.category = dataBoat[2];
                this.boatProfile.boatName = dataBoat[3];
                this.boatProfile.club = dataBoat[4];
                this.boatProfile.email = dataBoat[5];
                this.boatProfile.phones = dataBoat[6];
                this.out.write("catok±\n".getBytes());
            } else if (output.startsWith("INSOK±")) {
                // Marks the profile as registered and saves it, then sends quit, reports insok and
                // ends the session.
                this.boatProfile.status = 1;
                this.database.updateStatus(this.boatProfile, new int[0]);
                this.out.write("quit±".getBytes());
                this.broadcast("insok");
                return;
            }

            // Checked after each handled line, so a stop takes effect at the next message at the
            // latest.
            synchronized (this) {
                if (this.stopped) {
                    return;
                }
            }
        }

    }

    /**
     * Synchronized with the stopped checks. Closing the socket also ends a read blocked in
     * session, which then leaves through an IOException. Errors while closing are ignored.
     */
    public final synchronized void close() {
        this.stopped = true;

        try {
            if (this.socket != null)
                this.socket.close();

            this.database.close();
        } catch (Exception ignored) {
        }

    }

    public final boolean connect(String address) {

        try {
            this.socket = new Socket();
            // Weights latency above connection time, and bandwidth lowest.
            socket.setPerformancePreferences(1, 2, 0);
            // A 150 ms timeout keeps the subnet scan short. A refused or unreachable host throws,
            // and the method returns false.
            this.socket.connect(new InetSocketAddress(address, 6000), 150);
            if (this.socket.isConnected()) {
                // Remembers the address that worked so the next run tries it first.
                this.database.saveXmlData("LASTSRIP", address, 0);
                this.out = socket.getOutputStream();
                this.input = socket.getInputStream();
                return true;
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    @Override
    public final void run() {
        // An empty value means no address is saved, and the direct attempt is skipped.
        String lastSeenIP = this.database.getXmlTst("LASTSRIP");
        boolean connected = false;
        if (!lastSeenIP.isEmpty()) {
            if (connect(lastSeenIP))
                connected = true;
        }
        // last known address failed: try every host of the subnet
        if (!connected) {
            // Tries hosts 1 to 255 in order and stops at the first that accepts. If every host
            // times out, this takes about 255 × 150 ms ≈ 38 s.
            int lastAttempted = 1;
            while (lastAttempted < 256) {
                lastSeenIP = this.ipPrefix + lastAttempted;
                if (!connect(lastSeenIP)) {
                    ++lastAttempted;
                } else {
                    connected = true;
                    break;
                }
            }
        }

        if (connected) {
            try {
                this.broadcast("connectionok");
                // Reads the profile again just before the login message is built from it.
                this.boatProfile = this.database.getStatus();
                this.session();
                // A session that returns normally counts as stopok only if close was called;
                // otherwise it is reported as endko.
                synchronized (this) {
                    if (this.stopped) {
                        this.broadcast("stopok");
                        return;
                    }
                }

                this.broadcast("endko");
            } catch (IOException | RuntimeException exception) {
                this.broadcast("connectionerror");
            }
        } else {
            // No server was found, so the saved address is dropped and the next run goes straight
            // to the subnet scan.
            this.database.deleteXmlKey("LASTSRIP");
            this.broadcast("noconnection");
        }

    }
}
