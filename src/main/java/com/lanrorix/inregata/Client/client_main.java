/*
 * Activity that first shows a boat and crew entry form, then a status page that looks for a server
 * on the local Wi-Fi subnet. onCreate resets the stored status, registers a ChatStatusReceiver for
 * "VIRTUA_CLI_DATA" broadcasts and calls showPage. showPage switches between the form (page 0) and
 * the status page (page 1), inflating each layout into mainLayout the first time it is needed.
 * Showing the status page calls startScan, which runs a ServerClient thread on the gateway's first
 * three octets. updateButtons sets the two status buttons and their listeners, and goToRocker
 * saves two keys, unregisters the receiver and moves on to the Rocker activity.
 */
package com.lanrorix.inregata.Client;

import app.common.ContentPayloadV31;

import app.model.RaceInfo;
import app.model.VrtlDatabase;

import app.nav.FormatUtils;

import app.chat.ActionClickListener;
import app.chat.ButtonClickListener;
import app.chat.ChatStatusReceiver;
import app.chat.FocusKeyboardListener;
import app.chat.ResendCountdown;
import app.chat.ServerClient;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Rocker;

import app.client.ClientContext;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

import app.util.ReceiverCompat;

public class client_main extends ClientContext {
	public VrtlDatabase database;
	public String[] hintLabels, statusMessages;
	/**
	 * Page on screen, 0 for the form and 1 for the status page; showPage increments it before use,
	 * so onCreate sets it to -1 to land on the form.
	 */
	public int pageIndex = 0;
	public ContentPayloadV31 alertContext;
	public ServerClient hostScanner;
	/**
	 * Index into statusMessages of the text shown while a scan is running.
	 */
	public final static int INITIAL_STATE = 0;
	public ObjectAnimator rotationAnimator;
	public ChatStatusReceiver dataReceiver;
	/**
	 * One listener instance is shared by the 22 form fields that showPage wires up: six fixed
	 * fields plus two per crew row.
	 */
	public final FocusKeyboardListener focusListener = new FocusKeyboardListener(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_main);
		FormatUtils.setLightStatusBar(getWindow());
		alertContext = new ContentPayloadV31(7, this);
		dataReceiver = new ChatStatusReceiver(this);
		// The receiver stays registered until goToRocker or onDestroy unregisters it.
		ReceiverCompat.registerReceiver(this, dataReceiver, new IntentFilter("VIRTUA_CLI_DATA"));
		database = VrtlDatabase.getInstance(this);
		// The stored value is read before clearStatus, so the only field carried over is the device id;
		// every other status field starts blank.
		String store = database.getStatus().androidId;
		database.clearStatus();
		// An empty table gets a fresh record holding only the id; otherwise the cleared record
		// gets the id written back.
		if (database.countStatus()==0) database.insertStatus(new RaceInfo(store));
		else {
			RaceInfo rif = database.getStatus();
			rif.androidId = store;
			database.updateStatus(rif);
		}
		statusMessages = getResources().getStringArray(R.array.animationMessages);
		hintLabels = getResources().getStringArray(R.array.fields);
		pageIndex = -1;
		showPage();
		// inserisce i field hints
		View parent = getWindow().getDecorView();
		((EditText)parent.findViewWithTag("nomebarca")).setHint(this.hintLabels[8]);
		((EditText)parent.findViewWithTag("numbarca")).setHint(this.hintLabels[17]);
		((EditText)parent.findViewWithTag("club")).setHint(this.hintLabels[9]);
		((EditText)parent.findViewWithTag("tel1")).setHint(this.hintLabels[10]);
		((EditText)parent.findViewWithTag("tel2")).setHint(this.hintLabels[11]);
		((EditText)parent.findViewWithTag("email")).setHint(this.hintLabels[12]);
		int crewnum=0;
		// Eight crew rows tagged crew1nom/crew1tes to crew8nom/crew8tes: names take hints 0 to 7,
		// the first row's second field takes hint 16 and the others take hint 15.
		for (int ind=0;ind<8;ind++) {
			((EditText)parent.findViewWithTag("crew"+(++crewnum)+"nom")).setHint(this.hintLabels[ind]);
			((EditText)parent.findViewWithTag("crew"+crewnum+"tes")).setHint(crewnum==1 ? this.hintLabels[16]:this.hintLabels[15]);
		}
		// load dei dati se presenti
		String data = database.getXmlTst("userdata");
		// userdata holds "±"-separated fields: 0 boat name, 2 phones joined by "=", 3 email, 4
		// club, 5 boat number, and 6 crew (read by showPage). Too few fields, or a phone with no
		// "=", throws; the fill stops there and fields set before it keep their text.
		if (!data.isEmpty()) try {
			String[] vals=data.split("±");
			((EditText)parent.findViewWithTag("nomebarca")).setText(vals[0]);
			((EditText)parent.findViewWithTag("numbarca")).setText(vals[5]);
			((EditText)parent.findViewWithTag("club")).setText(vals[4]);
			// splitta il telefono
			String[] toks = vals[2].split("=");
			((EditText)parent.findViewWithTag("tel1")).setText(toks[0]);
			((EditText)parent.findViewWithTag("tel2")).setText(toks[1]);
			((EditText)parent.findViewWithTag("email")).setText(vals[3]);
		} catch (Exception anf) {}
	}
	/**
	 * The receiver has its own try block, as goToRocker may have unregistered it already; if a
	 * later step throws, the steps after it are skipped; super.onDestroy still runs.
	 */
	@Override
	public final void onDestroy() {
		try {
			try { unregisterReceiver(dataReceiver); } catch (Exception anf) {}
			database.close();
			cancelScanTask();
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception anf) {}
		super.onDestroy();
	}
	public final String resourceText(int resource) {
	return ""+getString(resource);
	}

	public final void showPage() {
	// Wraps 0, 1, 0, and so on; from -1 the first call lands on 0.
	if (++pageIndex>1) pageIndex=0;
	if (pageIndex==0) {
		// carica il layout se non c'è già
		if (findViewById(R.id.scrollPage)==null) {
			RelativeLayout parent = (RelativeLayout)findViewById(R.id.mainLayout);
			LayoutInflater inflate = LayoutInflater.from(this);
			if (inflate != null) inflate.inflate(R.layout.form_main,parent,true);
		}
		// visualizza la pagina
		findViewById(R.id.scrollPage).setVisibility(View.VISIBLE);
		if (findViewById(R.id.statusPage)!=null) findViewById(R.id.statusPage).setVisibility(View.INVISIBLE);
		// The stored status is overlaid with the userdata fields for display; this method does not
		// write rif back to the database.
		RaceInfo rif = database.getStatus();
		((TextView)findViewById(R.id.LabelTitolo)).setText(resourceText(R.string.nome_app));
		((TextView)findViewById(R.id.fieldLabel)).setText(resourceText(R.string.welcome_form));
		((Button)findViewById(R.id.ButtonSend)).setOnClickListener(new ActionClickListener(this, 0));
		String data = database.getXmlTst("userdata");
		if (!data.isEmpty()) try {
			String[] vals=data.split("±");
			rif.boatName=vals[0];
			// A missing or non-numeric boat number throws here, so boatName is already overwritten
			// but club, phones, email and crew keep their stored values.
			rif.boatNumber = Integer.parseInt(vals[5]);
			rif.club = vals[4];
			rif.phones = vals[2];
			rif.email = vals[3];
			rif.crew = vals[6];
		} catch (Exception anf) {}
		String telephone =  rif.phones;
		// riimposta i valori
		((EditText)findViewById(R.id.nomeBarca)).setText(rif.boatName);
		// A boat number of 0 counts as unset and leaves the field as it is.
		if (rif.boatNumber!=0) ((EditText)findViewById(R.id.numBarca)).setText(String.valueOf(rif.boatNumber));
		((EditText)findViewById(R.id.club)).setText(rif.club);
		if (telephone!=null && !telephone.isEmpty()) {
			// Phones are two numbers joined by "=", so "123=456" fills tel1 with 123 and tel2 with
			// 456.
			String[] parts = FormatUtils.splitPadded(2, telephone,"=","");
			((EditText)findViewById(R.id.tel1)).setText(parts[0]);
			((EditText)findViewById(R.id.tel2)).setText(parts[1]);
		}
		((EditText)findViewById(R.id.email)).setText(rif.email);
		// splitta i componenti dell'equipaggio
		String[] parts = FormatUtils.splitPadded(16, rif.crew,"\\|","");
		View parent = getWindow().getDecorView();
		int crewnum=0;
		// Entries come in pairs: entries 0 and 1 fill crew1's two fields, entries 2 and 3 fill
		// crew2's, and so on.
		for (int index=0;index<parts.length;index+=2) {
		  ((EditText)parent.findViewWithTag("crew"+(++crewnum)+"nom")).setText(parts[index]);
		  ((EditText)parent.findViewWithTag("crew"+crewnum+"tes")).setText(parts[index+1]);
		}
		// These run each time the form is shown; setOnFocusChangeListener replaces a view's
		// previous listener rather than adding a second one.
		int[] vals={R.id.nomeBarca,R.id.numBarca,R.id.club,R.id.tel1,R.id.tel2,R.id.email};
		for (int index=0;index<6;index++) ((EditText)findViewById(vals[index])).setOnFocusChangeListener(focusListener);
		View parent2 = getWindow().getDecorView();
		for (int index=1;index<9;index++) {
		((EditText)parent2.findViewWithTag("crew"+(index)+"nom")).setOnFocusChangeListener(focusListener);
		((EditText)parent2.findViewWithTag("crew"+index+"tes")).setOnFocusChangeListener(focusListener);
		}
	}
	else if (pageIndex==1) {
		// carica il layout se non c'è già
		if (findViewById(R.id.statusPage)==null) {
			RelativeLayout parent = (RelativeLayout)findViewById(R.id.mainLayout);
			LayoutInflater inflate = LayoutInflater.from(this);
			if (inflate != null) inflate.inflate(R.layout.status_page,parent,true);
		}
		// visualizza la pagina
		findViewById(R.id.statusPage).setVisibility(View.VISIBLE);
		if (findViewById(R.id.scrollPage)!=null) findViewById(R.id.scrollPage).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.LabelTitoloStatus)).setText(resourceText(R.string.nome_app));
		((TextView)findViewById(R.id.animMsg)).setText(resourceText(R.string.welcome_form));
		TextView label  = (TextView)findViewById(R.id.animLabel);
		label.setTextSize(24F);
		label.setText(statusMessages[INITIAL_STATE]);
		((TextView)findViewById(R.id.waitLabel)).setText(resourceText(R.string.wait_individual));
		// A new animator is made each time page 1 is shown; stopAnimation cancels only the one
		// held in rotationAnimator.
		rotationAnimator = FormatUtils.createSpinAnimator((ImageView) findViewById(R.id.imageView));
		startScan();
	}
	}
		/**
		 * Needs the status page to be showing, since it starts rotationAnimator and uses that
		 * page's views. Stored navigation, boa and news data are cleared, and any earlier scanner
		 * is closed, before a new scan starts.
		 */
		public final void startScan() {
			rotationAnimator.start();
			TextView label = findViewById(R.id.animLabel);
			label.setTextSize(24F);
			label.setText(statusMessages[INITIAL_STATE]);
			findViewById(R.id.ButtonDx).setVisibility(View.INVISIBLE);
			findViewById(R.id.ButtonSn).setVisibility(View.INVISIBLE);
			database.deleteXmlKind();
			database.navHelper.clear();
			database.deleteBoas();
			database.deleteNewsAll();
			cancelScanTask();
			WifiManager manager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
			// converte l'indirizzo del gateway DHCP in stringa
			int gateway = manager.getDhcpInfo().gateway;
			byte[] gatewayBytes = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)
					? Integer.reverseBytes(gateway) : gateway).toByteArray();
			String ipAddress = "";
			try {
				ipAddress = InetAddress.getByAddress(gatewayBytes).getHostAddress();
			} catch (UnknownHostException anf) {}
			if (!ipAddress.isEmpty()) {
				String[] ip_parts = ipAddress.split("\\.");
				// Keeps the first three octets with a trailing dot, for example "192.168.1.", as
				// the base that ServerClient works from.
				String ip_base = ip_parts[0]+"."+ip_parts[1]+"."+ip_parts[2]+".";
				hostScanner = new ServerClient(ip_base,this,getString(R.string.host_names_root));
				// avvia il thread
				new Thread(hostScanner).start();
			} else {
				label.setText(statusMessages[1]);
				if (hostScanner!=null && !hostScanner.stopped) hostScanner.close();
				// With no address the buttons show rescan and quit, and the LASTSRIP key is
				// removed.
				updateButtons(true,"noconnection");
				database.deleteXmlKey("LASTSRIP");
			}
		}
		/**
		 * Clearing the reference after close makes a second call do nothing.
		 */
		public final void cancelScanTask() {
			if (hostScanner!=null) {
				if (!hostScanner.stopped) hostScanner.close();
				hostScanner = null;
			}
		}
		/**
		 * "insok" means success: it shows continue, hides the second button, and starts a
		 * countdown tied to the first button. "endko", "connectionerror", "crewerror" and
		 * "noconnection" show rescan and quit.
		 * Other status strings only change visibility and the listeners. When statuschange is
		 * false, both buttons are hidden.
		 */
		public final void updateButtons(boolean statuschange, String status) {
			Button connectButton = (Button)findViewById(R.id.ButtonDx);
			Button routeButton = (Button)findViewById(R.id.ButtonSn);
			boolean ok = false;
			switch (status) {
				case "insok" -> {
					ok = true;
					stopAnimation();
					connectButton.setText(R.string.label_continue);
					routeButton.setText(R.string.label_info);
				}
				case "endko", "connectionerror", "crewerror", "noconnection" -> {
					stopAnimation();
					connectButton.setText(R.string.button_rescan_wifi);
					routeButton.setText(R.string.label_quit);
				}
			}
			if (statuschange) {
				connectButton.setVisibility(View.VISIBLE);
				if (!ok) routeButton.setVisibility(View.VISIBLE); else routeButton.setVisibility(View.INVISIBLE);
			} else {
				connectButton.setVisibility(View.INVISIBLE);
				routeButton.setVisibility(View.INVISIBLE);
			}
			// inserisce i listener
			Button myButton = (Button)findViewById(R.id.ButtonDx);
			ResendCountdown countdown = null;
			if (ok) {
				countdown = new ResendCountdown(this, myButton);
				countdown.start();
			}
			myButton.setOnClickListener(new ButtonClickListener(this,
					ok ? 1 : 0, countdown));
			myButton = (Button)findViewById(R.id.ButtonSn);
			myButton.setOnClickListener(new ActionClickListener(this, 1));
		}

		/**
		 * Stores statoregata as 1 and usertimecheck as 0 before leaving; finish then closes this
		 * activity.
		 */
		public final void goToRocker() {
			stopAnimation();
			database.saveXmlKey("statoregata", 1,0);
			database.saveXmlKey("usertimecheck", 0,0);
			// silenzia il ricevitore intent
			unregisterReceiver(dataReceiver);
			((TextView)findViewById(R.id.animLabel)).setAnimation(null);
			startActivity(new Intent(this, Rocker.class));
			finish();
		}
		public final void stopAnimation() {
			// rotationAnimator stays null until the status page is first shown, so until then this
			// does nothing.
			if (rotationAnimator!=null) {
				rotationAnimator.cancel();
				findViewById(R.id.imageView).setRotationY(0);
			}
		}
		@Override
		public final void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			if (hasFocus) FormatUtils.setLightStatusBar(getWindow());
		}
		/**
		 * Back is consumed by returning true without calling super; every other key goes to the
		 * default handling.
		 */
		@Override
		public final boolean onKeyDown(int code, KeyEvent key) {
			// disabilita il pulsante di ritorno
			return code==KeyEvent.KEYCODE_BACK || super.onKeyDown(code, key);
		}
}
