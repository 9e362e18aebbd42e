/*
 * Builds request packets for an OBD device and posts each one, wrapped in an android.os.Message,
 * to a shared outgoing Handler. Packets are either plain semicolon-separated key=value strings
 * (BBSENDMESSAGE) or strings built by S_OBD_Header (SENDMESSAGE). Most requests then pass their
 * command name to AddCmd, which posts an ADDCMD message to a second Handler so a reply timeout can
 * be tracked. Both handlers must be installed through setBtHandler and setTimeOutHandler first;
 * while either is null its messages are dropped silently, and the methods still return "ERROR_0".
 * Shared static state links the calls: the supported data-id list must be stored before
 * setPickedDataItemsList can validate a selection, and that selection must exist before
 * reqDataItems or reqRepeatDataItems will send.
 */
package com.belronia.S_OBD.Util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;

/**
 * All members are static, so every caller in the process shares the same two handlers, the two
 * lists, the PIN flag and the stop flags.
 */
public class S_OBD_Util {
	/**
	 * Used as the log tag only by reqCarConfig and reqObdFirmData; setObdPinSucc passes the same
	 * text as a literal.
	 */
	private static final String TAG = "S_OBD_Util"; 
	
	/**
	 * Destination of every outgoing request message; null until setBtHandler is called, and while
	 * null each request is skipped without any error being returned.
	 */
	private static Handler mHandler = null;
	/**
	 * Destination of the ADDCMD messages built in AddCmd; while null no timeout is registered, but
	 * the requests themselves are still posted to mHandler.
	 */
	private static Handler timeOutHandler = null;
	
	/**
	 * Starts as an empty list, so the first read never throws; setSupportDataIdList replaces it by
	 * reference, and setPickedDataItemsList uses it as the list every picked item must appear in.
	 */
	private static ArrayList <String> dataIdLists = new ArrayList<String>();
	/**
	 * Stays null until setPickedDataItemsList first runs; afterwards it holds the deduplicated,
	 * validated items that reqDataItems and reqRepeatDataItems put into their packets.
	 */
	private static ArrayList <String> pickedDataItems;
	
	/**
	 * Chooses the branch in reqChangePinCode: false sends ChangePinCode, true sends ChangeObdPin.
	 */
	private static Boolean obdPinSucc = false;
	
	/**
	 * Set to true only by reqCarConfigStop and cleared at the start of reqCarConfiguration;
	 * reqCarConfigDownload leaves it unchanged.
	 */
	public static Boolean carConfigStop = false;
	/**
	 * Set to true by reqFirmwareStop and cleared at the start of both reqObdFirmInfo and
	 * reqObdFirmBegin.
	 */
	public static Boolean firmwareStop = false;
	/**
	 * Set to true by reqInsuranceStop and cleared at the start of reqInsurance.
	 */
	public static Boolean insuranceStop = false;
	/**************************************************************************/
	/**************************** Basic Method *****************************/
	/**************************************************************************/
	static final void AddCmd(String command) {
		// A null or empty name is ignored, so no timeout entry can be registered without a key;
		// each caller passes the name of the command it has just requested, e.g. "reboot" or
		// "DataValue".
		if(command == null || command.length() == 0) return;
		
		Message msg = new Message();
		// ADDCMD with the command name in obj is the timeout registration form.
		msg.what = S_OBD_ConnectUtil.ADDCMD;		//Timer Msg
		msg.obj = command;
		// Without a timeout handler the registration is lost without notice; the request already
		// posted to mHandler is not affected.
		if(timeOutHandler != null){
			timeOutHandler.sendMessage(msg);
		}
	}
	
	/**
	 * An empty or null serial returns null and sends nothing; otherwise "AB12" becomes the packet
	 * "type=login;serial=AB12" and the timeout key is "login". The "ERROR_0" result is returned
	 * whether or not a handler was set.
	 */
	static final String reqWifiSerialNum(String Serial) {
		if(Serial == null || Serial.length() == 0) return null;
		
		String packet = "type=login;serial="+Serial;
		
		Message msg = new Message();
		// BBSENDMESSAGE carries a plain semicolon-separated key=value packet, unlike the header-built
		// packets sent with SENDMESSAGE.
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("login");

		return "ERROR_0";
	}
	
	/**
	 * Sends the fixed packet "type=control;cmd=reboot" and registers the timeout key "reboot";
	 * there are no arguments to check, so the result is always "ERROR_0".
	 */
	public static final String reqReboot(){
		String packet = "type=control;cmd=reboot";
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("reboot");
		return "ERROR_0";
	}
	
	/**
	 * Same shape as reqReboot with cmd=refresh and the timeout key "refresh".
	 */
	public static final String reqRefresh(){
		String packet = "type=control;cmd=refresh";
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("refresh");
		return "ERROR_0";
	}
	
	/**
	 * Asks for the serial in the plain key=value form with type=information, and registers the
	 * timeout key "serial".
	 */
	public static final String reqSerial(){
		String packet = "type=information;cmd=serial";
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("serial");
		return "ERROR_0";
	}
	
	/**
	 * The cmd value doubles as the timeout key, so switching on registers "record_on" and
	 * switching off registers "record_off". A null Boolean throws NullPointerException when it is
	 * unboxed in the if.
	 */
	public static final String reqRecordOnOff(Boolean onOff) {
		String cmd = new String();
		
		if(onOff) cmd = "record_on";
		else cmd = "record_off";
		
		String packet = "type=control;cmd="+cmd;
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd(cmd);
		return "ERROR_0";
	}
	
	/**
	 * The mode is appended only when it is non-empty, e.g. onOff true with mode "1" gives
	 * "type=control;cmd=jpeg_on;mode=1". No result is returned.
	 */
	public static final void reqJpegOnOff(Boolean onOff, String mode) {
		String cmd = new String();
		
		if(onOff) cmd = "jpeg_on";
		else cmd = "jpeg_off";
		
		String packet = "type=control;cmd="+cmd; 
		if(mode != null && mode.length()!=0){
			packet += ";mode="+mode;
		}
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		
		// Only turning on registers a timeout, under the key "Streaming", and it is registered
		// before the packet is posted; jpeg_off is sent with no timeout.
		if(onOff) AddCmd("Streaming");
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Sends datarepeat_on or datarepeat_off without registering a timeout and without returning a
	 * result.
	 */
	public static final void reqBBDataRepeat(Boolean On) {
		String cmd = new String();
		
		if(On) cmd = "datarepeat_on";
		else cmd = "datarepeat_off";
		
		String packet = "type=control;cmd="+cmd;
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Both values are inserted into the packet exactly as given; a null argument becomes the text
	 * "null" through string concatenation. The timeout key is "auth".
	 */
	public static final void reqBBAuth(String SSID, String Password) {
		String packet = "type=auth;ssid="+SSID+";pwd="+Password;
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("auth");
	}
	
	/**
	 * The mode is appended unchecked after "cmd=change_mode;", and the timeout key is
	 * "change_mode".
	 */
	public static final void reqBBChangeMode(String Mode) {
		String packet = "type=control;cmd=change_mode;"+"mode="+Mode;
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("change_mode");
		
	}
	
	/**
	 * Builds an event_type packet that carries both the mode and a result value; unlike the req
	 * methods it registers no timeout and returns nothing.
	 */
	public static final void resBBEventMode(String Mode, String Result) {
		String packet = "type=control;cmd=event_type;"+"mode="+Mode+";result="+Result;
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Sends an ip_info packet carrying only the given result; no timeout is registered.
	 */
	public static final void resBBIpInfo(String Result) {
		String packet = "type=control;cmd=ip_info;result="+Result;
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Turns the calendar and a zone offset into the plain time packet; the date, time and zone are
	 * each built as strings before they are joined into the packet.
	 */
	public static final void reqBBSetTime(GregorianCalendar gc, int zoneHour, int zoneMin, int zoneSec) {
		String mDate = new String();
		String mTime = new String();
		String mZone = new String();
		int nYear , nMonth, nDate, nHour, nMin, nSec, nZone;
		
		// Subtracting 2000 leaves two digits only for years 2000 to 2099, since %02d pads but
		// never truncates.
		nYear = gc.get(GregorianCalendar.YEAR) - 2000;
		// GregorianCalendar.MONTH counts from 0, so adding 1 gives the usual 1 to 12.
		nMonth = gc.get(GregorianCalendar.MONTH)+1;
		nDate = gc.get(GregorianCalendar.DAY_OF_MONTH);
		nHour = gc.get(GregorianCalendar.HOUR_OF_DAY);
		nMin = gc.get(GregorianCalendar.MINUTE);
		nSec = gc.get(GregorianCalendar.SECOND);
		// The date is written day, month, year: DAY_OF_MONTH 5, MONTH field 2 and YEAR 2021 give
		// "050321"; the time is hour, minute, second, so 14:07:09 gives "140709".
		mDate = String.format("%02d",nDate)+String.format("%02d",nMonth)+String.format("%02d",nYear);
		mTime = String.format("%02d",nHour)+String.format("%02d",nMin)+String.format("%02d",nSec);
		// The offset is sent as a count of seconds and each part is added as given, e.g. 9, 30, 0
		// gives 34200, and -5, -30, 0 gives -19800.
		nZone = zoneHour*3600+zoneMin*60+zoneSec;
		mZone = String.valueOf(nZone);
		String packet = "type=control;cmd=time;date="+mDate+";time="+mTime+";zone="+mZone;
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.BBSENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		
		// Here the timeout is registered only when a handler exists, and it is registered before
		// the packet is posted.
		if(mHandler != null){
			/**
			 * TimeOut 처리부분
			 * **/
			AddCmd("time");
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**************************************************************************/
	/**************************** Connection Method ***************************/
	/**************************************************************************/
	static final void setObdPinSucc(Boolean result){
		// Logs each change before it is stored, so every PIN-state transition appears in the log.
		S_OBD_Log.Log("S_OBD_Util", "setObdPinSucc", String.valueOf(result));
		obdPinSucc = result;
	}
	
	/**
	 * Stores the handler reference; passing null turns every later request into a silent no-op.
	 */
	static final void setBtHandler(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * Stores the handler that receives ADDCMD registrations; passing null disables timeout
	 * tracking.
	 */
	static final void setTimeOutHandler(Handler handler){
		timeOutHandler = handler;
	}

	/**
	 * Sends a header-built IsSSP request and registers "IsSSP"; it takes no arguments and returns
	 * nothing.
	 */
	static final void reqIsSSP(){
		String packet = S_OBD_Header.setHeader
				("Req", "IsSSP");
		// obtainMessage(SENDMESSAGE,0,0,packet) sets what, arg1, arg2 and obj, matching the SENDMESSAGE
		// messages built elsewhere.
		if(mHandler != null)
			mHandler.obtainMessage(S_OBD_ConnectUtil.SENDMESSAGE,0,0,packet).sendToTarget();
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("IsSSP");
	}
	
	/**
	 * The PIN is passed to the header builder without the isPinCode check that reqChangePinCode
	 * applies; the timeout key is "ObdPinCheck".
	 */
	public static final void reqObdPinCode(String PinCode){

		String packet = S_OBD_Header.setHeaderWithObdPinCode
				("Req", "ObdPinCheck", PinCode);
		if(mHandler != null)
			mHandler.obtainMessage(S_OBD_ConnectUtil.SENDMESSAGE,0,0,packet).sendToTarget();
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("ObdPinCheck");
	}
	
	/**************************************************************************/
	/**************************** get DataIdList Method ***********************/
	/**************************************************************************/
	 
	static final void reqSupportDataIdList(){
		// Requests the supported data ids under the timeout key "BrowseSuppDataIds"; storing the
		// list is left to setSupportDataIdList.
		String packet = S_OBD_Header.setHeader
				("Req", "BrowseSuppDataIds");
		
		if(mHandler != null)
			mHandler.obtainMessage(S_OBD_ConnectUtil.SENDMESSAGE,0,0,packet).sendToTarget();
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("BrowseSuppDataIds");
	}
	
	/**
	 * Keeps the caller's list object rather than a copy, so later changes the caller makes to it
	 * also change what validation sees; a null makes getSupportDataIdList return null.
	 */
	static final void setSupportDataIdList(ArrayList<String> SupportDataIdList){
		dataIdLists = SupportDataIdList;
	}
	
	/**
	 * Null and empty are both reported as null, so callers cannot tell an unset list from an empty
	 * one; otherwise the live stored list is returned.
	 */
	public static final ArrayList<String> getSupportDataIdList(){
		if(dataIdLists == null || dataIdLists.size() <= 0){
			return null;
		}else{
			return dataIdLists;
		}
	}
	
	/**
	 * Clears the stored list in place; because the reference is shared, this also empties the list
	 * object that was handed to setSupportDataIdList.
	 */
	static final void removeSupportDataIdList(){
		dataIdLists.clear();
	}
	
	/**************************************************************************/
	/*********************** set PickedDataList Method ************************/
	/**************************************************************************/
	/** 	@param	pickedList	- Request DataItems 이후의 ExamineDataList **/
	/** 	@param	pickedDataItems	- ExamineDataList를 해당하는 Item을 담은 List **/
	public static final String setPickedDataItemsList(ArrayList<String> pickedList){
		// The field is reset before any check, so every error return below leaves an empty
		// selection, and a later reqDataItems then returns "ERROR_1002".
		pickedDataItems = new ArrayList<String>();
		
		/**
		 * get DataIdList에 획득된 DataIdList가 있는지 여부 확인
		 * **/
		if(dataIdLists != null && dataIdLists.size() > 0){
			/**
			 * 입력받는 PickedList가 NULL인지 체크
			 * **/
			if(pickedList == null || pickedList.size() <= 0){
				// "ERROR_1000" is returned both for an empty picked list here and for an empty
				// supported list in the else branch.
				return "ERROR_1000";
			}
			
			/** pickedDataItems의 중복을 방지하기위한 HashSet **/
			HashSet<String> hashSet = new HashSet<String>(pickedList);
			/** pickedList의 중복된 데이터를 방지한 ArrayList **/
			ArrayList<String> listBuffer = new ArrayList<String>(hashSet);
			
			/** 
			 * DataIdList의 DataItem들과 pickedList의 DataItem들 비교, 
			 * DataIdList에 없는 DataItem이 pickedList에 있을경우 
			 * pickedList의 DataItem의 유효성이 없으므로 ERROR 반환
			 **/
			int j = 0;
			// listBuffer is built from a HashSet, so duplicates are removed but the input order is
			// not kept. Each remaining item is looked up in dataIdLists by string equality.
			for(int i = 0; i < listBuffer.size(); i++){
				// j is not reinitialised in the for header; it carries over from the previous item
				// and is reset to 0 only on a match, so each item is scanned from index 0.
				for(; j < dataIdLists.size(); j++){
					if(dataIdLists.get(j).toString().equals(listBuffer.get(i).toString())){
						j = 0;
						break;
					}
					// This test comes after the equality check, so a match at the last index
					// breaks first. Example: supported [A,B,C] and picked [B,D,B] give {B,D}; B
					// matches at j=1, then D fails at j=2 and "ERROR_1001" is returned.
					if(j == dataIdLists.size()-1){
						return "ERROR_1001";
					}
				}
			}
			
			/** pickedList의 DataItem의 유효성이 있다면 **/
			pickedDataItems = listBuffer;
		}else{
			// No supported list has been stored yet, so no selection can be validated.
			return "ERROR_1000";
		}
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/****************************** Request DataItems Method ******************/
	/**************************************************************************/
	/** 	@param	repeatPeriod	- request DataItems의 ReqPeriod			  **/
	public static final String reqRepeatDataItems(int repeatPeriod){
		// The period picks one of three branches: 1 to 10 sends a repeating request for the picked
		// items, 0 sends the same command with no item list, and anything else is rejected.
		String packet;
		
		if(repeatPeriod >= 1 && repeatPeriod <= 10){
			// A period in range still needs a non-empty selection from setPickedDataItemsList;
			// otherwise "ERROR_1002" is returned and nothing is sent.
			if(pickedDataItems == null || pickedDataItems.size() == 0) return "ERROR_1002";
			
			packet = S_OBD_Header.setHeaderWithRepeat
					("Req", "DataValueRepeat", repeatPeriod, pickedDataItems);
			
			Message msg = new Message();
			msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
			msg.obj = packet;
			msg.arg1 = 0;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			
			/**
			 * TimeOut 처리부분
			 * **/
			AddCmd("DataValueRepeat");
		}
		else if(repeatPeriod == 0){
			// The 0 form passes null as the item list, needs no selection, and registers no
			// timeout.
			packet = S_OBD_Header.setHeaderWithRepeat
					("Req", "DataValueRepeat", repeatPeriod, null);
			Message msg = new Message();
			msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
			msg.obj = packet;
			msg.arg1 = 0;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
		}
		else{
			// Values such as -1 or 11 return "ERROR_1003" and nothing is sent.
			return "ERROR_1003";
		}
		
		return "ERROR_0";
	}
	
	public static final String reqDataItems(){
		String packet;
		
		// Sends one DataValue request for the current selection; without one it returns
		// "ERROR_1002". The timeout key is "DataValue".
		if(pickedDataItems == null || pickedDataItems.size() == 0) return "ERROR_1002";
		
		packet = S_OBD_Header.setHeader
				("Req", "DataValue", pickedDataItems);
			
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("DataValue");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/*********************** get PickedDataList Method ************************/
	/**************************************************************************/
	public static final ArrayList<String> getPickedDataIdList(){
		// Returns the live selection, or null when it is unset or empty; with a supported list
		// present, a failed setPickedDataItemsList leaves it empty, so this returns null.
		if(pickedDataItems != null && pickedDataItems.size() > 0){
			return pickedDataItems;
		}else{
			return null;
		}
	}
	
	/**************************************************************************/
	/****************************** Request CarConfig Method ******************/
	/**************************************************************************/
	/** 	@param	masterCode	 - OBD암호화 Library의 CarCode  				**/
	/** 	@param	carConfig	 - OBD암호화 Library의 CarConfig				**/
	
	static final void reqCarConfigStop(){
		// Only raises the flag; no packet is sent.
		carConfigStop = true;
	}
	
	public static final String reqCarConfiguration(String masterCode, String carConfig){
		String packet;
		// The flag is cleared before the argument check, so even a call rejected with null clears
		// a pending stop.
		carConfigStop = false;
		
		if(masterCode == null || masterCode.length() == 0
				|| carConfig == null || carConfig.length() == 0) return null;
		
		// The whole config is kept in the shared CARCONFIGDATA, and the header carries only
		// masterCode and its length, e.g. a 1200-character config announces 1200. The timeout key
		// is "CarConfigInfo".
		S_OBD_ConnectUtil.CARCONFIGDATA = carConfig;
		packet = S_OBD_Header.setHeaderForCarConfigInfo
				("Req", "CarConfigInfo", 
				masterCode, S_OBD_ConnectUtil.CARCONFIGDATA.length());

		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		AddCmd("CarConfigInfo");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/**************************** Download CarConfig Method *******************/
	/**************************************************************************/
	/** @param url                - 서버 주소                                 **/
	/** @param authKey            - 인증키                                    **/
	/** @param deviceNo           - 단말기 번호                               **/
	/** @param carType            - 차종 코드                                 **/
	/** @param obdComp            - OBD 제조사 코드                           **/
	public static final String reqCarConfigDownload(String url, String authKey, 
			String deviceNo, String carType, String obdComp){
		// All five values must be non-empty, or null is returned before anything is fetched or
		// sent; carConfigStop is not touched by this method.
		if(url == null || url.length() == 0
				|| authKey == null || authKey.length() == 0
		        || deviceNo == null || deviceNo.length() == 0 
				|| carType == null || carType.length()    == 0
				|| obdComp == null || obdComp.length() == 0) return null;
		
		/** With Http Method --->                                            **/
		S_OBD_ConnectUtil.CARCONFIGDATA = 
				S_OBD_HttpUtil.GetCarConfig(url, authKey, deviceNo, carType, obdComp);
		// The download result overwrites CARCONFIGDATA before it is checked, so a failed fetch
		// leaves it null or empty and returns null. On success carType fills the place that
		// masterCode has in reqCarConfiguration, and the timeout key "CarConfigInfo" is shared
		// with it.
		if(S_OBD_ConnectUtil.CARCONFIGDATA == null || 
				S_OBD_ConnectUtil.CARCONFIGDATA.length() == 0) return null;
		
		/** Request CarConfigInfo Method --->							     **/
		String packet = S_OBD_Header.setHeaderForCarConfigInfo
				("Req", "CarConfigInfo", 
				carType, S_OBD_ConnectUtil.CARCONFIGDATA.length());

		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		AddCmd("CarConfigInfo");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/**************************** Send CarConfig Method ***********************/
	/**************************************************************************/
	/**	@param	data		- 획득한 CarConfig Data Packet     				 **/
	/** @param  result 		- CarConfig Connection Result Packet    		 **/
	static final String reqCarConfig(String data, String result){
		// Data and result must both be non-empty, or null is returned; no timeout is registered
		// for this packet.
		String packet;
		
		if(data == null || data.length() == 0
				|| result == null || result.length() == 0) return null;
		
		// The checksum is CRC-16/CCITT over data.getBytes() in the platform default charset,
		// formatted by intTo4Hex; the header carries the data length, the data, this checksum and
		// the result.
		String crc = S_OBD_ByteUtil.intTo4Hex(S_OBD_ByteUtil.Crc16_Ccitt(data.getBytes()));

		packet = S_OBD_Header.setHeaderForCarConfig
				("Req", "CarConfig", data.length(), data ,crc ,result);

		S_OBD_Log.Log(TAG, "reqCarConfig", "Data Length ==>" + String.valueOf(data.length()));
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

		return "ERROR_0";
	}
	
	
	/**************************************************************************/
	/**************************** Check SerialNum Method **********************/
	/**************************************************************************/
	/****************************--WIFI/BLUETOOTH Common--**********************/
	/**@param	SerialNum - Device 고유번호											 **/
	static final String reqBtSerialNum(String SerialNum){
		// Header-built counterpart of reqWifiSerialNum: an empty serial returns null, otherwise a
		// SerialCheck request is sent under the timeout key "SerialCheck".
		String packet;
		
		if(SerialNum == null || SerialNum.length() == 0) return null;
		
		packet = S_OBD_Header.setHeaderWithSerial
				("Req", "SerialCheck", SerialNum);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("SerialCheck");

		return "ERROR_0";
	}
	
	/**************************************************************************/
	/************************** Request ObdFirmInfo Method ********************/
	/**************************************************************************/
	/** @param	path		- ObdFirm Path												**/
	public static final String reqObdFirmInfo(String path){
		String packet;
		// firmwareStop is cleared before the path check, so a call rejected with "ERROR_5000"
		// still clears a pending stop.
		firmwareStop = false;
		
		if(path == null || path.length() == 0){
			return "ERROR_5000";
		}
		
		// The path goes only into the shared FIRMWAREPATH; the ObdFirmInfo packet itself carries
		// no path. The timeout key is "ObdFirmInfo".
		S_OBD_ConnectUtil.FIRMWAREPATH = path;
		
		packet = S_OBD_Header.setHeader
				("Req", "ObdFirmInfo");
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("ObdFirmInfo");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/************************** Stop Request ObdFirm Method ********************/
	/**************************************************************************/
	/** @param	No Parameter												**/
	public static final void reqFirmwareStop(){
		// Only raises the flag; no packet is sent.
		firmwareStop = true;
	}
	
	/**************************************************************************/
	/************************** Request ObdFirmBegin Method *******************/
	/**************************************************************************/
	/** @param	size		- ObdFirm Page Count										**/
	public static final String reqObdFirmBegin(int size){
		String packet;
		// Cleared before the size check, so a page count of 0 or below returns null after having
		// cleared a pending stop.
		firmwareStop = false;
		
		if(size > 0)
		{
			packet = S_OBD_Header.setHeaderWithPageCnt
					("Req", "ObdFirmBegin", size);
			
			Message msg = new Message();
			msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
			msg.obj = packet;
			msg.arg1 = 0;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			AddCmd("ObdFirmBegin");
		}
		else
		{
			return null;
		}
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/**************************** Send ObdFirmData Method *********************/
	/**************************************************************************/
	/**	@param	data		- 획득한 ObdFirm Data Packet     				 **/
	static final String reqObdFirmData(String data){
		// Same framing as reqCarConfig without a result: non-empty data or null, a CRC-16/CCITT
		// over the default-charset bytes, and no timeout registration.
		String packet;
		
		if(data == null || data.length() == 0) return null;
		
		String crc = S_OBD_ByteUtil.intTo4Hex(S_OBD_ByteUtil.Crc16_Ccitt(data.getBytes()));

		packet = S_OBD_Header.setHeaderForObdFirm
				("Req", "ObdFirmData", data.length(), data ,crc);

		S_OBD_Log.Log(TAG, "reqCarConfig", "Data Length ==>" + String.valueOf(data.length()));
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

		return "ERROR_0";
	}
	
	/**************************************************************************/
	/**************************** Complete ObdFirm Method *********************/
	/**************************************************************************/
	static final String reqObdFirmComplete(){
		// Sends the ObdFirmComplete header with no arguments, registers no timeout and changes no
		// state.
		String packet;
		
		packet = S_OBD_Header.setHeader
				("Req", "ObdFirmComplete");

		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

		return "ERROR_0";
	}
	
	/**************************************************************************/
	/************************** Send NewTripInfoCnt Method ********************/
	/**************************************************************************/
	public static final String reqNewTripInfoCnt(){
		// Requests the NewTripInfoCnt count under the timeout key "NewTripInfoCnt".
		String packet;
		
		packet = S_OBD_Header.setHeader
				("Req", "NewTripInfoCnt");

		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("NewTripInfoCnt");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/*************************** Send NewTripInfo Method **********************/
	/**************************************************************************/
	public static final String reqNewTripInfo(){
		// The first NewTripInfo request passes null for both data and result; the timeout key is
		// "NewTripInfo".
		String packet;
		
		packet = S_OBD_Header.setHeaderWithData
				("Req", "NewTripInfo", null, null);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("NewTripInfo");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/*************************** Send NextNewTripInfo Method ******************/
	/**************************************************************************/
	/** @param data								- TripInfo String Data       						 **/
	/** @param result								- Next Packet에 대한 결과 PACKET  **/
	public static final String reqNextNewTripInfo(String data, String result){
		// Repeats the NewTripInfo command with the data and result supplied by the caller; neither
		// is checked here, and the timeout key is again "NewTripInfo".
		String packet;
		
		packet = S_OBD_Header.setHeaderWithData
				("Req", "NewTripInfo", data, result);

		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("NewTripInfo");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/************************** Send NewClipOnInfoCnt Method ******************/
	/**************************************************************************/
	public static final String reqNewClipOnInfoCnt(){
		// The command name and the timeout key are both "ClipOnInfoCnt".
		String packet;
		
		packet = S_OBD_Header.setHeader
				("Req", "ClipOnInfoCnt");

		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("ClipOnInfoCnt");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/*************************** Send ClipOnInfo Method **********************/
	/**************************************************************************/
	public static final String reqNewClipOnInfo(){
		// The first ClipOnInfo request passes null for data and result, like reqNewTripInfo.
		String packet;
		
		packet = S_OBD_Header.setHeaderWithData
				("Req", "ClipOnInfo", null, null);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("ClipOnInfo");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/*************************** Send NextClipOnInfo Method ******************/
	/**************************************************************************/
	/** @param data								- ClipOnInfo String Data       						 **/
	/** @param result								- Next Packet에 대한 결과 PACKET  **/
	public static final String reqNextNewClipOnInfo(String data, String result){
		// Follow-up ClipOnInfo request carrying the caller's data and result unchecked; the
		// timeout key stays "ClipOnInfo".
		String packet;
		
		packet = S_OBD_Header.setHeaderWithData
				("Req", "ClipOnInfo", data, result);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("ClipOnInfo");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/******************************* Change PinCode Method ********************/
	/**************************************************************************/
	/**@param 	oldPinCode - 기존 PIN코드(String)														 **/
	/**@param 	newPinCode - 변경할  PIN코드(String)														 **/
	public static final String reqChangePinCode(String oldPinCode, String newPinCode){
		// A null or empty PIN returns "ERROR_2001" before obdPinSucc is read.
		if(oldPinCode == null || oldPinCode.length() == 0 
				|| newPinCode == null || newPinCode.length() == 0){
			return "ERROR_2001";
		}
		String packet;
		
		// Both branches require isPinCode to return 0 for each PIN; a non-zero result returns
		// "ERROR_2001" and sends nothing. Only the header builder, the command name and the
		// timeout key differ.
		if(!obdPinSucc){
			if(S_OBD_String_Util.isPinCode(oldPinCode) != 0 
					|| S_OBD_String_Util.isPinCode(newPinCode) != 0){
				return "ERROR_2001";
			}
			
			packet = S_OBD_Header.setHeaderForChangePinCode
					("Req", "ChangePinCode", oldPinCode, newPinCode);
			Message msg = new Message();
			msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
			msg.obj = packet;
			msg.arg1 = 0;
			
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			AddCmd("ChangePinCode");
		}else{
			if(S_OBD_String_Util.isPinCode(oldPinCode) != 0 
					|| S_OBD_String_Util.isPinCode(newPinCode) != 0){
				return "ERROR_2001";
			}
			
			// With obdPinSucc true the ChangeObdPin header is used, and the timeout is registered
			// under "ChangeObdPin".
			packet = S_OBD_Header.setHeaderForChangeOBDPin
					("Req", "ChangeObdPin", oldPinCode, newPinCode);
			Message msg = new Message();
			msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
			msg.obj = packet;
			msg.arg1 = 0;
			
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
			
			AddCmd("ChangeObdPin");
		}
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/**************************** Change Blue Tooth Name Method ***************/
	/**************************************************************************/
	/**@param	bdName - 유저가 변경한 블루투스디바이스 이름								 **/
	public static final String reqChangeBdName(String bdName){
		// Checking the name is left to the header builder; when it returns "ERROR_2000" that code
		// is returned and no message or timeout is posted.
		String packet;

		packet = S_OBD_Header.setHeaderForChangeBDName
				("Req", "ChangeBDName", bdName);
		if("ERROR_2000".equals(packet)) return packet;
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("ChangeBDName");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/**************************** Regist Car Info Method **********************/
	/**************************************************************************/
	/**@param	ownerName - 소유주 이름														 **/
	/**@param	carNumberPlate - 차량번호															**/
	public static final String reqRegistCarInfo(String ownerName, String carNumberPlate){
		// Owner name and plate are passed unchecked to the header builder; the timeout key is
		// "registCarInfo".
		String packet;

		packet = S_OBD_Header.setHeaderForCarInfo
				("Req", "registCarInfo", ownerName, carNumberPlate);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

		AddCmd("registCarInfo");
		return "ERROR_0";
	}

	/**************************************************************************/
	/***************************** Request Obd Info Method ********************/
	/**************************************************************************/
	public static final String reqObdInfo(){
		// Requests OBDInfo with no arguments under the timeout key "OBDInfo".
		String packet;
		
		packet = S_OBD_Header.setHeader
				("Req", "OBDInfo");
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("OBDInfo");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/***************************** Request WeekInsurance Method ********************/
	/**************************************************************************/
	public static final void reqInsuranceStop(){
		// Only raises the flag; no packet is sent.
		insuranceStop = true;
	}
	
	public static final String reqInsurance(String filePath, String startDate, String endDate){
		insuranceStop = false;
		// Both dates must be non-empty to use the dated header; if either one is missing the plain
		// WeekInsurance header is sent instead.
		String packet = new String();
		if(startDate != null && startDate.length() != 0
				&& endDate != null && endDate.length() != 0){
			packet = S_OBD_Header.setHeaderWithStartDateEndDate
					("Req", "WeekInsurance", startDate, endDate);
		}else{
			packet = S_OBD_Header.setHeader
					("Req", "WeekInsurance");
		}
		
		/** filePath를 Handler로 전달하기위함 **/
		if(filePath != null && filePath.length() != 0){
			// The file path travels in obj of an INSURANCE_FILEPATH message and is sent only when
			// it is non-empty and a handler exists; it gets no timeout of its own.
			if(mHandler != null){
				Message msg = new Message();
				msg.what = S_OBD_ConnectUtil.INSURANCE_FILEPATH;
				msg.obj = filePath;
				mHandler.sendMessage(msg);
			}
		}
		
		// The file path message (INSURANCE_FILEPATH) is queued ahead of this request on the same handler, so
		// the handler processes it first.
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("WeekInsurance");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/***************************** Extract WeekInsurance Method ********************/
	/**************************************************************************/
	static final String reqExtractInsurance(String data, String result){
		// Sends WeekInsuranceExtraction with the caller's data and result unchecked and registers
		// no timeout.
		String packet;
		
		packet = S_OBD_Header.setHeaderWithData
				("Req", "WeekInsuranceExtraction", data, result);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/***************************** Request Dtcs Method ***********************/
	/**************************************************************************/
	public static final String reqDtcs(){
		// Requests DTCs with no arguments under the timeout key "DTCs".
		String packet;
		
		packet = S_OBD_Header.setHeader
				("Req", "DTCs");
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("DTCs");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/***************************** Request Dtcs Notification Status Method ****/
	/**************************************************************************/
	public static final String reqDtcNotiStatus(){
		// Requests DTCsNotiStatus under the timeout key of the same name.
		String packet;
		
		packet = S_OBD_Header.setHeader
				("Req", "DTCsNotiStatus");
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("DTCsNotiStatus");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/***************************** Request Dtcs Notification Method ***********/
	/**************************************************************************/
	public static final String reqDtcNotification(Boolean set){
		String packet;
		
		// true sends "YES" and false sends "NO"; a null Boolean throws NullPointerException on
		// unboxing. The timeout key is "DTCsNoti".
		if(set)	packet = S_OBD_Header.setHeaderWithSet
					("Req", "DTCsNoti", "YES");
		else	packet = S_OBD_Header.setHeaderWithSet
					("Req", "DTCsNoti", "NO");
				
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		AddCmd("DTCsNoti");
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/***************************** Request RTC Method *************************/
	/**************************************************************************/
	public static final String reqRTC(String data){
		String packet;
		
		// Uses the three-argument setHeaderWithData with the caller's data; empty or null data
		// returns null, and the timeout key is "SetTime".
		if(data == null || data.length() == 0) return null;
		
		packet = S_OBD_Header.setHeaderWithData
				("Req", "SetTime", data);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		AddCmd("SetTime");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/***************************** Regist CumulativeDistance Method ***********/
	/**************************************************************************/
	/**@param	registDate      - 등록일														 **/
	/**@param	cumulativeDistance - 누적 운행거리															**/
	public static final String reqRegistCumulativeDistance(String registDate, String cumulativeDistance){
		String packet;

		// Date and distance are passed unchecked to the header builder; the timeout key is
		// "RegistCumulativeDistance".
		packet = S_OBD_Header.setHeaderForCumulativeDistance
				("Req", "RegistCumulativeDistance", registDate, cumulativeDistance);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

		AddCmd("RegistCumulativeDistance");
		return "ERROR_0";
	}
	
	public static final String reqCumulativeDistance(){
		String packet;
		
		// Reads the distance back with a plain CumulativeDistance header and the timeout key of
		// the same name.
		packet = S_OBD_Header.setHeader
				("Req", "CumulativeDistance");
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		AddCmd("CumulativeDistance");
		
		return "ERROR_0";
	}
	/**************************************************************************/
	/***************************** Regist WeekInsurance Method ****************/
	/**************************************************************************/
	/**@param	registDate      - 카보험 등록일														 **/
	/**@param	week - 카보험 등록주															**/
	/**@param	violationCount - 카보험 위반 횟수 															**/
	public static final String reqRegistWeekInsurance(String registDate, String week, String violationCount){
		String packet;

		// All three values go unchecked into the RegistInsuranceInfo header and its timeout key.
		packet = S_OBD_Header.setHeaderForRegistWeekInsurance
				("Req", "RegistInsuranceInfo", registDate, week, violationCount);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}

		AddCmd("RegistInsuranceInfo");
		return "ERROR_0";
	}
	
	public static final String reqWeekInsurance(){
		String packet;
		
		// Sends InsuranceInfo, a different command from the WeekInsurance request built by
		// reqInsurance.
		packet = S_OBD_Header.setHeader
				("Req", "InsuranceInfo");
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		AddCmd("InsuranceInfo");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/*********************** Set Obd Config Method ***************************/
	/**************************************************************************/
	public static final String reqSetObdConfig(String config, String value){
		// tempValue is replaced by the mapped level for "Volume" and by the raw value for any
		// other config.
		String tempValue = new String();
		/** Volume일 경우, 1 ~ 9의 Level 값을 
		 *  장치에 전달할 값으로 변환 **/
		if(config.equals("Volume")){
			// A non-numeric value throws NumberFormatException here, before anything is sent.
			int volumeLevel = Integer.valueOf(value);
			// Levels 1 to 9 map to the strings listed, e.g. level 5 sends "18" and level 9 sends
			// "4"; any other level leaves tempValue empty and it is sent as is.
			switch (volumeLevel) {
				case 1:	 tempValue = "32";		break;
				case 2:	 tempValue = "24";		break;
				case 3:	 tempValue = "22";		break;
				case 4:	 tempValue = "20";		break;
				case 5:	 tempValue = "18";		break;
				case 6:	 tempValue = "16";		break;
				case 7:	 tempValue = "8";		break;
				case 8:	 tempValue = "6";		break;
				case 9:	 tempValue = "4";		break;
				default:
					break;
			}
		}else{
			tempValue = value;
		}
		
		String packet = S_OBD_Header.setObdConfigSet
				("Req", "Set", config, tempValue);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		// The timeout key is the generic "Set", so concurrent Set requests for different configs
		// share one key.
		AddCmd("Set");
		
		return "ERROR_0";
	}
	
	public static final String reqGetObdConfig(String config){
		
		// Sends a Get for the named config under the generic timeout key "Get".
		String packet = S_OBD_Header.setObdConfigGet
				("Req", "Get", config);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		AddCmd("Get");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/************************** Send PeriodTripInfoCnt Method *****************/
	/**************************************************************************/
	/**	@param 		startDate - Date Format의 startDate									 **/
	/**	@param 		endDate - Date Format의 endDate										 **/
	public static final String reqPeriodTripInfoCnt(String startDate,String endDate){
		String packet = new String();
		
		// Both dates must be non-empty for the dated header; otherwise the plain PeriodTripInfoCnt
		// header is sent.
		if(startDate != null && startDate.length() != 0
				&& endDate != null && endDate.length() != 0){
			packet = S_OBD_Header.setHeaderForPeriodTripInfo
					("Req", "PeriodTripInfoCnt", startDate, endDate);
		}else{
			packet = S_OBD_Header.setHeader
					("Req", "PeriodTripInfoCnt");
		}

		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("NewTripInfo");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/*************************** Send PeriodTripInfo Method *******************/
	/**************************************************************************/
	public static final String reqNewPeriodTripInfo(){
		// The first PeriodTripInfo request passes null data and result; its timeout key is also
		// "NewTripInfo".
		String packet = S_OBD_Header.setHeaderWithData
				("Req", "PeriodTripInfo", null, null);
		
		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("NewTripInfo");
		
		return "ERROR_0";
	}
	
	/**************************************************************************/
	/*************************** Send NextPeriodTripInfo Method ******************/
	/**************************************************************************/
	/** @param data								- PeriodTripInfo String Data       						 **/
	/** @param result								- Next Packet에 대한 결과 PACKET  **/
	public static final String reqNextPeriodTripInfo(String data, String result){
		String packet;
		
		// Follow-up PeriodTripInfo request carrying the caller's data and result unchecked, again
		// under the timeout key "NewTripInfo".
		packet = S_OBD_Header.setHeaderWithData
				("Req", "PeriodTripInfo", data, result);

		Message msg = new Message();
		msg.what = S_OBD_ConnectUtil.SENDMESSAGE;
		msg.obj = packet;
		msg.arg1 = 0;
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		/**
		 * TimeOut 처리부분
		 * **/
		AddCmd("NewTripInfo");
		
		return "ERROR_0";
	}
}
