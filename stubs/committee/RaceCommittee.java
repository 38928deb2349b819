// Stand-in for the race committee's registration server, which cannot be had here: it listens on
// 127.0.0.1:6000 and answers the app's line protocol (app/chat/ServerClient.java) for the race read
// from a small file (stubs/race.txt). Run: java stubs/committee/RaceCommittee.java stubs/race.txt
package committee;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class RaceCommittee implements Runnable
{
	public static final int PORT = 6000;

	private final ServerSocket server;
	private String version = "", login = "", email = "", category = "";
	private final List<String> buoys = new ArrayList<>();
	// what each boat registered, one line per registration
	public final List<String> registrations = new ArrayList<>();

	// the race file: key=value lines (version, login, email, category, one buoy per buoy line)
	public RaceCommittee(Path raceFile) throws IOException
	{
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		for (String line : Files.readAllLines(raceFile, StandardCharsets.UTF_8))
		{
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0) continue;
			String key = line.substring(0, eq), value = line.substring(eq + 1).replace("today", today);
			switch (key)
			{
				case "version" -> version = value;
				case "login" -> login = value;
				case "email" -> email = value;
				case "category" -> category = value;
				case "buoy" -> buoys.add(value);
			}
		}
		server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException
	{
		RaceCommittee committee = new RaceCommittee(Path.of(args.length > 0 ? args[0] : "stubs/race.txt"));
		System.out.println("Race committee on 127.0.0.1:" + PORT);
		committee.run();
	}

	public void start()
	{
		Thread thread = new Thread(this, "race-committee");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() throws IOException
	{
		server.close();
	}

	@Override public void run()
	{
		while (!server.isClosed())
		{
			try (Socket boat = server.accept())
			{
				serve(boat);
			}
			catch (IOException e)
			{
				// the boat left or the server was closed
			}
		}
	}

	private void serve(Socket boat) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(boat.getInputStream(), StandardCharsets.UTF_8));
		OutputStream out = boat.getOutputStream();
		String boe = "boe±" + String.join("±", buoys);
		String[] boatData = new String[0];
		String line;
		while ((line = in.readLine()) != null)
		{
			String[] parts = line.split("±", -1);
			switch (parts[0])
			{
				case "login" -> {
					boatData = parts;
					send(out, "LoginOK±" + login);
					send(out, "ReqORA±");
				}
				// the offset between the boat's clock and the committee's, asked again while it is 0
				case "ora" -> send(out, "DeltaOK±" + (millisOfDay() - Long.parseLong(parts[1].trim())));
				case "email" -> send(out, "Email±" + email);
				case "versione" -> send(out, "Versione±" + version);
				case "boe" -> send(out, boe);
				case "boelun" -> send(out, Integer.parseInt(parts[1].trim()) == boe.length() + 1 ? "BoeOK±" : "BoeKO±");
				case "crew" -> {
					registrations.add(String.join("|", boatData) + "|crew:" + parts[1]);
					send(out, "CrewOK±");
					// boat number, category id and name, boat, club, email, phones
					send(out, "CAT±" + boatData[6] + "|" + category + "|" + boatData[1] + "|" + boatData[5] + "|" + boatData[4] + "|" + boatData[3]);
				}
				case "catok" -> send(out, "INSOK±");
				default -> {
					if (parts[0].startsWith("quit")) return;
				}
			}
		}
	}

	private static void send(OutputStream out, String line) throws IOException
	{
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static long millisOfDay()
	{
		Calendar now = Calendar.getInstance();
		return ((now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60L + now.get(Calendar.SECOND)) * 1000L + now.get(Calendar.MILLISECOND);
	}
}
