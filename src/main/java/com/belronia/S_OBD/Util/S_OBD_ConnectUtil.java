/*
 * Singleton that links the app to a device over Bluetooth or a Wi-Fi TCP socket, frames outgoing
 * requests, reassembles incoming packets and turns each reply into a broadcast Intent. Connections
 * start in BluetoothConnect, BluetoothConnectUsingAddress or WiFiConnect. Worker threads report
 * back through messageHandler: state changes become ACTION_CONNECTSTATE broadcasts via
 * sendConnectState, and read bytes pass through checkPacket and JsonBlock into responseProcess,
 * notificationProcess or blackboxProcess. Requests arrive in sendMsgHandler and leave through
 * sendBtReqMessage or sendWiFiReqMessage, while AddCmd, DeleteCmd and timeOutMsgHandler keep
 * timeOutList of commands still awaiting a reply. Wi-Fi switching is asynchronous: nextAction
 * records what to do once the Wi-Fi receivers report the radio on or the network joined.
 * setActivityObj must be called first, because every receiver, dialog and broadcast goes through
 * mActivity.
 */
package com.belronia.S_OBD.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class S_OBD_ConnectUtil {
	int i = 20;
	/**
	 * Path of the firmware image read when an ObdFirmInfo reply is acknowledged; if it is unset or
	 * unreadable, that branch broadcasts ERROR_5000 and stops the upload.
	 */
	public static String  FIRMWAREPATH;
	/**
	 * Car configuration text uploaded chunk by chunk after a CarConfigInfo ACK; it must be filled
	 * before that reply arrives, since an empty value makes the branch broadcast ERROR_4000
	 * instead.
	 */
	public static String  CARCONFIGDATA = "";
	private final String TAG = "S_OBD_ConnectUtil";
	/**
	 * Milliseconds BtConnectFailHandler waits after a STATE_BT_CONNECTING report; if
	 * isBtConnecting is still true then, the attempt is reported as failed and Bluetooth is
	 * closed.
	 */
	private final int CONNECT_TIMEOUT = 8000;
	/**
	 * Milliseconds a queued command name may stay in timeOutList before its CHECKCMD acts; keys
	 * for AP selection get SELECTAP_TIMEOUT instead.
	 */
	private final int TIMEOUT = 5000;
	private final int SELECTAP_TIMEOUT = 10000;
	/**
	 * Request code passed to startActivityForResult whenever this class asks the user to turn
	 * Bluetooth on; the host activity receives the result.
	 */
	public static final int BTENABLE_ACTIVITYRESULT = 100;
	public static final String TOAST = "toast";
	/**
	 * Message what codes shared by the worker threads posting to messageHandler and by the
	 * messages this class forwards to streamHandler; jpegHandler also receives complete stream
	 * frames under MESSAGE_READ.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 3;
	public static final int MESSAGE_DEVICE_NAME = 7;
	public static final int MESSAGE_TOAST = 8;
	public static final int MESSAGE_STREAMING = 9;
	public static final int MESSAGE_FRONT_STREAM_READ = 4;
	public static final int MESSAGE_REAR_STREAM_READ = 5;
	public static final int MESSAGE_WRITE = 6;
	/**
	 * Port for both the command TCP socket and the UDP socket, each opened to WIFI_ADDR.
	 */
	private static final int WIFI_PORT = 10001;
	/**
	 * getStreamPacket turns a port into a slot as port minus WIFI_FRONT_STREAM_PORT, so the front
	 * stream uses slot 0 and the rear slot 1; the two ports must stay one apart to fit the
	 * two-element state arrays.
	 */
	public static final int WIFI_FRONT_STREAM_PORT = 20001;
	public static final int WIFI_REAR_STREAM_PORT = 20002;
	/**
	 * View ids given to the views built by btListRow so BluetoothListAdapter.getView can find each
	 * TextView with findViewById.
	 */
	private final int   BTNAME_TEXTVIEW_ID = 999990;
	private final int   BTADDR_TEXTVIEW_ID = 999991;
	private final int   BTPAIRED_TEXTVIEW_ID = 999992;
	private final int   BTLISTROW_LINEARLAYOUT_ID = 999993;

	/**
	 * Values of nextAction, the step to run once an asynchronous Wi-Fi event arrives: the first
	 * three are run by wifiEnabledHandler after the radio reports enabled, and CONNECTSOCKET by
	 * WifiStateBroadcastReceiver once the chosen network is connected. Zero means nothing is
	 * pending.
	 */
	private static final int GETAPLIST = 1;
	private static final int SELECTAP = 2;
	private static final int CURRENTAP = 3;
	private static final int CONNECTSOCKET = 4;
	private int nextAction = 0;
	
	/**
	 * Connection states carried as arg1 of MESSAGE_STATE_CHANGE and passed on through
	 * EXTRA_CONNECTSTATE or streamHandler; 10 to 16 are Bluetooth, 20 to 26 the Wi-Fi command link
	 * and 30 to 37 the stream sockets.
	 */
	public static final int STATE_BT_NONE = 10;
	public final static int STATE_BT_CONNECTING = 11;
	public static final int STATE_BT_CONNECTED = 12;
	public final static int STATE_BT_CONNECT_FAIL = 13;
	public final static int STATE_BT_CONNECT_NULL = 14;
	public final static int STATE_BT_DISCONNECTING = 15;
	public final static int STATE_BT_DISCONNECT = 16;
	public static final int STATE_WIFI_NONE = 20;
	public final static int STATE_WIFI_CONNECTING = 21;
	public static final int STATE_WIFI_CONNECTED = 22;
	public final static int STATE_WIFI_CONNECT_FAIL = 23;
	public final static int STATE_WIFI_CONNECT_NULL = 24;
	public final static int STATE_WIFI_DISCONNECTING = 25;
	public final static int STATE_WIFI_DISCONNECT = 26;
	public static final int STATE_STREAM_WIFI_NONE = 30;
	public final static int STATE_STREAM_WIFI_CONNECTING = 31;
	public static final int STATE_STREAM_WIFI_CONNECTED = 32;
	public final static int STATE_STREAM_WIFI_CONNECT_FAIL = 33;
	public final static int STATE_STREAM_WIFI_CONNECT_NULL = 34;
	public final static int STATE_STREAM_WIFI_DISCONNECTING = 35;
	public final static int STATE_STREAM_WIFI_DISCONNECT = 36;
	public final static int STATE_STREAM_WIFI_TIMEOUT = 37;

	/**
	 * Backs the device chooser dialog; its list is newDeviceArrayList, which doDiscovery seeds
	 * with bonded devices and BtDeviceFoundBR extends with unbonded devices found during
	 * discovery.
	 */
	private BluetoothListAdapter btListAdapter;
	private ArrayList<S_OBD_BtInfo> newDeviceArrayList = new ArrayList<S_OBD_BtInfo>();

	/**
	 * Created by getInstance on first use with no locking. The Handler fields use the no-argument
	 * constructor, so they bind to the Looper of the thread that first calls getInstance, which
	 * must therefore have one, such as the main thread.
	 */
	private static S_OBD_ConnectUtil instance = null;

	private Activity mActivity;
	private BluetoothAdapter btAdapter;

	WifiManager wifiManager;

	/**
	 * Holds a frame whose STX has arrived but whose ETX has not, so checkPacket can join it with
	 * the next read; null when no frame is pending.
	 */
	private byte[] receiveBytePacket;
	/**
	 * Per-slot reassembly buffers for the two stream sockets, indexed by the slot getStreamPacket
	 * derives from the port.
	 */
	private byte[][] receiveStreamBytePacket = new byte[2][];

	/**
	 * Worker threads, each posting states and reads to messageHandler. The open methods create a
	 * thread only while its field is null, so the Wi-Fi close methods null theirs to allow a
	 * reconnect.
	 */
	private S_OBD_BluetoothUtil btConnectThread = null;
	private S_OBD_TCP wifiConnectThread = null;
	private S_OBD_TCPStream wifiFrontStreamThread = null;
	private S_OBD_TCPStream wifiRearStreamThread = null;
	private S_OBD_UDP wifiUdpThread = null;

	/**
	 * Last request passed to sendWiFiReqMessage; timeOutMsgHandler resends it when a tracked
	 * command other than SelectAp or Streaming times out.
	 */
	public S_OBD_Retrans RetransBuffer;

	/**
	 * Configured network id chosen in WiFiConnect. The AP selection timeout key is CMD_SELECTAP
	 * followed by this id, so network 5 is tracked as SelectAp5.
	 */
	private int nNetworkId;

	/**
	 * Expected payload length per slot, or zero when the next chunk for that slot must start with
	 * a new 20-byte header; streamCurrentLen counts payload bytes received so far.
	 */
	private int[] streamPacketLen = new int[2];
	private int[] streamCurrentLen = new int[2];

	/**
	 * True only while btClose or btCloseWithOutDisable runs; BluetoothConnect refuses to start
	 * then and reports STATE_BT_DISCONNECTING instead.
	 */
	private Boolean isClosing = false;
	/**
	 * When true, WiFiConnect opens the TCP socket at once without choosing a network, wifiClose
	 * leaves the radio on, and sendConnectState does not close Wi-Fi on a connect failure.
	 */
	private Boolean tethering = false;
	/**
	 * Counts SerialCheck NAK replies, and the third one disconnects; the connect and close paths
	 * set it back to zero.
	 */
	private int serialFailCnt = 0;
	/**
	 * Counts ObdPinCheck NAK replies, and the third one closes Bluetooth; only a
	 * STATE_BT_CONNECTED report sets it back to zero.
	 */
	private int obdPinFailCnt = 0;
	/**
	 * Counts nack replies to the blackbox login; only wifiClose and wifiCloseWithOutWifiOff reset
	 * it.
	 */
	private int serialBbFailCnt = 0;
	/**
	 * Receiver of complete stream frames and stream states; nothing is forwarded while it is null,
	 * and streamingClose and a stream disconnect clear it.
	 */
	private Handler streamHandler = null;
	/**
	 * Passed unchanged to both stream threads; this class never assigns it after its initializer.
	 */
	private int nDelay = 0;

	/**
	 * Set by btEnable so that when BtStateBR later sees STATE_ON, after the user agreed to turn
	 * Bluetooth on, doDiscovery runs; doDiscovery and BluetoothConnectUsingAddress clear it so
	 * further STATE_ON events open no dialog.
	 */
	private boolean isDiscovery;
	/**
	 * Target stored by BluetoothConnectUsingAddress and read by btConnect; address is already in
	 * colon form by then.
	 */
	private String name;
	private String address;
	/**
	 * Last state broadcast by sendConnectState; the failure branches of messageHandler compare
	 * against it so the same failure is not announced twice in a row.
	 */
	private int stateBuffer;

	/**
	 * True from a STATE_BT_CONNECTING report until the thread reports connected or failed, and
	 * cleared by the close methods; BtConnectFailHandler reports a timeout only while it is still
	 * true.
	 */
	private boolean isBtConnecting = false;
	/**
	 * Guards STATE_WIFI_CONNECTED: the first report broadcasts, opens the streams and sets it
	 * true, and later reports are ignored until a none, connecting, fail, disconnect or close sets
	 * it false again.
	 */
	private boolean isWifiConnecting = false;
	/**
	 * Set by WiFiConnect and cleared by sendConnectState at the first connected, failed or
	 * disconnected Wi-Fi state.
	 */
	private boolean isSelectAp;

	/**
	 * Intent actions broadcast through mActivity; each pairs with the EXTRA_ key of the same
	 * suffix below.
	 */
	public static final String ACTION_APLIST 					= "com.belronia.ApList";
	public static final String ACTION_SELECTEDAP 				= "com.belronia.SelectedAp";
	public static final String ACTION_CURRENTAP 				= "com.belronia.CurrentAp";
	public static final String ACTION_NOTIFICATION 				= "com.belronia.SOBD.Notification";
	public static final String ACTION_CONNECTSTATE 				= "com.belronia.SOBD.ConnectState";
	public static final String ACTION_SERIALCHECK 				= "com.belronia.SOBD.SerialCheck";
	public static final String ACTION_REALTIMEDATA 				= "com.belronia.SOBD.RealTimeData";
	public static final String ACTION_BROWSESUPPDATAIDS 		= "com.belronia.SOBD.BrowseSuppDataIds";
	public static final String ACTION_NEWTRIPINFOCNT 			= "com.belronia.SOBD.NewTripInfoCnt";
	public static final String ACTION_NEWTRIPINFO 				= "com.belronia.SOBD.NewTripInfo";
	public static final String ACTION_PERIODTRIPINFOCNT 		= "com.belronia.SOBD.PeriodTripInfoCnt";
	public static final String ACTION_PERIODTRIPINFO 			= "com.belronia.SOBD.PeriodTripInfo";
	public static final String ACTION_CLIPONINFOCNT 			= "com.belronia.SOBD.ClipOnInfoCnt";
	public static final String ACTION_CLIPONINFO 				= "com.belronia.SOBD.ClipOnInfo";
	public static final String ACTION_CHANGEBDNAME 				= "com.belronia.SOBD.ChangeBDName";
	public static final String ACTION_EXTRACTINSURANCE 			= "com.belronia.SOBD.ExtractInsurance";
	public static final String ACTION_EXTRACTINSURANCEPERCENT           = "com.belronia.SOBD.ExtractInsurancePercent";
	public static final String ACTION_OBDINFO 					= "com.belronia.SOBD.OBDInfo";
	public static final String ACTION_CHANGEPINCODE 			= "com.belronia.SOBD.ChangePinCode";
	public static final String ACTION_OBDPINCODE 				= "com.belronia.SOBD.ObdPinCode";
	public static final String ACTION_REGISTCARINFO 			= "com.belronia.SOBD.RegistCarInfo";
	public static final String ACTION_DTCS 						= "com.belronia.SOBD.DTCs";
	public static final String ACTION_DTCSNOTI 					= "com.belronia.SOBD.DTCsNoti";
	public static final String ACTION_DTCSNOTISTATUS 			= "com.belronia.SOBD.DTCsNotiStatus";
	public static final String ACTION_WEEKINSURANCE 			= "com.belronia.SOBD.WeekInsurance";
	public static final String ACTION_REGISTWEEKINSURANCE 		= "com.belronia.SOBD.RegistWeekInsurance";
	public static final String ACTION_REGISTCUMULATIVEDISTANCE	= "com.belronia.SOBD.RegistCumulativeDistance";
	public static final String ACTION_CUMULATIVEDISTANCE 		= "com.belronia.SOBD.CumulativeDistance";
	public static final String ACTION_CARCONFIG 				= "com.belronia.SOBD.CarConfig";
	public static final String ACTION_CARCONFIGPERCENT 			= "com.belronia.SOBD.CarConfigPercent";
	public static final String ACTION_OBDCONFIG 				= "com.belronia.SOBD.ObdConfig";
	public static final String ACTION_OBDFIRM 					= "com.belronia.SOBD.ObdFirm";
	public static final String ACTION_OBDFIRMPERCENT 			= "com.belronia.SOBD.ObdFirmPercent";
	public static final String ACTION_RTC 						= "com.belronia.SOBD.RTC";
	public static final String ACTION_SET 						= "com.belronia.SOBD.Set";
	public static final String ACTION_GET 						= "com.belronia.SOBD.Get";
	public static final String ACTION_TIMEOUT					= "com.belronia.SOBD.Timeout";
	public static final String ACTION_ISSSP  					= "com.belronia.SOBD.IsSSP";
	public static final String ACTION_BB_SERIALCHECK  			= "com.belronia.SOBD.BBSerialCheck";
	public static final String ACTION_BB_SERIAL  				= "com.belronia.SOBD.Serial";
	public static final String ACTION_BB_RECORD_ON  			= "com.belronia.SOBD.RecordOn";
	public static final String ACTION_BB_RECORD_OFF  			= "com.belronia.SOBD.RecordOff";
	public static final String ACTION_BB_REFRESH  				= "com.belronia.SOBD.Refresh";
	public static final String ACTION_BB_CHANGE_MODE  			= "com.belronia.SOBD.ChangeMode";
	public static final String ACTION_BB_EVENT_TYPE  			= "com.belronia.SOBD.EventType";
	public static final String ACTION_BB_IP_INFO  				= "com.belronia.SOBD.IpInfo";
	public static final String ACTION_BB_AUTH  					= "com.belronia.SOBD.Auth";
	public static final String ACTION_BB_TIME 					= "com.belronia.SOBD.Time";
	public static final String ACTION_BB_REBOOT 				= "com.belronia.SOBD.Reboot";


	/**
	 * Extra keys for the actions above; EXTRA_NOTI_DTCS and EXTRA_DTCSNOTI hold the same string,
	 * so either one reads the notification payload.
	 */
	public static final String EXTRA_APLIST 					= "ApList";
	public static final String EXTRA_SELECTEDAP 				= "SelectedAp";
	public static final String EXTRA_CURRENTAP 					= "CurrentAp";
	public static final String EXTRA_NOTI_DTCS 					= "DTCsNoti";
	public static final String EXTRA_CONNECTSTATE 				= "ConnectState";
	public static final String EXTRA_SERIALCHECK 				= "SerialCheck";
	public static final String EXTRA_SERIALCHECKFAILCNT 		= "SerialCheckFailCnt";
	public static final String EXTRA_REALTIMEDATA 				= "RealTimeData";
	public static final String EXTRA_BROWSESUPPDATAIDS 			= "BrowseSuppDataIds";
	public static final String EXTRA_NEWTRIPINFOCNT 			= "NewTripInfoCnt";
	public static final String EXTRA_NEWTRIPINFO 				= "NewTripInfo";
	public static final String EXTRA_PERIODTRIPINFOCNT 			= "PeriodTripInfoCnt";
	public static final String EXTRA_PERIODTRIPINFO 			= "PeriodTripInfo";
	public static final String EXTRA_CLIPONINFOCNT 				= "ClipOnInfoCnt";
	public static final String EXTRA_CLIPONINFO 				= "ClipOnInfo";
	public static final String EXTRA_CHANGEBDNAME 				= "ChangeBDName";
	public static final String EXTRA_EXTRACTINSURANCE 			= "ExtractInsurance";
	public static final String EXTRA_EXTRACTINSURANCEPERCENT  	= "ExtractInsurancePercent";
	public static final String EXTRA_OBDINFO 					= "OBDInfo";
	public static final String EXTRA_CHANGEPINCODE 				= "ChangePinCode";
	public static final String EXTRA_OBDPINCODE 				= "ObdPinCode";
	public static final String EXTRA_OBDPINCODEFAILCNT 			= "ObdPinCodeFailCnt";
	public static final String EXTRA_REGISTCARINFO 				= "RegistCarInfo";
	public static final String EXTRA_DTCS 						= "DTCs";
	public static final String EXTRA_DTCSNOTI 					= "DTCsNoti";
	public static final String EXTRA_DTCSNOTISTATUS 			= "DTCsNotiStatus";
	public static final String EXTRA_WEEKINSURANCE 				= "WeekInsurance";
	public static final String EXTRA_REGISTWEEKINSURANCE 		= "RegistWeekInsurance";
	public static final String EXTRA_REGISTCUMULATIVEDISTANCE 	= "RegistCumulativeDistance";
	public static final String EXTRA_CUMULATIVEDISTANCE 		= "CumulativeDistance";
	public static final String EXTRA_CARCONFIG 					= "CarConfig";
	public static final String EXTRA_CARCONFIGPERCENT 			= "CarConfigPercent";
	public static final String EXTRA_CARCONFIG_RESULT			= "CarConfig_Result";
	public static final String EXTRA_CARCONFIG_SERIAL			= "CarConfig_Serial";
	public static final String EXTRA_OBDCONFIG 					= "ObdConfig";
	public static final String EXTRA_OBDFIRM 					= "ObdFirm";
	public static final String EXTRA_OBDFIRMPERCENT 			= "ObdFirmPercent";
	public static final String EXTRA_RTC 						= "RTC";
	public static final String EXTRA_SET 						= "Set";
	public static final String EXTRA_GET 						= "Get";
	public static final String EXTRA_TIMEOUT 					= "TimeOut";
	public static final String EXTRA_ISSSP 						= "IsSSP";
	public static final String EXTRA_BB_SERIALCHECK 			= "BBSerialCheck";
	public static final String EXTRA_BB_SERIALCHECKFAILCNT 		= "BBSerialCheckFailCnt";
	public static final String EXTRA_BB_SERIALNUM 				= "SerialNum";
	public static final String EXTRA_BB_SERIAL 					= "Serial";
	public static final String EXTRA_BB_RECORD_ON 				= "RecordOn";
	public static final String EXTRA_BB_RECORD_OFF 				= "RecordOff";
	public static final String EXTRA_BB_REFRESH 				= "Refresh";
	public static final String EXTRA_BB_CHANGE_MODE 			= "ChangeMode";
	public static final String EXTRA_BB_CHANGE_MODE_RESULT		= "ChangeModeResult";
	public static final String EXTRA_BB_EVENT_TYPE 				= "EventType";
	public static final String EXTRA_BB_IP_INFO 				= "IpInfo";
	public static final String EXTRA_BB_AUTH 					= "Auth";
	public static final String EXTRA_BB_TIME 					= "Time";
	public static final String EXTRA_BB_REBOOT 					= "Reboot";

	



	/**
	 * what codes for sendMsgHandler (SENDMESSAGE, BBSENDMESSAGE, INSURANCE_FILEPATH) and for
	 * timeOutMsgHandler (ADDCMD, DELETECMD, CHECKCMD); INSURANCE_FILEPATH and CHECKCMD share the
	 * value 2 without clashing because they go to different handlers.
	 */
	static final int INSURANCE_FILEPATH = 2;
	static final int SENDMESSAGE = 0;
	static final int BBSENDMESSAGE = 1;
	static final int CHECKCMD = 2;
	static final int ADDCMD = 0;
	static final int DELETECMD = 1;

	/**
	 * Largest piece, in characters, that sendBtReqMessage writes at once; a 450-character request
	 * goes out as pieces of 200, 200 and 50.
	 */
	static final int SENDBUFFERSIZE = 200;
	
	/**
	 * Prefix of the AP selection timeout key; timeOutMsgHandler gives any key containing it the
	 * longer timeout and the Wi-Fi failure path.
	 */
	public static final String CMD_SELECTAP 				= "SelectAp";



	/**
	 * Returns the one shared object, creating it on the first call; the note on instance covers
	 * the calling thread.
	 */
	public static S_OBD_ConnectUtil getInstance(){   
		if(instance == null) instance = new S_OBD_ConnectUtil(); 
		return instance;
	} 
	/**
	 * All field initializers, including every Handler, run before this body, so the handlers
	 * handed to S_OBD_Util are already built; they are this class's entry points for outgoing
	 * requests and for timeout bookkeeping.
	 */
	private S_OBD_ConnectUtil(){
		S_OBD_Util.setBtHandler(sendMsgHandler);
		S_OBD_Util.setTimeOutHandler(timeOutMsgHandler);
		isDiscovery = false;
		S_OBD_Log.Log(TAG, "S_OBD_ConnectUtil isDiscovery", "S_OBD_ConnectUtil:" + String.valueOf(isDiscovery));
		name = new String();
		address = new String();
		stateBuffer = 0;
		isBtConnecting = false;
		isWifiConnecting = false;
		instance = this;
		isSelectAp = false;
		tethering = false;
	}
	/**
	 * Must be called before any connect, Wi-Fi or close method, since they all register receivers,
	 * show dialogs or broadcast through this activity.
	 */
	public void setActivityObj(Activity activity){
		this.mActivity = activity;
	}

	/**
	 * Starts interactive Bluetooth selection: clears the chooser list, registers the discovery and
	 * adapter-state receivers afresh, builds the list adapter and hands over to btEnable, which
	 * either shows the chooser at once or asks the user to turn Bluetooth on and waits for
	 * BtStateBR.
	 */
	public void BluetoothConnect() {
		if(!isClosing) {
			newDeviceArrayList.clear();
			// Unregistering first keeps repeated calls from stacking registrations;
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, which is why it is caught and ignored.
			try{
				mActivity.unregisterReceiver(BtDeviceFoundBR);
				mActivity.unregisterReceiver(BtDeviceFoundFinishBR);
				mActivity.unregisterReceiver(BtStateBR);
			} catch(IllegalArgumentException e) {}
			try{
				mActivity.registerReceiver(BtDeviceFoundBR, new IntentFilter(BluetoothDevice.ACTION_FOUND));
				mActivity.registerReceiver(BtDeviceFoundFinishBR, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
				mActivity.registerReceiver(BtStateBR, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			} catch(Exception e) {}
			btListRow();
			// getView below builds every row itself and never calls the superclass, so the id
			// passed here is not used to inflate the rows shown in the dialog.
			btListAdapter = new BluetoothListAdapter(mActivity, btListRow().getId(), newDeviceArrayList);
			btEnable();
		}
		else {
			S_OBD_Log.Log(TAG, "BluetoothConnect()", "STATE_BT_DISCONNECTING");
			sendConnectState(STATE_BT_DISCONNECTING);
		}
	}


	/**
	 * Starts the UDP thread only when none exists; UdpClose cancels and nulls it so a later call
	 * can start a fresh one.
	 */
	public void UdpOpen(){
		if(wifiUdpThread == null){
			wifiUdpThread = new S_OBD_UDP(WIFI_ADDR, WIFI_PORT, messageHandler);
			wifiUdpThread.start();
		}
	}
	public void UdpClose() {
		try{
			if(wifiUdpThread != null) {
				wifiUdpThread.cancel();
				wifiUdpThread = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Broadcasts the configured Wi-Fi networks under ACTION_APLIST. With the radio off the list is
	 * deferred: nextAction becomes GETAPLIST, wifiOn requests the radio, and
	 * WifiOnOffBroadcastReceiver schedules wifiEnabledHandler four seconds after the enabled event
	 * to send it.
	 */
	public void getApList(){
		try{
			// Each receiver is unregistered in its own try, so a missing registration of one does
			// not stop the other from being removed before both are registered again.
			mActivity.unregisterReceiver(WifiStateBroadcastReceiver);
		}catch(Exception e){}
		try{
			mActivity.unregisterReceiver(WifiOnOffBroadcastReceiver);
		}catch(Exception e){}
		mActivity.registerReceiver(WifiStateBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		mActivity.registerReceiver(WifiOnOffBroadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);	
		if(!wifiManager.isWifiEnabled()) {
			nextAction = GETAPLIST;
			wifiOn();
		}
		else {
			Intent intent = new Intent(ACTION_APLIST);
			ArrayList<WifiConfiguration> netWolist = new ArrayList<WifiConfiguration>();
			netWolist = (ArrayList<WifiConfiguration>) wifiManager.getConfiguredNetworks();
			intent.putExtra(EXTRA_APLIST, netWolist);
			mActivity.sendBroadcast(intent); 
		}
	}
	/**
	 * Only turns the radio off when it is on; it broadcasts nothing and leaves nextAction alone.
	 */
	public void checkAP() {
		wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);	
		if(wifiManager.isWifiEnabled()){
			wifiOff();
		}
	}
	/**
	 * Requests the radio only when it is neither enabled nor enabling, so calls during the switch
	 * do not issue a second request; the result arrives later as a WIFI_STATE_CHANGED broadcast.
	 */
	private void wifiOn() {
		wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		if(!wifiManager.isWifiEnabled()) {
			if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
				wifiManager.setWifiEnabled(true);
			}
		}
	}
	/**
	 * Mirror of wifiOn for switching off; skipped while the radio is already disabling or
	 * disabled.
	 */
	private void wifiOff() {
		wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager.isWifiEnabled()) {
			if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLING && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
				wifiManager.setWifiEnabled(false);
			}
		}
	}

	/**
	 * Broadcasts the current connection info under ACTION_CURRENTAP, or, with the radio off, sets
	 * nextAction to CURRENTAP and lets wifiEnabledHandler send it once Wi-Fi is up.
	 */
	public void getCurrentAp(){
		try{
			mActivity.unregisterReceiver(WifiStateBroadcastReceiver);
		}catch(Exception e){}
		try{
			mActivity.unregisterReceiver(WifiOnOffBroadcastReceiver);
		}catch(Exception e){}
		mActivity.registerReceiver(WifiStateBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		mActivity.registerReceiver(WifiOnOffBroadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		WifiManager localWifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		if(!localWifiManager.isWifiEnabled()) {
			nextAction = CURRENTAP;
			wifiOn();
		} 
		else {
			WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
			Intent intent = new Intent(ACTION_CURRENTAP);
			intent.putExtra(EXTRA_CURRENTAP, localWifiInfo);
			mActivity.sendBroadcast(intent);
		}
	}

	/**
	 * Host for the command, UDP and stream sockets. It is static and WiFiConnect overwrites it
	 * only with a non-empty argument, so a host given once stays in use for later connects and for
	 * StreamingConnect.
	 */
	private static String WIFI_ADDR = "192.168.72.10";
	/**
	 * Opens the Wi-Fi command link. Tethering opens the TCP socket straight away. Otherwise the
	 * radio is switched on if needed, the chosen network is joined through selectAp, and
	 * WifiStateBroadcastReceiver opens the socket once that network connects with a matching SSID;
	 * a device already on that network with a matching SSID connects at once.
	 */
	public void WiFiConnect(String wifiAddress, int networkId, Boolean isTethering){
		isSelectAp = true;
		
		// A fresh list drops every pending command name, so CHECKCMD messages still queued for
		// them find nothing and do nothing.
		timeOutList = new ArrayList<String>();
		if(wifiAddress != null && wifiAddress.length() > 0) {
			WIFI_ADDR = wifiAddress;
		}
		tethering = isTethering;
		if(tethering){
			if(wifiConnectThread == null){
				S_OBD_Log.Log(TAG, "wifiConnectHandler", "WiFi Connect");
				wifiConnectThread = new S_OBD_TCP(WIFI_ADDR, WIFI_PORT, messageHandler);
				wifiConnectThread.start();
			}
		}
		else {
			try{
				mActivity.unregisterReceiver(WifiStateBroadcastReceiver);
			}catch(Exception e){}
			try{
				mActivity.unregisterReceiver(WifiOnOffBroadcastReceiver);
			}catch(Exception e){}
			// nNetworkId still holds the previous selection here, so this removes that network's
			// pending SelectAp key before the new id is stored.
			DeleteCmd(CMD_SELECTAP + String.valueOf(nNetworkId));
			nextAction = 0;
			mActivity.registerReceiver(WifiStateBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
			mActivity.registerReceiver(WifiOnOffBroadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			nNetworkId = networkId;
			wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);	
			if(!wifiManager.isWifiEnabled()) {
				nextAction = SELECTAP;
				wifiOn();
			}
			else {
				WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
				// WifiInfo reports -1 as the network id when not connected, which never matches a
				// configured id, so that case goes to selectAp.
				if(currentWifiInfo.getNetworkId() == nNetworkId) {
					// The SSID test is left to S_OBD_String_Util.compSSID; a null or empty SSID,
					// or one it rejects, is reported as a failed connection.
					if(currentWifiInfo.getSSID() != null && currentWifiInfo.getSSID().length() != 0 && S_OBD_String_Util.compSSID(currentWifiInfo.getSSID())){
						if(wifiConnectThread == null){
							S_OBD_Log.Log(TAG, "WiFiConnect", "WiFi Connect");
							wifiConnectThread = new S_OBD_TCP(WIFI_ADDR, WIFI_PORT, messageHandler);
							wifiConnectThread.start();
						}
					}
					else{
						sendConnectState(STATE_WIFI_CONNECT_FAIL);
					}
				}
				else {
					// CONNECTSOCKET tells WifiStateBroadcastReceiver to open the socket once the
					// system reports this network connected.
					nextAction = CONNECTSOCKET;
					selectAp();
				}
			}
		}
	}
	
	/**
	 * Must be set before frames arrive: jpegHandler drops frames while it is null, and
	 * streamingClose clears it again.
	 */
	public void setStreamingHandler(Handler handler){
		streamHandler = handler;
	}
	/**
	 * Opens the front and rear stream sockets, each only if its thread is absent; messageHandler
	 * calls this on the first STATE_WIFI_CONNECTED report.
	 */
	public void StreamingConnect(){
		if(wifiFrontStreamThread == null) {
			wifiFrontStreamThread = new S_OBD_TCPStream(WIFI_ADDR, WIFI_FRONT_STREAM_PORT, messageHandler, nDelay);
			wifiFrontStreamThread.start();
		}
		if(wifiRearStreamThread == null) {
			wifiRearStreamThread = new S_OBD_TCPStream(WIFI_ADDR, WIFI_REAR_STREAM_PORT, messageHandler, nDelay);
			wifiRearStreamThread.start();
		}
	}

	/**
	 * Registers the SelectAp timeout key before asking the system to join nNetworkId; if no
	 * CONNECTED broadcast removes the key within SELECTAP_TIMEOUT, timeOutMsgHandler reports
	 * failure and closes Wi-Fi. wifiManager must already be set, which every caller does, and
	 * passing true to enableNetwork also disables the other configured networks.
	 */
	public void selectAp() {
		AddCmd(CMD_SELECTAP + String.valueOf(nNetworkId));
		// A refused request fails at once and removes its key, so the later timeout does not
		// report the failure again.
		if(!wifiManager.enableNetwork(nNetworkId, true)){
			DeleteCmd(CMD_SELECTAP + String.valueOf(nNetworkId));
			sendConnectState(STATE_WIFI_CONNECT_FAIL);
		}
	}

	/**
	 * isDiscovery is turned on before the check because, when Bluetooth is off, the enable request
	 * returns at once and BtStateBR calls doDiscovery only if this flag is still set when STATE_ON
	 * arrives.
	 */
	private void btEnable() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		isDiscovery = true;
		S_OBD_Log.Log(TAG, "S_OBD_ConnectUtil isDiscovery", "btEnable:" + String.valueOf(isDiscovery));

		if(!btAdapter.isEnabled()){
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mActivity.startActivityForResult(enableBtIntent, BTENABLE_ACTIVITYRESULT);			
		}
		else {
			doDiscovery();
		}
	}

	/**
	 * Lists bonded devices marked as paired, or returns null rather than an empty list when there
	 * are none; the enable request is asynchronous and does not block this call.
	 */
	public ArrayList<S_OBD_BtInfo> getPairedList() {
		ArrayList<S_OBD_BtInfo> returnBtInfos = new ArrayList<S_OBD_BtInfo>();
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(!btAdapter.isEnabled()){
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mActivity.startActivityForResult(enableBtIntent, BTENABLE_ACTIVITYRESULT);			
		}	
		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				S_OBD_BtInfo btInfo = new S_OBD_BtInfo();
				btInfo.setBtName(device.getName());
				btInfo.setBtAddr(device.getAddress());
				btInfo.setBtPaired(true);
				returnBtInfos.add(btInfo);
			}
			return returnBtInfos;
		}
		return null;
	}

	/**
	 * Fills the chooser with bonded devices, starts discovery so BtDeviceFoundBR can append
	 * unbonded ones, and shows the dialog; picking a row stops discovery and starts
	 * S_OBD_BluetoothUtil on that device. isDiscovery is cleared first so a later STATE_ON does
	 * not open a second dialog.
	 */
	private void doDiscovery(){
		isDiscovery = false;
		S_OBD_Log.Log(TAG, "S_OBD_ConnectUtil isDiscovery", "doDiscovery:" + String.valueOf(isDiscovery));

		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		if(pairedDevices.size() > 0) {
			for(BluetoothDevice device : pairedDevices) {
				S_OBD_BtInfo btInfo = new S_OBD_BtInfo();
				btInfo.setBtName(device.getName());
				btInfo.setBtAddr(device.getAddress());
				btInfo.setBtPaired(true);
				newDeviceArrayList.add(btInfo);
			}
		}

		btAdapter.startDiscovery();
		AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
		ab.setTitle("Bluetooth List");				
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ab.setAdapter(btListAdapter, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(btAdapter.isDiscovering()) {
					btAdapter.cancelDiscovery();
				}

				// The adapter's items are newDeviceArrayList, so which indexes the same list the
				// dialog shows.
				BluetoothDevice btDevice = btAdapter.getRemoteDevice(btListAdapter.getItem(which).getBtAddr());
				try {													
					// Opens an RFCOMM service record under the device name and S_OBD_UUID and
					// closes it at once; an IOException here is ignored and the connect thread
					// still starts.
					btAdapter.listenUsingRfcommWithServiceRecord(btListAdapter.getItem(which).getBtName(), S_OBD_BluetoothUtil.S_OBD_UUID).close();										
				} catch (IOException e) {}									
				btConnectThread = new S_OBD_BluetoothUtil(btDevice, messageHandler);			
				btConnectThread.start();
			}   
		});					
		ab.show();
	}
	/**
	 * Connects straight to a known device. A 12-character address is first put in colon form, e.g.
	 * 0123456789ab becomes 01:23:45:67:89:AB, then checked by checkBdAddress. Returns ERROR_1 for
	 * missing or invalid input or a failed btConnect, and ERROR_0 when a connect thread started or
	 * the user was asked to turn Bluetooth on.
	 */
	public String BluetoothConnectUsingAddress(String btName, String btAddress) {
		// Drops any current link but keeps Bluetooth on; this also broadcasts STATE_BT_DISCONNECT
		// when an adapter was used before.
		btCloseWithOutDisable();
		String returnStr = new String();
		if(btName != null && btName.length() != 0 && btAddress != null && btAddress.length() != 0) {
			String buffer = new String();
			if(btAddress.length() == 12)
			{
				buffer = convertBtAddress(btAddress);
			}
			else {
				buffer = btAddress;
			}
			if(buffer != null && buffer.length() != 0) {
				if(checkBdAddress(buffer)) {
					isDiscovery = false;
					S_OBD_Log.Log(TAG, "S_OBD_ConnectUtil isDiscovery", "BluetoothConnectUsingAddress:" + String.valueOf(isDiscovery));

					name = btName;
					address = buffer;
					btAdapter = BluetoothAdapter.getDefaultAdapter();			
					// When Bluetooth is off only the enable request is made; isDiscovery is false
					// and this path registers no receiver, so nothing starts the connection once
					// Bluetooth comes on and the caller has to call again.
					if(!btAdapter.isEnabled()){
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						mActivity.startActivityForResult(enableBtIntent, BTENABLE_ACTIVITYRESULT);
						returnStr = "ERROR_0";
					}
					else {
						if(btConnect()){
							returnStr = "ERROR_0";
						}
						else {
							returnStr = "ERROR_1";
						}
					}
				}
				else {
					returnStr = "ERROR_1";
				}
			}
			else {
				returnStr = "ERROR_1";
			}
		}
		else {
			returnStr = "ERROR_1";
		}
		return returnStr;
	}
	/**
	 * Starts S_OBD_BluetoothUtil on the stored name and address; returns false when either is
	 * empty or opening the RFCOMM record throws IOException. The address has already passed
	 * checkBdAddress, which getRemoteDevice needs in order not to throw.
	 */
	private Boolean btConnect() {
		Boolean isSuccess = false;
		try {
			if(name != null && name.length() != 0 && address != null && address.length() != 0) {
				BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);
				btAdapter.listenUsingRfcommWithServiceRecord(name, S_OBD_BluetoothUtil.S_OBD_UUID).close();					
				btConnectThread = new S_OBD_BluetoothUtil(btDevice, messageHandler);			
				btConnectThread.start();
				isSuccess = true;
			}
			else {
				isSuccess = false;
			}
		} catch (IOException e1) {
			isSuccess = false;
		}	
		return isSuccess;
	}
	/**
	 * Returns null unless the input is exactly 12 characters; otherwise upper-cases it and joins
	 * its six two-character pairs with colons.
	 */
	private String convertBtAddress(String btAddress){
		String res = null;
		if(btAddress.length() == 12){
			String s = btAddress.toUpperCase();
			String[] addrBuffer = new String[6];
			int i;
			for(i = 0; i < addrBuffer.length; i++) {
				addrBuffer[i] = s.substring(i * 2, i * 2 + 2);
			}


			String s1 = new String();
			for(i = 0; i < addrBuffer.length; i++) {
				if(i == 0) {
					s1 = addrBuffer[i];
				}
				else {
					s1 += ":" + addrBuffer[i];
				}
			}
			return s1;
		}
		return res;
	}
	/**
	 * True only when the address splits into six parts on colons and the colon-free text has
	 * twelve characters, every one a hex digit in either case; the loop stops at the first other
	 * character, such as a G.
	 */
	private Boolean checkBdAddress(String btAddress){		
		String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
		String[] splitBuffer = btAddress.split(":");
		Boolean res = false;
		if(splitBuffer.length == 6){
			String replaceAllBuffer = btAddress.replaceAll(":", "");
			if(replaceAllBuffer.length() == 12){
				res = true;
				for(int i = 0; i < replaceAllBuffer.length(); i ++) {
					String temp = String.valueOf(replaceAllBuffer.charAt(i));
					if(!(temp.equalsIgnoreCase(hex[0]) ||
							temp.equalsIgnoreCase(hex[1]) ||
							temp.equalsIgnoreCase(hex[2]) ||
							temp.equalsIgnoreCase(hex[3]) ||
							temp.equalsIgnoreCase(hex[4]) ||
							temp.equalsIgnoreCase(hex[5]) ||
							temp.equalsIgnoreCase(hex[6]) ||
							temp.equalsIgnoreCase(hex[7]) ||
							temp.equalsIgnoreCase(hex[8]) ||
							temp.equalsIgnoreCase(hex[9]) ||
							temp.equalsIgnoreCase(hex[10]) ||
							temp.equalsIgnoreCase(hex[11]) ||
							temp.equalsIgnoreCase(hex[12]) ||
							temp.equalsIgnoreCase(hex[13]) ||
							temp.equalsIgnoreCase(hex[14]) ||
							temp.equalsIgnoreCase(hex[15]))) {
						res = false;
						break;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Full Bluetooth shutdown; each step has its own try so one failure does not skip the rest.
	 * Receivers are removed, the connect thread is cancelled, STATE_BT_DISCONNECT is broadcast and
	 * discovery stopped if an adapter was ever used, supported data ids are cleared, and the
	 * adapter is switched off last. isClosing stays true throughout, blocking BluetoothConnect.
	 */
	public void btClose() {
		isClosing = true;
		serialFailCnt = 0;
		isBtConnecting = false;
		try{
			mActivity.unregisterReceiver(BtDeviceFoundBR);
			mActivity.unregisterReceiver(BtDeviceFoundFinishBR);
			mActivity.unregisterReceiver(BtStateBR);
		} catch(Exception e) {}
		try{
			if(btConnectThread != null) {
				btConnectThread.cancel();
			}
		} catch(Exception e) {			
		}

		try {
			if(btAdapter != null) {
				S_OBD_Log.Log(TAG, "btClose()", "STATE_BT_DISCONNECTING");
				sendConnectState(STATE_BT_DISCONNECT);
				btAdapter.cancelDiscovery();
			}
		} catch (Exception e) 
		{
			S_OBD_Log.Log(TAG, "Close BT", e.getMessage());
		}
		try {
			S_OBD_Util.removeSupportDataIdList();
		} catch (Exception e) 
		{
			S_OBD_Log.Log(TAG, "Close Remove", e.getMessage());
		}
		// The only step btCloseWithOutDisable leaves out.
		btDisable();
		isClosing = false;
	}
	
	/**
	 * Same sequence as btClose without switching Bluetooth off, so BluetoothConnectUsingAddress
	 * can reconnect straight away.
	 */
	public void btCloseWithOutDisable() {
		isClosing = true;
		serialFailCnt = 0;
		isBtConnecting = false;
		try{
			mActivity.unregisterReceiver(BtDeviceFoundBR);
			mActivity.unregisterReceiver(BtDeviceFoundFinishBR);
			mActivity.unregisterReceiver(BtStateBR);
		} catch(Exception e) {}
		try{
			if(btConnectThread != null) {
				btConnectThread.cancel();
			}
		} catch(Exception e) {			
		}
		try {
			if(btAdapter != null) {
				S_OBD_Log.Log(TAG, "btCloseWithOutDisable()", "STATE_BT_DISCONNECTING");
				sendConnectState(STATE_BT_DISCONNECT);
				btAdapter.cancelDiscovery();
			}
		} catch (Exception e) 
		{
			S_OBD_Log.Log(TAG, "Close BT", e.getMessage());
		}
		try {
			S_OBD_Util.removeSupportDataIdList();
		} catch (Exception e) 
		{
			S_OBD_Log.Log(TAG, "Close Remove", e.getMessage());
		}
		isClosing = false;
	}

	/**
	 * Closes the Wi-Fi command link and both streams, switches the radio off unless tethering, and
	 * drops every pending command name. It ends by registering both Wi-Fi receivers again, so this
	 * class keeps receiving Wi-Fi events after a close.
	 */
	public void wifiClose() {
		serialBbFailCnt = 0;
		isWifiConnecting = false;
		try{
			mActivity.unregisterReceiver(WifiOnOffBroadcastReceiver);
		}catch(Exception e){}
		try{
			mActivity.unregisterReceiver(WifiStateBroadcastReceiver);
		}catch(Exception e){}
		try{
			if(wifiConnectThread != null) {
				wifiConnectThread.cancel();
				wifiConnectThread = null;
			}
		} catch(Exception e) {
			S_OBD_Log.Log(TAG, "Close WIFI", e.getMessage());
		}
		try{
			streamingClose();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(!tethering){
			try {
				wifiOff(); 
			} catch (Exception e) {}
		}
		timeOutList = new ArrayList<String>();
		try{
			mActivity.unregisterReceiver(WifiStateBroadcastReceiver);
		}catch(Exception e){}
		try{
			mActivity.unregisterReceiver(WifiOnOffBroadcastReceiver);
		}catch(Exception e){}
		mActivity.registerReceiver(WifiStateBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		mActivity.registerReceiver(WifiOnOffBroadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}
	
	/**
	 * Lighter close: cancels only the command socket and clears pending commands; streams and
	 * radio are left alone, and the receivers stay unregistered.
	 */
	public void wifiCloseWithOutWifiOff() {
		serialBbFailCnt = 0;
		isWifiConnecting = false;
		try{
			mActivity.unregisterReceiver(WifiOnOffBroadcastReceiver);
		}catch(Exception e){}
		try{
			mActivity.unregisterReceiver(WifiStateBroadcastReceiver);
		}catch(Exception e){}
		try{
			if(wifiConnectThread != null) {
				wifiConnectThread.cancel();
				wifiConnectThread = null;
			}
		} catch(Exception e) {
			S_OBD_Log.Log(TAG, "Close WIFI", e.getMessage());
		}
		timeOutList = new ArrayList<String>();
	}

	/**
	 * Cancels and nulls both stream threads so StreamingConnect can open new ones, and drops
	 * streamHandler, so setStreamingHandler has to be called again before the next stream.
	 */
	public void streamingClose() {
		try{
			if(wifiFrontStreamThread != null) {
				wifiFrontStreamThread.cancel();
				wifiFrontStreamThread = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		try{
			if(wifiRearStreamThread != null) {
				wifiRearStreamThread.cancel();
				wifiRearStreamThread = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(streamHandler != null){
			streamHandler = null;
		}
	}

	/**
	 * Switches the default adapter off when present and on; any exception is ignored.
	 */
	private void btDisable() {		
		try
		{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter != null) {
				if(mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.disable();
				}
			} 
		}catch(Exception e) {
		}
	}

	/**
	 * Drives AP selection after selectAp, acting on CONNECTED events only. With CONNECTSOCKET
	 * pending and the chosen network connected, the SelectAp key is removed and then either the
	 * selection is announced and the socket opened four seconds later, or the connection fails.
	 * With any other nextAction, a SelectAp key still pending means the join is asked for again.
	 */
	BroadcastReceiver WifiStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				WifiManager wManager=(WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);   
				WifiInfo winfo = wManager.getConnectionInfo(); 
				if (netInfo.getState().equals(NetworkInfo.State.CONNECTED) ) {
					if(nextAction == CONNECTSOCKET){
						// A CONNECTED event for another network does nothing; the wait goes on
						// until the chosen network connects or the SelectAp timeout fires.
						if(winfo.getNetworkId() == nNetworkId) {
							nextAction = 0;
							// DeleteCmd only posts a message, so the key is still in timeOutList
							// when isRegistTimeOut runs below; the failure branches therefore fire
							// whenever the key was pending before this event.
							DeleteCmd(CMD_SELECTAP + String.valueOf(nNetworkId));
							if(winfo.getSSID() == null || winfo.getSSID().length() == 0){
								if(isRegistTimeOut(CMD_SELECTAP + String.valueOf(nNetworkId))) {
									nextAction = 0;
									sendConnectState(STATE_WIFI_CONNECT_FAIL);
								}
							}
							else {
								if(S_OBD_String_Util.compSSID(winfo.getSSID())){
									Intent mIntent = new Intent(ACTION_SELECTEDAP);
									mIntent.putExtra(EXTRA_SELECTEDAP, winfo);
									mActivity.sendBroadcast(mIntent);	
									// The socket opens four seconds after the broadcast, through
									// wifiConnectHandler, which starts it only if none exists.
									wifiConnectHandler.sendEmptyMessageDelayed(0, 4000);									
								}
								else {
									if(isRegistTimeOut(CMD_SELECTAP + String.valueOf(nNetworkId))) {
										sendConnectState(STATE_WIFI_CONNECT_FAIL);
									}
								}
							}
						}
					}
					else{
						// Reached when nextAction is not CONNECTSOCKET; while a SelectAp key is
						// still pending the join is requested again, and a refusal fails the
						// connection.
						if(isRegistTimeOut(CMD_SELECTAP + String.valueOf(nNetworkId))) {
							if(!wManager.enableNetwork(nNetworkId, true)){
								sendConnectState(STATE_WIFI_CONNECT_FAIL);
							}
						}
					}
				}
				else if (netInfo.getState().equals(NetworkInfo.State.CONNECTING) ) {

				}
				else if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {

				}
				else if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTING) ) {

				}
				else if (netInfo.getState().equals(NetworkInfo.State.SUSPENDED)) {

				}
				else if (netInfo.getState().equals(NetworkInfo.State.UNKNOWN)) {
				}
			}
		}
	};
	
	
	/**
	 * Opens the command socket once; WifiStateBroadcastReceiver posts it with a delay after the
	 * chosen network connects.
	 */
	private final Handler wifiConnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(wifiConnectThread == null){
				S_OBD_Log.Log(TAG, "wifiConnectHandler", "WiFi Connect");
				wifiConnectThread = new S_OBD_TCP(WIFI_ADDR, WIFI_PORT, messageHandler);
				wifiConnectThread.start();
			}
		}
	};
	/**
	 * Reacts to radio state: ENABLED schedules wifiEnabledHandler four seconds later, and DISABLED
	 * with SELECTAP pending asks for the radio again.
	 */
	BroadcastReceiver WifiOnOffBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				WifiManager wManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

				switch (wifistate) {
				case WifiManager.WIFI_STATE_DISABLED:
					switch (nextAction) {
					case SELECTAP:
						wifiOn();
						break;	
					}					
					break; 
				// A repeated ENABLED event posts another message, which finds nextAction already
				// moved on to CONNECTSOCKET or zero and does nothing.
				case WifiManager.WIFI_STATE_ENABLED:
					wifiEnabledHandler.sendEmptyMessageDelayed(0, 4000);
					break;	
				}
			} 
		}
	};
	/**
	 * Runs the step stored in nextAction once the radio is up. GETAPLIST and CURRENTAP broadcast
	 * and clear it; SELECTAP moves it to CONNECTSOCKET before calling selectAp, so
	 * WifiStateBroadcastReceiver opens the socket on connect. It reads the wifiManager field,
	 * which the method that set nextAction has already filled.
	 */
	private final Handler wifiEnabledHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			S_OBD_Log.Log(TAG, "wifiEnalbedHander", "nextAction => " + String.valueOf(nextAction));
			switch (nextAction) {
			case GETAPLIST:
				nextAction = 0;
				Intent intent1 = new Intent(ACTION_APLIST);
				ArrayList<WifiConfiguration> netWolist1 = new ArrayList<WifiConfiguration>();
				netWolist1 = (ArrayList<WifiConfiguration>) wifiManager.getConfiguredNetworks();
				intent1.putExtra(EXTRA_APLIST, netWolist1);
				mActivity.sendBroadcast(intent1);
				break;
			case SELECTAP:
				nextAction = CONNECTSOCKET;
				S_OBD_Log.Log(TAG, "wifiEnalbedHander", "selectAp()");
				selectAp();
				break; 					
			case CURRENTAP:
				nextAction = 0;
				WifiInfo localWifiInfo = wifiManager.getConnectionInfo();
				Intent mIntent = new Intent(ACTION_CURRENTAP);
				mIntent.putExtra(EXTRA_CURRENTAP, localWifiInfo);
				mActivity.sendBroadcast(mIntent);

				break;
			}
		}
	};


	/**
	 * Adds each device found during discovery that is not bonded, since doDiscovery already listed
	 * the bonded ones, and refreshes the dialog through the adapter.
	 */
	private final BroadcastReceiver BtDeviceFoundBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			S_OBD_BtInfo btInfo = new S_OBD_BtInfo();
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)){

				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if(btDevice.getBondState() != BluetoothDevice.BOND_BONDED){
					btInfo.setBtName(btDevice.getName());
					btInfo.setBtAddr(btDevice.getAddress());
					btInfo.setBtPaired(false);
					newDeviceArrayList.add(btInfo);
					btListAdapter.notifyDataSetChanged();
				}
			}
		}
	};	

	private final BroadcastReceiver BtDeviceFoundFinishBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
				if(newDeviceArrayList.size() == 0) {
				}
				else {
					for(int i = 0; i < newDeviceArrayList.size(); i ++) {
					}
				}
			}
		}
	};

	/**
	 * Only STATE_ON acts, resuming discovery when btEnable was waiting for the user to turn
	 * Bluetooth on; the other states are only logged.
	 */
	private final BroadcastReceiver BtStateBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)){
				case BluetoothAdapter.STATE_OFF:
					S_OBD_Log.Log(TAG, "Bluetooth State", "STATE_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					S_OBD_Log.Log(TAG, "Bluetooth State", "STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					if(isDiscovery) doDiscovery();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					S_OBD_Log.Log(TAG, "Bluetooth State", "STATE_TURNING_ON");
					break;
				case BluetoothAdapter.ERROR:
					S_OBD_Log.Log(TAG, "Bluetooth State", "STATE_ERROR");
					break;
				}
			}
		}
	};

	/**
	 * Central dispatcher for the worker threads. MESSAGE_STATE_CHANGE carries a state in arg1 that
	 * updates flags and is broadcast; MESSAGE_READ carries command-link bytes for checkPacket; the
	 * two stream read codes carry stream bytes for getStreamPacket, with arg1 as the byte count
	 * and obj as the buffer.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case STATE_BT_NONE:
					sendConnectState(STATE_BT_NONE);
					break;  
				case STATE_BT_CONNECTING:
					serialFailCnt = 0;
					sendConnectState(STATE_BT_CONNECTING);
					isBtConnecting = true;
					// Starts the connect timer; the message is not removed on success, and
					// BtConnectFailHandler ignores it once isBtConnecting is false.
					BtConnectFailHandler.sendEmptyMessageDelayed(0, CONNECT_TIMEOUT);
					break;
				case STATE_BT_CONNECTED:
					serialFailCnt = 0;
					obdPinFailCnt = 0;
					isBtConnecting = false;
					sendConnectState(STATE_BT_CONNECTED);  											    					
					break;
				// A failure may be broadcast twice. Trace: sendConnectState sets stateBuffer to
				// 13; btClose, when an adapter was used, broadcasts 16 and stateBuffer becomes 16;
				// 16 differs from 13, so 13 is broadcast again and stays the last state listeners
				// see. Without an adapter stateBuffer stays 13 and the repeat is skipped.
				case STATE_BT_CONNECT_FAIL:
					serialFailCnt = 0;
					isBtConnecting = false;
					sendConnectState(STATE_BT_CONNECT_FAIL);
					S_OBD_Util.setObdPinSucc(false);
					btClose();  					
					if(stateBuffer != STATE_BT_CONNECT_FAIL) {
						sendConnectState(STATE_BT_CONNECT_FAIL);
					}  
					break;
				// A disconnect reported by the thread turns Bluetooth off and clears isClosing so
				// BluetoothConnect works again.
				case STATE_BT_DISCONNECT:
					serialFailCnt = 0;
					isClosing = false;
					isBtConnecting = false;
					S_OBD_Util.setObdPinSucc(false);
					btDisable();
					S_OBD_Log.Log(TAG, "messageHandler()", "STATE_BT_DISCONNECTING");
					sendConnectState(STATE_BT_DISCONNECT);  					
					break;
				case STATE_WIFI_NONE:
					serialFailCnt = 0;
					isWifiConnecting = false;
					sendConnectState(STATE_WIFI_NONE);
					break;
				// Clears the guard so the CONNECTED report that follows is broadcast and opens the
				// streams.
				case STATE_WIFI_CONNECTING:
					serialFailCnt = 0;
					sendConnectState(STATE_WIFI_CONNECTING);
					isWifiConnecting = false;
					break;
				case STATE_WIFI_CONNECTED:
					serialFailCnt = 0;
					if(!isWifiConnecting){
						sendConnectState(STATE_WIFI_CONNECTED);
						isWifiConnecting = true;
						StreamingConnect();
					}
					break;
				// Skipped when the last broadcast was already this failure, for instance one this
				// class announced itself.
				case STATE_WIFI_CONNECT_FAIL:
					serialFailCnt = 0;
					isWifiConnecting = false;
					if(stateBuffer != STATE_WIFI_CONNECT_FAIL) {
						sendConnectState(STATE_WIFI_CONNECT_FAIL);
					}
					break;
				case STATE_WIFI_DISCONNECTING:
					serialFailCnt = 0;
					isWifiConnecting = false;
					break;
				case STATE_WIFI_DISCONNECT:
					serialFailCnt = 0;
					isWifiConnecting = false;
					sendConnectState(STATE_WIFI_DISCONNECT);
					break;
				case STATE_STREAM_WIFI_NONE:
					sendStreamState(STATE_STREAM_WIFI_NONE);
					break;
				case STATE_STREAM_WIFI_CONNECTING:
					sendStreamState(STATE_STREAM_WIFI_CONNECTING);
					break;
				case STATE_STREAM_WIFI_CONNECTED:{
					// A new stream connection, a failure or a disconnect discards any partial
					// frame. The arrays cover both slots and the state message does not name its
					// stream, so an event from either stream resets both.
					receiveStreamBytePacket = new byte[2][];
					streamPacketLen = new int[2];
					streamCurrentLen = new int[2];
					sendStreamState(STATE_STREAM_WIFI_CONNECTED);
				}break;
				case STATE_STREAM_WIFI_CONNECT_FAIL:{
					receiveStreamBytePacket = new byte[2][];
					streamPacketLen = new int[2];
					streamCurrentLen = new int[2];
					sendStreamState(STATE_STREAM_WIFI_CONNECT_FAIL);
				}break;
				case STATE_STREAM_WIFI_DISCONNECTING:
					sendStreamState(STATE_STREAM_WIFI_DISCONNECTING);
					break;
				case STATE_STREAM_WIFI_DISCONNECT:{
					receiveStreamBytePacket = new byte[2][];
					streamPacketLen = new int[2];
					streamCurrentLen = new int[2];
					sendStreamState(STATE_STREAM_WIFI_DISCONNECT);
					if(streamHandler != null){
						streamHandler = null;
					}
				}break;

				}
				break;
			// Copies exactly arg1 bytes, so checkPacket sees only what was read and not the rest
			// of the thread's array; each complete payload it returns is dispatched in order.
			case MESSAGE_READ:					
				int readLen = msg.arg1;
				byte[] buffer = new byte[readLen];
				System.arraycopy((byte[])msg.obj, 0, buffer, 0, readLen);

				S_OBD_Log.Log(TAG, "Received", S_OBD_ByteUtil.byte2Hex(buffer));
				S_OBD_Log.Log(TAG, "Received", new String(buffer));

				ArrayList<String> dataList = checkPacket(buffer);
				if(dataList != null && dataList.size() != 0) {
					for(int i=0; i<dataList.size(); i++) {
						JsonBlock(dataList.get(i));
					}
				}
				break; 
			case MESSAGE_FRONT_STREAM_READ:
				// Same copy for a stream chunk; the port tells getStreamPacket which slot to fill.
				int streamReadLen = msg.arg1;
				byte[] streamBuffer = new byte[streamReadLen];
				System.arraycopy((byte[])msg.obj, 0, streamBuffer, 0, streamReadLen);
				if(streamBuffer != null && streamBuffer.length != 0){
					getStreamPacket(streamBuffer, streamReadLen, WIFI_FRONT_STREAM_PORT);  
				}
				break;
			case MESSAGE_REAR_STREAM_READ:
				int streamReadLen2 = msg.arg1;
				byte[] streamBuffer2 = new byte[streamReadLen2];
				System.arraycopy((byte[])msg.obj, 0, streamBuffer2, 0, streamReadLen2);
				if(streamBuffer2 != null && streamBuffer2.length != 0){
					getStreamPacket(streamBuffer2, streamReadLen2, WIFI_REAR_STREAM_PORT);  
				}
				break;
			}

		}
	};
	private void saveJpegFile(byte[] buff){
	}
	
	private void printHex(byte[] buff){
		int len = buff.length;
		int n = len / 16;
		int r = len % 16;
		if (r != 0) {
			n = n + 1;
		}
		for (int i = 0; i < n; i++) {
			byte[] tempBuff = new byte[16];
			if (i == n - 1) {
				if (r == 0) {
					System.arraycopy(buff, i * 16, tempBuff, 0, 16);
				} else {
					System.arraycopy(buff, i * 16, tempBuff, 0, r);
				}
			} else {
				System.arraycopy(buff, i * 16, tempBuff, 0, 16);
			}
		}
	}

	// A frame starts with a 20-byte header of five ints: magic 4004, then the payload length
	private void getStreamPacket(byte[] streamBuffer, int streamReadLen, int port){
		// With no frame open, the chunk must begin with the header, and the payload then either
		// fills the chunk exactly and is sent, ends early with the rest parsed again as a new
		// frame, or runs past the chunk and is kept until more arrives. Example: length 1000 in a
		// 600-byte chunk stores 580 bytes; a next chunk of 500 completes the frame with 420 bytes
		// and the other 80 are parsed as a new header.
		int nIndex = port - WIFI_FRONT_STREAM_PORT;
		if(streamPacketLen[nIndex] == 0){
			byte[][] header = new byte[5][4];
			int[] nHeader = new int[5];
			// A chunk shorter than 20 bytes makes arraycopy throw; all header words are then
			// zeroed, the magic test fails and the chunk is dropped.
			for(int i=0; i<5; i++){
				int nOffset = i*4;
				try{
					System.arraycopy(streamBuffer, nOffset, header[i], 0, 4);
					nHeader[i] = S_OBD_ByteUtil.byte2Int(header[i]);
				} 
				catch(Exception e){
					for(int j=0; j<5; j++){
						nHeader[j] = 0;
					}
					break;
				}
			}
			// A negative length is rejected, which also keeps the allocations below from throwing.
			if(nHeader[0] == 4004 && nHeader[1] >= 0){
				// Exact fit: header plus payload equals the chunk, e.g. 100 payload bytes in a
				// 120-byte chunk.
				if(nHeader[1] == streamReadLen - 20){
					receiveStreamBytePacket[nIndex] = new byte[nHeader[1]];
					System.arraycopy(streamBuffer, 20, receiveStreamBytePacket[nIndex], 0, nHeader[1]);  
					jpegHandler.obtainMessage(MESSAGE_READ, nHeader[1], port, receiveStreamBytePacket[nIndex]).sendToTarget();
					receiveStreamBytePacket[nIndex] = null;
					streamPacketLen[nIndex] = 0;
					streamCurrentLen[nIndex] = 0;
				}
				else if(nHeader[1] < streamReadLen - 20){
					// The chunk holds this frame and more; after this frame is sent the slot is
					// reset and the leftover recurses as a new frame start.
					receiveStreamBytePacket[nIndex] = new byte[nHeader[1]];
					byte[] tempData = new byte[streamReadLen - (nHeader[1]+20)];
					System.arraycopy(streamBuffer, 20, receiveStreamBytePacket[nIndex], 0, nHeader[1]);  
					System.arraycopy(streamBuffer, nHeader[1]+20, tempData, 0, streamReadLen - (nHeader[1]+20));  
					jpegHandler.obtainMessage(MESSAGE_READ, nHeader[1], port, receiveStreamBytePacket[nIndex]).sendToTarget();
					receiveStreamBytePacket[nIndex] = null;
					streamPacketLen[nIndex] = 0;
					streamCurrentLen[nIndex] = 0;
					
					getStreamPacket(tempData, tempData.length, port);
				}

				else{
					// A declared length too large to allocate drops the chunk and resets the slot.
					try{
						receiveStreamBytePacket[nIndex] = new byte[nHeader[1]];
					}
					catch(OutOfMemoryError e){
						receiveStreamBytePacket[nIndex] = null;
						streamPacketLen[nIndex] = 0;
						streamCurrentLen[nIndex] = 0;
						return;
					}
					// Partial frame: record the expected length and how many payload bytes have
					// arrived.
					streamPacketLen[nIndex] = nHeader[1];
					streamCurrentLen[nIndex] = streamReadLen-20;
					System.arraycopy(streamBuffer, 20, receiveStreamBytePacket[nIndex], 0, streamCurrentLen[nIndex]);
				}
			} 
			else{
				receiveStreamBytePacket[nIndex] = null;
				streamPacketLen[nIndex] = 0;
				streamCurrentLen[nIndex] = 0;
			}
		}
		else{
			// Continuation chunk for an open frame; if no buffer is held, the chunk is dropped and
			// the slot reset so the next chunk is read as a header.
			if(receiveStreamBytePacket[nIndex] != null && receiveStreamBytePacket[nIndex].length != 0){
				if(streamPacketLen[nIndex] == streamCurrentLen[nIndex] + streamReadLen){
					System.arraycopy(streamBuffer, 0, receiveStreamBytePacket[nIndex], streamCurrentLen[nIndex], streamReadLen);  
					jpegHandler.obtainMessage(MESSAGE_READ, streamPacketLen[nIndex], port, receiveStreamBytePacket[nIndex]).sendToTarget();
					receiveStreamBytePacket[nIndex] = null;
					streamPacketLen[nIndex] = 0;
					streamCurrentLen[nIndex] = 0;
				}
				else if(streamPacketLen[nIndex] < streamCurrentLen[nIndex] + streamReadLen){
					// Overflow: the bytes still needed are streamPacketLen minus streamCurrentLen,
					// and whatever follows them recurses as the start of the next frame.
					byte[] tempData = new byte[streamReadLen-(streamPacketLen[nIndex]-streamCurrentLen[nIndex])];
					System.arraycopy(streamBuffer, 0, receiveStreamBytePacket[nIndex], streamCurrentLen[nIndex], streamPacketLen[nIndex]-streamCurrentLen[nIndex]);
					System.arraycopy(streamBuffer, streamPacketLen[nIndex]-streamCurrentLen[nIndex], tempData, 0, streamReadLen-(streamPacketLen[nIndex]-streamCurrentLen[nIndex]));
					jpegHandler.obtainMessage(MESSAGE_READ, streamPacketLen[nIndex], port, receiveStreamBytePacket[nIndex]).sendToTarget();
					receiveStreamBytePacket[nIndex] = null;
					streamPacketLen[nIndex] = 0;
					streamCurrentLen[nIndex] = 0;
					getStreamPacket(tempData, tempData.length, port);
				}
				else{
					// Still short: append the chunk and advance the count.
					System.arraycopy(streamBuffer, 0, receiveStreamBytePacket[nIndex], streamCurrentLen[nIndex], streamReadLen);  
					streamCurrentLen[nIndex] = streamCurrentLen[nIndex]+streamReadLen;
				}
			}
			else{
				receiveStreamBytePacket[nIndex] = null;
				streamPacketLen[nIndex] = 0;
				streamCurrentLen[nIndex] = 0;
			}
		}
	}
	/**
	 * Receives complete frames, removes the Streaming timeout key, and forwards each payload to
	 * streamHandler as MESSAGE_FRONT_STREAM_READ or MESSAGE_REAR_STREAM_READ according to the port
	 * in arg2, keeping the length in arg1; frames are dropped while streamHandler is null.
	 */
	private final Handler jpegHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DeleteCmd("Streaming");
			int i = msg.arg2;
			S_OBD_Log.Log(TAG, "jpegHandler", "Receive Port => " + String.valueOf(i));
			try{
				if(streamHandler != null){
					if(i == WIFI_FRONT_STREAM_PORT){
						streamHandler.obtainMessage(MESSAGE_FRONT_STREAM_READ, msg.arg1, msg.arg2, msg.obj).sendToTarget();
					}
					else if(i == WIFI_REAR_STREAM_PORT){
						streamHandler.obtainMessage(MESSAGE_REAR_STREAM_READ, msg.arg1, msg.arg2, msg.obj).sendToTarget();
					}
				}
				else{
					S_OBD_Log.Log(TAG, "jpegHandler", "Streaming Handler null");
				}
			} catch(Exception e) {
				S_OBD_Log.Log(TAG, "jpegHandler", "Stream Handler Null");
			}
		}
	};

	/**
	 * Fires CONNECT_TIMEOUT after a connecting report and acts only if the connection has neither
	 * succeeded nor failed by then.
	 */
	private Handler BtConnectFailHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(isBtConnecting) {
				sendConnectState(STATE_BT_CONNECT_FAIL);
				btClose();
			}
		}
	};

	/**
	 * Entry point for outgoing requests: SENDMESSAGE sends obj over Bluetooth with tag K,
	 * BBSENDMESSAGE sends obj over the Wi-Fi command socket with tag S, and INSURANCE_FILEPATH
	 * stores the path used by the next insurance extraction. arg1 is passed through as the length
	 * or retransmit value.
	 */
	private final Handler sendMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			String message = new String();
			switch(msg.what) {				
			case SENDMESSAGE:
				message = (String) msg.obj;
				S_OBD_Log.Log(TAG, "sendMsgHandler", message);
				if(message != null && message.length() != 0) {
					sendBtReqMessage("K", message, msg.arg1);
				} 
				break;	
			case BBSENDMESSAGE:
				message = msg.obj.toString();
				S_OBD_Log.Log(TAG, "sendMsgHandler", message);
				if(message != null && message.length() != 0) {
					sendWiFiReqMessage("S", message, msg.arg1);
				} 
				break;
			case INSURANCE_FILEPATH:
				FILEPATH = msg.obj.toString();
				break;
			}
		}
	};
	
	/**
	 * AddCmd and DeleteCmd post to timeOutMsgHandler rather than touching timeOutList, so list
	 * changes happen in message order on that handler's thread and take effect after the caller
	 * returns.
	 */
	private void AddCmd(String cmd){
		if(cmd != null && cmd.length() != 0){
			Message msg = new Message();
			msg.what = ADDCMD;
			msg.obj = cmd;
			timeOutMsgHandler.sendMessage(msg);
		}
	}
	
	private void DeleteCmd(String cmd){
		if(cmd != null && cmd.length() != 0){
			Message msg = new Message();
			msg.what = DELETECMD;
			msg.obj = cmd;
			timeOutMsgHandler.sendMessage(msg);
		}
	}

	/**
	 * Tracks commands awaiting replies: ADDCMD stores a name and schedules a CHECKCMD for it,
	 * DELETECMD removes it when a reply arrives, and CHECKCMD acts only if the name is still
	 * present, meaning no reply came in time.
	 */
	private final Handler timeOutMsgHandler = new Handler(){
		public void handleMessage(Message msg) {
			String message = new String();
			switch(msg.what) {				
			case ADDCMD:
				message = msg.obj.toString();
				S_OBD_Log.Log(TAG, "ADD CMD", message);
				if(message != null && message.length() != 0){
					// NewTripInfo is never tracked, so it gets no timeout and no resend.
					if(!message.equals("NewTripInfo")){
						timeOutList.add(message);
						// Any key containing SelectAp gets SELECTAP_TIMEOUT; every other key gets
						// TIMEOUT.
						if(message.matches(".*" + CMD_SELECTAP + ".*")){
							Message checkMsg = new Message();
							checkMsg.what = CHECKCMD;
							checkMsg.obj = message;
							timeOutMsgHandler.sendMessageDelayed(checkMsg, SELECTAP_TIMEOUT); 
						}
						else{
							Message checkMsg = new Message();
							checkMsg.what = CHECKCMD;
							checkMsg.obj = message;
							timeOutMsgHandler.sendMessageDelayed(checkMsg, TIMEOUT); 
						}
					}
				}
				
				break;	
			case DELETECMD:
				message = msg.obj.toString();
				if(!message.equals("Streaming")){
					S_OBD_Log.Log(TAG, "Delete CMD", message);
				}
				if(message != null && message.length() != 0){
					// ArrayList.remove drops only the first equal entry: a name added twice needs
					// two deletes, and a name not present is ignored.
					timeOutList.remove(message);
				} 
				break;
			case CHECKCMD:
				message = msg.obj.toString();
				if(timeOutList.size() > 0 && timeOutList.indexOf(message) != -1){
					// An AP selection that never connected fails the Wi-Fi connection and closes
					// it.
					if(message.matches(".*" + CMD_SELECTAP + ".*")){
						S_OBD_Log.Log(TAG, "TIME OUT SelectAp", message);
						sendConnectState(STATE_WIFI_CONNECT_FAIL);
						wifiClose();
					}
					else if(message.equals("Streaming")){
						// No stream frame arrived in time; the key is removed and streamHandler
						// receives STATE_STREAM_WIFI_TIMEOUT.
						S_OBD_Log.Log(TAG, "TIME OUT Streaming", message);
						timeOutList.remove(message);
						sendStreamState(STATE_STREAM_WIFI_TIMEOUT);
						
					}
					else {
						// Any other command: while the command socket thread is alive,
						// RetransBuffer is resent with the retransmit flag and the name queued
						// again, so it is retried every TIMEOUT until a reply removes it or the
						// thread stops.
						S_OBD_Log.Log(TAG, "TIME OUT Other", message);
						timeOutList.remove(message);
						if(wifiConnectThread != null && wifiConnectThread.isAlive()){
							if(RetransBuffer != null){
								if(RetransBuffer.getType().equals("BT")){
									sendBtReqMessage(RetransBuffer.getTag(), RetransBuffer.getMessage(), 1);
								}
								else if(RetransBuffer.getType().equals("WIFI")){
									sendWiFiReqMessage(RetransBuffer.getTag(), RetransBuffer.getMessage(), 1);
								}
							}
							AddCmd(message);
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Set through sendMsgHandler with INSURANCE_FILEPATH and given to each new S_OBD_Insurance.
	 */
	private String FILEPATH = new String(); 
	/**
	 * Names of requests awaiting a reply, repeats allowed; WiFiConnect and both Wi-Fi close
	 * methods replace it with an empty list.
	 */
	private ArrayList<String> timeOutList = new ArrayList<String>();

	/**
	 * Row adapter for the chooser; items is the same list object as newDeviceArrayList, so
	 * additions show after notifyDataSetChanged.
	 */
	class BluetoothListAdapter extends ArrayAdapter<S_OBD_BtInfo> {
		List<S_OBD_BtInfo> items;

		public BluetoothListAdapter(Context context, int textViewResourceId, List<S_OBD_BtInfo> objects) {
			super(context, textViewResourceId, objects);					
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if(v == null) {					
				v = btListRow();			
			}

			TextView name = (TextView)v.findViewById(BTNAME_TEXTVIEW_ID);			
			TextView addr = (TextView)v.findViewById(BTADDR_TEXTVIEW_ID);
			TextView paired = (TextView)v.findViewById(BTPAIRED_TEXTVIEW_ID);

			name.setText(items.get(position).getBtName());			
			addr.setText(items.get(position).getBtAddr());

			if(items.get(position).getBtPaired() == true) {
				paired.setText("Paired");
			}			
			else {
				paired.setText("None");
			}
			return v;
		}
	}

	/**
	 * Builds one chooser row in code: a vertical container whose first line holds the name and
	 * pairing label side by side and whose second line holds the address. The fixed ids make the
	 * text views findable from getView.
	 */
	private LinearLayout btListRow() {
		LinearLayout btListRow_LinearLayout = new LinearLayout(mActivity);
		LinearLayout btInfo_LinearLayout = new LinearLayout(mActivity);
		LinearLayout btPaired_LinearLayout = new LinearLayout(mActivity);
		TextView  btName_TextView = new TextView(mActivity);
		TextView  btAddr_TextView = new TextView(mActivity);
		TextView  btPaired_TextView = new TextView(mActivity);

		btName_TextView.setTextSize(20);
		btAddr_TextView.setTextSize(15);
		btPaired_TextView.setTextSize(20);

		btName_TextView.setTextColor(Color.BLACK);
		btAddr_TextView.setTextColor(Color.BLACK);
		btPaired_TextView.setTextColor(Color.BLACK);

		btName_TextView.setGravity(Gravity.LEFT);
		btAddr_TextView.setGravity(Gravity.RIGHT);
		btPaired_TextView.setGravity(Gravity.LEFT);

		btName_TextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		btAddr_TextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		btPaired_TextView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		btListRow_LinearLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		btListRow_LinearLayout.setOrientation(LinearLayout.VERTICAL);
		btInfo_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		btPaired_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		btInfo_LinearLayout.addView(btName_TextView);
		btInfo_LinearLayout.addView(btPaired_TextView);	

		btPaired_LinearLayout.addView(btAddr_TextView, new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		btListRow_LinearLayout.setId(BTLISTROW_LINEARLAYOUT_ID);
		btName_TextView.setId(BTNAME_TEXTVIEW_ID);
		btAddr_TextView.setId(BTADDR_TEXTVIEW_ID);
		btPaired_TextView.setId(BTPAIRED_TEXTVIEW_ID);

		btListRow_LinearLayout.addView(btInfo_LinearLayout, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		btListRow_LinearLayout.addView(btPaired_LinearLayout, 1, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

		return btListRow_LinearLayout;
	}

	/**
	 * Extraction in progress; replaced on a WeekInsurance ACK with a positive size and set to null
	 * when it reaches 100 percent.
	 */
	private S_OBD_Insurance insurance = new S_OBD_Insurance();
	/**
	 * Chunk source for uploads; the CarConfigInfo ACK and the ObdFirmInfo ACK each replace it, and
	 * the later CarConfig and ObdFirm replies read chunks and progress from it.
	 */
	static S_OBD_CarConfig carConfig;

	/**
	 * True when cmd is still awaiting a reply.
	 */
	private Boolean isRegistTimeOut(String cmd){
		if(timeOutList.size() > 0 && timeOutList.indexOf(cmd) != -1){
			return true;
		}
		return false;
	}

	/**
	 * Routes one decoded payload: text containing type= is a blackbox reply in key=value form, and
	 * anything else goes through S_OBD_Header.getHeader to responseProcess for Res or
	 * notificationProcess for Noti. Other types and empty header maps are ignored.
	 */
	private void JsonBlock(String packet) {
		if(packet.matches(".*type=.*")){
			blackboxProcess(packet);
		}
		else{
			S_OBD_Log.Log(TAG, "Received Message", packet);
			HashMap<String, Object> hmResultData = new HashMap<String, Object>();
			hmResultData = S_OBD_Header.getHeader(packet);
			if(hmResultData != null && hmResultData.size() != 0) {
				String type = (String)hmResultData.get("#Type");
				String cmd = (String)hmResultData.get("#Cmd");
				String result = (String)hmResultData.get("Result");
				if(type.equals("Res")){
					responseProcess(packet, type, cmd, result);
				}
				else if(type.equals("Noti")){
					notificationProcess(packet, type, cmd, result);
				}
			}
		}
	}
	/**
	 * Handles replies by command name. Most branches first remove the name from timeOutList so it
	 * is not retried, then act on Result: ACK broadcasts the parsed data, ADN closes Bluetooth,
	 * and other results broadcast an error where a branch defines one. Upload flows send their
	 * next request from here.
	 */
	private void responseProcess(String packet, String type, String cmd, String result) {
		// Matched with endsWith, unlike the other commands, so any command name ending in
		// SerialCheck lands here.
		if(cmd.endsWith("SerialCheck")) {
			DeleteCmd("SerialCheck");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_SERIALCHECK);
				intent.putExtra(EXTRA_SERIALCHECK, true);
				mActivity.sendBroadcast(intent);
				// After a good serial the supported data ids are requested; their reply is handled
				// by the BrowseSuppDataIds branch below.
				S_OBD_Util.reqSupportDataIdList();					
			}
			else if(result.equals("NAK")){
				// Each NAK is broadcast with its running count. The third, after counts 1 and 2
				// were sent, also broadcasts STATE_BT_DISCONNECT and closes Bluetooth, which sets
				// the count back to zero.
				serialFailCnt = serialFailCnt + 1;
				if(serialFailCnt == 3) {
					Intent intent = new Intent(ACTION_SERIALCHECK);
					intent.putExtra(EXTRA_SERIALCHECK, false);
					intent.putExtra(EXTRA_SERIALCHECKFAILCNT, serialFailCnt);
					mActivity.sendBroadcast(intent);
					S_OBD_Log.Log(TAG, "responseProcess()", "STATE_BT_DISCONNECTING");
					sendConnectState(STATE_BT_DISCONNECT);
					btClose();
				}
				else {
					Intent intent = new Intent(ACTION_SERIALCHECK);
					intent.putExtra(EXTRA_SERIALCHECK, false);
					intent.putExtra(EXTRA_SERIALCHECKFAILCNT, serialFailCnt);
					mActivity.sendBroadcast(intent);
				}
			}
			else if(result.equals("ADN")) {
				btClose();
			}			
		}
		else if(cmd.equals("ObdPinCheck")) {
			DeleteCmd("ObdPinCheck");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_OBDPINCODE);
				intent.putExtra(EXTRA_OBDPINCODE, true);
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("NAK")){
				// btClose does not reset this counter, unlike serialFailCnt; it starts from zero
				// again only on the next STATE_BT_CONNECTED.
				obdPinFailCnt = obdPinFailCnt + 1;
				Intent intent = new Intent(ACTION_OBDPINCODE);
				intent.putExtra(EXTRA_OBDPINCODE, false);
				intent.putExtra(EXTRA_OBDPINCODEFAILCNT, obdPinFailCnt);
				mActivity.sendBroadcast(intent);
				if(obdPinFailCnt == 3) {
					btClose();
				}
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("BrowseSuppDataIds")){
			DeleteCmd("BrowseSuppDataIds");
			if(result.equals("ACK")) {
				ArrayList<String> dataIds = S_OBD_Header.getBrowseSuppDataIds(packet);
				// An ACK with no ids is reported the same way as a NOR result.
				if(dataIds.size() != 0){	
					S_OBD_Util.setSupportDataIdList(dataIds);
					Intent intent = new Intent(ACTION_BROWSESUPPDATAIDS);
					intent.putExtra(EXTRA_BROWSESUPPDATAIDS, "ACK");
					mActivity.sendBroadcast(intent);
				}
				else {
					Intent intent = new Intent(ACTION_BROWSESUPPDATAIDS);
					intent.putExtra(EXTRA_BROWSESUPPDATAIDS, "NOR");
					mActivity.sendBroadcast(intent);
				}
			}
			else if(result.equals("NOR")) {
				Intent intent = new Intent(ACTION_BROWSESUPPDATAIDS);
				intent.putExtra(EXTRA_BROWSESUPPDATAIDS, "NOR");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("DataValue")) {				
			// DataValue and DataValueRepeat both broadcast the parsed values under
			// ACTION_REALTIMEDATA; an empty parse sends nothing.
			DeleteCmd("DataValue");
			HashMap<String, Object> hmResultData = new HashMap<String, Object>();
			hmResultData = S_OBD_Header.getDatas(packet);
			if(hmResultData != null && hmResultData.size() != 0) {
				Intent intent = new Intent(ACTION_REALTIMEDATA);
				intent.putExtra(EXTRA_REALTIMEDATA, hmResultData);
				mActivity.sendBroadcast(intent);
			}
		}
		else if(cmd.equals("DataValueRepeat")) {				
			DeleteCmd("DataValueRepeat");
			HashMap<String, Object> hmResultData = new HashMap<String, Object>();
			hmResultData = S_OBD_Header.getDatas(packet);
			if(hmResultData != null && hmResultData.size() != 0) {
				Intent intent = new Intent(ACTION_REALTIMEDATA);
				intent.putExtra(EXTRA_REALTIMEDATA, hmResultData);
				mActivity.sendBroadcast(intent);
			}
		}
		else if(cmd.equals("NewTripInfoCnt")) {
			DeleteCmd("NewTripInfoCnt");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_NEWTRIPINFOCNT);
				intent.putExtra(EXTRA_NEWTRIPINFOCNT, S_OBD_Header.getInfoCnt(packet));
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}							
		else if(cmd.equals("NewTripInfo")) {							
			DeleteCmd("NewTripInfo");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_NEWTRIPINFO);
				intent.putExtra(EXTRA_NEWTRIPINFO, S_OBD_Header.getTripInfo(packet));
				mActivity.sendBroadcast(intent);	
			}
			else if(result.equals("ADN")) {
				btClose();
			}
			else {
				// A NewTripInfo reply that is neither ACK nor ADN is still parsed and broadcast,
				// whereas NextTripInfo below sends an empty string in that case.
				Intent intent = new Intent(ACTION_NEWTRIPINFO);
				intent.putExtra(EXTRA_NEWTRIPINFO, S_OBD_Header.getTripInfo(packet));
				mActivity.sendBroadcast(intent);	
			}
		}
		else if(cmd.equals("NextTripInfo")) {	
			DeleteCmd("NextTripInfo");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_NEWTRIPINFO);
				intent.putExtra(EXTRA_NEWTRIPINFO, S_OBD_Header.getTripInfo(packet));
				mActivity.sendBroadcast(intent);	
			}
			else if(result.equals("ADN")) {
				btClose();
			}
			else {
				Intent intent = new Intent(ACTION_NEWTRIPINFO);
				intent.putExtra(EXTRA_NEWTRIPINFO, "");
				mActivity.sendBroadcast(intent);	
			}
		} 
		else if(cmd.equals("ClipOnInfoCnt")) {
			DeleteCmd("ClipOnInfoCnt");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_CLIPONINFOCNT);
				intent.putExtra(EXTRA_CLIPONINFOCNT, S_OBD_Header.getInfoCnt(packet));
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("ClipOnInfo")) {
			DeleteCmd("ClipOnInfo");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_CLIPONINFO);
				intent.putExtra(EXTRA_CLIPONINFO, S_OBD_Header.getClipOnInfo(packet));
				mActivity.sendBroadcast(intent);	
			}
			else if(result.equals("ADN")) {
				btClose();
			}
			else {
				// A non-ACK ClipOnInfo reply broadcasts an empty map, so listeners always find a
				// map under EXTRA_CLIPONINFO.
				HashMap<String, Object> hmResultData = new HashMap<String, Object>();
				Intent intent = new Intent(ACTION_CLIPONINFO);
				intent.putExtra(EXTRA_CLIPONINFO, hmResultData);
				mActivity.sendBroadcast(intent);	
			}
		} 
		else if(cmd.equals("NextClipOnInfo")) {	
			DeleteCmd("NextClipOnInfo");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_CLIPONINFO);
				intent.putExtra(EXTRA_CLIPONINFO, S_OBD_Header.getClipOnInfo(packet));
				mActivity.sendBroadcast(intent);	
			}
			else if(result.equals("ADN")) {
				btClose();
			}
			else {
				HashMap<String, Object> hmResultData = new HashMap<String, Object>();
				Intent intent = new Intent(ACTION_CLIPONINFO);
				intent.putExtra(EXTRA_CLIPONINFO, hmResultData);
				mActivity.sendBroadcast(intent);	
			}
		} 
		else if(cmd.equals("OBDInfo")) {	
			DeleteCmd("OBDInfo");
			if(result.equals("ACK")) {
				HashMap<String, Object> hmResultData = new HashMap<String, Object>();
				hmResultData = S_OBD_Header.getOBDInfo(packet);
				if(hmResultData != null && hmResultData.size() != 0) {
					Intent intent = new Intent(ACTION_OBDINFO);
					intent.putExtra(EXTRA_OBDINFO, hmResultData);
					mActivity.sendBroadcast(intent);
				}
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("ChangeBDName")) {	
			DeleteCmd("ChangeBDName");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_CHANGEBDNAME);
				intent.putExtra(EXTRA_CHANGEBDNAME, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("ChangePinCode")) {
			DeleteCmd("ChangePinCode");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_CHANGEPINCODE);
				intent.putExtra(EXTRA_CHANGEPINCODE, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
			else {
				Intent intent = new Intent(ACTION_CHANGEPINCODE);
				intent.putExtra(EXTRA_CHANGEPINCODE, "Error");
				mActivity.sendBroadcast(intent);
			}
		}
		else if(cmd.equals("ChangeObdPin")) {
			DeleteCmd("ChangeObdPin");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_CHANGEPINCODE);
				intent.putExtra(EXTRA_CHANGEPINCODE, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
			else {
				Intent intent = new Intent(ACTION_CHANGEPINCODE);
				intent.putExtra(EXTRA_CHANGEPINCODE, "Error");
				mActivity.sendBroadcast(intent);
			}
		}
		else if(cmd.equals("registCarInfo")) {
			DeleteCmd("registCarInfo");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_REGISTCARINFO);
				intent.putExtra(EXTRA_REGISTCARINFO, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
			else {
				Intent intent = new Intent(ACTION_REGISTCARINFO);
				intent.putExtra(EXTRA_REGISTCARINFO, "Error");
				mActivity.sendBroadcast(intent);
			}
		}			
		else if(cmd.equals("WeekInsurance")) {
			// The insurance flow runs only while S_OBD_Util.insuranceStop is false; a stopped flow
			// still removes the timeout key so the request is not resent.
			DeleteCmd("WeekInsurance");
			S_OBD_Log.Log(TAG, "insuranceStop", String.valueOf(S_OBD_Util.insuranceStop));
			if(!S_OBD_Util.insuranceStop){
				if(result.equals("ACK")) {
					// A total size of zero or less starts nothing and broadcasts nothing.
					int totalSize = S_OBD_Header.getInsuranceTotalSize(packet);
					if(totalSize > 0){
						insurance = new S_OBD_Insurance();
						insurance.setFilePath(FILEPATH);
						insurance.setTotalSize(totalSize);
						S_OBD_Util.reqExtractInsurance(null, null);
					}
				}
				else if(result.equals("ADN")) {
					btClose();
				}
			}
		}
		else if(cmd.equals("WeekInsuranceExtraction")) {
			// Each extraction reply carries DataSize, Data and Crc for S_OBD_Insurance to check.
			// An accepted chunk reports progress and asks for the next one, or at 100 percent
			// acknowledges the last, saves the file and reports None; a percent of -1 reports
			// progress 0 and ERROR_3001; a rejected chunk asks for a retransmit with NAK.
			DeleteCmd("WeekInsuranceExtraction");
			if(!S_OBD_Util.insuranceStop && insurance != null){
				if(result.equals("ACK")) {
					HashMap<String, Object> hmResultData = new HashMap<String, Object>();
					hmResultData = S_OBD_Header.getInsuranceData(packet);
					String res = insurance.setInsuranceData(Integer.valueOf(hmResultData.get("DataSize").toString()), hmResultData.get("Data").toString(), hmResultData.get("Crc").toString());
					if(res == "ERROR_0"){
						int percent = insurance.getPercent();
						if(percent != -1){
							Intent intent = new Intent(ACTION_EXTRACTINSURANCEPERCENT);
							intent.putExtra(EXTRA_EXTRACTINSURANCEPERCENT, percent);
							mActivity.sendBroadcast(intent); 
							if(percent == 100) {
								S_OBD_Util.reqExtractInsurance(null, "ACK");
								insurance.saveInsurance();
								Intent intent1 = new Intent(ACTION_EXTRACTINSURANCEPERCENT);
								intent1.putExtra(EXTRA_EXTRACTINSURANCEPERCENT, percent);
								mActivity.sendBroadcast(intent1);
								Intent intent4 = new Intent(ACTION_EXTRACTINSURANCE);
								intent4.putExtra(EXTRA_EXTRACTINSURANCE, "None");
								mActivity.sendBroadcast(intent4);
								insurance = null;
							}
							else{
								S_OBD_Util.reqExtractInsurance("NextWeekInsurance", "ACK");
							}
						}
						else{
							Intent intent2 = new Intent(ACTION_EXTRACTINSURANCEPERCENT);
							intent2.putExtra(EXTRA_EXTRACTINSURANCEPERCENT, 0);
							mActivity.sendBroadcast(intent2); 
							
							Intent intent3 = new Intent(ACTION_EXTRACTINSURANCE);
							intent3.putExtra(EXTRA_EXTRACTINSURANCE, "ERROR_3001");
							mActivity.sendBroadcast(intent3);
						}
					}
					else{
						S_OBD_Util.reqExtractInsurance("RetransmitWeekInsurance", "NAK");
					}
				}
				else if(result.equals("ADN")) {
					btClose();
				}
			}
		}
		else if(cmd.equals("DTCs")) {
			DeleteCmd("DTCs");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_DTCS);
				intent.putExtra(EXTRA_DTCS, S_OBD_Header.getDtcs(packet));
				mActivity.sendBroadcast(intent);
			}
		} 
		else if(cmd.equals("DTCsNoti")) {
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_DTCSNOTI);
				intent.putExtra(EXTRA_DTCSNOTI, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("DTCsNotiStatus")) {
			DeleteCmd("DTCsNotiStatus");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_DTCSNOTISTATUS);
				intent.putExtra(EXTRA_DTCSNOTISTATUS, S_OBD_Header.getDtcNotiStatus(packet));
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		} 
		else if(cmd.equals("SetTime")) {
			DeleteCmd("SetTime");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_RTC);
				intent.putExtra(EXTRA_RTC, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("RegistCumulativeDistance")) {
			DeleteCmd("RegistCumulativeDistance");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_REGISTCUMULATIVEDISTANCE);
				intent.putExtra(EXTRA_REGISTCUMULATIVEDISTANCE, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		} 
		else if(cmd.equals("CumulativeDistance")) {
			DeleteCmd("CumulativeDistance");
			if(result.equals("ACK")) {
				HashMap<String, Object> hmResultData = new HashMap<String, Object>();
				hmResultData = S_OBD_Header.getCumulativeDistance(packet);
				if(hmResultData != null && hmResultData.size() != 0) {
					Intent intent = new Intent(ACTION_CUMULATIVEDISTANCE);
					intent.putExtra(EXTRA_CUMULATIVEDISTANCE, hmResultData);
					mActivity.sendBroadcast(intent);
				}
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("RegistInsuranceInfo")) {		
			DeleteCmd("RegistInsuranceInfo");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_REGISTWEEKINSURANCE);
				intent.putExtra(EXTRA_REGISTWEEKINSURANCE, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("InsuranceInfo")) {
			DeleteCmd("InsuranceInfo");
			if(result.equals("ACK")) {
				HashMap<String, Object> hmResultData = S_OBD_Header.getInsuranceInfo(packet);
				if(hmResultData != null && hmResultData.size() != 0) {
					Intent intent = new Intent(ACTION_WEEKINSURANCE);
					intent.putExtra(EXTRA_WEEKINSURANCE, hmResultData);
					mActivity.sendBroadcast(intent);
				}
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
		else if(cmd.equals("CarConfigInfo")) {		
			// A CarConfigInfo ACK starts the upload: S_OBD_CarConfig cuts CARCONFIGDATA into
			// chunks, the first one is sent and progress is broadcast.
			DeleteCmd("CarConfigInfo");
			if(!S_OBD_Util.carConfigStop){
				if(result.equals("ACK")) {	
					if(CARCONFIGDATA != null && CARCONFIGDATA.length() != 0){
						carConfig = new S_OBD_CarConfig();
						carConfig.setConfigData(CARCONFIGDATA);
						S_OBD_Util.reqCarConfig(carConfig.getCurrentConfigData(), "ACK");
						Intent mIntent1 = new Intent(ACTION_CARCONFIGPERCENT);
						mIntent1.putExtra(EXTRA_CARCONFIGPERCENT, carConfig.getProgress());
						mActivity.sendBroadcast(mIntent1);	
					}
					else {
						Intent intent = new Intent(ACTION_CARCONFIG);
						intent.putExtra(EXTRA_CARCONFIG, "ERROR_4000");
						mActivity.sendBroadcast(intent);
					}
				}
				else if(result.equals("ADN")){
					btClose();
				}
			}
		}
		else if(cmd.equals("CarConfig")) {
			DeleteCmd("CarConfig");
			// Each CarConfig reply drives the next step: NAK with RetransmitCarConfig sends
			// carConfig's retransmit chunk, and ACK with NextCarConfig sends the next chunk while
			// progress is below 100. At 100 nothing more is sent from here. carConfig must already
			// have been built by a CarConfigInfo ACK.
			if(!S_OBD_Util.carConfigStop){
				if(result.equals("NAK")) {
					String cmdRes = S_OBD_Header.getCarConfig(packet);
					if(cmdRes.equals("RetransmitCarConfig")) {	
						S_OBD_Util.reqCarConfig(carConfig.getRetransmitConfigData(), "ACK");
						Intent mIntent1 = new Intent(ACTION_CARCONFIGPERCENT);
						mIntent1.putExtra(EXTRA_CARCONFIGPERCENT, carConfig.getProgress());
						mActivity.sendBroadcast(mIntent1);					
					}
				}
				else if(result.equals("ACK")) {
					if(carConfig.getProgress() != 100){
						String cmdRes = S_OBD_Header.getCarConfig(packet);
						if(cmdRes.equals("NextCarConfig")) {	
							S_OBD_Util.reqCarConfig(carConfig.getCurrentConfigData(), "ACK");
							Intent mIntent1 = new Intent(ACTION_CARCONFIGPERCENT);
							mIntent1.putExtra(EXTRA_CARCONFIGPERCENT, carConfig.getProgress());
							mActivity.sendBroadcast(mIntent1);	
						}
					}
				}
				else if(result.equals("ADN")) {
					btClose();
				}
			}
		}
		else if(cmd.equals("CarConfigResult")){
			DeleteCmd("CarConfigResult");
			if(!S_OBD_Util.carConfigStop){
				if(result.equals("ACK")) {
					String configResult = S_OBD_Header.getConfigResult(packet);
					// The serial number is taken out of the result text and broadcast beside it.
					String serialNumFromConfigResult = S_OBD_Header.getSerialNumFromConfigResult(configResult);
					Intent mIntent1 = new Intent(ACTION_CARCONFIG);
					mIntent1.putExtra(EXTRA_CARCONFIG, "None");
					mIntent1.putExtra(EXTRA_CARCONFIG_SERIAL, serialNumFromConfigResult);
					mIntent1.putExtra(EXTRA_CARCONFIG_RESULT, configResult);
					mActivity.sendBroadcast(mIntent1);		
				}
				else if(result.equals("ADN")) {
					btClose();
				}
				else{
					Intent intent = new Intent(ACTION_CARCONFIG);
					intent.putExtra(EXTRA_CARCONFIG, "ERROR_4001");
					mActivity.sendBroadcast(intent);
				}
			}
		}
		else if(cmd.equals("ObdFirmInfo")){
			DeleteCmd("ObdFirmInfo");
			// Firmware flow: an ObdFirmInfo ACK loads the file and sends the chunk count, an
			// ObdFirmBegin ACK sends the first chunk, each ObdFirmData ACK sends the next until
			// progress reaches 100 and then requests completion, and ObdFirmComplete reports None
			// or ERROR_5000. Every step is skipped while S_OBD_Util.firmwareStop is set.
			S_OBD_Log.Log(TAG, "firmwareStop", String.valueOf(S_OBD_Util.firmwareStop));
			if(!S_OBD_Util.firmwareStop){
				if(result.equals("ACK")) {	
					carConfig = new S_OBD_CarConfig();
					
					try {
						// The file size comes from available(); the bytes are hex-encoded with
						// byte2Hex and cut into chunks by S_OBD_CarConfig. Any exception,
						// including a null FIRMWAREPATH, broadcasts ERROR_5000 and returns before
						// the begin request.
						FileInputStream fis = new FileInputStream(new File(FIRMWAREPATH)); //입력 스트림 생성
						byte[] data = new byte[fis.available()];
						while(fis.read(data) != -1){
						}
						fis.close();
						carConfig.setConfigData(S_OBD_ByteUtil.byte2Hex(data));
					}
					catch (Exception ee) {
						Intent intent = new Intent(ACTION_OBDFIRM);
						intent.putExtra(EXTRA_OBDFIRM, "ERROR_5000");
						mActivity.sendBroadcast(intent);
						return;
					}
					
					S_OBD_Util.reqObdFirmBegin(carConfig.getTotalCnt());
				}
				else if(result.equals("ADN")) {
					btClose();
				}
				else{
					Intent intent = new Intent(ACTION_OBDFIRM);
					intent.putExtra(EXTRA_OBDFIRM, "ERROR_5000");
					mActivity.sendBroadcast(intent);
				}
			}
		}
		else if(cmd.equals("ObdFirmBegin"))	{
			DeleteCmd("ObdFirmBegin");
			if(!S_OBD_Util.firmwareStop){
				if(result.equals("ACK")) {
					S_OBD_Util.reqObdFirmData(carConfig.getCurrentConfigData());
					Intent intent = new Intent(ACTION_OBDFIRMPERCENT);
					intent.putExtra(EXTRA_OBDFIRMPERCENT, carConfig.getProgress());
					mActivity.sendBroadcast(intent);	
				}
				else if(result.equals("ADN")) {
					btClose();
				}
			}
		}
		else if(cmd.equals("ObdFirmData")) {
			DeleteCmd("ObdFirmData");
			if(!S_OBD_Util.firmwareStop){
				if(result.equals("ACK")) {
					int percent = carConfig.getProgress();
					if(percent != 100) {					
						S_OBD_Util.reqObdFirmData(carConfig.getCurrentConfigData());
						Intent intent = new Intent(ACTION_OBDFIRMPERCENT);
						intent.putExtra(EXTRA_OBDFIRMPERCENT, carConfig.getProgress());
						mActivity.sendBroadcast(intent);	
					}
					else {
						S_OBD_Util.reqObdFirmComplete();
					}
				}
				else if(result.equals("ADN")) {
					btClose();
				}
			}
		}
		else if(cmd.equals("ObdFirmComplete")) {
			DeleteCmd("ObdFirmComplete");
			if(!S_OBD_Util.firmwareStop){
				if(result.equals("ACK")) {
					Intent mIntent1 = new Intent(ACTION_OBDFIRM);
					mIntent1.putExtra(EXTRA_OBDFIRM, "None");
					mActivity.sendBroadcast(mIntent1);		
				}
				else if(result.equals("NAK")) {
					Intent mIntent1 = new Intent(ACTION_OBDFIRM);
					mIntent1.putExtra(EXTRA_OBDFIRM, "ERROR_5000");
					mActivity.sendBroadcast(mIntent1);		
				}
				else if(result.equals("ADN")) {
					btClose();
				}
			}
		}
		else if(cmd.equals("PeriodTripInfoCnt")){
			// PeriodTripInfoCnt and PeriodTripInfo mirror the NewTripInfo pair with their own
			// actions; a PeriodTripInfo reply that is neither ACK nor ADN is still parsed and
			// broadcast.
			DeleteCmd("PeriodTripInfoCnt");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_PERIODTRIPINFOCNT);
				intent.putExtra(EXTRA_PERIODTRIPINFOCNT, S_OBD_Header.getInfoCnt(packet));
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")){
				btClose();
			}
		}
		else if(cmd.equals("PeriodTripInfo")){		
			DeleteCmd("PeriodTripInfo");
			if(result.equals("ACK")){
				Intent intent = new Intent(ACTION_PERIODTRIPINFO);
				intent.putExtra(EXTRA_PERIODTRIPINFO, S_OBD_Header.getTripInfo(packet));
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
					btClose();
			}
			else {
				Intent intent = new Intent(ACTION_PERIODTRIPINFO);
				intent.putExtra(EXTRA_PERIODTRIPINFO, S_OBD_Header.getTripInfo(packet));
				mActivity.sendBroadcast(intent);	
			}
		}
		else if(cmd.equals("Set")) {
			// Set broadcasts None or ERROR_8000; Get broadcasts the parsed configuration only on
			// ACK.
			DeleteCmd("Set");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_SET);
				intent.putExtra(EXTRA_SET, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
			else{
				Intent intent = new Intent(ACTION_SET);
				intent.putExtra(EXTRA_SET, "ERROR_8000");
				mActivity.sendBroadcast(intent);
			}
		}
		else if(cmd.equals("Get")) {		
			DeleteCmd("Get");
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_GET);
				intent.putExtra(EXTRA_GET, S_OBD_Header.getObdConfigGet(packet));
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}
	}
	/**
	 * Only DTC notifications are handled, and an ACK broadcasts the parsed codes under
	 * ACTION_NOTIFICATION; no timeout key is removed here.
	 */
	private void notificationProcess(String packet, String type, String cmd, String result){
		if(cmd.equals("DTCsNoti")){
			if(result.equals("ACK")) {
				Intent intent = new Intent(ACTION_NOTIFICATION);
				intent.putExtra(EXTRA_DTCSNOTI, S_OBD_Header.getDtcs(packet));
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				btClose();
			}
		}		
	}

	private void blackboxProcess(String packet){
		// All whitespace is removed before splitting, so values cannot keep spaces. ack and nack
		// are compared in lower case and ADN in upper case, with case-sensitive equals.
		String tempBuff = packet.replaceAll("\\p{Space}","");
		String[] tempArr = S_OBD_String_Util.splitPacket(tempBuff);
		String type = S_OBD_String_Util.getValue("type", tempArr);
		String cmd = S_OBD_String_Util.getValue("cmd", tempArr);

		if(type.equals("login")){
			DeleteCmd("login");
			String result = S_OBD_String_Util.getValue("result", tempArr);
			if(result.equals("ack")){
				Intent intent = new Intent(ACTION_BB_SERIALCHECK);
				intent.putExtra(EXTRA_BB_SERIALCHECK, true);
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("nack")){
				// Each login nack is broadcast with its count; the third is broadcast the same way
				// and, unlike SerialCheck, closes nothing. Only the Wi-Fi close methods reset the
				// count.
				serialBbFailCnt = serialBbFailCnt + 1;
				if(serialBbFailCnt == 3) {
					Intent intent = new Intent(ACTION_BB_SERIALCHECK);
					intent.putExtra(EXTRA_BB_SERIALCHECK, false);
					intent.putExtra(EXTRA_BB_SERIALCHECKFAILCNT, serialBbFailCnt);
					mActivity.sendBroadcast(intent);
				}
				else {
					Intent intent = new Intent(ACTION_BB_SERIALCHECK);
					intent.putExtra(EXTRA_BB_SERIALCHECK, false);
					intent.putExtra(EXTRA_BB_SERIALCHECKFAILCNT, serialBbFailCnt);
					mActivity.sendBroadcast(intent);
				}
			}
			else if(result.equals("ADN")) {
				wifiClose();
			}
			else {
				S_OBD_Log.Log(TAG, "BlockboxProcess", "Login Fail");
			}
		}
		else if(type.equals("control")){
			String result = S_OBD_String_Util.getValue("result", tempArr);
			if(cmd.equals("record_on")){
				DeleteCmd("record_on");
				if(result.equals("ack")){
					Intent intent = new Intent(ACTION_BB_RECORD_ON);
					intent.putExtra(EXTRA_BB_RECORD_ON, "None");
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("nack")){
					Intent intent = new Intent(ACTION_BB_RECORD_ON);
					intent.putExtra(EXTRA_BB_RECORD_ON, "ERROR_100");
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("ADN")) {
					wifiClose();
				}
			}
			else if(cmd.equals("record_off")){
				DeleteCmd("record_off");
				if(result.equals("ack")){
					Intent intent = new Intent(ACTION_BB_RECORD_OFF);
					intent.putExtra(EXTRA_BB_RECORD_OFF, "None");
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("nack")){
					Intent intent = new Intent(ACTION_BB_RECORD_OFF);
					intent.putExtra(EXTRA_BB_RECORD_OFF, "ERROR_100");
					mActivity.sendBroadcast(intent);
				}
				else {
					S_OBD_Log.Log(TAG, "BlockboxProcess", "Record Off Fail");
				}
			}
			else if(cmd.equals("reboot")){
				DeleteCmd("reboot");
				if(result.equals("ack")){
					Intent intent = new Intent(ACTION_BB_REBOOT);
					intent.putExtra(EXTRA_BB_REBOOT, "None");
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("nack")){
					Intent intent = new Intent(ACTION_BB_REBOOT);
					intent.putExtra(EXTRA_BB_REBOOT, "ERROR_102");
					mActivity.sendBroadcast(intent);
				}
				else {
					S_OBD_Log.Log(TAG, "BlockboxProcess", "Reboot Off Fail");
				}
			}
			else if(cmd.equals("refresh")){
				DeleteCmd("refresh");
				if(result.equals("ack")){
					Intent intent = new Intent(ACTION_BB_REFRESH);
					intent.putExtra(EXTRA_BB_REFRESH, "None");
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("nack")){
					Intent intent = new Intent(ACTION_BB_REFRESH);
					intent.putExtra(EXTRA_BB_REFRESH, "ERROR_104");
					mActivity.sendBroadcast(intent);
				}
				else {
					S_OBD_Log.Log(TAG, "BlockboxProcess", "Refresh Error");
				}
			}
			else if(cmd.equals("change_mode")){
				DeleteCmd("change_mode");
				if(result.equals("ack")){
					Intent intent = new Intent(ACTION_BB_CHANGE_MODE);
					intent.putExtra(EXTRA_BB_CHANGE_MODE, S_OBD_String_Util.getValue("mode", tempArr));
					intent.putExtra(EXTRA_BB_CHANGE_MODE_RESULT, "None");
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("nack")){
					Intent intent = new Intent(ACTION_BB_CHANGE_MODE);
					intent.putExtra(EXTRA_BB_CHANGE_MODE, S_OBD_String_Util.getValue("mode", tempArr));
					intent.putExtra(EXTRA_BB_CHANGE_MODE_RESULT, "ERROR_106");
					mActivity.sendBroadcast(intent);
				}
				else {
					S_OBD_Log.Log(TAG, "BlockboxProcess", "Change Mode Error");
				}
			}
			else if(cmd.equals("event_type")){
				// event_type and ip_info remove no timeout key and ignore result; they broadcast
				// the mode or ip value as received.
				Intent intent = new Intent(ACTION_BB_EVENT_TYPE);
				intent.putExtra(EXTRA_BB_EVENT_TYPE, S_OBD_String_Util.getValue("mode", tempArr));
				mActivity.sendBroadcast(intent);
			}
			else if(cmd.equals("ip_info")){
				Intent intent = new Intent(ACTION_BB_IP_INFO);
				intent.putExtra(EXTRA_BB_IP_INFO, S_OBD_String_Util.getValue("ip", tempArr));
				mActivity.sendBroadcast(intent);
			}
			else if(cmd.equals("time")){
				DeleteCmd("time");
				if(result.equals("ack")){
					Intent intent = new Intent(ACTION_BB_TIME);
					intent.putExtra(EXTRA_BB_TIME, "None");
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("nack")){
					Intent intent = new Intent(ACTION_BB_TIME);
					intent.putExtra(EXTRA_BB_TIME, "ERROR_108");
					mActivity.sendBroadcast(intent);
				}
			}
		}
		else if(type.equals("information")){
			String result = S_OBD_String_Util.getValue("result", tempArr);
			String serial = S_OBD_String_Util.getValue("serial", tempArr);
			if(cmd.equals("serial")){
				DeleteCmd("serial");
				if(result.equals("ack")){
					Intent intent = new Intent(ACTION_BB_SERIAL);
					intent.putExtra(EXTRA_BB_SERIAL, "None");
					intent.putExtra(EXTRA_BB_SERIALNUM, serial);
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("nack")){
					Intent intent = new Intent(ACTION_BB_SERIAL);
					intent.putExtra(EXTRA_BB_SERIAL, "ERROR_103");
					mActivity.sendBroadcast(intent);
				}
				else if(result.equals("ADN")) {
					wifiClose();
				}
				else {
					S_OBD_Log.Log(TAG, "BlockboxProcess", "Refresh Error");
				}
			}
		}
		else if(type.equals("auth")){
			DeleteCmd("auth");
			String result = S_OBD_String_Util.getValue("result", tempArr);
			if(result.equals("ack")){
				Intent intent = new Intent(ACTION_BB_AUTH);
				intent.putExtra(EXTRA_BB_AUTH, "None");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("nack")){
				Intent intent = new Intent(ACTION_BB_AUTH);
				intent.putExtra(EXTRA_BB_AUTH, "ERROR_105");
				mActivity.sendBroadcast(intent);
			}
			else if(result.equals("ADN")) {
				wifiClose();
			}
			else {
				S_OBD_Log.Log(TAG, "BlockboxProcess", "Authentication Error");
			}
		}
	}

	/**
	 * Splits one read into payloads framed by S_OBD_Header.STX and ETX, carrying an unfinished
	 * frame in receiveBytePacket across reads. A frame whose first byte is S is returned as its
	 * text after that byte, and any other goes through checkDataCrc. Example: a read ending in
	 * STX, K and half a body stores that tail; the next read, holding the rest and ETX, is joined
	 * to it at the ETX and decoded. Frames that fail the checks are dropped.
	 */
	private ArrayList<String> checkPacket(byte[] receivePacket) {		
		ArrayList<String> returnBuffer = new ArrayList<String>();
		int stxIndex = 0;
		String strBblock = new String();
		Boolean hasStx = false;
		for(int i = 0; i < receivePacket.length; i++) {
			if(receivePacket[i] == S_OBD_Header.STX) {
				// An STX as the very last byte is saved alone so the next read continues the
				// frame.
				if(i == receivePacket.length - 1) {
					stxIndex = i;
					receiveBytePacket = new byte[receivePacket.length - stxIndex];
					System.arraycopy(receivePacket, stxIndex, receiveBytePacket, 0, receivePacket.length - stxIndex);
				}
				else {
					stxIndex = i;
					hasStx = true;
				}
			}
			else if(receivePacket[i] == S_OBD_Header.ETX) {
				// Both markers fall in this read, so the bytes between them are the frame.
				if(hasStx) {
					byte[] tempBuffer = new byte[i - stxIndex - 1];
					System.arraycopy(receivePacket, stxIndex + 1, tempBuffer, 0, i - stxIndex - 1);
					String data = new String();
					if(getTag(tempBuffer).equalsIgnoreCase("S")){
						data = getBbData(tempBuffer);
					}
					else{
						data = checkDataCrc(tempBuffer);
					}
					
					
					receiveBytePacket = null;
					tempBuffer = null;
					hasStx = false;
					strBblock = new String();
					if(data != null && data.length() != 0){
						returnBuffer.add(data);
					}
				}
				else {
					// An ETX with no STX earlier in this read closes a frame saved from a previous
					// read; the joined bytes are used only if they start with STX and end with
					// ETX.
					if(receiveBytePacket != null && receiveBytePacket.length != 0) {
						byte[] buffer = new byte[receiveBytePacket.length + i + 1];
						System.arraycopy(receiveBytePacket, 0, buffer, 0, receiveBytePacket.length);
						System.arraycopy(receivePacket, 0, buffer, receiveBytePacket.length, i + 1);
						if(buffer[0] == S_OBD_Header.STX && buffer[buffer.length - 1] == S_OBD_Header.ETX){
							byte[] tempBuffer = new byte[buffer.length - 2];
							System.arraycopy(buffer, 1, tempBuffer, 0, buffer.length - 2);
							String data = new String();
							if(getTag(tempBuffer).equalsIgnoreCase("S")){
								data = getBbData(tempBuffer);
							}
							else{
								data = checkDataCrc(tempBuffer);
							}
							
							receiveBytePacket = null;
							tempBuffer = null;
							hasStx = false;
							strBblock = new String();
							if(data != null && data.length() != 0){
								returnBuffer.add(data);
							}
						}
						else{
							hasStx = false;
							strBblock = new String();
						}
					}
				}
			}
			else {
				// At the last byte of a read, an open frame is saved from its STX to the end; with
				// none open, a saved frame that starts with STX gets this whole read appended, and
				// any other saved bytes are discarded.
				if(i == receivePacket.length - 1) {
					if(receivePacket != null && receivePacket.length != 0) {
						if(hasStx) {
							receiveBytePacket = new byte[receivePacket.length - stxIndex];
							System.arraycopy(receivePacket, stxIndex, receiveBytePacket, 0, receivePacket.length - stxIndex);

							hasStx = false;
							strBblock = new String();
						}
						else {
							if(receiveBytePacket != null && receiveBytePacket.length != 0) {
								if(receiveBytePacket[0] == S_OBD_Header.STX) {
									byte[] buffer = new byte[receiveBytePacket.length + receivePacket.length];
									System.arraycopy(receiveBytePacket, 0, buffer, 0, receiveBytePacket.length);
									System.arraycopy(receivePacket, 0, buffer, receiveBytePacket.length, receivePacket.length);								
									receiveBytePacket = new byte[receiveBytePacket.length + receivePacket.length];
									System.arraycopy(buffer, 0, receiveBytePacket, 0, buffer.length);							
								} 
								else {
									receiveBytePacket = null;
									strBblock = new String();
									hasStx = false;
								}
							}
							else {
								receiveBytePacket = null;
								strBblock = new String();
								hasStx = false;
							}
						}					
					}
					else {
						strBblock = new String();
						hasStx = false;
					}
				}
			}			
		}		
		return returnBuffer;
	}

	/**
	 * Checks a K-tagged frame: after the tag byte come 4 length bytes decoded by byteToInt, that
	 * many data bytes, then 4 CRC bytes. The data's CRC-16-CCITT must match and the text must
	 * start with { and end with }. Example: 3 data bytes make a 12-byte frame, 1 plus 4 plus 3
	 * plus 4. A short frame or bad length throws, and every failure returns null.
	 */
	private String checkDataCrc(byte[] byteArray){
		String strData = null;
		try{
			byte[] byteLen = new byte[4];
			byte[] byteCrc = new byte[4];
			System.arraycopy(byteArray, 1, byteLen, 0, 4);
			int nLen = S_OBD_ByteUtil.byteToInt(byteLen);
			byte[] byteData = new byte[nLen];
			System.arraycopy(byteArray, 5, byteData, 0, nLen);
			System.arraycopy(byteArray, nLen+5, byteCrc, 0, 4);
			int nCrc = S_OBD_ByteUtil.Crc16_Ccitt(byteData);
			int nTempCrc = S_OBD_ByteUtil.byteToInt(byteCrc);
			if(nCrc == nTempCrc){
				if(nLen == byteData.length){
					strData = new String(byteData);
					if(!strData.startsWith("{") || !strData.endsWith("}")){
						strData = null;
					}
				}
			}
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
			S_OBD_Log.Log(TAG, "checkDataCrc ==>", npe.getMessage());
			strData = null;
		}
		catch (Exception e) {
			e.printStackTrace();
			S_OBD_Log.Log(TAG, "checkDataCrc ==>", e.getMessage());
			strData = null;
		}
		
		return strData;
	}
	/**
	 * First byte of the frame as a one-character string, or null for an empty array.
	 */
	private String getTag(byte[] byteArray){
		String resTag = null;
		if(byteArray != null && byteArray.length != 0){		
			resTag = new String(byteArray, 0, 1);
		}
		return resTag;
	}
	/**
	 * Frame text after the tag byte, decoded with the platform default charset; null for an empty
	 * array.
	 */
	private String getBbData(byte[] byteArray){
		String data = null;
		if(byteArray != null && byteArray.length != 0){		
			byte[] tempByte = new byte[byteArray.length-1];
			System.arraycopy(byteArray, 1, tempByte, 0, byteArray.length-1);
			data = new String(tempByte);
		}
		return data;
	}

	/**
	 * Logs the state and forwards it to streamHandler as MESSAGE_STATE_CHANGE with the state in
	 * arg1; nothing is sent while streamHandler is null. STATE_STREAM_WIFI_TIMEOUT has no log case
	 * but is still forwarded.
	 */
	private void sendStreamState(int state) {
		switch(state) {
		case STATE_STREAM_WIFI_NONE:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_STREAM_WIFI_NONE");
			break;
		case STATE_STREAM_WIFI_CONNECTING:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_STREAM_WIFI_CONNECTING");
			break;
		case STATE_STREAM_WIFI_CONNECTED:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_STREAM_WIFI_CONNECTED");
			break;
		case STATE_STREAM_WIFI_CONNECT_FAIL:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_STREAM_WIFI_CONNECT_FAIL");
			break;
		case STATE_STREAM_WIFI_CONNECT_NULL:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_STREAM_WIFI_CONNECT_NULL");
			break;
		case STATE_STREAM_WIFI_DISCONNECTING:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_STREAM_WIFI_DISCONNECTING");
			break;
		case STATE_STREAM_WIFI_DISCONNECT:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_STREAM_WIFI_DISCONNECT");
			break;
		}
		
		S_OBD_Log.Log(TAG, "sendStreamState", String.valueOf(state));
		if(streamHandler != null) {
			streamHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1, 0).sendToTarget();
		}
	}
	/**
	 * Logs the state, updates the selection flags, records it in stateBuffer and broadcasts it
	 * under ACTION_CONNECTSTATE; every connection state change in this class is announced through
	 * here.
	 */
	private void sendConnectState(int state) {
		switch(state) {

		// Bluetooth 연결
		case STATE_BT_NONE:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_BT_NONE");
			break;
		case STATE_BT_CONNECTING:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_BT_CONNECTING");
			break;
		case STATE_BT_CONNECTED:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_BT_CONNECTED");
			break;
		case STATE_BT_CONNECT_FAIL:

			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_BT_CONNECT_FAIL");
			break;
		case STATE_BT_CONNECT_NULL:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_BT_CONNECT_NULL");
			break;
		case STATE_BT_DISCONNECTING:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_BT_DISCONNECTING");
			break;
		case STATE_BT_DISCONNECT:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_BT_DISCONNECT");
			break;

			// WIFI 연결
		case STATE_WIFI_NONE:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_WIFI_NONE");
			break;
		case STATE_WIFI_CONNECTING:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_WIFI_CONNECTING");
			break;
		case STATE_WIFI_CONNECTED:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_WIFI_CONNECTED");
			break;
		case STATE_WIFI_CONNECT_FAIL:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_WIFI_CONNECT_FAIL");
			break;
		case STATE_WIFI_CONNECT_NULL:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_WIFI_CONNECT_NULL");
			break;
		case STATE_WIFI_DISCONNECTING:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_WIFI_DISCONNECTING");
			break;
		case STATE_WIFI_DISCONNECT:
			S_OBD_Log.Log(TAG, "SendConnectState", "STATE_WIFI_DISCONNECT");
			break;


		}

		S_OBD_Log.Log(TAG, "sendBtState", String.valueOf(state));
		if(isSelectAp){
			if(state == STATE_WIFI_CONNECTED || state == STATE_WIFI_CONNECT_FAIL ||  state == STATE_WIFI_DISCONNECT){
				isSelectAp = false;
			}
		}
		// Outside tethering, a Wi-Fi connect failure also clears nextAction and runs wifiClose,
		// turning the radio off, before the broadcast goes out.
		if(!tethering && state == STATE_WIFI_CONNECT_FAIL){
			if(state == STATE_WIFI_CONNECT_FAIL){
				nextAction = 0;
				wifiClose();
			}
		}
		stateBuffer = state;
		Intent intent = new Intent(ACTION_CONNECTSTATE);
		intent.putExtra(EXTRA_CONNECTSTATE, state);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * An empty serial closes Bluetooth and returns ERROR_2001; otherwise the request is passed to
	 * S_OBD_Util and ERROR_0 is returned before any reply.
	 */
	public String reqBtSerialNum(String btSerial){
		String errCode = new String();
		if(btSerial != null && btSerial.length() != 0){
			S_OBD_Util.reqBtSerialNum(btSerial);
			errCode = "ERROR_0";
		}
		else{
			btClose();
			errCode = "ERROR_2001";
		}
		
		return errCode;
	}
	/**
	 * Wi-Fi counterpart; an empty serial returns ERROR_2001 without closing anything.
	 */
	public String reqWifiSerialNum(String wifiSerial){
		String errCode = new String();
		if(wifiSerial != null && wifiSerial.length() != 0){
			S_OBD_Util.reqWifiSerialNum(wifiSerial);
			errCode = "ERROR_0";
		}
		else{
			errCode = "ERROR_2001";
		}
		
		return errCode;
	}
	
	/**
	 * Sends a request over Bluetooth, only while the connect thread is alive. Tag S sends S plus
	 * data; any other tag sends K, the byte length converted by intTo4Hex, the data, then its
	 * CRC-16-CCITT converted the same way. The string is cut into SENDBUFFERSIZE pieces: a lone
	 * piece gets STX and ETX, otherwise the first gets STX, the last ETX and middle pieces are
	 * written bare, so the device sees one frame.
	 */
	public void sendBtReqMessage(String tag, String data, int nLen) {
		if(btConnectThread != null && btConnectThread.isAlive()){
			String sendBuff = null;
			ArrayList<String> sendBuffArr = new ArrayList<String>();
			if(tag.equals("S")){				//BB
				sendBuff = "S" +data;
			}
			else{								//OBD
				int crc = S_OBD_ByteUtil.Crc16_Ccitt(data.getBytes());
				String crcHex = S_OBD_ByteUtil.intTo4Hex(crc);
				String length = S_OBD_ByteUtil.intTo4Hex(data.getBytes().length);
				sendBuff = "K" +length +data +crcHex;
			}
	    	// cnt is the ceiling of length over SENDBUFFERSIZE; 450 gives 2 with remainder 50,
	    	// raised to 3.
	    	int cnt = sendBuff.length()/SENDBUFFERSIZE;
	    	int remainder = sendBuff.length()%SENDBUFFERSIZE; 
	    	if(remainder > 0){
	    		cnt++;
	    	}	    	
	    	for(int j=0; j<cnt; j++) {
	    		if(j == cnt-1){
	    			if(remainder > 0){
	    				sendBuffArr.add(sendBuff.substring(j*SENDBUFFERSIZE, j*SENDBUFFERSIZE+remainder));
	    		    	
	    			}
	    			else{
	    				sendBuffArr.add(sendBuff.substring(j*SENDBUFFERSIZE, j*SENDBUFFERSIZE+SENDBUFFERSIZE));
	    		    	
	    			}
	        	}
	        	else{
	        		sendBuffArr.add(sendBuff.substring(j*SENDBUFFERSIZE, j*SENDBUFFERSIZE+SENDBUFFERSIZE));
	        	}	  	        	
	    	}
	    	for(int i=0; i<sendBuffArr.size(); i++) {
	    		if(sendBuffArr.size() == 1){
					byte[] sendByte = new byte[sendBuffArr.get(i).getBytes().length+2];
					sendByte[0] = S_OBD_Header.STX;
					sendByte[sendByte.length-1] = S_OBD_Header.ETX;
					System.arraycopy(sendBuffArr.get(i).getBytes(), 0, sendByte, 1, sendBuffArr.get(i).getBytes().length);
					
					btConnectThread.write(sendByte);
				}
				else{
					if(i == 0){
						byte[] sendByte = new byte[sendBuffArr.get(i).getBytes().length+1];
						sendByte[0] = S_OBD_Header.STX;
						System.arraycopy(sendBuffArr.get(i).getBytes(), 0, sendByte, 1, sendBuffArr.get(i).getBytes().length);		
						btConnectThread.write(sendByte);
					}
					else if(i == sendBuffArr.size()-1){
						byte[] sendByte = new byte[sendBuffArr.get(i).getBytes().length+1];
						sendByte[sendByte.length-1] = S_OBD_Header.ETX;
						System.arraycopy(sendBuffArr.get(i).getBytes(), 0, sendByte, 0, sendBuffArr.get(i).getBytes().length);	
						btConnectThread.write(sendByte);
					}
					else{
						btConnectThread.write(sendBuffArr.get(i).getBytes());
					}
				}
			}
		}
	}
	/**
	 * Records the request in RetransBuffer before checking the connection, so a timeout resend
	 * uses it even when this send found no live socket; the data goes to S_OBD_TCP prefixed with
	 * S, along with the retransmit value.
	 */
	public void sendWiFiReqMessage(String tag, String data, int retrans) {
		RetransBuffer = new S_OBD_Retrans();
		RetransBuffer.setType("WIFI");
		RetransBuffer.setTag(tag);
		RetransBuffer.setMessage(data);
		if(wifiConnectThread != null && wifiConnectThread.isAlive()){
			S_OBD_ByteUtil.Crc16_Ccitt(data.getBytes());
			String sendBuff = "S" +data;
			S_OBD_Log.Log(TAG, "sendWiFiReqMessage", sendBuff);
			wifiConnectThread.write(sendBuff, retrans);
		}
	}
}
