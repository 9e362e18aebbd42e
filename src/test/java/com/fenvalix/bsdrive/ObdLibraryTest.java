package com.fenvalix.bsdrive;

import static com.belronia.S_OBD.Util.S_OBD_ConnectUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.belronia.S_OBD.Util.S_OBD_ConnectUtil;
import com.belronia.S_OBD.Util.S_OBD_HttpJson;
import com.belronia.S_OBD.Util.S_OBD_Param;
import com.belronia.S_OBD.Util.S_OBD_Util;
import com.fenvalix.bsdrive.stubs.CarConfigServer;
import com.fenvalix.bsdrive.stubs.ObdDongle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The S_OBD library's OBD calls, with the test as the calling app and a dongle stand-in on Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ObdLibraryTest {
	private static final String[] ACTIONS = {ACTION_CONNECTSTATE, ACTION_SERIALCHECK, ACTION_BROWSESUPPDATAIDS,
			ACTION_REALTIMEDATA, ACTION_NEWTRIPINFOCNT, ACTION_NEWTRIPINFO, ACTION_PERIODTRIPINFOCNT,
			ACTION_PERIODTRIPINFO, ACTION_CLIPONINFOCNT, ACTION_CLIPONINFO, ACTION_OBDINFO, ACTION_CHANGEBDNAME,
			ACTION_CHANGEPINCODE, ACTION_REGISTCARINFO, ACTION_DTCS, ACTION_DTCSNOTI, ACTION_DTCSNOTISTATUS,
			ACTION_NOTIFICATION, ACTION_RTC, ACTION_REGISTCUMULATIVEDISTANCE, ACTION_CUMULATIVEDISTANCE,
			ACTION_SET, ACTION_GET, ACTION_CARCONFIG, ACTION_CARCONFIGPERCENT, ACTION_OBDFIRM, ACTION_OBDFIRMPERCENT,
			ACTION_EXTRACTINSURANCE, ACTION_EXTRACTINSURANCEPERCENT, ACTION_BB_EVENT_TYPE, ACTION_BB_IP_INFO,
			ACTION_OBDPINCODE, ACTION_WEEKINSURANCE, ACTION_REGISTWEEKINSURANCE};
	private final List<Intent> got = new ArrayList<>();
	private final S_OBD_ConnectUtil obd = S_OBD_ConnectUtil.getInstance();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private Activity activity;
	private ObdDongle dongle;

	@Before
	public void open() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		obd.setActivityObj(activity);
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS) {
			filter.addAction(action);
		}
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter);
		shadowOf(adapter).setEnabled(true);
		dongle = new ObdDongle();
	}

	@After
	public void close() throws Exception {
		obd.btClose();
		dongle.stop();
	}

	/** The next broadcast with this action, waiting for the dongle's answer. */
	private Intent await(String action) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : got) {
				if (intent.getAction().equals(action)) {
					got.remove(intent);
					return intent;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + action);
	}

	private int state() throws InterruptedException {
		return await(ACTION_CONNECTSTATE).getIntExtra(EXTRA_CONNECTSTATE, -1);
	}

	private Map<?, ?> map(String action, String extra) throws InterruptedException {
		return (Map<?, ?>) await(action).getSerializableExtra(extra);
	}

	private void connect() throws InterruptedException {
		assertEquals("ERROR_0", obd.BluetoothConnectUsingAddress(dongle.name, dongle.address.replace(":", "")));
		while (state() != STATE_BT_CONNECTING) {
			// a 16 from closing an earlier link may come first
		}
		assertEquals(STATE_BT_CONNECTED, state());
	}

	private void signIn() throws InterruptedException {
		connect();
		assertEquals("ERROR_0", obd.reqBtSerialNum(dongle.serial));
		assertTrue(await(ACTION_SERIALCHECK).getBooleanExtra(EXTRA_SERIALCHECK, false));
		assertEquals("ACK", await(ACTION_BROWSESUPPDATAIDS).getStringExtra(EXTRA_BROWSESUPPDATAIDS));
	}

	@Test
	public void connectsByAddressAndByTheChooserAndCloses() throws Exception {
		assertEquals(dongle.name, obd.getPairedList().get(0).getBtName());
		connect();
		obd.btClose();
		assertEquals(STATE_BT_DISCONNECT, state());
		assertFalse(adapter.isEnabled());
		dongle.stop(); // a closed socket stays closed: the next link takes a new one, as on a phone
		ShadowBluetoothDevice.reset();
		dongle = new ObdDongle();

		obd.BluetoothConnect();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		shadowOf(adapter).setEnabled(true);
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ArrayList<View> name = new ArrayList<>();
		chooser.getListView().getChildAt(0).findViewsWithText(name, dongle.name, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(name.get(0).getWidth() > 0); // beside "Paired", which once took the whole row
		shadowOf(chooser).clickOnItem(0);
		while (state() != STATE_BT_CONNECTING) {
			// the close's own 10 comes first
		}
		assertEquals(STATE_BT_CONNECTED, state());
	}

	@Test
	public void serialCheckAcceptsTheDonglesSerialAndDropsTheLinkAfterThreeFailures() throws Exception {
		connect();
		obd.reqBtSerialNum("WRONG1");
		Intent refused = await(ACTION_SERIALCHECK);
		assertFalse(refused.getBooleanExtra(EXTRA_SERIALCHECK, true));
		assertEquals(1, refused.getIntExtra(EXTRA_SERIALCHECKFAILCNT, 0));
		obd.reqBtSerialNum(dongle.serial);
		assertTrue(await(ACTION_SERIALCHECK).getBooleanExtra(EXTRA_SERIALCHECK, false));
		obd.reqBtSerialNum("WRONG2");
		assertEquals(2, await(ACTION_SERIALCHECK).getIntExtra(EXTRA_SERIALCHECKFAILCNT, 0));
		obd.reqBtSerialNum("WRONG3");
		assertEquals(3, await(ACTION_SERIALCHECK).getIntExtra(EXTRA_SERIALCHECKFAILCNT, 0));
		assertEquals(STATE_BT_DISCONNECT, state());
	}

	@Test
	public void eachRequestComesBackWithWhatTheDongleHolds() throws Exception {
		dongle.live.put("rpm", "2100");
		dongle.live.put("speed", "62");
		dongle.live.put("fuelInst", "7.5");
		signIn();
		assertEquals(Set.of("rpm", "speed", "fuelInst"), Set.copyOf(S_OBD_Util.getSupportDataIdList()));
		assertEquals("ERROR_0", S_OBD_Util.setPickedDataItemsList(new ArrayList<>(List.of("rpm", "fuelInst"))));
		S_OBD_Util.reqDataItems();
		assertEquals(Map.of("rpm", "2100", "fuelInst", "75.0"), map(ACTION_REALTIMEDATA, EXTRA_REALTIMEDATA));
		S_OBD_Util.reqRepeatDataItems(1);
		assertEquals("2100", map(ACTION_REALTIMEDATA, EXTRA_REALTIMEDATA).get("rpm"));
		dongle.live.put("rpm", "2500");
		assertEquals("2500", map(ACTION_REALTIMEDATA, EXTRA_REALTIMEDATA).get("rpm"));
		S_OBD_Util.reqRepeatDataItems(0);

		dongle.addTrip("20240105083000", "20240105090000", "12.4");
		dongle.addTrip("20240212170000", "20240212174500", "30.1");
		dongle.addClipOn("20240212165500", "20240212180000", "ACC", "BATT");
		S_OBD_Util.reqNewTripInfoCnt();
		assertEquals("2", await(ACTION_NEWTRIPINFOCNT).getStringExtra(EXTRA_NEWTRIPINFOCNT));
		S_OBD_Util.reqNewTripInfo();
		assertEquals("12.4", map(ACTION_NEWTRIPINFO, EXTRA_NEWTRIPINFO).get("distance"));
		S_OBD_Util.reqNextNewTripInfo(S_OBD_Param.DATA_NEXTTRIPINFO, "ACK");
		assertEquals("42.5", map(ACTION_NEWTRIPINFO, EXTRA_NEWTRIPINFO).get("cumulativeDistance"));
		S_OBD_Util.reqNextNewTripInfo(S_OBD_Param.DATA_NEXTTRIPINFO, "ACK");
		assertNull(map(ACTION_NEWTRIPINFO, EXTRA_NEWTRIPINFO));
		S_OBD_Util.reqNewTripInfoCnt();
		assertEquals("0", await(ACTION_NEWTRIPINFOCNT).getStringExtra(EXTRA_NEWTRIPINFOCNT));
		S_OBD_Util.reqPeriodTripInfoCnt("20240201", "20240229");
		assertEquals("1", await(ACTION_PERIODTRIPINFOCNT).getStringExtra(EXTRA_PERIODTRIPINFOCNT));
		S_OBD_Util.reqNewPeriodTripInfo();
		assertEquals("20240212170000", map(ACTION_PERIODTRIPINFO, EXTRA_PERIODTRIPINFO).get("startTime"));
		S_OBD_Util.reqNewClipOnInfoCnt();
		assertEquals("1", await(ACTION_CLIPONINFOCNT).getStringExtra(EXTRA_CLIPONINFOCNT));
		S_OBD_Util.reqNewClipOnInfo();
		assertEquals("ACC", map(ACTION_CLIPONINFO, EXTRA_CLIPONINFO).get("clipOnMedium"));

		dongle.dtcs.addAll(List.of("0133", "4123"));
		S_OBD_Util.reqDtcs();
		assertEquals(List.of("P0133", "C0123"), await(ACTION_DTCS).getSerializableExtra(EXTRA_DTCS));
		S_OBD_Util.reqDtcNotification(true);
		assertEquals("None", await(ACTION_DTCSNOTI).getStringExtra(EXTRA_DTCSNOTI));
		S_OBD_Util.reqDtcNotiStatus();
		assertTrue(await(ACTION_DTCSNOTISTATUS).getBooleanExtra(EXTRA_DTCSNOTISTATUS, false));
		dongle.raiseDtc("0301");
		assertEquals(List.of("P0133", "C0123", "P0301"), await(ACTION_NOTIFICATION).getSerializableExtra(EXTRA_DTCSNOTI));

		S_OBD_Util.reqRTC("20240301120000");
		assertEquals("None", await(ACTION_RTC).getStringExtra(EXTRA_RTC));
		S_OBD_Util.reqRegistCumulativeDistance("20240101", "15000");
		assertEquals("None", await(ACTION_REGISTCUMULATIVEDISTANCE).getStringExtra(EXTRA_REGISTCUMULATIVEDISTANCE));
		S_OBD_Util.reqCumulativeDistance();
		assertEquals(Map.of("cumulativeDistance", "15000", "registDate", "20240101"), map(ACTION_CUMULATIVEDISTANCE, EXTRA_CUMULATIVEDISTANCE));
		S_OBD_Util.reqRegistWeekInsurance("20240101", "2", "3");
		assertEquals("None", await(ACTION_REGISTWEEKINSURANCE).getStringExtra(EXTRA_REGISTWEEKINSURANCE));
		S_OBD_Util.reqWeekInsurance();
		assertEquals(Map.of("registDate", "20240101", "week", "2", "violationCnt", "3"), map(ACTION_WEEKINSURANCE, EXTRA_WEEKINSURANCE));
		S_OBD_Util.reqRegistCarInfo("Hong Gil-dong", "12GA3456");
		assertEquals("None", await(ACTION_REGISTCARINFO).getStringExtra(EXTRA_REGISTCARINFO));
		assertEquals("ERROR_2000", S_OBD_Util.reqChangeBdName("MyCarWithLongName")); // over 16: not sent
		S_OBD_Util.reqChangeBdName("MyCar");
		assertEquals("None", await(ACTION_CHANGEBDNAME).getStringExtra(EXTRA_CHANGEBDNAME));
		S_OBD_Util.reqChangePinCode("9999", "4321");
		assertEquals("Error", await(ACTION_CHANGEPINCODE).getStringExtra(EXTRA_CHANGEPINCODE));
		S_OBD_Util.reqChangePinCode("1234", "4321");
		assertEquals("None", await(ACTION_CHANGEPINCODE).getStringExtra(EXTRA_CHANGEPINCODE));
		S_OBD_Util.reqObdPinCode("1234");
		Intent refused = await(ACTION_OBDPINCODE);
		assertEquals(List.of(false, 1), List.of(refused.getBooleanExtra(EXTRA_OBDPINCODE, true), refused.getIntExtra(EXTRA_OBDPINCODEFAILCNT, 0)));
		S_OBD_Util.reqObdPinCode("4321");
		assertTrue(await(ACTION_OBDPINCODE).getBooleanExtra(EXTRA_OBDPINCODE, false));
		S_OBD_Util.reqObdInfo();
		Map<?, ?> info = map(ACTION_OBDINFO, EXTRA_OBDINFO);
		assertEquals(List.of("MyCar", "SOBD0001"), List.of(info.get("bdName"), info.get("serial")));
		assertEquals(List.of("20240301120000", "Hong Gil-dong", "12GA3456", "4321"),
				List.of(dongle.rtc, dongle.owner, dongle.plate, dongle.pin));

		S_OBD_Util.reqSetObdConfig("Volume", "5");
		assertEquals("None", await(ACTION_SET).getStringExtra(EXTRA_SET));
		assertEquals("18", dongle.settings.get("Volume"));
		S_OBD_Util.reqSetObdConfig("BT", "ON");
		assertEquals("None", await(ACTION_SET).getStringExtra(EXTRA_SET));
		assertEquals("ON", dongle.settings.get("BT"));
		S_OBD_Util.reqGetObdConfig("Volume");
		assertEquals(List.of("Volume", "5"), await(ACTION_GET).getSerializableExtra(EXTRA_GET));
		assertEquals(2, Collections.frequency(dongle.requests, "Set"));
	}

	@Test
	public void carConfigFirmwareAndInsuranceGoAcrossWithProgress() throws Exception {
		String url = CarConfigServer.start();
		String config = String.join("", Collections.nCopies(110, "0123456789")).toUpperCase();
		CarConfigServer.CONFIGS.put("K5", config);
		signIn();
		String key = String.join("", Collections.nCopies(5, "0123456789")); // over 45 bytes: one Base64 line all the same
		assertEquals("ERROR_0", S_OBD_Util.reqCarConfigDownload(url, key, "SOBD0001", "K5", "BEL"));
		for (int percent : new int[] {33, 66, 100}) {
			assertEquals(percent, await(ACTION_CARCONFIGPERCENT).getIntExtra(EXTRA_CARCONFIGPERCENT, -1));
		}
		Intent done = await(ACTION_CARCONFIG);
		assertEquals(List.of("None", "SOBD0001"), List.of(done.getStringExtra(EXTRA_CARCONFIG), done.getStringExtra(EXTRA_CARCONFIG_SERIAL)));
		assertEquals(config, dongle.carConfig);
		assertEquals(Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)), CarConfigServer.AUTHORIZATIONS.get(0));
		S_OBD_HttpJson.URL = url;
		assertTrue(S_OBD_HttpJson.SendJson("{\"deviceno\":\"SOBD0001\",\"cartype\":\"K5\",\"obdcomp\":\"BEL\"}").contains(config));

		File firmware = new File(activity.getFilesDir(), "obd.bin");
		byte[] image = new byte[600];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		Files.write(firmware.toPath(), image);
		dongle.live.put("rpm", "900"); // the dongle refuses while the engine runs
		S_OBD_Util.reqObdFirmInfo(firmware.getPath());
		assertEquals("ERROR_5000", await(ACTION_OBDFIRM).getStringExtra(EXTRA_OBDFIRM));
		dongle.live.put("rpm", "0");
		S_OBD_Util.reqObdFirmInfo(firmware.getPath());
		for (int percent : new int[] {33, 66, 100}) {
			assertEquals(percent, await(ACTION_OBDFIRMPERCENT).getIntExtra(EXTRA_OBDFIRMPERCENT, -1));
		}
		assertEquals("None", await(ACTION_OBDFIRM).getStringExtra(EXTRA_OBDFIRM));
		assertArrayEquals(image, dongle.firmware);
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				S_OBD_Util.reqFirmwareStop();
			}
		}, new IntentFilter(ACTION_OBDFIRMPERCENT));
		S_OBD_Util.reqObdFirmInfo(firmware.getPath());
		assertEquals(33, await(ACTION_OBDFIRMPERCENT).getIntExtra(EXTRA_OBDFIRMPERCENT, -1));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, Collections.frequency(dongle.requests, "ObdFirmData"));
		assertTrue(got.stream().noneMatch(i -> i.getAction().startsWith(ACTION_OBDFIRM)));

		byte[] march1 = "week of 1 March: 2 hard brakes, no speeding".getBytes(StandardCharsets.US_ASCII);
		byte[] march8 = "week of 8 March: no events".getBytes(StandardCharsets.US_ASCII);
		dongle.insurance.put("20240301", march1);
		dongle.insurance.put("20240308", march8);
		dongle.insurance.put("20240401", new byte[] {1, 2, 3});
		String dir = activity.getFilesDir() + "/insurance/";
		S_OBD_Util.reqInsurance(dir, "20240301", "20240310");
		for (int percent : new int[] {46, 92, 100, 100}) {
			assertEquals(percent, await(ACTION_EXTRACTINSURANCEPERCENT).getIntExtra(EXTRA_EXTRACTINSURANCEPERCENT, -1));
		}
		assertEquals("None", await(ACTION_EXTRACTINSURANCE).getStringExtra(EXTRA_EXTRACTINSURANCE));
		assertEquals(new String(march1) + new String(march8), new String(Files.readAllBytes(new File(dir, "sti.obd").toPath())));
	}

	@Test
	public void aDatagramOnTheUdpPortReachesTheParserAndCloseFreesThePort() throws Exception {
		obd.UdpOpen();
		byte[] both = "\u0002Stype=control;cmd=event_type;mode=1\u0003\u0002Stype=control;cmd=ip_info;ip=172.16.5.9\u0003"
				.getBytes(StandardCharsets.US_ASCII);
		byte[] event = "\u0002Stype=control;cmd=event_type;mode=0\u0003".getBytes(StandardCharsets.US_ASCII);
		try (DatagramSocket device = new DatagramSocket()) {
			for (int i = 0; i < 50 && got.isEmpty(); i++) { // until the library's thread has bound the port
				device.send(new DatagramPacket(both, both.length, InetAddress.getLoopbackAddress(), 5040));
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("172.16.5.9", await(ACTION_BB_IP_INFO).getStringExtra(EXTRA_BB_IP_INFO));
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			got.clear();
			device.send(new DatagramPacket(event, event.length, InetAddress.getLoopbackAddress(), 5040));
		}
		assertEquals("0", await(ACTION_BB_EVENT_TYPE).getStringExtra(EXTRA_BB_EVENT_TYPE));
		assertTrue(got.isEmpty()); // only the shorter datagram's own bytes: no IpInfo left from the one before
		byte[] noIp = "\u0002Stype=control;cmd=ip_info;ip=\u0003".getBytes(StandardCharsets.US_ASCII);
		try (DatagramSocket device = new DatagramSocket()) {
			device.send(new DatagramPacket(noIp, noIp.length, InetAddress.getLoopbackAddress(), 5040));
		}
		assertEquals("", await(ACTION_BB_IP_INFO).getStringExtra(EXTRA_BB_IP_INFO)); // an empty field reads empty
		obd.UdpClose();
		new DatagramSocket(5040).close();
	}

	@Test
	public void aCarInfoInKoreanReachesTheDongleAndClosingReleasesTheSocket() throws Exception {
		connect();
		S_OBD_Util.reqRegistCarInfo("홍길동", "12가3456");
		assertEquals("None", await(ACTION_REGISTCARINFO).getStringExtra(EXTRA_REGISTCARINFO));
		assertEquals(List.of("홍길동", "12가3456"), List.of(dongle.owner, dongle.plate));
		BluetoothSocket link = adapter.getRemoteDevice(dongle.address)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		assertTrue(link.isConnected());
		obd.btClose();
		assertFalse(link.isConnected());
	}

	@Test
	public void aFirmwareFileThatIsGoneIsReportedAsAFirmwareError() throws Exception {
		connect();
		S_OBD_Util.reqObdFirmInfo(new File(activity.getFilesDir(), "gone.bin").getPath());
		assertEquals("ERROR_5000", await(ACTION_OBDFIRM).getStringExtra(EXTRA_OBDFIRM));
		assertFalse(dongle.requests.contains("ObdFirmBegin"));
	}

	/** The phone is on a saved network of this name (the host's part); gives its id. */
	private int join(WifiManager wifi, String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		int id = wifi.addNetwork(config);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(id);
		shadowOf(wifi).setConnectionInfo(info);
		return id;
	}

	@Test
	public void aWifiLinkReportsConnectingFirstAndAFailedOneReachesTheCallerWithWifiLeftOff() throws Exception {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		try (ServerSocket dashCam = new ServerSocket(10001, 1, InetAddress.getLoopbackAddress())) {
			obd.WiFiConnect("127.0.0.1", join(wifi, "blacksensor_67"), false);
			assertEquals(STATE_WIFI_CONNECTING, state()); // no disconnect before the first attempt
			assertEquals(STATE_WIFI_CONNECTED, state());
			obd.wifiClose();
			assertEquals(STATE_WIFI_DISCONNECT, state());
		}
		wifi.setWifiEnabled(true);
		obd.WiFiConnect("127.0.0.1", join(wifi, "HomeAP"), false); // not a dash-cam's network
		assertEquals(STATE_WIFI_CONNECT_FAIL, state());
		activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wifi.isWifiEnabled()); // closed, not selected again
	}

	@Test
	public void frontAndRearFramesComeWholeWhenTheyInterleaveAndTrickleIn() throws Exception {
		byte[] front = new byte[200000], rear = new byte[3000];
		for (int i = 0; i < front.length; i++) {
			front[i] = (byte) (i * 7);
		}
		Arrays.fill(rear, (byte) 0x55);
		Map<Integer, byte[]> frames = new HashMap<>();
		obd.setStreamingHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != MESSAGE_STATE_CHANGE) {
					frames.put(msg.arg2, Arrays.copyOf((byte[]) msg.obj, msg.arg1));
				}
			}
		});
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		InetAddress local = InetAddress.getLoopbackAddress();
		try (ServerSocket dashCam = new ServerSocket(10001, 1, local); ServerSocket frontCam = new ServerSocket(20001, 1, local);
				ServerSocket rearCam = new ServerSocket(20002, 1, local)) {
			obd.WiFiConnect("127.0.0.1", join(wifi, "blacksensor_67"), false);
			while (state() != STATE_WIFI_CONNECTED) {
				// 21 first
			}
			frontCam.setSoTimeout(5000);
			rearCam.setSoTimeout(5000);
			Socket frontLink = frontCam.accept(), rearLink = rearCam.accept();
			frontLink.setTcpNoDelay(true);
			ByteBuffer first = ByteBuffer.allocate(20 + front.length / 2).order(ByteOrder.LITTLE_ENDIAN);
			first.putInt(4004).putInt(front.length).putInt(1).putInt(0).putInt(0).put(front, 0, front.length / 2);
			frontLink.getOutputStream().write(first.array());
			Thread.sleep(100);
			rearLink.getOutputStream().write(ByteBuffer.allocate(20 + rear.length).order(ByteOrder.LITTLE_ENDIAN)
					.putInt(4004).putInt(rear.length).putInt(1).putInt(0).putInt(0).put(rear).array());
			Thread.sleep(100);
			for (int i = front.length / 2; i < front.length; i++) { // the rest a byte at a time
				frontLink.getOutputStream().write(front[i]);
			}
			for (int i = 0; i < 100 && frames.size() < 2; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertArrayEquals(front, frames.get(WIFI_FRONT_STREAM_PORT));
			assertArrayEquals(rear, frames.get(WIFI_REAR_STREAM_PORT));
			frontLink.close();
			rearLink.close();
		} finally {
			obd.wifiClose();
		}
	}
}
