/*
 * Shared string constants for the S_OBD utilities: reply codes, driving states, yes/no and
 * one-character flags, names of requested data sets, key names for fields in ';'-separated
 * packets, and error codes. The class has no behaviour, and every public member is a static final
 * String, so other code compares against these values or builds text from them. Values are
 * compared as exact text, so changing one changes every comparison or packet that uses the
 * constant.
 */
package com.belronia.S_OBD.Util;

public class S_OBD_Param
{
    /**
     * Unlike every other member, this is a private instance field, so it can be reached only
     * inside an instance of this class.
     */
    private final String   TAG                                 = "S_OBD_Param";

    /**
     * Reply codes are exact, case-sensitive strings, so "ack" is not equal to RESULT_ACK under
     * String.equals; RESULT_ERROR and RESULT_NONE are words, while the rest are three-letter
     * upper-case codes.
     */
    public static final String RESULT_ERROR                      = "Error";
    public static final String RESULT_ACK                        = "ACK";
    public static final String RESULT_NAK                        = "NAK";
    public static final String RESULT_NOR                        = "NOR";
    public static final String RESULT_ADN                        = "ADN";
    public static final String RESULT_NONE                  = "None";
    
    /**
     * Status names must match exactly, including the mixed case of "TripResult".
     */
    public static final String STATUS_DRIVING               = "Driving";
    public static final String STATUS_IDLING                = "Idling";
    public static final String STATUS_TRIPRESULT            = "TripResult";
    
    /**
     * This is the four-character text "null", not the Java null reference.
     * S_OBD_String_Util.getValue returns a real null when a key is missing, so a missing key and a
     * field holding this text need separate checks.
     */
    public static final String NULL                         = "null";
    
    /**
     * These one-character flags "1" and "0" are strings, so compare them with equals, not with the
     * numbers 1 and 0; they are separate from the ACK and NAK words above.
     */
    public static final String BB_RESULT_ACK                = "1";
    public static final String BB_RESULT_NACK               = "0";
    
    /**
     * These upper-case values do not equal "yes" or "Yes" under equals.
     */
    public static final String SET_YES                      = "YES";
    public static final String SET_NO                       = "NO";
    
    /**
     * Data-set names come in pairs: each Next... name has a Retransmit... partner for the same
     * data. The insurance pair is spelled WeekInsurance in its value but not in the constant name.
     */
    public static final String DATA_NEXTTRIPINFO            = "NextTripInfo";
    public static final String DATA_RETRANSMITTRIPINFO      = "RetransmitTripInfo";
    public static final String DATA_NEXTCARCONFIG           = "NextCarConfig";
    public static final String DATA_RETRANSMITCARCONFIG     = "RetransmitCarConfig";
    public static final String DATA_NEXTCLIPONINFO          = "NextClipOnInfo";
    public static final String DATA_RETRANSMITCLIPONINFO    = "RetransmitClipOnInfo";
    public static final String DATA_NEXTINSURANCE           = "NextWeekInsurance";
    public static final String DATA_RETRANSMITINSURANCE     = "RetransmitWeekInsurance";
    
    public static final String KEY_BDADDR                   = "bdAddr";
    public static final String KEY_BDNAME                   = "bdName";
    
    /**
     * These are field keys. When one is passed to S_OBD_String_Util.getValue, each ';'-separated
     * field is searched for key + "=" as a case-sensitive regular-expression substring, and case
     * keeps similar keys apart. For example, key "speed" builds .*speed=.*, which does not match
     * the field "avgSpeed=60" because its S is upper case. The search is not anchored, so a key
     * that is the tail of a longer key with the same case would match that longer key too.
     */
    public static final String KEY_BATTVOLT                 = "battVolt";
    public static final String KEY_SPEED                    = "speed";
    public static final String KEY_AVGSPEED                 = "avgSpeed";
    public static final String KEY_RPM                      = "rpm";
    public static final String KEY_COOLANTTEMP              = "coolantTemp";
    public static final String KEY_FUELINST                 = "fuelInst";
    public static final String KEY_MAXSPEED                 = "maxSpeed";
    public static final String KEY_MANUFACTURECODE          = "manufactureCode";
    public static final String KEY_SERIAL                   = "serial";
    public static final String KEY_SAFEGRADE                = "safeGrade";
    public static final String KEY_ECOGRADE                 = "ecoGrade";
    public static final String KEY_DISTANCE                 = "distance";
    public static final String KEY_DRIVETIME                = "driveTime";
    public static final String KEY_IDLETIME                 = "idleTime";
    public static final String KEY_IDLEFUEL                 = "idleFuel";
    public static final String KEY_FUELUSE                  = "fuelUse";
    public static final String KEY_FUELSCOUT                = "fuelScout";
    public static final String KEY_FUELECO                  = "fuelEco";
    public static final String KEY_HRPMTIME                 = "hRpmTime";
    public static final String KEY_STARTTIME                = "startTime";
    public static final String KEY_ENDTIME                  = "endTime";
    public static final String KEY_ACCCNT                   = "accCnt";
    public static final String KEY_DECCNT                   = "decCnt";
    public static final String KEY_CUMULATIVEDISTANCE       = "cumulativeDistance";
    public static final String KEY_FIRMWAREVERSION          = "firmwareVersion";
    /**
     * KEY_WEEK and KEY_VIOLATIONCNT start with an upper-case letter, unlike their neighbours, and
     * must be written that way in a packet.
     */
    public static final String KEY_WEEK                     = "Week";
    public static final String KEY_CO2                      = "co2";
    public static final String KEY_VIOLATIONCNT             = "ViolationCnt";
    public static final String KEY_MANUFACTUREDATE          = "manufactureDate";
    public static final String KEY_MANUFACTUREURL           = "manufactureUrl";
    public static final String KEY_TROUBLECNT               = "troubleCnt";
    public static final String KEY_REGISTDATE               = "registDate";
    public static final String KEY_CLIPONDATE               = "clipOnDate";
    public static final String KEY_CLIPOFFDATE              = "clipOffDate";   
    public static final String KEY_CLIPONMEDIUM             = "clipOnMedium";
    public static final String KEY_CLIPOFFMEDIUM            = "clipOffMedium";
    public static final String KEY_CARSTATUS                = "carStatus";
    public static final String KEY_ECOCLASS                 = "ecoClass";
    public static final String KEY_MASTERCODE               = "masterCode";
    /**
     * '#' has no special meaning in a Java regular expression without the COMMENTS flag, so
     * getValue looks for the literal text DTC#=.
     */
    public static final String KEY_DTCLIST					= "DTC#";
    public static final String KEY_MODEL                    = "model";

    /**
     * Each error code's value is exactly the constant's own name, so a code read back as text maps
     * to its identifier. The codes come in numbered blocks: 0–1, 100–108, then one block per
     * thousand from 1000 to 8000; the numbers carry no further meaning inside this class.
     */
    public static final String ERROR_0                      = "ERROR_0";
    public static final String ERROR_1                      = "ERROR_1";

    public static final String ERROR_100                    = "ERROR_100";
    public static final String ERROR_101                    = "ERROR_101";
    public static final String ERROR_102                    = "ERROR_102";
    public static final String ERROR_103                    = "ERROR_103";
    public static final String ERROR_104                    = "ERROR_104";
    public static final String ERROR_105                    = "ERROR_105";
    public static final String ERROR_106                    = "ERROR_106";
    public static final String ERROR_107                    = "ERROR_107";
    public static final String ERROR_108                    = "ERROR_108";

    public static final String ERROR_1000                    = "ERROR_1000";
    public static final String ERROR_1001                    = "ERROR_1001";
    public static final String ERROR_1002                    = "ERROR_1002";
    public static final String ERROR_1003                    = "ERROR_1003";

    public static final String ERROR_2000                    = "ERROR_2000";
    public static final String ERROR_2001                    = "ERROR_2001";

    public static final String ERROR_3000                    = "ERROR_3000";
    public static final String ERROR_3001                    = "ERROR_3001";

    public static final String ERROR_4000                    = "ERROR_4000";
    public static final String ERROR_4001                    = "ERROR_4001";
    public static final String ERROR_4002                    = "ERROR_4002";
    public static final String ERROR_4003                    = "ERROR_4003";

    public static final String ERROR_5000                    = "ERROR_5000";

    public static final String ERROR_6000                    = "ERROR_6000";

    public static final String ERROR_7000                    = "ERROR_7000";

    public static final String ERROR_8000                    = "ERROR_8000";
}
