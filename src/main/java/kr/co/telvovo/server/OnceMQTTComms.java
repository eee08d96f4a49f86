/*
 * Turns app operations into named request/reply exchanges with a server over one MQTT connection
 * per instance, and adds a few local helpers. Each public method checks its arguments and builds a
 * token by joining fields with '/'. Plate numbers and free text pass through HexDump.toPackedhex
 * or URLEncoder first. The method then calls theRequest.requestNResponse with a request name, the
 * token, a body (empty or Jackson JSON) and a wait limit, or calls postMessage when no reply is
 * read. Replies are decoded with the default charset and read per method: a {"result":-1} marker,
 * bare numbers such as "0", "1" or "-1", or JSON bound by the shared mapper. Two methods write
 * downloaded binaries into the app cache after a byte-sum check, and one fetches a package file
 * over HTTP into external storage.
 */
package kr.co.telvovo.server;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.telvovo.service.GlobalPrefernceUtil;
import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.model.MAppNotice;
import kr.co.telvovo.viewcar.model.MAppUsageGuide;
import kr.co.telvovo.viewcar.model.MCorporate;
import kr.co.telvovo.viewcar.model.MDTC;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MHomepageFAQItem;
import kr.co.telvovo.viewcar.model.MRepairRecordContainer;
import kr.co.telvovo.viewcar.model.MRepairReservation;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MRepairShopUser;
import kr.co.telvovo.viewcar.model.MVIDUser;
import kr.co.telvovo.viewcar.model.MVehicleContainer;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.MVehicleLog;
import kr.co.telvovo.viewcar.tools.Tools;
import kr.co.telvovo.viewcar.vmodel.CorpAllocateInfo;
import kr.co.telvovo.viewcar.vmodel.CorpUserInfo;
import kr.co.telvovo.viewcar.vmodel.CorpVehicleInfo;
import kr.co.telvovo.viewcar.vmodel.InsuranceInfo;
import kr.co.telvovo.viewcar.vmodel.ItemChangeHstrVO;
import kr.co.telvovo.viewcar.vmodel.ItemHstrVO;
import kr.co.telvovo.viewcar.vmodel.ItemVO;
import kr.co.telvovo.viewcar.vmodel.MapVO;
import kr.co.telvovo.viewcar.vmodel.RepairRecord;
import kr.co.telvovo.viewcar.vmodel.ScoreTemplate;
import kr.co.telvovo.viewcar.vmodel.VehicleClinicVO;
import kr.co.telvovo.viewcar.webservice.MobileServiceExcpetion;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

/**
 * Each instance owns one broker client id and is the single route for server calls built on it.
 * None of the methods are synchronized, and all of them share theconnection, theRequest and
 * mapper.
 */
public class OnceMQTTComms
{
    /**
     * Public and not final, so other code may reassign it. VIEWCAR_APK_URL below is concatenated
     * once, when the class is initialized, so it keeps the old address after such a change.
     */
    public static String VIEWCAR_ADDR = "http://203.0.113.10";
    /**
     * Read only by downloadAPK, which fetches it with a plain HTTP GET rather than through the
     * broker connection.
     */
    public static String VIEWCAR_APK_URL =  VIEWCAR_ADDR + "/android/viewcarandroid.apk";
    /**
     * One Jackson mapper, used both to serialize request bodies and to bind replies. downloadDB
     * and needUpgrade declare a local mapper of the same name, which hides this field inside them.
     */
    ObjectMapper mapper = new ObjectMapper();
    /**
     * Built around theconnection in the constructor. Every server exchange in this class goes
     * through it, either requestNResponse (callers treat a null return as no reply) or postMessage
     * (no reply read).
     */
    MQTTRequest theRequest;
    private String TAG = "OnceMQTTComms";
    /**
     * The single broker connection of this instance. It is created in the constructor, opened by
     * connect() and polled by isConnected().
     */
    TimeLimitedConnection theconnection;
    /**
     * Kept for reading the device locale's language, which several methods append to their tokens
     * at call time.
     */
    Context mContext;
    /**
     * Static, so the count runs across every instance in the process. Each constructor call takes
     * the next value, starting at 1, and that value becomes the suffix of the client id.
     */
    private static final AtomicInteger CONNECTIONS = new AtomicInteger();
    /**
     * The client id is "Once", then the stored device code, then the stored phone, then "-" and
     * the counter. For example, code "ABC" and phone "123" on the third instance give
     * "OnceABC123-3". The broker URI comes from the system property viewcar.broker when it is set,
     * else from the built-in default. The connection must exist before MQTTRequest is built around
     * it. This constructor does not call connect().
     */
    public OnceMQTTComms(Context context) {

        String stVIDcode = GlobalPrefernceUtil.getvidCode(context);
        String stPhone = GlobalPrefernceUtil.getMobilePhone(context);
        // a client id of its own per connection: the broker drops a connected client when another connects under its id
        theconnection = new TimeLimitedConnection("Once" + stVIDcode + stPhone + "-" + CONNECTIONS.incrementAndGet(), System.getProperty("viewcar.broker", "tcp://203.0.113.10:1883"));
        theRequest = new MQTTRequest(theconnection);
        mContext = context;
    }

    /**
     * Reads the state straight from theconnection. Check it after connect(), because connect()
     * reports failures only by printing them.
     */
    public boolean isConnected() {
        return theconnection.isConnected();
    }
    /**
     * Adds every byte as an unsigned value from 0 to 255 into an int; downloadDB and
     * downloadFirmware compare this sum with the checksum the server sends. Example: {0x01, 0xFF}
     * gives 1 + 255 = 256, which is logged as hex "100". An empty array gives 0. The sum passes
     * Integer.MAX_VALUE only after 8,421,504 bytes of 0xFF, and past that it wraps.
     */
    public int makeCheckSumFor4byte(byte[] data)
    {
        int checksum =0;
        for (int i =0; i <data.length; i++)
        {
            // Masking with 0xff undoes sign extension, so the byte -1 adds 255, not -1.
            checksum =checksum + (0x000000ff&data[i]);
        }
        // Logged in hex without a prefix, so a sum of 256 appears as "100".
        FileLog.debug("" + Integer.toHexString(checksum));
        return checksum;
    }
    /**
     * Selector values for getLocalIpAddress. Any other value makes it scan every address without a
     * match and return null.
     */
    public static final int INET4ADDRESS = 1;
    public static final int INET6ADDRESS = 2;
    /**
     * Walks interfaces and their addresses in the order the platform lists them. It returns the
     * host text of the first non-loopback address of the requested family. It returns null when
     * nothing matches, or when listing interfaces throws SocketException, which is caught
     * silently. Callers read null as no network: downloadDB and downloadFirmware return
     * "networkError", needUpgrade returns 12 and getFirmwarePath returns null.
     */
    public String getLocalIpAddress(int type) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        switch (type) {
                            case INET4ADDRESS:
                                if(inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress().toString();
                                }
                                // break leaves only the switch, so the scan goes on to the next
                                // address after one of the other family.
                                break;
                            case INET6ADDRESS:
                                if(inetAddress instanceof Inet6Address) {
                                    return inetAddress.getHostAddress().toString();
                                }
                                break;
                        } // switch
                    } // if (!inetAddress.isLoopbackAddress())
                }
            }
        } catch (SocketException ex) {

        }
        return null;
    }
    //local fileName change
    public String downloadDB(Context context, String strVIDcode,String strFirmwareVersion,String strVehicleType, String strListVersion,String strConvCode, String strDBversion)  throws IOException, MqttPersistenceException, MqttException{
        ObjectMapper mapper = new ObjectMapper();

        // URL-encoding keeps a '/' in the version from splitting the token into extra fields; for
        // example "1.0/b" becomes "1.0%2Fb".
        String FirmwareVersion = URLEncoder.encode(strFirmwareVersion,"UTF-8");

        String ipAddress = getLocalIpAddress(INET4ADDRESS);
        if (ipAddress == null)
            return "networkError";

        // Digits and dots pass through URLEncoder unchanged, so a dotted IPv4 address comes out
        // the same as it went in.
        ipAddress =  URLEncoder.encode(ipAddress,"UTF-8");

        // Field order: strVIDcode, firmware, strVehicleType, strConvCode, strListVersion,
        // strDBversion, IP. needUpgrade sends the same order plus the app version, and
        // getFirmwarePath drops strListVersion.
        String url =strVIDcode + "/"+ FirmwareVersion  + "/" + strVehicleType + "/" + strConvCode+ "/" + strListVersion+ "/" + strDBversion+ "/" + ipAddress;
        LogMgt.debug(TAG, "downloadDB url : " + url);
        byte[] buffer = theRequest.requestNResponse("downloadDB",url, "".getBytes(), 30000);
        if (buffer == null)
            return null;
        // new String(byte[]) decodes with the platform default charset, as every reply in this
        // class does.
        String sResult = new String(buffer);
        LogMgt.debug(TAG, "downloadDB sResult : " + sResult);;
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            LogMgt.debug(TAG, "downloadDB sResult : null");
            //error case
            return null;
        }
        // Removes only the exact text "primaryKeyValue":0, wherever it occurs, so that property is
        // not bound. Any other value, or the same pair written last in an object without a
        // trailing comma, is left in place.
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        Map<Integer,byte[]>  returnObject;
        TypeReference<HashMap<Integer,byte[]>> typeRef = new TypeReference<HashMap<Integer,byte[]>>() {};
        try {
            // A parse failure is caught and turned into "networkError", the same value used when
            // no IPv4 address exists, so callers cannot tell the two apart.
            returnObject = mapper.readValue(sResult, typeRef);
            if (returnObject == null){
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "networkError";
        }
        // Key 0 is decoded here, but the name is replaced below and never reaches the file path.
        String fileName = new String(returnObject.get(0));
        byte[] bResult = returnObject.get(1);
        //CRC check
        int nReceiveCRC = ObdCommand.byteArrayToInt(returnObject.get(2));
        //check crc
        int bcalclCheckSum = makeCheckSumFor4byte(bResult);

        // Both sides come from the same unsigned byte-sum rule. Any difference drops the download
        // and returns null before a file is created.
        if (nReceiveCRC!=bcalclCheckSum)
        {
            return null;
        }

        // The cache file gets a 130-bit random name instead of the name the server sent. Each
        // download therefore creates a new file, and the reply has no say in where the bytes land.
        SessionIdentifierGenerator sesManager = new SessionIdentifierGenerator();
        fileName =  sesManager.nextSessionId();
        // getCacheDir is app-private storage that the system may clear. Callers get this path back
        // and open the file themselves.
        String dbPath = context.getCacheDir() + File.separator + fileName;
        LogMgt.debug(TAG, "dbPath "+dbPath);

        // The stream is closed in finally, so the descriptor is released even when write throws. A
        // failed write leaves a partial file behind and passes the IOException to the caller.
        FileOutputStream theOut = new FileOutputStream(dbPath);
        try {
            theOut.write(bResult);
            theOut.flush();
        } finally {
            theOut.close();
        }

        return dbPath;
    }
    /**
     * Sends the phone number alone as the token and returns the integer in the reply's result
     * field. A null or empty phone returns WSERROR_INPUT_ERROR without contacting the server. No
     * reply within 4000 returns -1. Callers must tell both of these apart from server results.
     */
    public int queryVIDeviceCode(String phone) throws IOException, MqttPersistenceException, MqttException{
        int bReturn;
        if (phone==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phone.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String tocken =phone;
        LogMgt.debug(TAG, "tocken url : " + tocken);
        byte[] buffer = theRequest.requestNResponse("queryVIDeviceCode",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;;
        // readTree takes the raw bytes, so Jackson detects the encoding itself. Most methods here
        // instead build a default-charset String first.
        JsonNode actualObj = mapper.readTree(buffer);

        bReturn = actualObj.get("result").getIntValue();
        return bReturn ;
    }

    /**
     * Looks up a repair shop by auth code and binds the whole reply to MRepairShop. A null or
     * empty code and a missing reply both return null; a reply that does not bind throws a Jackson
     * exception.
     */
    public MRepairShop findRepairShopAuthCode(String authCode) throws IOException, MqttPersistenceException, MqttException{
        MRepairShop  bReturn=null;
        if (authCode==null)
        {
            return  null;
        }
        if (authCode.length()<1)
        {
            return  null;
        }
        String tocken =authCode;
        LogMgt.debug(TAG, "tocken url : " + tocken);
        byte[] buffer = theRequest.requestNResponse("queryRepairShopAuthcode",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;			
        // Logged as UTF-8, while the readValue below parses the same bytes directly.
        LogMgt.debug(TAG, "buffer : " + new String(buffer, "UTF-8"));
        bReturn = mapper.readValue(buffer, MRepairShop.class);
        return bReturn ;
    }

    /**
     * The token joins authCode, PhoneNumber, corpCode and the device language, e.g.
     * "A1/123/C9/en". Only authCode is checked, so a null phone or corp code is sent as the text
     * "null". Returns null on no reply or the error marker; otherwise it returns vehicles keyed by
     * the integer keys of the reply object. Waits up to 10000.
     */
    public Map<Integer,MVehicleInfo> findRegisteredVehicleInfo(String authCode,String PhoneNumber,String corpCode) throws IOException, MqttPersistenceException, MqttException{
        Map<Integer,MVehicleInfo> map;
        if (authCode==null)
        {
            return  null;
        }
        if (authCode.length()<1)
        {
            return  null;
        }
        // getLanguage gives the lowercase ISO code such as "en". It is read from mContext on every
        // call, so a locale change takes effect on the next request.
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();

        String tocken =authCode+"/"+PhoneNumber+"/"+corpCode + "/" +strLanguage;
        LogMgt.debug(TAG, "tocken url : " + tocken);
        byte[] buffer = theRequest.requestNResponse("findRegisteredVehicleInfo",tocken, "".getBytes(), 10000);
        if (buffer==null)
            return null;;
        String sResult = new String(buffer);

        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        LogMgt.debug(TAG, "findRegisteredVehicleInfo  " + sResult);
        TypeReference<HashMap<Integer,MVehicleInfo>> typeRef
                = new TypeReference<HashMap<Integer,MVehicleInfo>>() {};
        // Jackson converts the reply's string object keys to Integer, so a key such as "3" becomes
        // 3 and a non-numeric key makes readValue throw.
        map = mapper.readValue(sResult, typeRef);
        return map;
    }

    /**
     * Sends the whole container as JSON with an empty token and waits up to 30000. On result 0 it
     * writes the server-assigned ids back into data.getTheInfo() and data.getTheUser(), so callers
     * read the ids from the object they passed in. On any other result the object is left
     * unchanged.
     */
    public int saveOrUpdateVehicleNVIDUser(MVehicleContainer data) throws IOException, MqttPersistenceException, MqttException {
        int bReturn;
        if (data==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }

        String sendString = mapper.writeValueAsString(data);
        // Everything the server needs travels in the JSON body, so the token stays empty.
        String tocken ="";
        LogMgt.debug(TAG, "tocken url : " + tocken);
        byte[] buffer = theRequest.requestNResponse("saveOrUpdateVehicleNVIDUser",tocken, sendString.getBytes(), 30000);
        if (buffer==null) return -1;

        // Read as text before parsing, so a non-JSON reply fails in readTree with a Jackson
        // exception.
        String sResult = new String(buffer);

        JsonNode actualObj = mapper.readTree(sResult);

        bReturn = actualObj.get("result").getIntValue();


        if (bReturn==0){
            //ok lets parse vehicle id
            int vehicle_server_id = actualObj.get("vehicle_server_id").getIntValue();
            int vid_user_id = actualObj.get("viduser_server_id").getIntValue();
            // Both ids are read before either is set, so a reply that lacks one of them fails
            // before the container is changed.
            data.getTheInfo().setServerid(vehicle_server_id);
            data.getTheUser().setServerid(vid_user_id);
        }

        return bReturn ;

    }

    /**
     * Sends the log as JSON. The token is the hex-packed plate, corpCd, the two dates and the
     * phone reformatted by Tools.addHyphenToPhoneNumer. The reply is parsed as a bare integer, so
     * non-numeric text throws NumberFormatException. No reply returns 0 here, while most methods
     * in this class return -1.
     */
    public int sendVehicleLogEmail(MVehicleLog vehicleLog, String plateNumber,String phoneNumber, String corpCd, String startDate,String endDate) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException {
        int bReturn;
        if (vehicleLog==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String sendString = mapper.writeValueAsString(vehicleLog);

        // The plate is sent as HexDump.toPackedhex of its default-charset bytes. Every method in
        // this class that sends a plate does the same, except getDrivingRecord and getTripList,
        // which URL-encode it.
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String phone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken =encodePlateNumber+"/"+corpCd+"/"+startDate+ "/" + endDate+ "/" + phone;
        LogMgt.debug(TAG, "tocken url : " + tocken);
        byte[] buffer = theRequest.requestNResponse("sendVehicleLogEmail",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return 0;

        String sResult = new String(buffer);
        // parseInt accepts only an optional sign and digits; surrounding whitespace or JSON text
        // throws.
        bReturn = Integer.parseInt(sResult);
        return bReturn ;
    }

    /**
     * Both ids must be positive; zero or a negative value returns WSERROR_INPUT_ERROR before any
     * request. The token is "vid/vehicle", so 7 and 12 give "7/12". Returns the reply's result
     * field, or -1 when there is no reply or the reply is at most one character long.
     */
    public int deleteVehicleInfoNVidUserRecord(int vid_server_id, int vehicleinfo_server_id) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        if (vid_server_id<=0)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }else if (vehicleinfo_server_id<=0)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }else{
            String tocken =vid_server_id+"/"+vehicleinfo_server_id;
            LogMgt.debug(TAG, "tocken url : " + tocken);
            byte[] buffer = theRequest.requestNResponse("deleteVehicleInfoNVidUserRecord",tocken, "".getBytes(), 4000);
            if (buffer==null)
                return -1;

            String sResult = new String(buffer);

            // A reply of zero or one character is not parsed and leaves the -1 default. The same
            // length guard appears in the other delete, add and update methods below.
            if (sResult.length()>1){
                JsonNode actualObj = mapper.readTree(sResult);
                bReturn = actualObj.get("result").getIntValue();
                LogMgt.debug(TAG, "deleteVehicleInfoNVidUserRecord  " + sResult);
            }
        }
        return bReturn ;
    }
    /**
     * Same checks, token and reply handling as deleteVehicleInfoNVidUserRecord, sent under the
     * request name deleteVehicleInfoNVidUserMark.
     */
    public int deleteVehicleInfoNVidUserMark(int vid_server_id, int vehicleinfo_server_id) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        if (vid_server_id<=0)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }else if (vehicleinfo_server_id<=0)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }else{
            String tocken =vid_server_id+"/"+vehicleinfo_server_id;
            LogMgt.debug(TAG, "tocken url : " + tocken);
            byte[] buffer = theRequest.requestNResponse("deleteVehicleInfoNVidUserMark",tocken, "".getBytes(), 4000);
            if (buffer==null)
                return -1;

            String sResult = new String(buffer);
            if (sResult.length()>1){
                JsonNode actualObj = mapper.readTree(sResult);
                bReturn = actualObj.get("result").getIntValue();
                LogMgt.debug(TAG, "deleteVehicleInfoNVidUserMark  " + sResult);
            }
        }
        return bReturn ;
    }
    /**
     * Sends a single positive id as the token, e.g. "7", and uses the same -1 defaults and result
     * parsing as the two methods above.
     */
    public int deleteUserMark(int vid_server_id) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        if (vid_server_id<=0)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }else{
            String tocken =""+vid_server_id;
            LogMgt.debug(TAG, "tocken url : " + tocken);
            byte[] buffer = theRequest.requestNResponse("deleteUserMark",tocken, "".getBytes(), 4000);
            if (buffer==null)
                return -1;

            String sResult = new String(buffer);
            if (sResult.length()>1){
                JsonNode actualObj = mapper.readTree(sResult);
                bReturn = actualObj.get("result").getIntValue();
                LogMgt.debug(TAG, "deleteUserMark  " + sResult);
            }
        }
        return bReturn ;
    }
    /**
     * Sends vidcode, phone and the distance as plain decimal text, e.g. "V1/123/5000". A null or
     * empty vidcode or phone returns WSERROR_INPUT_ERROR. totaldisatance is not range-checked, so
     * a negative value goes out with its minus sign.
     */
    public int initDriviningInfo(String vidcode,String phoneNumber, int totaldisatance) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }


        String tocken =vidcode+"/"+phoneNumber+"/"+totaldisatance;
        LogMgt.debug(TAG, "tocken url : " + tocken);
        byte[] buffer = theRequest.requestNResponse("initDriviningInfo",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "initDriviningInfo  " + sResult);
        }
        return bReturn ;
    }
    /**
     * All three strings must be non-empty. The reply must be a bare integer, which is divided by
     * 1000. -1 means no reply, which a caller can tell apart from a real result of 0.
     */
    public int getTotalDistance(String vidcode,String phoneNumber, String plateNumber) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber;
        LogMgt.debug(TAG, "tocken url getTotalDistance : " + tocken);
        byte[] buffer = theRequest.requestNResponse("getTotalDistance",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);
        // Integer division truncates toward zero: "12345" gives 12, and any reply below 1000 gives
        // 0.
        bReturn = Integer.parseInt(sResult)/1000;
        return bReturn ;
    }
    /**
     * Same validation as getTotalDistance, but failures return null instead of an error code. A
     * reply of one character or less also returns null, and a longer reply is bound whole to
     * MRepairShop.
     */
    public MRepairShop getRepairShop(String vidcode,String phoneNumber, String plateNumber) throws IOException, MqttPersistenceException, MqttException  {
        MRepairShop bReturn=null;
        if (vidcode==null)
        {
            return  null;
        }
        if (vidcode.length()<1)
        {
            return  null;
        }
        if (phoneNumber==null)
        {
            return  null;
        }
        if (phoneNumber.length()<1)
        {
            return  null;
        }
        if (plateNumber==null)
        {
            return  null;
        }
        if (plateNumber.length()<1)
        {
            return  null;
        }
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getRepairShop",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);

        if (sResult.length()>1){
            bReturn = mapper.readValue(sResult, MRepairShop.class);
        }

        return bReturn ;
    }
    /**
     * shopid is sent unchecked. String concatenation turns a null id into the text "null".
     */
    public MRepairShop getRepairShopByID(String shopid) throws IOException, MqttPersistenceException, MqttException  {
        MRepairShop bReturn=null;
        String tocken =""+shopid;
        byte[] buffer = theRequest.requestNResponse("getRepairShopByID",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);

        if (sResult.length()>1){
            bReturn = mapper.readValue(sResult, MRepairShop.class);
        }

        return bReturn ;
    }
    /**
     * Sends one record as JSON and returns the record the server sends back. It returns null when
     * no reply arrives or the reply cannot be bound. plateNumber is not checked. Mqtt exceptions
     * from the request propagate to the caller, unlike in the list overload.
     */
    public MDrivingRecord saveOrUpdateTripRecord(String vidcode,String phoneNumber, String plateNumber,MDrivingRecord data) throws MqttPersistenceException, MqttException  {
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        //get system language
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();

        String sendString = null;
        try {
            sendString = mapper.writeValueAsString(data);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The token adds the device language after the hex plate, e.g. "V1/123/<hex plate>/en".
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber+"/"+strLanguage;

        byte[] buffer = theRequest.requestNResponse("saveOrUpdateTripRecord",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        MDrivingRecord retObject = null;

        // Jackson failures are printed and swallowed, so the caller sees null, the same as when no
        // reply arrives.
        try {
            retObject = mapper.readValue(sResult, MDrivingRecord.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retObject;
    }
    /**
     * Sends a batch of records and returns the list the server sends back. The token adds the
     * current time in milliseconds and the two flags after the language: vidcode/phone/hex
     * plate/language/millis/itemPushFlag/appVerPushFlag. Request exceptions and parse failures are
     * printed and turned into null, so callers cannot tell a broker error from a bad reply.
     */
    public List<MDrivingRecord> saveOrUpdateTripRecord(String vidcode,String phoneNumber, String plateNumber,List<MDrivingRecord> data, String itemPushFlag, String appVerPushFlag) throws MqttPersistenceException, MqttException  {
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        //get system language
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();

        String sendString = null;
        try {
            sendString = mapper.writeValueAsString(data);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber+"/"+strLanguage+"/"+System.currentTimeMillis()
                + "/" + itemPushFlag + "/" + appVerPushFlag;

        byte[] buffer = null;
        try {
            // Waits up to 10000 here, against 4000 in the single-record overload.
            buffer = theRequest.requestNResponse("saveOrUpdateTripRecord",tocken, sendString.getBytes(), 10000);
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        if (buffer==null)
            return null;
        List<MDrivingRecord> retObject = null;
        String sResult = new String(buffer);
        TypeReference<List<MDrivingRecord>> typeRef
                = new TypeReference<List<MDrivingRecord>>() {};
        try {
            // Binds the reply as a List of MDrivingRecord, a collection type built through the
            // mapper's type factory.
            retObject = mapper.readValue(sResult, mapper.getTypeFactory().constructCollectionType(List.class, MDrivingRecord.class));
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retObject ;

    }
    /**
     * Sends a single record as JSON after checking that vidcode, phone and plate are non-empty.
     * Returns the reply's result field, -1 for no reply or a reply of one character or less, and
     * WSERROR_INPUT_ERROR for bad input.
     */
    public int addDrivingRecord(String vidcode,String phoneNumber, String plateNumber,MDrivingRecord data) throws  IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String sendString = mapper.writeValueAsString(data);

        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("addDrivingRecord",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "addDrirvingRecord  " + sResult);
        }
        return bReturn ;

    }
    /**
     * Pages through records, with maxcount and startCount placed after the plate: asking for 20
     * starting at 40 ends the token with "/20/40". Returns null on bad input, no reply or the
     * error marker. Otherwise it returns records keyed by the integer keys of the reply object.
     */
    public Map<Integer,MDrivingRecord> getDrivingRecord(String vidcode,String phoneNumber, String plateNumber,int maxcount, int startCount) throws  IOException, MqttPersistenceException, MqttException  {
        Map<Integer,MDrivingRecord> map;
        if (vidcode==null)
        {
            return  null;
        }
        if (vidcode.length()<1)
        {
            return  null;
        }
        if (phoneNumber==null)
        {
            return  null;
        }
        if (phoneNumber.length()<1)
        {
            return  null;
        }
        if (plateNumber==null)
        {
            return  null;
        }
        if (plateNumber.length()<1)
        {
            return  null;
        }
        // The plate here is URL-encoded with UTF-8 rather than hex-packed.
        String encodePlateNumber =  URLEncoder.encode(plateNumber,"UTF-8");;
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber+"/"+maxcount+"/"+startCount;
        byte[] buffer = theRequest.requestNResponse("getDrivingRecord",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");

        TypeReference<HashMap<Integer,MDrivingRecord>> typeRef
                = new TypeReference<HashMap<Integer,MDrivingRecord>>() {};
        map = mapper.readValue(sResult, typeRef);
        return map ;
    }

    /**
     * Asks for up to recordcount notices, waiting up to 30000, and binds them to a map keyed by
     * integer. Any parse failure is printed and returns null instead of throwing.
     */
    public Map<Integer,MAppNotice> getAppNotices(int recordcount) throws IOException, MqttPersistenceException, MqttException  {
        Map<Integer,MAppNotice> map;
        String tocken =""+recordcount;
        byte[] buffer = theRequest.requestNResponse("getAppNotices",tocken, "".getBytes(), 30000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        //check Errors
        if (sResult==null){
            LogMgt.error(TAG, "getAppNotices failed "+sResult);
            //error case
            return null;
        }
        LogMgt.debug(TAG, "getAppNotices  " + sResult);
        TypeReference<HashMap<Integer,MAppNotice>> typeRef
                = new TypeReference<HashMap<Integer,MAppNotice>>() {};
        try {
            map = mapper.readValue(sResult, typeRef);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map ;
    }
    /**
     * Same request name, with noticeIdx as a second field, so 10 and 3 give "10/3". Reply handling
     * matches the single-argument overload.
     */
    public Map<Integer,MAppNotice> getAppNotices(int nCount, int noticeIdx) throws IOException, MqttPersistenceException, MqttException  {
        Map<Integer,MAppNotice> map;
        String tocken =""+nCount+"/"+noticeIdx;

        byte[] buffer = theRequest.requestNResponse("getAppNotices",tocken, "".getBytes(), 30000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        //check Errors
        if (sResult==null){
            LogMgt.error(TAG, "getAppNotices failed "+sResult);
            //error case
            return null;
        }
        LogMgt.debug(TAG, "getAppNotices  " + sResult);
        TypeReference<HashMap<Integer,MAppNotice>> typeRef
                = new TypeReference<HashMap<Integer,MAppNotice>>() {};
        try {
            map = mapper.readValue(sResult, typeRef);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map ;
    }
    /**
     * Returns the driving line for a device between two times as a list of two-number positions.
     * The token is vidcode/startTime/endTime, with the times sent as given. Returns null on no
     * reply or when rtv is not positive.
     */
    public ArrayList<double[]> getDrivingGeoLine(String vidcode,String startTime, String endTime) throws IOException, MqttPersistenceException, MqttException{
        ArrayList<double[]> result = null;

        String tocken = vidcode + "/" + startTime + "/" + endTime;

        byte[] buffer = theRequest.requestNResponse("getGeoLine",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        Log.d(TAG, "result geoline = "+sResult);

        JsonNode nodeResult = mapper.readTree(sResult);

        // asInt(0) reads a number or numeric text and falls back to 0, so any rtv that is not
        // positive returns null before rtvVal is touched.
        if (nodeResult.get("rtv").asInt(0) <= 0){
            return result;
        }

        // Only the first feature's geometry is read; any further features in the reply are
        // ignored.
        JsonNode list = nodeResult.get("rtvVal").get("features").get(0).get("geometry").get("coordinates");
        result = new ArrayList<double[]>();

        for (int i = 0; i < list.size(); i++){
            double coordinates[] = new double[2];
            // Each position keeps its two numbers in reply order, so [127.1, 37.5] becomes {127.1,
            // 37.5}. Any extra numbers in a position, such as a third coordinate, are dropped.
            coordinates[0] = list.get(i).get(0).getDoubleValue();
            coordinates[1] = list.get(i).get(1).getDoubleValue();
            result.add(coordinates);
        }

        return result;
    }

    /**
     * Lists the trips of a vehicle for a given date value sent as plain long text. The plate is
     * URL-encoded here. Returns null on no reply or when rtv is not positive.
     */
    public ArrayList<String> getTripList(String vidcode,String phoneNumber, String plateNumber, long date) throws IOException, MqttPersistenceException, MqttException{
        ArrayList<String> result = null;

        String encodePlateNumber =  URLEncoder.encode(plateNumber, "UTF-8");

        String tocken = vidcode + "/" + phoneNumber + "/" + encodePlateNumber + "/" + date;
        byte[] buffer = theRequest.requestNResponse("getTripList",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        Log.d(TAG, "result trip = "+sResult);

        JsonNode nodeResult = mapper.readTree(sResult);

        // rtvVal is fetched before the rtv test, but it is used only after the test passes.
        JsonNode nodeTrip = nodeResult.get("rtvVal");

        if (nodeResult.get("rtv").asInt(0) <= 0){
            return result;
        }

        result = new ArrayList<String>();

        // Starts at index 1, so the first entry of rtvVal is never read. Each later entry
        // contributes the first text of each of its rows. Example: rtvVal [h, [[a],[b]], [[c]]]
        // yields [a, b, c].
        for (int i = 1; i < nodeTrip.size(); i++){
            for (int j = 0; j < nodeTrip.get(i).size(); j++){
                result.add(nodeTrip.get(i).get(j).get(0).getTextValue());
            }
        }

        return result;
    }

    /**
     * The search text is hex-packed into the token. The reply must be a JSON array of shop
     * objects, each copied field by field into a new MRepairShop.
     */
    public ArrayList<MRepairShop> getShopList(String searchString) throws IOException, MqttPersistenceException, MqttException{
        ArrayList<MRepairShop> result = null;

        String tocken = new String(HexDump.toPackedhex(searchString.getBytes()));
        byte[] buffer = theRequest.requestNResponse("getShopList",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        Log.d(TAG, "result shop = "+sResult);

        JsonNode nodeResult = mapper.readTree(sResult);

        Log.d(TAG, "readTree " + nodeResult.size());

        // An empty array returns null rather than an empty list.
        if (nodeResult.size() <= 0){
            return result;
        }

        result = new ArrayList<MRepairShop>();

        for ( int i = 0; i < nodeResult.size(); i++){
            MRepairShop repairShop = new MRepairShop();
            // Reply field names differ from the model's: ownerTelNum goes to the shop phone and
            // rAuthCode to the auth code. asText turns a JSON null value into the text "null".
            String name = nodeResult.get(i).get("name").asText();
            String address = nodeResult.get(i).get("address").asText();
            String ownerTelNum = nodeResult.get(i).get("ownerTelNum").asText();
            String ownerName = nodeResult.get(i).get("ownerName").asText();
            String rAuthCode = nodeResult.get(i).get("rAuthCode").asText();
            String repairShopId = nodeResult.get(i).get("repairShopId").asText();

            repairShop.setRepairshopid(repairShopId);
            repairShop.setRepairshopname(name);
            repairShop.setAddress(address);
            repairShop.setOwnerName(ownerName);
            repairShop.setRepairshopphone(ownerTelNum);
            repairShop.setRepairShopAuthCode(rAuthCode);

            result.add(repairShop);
        }

        return result;
    }

    /**
     * Sends an empty token and expects a bare integer once the error marker is ruled out. -1
     * covers both no reply and the error marker.
     */
    public int getCountOfAppNotice()throws IOException, MqttPersistenceException, MqttException {
        int nResult = -1;
        String tocken =""+"";
        byte[] buffer = theRequest.requestNResponse("getCountOfAppNotice",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return nResult;
        String sResult = new String(buffer);
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return nResult;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        //parse
        nResult = Integer.parseInt(sResult);;
        return nResult ;

    }
    /**
     * Pages FAQ items by search text, start index and count, waiting up to 30000. Returns null on
     * no reply, the error marker or a parse failure; otherwise it returns the items in reply
     * order.
     */
    public List<MHomepageFAQItem> getHompageFAQItemList(String searchString, int startIdx, int nCount) throws IOException, MqttPersistenceException, MqttException{

        List<MHomepageFAQItem> faqItems;
        // A null or empty search becomes a single space before hex-packing, so the first field is
        // never empty and the token never starts with a separator.
        String encodedString = searchString==null? " ": (searchString.length()<=0?" ":searchString);

        encodedString = new String(HexDump.toPackedhex(encodedString.getBytes()));
        String tocken = encodedString+"/"+startIdx+"/"+nCount;

        byte[] buffer = theRequest.requestNResponse("getHomepageFAQItemList",tocken, "".getBytes(), 30000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        LogMgt.debug(TAG, "getHomepageFAQItemList  " + sResult);
        TypeReference<List<MHomepageFAQItem>> typeRef
                = new TypeReference<List<MHomepageFAQItem>>() {};
        try {
            faqItems = mapper.readValue(sResult, typeRef);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return faqItems ;
    }
    /**
     * Same token rule and reply handling as getHompageFAQItemList, sent under the getAppUsageGuide
     * request name, and it also binds the entries as MHomepageFAQItem.
     */
    public List<MHomepageFAQItem> getAppUsageGuide(String searchString, int startIdx, int nCount) throws IOException, MqttPersistenceException, MqttException{
        List<MHomepageFAQItem> guideItems;

        String encodedString = searchString==null? " ": (searchString.length()<=0?" ":searchString);
        encodedString = new String(HexDump.toPackedhex(encodedString.getBytes()));
        String tocken = encodedString+"/"+startIdx+"/"+nCount;

        byte[] buffer = theRequest.requestNResponse("getAppUsageGuide",tocken, "".getBytes(), 30000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        LogMgt.debug(TAG, "getAppUsageGuide  " + sResult);
        TypeReference<List<MHomepageFAQItem>> typeRef
                = new TypeReference<List<MHomepageFAQItem>>() {};
        try {
            guideItems = mapper.readValue(sResult, typeRef);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return guideItems ;
    }
    /**
     * Shares the request name getAppUsageGuide with the paged overload but sends only the count,
     * e.g. "5". It waits up to 4000 rather than 30000 and binds a map of MAppUsageGuide keyed by
     * integer.
     */
    public Map<Integer,MAppUsageGuide> getAppUsageGuide(int recordcount) throws IOException, MqttPersistenceException, MqttException  {
        Map<Integer,MAppUsageGuide> map;
        String tocken =""+recordcount;

        byte[] buffer = theRequest.requestNResponse("getAppUsageGuide",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        LogMgt.debug(TAG, "getAppUsageGuide  " + sResult);
        TypeReference<HashMap<Integer,MAppUsageGuide>> typeRef
                = new TypeReference<HashMap<Integer,MAppUsageGuide>>() {};
        try {
            map = mapper.readValue(sResult, typeRef);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map ;
    }
    /**
     * Same empty token, error handling and bare-integer parsing as getCountOfAppNotice, under its
     * own request name.
     */
    public int getCountOfAppUsageGuide()throws IOException, MqttPersistenceException, MqttException  {
        int nResult = -1;
        String tocken =""+"";
        byte[] buffer = theRequest.requestNResponse("getCountOfAppUsageGuide",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return nResult;
        String sResult = new String(buffer);
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return nResult;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        //parse
        nResult = Integer.parseInt(sResult);;
        return nResult ;
    }
    /**
     * The token ends with the URL-encoded date of the newest record the caller already holds.
     * latestRepairRecordDate must be a non-null string for URLEncoder. Returns null only when no
     * reply arrives; otherwise it binds the reply to records keyed by integer.
     */
    public Map<Integer,MRepairRecordContainer> getRepairRecordList(String vidcode,String phoneNumber, String plateNumber,String latestRepairRecordDate ) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException  {
        Map<Integer,MRepairRecordContainer> map ;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));

        // a space must not become '+', the MQTT wildcard that no topic may hold
        String encodedDate =  URLEncoder.encode(latestRepairRecordDate,"UTF-8").replace("+", "%20");

        // The date is URL-encoded and then '+' is swapped for %20, so "a:b c" is sent as
        // "a%3Ab%20c".
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber+"/"+encodedDate;

        byte[] buffer = theRequest.requestNResponse("getRepairRecordList",tocken,  "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);

        TypeReference<HashMap<Integer,MRepairRecordContainer>> typeRef
                = new TypeReference<HashMap<Integer,MRepairRecordContainer>>() {};
        map = mapper.readValue(sResult, typeRef);

        return map ;
    }
    /**
     * Sends the same fields as downloadDB plus the URL-encoded app version, then adds up the
     * reply's newfirmware, newapp and newdb integers: 1, 0 and 1 give 2. The caller learns only
     * the sum, not which part it came from. Returns 12 when no IPv4 address exists and -1 when no
     * reply arrives.
     */
    public int needUpgrade(Activity activity, String strVIDcode,String strFirmwareVersion,String strVehicleType, String strListVersion,String strConvCode, String strDBversion, String strAppVersion) throws IOException, MqttPersistenceException, MqttException  {
        ObjectMapper mapper = new ObjectMapper();

        String FirmwareVersion = URLEncoder.encode(strFirmwareVersion,"UTF-8");
        String ipAddress = getLocalIpAddress(INET4ADDRESS);
        if (ipAddress == null)
            return 12;

        ipAddress =  URLEncoder.encode(ipAddress,"UTF-8");
        String appVersion =  URLEncoder.encode(strAppVersion,"UTF-8");

        String tocken =strVIDcode + "/"+ FirmwareVersion  + "/" + strVehicleType + "/" + strConvCode+ "/" + strListVersion+ "/" + strDBversion+ "/" + ipAddress + "/" + appVersion;

        byte[] buffer = theRequest.requestNResponse("needUpgrade",tocken,  "".getBytes(), 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);

        JsonNode actualObj = mapper.readTree(sResult);

        int nReturn=0;
        nReturn+=actualObj.get("newfirmware").getIntValue();
        nReturn+=actualObj.get("newapp").getIntValue();
        nReturn+=actualObj.get("newdb").getIntValue();

        return nReturn ;
    }
    /**
     * Follows downloadDB's flow, with a few differences. A reply containing {"result":0} returns
     * "latestVersion" before any parsing. Jackson errors propagate instead of becoming
     * "networkError". The file keeps the name the server sent, and the path is returned only when
     * it resolves inside the cache directory. Otherwise the result is null.
     */
    public String downloadFirmware(Context context, String strVIDcode,String strFirmwareVersion,String strVehicleType, String strListVersion,String strConvCode, String strDBversion) throws MqttPersistenceException, MqttException, JsonParseException, JsonMappingException, IOException{

        String FirmwareVersion = URLEncoder.encode(strFirmwareVersion,"UTF-8");

        String ipAddress = getLocalIpAddress(INET4ADDRESS);
        if (ipAddress == null)
            return "networkError";

        String tocken =strVIDcode + "/"+ FirmwareVersion  + "/" + strVehicleType + "/" + strConvCode+ "/" + strListVersion+ "/" + strDBversion+ "/" + ipAddress;
        byte[] bResult = theRequest.requestNResponse("downloadFirmware",tocken, "".getBytes(), 30000);

        if (bResult==null){
            return null;
        }
        String sResult = new String(bResult);

        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }

        // Tested after the -1 marker, so a reply holding both markers counts as an error.
        if (sResult.contains("{\"result\":0}"))
        {
            return "latestVersion";
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        Map<Integer,byte[]>  returnObject;
        TypeReference<HashMap<Integer,byte[]>> typeRef
                = new TypeReference<HashMap<Integer,byte[]>>() {};
        returnObject = mapper.readValue(sResult, typeRef);

        String fileName = new String(returnObject.get(0));
        byte[] bResult1 = returnObject.get(1);
        //CRC check
        int nReceiveCRC = ObdCommand.byteArrayToInt(returnObject.get(2));
        //check crc
        int bcalclCheckSum = makeCheckSumFor4byte(bResult1);


        if (nReceiveCRC!=bcalclCheckSum)
        {
            return null;
        }

        // The server's name is joined onto the cache directory, so a name such as "../x" would
        // resolve outside it. isInsideDirectory catches that, and the method returns null without
        // writing.
        String firmwarPath = context.getCacheDir()+ File.separator + fileName;
        if (!isInsideDirectory(context.getCacheDir(), new File(firmwarPath)))
        {
            return null;
        }
        LogMgt.debug(TAG, "firmwarPath "+firmwarPath);

        // FileOutputStream is unbuffered, so closing it after the write is enough to put the bytes
        // in the file.
        FileOutputStream theOut = new FileOutputStream(firmwarPath);
        try {
            theOut.write(bResult1);
        } finally {
            theOut.close();
        }

        return firmwarPath;
    }


    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. A separator is
     * appended to the base so that a sibling such as "cache2" does not pass as starting with
     * "cache". By this rule the base directory itself is not inside; only paths below it are.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Asks only for a firmware name; nothing is downloaded. The fields match downloadDB without
     * strListVersion. Returns the trimmed reply, or null when there is no IPv4 address, no reply
     * or the error marker.
     */
    public String getFirmwarePath(String strVIDcode,String strFirmwareVersion,String strVehicleType ,String strConvCode, String strDBversion) throws IOException, MqttPersistenceException, MqttException{

        String FirmwareVersion = URLEncoder.encode(strFirmwareVersion,"UTF-8");
        String ipAddress = getLocalIpAddress(INET4ADDRESS);
        if (ipAddress == null)
            return null;
        ipAddress =  URLEncoder.encode(ipAddress,"UTF-8");


        String tocken =strVIDcode + "/"+ FirmwareVersion  + "/" + strVehicleType + "/" + strConvCode+ "/" + strDBversion+ "/" + ipAddress;
        byte[] buffer = theRequest.requestNResponse("getFirmwarePath",tocken, "".getBytes(), 4000);
        if (buffer==null){
            return null;
        }
        String sResult = new String(buffer);
        String firmware_name = new String(buffer);
        // Trimmed before the marker test and before returning, so trailing newlines or spaces in
        // the reply do not reach the caller.
        firmware_name = firmware_name.trim();

        //check Errors
        if (firmware_name.contains("{\"result\":-1}")){
            //error case
            return null;
        }

        LogMgt.debug(TAG, "firmware_name "+firmware_name);
        return firmware_name;
    }
    /**
     * Reads the file at sFilePath into memory and posts it with postMessage, so no reply is read.
     * Returns -1 on every path. A missing file skips the post entirely.
     */
    public int saveAppLog(String sFilePath, String phone,String vidcode ,String plateNumber) throws JsonProcessingException, IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        File thefile;
        byte[] sendBuffer = null;
        String newphone = Tools.addHyphenToPhoneNumer(phone);
        thefile = new File(sFilePath);
        if (thefile.exists())
        {
            FileInputStream fIn = new FileInputStream(thefile);
            if (fIn!=null){
                try {
                    // available() is taken as the file length and one read fills the buffer. An
                    // empty file gives a zero-length buffer, which is still posted.
                    sendBuffer = new byte[fIn.available()];
                    fIn.read(sendBuffer);
                } finally {
                    fIn.close();
                }
            }
        }

        if (sendBuffer==null){
            return bReturn;
        }

        //send file
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+newphone+"/"+encodePlateNumber;
        theRequest.postMessage("saveAppLog",tocken, sendBuffer);

        return bReturn ;

    }
    /**
     * msg, the target number and the plate are each hex-packed, while the sender phone, lat and
     * lon go in as given. The reply is judged by length alone: after trimming, more than four
     * characters counts as success and returns 0. For example "-1" returns -1, and no reply also
     * returns -1.
     */
    public int sendSMS(String vidCode, String phoneNumber,String to, String msg,String plateNumber, String lat, String lon) throws IOException, MqttPersistenceException, MqttException{

        String encodeResult =  new String(HexDump.toPackedhex(msg.getBytes()));;
        String encodeToNumber =  new String(HexDump.toPackedhex(to.getBytes()));;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken = vidCode+ "/" + phoneNumber    + "/" + encodeToNumber + "/" + encodeResult +"/"+encodePlateNumber+"/"+lat+"/"+lon;
        byte[] buffer = theRequest.requestNResponse("sendSMS",tocken, "".getBytes(), 4000);
        if (buffer==null) {
            return -1;
        }
        String sResult = new String(buffer);

        sResult = sResult.trim();

        if (sResult.length()<=4){
            return -1;
        }
        return 0;
    }

    /**
     * Posts a prepared buffer without waiting for a reply. The token puts the plate before the
     * phone, e.g. "V1/<hex plate>/123". Returns WSERROR_INPUT_ERROR for a null buffer and -1 after
     * posting.
     */
    public int saveOrUpdateTrackedDrivingInfoList(byte[] sendBuffer, String vidCode, String plateNumber,String phoneNumber) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        if (sendBuffer==null){
            return MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }

        //send file
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidCode+ "/" + encodePlateNumber    + "/" + phoneNumber;
        theRequest.postMessage("saveOrUpdateTrackedDrivingInfoList",tocken, sendBuffer);

        return bReturn ;
    }

    /**
     * Same plate-before-phone order, followed by the start and end strings as given. Success is
     * judged by length: a reply longer than ten characters returns 0, while a shorter reply or no
     * reply returns -1.
     */
    public int saveOrUpdateRTDRivingGPX(byte[] data, String vidCode, String plateNumber,String phoneNumber,String strStartDate,String strEndDate) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;

        if (data==null){
            return MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }

        //send file
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidCode+ "/" + encodePlateNumber    + "/" + phoneNumber+"/"+strStartDate+"/"+strEndDate;
        byte[] buffer = theRequest.requestNResponse("saveOrUpdateRTDRivingGPX",tocken, data, 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);
        if (sResult.length()>10){
            bReturn = 0;
            LogMgt.debug(TAG, "saveOrUpdateRTDrivingInfo  " + sResult);
        }

        return bReturn ;
    }
    /**
     * Checks vidcode and phone only before hex-packing the plate. Returns the reply's result
     * field, or -1 when no reply arrives.
     */
    public int addDTCRecord(MDTC theDTC, String phoneNumber, String vidcode, String plateNumber) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException  {
        int bReturn;
        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String sendString = mapper.writeValueAsString(theDTC);
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("addDTCRecord",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        JsonNode actualObj = mapper.readTree(sResult);

        bReturn = actualObj.get("result").getIntValue();
        return bReturn ;
    }

    /**
     * Same token and request name as the single-record overload; here the body is a JSON array of
     * the records.
     */
    public int addDTCRecord(List<MDTC> theDTCList, String phoneNumber, String vidcode, String plateNumber) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException  {
        int bReturn;
        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String sendString = mapper.writeValueAsString(theDTCList);
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("addDTCRecord",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        JsonNode actualObj = mapper.readTree(sResult);

        bReturn = actualObj.get("result").getIntValue();
        return bReturn ;
    }
    /**
     * Returns the reg_date text of the reply object, or null on no reply or the error marker.
     * getTextValue gives null when reg_date is not a JSON string.
     */
    public String getLatestDTCRegDate(String vidcode, String phoneNumber, String plateNumber) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException  {
        String retDate;

        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getLatestDTCRecord",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }

        JsonNode actualObj = mapper.readTree(sResult);

        retDate = actualObj.get("reg_date").getTextValue();
        LogMgt.debug(TAG, "getLatestDTCRegDate  " + retDate);

        return retDate ;
    }
    /**
     * Same vidcode and phone checks as addDTCRecord. shopID is appended unchecked after the hex
     * plate, as in "V1/123/<hex plate>/15", and the reply's result field is returned.
     */
    public int setChangeRepairShop(String vidcode,String phoneNumber, String plateNumber, String shopID) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException{
        int bReturn = -1;
        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber+"/"+shopID;
        byte[] buffer = theRequest.requestNResponse("setChangeRepairShop",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "setChangeRepairShop  " + sResult);
        }
        return bReturn ;
    }

    /**
     * A reply of exactly "null", the JSON null literal, returns null before binding. Any other
     * reply must be a JSON array of ItemVO.
     */
    public List<ItemVO> getExchangeableItems(String vidcode, String phoneNumber, String plateNumber)
            throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException{

        List<ItemVO> exchangeableItems = null;

        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken = vidcode+ "/" + phoneNumber + "/" + encodePlateNumber;
        Log.d(TAG, "tocken url getExchangeableItems : " + tocken);
        byte[] buffer = theRequest.requestNResponse("getExchangeableItems", tocken, "".getBytes(), 4000);

        if (buffer == null){
            return null;
        }

        String sResult = new String(buffer);
        if (sResult.equals("null")) return null;

        TypeReference<List<ItemVO>> typeRef = new TypeReference<List<ItemVO>>() {};

        exchangeableItems = mapper.readValue(sResult, typeRef);

        return exchangeableItems;
    }

    /**
     * itemCode must parse as an int, which VehicleClinicVO.getFieldName maps to the field name
     * sent in the token. A non-numeric itemCode throws NumberFormatException before any request is
     * made.
     */
    public int updateExchangeableItemStatus(String vidcode,String phoneNumber,String plateNumber,String itemCode, int curDistance, String corpCd)
            throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException {
        int bReturn = -1;

        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String fieldItemName = VehicleClinicVO.getFieldName(Integer.parseInt(itemCode));
        String phone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken = vidcode+"/" + phone + "/" + encodePlateNumber+"/" + fieldItemName
                + "/" + corpCd;
        byte[] buffer = theRequest.requestNResponse("updateExchangeableItemStatus", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "updateExchangeableItemStatus  " + sResult);
        }
        return bReturn ;

    }
    /**
     * Sends the item as JSON with a three-field token, instead of naming the item in the token as
     * the other overload does. Reply handling is the same.
     */
    public int updateExchangeableItemStatus(ItemVO itemVO, String vidcode,String phoneNumber,String plateNumber)
            throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException {
        int bReturn = -1;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String phone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken = vidcode+"/" + phone + "/" + encodePlateNumber;

        String sendString = mapper.writeValueAsString(itemVO);

        byte[] buffer = theRequest.requestNResponse("updateExchangeableItemStatus",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "updateExchangeableItemStatus  " + sResult);
        }
        return bReturn ;
    }

    /**
     * Shares the request name getExchangeableItemRecord with the four-argument overload. The two
     * differ in token length (itemCode and corpCd here, itemIdx there) and in the element type
     * bound from the reply.
     */
    public List<ItemChangeHstrVO> getExchangeableItemRecords(String vidcode,String phoneNumber, String plateNumber, String itemCode, String corpCd)
            throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException{
        List<ItemChangeHstrVO> itemChangeHistory;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String phone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken =vidcode+"/"+ phone + "/" + encodePlateNumber +"/"+ itemCode
                + "/" + corpCd;
        byte[] buffer = theRequest.requestNResponse("getExchangeableItemRecord",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
        LogMgt.debug(TAG, "getExchangeableItemRecords  " + sResult);
        TypeReference<List<ItemChangeHstrVO>> typeRef
                = new TypeReference<List<ItemChangeHstrVO>>() {};
        itemChangeHistory = mapper.readValue(sResult, typeRef);

        return itemChangeHistory ;
    }
    /**
     * Four-field variant that binds ItemHstrVO entries instead of ItemChangeHstrVO. It uses the
     * same error-marker and null rules.
     */
    public List<ItemHstrVO> getExchangeableItemRecords(String vidcode,String phoneNumber, String plateNumber, String itemIdx)
            throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException
    {
        List<ItemHstrVO> itemHistory;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String phone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken =vidcode+"/"+ phone + "/" + encodePlateNumber + "/" + itemIdx;
        byte[] buffer = theRequest.requestNResponse("getExchangeableItemRecord",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }
        sResult =  sResult.replace("\"primaryKeyValue\":0,", "");

        LogMgt.debug(TAG, "getExchangeableItemRecords  " + sResult);
        TypeReference<List<ItemHstrVO>> typeRef
                = new TypeReference<List<ItemHstrVO>>() {};
        itemHistory = mapper.readValue(sResult, typeRef);

        return itemHistory ;
    }


    /**
     * Returns the start_date text of the reply object, or null on no reply or the error marker.
     */
    public String getLatestDrivingRecordDate(String vidcode, String phoneNumber, String plateNumber)
            throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException  {
        String lastRegisterDateString = null;

        // A null plate becomes "", so the token still has three fields, with an empty last one.
        plateNumber = plateNumber==null? "": plateNumber;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken = vidcode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getLatestDrivingRecordDate", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        //check Errors
        if (sResult.contains("{\"result\":-1}")){
            //error case
            return null;
        }

        JsonNode actualObj = mapper.readTree(sResult);
        lastRegisterDateString = actualObj.get("start_date").getTextValue();
        LogMgt.debug(TAG, "getLatestDrivingRecordDate  " + lastRegisterDateString);

        return lastRegisterDateString ;
    }

    /**
     * Sends an empty token and returns the whole reply trimmed of surrounding whitespace. There is
     * no error-marker check.
     */
    public String getAndroidVersion() throws IOException, MqttPersistenceException, MqttException{

        String strAndroidVersion = null;
        String tocken =""+"";
        byte[] buffer = theRequest.requestNResponse("getAndroidVersion",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);
        strAndroidVersion = new String(buffer);
        strAndroidVersion = strAndroidVersion.trim();
        LogMgt.debug(TAG, "getAndroidVersion "+strAndroidVersion);

        return strAndroidVersion ;
    }

    /**
     * Sends the reservation as JSON after checking that vidcode, phone and plate are non-empty.
     * Returns the reply's result field, -1 for no reply or a reply of one character or less, and
     * WSERROR_INPUT_ERROR for bad input.
     */
    public int addRepairReservation(String vidcode,String phoneNumber, String plateNumber, MRepairReservation theRecord) throws  IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String sendString = mapper.writeValueAsString(theRecord);

        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("addRepairReservation",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "addRepairReservation  " + sResult);
        }
        return bReturn ;
    }

    /**
     * Same validation as addRepairReservation. reservationDate must be a non-null string for
     * URLEncoder and ends the token.
     */
    public int deleteRepairReservation(String vidcode, String phoneNumber, String plateNumber, String reservationDate ) throws  IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;

        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }

        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));

        // a space must not become '+', the MQTT wildcard that no topic may hold
        String encodedReservationDate =  URLEncoder.encode(reservationDate,"UTF-8").replace("+", "%20");

        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber+"/" +encodedReservationDate;
        byte[] buffer = theRequest.requestNResponse("deleteRepairReservation",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "deleteVehicleInfoNVidUserRecord  " + sResult);
        }

        return bReturn ;
    }

    /**
     * Returns the integers carried in the reply's rtvVal text, or null when no reply arrives or
     * the reply is one character or less.
     */
    public int[] getScore(String vidCode, String phoneNumber, String plateNumber) throws IOException, MqttPersistenceException, MqttException{
        int scoreArr[] = null;

        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidCode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getScore",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            JsonNode jsonNode = actualObj.get("rtvVal");
            // rtvVal must be a JSON string such as "{80,90,75}". The braces are removed and the
            // rest is split on commas, giving {80, 90, 75}.
            String strScore = jsonNode.getTextValue();

            strScore = strScore.replace("{","");
            strScore = strScore.replace("}","");
            Log.d(TAG, "str " + strScore);

            String arrSeparated[] = strScore.split(",");

            Log.d(TAG, "spl " + arrSeparated + " : " + arrSeparated.length);

            if ( arrSeparated != null && arrSeparated.length > 0 ){
                scoreArr = new int[arrSeparated.length];
                for ( int i = 0; i < arrSeparated.length; i++){
                    // parseInt does not trim, so "80, 90", with a space after the comma, throws
                    // NumberFormatException.
                    scoreArr[i] = Integer.parseInt(arrSeparated[i]);
                    Log.d(TAG, "bReturn[i] " + scoreArr[i]);
                }
            }
        }
        return scoreArr;
    }
    /**
     * Same request name, getScore, with a two-field token. Here the reply is bound as an object
     * whose keys each map to a ScoreTemplate, so a reply with two keys gives a map of two entries.
     */
    public Map<String, ScoreTemplate> getScore(String vid_code, String plateNumber)
            throws IOException, MqttPersistenceException, MqttException
    {
        Map<String, ScoreTemplate> scoreMap = null;

        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        // '/' is a char, but it follows a String, so concatenation still inserts the character and
        // gives "V1/<hex plate>".
        String tocken = vid_code + '/' + encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getScore", tocken
                , "".getBytes(), 4000);
        if (buffer == null) return null;

        String sResult = new String(buffer);

        if (sResult.length() > 1) {
            TypeReference<Map<String, ScoreTemplate>> typeRef
                    = new TypeReference<Map<String, ScoreTemplate>>() {};
            scoreMap = mapper.readValue(sResult, typeRef);
        }

        return scoreMap;
    }

    /**
     * The error marker leaves map null instead of returning early, so null covers both no reply
     * and a server error.
     */
    public Map<Integer,MRepairReservation> getRepairReservationList(String vidcode,String phoneNumber, String plateNumber ) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException  {
        Map<Integer,MRepairReservation> map = null;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber;

        byte[] buffer = theRequest.requestNResponse("getRepairReservation",tocken,  "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        //check Errors
        if (!sResult.contains("{\"result\":-1}")){
            sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
            LogMgt.debug(TAG, "getRepairReservationList  " + sResult);
            TypeReference<HashMap<Integer,MRepairReservation>> typeRef
                    = new TypeReference<HashMap<Integer,MRepairReservation>>() {};
            map = mapper.readValue(sResult, typeRef);
        }

        return map ;
    }

    /**
     * Sends the shop id as plain decimal text. An error marker or no reply leaves the map null;
     * otherwise the reply binds to users keyed by integer.
     */
    public Map<Integer,MRepairShopUser> getRepairShopUserList(int repairshopID) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException  {
        Map<Integer,MRepairShopUser> map = null;
        String tocken =""+repairshopID;

        byte[] buffer = theRequest.requestNResponse("getRepairShopUser",tocken,  "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        //check Errors
        if (!sResult.contains("{\"result\":-1}")){
            sResult =  sResult.replace("\"primaryKeyValue\":0,", "");
            TypeReference<HashMap<Integer,MRepairShopUser>> typeRef = new TypeReference<HashMap<Integer,MRepairShopUser>>() {};
            map = mapper.readValue(sResult, typeRef);
        }
        return map ;
    }

    /**
     * Empty token; all the data travels in the JSON body. Returns the reply's result field or -1.
     */
    public int updateRepairReservation(MRepairReservation repairReservation) throws  IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;
        String sendString = mapper.writeValueAsString(repairReservation);
        String tocken ="";
        byte[] buffer = theRequest.requestNResponse("updateRepairReservation",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "updateRepairReservation  " + sResult);
        }
        return bReturn ;
    }

    /**
     * Sends the distance as plain decimal text after the hex plate, e.g. ".../<hex plate>/5000",
     * once vidcode, phone and plate are known to be non-empty.
     */
    public int updateTotalDistance(String vidcode,String phoneNumber, String plateNumber,int totalDistance) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn = -1;

        if (vidcode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidcode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+phoneNumber+"/"+encodePlateNumber+"/"+totalDistance;
        byte[] buffer = theRequest.requestNResponse("updateTotalDistance",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "updateTotalDistance  " + sResult);
        }
        return bReturn ;
    }

    /**
     * Sends the phone as given, with no hyphen reformatting. The three-argument overload instead
     * prefixes vidcode and passes the phone through Tools.addHyphenToPhoneNumer.
     */
    public int updateVIDUser(MVIDUser mVIDUser, String phone) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException{
        int bReturn = -1;
        if (phone==null) return MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        if (phone.length()<1) return MobileServiceExcpetion.WSERROR_INPUT_ERROR;

        String sendString = mapper.writeValueAsString(mVIDUser);

        String tocken =""+ phone;
        byte[] buffer = theRequest.requestNResponse("updateVIDUser",tocken, sendString.getBytes(), 4000);
        if (buffer==null) {
            return -1;
        }

        String sResult = new String(buffer);

        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "updateVIDUser  " + sResult);
        }
        return bReturn;
    }
    /**
     * The token is vidcode followed by the reformatted phone. Checks and result handling match the
     * two-argument overload.
     */
    public int updateVIDUser(MVIDUser mVIDUser, String vidcode, String phone) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException{
        int bReturn = -1;
        if (phone==null) return MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        if (phone.length()<1) return MobileServiceExcpetion.WSERROR_INPUT_ERROR;

        String sendString = mapper.writeValueAsString(mVIDUser);
        String newphone = Tools.addHyphenToPhoneNumer(phone);

        String tocken =vidcode + "/" + newphone;
        byte[] buffer = theRequest.requestNResponse("updateVIDUser",tocken, sendString.getBytes(), 4000);
        if (buffer==null) {
            return -1;
        }
        String sResult = new String(buffer);

        if (sResult.length()>1){
            JsonNode actualObj = mapper.readTree(sResult);
            bReturn = actualObj.get("result").getIntValue();
            LogMgt.debug(TAG, "updateVIDUser  " + sResult);
        }
        return bReturn;
    }
    //auto download file update app.
    public String downloadAPK() {
        // Fetches VIEWCAR_APK_URL with a plain HTTP GET and copies the body in 1024-byte chunks to
        // viewcar.apk in the download folder of external storage, replacing any earlier file.
        // Returns the path as a Uri string, or null on any IOException. The connection is
        // disconnected and both streams are closed on every path.
        String destination = null;
        try {
            String AppName = "viewcar.apk";
            URL url = new URL(VIEWCAR_APK_URL);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            try {
                c.connect();

                String PATH = Environment.getExternalStorageDirectory() + "/download/";
                File file = new File(PATH);
                // mkdirs returns false when the folder already exists, and the result is not
                // checked; if the folder really cannot be made, opening the file below throws
                // IOException.
                file.mkdirs();
                File outputFile = new File(file, AppName);
                FileOutputStream fos = new FileOutputStream(outputFile);
                try {
                    InputStream is = c.getInputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int len1 = 0;
                        while ((len1 = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len1);
                        }
                    } finally {
                        is.close();
                    }
                } finally {
                    fos.close();
                }
                destination = PATH + AppName;
                Uri uri = Uri.parse(destination);

                // Uri.parse keeps the text it was given, so a plain path without a scheme comes
                // back unchanged from toString.
                destination = uri.toString();
            } finally {
                c.disconnect();
            }

        } catch (IOException e) {
            return null;
        }
        return destination;
    }

    /**
     * Counts only the mobile and Wi-Fi network types; any other transport makes this return false.
     * The mContext parameter shadows the field of the same name.
     */
    public boolean isUsableNetwork(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConn = ni != null && ni.isConnected();
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = ni != null && ni.isConnected();

        return isWifiConn || isMobileConn;
    }

    /**
     * Sends latitude and longitude in Java's default double text, so 37.5 and 127.0 give
     * "37.5/127.0", and waits up to 8000. A reply longer than one character is trimmed; a
     * one-character reply is returned as it is.
     */
    public String getCurrentNominatumAddrss(double latitude, double longitude) throws MqttPersistenceException, MqttException {
        String tocken = latitude+"/"+longitude;
        byte[] buffer = theRequest.requestNResponse("getCurrentNominatumAddress", tocken, "".getBytes(), 8000);

        if (buffer==null)
            return null;

        String strCurrentAddress = new String(buffer);
        if (strCurrentAddress.length()>1){
            strCurrentAddress = strCurrentAddress.trim();
            LogMgt.debug(TAG,"getCurrentNominatumAddress  " + strCurrentAddress);
        }
        return strCurrentAddress;
    }

    public String getCurrentNominatumAddrssLang(double latitude, double longitude) throws MqttPersistenceException, MqttException {

        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();

        // Adds the device language as a third field, under the same request name as the two-field
        // variant.
        String tocken = latitude+"/"+longitude+"/"+strLanguage;
        byte[] buffer = theRequest.requestNResponse("getCurrentNominatumAddress", tocken, "".getBytes(), 8000);

        if (buffer==null)
            return null;

        String strCurrentAddress = new String(buffer);
        if (strCurrentAddress.length()>1){
            strCurrentAddress = strCurrentAddress.trim();
            LogMgt.debug(TAG,"getCurrentNominatumAddress  " + strCurrentAddress);
        }
        return strCurrentAddress;

    }
    /**
     * Posts trip data without waiting for a reply. It returns silently when plateNumber, byteArray
     * or vidcode is null. phoneNumber is not checked, so a null phone is sent as "null".
     */
    public void notifySendTDR(String vidcode,String phoneNumber, String plateNumber, int tripid,
                              byte[] byteArray) throws MqttPersistenceException, MqttException {

        if (plateNumber == null || byteArray == null || vidcode == null) return ;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken = vidcode+"/" + phoneNumber  + "/" + encodePlateNumber + "/" + tripid;

        theRequest.postMessage("notifySendTDR", tocken, byteArray);
    }

    public void connect(){

        // MqttSecurityException is a subclass of MqttException, so its catch has to come first or
        // the code would not compile. Both failures are only printed, and callers must check
        // isConnected() afterwards.
        try {
            theconnection.connect();
        } catch (MqttSecurityException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the record as JSON after checking that vidcode, phone and plate are non-empty. It
     * expects a bare integer reply. The error marker and no reply both return -1, and any other
     * non-numeric text throws NumberFormatException.
     */
    public int getSafeScore(String vidCode, String phoneNumber,String plateNumber,MDrivingRecord record)
            throws MqttPersistenceException, MqttException, JsonGenerationException, JsonMappingException, IOException{
        int bReturn = -1;
        if (vidCode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidCode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String sendString = mapper.writeValueAsString(record);
        String tocken =vidCode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getSafeScore",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return -1;
        String sResult = new String(buffer);

        if (sResult.contains("{\"result\":-1}"))
        {
            return -1;
        }

        bReturn = Integer.parseInt(sResult);
        return bReturn ;
    }

    /**
     * Same checks, body and parsing as getSafeScore, sent under the getEcoScore request name.
     */
    public int getEcoScore(String vidCode, String phoneNumber,String plateNumber,
                           MDrivingRecord record) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException{
        int bReturn = -1;
        if (vidCode==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (vidCode.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (phoneNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber==null)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        if (plateNumber.length()<1)
        {
            return  MobileServiceExcpetion.WSERROR_INPUT_ERROR;
        }
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String sendString = mapper.writeValueAsString(record);
        String tocken =vidCode+"/"+phoneNumber+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getEcoScore",tocken, sendString.getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        if (sResult.contains("{\"result\":-1}"))
        {
            return -1;
        }

        bReturn = Integer.parseInt(sResult);
        return bReturn ;
    }

    /**
     * Has three outcomes. No reply returns null. The error marker returns an otherwise empty
     * MCorporate whose vidid is "-1". A reply of one character or less returns an empty
     * MCorporate, and a longer reply is bound whole.
     */
    public MCorporate findCorporateVIDInfo(String caller,String BTaddress )
            throws MqttPersistenceException, MqttException, JsonParseException, JsonMappingException, IOException {
        MCorporate corpVIDInfo = new MCorporate();

        // BTaddress goes first and caller second, the reverse of the parameter order.
        String tocken =BTaddress +"/"+caller;
        byte[] buffer = theRequest.requestNResponse("findCorporateVIDInfo", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        if (sResult.contains("{\"result\":-1}")){
            corpVIDInfo.setVidid("-1");
        }
        else if (sResult.length()>1){
            corpVIDInfo = mapper.readValue(sResult, MCorporate.class);
        }
        return corpVIDInfo;
    }

    /**
     * Returns the raw reply text when it is at least one character long, "" for an empty reply,
     * and null when no reply arrives.
     */
    public String findVIDAuthForCorporate(String corpVidCode, String phone) throws MqttPersistenceException, MqttException{
        String tocken = corpVidCode +"/"+phone;
        String strName = "";
        byte[] buffer = theRequest.requestNResponse("findVIDAuthForCorporate", tocken, "".getBytes(), 4000);
        if (buffer==null) return null;

        String sResult = new String(buffer);
        if (sResult.length()>0){
            strName = sResult;
        }
        return strName;
    }

    public String updatePasswordForCorporate(String corpVidCode, String phone, String changePassword)
            throws MqttPersistenceException, MqttException{
        String tocken = corpVidCode +"/"+phone;
        String strName = "";
        // The new password travels in the body as default-charset bytes, not in the token. The
        // reply is returned as text when it is longer than one character, else "".
        byte[] buffer = theRequest.requestNResponse("updatePasswordForCorporate", tocken, changePassword.getBytes(), 4000);
        if (buffer==null) return null;

        String sResult = new String(buffer);
        if (sResult.length()>1){
            strName = sResult;
        }
        return strName;
    }
    /**
     * The comment text goes in the body. The reply is returned when it is longer than one
     * character, "" when it is shorter, and null when no reply arrives.
     */
    public String updateTripComment(String corpVidCode,String id,String commentString) throws MqttPersistenceException, MqttException, IOException{
        String tocken = corpVidCode +"/" + id;
        String strName = "";
        byte[] buffer = theRequest.requestNResponse("updateTripComment", tocken, commentString.getBytes(), 4000);
        if (buffer==null) return null;

        String sResult = new String(buffer);
        if (sResult.length()>1){
            strName = sResult;
        }
        return strName;
    }

    /**
     * The phone is reformatted by Tools.addHyphenToPhoneNumer before it is joined to corpCode. The
     * error marker leaves the result null; any other reply is bound whole to CorpUserInfo.
     */
    public CorpUserInfo getCorpUserInfo(String corpCode,  String phone) throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException {
        CorpUserInfo info = null;
        String newPhone = Tools.addHyphenToPhoneNumer(phone);
        String tocken =  corpCode+"/"+newPhone;
        byte[] buffer = theRequest.requestNResponse("getCorpUserInfo",tocken, "".getBytes(),4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        //check Errors
        if (!sResult.contains("{\"result\":-1}")){
            info = mapper.readValue(sResult, CorpUserInfo.class);
        }
        return info;
    }

    /**
     * The token is the allocation id plus the device language. Returns null on no reply or the
     * error marker; otherwise it returns a JSON array bound to CorpVehicleInfo.
     */
    public List<CorpVehicleInfo> getCurrentIntevalInfo(String allocateID)
            throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException {
        List<CorpVehicleInfo> vehicleInfo = null;

        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();

        String tocken = allocateID+"/"+strLanguage;
        byte[] buffer = theRequest.requestNResponse("getCurrentIntevalInfo",tocken, "".getBytes(),4000);
        if (buffer==null)
            return null;;
        String sResult = new String(buffer);
        if (sResult.contains("{\"result\":-1}")){
            return null;
        }

        TypeReference<List<CorpVehicleInfo>> typeRef
                = new TypeReference<List<CorpVehicleInfo>>() {};
        vehicleInfo = mapper.readValue(sResult, typeRef);
        return vehicleInfo;
    }

    public int needUpgradeFirmware(String firmwareVersion) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn;

        // firmwareVersion goes into the token as given, not URL-encoded as in needUpgrade. The
        // reply must be a bare integer.
        String tocken =""+ firmwareVersion;
        LogMgt.debug(TAG, "tocken url : " + tocken);
        byte[] buffer = theRequest.requestNResponse("needUpgradeFirmware",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        bReturn = Integer.parseInt(sResult);
        return bReturn ;
    }
    public int needUpgradeDb(String dbVersion) throws IOException, MqttPersistenceException, MqttException  {
        int bReturn;
        // dbVersion is sent as given. A non-numeric reply throws NumberFormatException, while no
        // reply returns -1.
        String tocken =""+ dbVersion;
        LogMgt.debug(TAG, "tocken url : " + tocken);
        byte[] buffer = theRequest.requestNResponse("needUpgradeDb",tocken, "".getBytes(), 4000);
        if (buffer==null)
            return -1;

        String sResult = new String(buffer);
        bReturn = Integer.parseInt(sResult);
        return bReturn ;
    }


    /**
     * Posts an empty body with vidcode and the hex plate, without waiting. Returns -1 on every
     * path, so the value says nothing about the outcome.
     */
    public int sendingEcuConnectFlag(
            String vidcode,String plateNumber) throws IOException, MqttException{
        int bReturn = -1;

        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken =vidcode+"/"+encodePlateNumber;
        byte[] sendBuffer = "".getBytes();
        theRequest.postMessage("sendingEcuConnectFlag", tocken, sendBuffer);

        return bReturn ;
    }

    public int sendingEcuDisconnectFlag(
            String vidcode,String plateNumber, String lat, String lon) throws IOException, MqttException{
        int bReturn = -1;

        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        // Adds lat and lon as given after the hex plate; like the connect flag, it is only posted.
        String tocken = vidcode + "/" + encodePlateNumber + "/" + lat + "/" + lon;
        byte[] sendBuffer = "".getBytes();
        theRequest.postMessage("sendingEcuDisconnectFlag",tocken, sendBuffer);

        return bReturn ;
    }

    /**
     * Same four-field token as sendingEcuDisconnectFlag, under its own request name. It returns -1
     * on every path.
     */
    public int sendingParkingLocation(String vidcode,String plateNumber, String lat, String lon)  throws IOException, MqttException{
        int bReturn = -1;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        String tocken = vidcode + "/" + encodePlateNumber + "/" + lat + "/" + lon;
        byte[] sendBuffer = "".getBytes();
        theRequest.postMessage("sendingParkingLocation",tocken, sendBuffer);

        return bReturn ;
    }

    public List<MDrivingRecord> getServerTripLoader(String vidCode, String plateNumber, String myLimit ,String phoneNumber)
            throws JsonGenerationException, JsonMappingException, IOException, MqttPersistenceException, MqttException {

        List<MDrivingRecord> records = null;
        String encodePlateNumber =  new String(HexDump.toPackedhex(plateNumber.getBytes()));
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();

        String newPhone = Tools.addHyphenToPhoneNumer(phoneNumber);
        // Field order is vidCode, hex plate, language, myLimit, reformatted phone; the phone comes
        // last here, unlike most tokens in this class.
        String tocken = vidCode + "/" + encodePlateNumber + "/" + strLanguage+ "/" + myLimit+"/"+newPhone;
        byte[] buffer = theRequest.requestNResponse("serverTripLoader", tocken, "".getBytes(), 4000);
        if (buffer==null) return null;

        String sResult = new String(buffer);
        // "-1" and "[]" both return null, so callers never get an empty list from this method.
        // Parse failures are printed and also return null.
        if (sResult.equals("-1") || sResult.equals("[]")) return null;

        try{
            TypeReference<List<MDrivingRecord>> typeRef = new TypeReference<List<MDrivingRecord>>() {};
            records = mapper.readValue(sResult, typeRef);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * The token is the corp code plus the reformatted phone. Parse failures are printed and return
     * null, the same as no reply.
     */
    public List<CorpVehicleInfo> allVehicleLoader(String myCorp, String phoneNumber)
            throws IOException, MqttException{
        List<CorpVehicleInfo> veList = null;

        String newPhone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken = myCorp + "/" + newPhone;
        byte[] buffer = theRequest.requestNResponse("allVehicleLoader", tocken, "".getBytes(), 4000);
        if (buffer==null) return null;

        String sResult = new String(buffer);
        try{
            TypeReference<List<CorpVehicleInfo>> typeRef = new TypeReference<List<CorpVehicleInfo>>() {};
            veList = mapper.readValue(sResult, typeRef);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return veList;
    }

    /**
     * Asks which vehicles can be allocated between the two time strings, in the device language. A
     * reply of "0" returns null. Otherwise the reply binds as a map from string keys to lists of
     * vehicles.
     */
    public Map<String, List<CorpVehicleInfo>> allocateBeCan(String myCorp,String phoneNumber,String startTime,String endTime)
            throws IOException, MqttException{
        Map<String, List<CorpVehicleInfo>> bcKeyMap = null;

        String newPhone = Tools.addHyphenToPhoneNumer( phoneNumber);
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();

        String tocken = myCorp+"/"+newPhone+"/"+startTime+"/"+endTime+"/"+strLanguage;
        byte[] buffer = theRequest.requestNResponse("allocateBeCan", tocken, "".getBytes(), 4000);
        if (buffer==null) return null;

        String sResult = new String(buffer);
        if (sResult.equals("0")) return null;

        try{
            TypeReference<Map<String, List<CorpVehicleInfo>>> typeRef = new TypeReference<Map<String, List<CorpVehicleInfo>>>() {};
            bcKeyMap = mapper.readValue(sResult, typeRef);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bcKeyMap;
    }

    /**
     * Has three outcomes: "0" returns a placeholder whose allocateId is "-1", while "-1" and no
     * reply return null. Any other reply is bound whole to CorpAllocateInfo, and binding errors
     * propagate.
     */
    public CorpAllocateInfo allocateChk(String corP, String phoneNumber)
            throws IOException, MqttException{
        CorpAllocateInfo alData = null;
        CorpAllocateInfo alHstrRecord = new CorpAllocateInfo();
        alHstrRecord.setAllocateId("-1");

        String newPhone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken = corP+"/"+newPhone;
        byte[] buffer = theRequest.requestNResponse("allocateChk", tocken, "".getBytes(), 4000);
        if (buffer==null) return null;

        String sResult = new String(buffer);
        if (sResult.equals("0")) return alHstrRecord;
        if (sResult.equals("-1")) return null;

        alData = mapper.readValue(sResult, CorpAllocateInfo.class);
        return alData;
    }

    /**
     * Returns 1 only when the reply is exactly "1". "0", any other text and no reply all return 0.
     */
    public int allocateRequest(String vid,String phoneNumber, String startDate, String endDate, String userId )
            throws IOException, MqttException{
        int bReturn = 0;

        String newPhone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken =
                vid + "/" + newPhone + "/"
                        + startDate + "/"  + endDate + "/"  + userId;
        byte[] buffer = theRequest.requestNResponse("allocateRequest", tocken, "".getBytes(), 4000);
        if (buffer==null) return bReturn;

        String sResult = new String(buffer);
        if (sResult.equals("0")) return bReturn;

        if (sResult.equals("1")) bReturn = 1;
        return bReturn;
    }

    /**
     * Same rule as allocateRequest: exactly "1" returns 1, and every other case returns 0.
     */
    public int allocateEnd(String vidString, String phoneNumber,String allocateId)
            throws IOException, MqttException{
        int bReturn = 0;

        String newPhone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String tocken = vidString + "/" + newPhone+ "/" + allocateId;
        byte[] buffer = theRequest.requestNResponse("allocateEnd", tocken, "".getBytes(), 4000);
        if (buffer==null) return bReturn;

        String sResult = new String(buffer);
        if (sResult.equals("0")) return bReturn;

        if (sResult.equals("1")) bReturn = 1;
        return bReturn;
    }
    /**
     * Two-field overload of getRepairRecordList with its own reply format: "0" returns null, and
     * other replies bind to a list of RepairRecord. Parse failures are printed and return null.
     */
    public List<RepairRecord> getRepairRecordList(String vidCode, String platenumber) throws IOException, MqttException{
        List<RepairRecord> repairList = null;

        String encodePlateNumber =   new String(HexDump.toPackedhex(platenumber.getBytes()));
        String tocken =vidCode+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getRepairRecordList", tocken, "".getBytes(), 4000);
        if (buffer==null) return null;

        String sResult = new String(buffer);
        if (sResult.equals("0")) return null;

        try{
            TypeReference<List<RepairRecord>> typeRef = new TypeReference<List<RepairRecord>>() {};
            repairList = mapper.readValue(sResult, typeRef);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return repairList;
    }
    /**
     * Sends the voltage string as given. Exactly "1" returns 1; "-1", other text and no reply
     * return 0.
     */
    public int setbatteryConfigHstr(String vidcode,String phoneNumber, String voltage)
            throws IOException, MqttException{
        int bReturn = 0;
        String newPhone = Tools.addHyphenToPhoneNumer( phoneNumber);
        String tocken =vidcode+"/" + newPhone+"/"+voltage;
        byte[] buffer = theRequest.requestNResponse("batteryConfigHstr", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return bReturn;

        String sResult = new String(buffer);
        if (sResult.equals("-1")) return bReturn;

        if (sResult.equals("1")) bReturn = 1;
        return bReturn;
    }
    /**
     * "0" and no reply return 0 and "1" returns 1. Any other reply returns -1.
     */
    public int corpPlateNumberDuplicateChk(String vidcode, String platenumber)
            throws IOException, MqttException{
        int bReturn = 0;
        String encodePlateNumber =   new String(HexDump.toPackedhex(platenumber.getBytes()));
        String tocken =vidcode+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("corpPlateNumberDuplicateChk", tocken, "".getBytes(), 4000);
        if (buffer==null) return bReturn;

        String sResult = new String(buffer);
        if (sResult.equals("0")) return bReturn;
        else if (sResult.equals("1")) {
            return 1;
        }

        return -1;

    }
    /**
     * Exactly "1" returns 1, and every other reply, including no reply, returns -1.
     */
    public int deviceReset(String vidcode, String resetLev)
            throws IOException, MqttException{
        int bReturn = -1;
        String tocken =vidcode+"/"+ resetLev;
        byte[] buffer = theRequest.requestNResponse("deviceReset", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return bReturn;

        String sResult = new String(buffer);

        if (sResult.equals("-1")) return bReturn;
        if (sResult.equals("1")) {
            return 1;
        }

        return bReturn;
    }
    /**
     * Same reply rule as deviceReset: exactly "1" returns 1, else -1.
     */
    public int delTrip(String vidcode, String indenty)
            throws IOException, MqttException{
        int bReturn = -1;
        String tocken =vidcode+"/"+ indenty;
        byte[] buffer = theRequest.requestNResponse("delTrip", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return bReturn;

        String sResult = new String(buffer);

        if (sResult.equals("-1")) return bReturn;
        if (sResult.equals("1")) {
            return 1;
        }

        return bReturn;
    }
    /**
     * Same token shape and reply rule as delTrip, under the delTripTdr request name.
     */
    public int delTripTdr(String vidcode, String indenty)
            throws IOException, MqttException{
        int bReturn = -1;
        String tocken =vidcode+"/"+ indenty;
        byte[] buffer = theRequest.requestNResponse("delTripTdr", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return bReturn;

        String sResult = new String(buffer);

        if (sResult.equals("-1")) return bReturn;
        if (sResult.equals("1")) {
            return 1;
        }

        return bReturn;
    }

    /**
     * Binds the reply as a list of MDrivingRecord through the type factory. Parse failures are
     * printed and return null, the same as no reply.
     */
    public List<MDrivingRecord> getTrip(String vidcode, String indenty)
            throws IOException, MqttException{
        String tocken =vidcode+"/"+ indenty;
        byte[] buffer = theRequest.requestNResponse("getTrip", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        List<MDrivingRecord> retRecord = null;
        try {
            retRecord = (List<MDrivingRecord>) mapper
                    .readValue(sResult,mapper.getTypeFactory().constructCollectionType(List.class, MDrivingRecord.class));

        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retRecord;
    }
    /**
     * Same token shape as getTrip, with the reply bound as a list of MapVO. Parse failures are
     * printed and return null.
     */
    public List<MapVO> getTripTdr(String vidcode, String indenty)
            throws IOException, MqttException{
        String tocken =vidcode+"/"+ indenty;
        byte[] buffer = theRequest.requestNResponse("getTripTdr", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;

        String sResult = new String(buffer);
        List<MapVO> retRecord = null;
        try {
            retRecord = (List<MapVO>) mapper
                    .readValue(sResult,mapper.getTypeFactory().constructCollectionType(List.class, MapVO.class));
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retRecord;
    }
    /**
     * Returns the raw reply text untouched, with no trimming or marker check, or null when no
     * reply arrives.
     */
    public String firmReset(String vidcode, String phone, String firmVer)
            throws IOException, MqttException{
        String newPhone = Tools.addHyphenToPhoneNumer(phone);
        String tocken =vidcode+"/"+ newPhone + "/" + firmVer;
        byte[] buffer = theRequest.requestNResponse("firmReset", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return null;
        String sResult = new String(buffer);
        return sResult;
    }

    /**
     * Sends the insurance record as JSON. Only a reply of exactly "1" returns 1; "0", any other
     * text and no reply all return 0.
     */
    public int saveInsuranceInfo(String vidCode, String phoneNumber, String plateNum, InsuranceInfo insuranceInfo)
            throws IOException, MqttException{
        String newPhone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String encodePlateNumber =   new String(HexDump.toPackedhex(plateNum.getBytes()));

        String tocken = vidCode+"/" + newPhone + "/" + encodePlateNumber;
        String sendString = null;
        try {
            sendString = mapper.writeValueAsString(insuranceInfo);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        byte[] buffer = theRequest.requestNResponse("saveInsuranceInfo", tocken, sendString.getBytes(), 4000);
        if (buffer==null) {
            return 0;
        }
        String sResult = new String(buffer);
        if (sResult.equals("0")) {return 0;}
        if (sResult.equals("1")) {return 1;}
        return 0;
    }

    /**
     * "0" and no reply return null. Any other reply is bound whole to InsuranceInfo, and binding
     * errors propagate.
     */
    public InsuranceInfo getInsuranceInfo(String vidCode, String phoneNumber, String plateNum)
            throws IOException, MqttException{
        InsuranceInfo insData = null;
        InsuranceInfo iRecord = new InsuranceInfo();

        String newPhone = Tools.addHyphenToPhoneNumer(phoneNumber);
        String encodePlateNumber =   new String(HexDump.toPackedhex(plateNum.getBytes()));
        String tocken =vidCode+"/"+newPhone+"/"+encodePlateNumber;
        byte[] buffer = theRequest.requestNResponse("getInsuranceInfo", tocken, "".getBytes(), 4000);
        if (buffer==null)
            return insData;
        String sResult = new String(buffer);
        if (sResult.equals("0")) return insData;
        insData = mapper.readValue(sResult, InsuranceInfo.class);
        return insData;
    }

    /**
     * A non-static inner class, so it can only be created through an instance of the enclosing
     * class, as downloadDB does. Each generator has its own SecureRandom.
     */
    public final class SessionIdentifierGenerator {
        private SecureRandom random = new SecureRandom();

        public String nextSessionId() {
            // 130 random bits printed in base 32 use the digits 0-9 and a-v, at most 26 of them,
            // since 32^26 equals 2^130. Leading zero bits give a shorter string.
            return new BigInteger(130, random).toString(32);
        }
    }
}
