/*
 * Builds and parses the JSON text messages of a request/response protocol. Every builder puts a
 * #Type and a #Cmd string into a HashMap, adds fields for its command, and returns
 * JSONObject.toString(). Most builders return null when a required argument is null or empty, and
 * two return an ERROR_ text when a value is too long. Most readers wrap the received packet in
 * square brackets, parse it as a JSONArray, keep the last object, and copy selected fields out;
 * failures become null, false or 0. getDatas reads the picked data-id list held by S_OBD_Util, so
 * that list must be set before readings arrive.
 */
package com.belronia.S_OBD.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static. The builders and readers have no access modifier, so only classes in
 * this package can call them, and the class keeps no mutable state.
 */
public class S_OBD_Header {

    /**
     * Log tag used when getBrowseSuppDataIds reports a caught exception; getHeader and
     * getClipOnInfo log under their own literal tags instead.
     */
    private static final String TAG = "S_OBD_Header";

    /**
     * Values meant for the #Type field. getBrowseSuppDataIds accepts a packet only when its #Type
     * equals TYPE_RESPONSE exactly, case included.
     */
    public static final String TYPE_REQUEST = "Req";
    public static final String TYPE_RESPONSE = "Res";
    public static final String TYPE_NOTIFICATION = "Noti";

    /**
     * Values passed as the cmd argument and written under #Cmd. The one comparison here, in
     * getBrowseSuppDataIds, uses equals, so spelling and case must match exactly
     * (CMD_REGISTCARINFO starts with a lower-case letter).
     */
    public static final String CMD_GET = "Get";
    public static final String CMD_SETTIME = "SetTime";
    public static final String CMD_BROWSESUPPDATAID = "BrowseSuppDataIds";
    public static final String CMD_DATAVALUE = "DataValue";
    public static final String CMD_CLIPONINFO = "ClipOnInfo";
    public static final String CMD_CLIPONINFOCNT = "ClipOnInfoCnt";
    public static final String CMD_SET = "Set";
    public static final String CMD_OBDINFO = "OBDInfo";
    public static final String CMD_DTCS = "DTCs";
    public static final String CMD_CHANGEPINCODE = "ChangePinCode";
    public static final String CMD_CHANGEBDNAME = "ChangeBDName";
    public static final String CMD_CUMULATIVEDISTANCE = "CumulativeDistance";
    public static final String CMD_REGISTCUMULATIVEDISTANCE = "RegistCumulativeDistance";
    public static final String CMD_REGISTCARINFO = "registCarInfo";
    public static final String CMD_INSURANCEINFO = "InsuranceInfo";
    public static final String CMD_CARCONFIGINFO = "CarConfigInfo";
    public static final String CMD_REGISTINSURANCEINFO = "RegistInsuranceInfo";
    public static final String CMD_NEXTCLIPONINFO = "NextClipOnInfo";
    public static final String CMD_NEXTTRIPINFO = "NextTripInfo";
    public static final String CMD_DATAVALUEREPEAT = "DataValueRepeat";
    public static final String CMD_PERIODTRIPINFO = "PeriodTripInfo";
    public static final String CMD_PERIODTRIPINFOCNT = "PeriodTripInfoCnt";
    public static final String CMD_NEWTRIPINFO = "NewTripInfo";
    public static final String CMD_NEWTRIPINFOCNT = "NewTripInfoCnt";
    public static final String CMD_CARCONFIGRESULT = "CarConfigResult";
    public static final String CMD_CARCONFIG = "CarConfig";
    public static final String CMD_DTCSNOTI = "DTCsNoti";
    public static final String CMD_DTCNOTISTATUS = "DTCsNotiStatus";
    public static final String CMD_OBDPINCHECK = "ObdPinCheck";
    public static final String CMD_WEEKINSURANCE = "WeekInsurance";
    public static final String CMD_WEEKINSURANCEEXTRACTION = "WeekInsuranceExtraction";
    public static final String CMD_SERIALCHECK = "SerialCheck";
    public static final String CMD_ISSSP = "IsSSP";
    public static final String CMD_OBDFIRMINFO = "ObdFirmInfo";

    public static final String CMD_OBDFIRMBEGIN = "ObdFirmBegin";
    public static final String CMD_OBDFIRMDATA = "ObdFirmData";
    public static final String CMD_OBDFIRMCOMPLETE = "ObdFirmComplete";

    public static final String CMD_CHANGEOBDPIN = "ChangeObdPin";

    /* Blackbox Command */
    public static final String BB_CMD_DATAREPEAT_ON = "datarepeat_on";
    public static final String BB_CMD_DATAREPEAT_OFF = "datarepeat_off";
    public static final String BB_CMD_SERIAL = "serial";
    public static final String BB_CMD_TIME = "time";
    public static final String BB_CMD_IP_INFO = "ip_info";
    public static final String BB_CMD_RECORD_ON = "record_on";
    public static final String BB_CMD_RECORD_OFF = "record_off";
    public static final String BB_CMD_EVENT_TYPE = "event_type";
    public static final String BB_CMD_REBOOT = "reboot";
    public static final String BB_CMD_REFRESH = "refresh";
    public static final String BB_CMD_JPEGON = "jpeg_on";
    public static final String BB_CMD_JPEGOFF = "jpeg_off";
    public static final String BB_CMD_CHANGE_MODE = "change_mode";

    /* Blackbox result */
    public static final String BB_RESULT_ACK = "ack";
    public static final String BB_RESULT_NACK = "nack";

    public static final int PACKET_LENGTH = 778;
    public static final int STX_LENGTH = 1;
    public static final int LENGTH_LENGTH = 4;
    public static final int TAG_LENGTH = 1;
    public static final int DATA_LENGTH = 505;
    public static final int CRC_LENGTH = 4;
    public static final int ETX_LENGTH = 1;

    /**
     * STX and ETX are the ASCII start-of-text and end-of-text control bytes.
     */
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    /**
     * Every builder writes both of these keys, and getHeader needs both to be present, or it
     * returns null.
     */
    public static final String KEY_CMD = "#Cmd";
    public static final String KEY_TYPE = "#Type";
    public static final String KEY_DATA = "Data";
    public static final String KEY_SSP = "SSP";
    public static final String KEY_INDEX = "Index";
    public static final String KEY_CNT = "Cnt";
    public static final String KEY_DTCS = "DTCs";
    public static final String KEY_SET = "Set";
    public static final String KEY_BT = "BT";
    public static final String KEY_INSURANCEENDDATE = "InsuranceEndDate";
    public static final String KEY_INSURANCESTARTDATE = "InsuranceStartDate";
    public static final String KEY_FUELECO = "FuelEco";
    public static final String KEY_CARBON = "Carbon";
    public static final String KEY_VOLUME = "Volume";
    public static final String KEY_OLDPINCODE = "OldPinCode";
    public static final String KEY_OLDOBDPINCODE = "OldObdPinCode";
    public static final String KEY_PINCODE = "PinCode";
    public static final String KEY_OBDPINCODE = "ObdPinCode";
    public static final String KEY_DISTANCE = "Distance";
    public static final String KEY_REGISTDATE = "RegistDate";
    public static final String KEY_DATASIZE = "DataSize";
    public static final String KEY_CONFIGRESULT = "ConfigResult";
    public static final String KEY_DATE = "Date";
    public static final String KEY_DATAIDS = "DataIds";
    public static final String KEY_DATAITEMS = "DataItems";
    public static final String KEY_PAGECNT = "PageCnt";
    public static final String KEY_SERIAL = "Serial";
    public static final String KEY_REPEATPERIOD = "RepeatPeriod";
    public static final String KEY_STARTDATE = "StartDate";
    public static final String KEY_ENDDATE = "EndDate";
    public static final String KEY_BDNAME = "BDName";
    public static final String KEY_VIOLATIONCNT = "ViolationCnt";
    public static final String KEY_WEEK = "Week";
    /**
     * Crc, DataSize and Data travel as strings; builders turn an int dataSize into decimal text
     * with String.valueOf before putting it.
     */
    public static final String KEY_CRC = "Crc";
    public static final String KEY_CLIPONINFOCNT = "ClipOnInfoCnt";
    public static final String KEY_TRIPINFOCNT = "TripInfoCnt";
    public static final String KEY_MASTERCODE = "MasterCode";
    public static final String KEY_TOTALSIZE = "TotalSize";
    public static final String KEY_RESULT = "Result";

    public static final String KT_TAG = "K";
    public static final String BB_TAG = "S";

    /**
     * BB_KEY_MANUAL_MODE and BB_KEY_AP_MODE are both "1", and BB_KEY_EVENT_MODE and
     * BB_KEY_WIFI_MODE are both "0". The value alone does not tell which setting it belongs to;
     * the key it is sent with does.
     */
    public static final String BB_KEY_EVENT_MODE = "0";
    public static final String BB_KEY_MANUAL_MODE = "1";
    public static final String BB_KEY_AP_MODE = "1";
    public static final String BB_KEY_WIFI_MODE = "0";
    public static final String BB_KEY_STREAM_FRONT = "0";
    public static final String BB_KEY_STREAM_REAR = "1";

    /* Blackbox Key */
    public static final String BB_KEY_SERIAL = "serial";
    public static final String BB_KEY_SERIALNUM = "serialnum";
    public static final String BB_KEY_SSID = "ssid";
    public static final String BB_KEY_ZONE = "zone";
    public static final String BB_KEY_IP = "ip";
    public static final String BB_KEY_PASSWORD = "pwd";
    public static final String BB_KEY_TIME = "time";
    public static final String BB_KEY_DATE = "date";
    public static final String BB_KEY_RESULT = "result";
    public static final String BB_KEY_TYPE = "type";
    public static final String BB_KEY_CMD = "cmd";
    public static final String BB_KEY_MODE = "mode";

    public static final String BB_TYPE_LOGIN = "login";
    public static final String BB_TYPE_AUTH = "auth";
    public static final String BB_TYPE_INFORMATION = "information";
    public static final String BB_TYPE_CONTROL = "control";

    public static final String BB_STREAMING = "Streaming";

    /**
     * Produces an object holding only #Type and #Cmd. Unlike most builders below, it checks
     * neither argument.
     */
    static final String setHeader(String type, String cmd) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        Map<String, Object> sendHeader = new HashMap<String, Object>();

        sendHeader.put(KEY_TYPE, type);
        sendHeader.put(KEY_CMD, cmd);

        jsonObject = new JSONObject(sendHeader);
        jsonPacket = jsonObject.toString();
        return jsonPacket;
    }

    /**
     * Joins dataItems with commas and sends the result under DataItems; for example
     * ["rpm","speed"] becomes "rpm,speed". An empty list leaves the joined string empty, so the
     * method returns null. A null list throws NullPointerException from size(), which is not
     * caught here.
     */
    static final String setHeader(String type, String cmd, ArrayList<String> dataItems) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        String dataItem = new String();
        for (int i = 0; i < dataItems.size(); i++) {
            if (i == 0) {
                dataItem = dataItems.get(i).toString();
            } else {
                dataItem = dataItem + "," + dataItems.get(i).toString();
            }
        }

        if (dataItem != null && dataItem.length() != 0) {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_DATAITEMS, dataItem);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * Adds a Result field to the two-key header. None of the three arguments is checked.
     */
    static final String setHeader(String type, String cmd, String result) {
        JSONObject jsonObject = null;
        String jsonPacket = null;

        Map<String, Object> sendHeader = new HashMap<String, Object>();
        sendHeader.put(KEY_TYPE, type);
        sendHeader.put(KEY_CMD, cmd);
        sendHeader.put(KEY_RESULT, result);
        jsonObject = new JSONObject(sendHeader);
        jsonPacket = jsonObject.toString();
        return jsonPacket;
    }

    /**
     * The pin must be 4 to 6 characters long. "1234" and "123456" pass, while "123" or "1234567"
     * make the method return null, as does a null or empty type or cmd. Only the length is
     * checked, not which characters the pin holds.
     */
    static final String setHeaderWithObdPinCode(String type, String cmd, String obdPinCode) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        // The empty branch leaves jsonPacket null, and that null is what callers get for rejected
        // input.
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || obdPinCode == null || obdPinCode.length() == 0 || obdPinCode.length() < 4
                || obdPinCode.length() > 6) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_OBDPINCODE, obdPinCode);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * Requires type, cmd and serial to be non-empty; otherwise it returns null. The serial is sent
     * unchanged under Serial.
     */
    static final String setHeaderWithSerial(String type, String cmd, String serial) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || serial == null || serial.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_SERIAL, serial);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * pageCnt must be at least 1 and goes out as decimal text, so 3 becomes "3" under PageCnt.
     * Zero or a negative count returns null.
     */
    static final String setHeaderWithPageCnt(String type, String cmd, int pageCnt) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0 || pageCnt <= 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_PAGECNT, String.valueOf(pageCnt));
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * All five values must be present and dataSize must be positive, or the result is null.
     * dataSize is sent as text, while data and crc pass through unchanged, so the caller prepares
     * their content.
     */
    static final String setHeaderForObdFirm(String type, String cmd, int dataSize, String data, String crc) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || dataSize <= 0 || data == null || data.length() == 0
                || crc == null || crc.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_DATASIZE, String.valueOf(dataSize));
            sendHeader.put(KEY_DATA, data);
            sendHeader.put(KEY_CRC, crc);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * Nothing is checked: set goes under Set exactly as given. getDtcNotiStatus reads the same key
     * and treats only "YES" as true.
     */
    static final String setHeaderWithSet(String type, String cmd, String set) {
        JSONObject jsonObject = null;
        String jsonPacket = null;

        Map<String, Object> sendHeader = new HashMap<String, Object>();
        sendHeader.put(KEY_TYPE, type);
        sendHeader.put(KEY_CMD, cmd);
        sendHeader.put(KEY_SET, set);
        jsonObject = new JSONObject(sendHeader);
        jsonPacket = jsonObject.toString();
        return jsonPacket;
    }

    /**
     * Works in two modes. With repeatPeriod 0 it sends RepeatPeriod 0 and never reads dataItems,
     * so a null list is fine there. Any other period, negative included, needs a non-empty list,
     * joined with commas as in setHeader. RepeatPeriod is stored as an Integer, not as text like
     * PageCnt.
     */
    static final String setHeaderWithRepeat(String type, String cmd, int repeatPeriod, ArrayList<String> dataItems) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (repeatPeriod == 0) {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_REPEATPERIOD, repeatPeriod);
            sendHeader.put(KEY_DATAITEMS, null);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        } else {
            String dataItem = new String();
            for (int i = 0; i < dataItems.size(); i++) {
                if (i == 0) {
                    dataItem = dataItems.get(i).toString();
                } else {
                    dataItem = dataItem + "," + dataItems.get(i).toString();
                }
            }

            // An empty list joins to an empty string, and that leaves jsonPacket null.
            if (dataItem == null || dataItem.length() == 0) {

            } else {
                Map<String, Object> sendHeader = new HashMap<String, Object>();
                sendHeader.put(KEY_TYPE, type);
                sendHeader.put(KEY_CMD, cmd);
                sendHeader.put(KEY_REPEATPERIOD, repeatPeriod);
                sendHeader.put(KEY_DATAITEMS, dataItem);
                jsonObject = new JSONObject(sendHeader);
                jsonPacket = jsonObject.toString();
            }
        }
        return jsonPacket;
    }

    /**
     * Only type and cmd are required. A null or empty data or result is replaced by the
     * four-letter text "null", so both keys are always present. For example, data null and result
     * "OK" give Data "null" and Result "OK".
     */
    static final String setHeaderWithData(String type, String cmd, String data, String result) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            if (data == null || data.length() == 0) {
                sendHeader.put(KEY_DATA, "null");
            } else {
                sendHeader.put(KEY_DATA, data);
            }
            if (result == null || result.length() == 0) {
                sendHeader.put(KEY_RESULT, "null");
            } else {
                sendHeader.put(KEY_RESULT, result);
            }

            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * Although it shares its name with the four-argument overload, this one stores its third
     * argument under Date, not Data, and does not check it.
     */
    static final String setHeaderWithData(String type, String cmd, String date) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_DATE, date);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * The dates go under InsuranceStartDate and InsuranceEndDate. Only null and empty are
     * rejected; their format and order are not checked.
     */
    static final String setHeaderWithStartDateEndDate(String type, String cmd, String startDate, String endDate) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || startDate == null || startDate.length() == 0 || endDate == null || endDate.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_INSURANCESTARTDATE, startDate);
            sendHeader.put(KEY_INSURANCEENDDATE, endDate);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * Same checks as setHeaderWithStartDateEndDate, but the dates go under the plain StartDate and
     * EndDate keys.
     */
    static final String setHeaderForPeriodTripInfo(String type, String cmd, String startDate, String endDate) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || startDate == null || startDate.length() == 0 || endDate == null || endDate.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_STARTDATE, startDate);
            sendHeader.put(KEY_ENDDATE, endDate);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * A null or empty argument returns null. A name of 17 or more characters returns the plain
     * text ERROR_2000 instead of JSON, so the caller must test for it before sending. Exactly 16
     * characters are still accepted.
     */
    static final String setHeaderForChangeBDName(String type, String cmd, String bdName) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || bdName == null || bdName.length() == 0) {
        } else {
            if (bdName.length() > 16) {
                jsonPacket = "ERROR_2000";
            } else {
                Map<String, Object> sendHeader = new HashMap<String, Object>();
                sendHeader.put(KEY_TYPE, type);
                sendHeader.put(KEY_CMD, cmd);
                sendHeader.put(KEY_BDNAME, bdName);
                jsonObject = new JSONObject(sendHeader);
                jsonPacket = jsonObject.toString();
            }
        }
        return jsonPacket;
    }

    /**
     * Only the new pinCode is limited: more than 6 characters returns the text ERROR_2001. There
     * is no lower bound, and oldPinCode may be any non-empty length, unlike
     * setHeaderWithObdPinCode, which needs 4 to 6.
     */
    static final String setHeaderForChangePinCode(String type, String cmd, String oldPinCode, String pinCode) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || oldPinCode == null || oldPinCode.length() == 0 || pinCode == null || pinCode.length() == 0) {

        } else {
            if (pinCode.length() > 6) {
                jsonPacket = "ERROR_2001";
            } else {
                Map<String, Object> sendHeader = new HashMap<String, Object>();
                sendHeader.put(KEY_TYPE, type);
                sendHeader.put(KEY_CMD, cmd);
                sendHeader.put(KEY_OLDPINCODE, oldPinCode);
                sendHeader.put(KEY_PINCODE, pinCode);
                jsonObject = new JSONObject(sendHeader);
                jsonPacket = jsonObject.toString();
            }
        }
        return jsonPacket;
    }

    /**
     * Same rules and the same ERROR_2001 text as setHeaderForChangePinCode, but the codes go under
     * OldObdPinCode and ObdPinCode.
     */
    static final String setHeaderForChangeOBDPin(String type, String cmd, String oldPinCode, String pinCode) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || oldPinCode == null || oldPinCode.length() == 0 || pinCode == null || pinCode.length() == 0) {

        } else {
            if (pinCode.length() > 6) {
                jsonPacket = "ERROR_2001";
            } else {
                Map<String, Object> sendHeader = new HashMap<String, Object>();
                sendHeader.put(KEY_TYPE, type);
                sendHeader.put(KEY_CMD, cmd);
                sendHeader.put(KEY_OLDOBDPINCODE, oldPinCode);
                sendHeader.put(KEY_OBDPINCODE, pinCode);
                jsonObject = new JSONObject(sendHeader);
                jsonPacket = jsonObject.toString();
            }
        }
        return jsonPacket;
    }

    /**
     * masterCode must be non-empty and totalSize positive. totalSize is sent as decimal text under
     * TotalSize.
     */
    static final String setHeaderForCarConfigInfo(String type, String cmd, String masterCode, int totalSize) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || masterCode == null || masterCode.length() == 0 || totalSize <= 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_MASTERCODE, masterCode);
            sendHeader.put(KEY_TOTALSIZE, String.valueOf(totalSize));
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * cumulativeDistance is already a String and goes under Distance. getCumulativeDistance reads
     * Distance and RegistDate back out of a packet.
     */
    static final String setHeaderForCumulativeDistance(String type, String cmd, String registDate, String cumulativeDistance) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || registDate == null || registDate.length() == 0 || cumulativeDistance == null || cumulativeDistance.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_REGISTDATE, registDate);
            sendHeader.put(KEY_DISTANCE, cumulativeDistance);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * All three strings must be non-empty. getInsuranceInfo reads the same RegistDate, Week and
     * ViolationCnt keys.
     */
    static final String setHeaderForRegistWeekInsurance(String type, String cmd, String registDate, String week, String violationCnt) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || registDate == null || registDate.length() == 0 || week == null || week.length() == 0
                || violationCnt == null || violationCnt.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_REGISTDATE, registDate);
            sendHeader.put(KEY_WEEK, week);
            sendHeader.put(KEY_VIOLATIONCNT, violationCnt);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * Same checks and fields as setHeaderForObdFirm, plus a required non-empty Result.
     */
    static final String setHeaderForCarConfig(String type, String cmd, int dataSize, String data, String crc, String result) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || dataSize <= 0 || data == null || data.length() == 0 || crc == null || crc.length() == 0
                || result == null || result.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_DATASIZE, String.valueOf(dataSize));
            sendHeader.put(KEY_DATA, data);
            sendHeader.put(KEY_CRC, crc);
            sendHeader.put(KEY_RESULT, result);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * Only ownerName and carNumberPlate are checked; type and cmd are not. The two are joined by a
     * single comma into Data, so "A" and "B" give "A,B".
     */
    static final String setHeaderForCarInfo(String type, String cmd, String ownerName, String carNumberPlate) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (ownerName == null || ownerName.length() == 0
                || carNumberPlate == null || carNumberPlate.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            // Commas already inside either value stay in the joined text unchanged.
            String data = ownerName + "," + carNumberPlate;
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_DATA, data);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * config becomes the JSON key itself and value its value. For example, config "Volume" with
     * value "4" adds a "Volume":"4" pair beside #Type and #Cmd. Because it is put last, a config
     * named "#Type" or "#Cmd" would replace that field.
     */
    static final String setObdConfigSet(String type, String cmd, String config, String value) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || config == null || config.length() == 0 || value == null || value.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(config, value);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    /**
     * The setting name is sent as the Data value. getObdConfigGet parses a packet carrying a
     * Volume or BT key.
     */
    static final String setObdConfigGet(String type, String cmd, String config) {
        JSONObject jsonObject = null;
        String jsonPacket = null;
        if (type == null || type.length() == 0 || cmd == null || cmd.length() == 0
                || config == null || config.length() == 0) {

        } else {
            Map<String, Object> sendHeader = new HashMap<String, Object>();
            sendHeader.put(KEY_TYPE, type);
            sendHeader.put(KEY_CMD, cmd);
            sendHeader.put(KEY_DATA, config);
            jsonObject = new JSONObject(sendHeader);
            jsonPacket = jsonObject.toString();
        }
        return jsonPacket;
    }

    // 받은 패킷에서 헤더 JSONObject의 Type과 Cmd를 얻음
    static final HashMap<String, Object> getHeader(String packet) {
        // Also copies RepeatPeriod and Result, putting "None" when either is absent, so callers
        // can read all four keys without null checks. A missing #Type or #Cmd, or text that does
        // not parse, is logged and makes the whole result null.
        HashMap<String, Object> receiveHeader;

        try {
            receiveHeader = new HashMap<String, Object>();
            // Wrapping the text in brackets lets one object, or several comma-separated objects,
            // parse as an array. The loop keeps only the last one, so "{A},{B}" yields B. Empty
            // text gives an empty array, the new empty object stays, and the #Type lookup throws.
            // The readers below repeat this pattern.
            JSONArray jsonArray = new JSONArray("[" + packet + "]");
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }

            if (jsonObject.has(KEY_REPEATPERIOD)) {
                receiveHeader.put(KEY_REPEATPERIOD, jsonObject.getString(KEY_REPEATPERIOD).toString());
            } else {
                receiveHeader.put(KEY_REPEATPERIOD, "None");
            }
            if(jsonObject.has(KEY_RESULT)) {
                receiveHeader.put(KEY_RESULT, jsonObject.getString(KEY_RESULT).toString());
            } else {
                receiveHeader.put(KEY_RESULT, "None");
            }
            receiveHeader.put(KEY_TYPE, jsonObject.getString(KEY_TYPE).toString());
            receiveHeader.put(KEY_CMD, jsonObject.getString(KEY_CMD).toString());

        } catch (Exception e) {
            S_OBD_Log.Log("TEST","Exception",e.getMessage());
            receiveHeader = null;
        }
        return receiveHeader;
    }

    // 받은 패킷이 SSP SDK용 프로토콜인지 검증
    static final Boolean getIsSSP(String packet) {
        // Returns one of three results: TRUE when SSP is exactly "YES", FALSE for any other string
        // such as "yes", and null when the packet does not parse or has no SSP key.
        JSONArray jsonArray;
        JSONObject jsonObject;
        Boolean ssp = null;

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }

            if (jsonObject.getString(KEY_SSP).equals("YES")) {
                ssp = true;
            } else {
                ssp = false;
            }

        } catch (Exception e) {
            ssp = null;
        }
        return ssp;
    }

    /**
     * Accepts only a reply whose #Type is Res and whose #Cmd is BrowseSuppDataIds, then splits
     * DataIds at commas. For example, "rpm,speed,fuelInst" gives three entries in that order. Any
     * other type or command, a missing DataIds key, or a parse error gives null.
     */
    static final ArrayList<String> getBrowseSuppDataIds(String packet) {
        JSONArray jsonArray;
        String[] dataIds;
        ArrayList<String> dataIdList;
        JSONObject jsonObject;

        try {
            dataIdList = new ArrayList<String>();
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }

            // Both tests use getString, so a packet without #Type or #Cmd throws here and is
            // caught, giving null.
            if (jsonObject.getString(KEY_TYPE).equals(S_OBD_Header.TYPE_RESPONSE) && jsonObject.getString(KEY_CMD).equals(S_OBD_Header.CMD_BROWSESUPPDATAID)) {
                if(jsonObject.has(KEY_DATAIDS)) {
                    // String.split drops trailing empty strings. "a,b," gives two items, a value
                    // made only of commas gives zero and reaches the null branch, and an empty
                    // value gives one empty item.
                    dataIds = jsonObject.getString(KEY_DATAIDS).split(",");
                    if(dataIds.length > 0) {
                        Collections.addAll(dataIdList, dataIds);
                    } else {
                        return null;
                    }
                }  else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            S_OBD_Log.Log(TAG, "getBrowseSuppDataIds", e.getMessage());
            dataIdList = null;
        }
        return dataIdList;
    }

    /**
     * Copies only the data ids picked through S_OBD_Util, so that list must be filled before
     * readings are parsed. A null or empty picked list gives null. An id missing from the reading
     * is skipped, so the map can hold fewer entries than were picked.
     */
    static final HashMap<String, Object> getDatas(String packet) {
        JSONArray jsonArray;
        JSONArray jsonDatasArray;

        JSONObject jsonDatasObject;
        JSONObject jsonObject;

        HashMap<String, Object> dataItems = new HashMap<String, Object>();
        ArrayList<String> pickedDataIds = S_OBD_Util.getPickedDataIdList();

        if (pickedDataIds != null) {
            int dataIdsSize = pickedDataIds.size();
            try {
                if (dataIdsSize == 0) {
                    dataItems = null;
                } else {
                    jsonArray = new JSONArray("[" + packet + "]");
                    jsonObject = new JSONObject();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                    }
                    // The Data value is parsed again as a JSONArray, and as with the outer packet
                    // only its last object is used.
                    jsonDatasArray = new JSONArray(jsonObject.getString(KEY_DATA));
                    jsonDatasObject = new JSONObject();
                    for (int i = 0; i < jsonDatasArray.length(); i++) {
                        jsonDatasObject = jsonDatasArray.getJSONObject(i);
                    }

                    for (int i = 0; i < pickedDataIds.size(); i++) {
                        String key = pickedDataIds.get(i).toString();

                        // instantaneous fuel value is scaled by 10
                        if (key.equals("fuelInst")) {
                            // fuelInst is read with getString even when absent, so a picked
                            // fuelInst missing from the reading, or holding a non-number, throws
                            // and nulls the whole map. Example: "1.5" is stored as "15.0".
                            double buffer = Double.valueOf(jsonDatasObject.getString(key));
                            dataItems.put(key, String.valueOf(buffer*10));
                        } else {
                            if (jsonDatasObject.has(key)) {
                                dataItems.put(key, jsonDatasObject.getString(key));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                dataItems = null;
            }
        } else {
            dataItems = null;
        }
        return dataItems;
    }

    /**
     * Returns the Cnt value as text, or null on any failure. #Type and #Cmd are not checked.
     */
    static final String getInfoCnt(String packet) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        String cnt = null;

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }
            cnt = jsonObject.getString(KEY_CNT);
        } catch (Exception e) {
            cnt = null;
        }
        return cnt;
    }

    /**
     * All nineteen fields are required. If any is missing, getString throws and the result is null
     * rather than a partial map. Values stay as strings under their own names.
     */
    static final HashMap<String, Object> getTripInfo(String packet) {
        JSONArray jsonArray, jsonDatasArray;
        JSONObject jsonObject, jsonDatasObject;
        HashMap<String, Object> dataItems = new HashMap<String, Object>();

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }
            jsonDatasArray = new JSONArray(jsonObject.getString(KEY_DATA));
            jsonDatasObject = new JSONObject();
            for (int i = 0; i < jsonDatasArray.length(); i++) {
                jsonDatasObject = jsonDatasArray.getJSONObject(i);
            }

            dataItems.put("startTime", jsonDatasObject.getString("startTime"));
            dataItems.put("endTime", jsonDatasObject.getString("endTime"));
            dataItems.put("idleTime", jsonDatasObject.getString("idleTime"));
            dataItems.put("distance", jsonDatasObject.getString("distance"));
            dataItems.put("troubleCnt", jsonDatasObject.getString("troubleCnt"));
            dataItems.put("fuelEco", jsonDatasObject.getString("fuelEco"));
            dataItems.put("co2", jsonDatasObject.getString("co2"));
            dataItems.put("fuelUse", jsonDatasObject.getString("fuelUse"));
            dataItems.put("idleFuel", jsonDatasObject.getString("idleFuel"));
            dataItems.put("accCnt", jsonDatasObject.getString("accCnt"));
            dataItems.put("decCnt", jsonDatasObject.getString("decCnt"));
            dataItems.put("hRpmTime", jsonDatasObject.getString("hRpmTime"));
            dataItems.put("maxSpeed", jsonDatasObject.getString("maxSpeed"));
            dataItems.put("avgSpeed", jsonDatasObject.getString("avgSpeed"));
            dataItems.put("coolantTemp", jsonDatasObject.getString("coolantTemp"));
            dataItems.put("battVolt", jsonDatasObject.getString("battVolt"));
            dataItems.put("safeGrade", jsonDatasObject.getString("safeGrade"));
            dataItems.put("ecoGrade", jsonDatasObject.getString("ecoGrade"));
            dataItems.put("cumulativeDistance", jsonDatasObject.getString("cumulativeDistance"));

        } catch (Exception e) {
            dataItems = null;
        }
        return dataItems;
    }

    /**
     * All four clip fields are required. A failure is logged under the getClipOnInfo tag and the
     * result is null.
     */
    static final HashMap<String, Object> getClipOnInfo(String packet) {
        JSONArray jsonArray, jsonDatasArray;
        JSONObject jsonObject, jsonDatasObject;
        HashMap<String, Object> dataItems = new HashMap<String, Object>();

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }
            jsonDatasArray = new JSONArray(jsonObject.getString(KEY_DATA));
            jsonDatasObject = new JSONObject();
            for (int i = 0; i < jsonDatasArray.length(); i++) {
                jsonDatasObject = jsonDatasArray.getJSONObject(i);
            }

            dataItems.put("clipOffDate", jsonDatasObject.getString("clipOffDate"));
            dataItems.put("clipOnDate", jsonDatasObject.getString("clipOnDate"));
            dataItems.put("clipOffMedium", jsonDatasObject.getString("clipOffMedium"));
            dataItems.put("clipOnMedium", jsonDatasObject.getString("clipOnMedium"));

        } catch (Exception e) {
            S_OBD_Log.Log("getClipOnInfo", "Exception", e.getMessage());
            dataItems = null;
        }
        return dataItems;
    }

    /**
     * Returns the Data value as raw text, without the second array parse that getTripInfo applies,
     * or null when it is missing.
     */
    static final String getCarConfig(String packet) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        String cnt = null;

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }
            cnt = jsonObject.getString("Data");
        } catch (Exception e) {
            cnt = null;
        }
        return cnt;
    }

    /**
     * Returns the ConfigResult text, or null. getSerialNumFromConfigResult takes the part of it
     * before the first semicolon.
     */
    static final String getConfigResult(String packet) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        String result = null;

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }
            result = jsonObject.getString("ConfigResult");
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Eight keys are checked with has() first, so a reply lacking any of them returns null at
     * once. masterCode is optional and becomes "None" when absent or empty, so a successful result
     * always has nine entries.
     */
    static final HashMap<String, Object> getOBDInfo(String packet) {
        JSONArray jsonArray, jsonDatasArray;
        JSONObject jsonObject, jsonDatasObject;
        HashMap<String, Object> dataItems = new HashMap<String, Object>();

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }
            jsonDatasArray = new JSONArray(jsonObject.getString(KEY_DATA));
            jsonDatasObject = new JSONObject();
            for (int i = 0; i < jsonDatasArray.length(); i++) {
                jsonDatasObject = jsonDatasArray.getJSONObject(i);
            }
            if (jsonDatasObject.has("firmwareVersion") && jsonDatasObject.has("model") && jsonDatasObject.has("manufactureCode")
                    && jsonDatasObject.has("manufactureDate") && jsonDatasObject.has("manufactureUrl") && jsonDatasObject.has("bdName")
                    && jsonDatasObject.has("bdAddr") && jsonDatasObject.has("serial")) {
                dataItems.put("firmwareVersion", jsonDatasObject.getString("firmwareVersion"));
                dataItems.put("model", jsonDatasObject.getString("model"));
                dataItems.put("manufactureCode", jsonDatasObject.getString("manufactureCode"));
                dataItems.put("manufactureDate", jsonDatasObject.getString("manufactureDate"));
                dataItems.put("manufactureUrl", jsonDatasObject.getString("manufactureUrl"));
                dataItems.put("bdName", jsonDatasObject.getString("bdName"));
                dataItems.put("bdAddr", jsonDatasObject.getString("bdAddr"));
                dataItems.put("serial", jsonDatasObject.getString("serial"));

                String md = new String();
                if (jsonDatasObject.has("masterCode")) {
                    md = jsonDatasObject.getString("masterCode");
                    if(md == null || md.length() == 0) {
                        dataItems.put("masterCode", "None");
                    } else {
                        dataItems.put("masterCode", md);
                    }

                } else {
                    dataItems.put("masterCode", "None");
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            dataItems = null;
        }
        return dataItems;
    }

    /**
     * Cnt decides how many codes are read: "2" reads DTC#1 and DTC#2 from the last object of the
     * DTCs array and decodes each with getDtcCode. Cnt 0 or negative gives the single entry
     * "None". A non-numeric Cnt or a missing DTC#n makes the result null.
     */
    static final ArrayList<String> getDtcs(String packet) {
        JSONArray jsonArray, jsonDtcsArray;
        JSONObject jsonDtcsObject, jsonObject;
        ArrayList<String> dtcsList = new ArrayList<String>();
        int cnt = 0;

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }
            cnt = Integer.valueOf(jsonObject.getString(KEY_CNT));
            if (cnt > 0) {
                jsonDtcsArray = new JSONArray(jsonObject.getString(KEY_DTCS));
                jsonDtcsObject = new JSONObject();
                for (int i = 0; i < jsonDtcsArray.length(); i++) {
                    jsonDtcsObject = jsonDtcsArray.getJSONObject(i);
                }
                for (int i = 0; i < cnt; i++) {
                    // Key names are 1-based, so loop index i reads "DTC#" + (i + 1).
                    String buffer = getDtcCode(jsonDtcsObject.getString("DTC#" + String.valueOf(i + 1)));
                    if(buffer == null || buffer.length() == 0) {

                    } else {
                        dtcsList.add(buffer);
                    }
                }
            } else {
                dtcsList.add("None");
            }

        } catch (Exception e) {
            dtcsList = null;
        }
        return dtcsList;
    }

    // Builds a DTC string: the top two bits of the first byte select P/C/B/U, the next two bits give the first digit
    static final String getDtcCode(String dtc) {
        // Worked example: for "4133", the first two characters "41" go to hexToInt, and characters
        // 1 to 3, "133", become the code digits. If hexToInt yields 0x41, bits 7-6 are 01, giving
        // C, and bits 5-4 are 00, giving 0, so the result is "C0133". Input shorter than four
        // characters throws StringIndexOutOfBoundsException, which getDtcs turns into a null list.
        String buffer[];
        buffer = new String[2];
        buffer[0] = dtc.substring(0, 2);
        buffer[1] = dtc.substring(1, 4);

        String state, type, code;
        long binaryState = S_OBD_ByteUtil.hexToInt(buffer[0]);

        state = Integer.toHexString((int) (binaryState >> 6 & 0x3));
        type = Integer.toHexString((int) (binaryState >> 4 & 0x3));
        code = buffer[1];

        if (state.equals("0")) {
            return ("P" + type + code);
        } else if (state.equals("1")) {
            return ("C" + type + code);
        } else if (state.equals("2")) {
            return ("B" + type + code);
        } else if (state.equals("3")) {
            return ("U" + type + code);
        } else return null;
    }

    /**
     * Only "YES" under Set gives true. Any other value, a missing key or a parse error gives
     * false, so unlike getIsSSP a failure looks the same as a plain "not set".
     */
    static final Boolean getDtcNotiStatus(String packet) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        Boolean status = false;

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }
            if (jsonObject.getString(KEY_SET).equals("YES")) {
                status = true;
            } else {
                status = false;
            }

        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * Renames Distance to cumulativeDistance and RegistDate to registDate. Both are required, or
     * the result is null.
     */
    static final HashMap<String, Object> getCumulativeDistance(String packet) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        HashMap<String, Object> data;

        try {
            data = new HashMap<String, Object>();
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }

            data.put("cumulativeDistance", jsonObject.getString(KEY_DISTANCE));
            data.put("registDate", jsonObject.getString(KEY_REGISTDATE));

        } catch (Exception e) {
            data = null;
        }

        return data;
    }

    /**
     * Stores RegistDate, Week and ViolationCnt under the names registDate, week and violationCnt.
     * If any is missing the result is null.
     */
    static final HashMap<String, Object> getInsuranceInfo(String packet) {
        HashMap<String, Object> data = new HashMap<String, Object>();

        try {
            // Parses the packet directly as one JSONObject rather than through the bracket wrapper
            // the other readers use.
            JSONObject jsonObject = new JSONObject(packet);
            data.put("registDate", jsonObject.getString(KEY_REGISTDATE));
            data.put("week", jsonObject.getString(KEY_WEEK));
            data.put("violationCnt", jsonObject.getString(KEY_VIOLATIONCNT));
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    /**
     * Reads TotalSize with getInt and returns 0 when the key is missing or parsing fails.
     * setHeaderForCarConfigInfo refuses to send a size of 0, so 0 here means no usable size.
     */
    static final int getInsuranceTotalSize(String packet) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        int totalSize = 0;

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }

            totalSize = jsonObject.getInt(KEY_TOTALSIZE);

        } catch (Exception e) {
            totalSize = 0;
        }
        return totalSize;
    }

    /**
     * Keeps DataSize, Data and Crc under their protocol key names as text. All three are required,
     * or the result is null.
     */
    static final HashMap<String, Object> getInsuranceData(String packet) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        HashMap<String, Object> data;

        try {
            data = new HashMap<String, Object>();
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }

            data.put(KEY_DATASIZE, jsonObject.getString(KEY_DATASIZE));
            data.put(KEY_DATA, jsonObject.getString(KEY_DATA));
            data.put(KEY_CRC, jsonObject.getString(KEY_CRC));

        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    /**
     * Returns the text before the first semicolon: "AB12;3;x" gives "AB12", and text with no
     * semicolon comes back whole. A null argument throws NullPointerException, which is not caught
     * here.
     */
    static final String getSerialNumFromConfigResult(String configResult) {
        return configResult.split(";")[0];
    }

    /**
     * Returns a two-item list of [key, value] for the first of Volume or BT that is present and
     * non-null, so Volume wins when both appear. When neither appears the result is null.
     */
    static final ArrayList<String> getObdConfigGet(String packet) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        ArrayList<String> list;

        try {
            jsonArray = new JSONArray("[" + packet + "]");
            jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
            }

            list = new ArrayList<String>();

            // isNull is true both for an absent key and for a JSON null, and either case falls
            // through to the BT check.
            if (!jsonObject.isNull(KEY_VOLUME)) {
                list.add(KEY_VOLUME);
                int volumeLevel = 0;
                String tempValue = new String();

                // The Volume text must parse as an integer; a value such as "abc" throws
                // NumberFormatException and the result becomes null.
                volumeLevel = Integer.valueOf(jsonObject.getString(KEY_VOLUME));

                // map the device's raw volume value to a level from 1 to 9
                switch (volumeLevel) {
                    case 32:
                        tempValue = "1";
                        break;
                    case 24:
                        tempValue = "2";
                        break;
                    case 22:
                        tempValue = "3";
                        break;
                    case 20:
                        tempValue = "4";
                        break;
                    case 18:
                        tempValue = "5";
                        break;
                    case 16:
                        tempValue = "6";
                        break;
                    case 8:
                        tempValue = "7";
                        break;
                    case 6:
                        tempValue = "8";
                        break;
                    case 4:
                        tempValue = "9";
                        break;
                    default:
                        break;
                }

                // A raw value missing from the switch, such as 10, leaves tempValue empty, so the
                // list is just ["Volume"]. A raw "20" gives ["Volume","4"].
                if(tempValue == null || tempValue.length() == 0) {

                } else {
                    list.add(tempValue);
                }

                if(list == null || list.size() == 0) {
                    return null;
                }

            } else if(!jsonObject.isNull(KEY_BT)) {
                list.add(KEY_BT);
                // The BT value is passed on as text with no mapping.
                list.add(jsonObject.getString(KEY_BT));

                if(list == null || list.size() == 0) {
                    return null;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            list = null;
        }

        return list;
    }
}
