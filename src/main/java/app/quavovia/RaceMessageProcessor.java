/*
 * Applies race-committee messages from the Vrtlsms table to the local race setup. getSMS deletes
 * read messages with numsr 1000, loads the newest message per boat into smsz, sorts it and resets
 * num. checkSms then takes smsz[num]; if unread, it decodes a two-character command and changes
 * boat status (C, S, R), start settings (O) or one buoy (B). It builds a summary in rsms, marks
 * the row read, notifies the listener's Forker, and moves on to the next entry. getSMS must run
 * first, because checkSms indexes smsz at num and needs at least one entry.
 */
package app.quavovia;

import app.chat.TrimStringsConsumer;
import app.model.Boa;
import app.model.NavHelper;
import app.model.RaceInfo;
import app.model.ScoreEntry;
import app.model.VrtlDatabase;
import app.nav.CharMatchFilter;
import app.nav.FormatUtils;
import app.navigation.NavigationUpdater;
import app.prefs.PrefsHolder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.lanrorix.inregata.Forker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.IntStream;

public final class RaceMessageProcessor {
	public NavigationUpdater listener;
	/**
	 * Flags for the current message, in the order the callbacks read them: buoys, boat status,
	 * start time, course.
	 */
	public boolean changes[] = {false, false, false, false};
	public ArrayList smsz;
	/**
	 * Position in smsz of the entry checkSms handles next.
	 */
	public int num;
	/**
	 * Summary lines for one message: a heading first, then one line per change.
	 */
	public ArrayList rsms = new ArrayList();
	public String label = "";
	public final VrtlDatabase db;
	public RaceInfo state;
	/**
	 * One summary string per handled message, gathered until ReportTask is posted.
	 */
	public ArrayList processedTexts = new ArrayList();
	public final Forker forker;
	
	public RaceMessageProcessor(Forker forker, VrtlDatabase db, RaceInfo state) {
		this.db = db;
		this.state = state;
		this.forker = forker;
	}
	
	public void getSMS() {
		smsz = new ArrayList();

		// cancello i messaggi gia' letti
		PrefsHolder cache = db.xmlCache;
		synchronized (cache) {
			SQLiteDatabase database = cache.db.openDatabase();
			cache.database = database;
			database.beginTransaction();
			// Deletes only rows that are read and whose serial is 1000.
			cache.database.execSQL("DELETE FROM Vrtlsms WHERE numsr=1000 and readn=1");
			cache.database.setTransactionSuccessful();
			cache.database.endTransaction();
			cache.db.releaseDatabase();
		}

		// ultimo messaggio per ogni imbarcazione
		PrefsHolder reader = db.xmlCache;
		ArrayList list;
		synchronized (reader) {
			reader.database = reader.db.openDatabase();
			list = new ArrayList();
			// In SQLite, bare columns next to MAX() come from the row holding the maximum, so id,
			// readn and txtsms belong to each boat's newest message.
			Cursor cursor = reader.database.rawQuery("SELECT id, numboa, readn, txtsms, MAX(numsr) as numsr FROM VRTLSMS GROUP by numboa", null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					ScoreEntry entry = new ScoreEntry();
					entry.id = cursor.getInt(0);
					entry.boatNumber = cursor.getInt(1);
					entry.readFlag = cursor.getInt(2);
					entry.text = cursor.getString(3);
					entry.serial = cursor.getInt(4);
					list.add(entry);
				} while (cursor.moveToNext());
			}
			cursor.close();
			reader.db.releaseDatabase();
		}
		smsz = list;
		
		// Sorts only when there are two or more entries: ascending by ScoreExtractor's int, then
		// reversed, so the largest key comes first.
		if ( !smsz.isEmpty() && smsz.size() != 1 ) {
	      Collections.sort ( smsz, Comparator.comparingInt(new ScoreExtractor ()));
	      Collections.reverse(smsz);
		}
	num = 0;
	}


	/**
	 * Joins rsms into one newline-terminated line per entry and prefixes every entry after the
	 * first with "- ", so ["Boa 3", "cambio range"] gives "Boa 3\n- cambio range\n"; an empty rsms
	 * gives "".
	 */
	public String buildSmsString() {
		String xsms = "";
		for (int q = 0; q < rsms.size(); q++) {
           if ( q > 0 ) {
               xsms += "- " + rsms.get(q) + "\n";
		   } else {
			   xsms += rsms.get(q) + "\n";
		   }
		  }
		return xsms;
	}
	
	/**
	 * Codes 1, 2 and 3 store butritiro as 1, 0 and 0 and use labels C, R and S. Any other code
	 * still sets state.status but saves no key and writes an empty label.
	 */
	public void setStatus ( int cmd_status ) {
		state.status = cmd_status;
		 
		// This local label hides the field, so setStatus leaves the field label unchanged.
		String		label	= ""; 
		String		txt		= "";
		
		 switch ( cmd_status ){
		 		case 1: db.saveXmlKey("butritiro", 1, 0);
		 				txt		= "Ripristino stato di gara"; 
		 				label	= "C";
		 			break;
		 		case 2: db.saveXmlKey("butritiro", 0, 0);
		 				txt		= "Ritiro dalla regata"; 
		 				label	= "R";
		 			break;
		 		case 3: db.saveXmlKey("butritiro", 0, 0);
		 				txt		= "Equipaggio squalificato"; 
		 				label	= "S";
		 			break;
		  }
		  
		   rsms = new ArrayList(); 
		   rsms.add("Stato imbarcazione");
		   rsms.add(txt);
		  
		   PrefsHolder Rdata = new PrefsHolder ( db,5 );
		   Rdata.writeMessage ("", label);
		   // Asks checkSms to fire onBoatStatusChanged.
		   changes[1] = true
		   ;
	}
	
	public void checkSms() {
		// Flags are reset on every call, so each message notifies only about its own changes.
		changes = new boolean[]{false, false, false, false};
		ScoreEntry entry = (ScoreEntry) smsz.get(num);
		if (entry != null) {
			// Already-read entries skip straight to the num increment below.
			if (entry.readFlag == 0) {
				int id = entry.id;
				// The text must contain "!!" followed by at least two characters, or
				// split/substring throws. The first two characters are the command and the rest
				// are its fields.
				String payload = entry.text.split("!!")[1];
				String cmd = payload.substring(0, 2);
				String txt = payload.substring(2);
				switch (cmd) {
					case "C:" -> setStatus(1); // ripristino
					case "S:" -> setStatus(3); // squalificato
					case "R:" -> setStatus(2); // ritiro
					case "O:" -> {              // valori di partenza
						// controllo valori ---------------------------------------
						int[] asgs = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
						int[] bsgs = new int[] { 0, 0, 0, 0, 0, 0 };
						// csgs[4] is not 0/1 like the others: 10 means the buoy was activated, 20
						// that it was deactivated.
						int[] csgs = new int[] { 0, 0, 0, 0, 0 };

						label = "Modifica START";

						// Fields are split on '|'. Below, indices 0, 1, 13 and 14 are race values,
						// 2 to 6, 16 and 18 belong to the start buoy, and 7 to 9, 11, 15 and 19 to
						// the disengagement buoy.
						String[] vrs = FormatUtils.splitPadded(20, txt, "\\|", "");

						IntStream.range(0, vrs.length).forEach(new TrimStringsConsumer(5, vrs));

						// PENALITA'
						String gpenalty = vrs[14];
						int mpenalty = db.getXmlNum("penalty");

						// A non-numeric penalty field throws NumberFormatException here.
						if (mpenalty != Integer.parseInt(gpenalty)) {
							db.saveXmlKey("penalty", Integer.parseInt(gpenalty), 1);
							asgs[0] = 1;
						}
						// TEMPO LIMITE
						String gltime = vrs[13];
						if (!state.getField(1).equalsIgnoreCase(gltime)) {
							state.setField(gltime, 1);
							asgs[1] = 1;
						}
						// ORA PARTENZA
						String[] ora = db.getXmlTst("oraufficiapart").split("!");
						// The stored value keeps field 1 before field 0: with vrs[0]="X" and
						// vrs[1]="Y" it is saved as "Y!X". The stored string must hold a '!' for
						// ora[1] to exist.
						if (!ora[0].equalsIgnoreCase(vrs[1]) || !ora[1].equalsIgnoreCase(vrs[0])) {
							state.dgStart = vrs[1] + "!" + vrs[0];
							db.saveXmlData("oraufficiapart", vrs[1] + "!" + vrs[0], 1);
							state.setField(vrs[1], 0);
							state.setField(vrs[0], 3);
							asgs[2] = 1;
						}
						// BOA PARTENZA
						if (vrs[2].length() > 2) {
							Boa boa = db.findBoaUiByNum(0);

							if (boa != null) {
								if (!vrs[2].isEmpty()) {
									String gLat = vrs[2];
									// The stored coordinate is parsed and turned back into a
									// string before comparing, while the incoming text is stored
									// exactly as received.
									String normalizedLat = String.valueOf(Boa.parseCoordinate(boa.latitude));
									if (!normalizedLat.equals(gLat)) {
										boa.latitude = gLat;
										bsgs[0] = 1;
									}
								}
								if (!vrs[3].isEmpty()) {
									String gLon = vrs[3];
									String normalizedLon = String.valueOf(Boa.parseCoordinate(boa.longitude));
									if (!normalizedLon.equals(gLon)) {
										boa.longitude = gLon;
										bsgs[1] = 1;
									}
								}
								if (!vrs[4].isEmpty()) {
									int gRange = Integer.parseInt(vrs[4]);
									if (boa.range != gRange) {
										boa.range = gRange;
										bsgs[2] = 1;
									}
								}
								if (!vrs[5].isEmpty()) {
									int gLineOrientation = Integer.parseInt(vrs[5]);
									if (boa.brglp != gLineOrientation) {
										boa.brglp = gLineOrientation;
										bsgs[3] = 1;
									}
								}
								if (!vrs[6].isEmpty()) {
									int gLineLen = Integer.parseInt(vrs[6]);
									if (boa.lineLength != gLineLen) {
										boa.lineLength = gLineLen;
										bsgs[4] = 1;
									}
								}
								if (!vrs[16].isEmpty()) {
									String gNameOra = "Partenza " + vrs[16];
									if (!boa.name.equalsIgnoreCase(gNameOra)) {
										boa.name = gNameOra;
										bsgs[5] = 1;
									}
								}
								// The buoy is saved, with serie from field 18, only when
								// PositiveValuePredicate matches one of the six flags.
								if (IntStream.range(0, 6).anyMatch(new PositiveValuePredicate(bsgs, 0))) {
									boa.serie = vrs[18];
									db.updateBoa(boa, true);
								}
							}
						}
						// Copies the buoy flags into asgs so the message builder reads a single
						// array.
						asgs[3] = bsgs[0];
						asgs[4] = bsgs[1];
						asgs[5] = bsgs[2];
						asgs[6] = bsgs[3];
						asgs[7] = bsgs[4];
						asgs[8] = bsgs[5];
						// BOA DISIMPEGNO
						if (vrs[7].length() > 2) {
							Boa boa = db.findBoaUiByNum(1);

							// Only buoy 1 whose name contains "Boa disimpegno" is edited.
							if (boa.name.contains("Boa disimpegno")) {
								if (!vrs[7].isEmpty()) {
									String gLat = vrs[7];
									String normalizedLat = String.valueOf(Boa.parseCoordinate(boa.latitude));
									if (!normalizedLat.equals(gLat)) {
										boa.latitude = gLat;
										csgs[0] = 1;
									}
								}
								if (!vrs[8].isEmpty()) {
									String gLon = vrs[8];
									String normalizedLon = String.valueOf(Boa.parseCoordinate(boa.longitude));
									if (!normalizedLon.equals(gLon)) {
										boa.longitude = gLon;
										csgs[1] = 1;
									}
								}
								if (!vrs[9].isEmpty()) {
									int gRange = Integer.parseInt(vrs[9]);
									if (boa.range != gRange) {
										boa.range = gRange;
										csgs[2] = 1;
									}
								}
								if (!vrs[11].isEmpty()) {
									int gLineLen = Integer.parseInt(vrs[11]);
									if (gLineLen != boa.lineLength) {
										boa.lineLength = gLineLen;
										csgs[3] = 1;
									}
								}

								// ndisim is +1 for a change from 0 to 1 and -1 for a change from 1
								// to 0; any other pair of values changes nothing.
								int ndisim = 0;
								if (!vrs[15].isEmpty()) {
									ndisim = 0;
									int gActive = Integer.parseInt(vrs[15]);
									if (boa.active != gActive) {
										if (boa.active == 0 && gActive == 1) {
											ndisim = 1;
										} else if (boa.active == 1 && gActive == 0) {
											ndisim = -1;
										}
										if (ndisim != 0) {
											boa.active = gActive;
											csgs[4] = (boa.active == 0) ? 20 : 10;
										}
									}
								}
								if (IntStream.range(0, 5).anyMatch(new PositiveValuePredicate(csgs, 1))) {
									boa.serie = vrs[19];
									db.updateBoa(boa, true);
								}

								// The route is renumbered and the whole buoy table is replaced
								// whenever this block runs, even with no flag set.
								ArrayList<Boa> boas = BoatRoute.assignBoaGroups(new BoatRoute(db).renumberEntries());
								db.deleteBoas();
								db.insertBoas(boas);

								// When the buoy was toggled and the current index is positive, nav
								// rows with numtratta > 0 and the index itself shift by the same
								// ±1. Example: index 3 plus activation gives 4, capped at
								// countBoas().
								if (csgs[4] > 0) {
									int disb = state.boaIndex;
									if (disb > 0) {
										final NavHelper nav = db.navHelper;
                                        boolean plus = (ndisim == 1) ? true : false;
                                        synchronized (nav) {
                                            SQLiteDatabase database = nav.owner.openDatabase();
                                            nav.db = database;
                                            if (plus) {
                                                database.execSQL("UPDATE VrtlNavData set numtratta=numtratta+1 where numtratta>0");
                                               } else {
                                                database.execSQL("UPDATE VrtlNavData set numtratta=numtratta-1 where numtratta>0");
                                            }

                                            nav.owner.releaseDatabase();
                                        }

										int onestr = db.countBoas();
										if (ndisim == 1) {
											disb++;
										}
										if (ndisim == -1) {
											disb--;
										}
										if (disb > onestr) {
											disb = onestr;
										}
										state.boaIndex = disb;
									}
								}
							}
						}
						asgs[9] = csgs[0];
						asgs[10] = csgs[1];
						asgs[11] = csgs[2];
						asgs[12] = csgs[3];
						asgs[13] = csgs[4];

						// costruisco messaggio --------------------------------------------------------

						rsms = new ArrayList();
						rsms.add(label);
						// Unless disengagement mode is 1, its position, range and distance changes
						// are not reported and their flags are cleared. Activation at asgs[13] is
						// still reported.
						int dmode = db.getDisimpegnoState()[1];

						// Each course change sets the course flag and clears the start-time flag.
						if (asgs[0] == 1) {
							rsms.add("cambio penalità");
							changes[3] = true;
							changes[2] = false;
						}
						if (asgs[1] == 1) {
							rsms.add("cambio tempo limite");
							changes[3] = true;
							changes[2] = false;
						}
						if (asgs[3] == 1 || asgs[4] == 1) {
							rsms.add("cambio posizione linea");
							changes[3] = true;
							changes[2] = false;
						}
						if (asgs[5] == 1) {
							rsms.add("cambio range boa");
							changes[3] = true;
							changes[2] = false;
						}
						if (asgs[6] == 1) {
							rsms.add("cambio orientamento linea");
							changes[3] = true;
							changes[2] = false;
						}
						if (asgs[7] == 1) {
							rsms.add("cambio lunghezza linea");
							changes[3] = true;
							changes[2] = false;
						}
						if (asgs[8] == 1) {
							rsms.add("modifica nome");
							changes[3] = true;
							changes[2] = false;
						}
						if (asgs[13] == 10) {
							rsms.add("attivazione boa disimpegno");
							changes[3] = true;
							changes[2] = false;
						}
						if (asgs[13] == 20) {
							rsms.add("disattivazione boa disimpegno");
							changes[3] = true;
							changes[2] = false;
						}
						if (dmode == 1) {
							if (asgs[9] == 1 || asgs[10] == 1) {
								rsms.add("modifica posizione disimpegno");
								changes[3] = true;
								changes[2] = false;
							}
							if (asgs[11] == 1) {
								rsms.add("modifica range disimpegno");
								changes[3] = true;
								changes[2] = false;
							}
							if (asgs[12] == 1) {
								rsms.add("modifica distanza disimpegno");
								changes[3] = true;
								changes[2] = false;
							}
						} else {
							asgs[9] = 0;
							asgs[10] = 0;
							asgs[11] = 0;
							asgs[12] = 0;
						}
						// Checked last on purpose: a start-time change leaves only the start-time
						// flag set, whatever was found before it.
						if (asgs[2] == 1) {
							rsms.add("cambio ora partenza");
							changes[3] = false;
							changes[2] = true;
						}
						if (!Arrays.stream(asgs).anyMatch(new CharMatchFilter(3))) {
							rsms.add("Nessuna modifica apportata");
						}

						// salvo boe se modificate ----------------------------------------------

						if (Arrays.stream(asgs).anyMatch(new CharMatchFilter(1))) {
							new BoatRoute(db).reportTotalDistance();
							new PrefsHolder(db, 5).writeMessage(buildSmsString(), "O");
						}
					}
					case "B:" -> {
						// parsing pgr boe -------------------------------------------------------------
						int[] asg = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };

						// Fields: 0 lat, 1 lon, 2 name, 3 range, 4 line length, 5 orientation, 6
						// tipo, 7 buoy number counted from 1, 8 time, 10 active, 12 serie.
						String[] strings = FormatUtils.splitPadded(13, txt, "\\|", "");
						IntStream.range(0, strings.length).forEach(new TrimStringsConsumer(4, strings));

						int nb = Integer.parseInt(strings[7]) - 1;
						Boa boa = db.findBoaUiByNum(nb);

						int arrivo;
						synchronized (db) {
							// arrivo is the highest buoy number when disengagement mode is 1,
							// otherwise one more. Example: MAX(num)=5 in mode 0 gives 6. With no
							// single result row, mnum is 0.
							int minus = db.getDisimpegnoState()[1] == 1 ? 0 : -1;
							String query = "SELECT MAX(num) as mnum FROM " + "VrtlBoe";
							Cursor c = db.openDatabase().rawQuery(query, null);
							int mnum;
							if (c.getCount() == 1) {
								c.moveToFirst();
								mnum = c.getInt(0);
							} else {
								mnum = 0;
							}
							c.close();
							db.releaseDatabase();
							arrivo = mnum - minus;
						}
						// When buoy 1 is inactive, displayed numbers drop by one: buoy 4 shows as
						// "Boa 3".
						int toffset = db.findBoaUiByNum(1).active == 0 ? 1 : 0;

						if (boa != null) {
							label = (boa.number == arrivo) ? "Linea di ARRIVO" : "Boa " + (boa.number - toffset);

							int active = Integer.parseInt(strings[10]);
							// A change of active state is applied alone, and the other fields of
							// this message are ignored. asg[0] is 1 for deactivation and 2 for
							// activation.
							if (boa.active != active) {
								boa.active = active;
								asg[0] = (active == 0) ? 1 : 2;
							} else {
								String glat = strings[0];
								String dlat = String.valueOf(Boa.parseCoordinate(boa.latitude));
								if (!dlat.equalsIgnoreCase(glat)) {
									boa.latitude = glat;
									asg[1] = 1;
								}

								String dlon = strings[1];
								String glon = String.valueOf(Boa.parseCoordinate(boa.longitude));
								if (!glon.equalsIgnoreCase(dlon)) {
									boa.longitude = dlon;
									asg[2] = 1;
								}

								int gRange = Integer.parseInt(strings[3]);
								if (boa.range != gRange) {
									boa.range = gRange;
									asg[3] = 1;
								}
								int gLineLen = Integer.parseInt(strings[4]);
								if (boa.lineLength != gLineLen) {
									boa.lineLength = gLineLen;
									asg[4] = 1;
								}
								int gLineOrientation = Integer.parseInt(strings[5]);
								if (boa.brglp != gLineOrientation) {
									boa.brglp = gLineOrientation;
									asg[5] = 1;
								}

								// tipo is assigned without a flag, so it is saved only when some
								// other change triggers the update.
								boa.tipo = strings[6];

								int gtimeA = Integer.parseInt(strings[8]);
								if (boa.tmp != gtimeA) {
									// With extmp at 0 the time goes to tmp; otherwise tmp is
									// zeroed and the time goes to extmp.
									if (boa.extmp == 0) {
										boa.tmp = gtimeA;
									} else {
										boa.tmp = 0;
										boa.extmp = gtimeA;
									}
									asg[6] = 1;
								}
								String nam = boa.name;
								String gname = strings[2];

								// Keeps the "Arrivo "/"Partenza " prefix of the current name, so
								// the incoming name is compared without it.
								if (nam.contains("Arrivo")) {
									gname = "Arrivo " + gname;
								}
								if (nam.contains("Partenza")) {
									gname = "Partenza " + gname;
								}
								if (!nam.equalsIgnoreCase(gname)) {
									boa.name = gname;
									asg[7] = 1;
								}
							}
							rsms = new ArrayList();
							rsms.add(label);
							boolean update = false;
							if (asg[0] == 1) {
								rsms.add("disattivazione boa");
								update = true;
							} else if (asg[0] == 2) {
								rsms.add("attivazione boa");
								update = true;
							}
							if (asg[1] == 1 || asg[2] == 1) {
								rsms.add("cambio posizione");
								update = true;
							}
							if (asg[3] == 1) {
								rsms.add("cambio range");
								update = true;
							}
							if (asg[4] == 1) {
								rsms.add("cambio lunghezza linea");
								update = true;
							}
							if (asg[5] == 1) {
								rsms.add("cambio orientamento linea");
								update = true;
							}
							if (asg[6] == 1) {
								rsms.add("cambio tempo permanenza");
								update = true;
							}
							if (asg[7] == 1) {
								rsms.add("cambio nome");
								update = true;
							}
							// When CharMatchFilter(2) matches no flag, the message reports no
							// change and the update is cancelled.
							if (!Arrays.stream(asg).anyMatch(new CharMatchFilter(2))) {
								rsms.add("Nessuna modifica apportata");
								update = false;
							}
							if (update) {
								boa.serie = strings[12];
								db.updateBoa(boa, true);

								// rinumero il percorso mantenendo la boa corrente
								BoatRoute route = new BoatRoute(db);
								RaceInfo info = db.getStatus();
								int prevIndex = info.boaIndex;
								// anchors[0] is the buoy after the current one, or buoy 0 when the
								// index is -1, and anchors[1] is the buoy after that. After
								// renumbering, the index is found again through rlnum, falling
								// back to anchors[1].
								int[] anchors = { 0, 0, 0 };
								int lastBoa = db.countBoas() - 1;
								int current = db.getStatus().boaIndex;
								Boa anchor;
								if (current == -1) {
									anchor = db.findBoaByField("num", current + 1);
								} else {
									anchor = db.findBoaByField("num", db.findBoaByField("num", current).nextNumber);
								}
								anchors[0] = anchor.number;
								anchors[1] = anchor.nextNumber;
								anchors[2] = lastBoa;
								ArrayList<Boa> boas = BoatRoute.assignBoaGroups(route.renumberEntries());
								db.deleteBoas();
								db.insertBoas(boas);
								if (prevIndex != -1) {
									try {
										Boa found = db.findBoaByField("rlnum", anchors[0]);
										info.boaIndex = (found == null ? db.findBoaByField("rlnum", anchors[1]) : found).number;
										db.updateStatus(info);
									} catch (Exception ignored) {
										// boa corrente non ritrovata: indice invariato
									}
								}
								// The in-memory state is replaced by the stored status, which was
								// read before renumbering.
								state = info;
								new BoatRoute(db).reportTotalDistance();
								changes[0] = true;
							}
							String report = buildSmsString();
							// Written under label "B" for every buoy found, even when nothing
							// changed.
							new PrefsHolder(db, 5).writeMessage(report, "B");
						}

						// fine boe ---------------------------------------
					}
				}
				processedTexts.add(buildSmsString());

				// set readed status
				PrefsHolder cache = db.xmlCache;
				synchronized (cache) {
					SQLiteDatabase database = cache.db.openDatabase();
					cache.database = database;
					// The row is marked read by id, so the next getSMS deletes it if its serial is
					// 1000.
					database.execSQL("UPDATE Vrtlsms SET readn=1 WHERE id=" + id);
					cache.db.releaseDatabase();
				}

				if ( listener != null){
					final boolean[] changes = this.changes;
					final RaceInfo r_status = this.state;
					// listener.target must be a Forker. It receives the state, saves it, sends an
					// empty reply, then fires one callback per set flag when a session listener
					// exists.
					Forker f = (Forker) listener.target;
					{
						f.state = r_status;
						f.session.saveInfo(r_status, false);
						f.sendReply("");
						if (changes[0]) {
							RaceUpdateListener callback = f.session.listener;
							if (callback != null) {
								callback.onBuoyChanged();
							}
						}

						if (changes[1]) {
							RaceUpdateListener callback = f.session.listener;
							if (callback != null) {
								callback.onBoatStatusChanged();
							}
						}

						if (changes[2]) {
							RaceUpdateListener callback = f.session.listener;
							if (callback != null) {
								callback.onStartTimeChanged();
							}
						}

						if (changes[3]) {
							RaceUpdateListener callback = f.session.listener;
							if (callback != null) {
								callback.onCourseChanged();
							}
						}
					}
				}
			}

			// Advances for every entry, read or unread.
			num++;

			// After the last entry the lists and label are cleared, and ReportTask is posted to
			// the main thread if any summaries were gathered. Otherwise the method calls itself,
			// one level deeper per entry.
			if (num == smsz.size()) {
				smsz.clear();
				rsms.clear();
				label = "";
				if ( !processedTexts.isEmpty() ) {
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new ReportTask(this, 1));
				}
			} else {
				checkSms();
			}
		}
	}
}
