/*
 * Acts as the app's HTTP client for a remote REST service. Each public method appends an operation
 * name and slash-separated path segments to url_base_header and opens a connection. Some methods
 * also post a JSON or raw body as text/plain. The reply is read and returned as an int status, a
 * Jackson-mapped map or list of model objects, a string, or a local file path. Firmware and DB
 * downloads first look up a local IPv4 address with getLocalIpAddress, then compare an additive
 * byte checksum from makeCheckSumFor4byte with the one the server sends, and write the payload
 * into the app cache directory. Every request blocks the calling thread until the reply has been
 * read or a timeout fires.
 */
package kr.co.telvovo.viewcar.webservice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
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
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.model.MAppNotice;
import kr.co.telvovo.viewcar.model.MAppUsageGuide;
import kr.co.telvovo.viewcar.model.MDTC;
import kr.co.telvovo.viewcar.model.MDrivingRecord;
import kr.co.telvovo.viewcar.model.MExchangeableItem;
import kr.co.telvovo.viewcar.model.MExchangeableItemRecord;
import kr.co.telvovo.viewcar.model.MHomepageFAQItem;
import kr.co.telvovo.viewcar.model.MRepairRecordContainer;
import kr.co.telvovo.viewcar.model.MRepairReservation;
import kr.co.telvovo.viewcar.model.MRepairShop;
import kr.co.telvovo.viewcar.model.MRepairShopUser;
import kr.co.telvovo.viewcar.model.MVIDUser;
import kr.co.telvovo.viewcar.model.MVehicleContainer;
import kr.co.telvovo.viewcar.model.MVehicleInfo;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;

/**
 * Keeps no state for a single request: results come back only through return values. Their meaning
 * differs per method. Int methods start at -1 and take the server's "result" field. Collection
 * methods return null for a {"result":-1} body. Download methods return a path or one of the
 * marker strings "networkError" and "latestVersion".
 */
public class WebServiceHandler {

	private static final String TAG = "WebServiceHandler";
	/*
	 * for Connection Manager
	 */
	public Context mContext;

	/**
	 * The static address strings are not final, but the fields below are built from them once, by
	 * static initializers that run in textual order when the class loads. Assigning VIEWCAR_ADDR
	 * later therefore does not change VIEWCAR_REST_API_ADDR or the two APK URLs.
	 */
	public static String VIEWCAR_ADDR = "http://203.0.113.10";
	public static String VIEWCAR_ADDR_SSL = "https://www.service.example";
	public static String TEST_VIEWCAR_ADDR = "http://192.168.0.39";
	/**
	 * The REST base is the plain address with port 8080 appended. It is read into url_base_header
	 * each time an instance is created, so reassigning this field only affects handlers
	 * constructed afterwards.
	 */
	public static String VIEWCAR_REST_API_ADDR = VIEWCAR_ADDR + ":8080";

	/**
	 * Fixed at class load from VIEWCAR_ADDR. downloadAPK fetches this exact URL, and
	 * downloadUnitTestAPK uses the test URL on the next field.
	 */
	public static String VIEWCAR_APK_URL = VIEWCAR_ADDR
			+ "/android/viewcarandroid.apk";
	public static String VIEWCAR_UNITTEST_APK_URL = VIEWCAR_ADDR
			+ "/android/viewcarandroidtest.apk";
	/**
	 * Has the value -1, the same number that the int-returning request methods start with before
	 * any response is read.
	 */
	public static int WSERROR_VID_NOT_FOUND = -1;

	/**
	 * Every request URL starts with this prefix, which ends in a slash. For example,
	 * queryVIDeviceCode with code "AB12" requests the prefix followed by "queryVIDeviceCode/AB12".
	 */
	public String url_base_header = VIEWCAR_REST_API_ADDR + "/viewcar-clinic/rest/mobile/";

	/**
	 * Shared by the methods that do not declare their own local mapper. Those that do declare one
	 * (for example findRegisteredVehicleInfo and getDrivingRecord) shadow this field inside their
	 * bodies.
	 */
	ObjectMapper mapper = new ObjectMapper();

	/**
	 * Stores the given context in mContext, the only place that field is written. It returns true
	 * when either the Wi-Fi or the mobile network reports connected. The mobile entry is
	 * null-checked before use, so a device without that network type still gets an answer from the
	 * Wi-Fi state alone.
	 */
	public boolean isUsableNetwork(Context c) {
		mContext = c;
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = mMobile != null && mMobile.isConnected();
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = mWifi.isConnected();
		return isWifiConn || isMobileConn;
	}

	/**
	 * A null or empty code returns WSERROR_INPUT_ERROR without touching the network. Otherwise the
	 * method issues a GET and returns the integer "result" field of the reply, or -1 if no chunk
	 * of the reply was longer than one character.
	 */
	public int queryVIDeviceCode(String code) throws IOException {
		int bReturn = -1;
		if (code != null && code.length() >= 1) {
			String url_String = url_base_header + "queryVIDeviceCode/" + code;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			int buff_Size = 2048;
			// Connection and read failures surface as IOException from getInputStream or read. The
			// method declares them instead of catching them, so callers see network errors as
			// exceptions rather than as a status code.
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				// The array is zero-filled when created, so new String(buffer) covers all 2048
				// bytes. trim() strips the trailing NUL characters along with whitespace, because
				// it removes every character at or below U+0020. For example, a 12-byte reply
				// {"result":0} leaves 2036 NULs that trim discards.
				String sResult = new String(buffer);
				sResult = sResult.trim();
				// Chunks that trim down to zero or one character are skipped, so bReturn keeps its
				// last parsed value, or -1 if nothing was parsed.
				if (sResult.length() > 1) {
					JsonNode actualObj = mapper.readTree(sResult);
					// The reply must be a JSON object carrying an integer "result". This value is
					// returned as is, whatever number the server chose.
					bReturn = actualObj.get("result").getIntValue();
					LogMgt.debug(TAG, "queryVIDeviceCode  " + sResult);
				}
			}
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}
	
	/**
	 * Returns null for a null or empty code. It also returns null when no chunk maps to
	 * MRepairShop, because the mapping IOException is caught and ignored, leaving bReturn
	 * unchanged.
	 */
	public MRepairShop findRepairShopAuthCode(String code) throws IOException {
		MRepairShop bReturn = null;
		if (code != null && code.length() >= 1) {
			String url_String = url_base_header + "queryRepairShopAuthcode/" + code;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			int buff_Size = 2048;
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				if (sResult.length() > 1) {
					// Removes the exact text "primaryKeyValue":0, before mapping. For example,
					// {"primaryKeyValue":0,"name":"A"} becomes {"name":"A"}. The text is only
					// removed when the value is 0 and a comma follows, so a last property, or any
					// other value, stays in the JSON handed to Jackson.
					sResult = sResult.replace("\"primaryKeyValue\":0,", "");
					try {
						bReturn = mapper.readValue(sResult, MRepairShop.class);
					} catch (IOException e) {
					}
				}
				LogMgt.debug(TAG, "findRepairShopAuthCode  " + sResult);
			}
		} else
			bReturn = null;
		return bReturn;
	}

	/**
	 * Only code is validated. PhoneNumber is concatenated as is, so a null becomes the text "null"
	 * in the path. The whole body is collected before parsing, using a 20480-byte read buffer.
	 */
	public Map<Integer, MVehicleInfo> findRegisteredVehicleInfo(String code, String PhoneNumber) throws IOException {
		if (code != null && code.length() >= 1) {
			String url_String = url_base_header + "findRegisteredVehicleInfo/" + code + "/" + PhoneNumber;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			int buff_Size = 20480;
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			int bRRcv = -1;
			ObjectMapper mapper = new ObjectMapper();
			ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
			// Each read writes exactly the bRRcv bytes received into the ByteArrayOutputStream.
			// The accumulated body therefore holds the reply byte for byte, however the network
			// splits it into reads.
			while ((bRRcv = rd.read(buffer)) != -1) {
				theOutByte.write(buffer, 0, bRRcv);
			}
			String sResult = theOutByte.toString();
			// Any body that contains the exact compact text {"result":-1} is treated as "nothing
			// registered" and yields null. A body with spaces inside that object would not match
			// and would go on to mapping.
			if (sResult.contains("{\"result\":-1}"))
				return null;
			sResult = sResult.replace("\"primaryKeyValue\":0,", "");
			LogMgt.debug(TAG, "findRegisteredVehicleInfo  " + sResult);
			// The anonymous TypeReference subclass keeps the generic type at run time, so Jackson
			// builds HashMap<Integer, MVehicleInfo>. JSON object keys are strings and are
			// converted to Integer keys: {"3":{...}} yields key 3.
			TypeReference<HashMap<Integer, MVehicleInfo>> typeRef = new TypeReference<HashMap<Integer, MVehicleInfo>>() {
			};
			Map<Integer, MVehicleInfo> returnObject = mapper
					.readValue(sResult, typeRef);
			return returnObject;
		} else
			return null;
	}
	/**
	 * A null container returns WSERROR_INPUT_ERROR without a request. Otherwise the container is
	 * serialized to JSON and POSTed. The reply's "result" is returned, and on 0 the
	 * server-assigned ids are written back into the argument.
	 */
	public int saveOrUpdateVehicleNVIDUser(MVehicleContainer c) throws IOException {
		int bReturn = -1;
		if (c == null)
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		else {
			String sendString = mapper.writeValueAsString(c);
			String url_String = url_base_header + "saveOrUpdateVehicleNVIDUser";
			URL url = new URL(url_String);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			// setDoOutput(true) has to be set before getOutputStream is called, which is what
			// turns this connection into one that carries a request body.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("POST");
			// The body is JSON, but it is declared as text/plain with utf-8. Every POST method in
			// this class uses this same header.
			urlConnection.setRequestProperty("Content-Type",
					"text/plain; charset=utf-8");
			int buff_Size = 2048;
			DataOutputStream outputStream = new DataOutputStream(
					urlConnection.getOutputStream());
			// String.getBytes() uses the platform default charset, which is UTF-8 on Android and
			// so matches the declared header. The body is sent when getInputStream is called on
			// the next lines.
			outputStream.write(sendString.getBytes());
			BufferedInputStream rd = new BufferedInputStream(
					urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				if (sResult.length() > 1) {
					JsonNode actualObj = mapper.readTree(sResult);
					bReturn = actualObj.get("result").getIntValue();
					// Only a result of 0 reads the two id fields, so a success reply must carry
					// both "vehicle_server_id" and "viduser_server_id" as integers.
					if (bReturn == 0) {
						int vehicle_server_id = actualObj.get(
								"vehicle_server_id").getIntValue();
						int vid_user_id = actualObj.get("viduser_server_id")
								.getIntValue();
						// The ids are stored on the objects reached through the argument, so the
						// caller's own container shows the server ids once this returns 0.
						c.getTheInfo().setServerid(vehicle_server_id);
						c.getTheUser().setServerid(vid_user_id);
					}
					LogMgt.debug(TAG, "saveOrUpdateVehicleNVIDUser  "
							+ sResult);
				}
				LogMgt.debug(TAG, "saveOrUpdateVehicleNVIDUser  " + sResult);
			}
		}
		return bReturn;
	}
	/**
	 * Both ids must be positive: zero or a negative value for either one returns
	 * WSERROR_INPUT_ERROR before any URL is built. With valid ids, the two values go into the
	 * path, for example ".../deleteVehicleInfoNVidUserRecord/7/42".
	 */
	public int deleteVehicleInfoNVidUserRecord(int vid_server_id, int vehicleinfo_server_id) throws IOException {
		int bReturn = -1;
		if (vid_server_id <= 0) {
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		}
		else if (vehicleinfo_server_id <= 0) {
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		}
		else {
			String url_String = url_base_header + "deleteVehicleInfoNVidUserRecord/" + vid_server_id + "/" + vehicleinfo_server_id;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			int buff_Size = 2048;
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				if (sResult.length() > 1){
					JsonNode actualObj = mapper.readTree(sResult);
					bReturn = actualObj.get("result").getIntValue();
					LogMgt.debug(TAG, "deleteVehicleInfoNVidUserRecord  " + sResult);
				}
			}
		}
		return bReturn;
	}
	
	/**
	 * Same validation, request and chunk parsing as deleteVehicleInfoNVidUserRecord. Only the
	 * operation name in the path differs.
	 */
	public int deleteVehicleInfoNVidUserMark(int vid_server_id, int vehicleinfo_server_id) throws IOException {
		int bReturn = -1;
		if (vid_server_id <= 0) {
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		}
		else if (vehicleinfo_server_id <= 0) {
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		}
		else {
			String url_String = url_base_header + "deleteVehicleInfoNVidUserMark/" + vid_server_id + "/" + vehicleinfo_server_id;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			int buff_Size = 2048;
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				if (sResult.length() > 1){
					JsonNode actualObj = mapper.readTree(sResult);
					bReturn = actualObj.get("result").getIntValue();
					LogMgt.debug(TAG, "deleteVehicleInfoNVidUserMark  " + sResult);
				}
			}
		}
		return bReturn;
	}
	
	/**
	 * Takes a single positive user id. Zero or less returns WSERROR_INPUT_ERROR, otherwise the
	 * method returns the server's "result" for the call.
	 */
	public int deleteUserMark(int vid_server_id) throws IOException {
		int bReturn = -1;
		if (vid_server_id <= 0) {
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		}
		else {
			String url_String = url_base_header + "deleteUserMark/" + vid_server_id;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			int buff_Size = 2048;
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				if (sResult.length() > 1){
					JsonNode actualObj = mapper.readTree(sResult);
					bReturn = actualObj.get("result").getIntValue();
					LogMgt.debug(TAG, "deleteUserMark  " + sResult);
				}
			}
		}
		return bReturn;
	}
	
	/**
	 * Both vidcode and phoneNumber must be non-empty, otherwise WSERROR_INPUT_ERROR is returned.
	 * Unlike its neighbours, this method sets no connect or read timeout, so the connection's
	 * defaults apply.
	 */
	public int initDriviningInfo(String vidcode, String phoneNumber, int totaldisatance) throws IOException {
		int bReturn = -1;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				// The int distance is appended in decimal, so 12345 becomes the final path segment
				// "/12345" and a negative value keeps its minus sign.
				String url_String = url_base_header + "initDriviningInfo/" + vidcode + "/" + phoneNumber + "/" + totaldisatance;
				URL url = new URL(url_String);
				URLConnection urlConnection = url.openConnection();
				int buff_Size = 2048;
				BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
				byte[] buffer = new byte[buff_Size];
				while (rd.read(buffer) != -1) {
					String sResult = new String(buffer);
					sResult = sResult.trim();
					if (sResult.length() > 1) {
						JsonNode actualObj = mapper.readTree(sResult);
						bReturn = actualObj.get("result").getIntValue();
						LogMgt.debug(TAG, "initDriviningInfo  " + sResult);
					}
				}
			} else
				bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}

	/**
	 * All three strings must be non-empty. The first one that fails gives WSERROR_INPUT_ERROR. A
	 * valid call returns the server's integer "result" field as the distance, or -1 when no chunk
	 * was parsed.
	 */
	public int getTotalDistance(String vidcode, String phoneNumber, String plateNumber) throws IOException {
		int bReturn = -1;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				if (plateNumber != null && plateNumber.length() >= 1) {
					// URLEncoder uses form encoding: a space becomes "+" and each non-ASCII
					// character becomes %XX escapes of its UTF-8 bytes. Only the plate is encoded,
					// while vidcode and phoneNumber go into the path unchanged.
					String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
					String url_String = url_base_header + "getTotalDistance/" + vidcode + "/" + phoneNumber + "/" + encodedPlateNumber;
					URL url = new URL(url_String);
					URLConnection urlConnection = url.openConnection();
					int buff_Size = 2048;
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
					byte[] buffer = new byte[buff_Size];
					while (rd.read(buffer) != -1) {
						String sResult = new String(buffer);
						sResult = sResult.trim();
						if (sResult.length() > 1) {
							JsonNode actualObj = mapper.readTree(sResult);
							bReturn = actualObj.get("result").getIntValue();
							LogMgt.debug(TAG, "getTotalDistance  " + sResult);
						}
					}
				} else
					bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
			} else
				bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}

	/**
	 * Invalid input returns null without a request, instead of an input-error code as the int
	 * methods do. A reply that fails to map also leaves null, because the IOException is
	 * swallowed.
	 */
	public MRepairShop getRepairShop(String vidcode, String phoneNumber, String plateNumber) throws IOException {
		MRepairShop mRepairShop = null;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				if (plateNumber != null && plateNumber.length() >= 1) {
					String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
					String url_String = url_base_header + "getRepairShop/" + vidcode + "/" + phoneNumber + "/" + encodedPlateNumber;
					URL url = new URL(url_String);
					URLConnection urlConnection = url.openConnection();
					int buff_Size = 2048;
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
					byte[] buffer = new byte[buff_Size];
					while (rd.read(buffer) != -1) {
						String sResult = new String(buffer);
						sResult = sResult.trim();
						if (sResult.length() > 1) {
							sResult = sResult.replace("\"primaryKeyValue\":0,", "");
							try {
							mRepairShop = mapper.readValue(sResult, MRepairShop.class);
							} catch(IOException e) {									
							}
						}
						LogMgt.debug(TAG, "getRepairShop  " + sResult);
					}
				}
			}
		}
		return mRepairShop;
	}
	/**
	 * No check is made on repairShopID: string concatenation turns null into the segment "null"
	 * and sends the request anyway. Mapping failures are swallowed and give null.
	 */
	public MRepairShop getRepairShopByID(String repairShopID) throws IOException {
		MRepairShop mRepairShop = null;
		String url_String = url_base_header + "getRepairShopByID/" + repairShopID;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		int buff_Size = 2048;
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				if (sResult.length() > 1) {
					sResult = sResult.replace("\"primaryKeyValue\":0,", "");
					try {
						mRepairShop = mapper.readValue(sResult, MRepairShop.class);
					} catch (IOException e) {
					}
				}
				LogMgt.debug(TAG, "getRepairShopByID  " + sResult);
			}
	    return mRepairShop;
	}

	/**
	 * Serializes the record with the shared mapper and POSTs it to a path keyed by vidcode, phone
	 * and encoded plate. Empty or null keys return WSERROR_INPUT_ERROR before anything is
	 * serialized.
	 */
	public int addDrivingRecord(String vidcode, String phoneNumber, String plateNumber, MDrivingRecord theRecord) throws IOException {
		int bReturn = -1;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				if (plateNumber != null && plateNumber.length() >= 1) {
					String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
					String sendString = mapper.writeValueAsString(theRecord);
					String url_String = url_base_header + "addDrivingRecord/" + vidcode + "/" + phoneNumber + "/" + encodedPlateNumber;
					Log.d(TAG, url_String);
					URL url = new URL(url_String);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					urlConnection.setRequestProperty("Content-Type","text/plain; charset=utf-8");
					int buff_Size = 2048;
					DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
					outputStream.write(sendString.getBytes());
					BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
					byte[] buffer = new byte[buff_Size];
					while (rd.read(buffer) != -1) {
						String sResult = new String(buffer);
						sResult = sResult.trim();
						if (sResult.length() > 1) {
							JsonNode actualObj = mapper.readTree(sResult);
							bReturn = actualObj.get("result").getIntValue();
							LogMgt.debug(TAG, "addDrirvingRecord  " + sResult);
						}
						LogMgt.debug(TAG, "addDrirvingRecord  " + sResult);
					}
				} else
					bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
			} else
				bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}

	/**
	 * Limit and offset are appended as decimal path segments after the plate, for example
	 * ".../plate/20/40" for limit 20 and offset 40. Invalid keys return null, just as a
	 * {"result":-1} reply does.
	 */
	@SuppressWarnings("unchecked")
	public Map<Integer, MDrivingRecord> getDrivingRecord(String vidcode, String phoneNumber, String plateNumber, int limit, int offset) throws IOException {
		Map<Integer, MDrivingRecord> returnObject = null;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				if (plateNumber != null && plateNumber.length() >= 1) {
					String encodedPlateNumber =	URLEncoder.encode(plateNumber, "UTF-8");
					String url_String = url_base_header + "getDrivingRecord/" + vidcode + "/" + phoneNumber	+ "/" + encodedPlateNumber + "/" + limit + "/" + offset;
					URL url = new URL(url_String);
					URLConnection urlConnection = url.openConnection();
					int buff_Size = 2048;
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
					byte[] buffer = new byte[buff_Size];
					String sResult = "";
					ObjectMapper mapper = new ObjectMapper();
					ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
					int bRRcv = -1;
					while ((bRRcv = rd.read(buffer)) != -1) {
						theOutByte.write(buffer, 0, bRRcv);
					}
					sResult = theOutByte.toString();
					// The body is trimmed before the -1 check and before mapping. Mapping errors
					// here are not caught and propagate as IOException, unlike getAppNotices.
					sResult = sResult.trim();
					if (sResult.contains("{\"result\":-1}"))
						return null;
					sResult = sResult.replace("\"primaryKeyValue\":0,","");
					LogMgt.debug(TAG, "getDrivingRecord  " + sResult);
					TypeReference<HashMap<Integer, MDrivingRecord>> typeRef = new TypeReference<HashMap<Integer, MDrivingRecord>>() {};
					returnObject = mapper.readValue(sResult, typeRef);
				}
			}
		}
		return returnObject;
	}

	// please run at a background thread
	public Map<Integer, MAppNotice> getAppNotices(int offset)
			throws IOException {
		// Uses 15 second timeouts and a 1024-byte read buffer. A {"result":-1} body gives null.
		// Any exception thrown while mapping is printed and also turned into null, so callers
		// cannot tell "no notices" from a parse failure.
		Map<Integer, MAppNotice> returnObject = null;
		String url_String = url_base_header + "getAppNotices/" + offset;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(15000);
		int buff_Size = 1024;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		String sResult = theOutByte.toString();
		if (sResult.contains("{\"result\":-1}"))
			return null;
		sResult = sResult.replace("\"primaryKeyValue\":0,", "");
		LogMgt.debug(TAG, "getAppNotices  " + sResult);
		TypeReference<HashMap<Integer, MAppNotice>> typeRef = new TypeReference<HashMap<Integer, MAppNotice>>() {
		};
		try {
			returnObject = mapper.readValue(sResult, typeRef);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return returnObject;
	}

	// 운행정보출력
	// driving Geo Line 출력
	public ArrayList<double[]> getDrivingGeoLine(String vidcode, String startTime, String endTime) throws IOException {
		// Stays null unless the reply's "rtv" is positive. startTime and endTime are inserted into
		// the path without encoding, so they must already be valid path text.
		ArrayList<double[]> result = null;
		
		// get data from server
		String url_String = url_base_header + "getGeoLine/" + vidcode + "/" + startTime + "/" + endTime;
		URL url = new URL(url_String);
		Log.d(TAG, "url geoline = " + url_String);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(15000);
		urlConnection.setDoInput(true);
		urlConnection.setRequestMethod("GET");
		int buff_Size = 1024;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		String sResult = theOutByte.toString();
		Log.d(TAG, "result geoline = " + sResult);
		
		// parsing
		JsonNode readTree = mapper.readTree(sResult);

		// coordinates of the first feature's geometry
		if (readTree.get("rtv").asInt(0) > 0) {
			// Only the first feature's geometry is read. Any later features in "rtvVal.features"
			// are ignored.
			JsonNode features = readTree.get("rtvVal").get("features");
			JsonNode geometry = features.get(0).get("geometry");
			JsonNode format = geometry.get("coordinates");

			result = new ArrayList<double[]>();
			
			double[] location;
			// Each coordinate entry must be an array of at least two numbers, copied in the order
			// the server sends them. For example [[127.1,37.5],[127.2,37.6]] yields two double[2]
			// entries.
			for (int i = 0; i<format.size(); i++) {
				JsonNode jsonNode = format.get(i);
				location = new double[2];
				location[0] = jsonNode.get(0).getDoubleValue();
				location[1] = jsonNode.get(1).getDoubleValue();
				result.add(location);
			}
		}
		
		return result;
	}
	
	// get trip lsit from server
	public ArrayList<String> getTripList(String vidcode, String phoneNumber,
			String plateNumber, long startTime) throws IOException {
		// plateNumber is encoded but never null-checked here, and URLEncoder.encode throws
		// NullPointerException for null. startTime is appended as a decimal long.
		ArrayList<String> result = null;
		
		String encodedPlateNumber =	URLEncoder.encode(plateNumber, "UTF-8");
		
		// get data from server
		String url_String = url_base_header + "getTripList/" + vidcode + "/" + phoneNumber + "/" + encodedPlateNumber + "/" + startTime;
		URL url = new URL(url_String);
		Log.d(TAG, "result trip = " + url_String);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(15000);
		urlConnection.setDoInput(true);
		urlConnection.setRequestMethod("GET");
		int buff_Size = 1024;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		String sResult = theOutByte.toString();
		Log.d(TAG, "result trip = " + sResult);

		// rtvVal entries from index 1 on hold the trip values
		JsonNode readTree = mapper.readTree(sResult);
		JsonNode infos = readTree.get("rtvVal");
		
		// "rtvVal" is read before this check, but it is only indexed when "rtv" is positive.
		if (readTree.get("rtv").asInt(0) > 0) {
			result = new ArrayList<String>();
			// Index 0 is skipped. For example, rtvVal [h, [["t1",x],["t2",y]]] yields ["t1","t2"],
			// taking the first element of each inner array as text.
			for (int i = 1; i<infos.size(); i++) {
				for (int j = 0; j<infos.get(i).size(); j++) {
					result.add(infos.get(i).get(j).get(0).getTextValue());
				}
			}
		}
		return result;
	}

	// 수리점 검색
	public ArrayList<MRepairShop> getShopList(String searchStr)
			throws IOException {
		// searchStr is form-encoded into a single path segment. The reply is expected to be a JSON
		// array of shop objects, and an empty array leaves the result null rather than an empty
		// list.
		ArrayList<MRepairShop> result = null;

		String encodedSearch = URLEncoder.encode(searchStr, "UTF-8");
		String url_String = url_base_header + "getShopList/" + encodedSearch;
		URL url = new URL(url_String);
		Log.d(TAG, "url shop = " + url_String);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(15000);
		urlConnection.setDoInput(true);
		urlConnection.setRequestMethod("GET");
		int buff_Size = 1024;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		String sResult = theOutByte.toString();
		Log.d(TAG, "result shop = " + sResult);

		// search result parsing
		JsonNode readTree = mapper.readTree(sResult);
		Log.d(TAG, "readTree " + readTree.size());

		// 수리점이 있는 경우 정비소 정보 획득
		if (readTree.size() > 0) {
			// Creates the list only when at least one element exists, so an empty search result
			// stays null.
			result = new ArrayList<MRepairShop>();
			MRepairShop shop;
			// Each array element must have all six fields read below; asText() is called on each
			// directly.
			for (int i = 0; i < readTree.size(); i++) {
				shop = new MRepairShop();
				String name = readTree.get(i).get("name").asText();
				String address = readTree.get(i).get("address").asText();
				String ownerTelNum = readTree.get(i).get("ownerTelNum").asText();
				String ownerName = readTree.get(i).get("ownerName").asText();
				String rAuthCode = readTree.get(i).get("rAuthCode").asText();
				String repairShopId = readTree.get(i).get("repairShopId").asText();
				shop.setRepairshopid(repairShopId);
				shop.setRepairshopname(name);
				shop.setAddress(address);
				shop.setOwnerName(ownerName);
				// The reply's owner phone number is stored as the shop's phone, so the shop phone
				// and the owner phone come from the same field in this path.
				shop.setRepairshopphone(ownerTelNum);
				shop.setRepairShopAuthCode(rAuthCode);
				result.add(shop);
			}
		}

		return result;
	}

	public int getCountOfAppNotice() throws IOException {

		// Returns -1 when the body contains {"result":-1}. Otherwise the body must be a bare
		// integer.
		int nResult = -1;
		String url_String = url_base_header + "getCountOfAppNotice";
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		int buff_Size = 2048;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		while (rd.read(buffer) != -1) {
			String sResult = new String(buffer);
			sResult = sResult.trim();
			if (sResult.contains("{\"result\":-1}")){
				nResult = -1;
				break;
			}
			else {
				sResult = sResult.replace("\"primaryKeyValue\":0,", "");
				// After trimming, the chunk must be a plain decimal number. For example a body "7"
				// returns 7, while anything else makes Integer.parseInt throw
				// NumberFormatException.
				nResult = Integer.parseInt(sResult);
				LogMgt.debug(TAG, "getCountOfAppNotice  " + sResult);
			}
		}
		return nResult;
	}

	public List<MHomepageFAQItem> getHompageFAQItemList(String search, int offset, int limit)
			throws IOException {
		// A null or empty search is replaced by a single space so the path segment is never empty.
		// URLEncoder then sends it as "+".
		String defaultString = "";
		if (search != null && search != "" && search.length() > 0)
			defaultString = search;
		else
			defaultString = " ";
		String encodedSearch = URLEncoder.encode(defaultString, "UTF-8");
		String url_String = url_base_header + "getHomepageFAQItemList/" + encodedSearch + "/" + offset + "/" + limit;
		LogMgt.debug(TAG, "getHomepageFAQItemList url_String =  " + url_String);
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(15000);
		int buff_Size = 1024;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		String sResult = theOutByte.toString();
		if (sResult.contains("{\"result\":-1}"))
			return null;
		sResult = sResult.replace("\"primaryKeyValue\":0,", "");
		LogMgt.debug(TAG, "getHomepageFAQItemList  " + sResult);
		// Unlike the other list calls, this reply is a JSON array mapped to a List, not an object
		// keyed by integers.
		TypeReference<List<MHomepageFAQItem>> typeRef = new TypeReference<List<MHomepageFAQItem>>() {
		};
		List<MHomepageFAQItem> returnObject = null;
		try {
			returnObject = mapper.readValue(sResult, typeRef);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return returnObject;
	}

	@SuppressWarnings("unchecked")
	public Map<Integer, MAppUsageGuide> getAppUsageGuide(int offset)
			throws IOException {
		// Same read and map flow as getAppNotices: 15 second timeouts, a whole-body read, and null
		// for either a {"result":-1} body or a mapping exception.
		Map<Integer, MAppUsageGuide> returnObject = null;
		String url_String = url_base_header + "getAppUsageGuide/" + offset;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(15000);
		int buff_Size = 1024;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		String sResult = theOutByte.toString();
		if (sResult.contains("{\"result\":-1}"))
			return null;
		sResult = sResult.replace("\"primaryKeyValue\":0,", "");
		LogMgt.debug(TAG, "getAppUsageGuide  " + sResult);
		TypeReference<HashMap<Integer, MAppUsageGuide>> typeRef = new TypeReference<HashMap<Integer, MAppUsageGuide>>() {
		};
		try {
			returnObject = mapper.readValue(sResult, typeRef);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return returnObject;
	}

	public int getCountOfAppUsageGuide() throws IOException {
		// Same chunked read as getCountOfAppNotice. It returns -1 for {"result":-1} and otherwise
		// parses the trimmed body as a bare integer.
		int nResult = -1;
		String url_String = url_base_header + "getCountOfAppUsageGuide";
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		int buff_Size = 2048;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		while (rd.read(buffer) != -1) {
			String sResult = new String(buffer);
			sResult = sResult.trim();
			if (sResult.contains("{\"result\":-1}")) {
				nResult = -1;
				break;
			}
			else {
				sResult = sResult.replace("\"primaryKeyValue\":0,", "");
				nResult = Integer.parseInt(sResult);
				LogMgt.debug(TAG, "getCountOfAppUsageGuide  " + sResult);
			}
		}
		return nResult;
	}

	// please run at a background thread
	public Map<Integer, MRepairRecordContainer> getRepairRecordList(String vidcode, String phoneNumber, String plateNumber, String latestRepairRecordDate)
			throws JsonGenerationException, JsonMappingException, IOException {
		// Both the plate and the date are form-encoded, so a date containing a space is sent with
		// "+" in that place. Mapping errors propagate as exceptions rather than becoming null.
		Map<Integer, MRepairRecordContainer> returnObject = null;
		String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
		String encodedDate = URLEncoder.encode(latestRepairRecordDate, "UTF-8");
		String url_String = url_base_header + "getRepairRecordList/" + vidcode
				+ "/" + phoneNumber + "/" + encodedPlateNumber + "/"
				+ encodedDate;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		// The 10 KiB buffer only sets how much each read may take; the ByteArrayOutputStream grows
		// to hold a body of any length.
		int buff_Size = 1024 * 10;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		String sResult = "";
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		sResult = theOutByte.toString();
		sResult = sResult.trim();
		if (sResult.contains("{\"result\":-1}"))
			return null;
		sResult = sResult.replace("\"primaryKeyValue\":0,", "");
		LogMgt.debug(TAG, "getRepairRecordList  " + sResult);
		TypeReference<HashMap<Integer, MRepairRecordContainer>> typeRef = new TypeReference<HashMap<Integer, MRepairRecordContainer>>() {
		};
		returnObject = mapper.readValue(sResult, typeRef);
		return returnObject;
	}

	// new firmware, DB, App exist check
	// returns the sum of the newfirmware, newapp and newdb values,
	// -1 = no data found, 12 = no local IPv4 address
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int needUpgrade(Activity activity, String strVIDcode,
			String strFirmwareVersion, String strVehicleType,
			String strListVersion, String strConvCode, String strDBversion,
			String strAppVersion) throws IOException {
		// Sends version information plus this device's IPv4 address in the path. It returns the
		// server's three upgrade values added together. Only the firmware version, IP address and
		// app version are encoded; the other strings go into the path unchanged.
		ObjectMapper mapper = new ObjectMapper();

		String FirmwareVersion = URLEncoder.encode(strFirmwareVersion, "UTF-8");
		String localIp = this.getLocalIpAddress(
				kr.co.telvovo.viewcar.webservice.WebServiceHandler.INET4ADDRESS);
		if (localIp != null) {
			String ipAddress = URLEncoder.encode(localIp, "UTF-8");
			String appVersion = URLEncoder.encode(strAppVersion, "UTF-8");
			String url_String = url_base_header + "needUpgrade/" + strVIDcode
					+ "/" + FirmwareVersion + "/" + strVehicleType + "/"
					+ strConvCode + "/" + strListVersion + "/" + strDBversion
					+ "/" + ipAddress + "/" + appVersion;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(10000);
			// The read timeout is 60 000 ms, six times the 10 000 ms connect timeout used here and
			// by most other calls.
			urlConnection.setReadTimeout(1000 * 60);
			LogMgt.debug("FWURL ", url_String);
			BufferedInputStream rd = new BufferedInputStream(
					urlConnection.getInputStream());
			int buff_Size = 1024;
			byte[] buffer = new byte[buff_Size];
			int bRRcv = -1;
			ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
			while ((bRRcv = rd.read(buffer)) != -1) {
				theOutByte.write(buffer, 0, bRRcv);
			}
			String sResult = theOutByte.toString();
			if (sResult.contains("{\"result\":-1}"))
				return -1;
			sResult = sResult.replace("\"primaryKeyValue\":0,", "");
			JsonNode actualObj = mapper.readTree(sResult);
			// The three fields are added into one number, so callers only see the total. For
			// example newfirmware 1, newapp 0 and newdb 1 return 2, the same as 0, 1 and 1.
			int nReturn = 0;
			int r = actualObj.get("newfirmware").getIntValue();
			nReturn += r;
			r = actualObj.get("newapp").getIntValue();
			nReturn += r;
			r = actualObj.get("newdb").getIntValue();
			nReturn += r;
			return nReturn;
		} else
			return 12;
	}

	@SuppressWarnings("unchecked")
	public String downloadFirmware(Context c, String strVIDcode, String strFirmwareVersion, String strVehicleType, String strListVersion, String strConvCode, String strDBversion)
			throws IOException {
		// Needs a local IPv4 address, or it returns "networkError". A {"result":-1} reply gives
		// null, and a {"result":0} reply gives "latestVersion". Otherwise the method returns the
		// path of the file it wrote.
		ObjectMapper mapper = new ObjectMapper();

		String FirmwareVersion = URLEncoder.encode(strFirmwareVersion, "UTF-8");
		String localIp = this.getLocalIpAddress(
				kr.co.telvovo.viewcar.webservice.WebServiceHandler.INET4ADDRESS);
		if (localIp != null) {
			String ipAddress = URLEncoder.encode(localIp, "UTF-8");
			String url_String = url_base_header + "DownloadFirmware/" + strVIDcode
					+ "/" + FirmwareVersion + "/" + strVehicleType + "/"
					+ strConvCode + "/" + strListVersion + "/" + strDBversion
					+ "/" + ipAddress;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(1000 * 60);
			LogMgt.debug("FWURL ", url_String);
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			int buff_Size = 1024;
			byte[] buffer = new byte[buff_Size];
			int bRRcv = -1;
			ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
			while ((bRRcv = rd.read(buffer)) != -1) {
				theOutByte.write(buffer, 0, bRRcv);
			}
			String sResult = theOutByte.toString();
			if (sResult.contains("{\"result\":-1}"))
				return null;

			// This check runs before any mapping, so a reply containing {"result":0} never reaches
			// the byte decoding below.
			if (sResult.contains("{\"result\":0}"))
				return "latestVersion";

			sResult = sResult.replace("\"primaryKeyValue\":0,", "");
			
			TypeReference<HashMap<Integer, byte[]>> typeRef = new TypeReference<HashMap<Integer, byte[]>>() {
			};
			// Jackson reads JSON string values into byte[] by Base64-decoding them, so each map
			// value arrives as raw bytes.
			Map<Integer, byte[]> returnObject = mapper.readValue(sResult, typeRef);

			// 0 FIL
			// 1 FIB
			// 2 CRC(4 Byte)
			String fileName = new String(returnObject.get(0));
			// If key 1 or key 2 is missing, the get returns null and the checksum step below fails
			// on it.
			byte[] bResult = returnObject.get(1);
			
			/*
			 * check crc
			 */
			int nReceiveCRC = ObdCommand.byteArrayToInt(returnObject.get(2));
			// The received 4-byte value must equal the unsigned byte sum of the payload. For
			// example a payload {0x01,0xFF,0x10} must arrive with a value of 272, otherwise null
			// is returned and nothing is written.
			int bcalclCheckSum = this.makeCheckSumFor4byte(bResult);
			if(nReceiveCRC != bcalclCheckSum){
				return null;
			}
			
			// The canonical path of the target must lie strictly under the canonical cache
			// directory. A name such as "../x" resolves outside it and makes the method return
			// null before any file is created.
			File cacheDir = c.getCacheDir();
			File firmwareFile = new File(cacheDir, fileName);
			if (!firmwareFile.getCanonicalPath().startsWith(
					cacheDir.getCanonicalPath() + File.separator)) {
				return null;
			}
			// This builds the same location as firmwareFile from cacheDir and fileName, and the
			// returned string is this path.
			String firmwarPath = c.getCacheDir() + File.separator + fileName;
			LogMgt.debug(TAG, "firmwarPath " + firmwarPath);
			// FileOutputStream creates or truncates the file, so a file already at that name is
			// replaced.
			FileOutputStream theOut = new FileOutputStream(firmwarPath);
			theOut.write(bResult);
			theOut.close();
			return firmwarPath;
		} else
			return "networkError";
	}

	/*
	 * make checksum
	 */
	public short makeCheckSum(byte[] data) {
		// Adds every byte as an unsigned value (0 to 255) and cuts the total back to 16 bits after
		// each step, so the sum wraps modulo 65536. For example 256 bytes of 0xFF total 65280,
		// which as a short is -256.
		short checksum = 0;
		for (int i = 0; i < data.length; i++) {
			checksum = (short) ((data[i] & 0xff) + checksum);
		}
		// Integer.toHexString receives the short widened to int with its sign, so -256 is logged
		// as ffffff00.
		FileLog.debug("" + Integer.toHexString(checksum));
		return checksum;

	}
	
	public int makeCheckSumFor4byte(byte[] data) {
		// Same unsigned byte sum as makeCheckSum but held in an int, so it only wraps after 2^31 -
		// 1. For example {0x01,0xFF,0x10} gives 1 + 255 + 16 = 272. Without the & 0xff mask, 0xFF
		// would add -1.
		int checksum = 0;
		for (int i = 0; i < data.length; i++) {
			checksum = (data[i] & 0xff) + checksum;
		}
		FileLog.debug("" + Integer.toHexString(checksum));
		return checksum;

	}

	
	public String getFirmwarePath(String strVIDcode, String strFirmwareVersion, String strVehicleType, String strConvCode, String strDBversion) throws IOException 
	{
		// Unlike the download methods, this path has no list-version segment. A missing IPv4
		// address returns null here instead of "networkError".
		String FirmwareVersion = URLEncoder.encode(strFirmwareVersion, "UTF-8");
		String localIp = this.getLocalIpAddress(
						kr.co.telvovo.viewcar.webservice.WebServiceHandler.INET4ADDRESS);
		if (localIp == null)
			return null;
		String ipAddress = URLEncoder.encode(localIp, "UTF-8");
		String url_String = url_base_header + "getFirmwarePath/" + strVIDcode
					+ "/" + FirmwareVersion + "/" + strVehicleType + "/"
					+ strConvCode  + "/" + strDBversion + "/" + ipAddress;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.setDoInput(true);
		int buff_Size = 2048;
		BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		// An empty reply leaves this as "". An IOException while reading is printed and the text
		// read so far is returned.
		String firmware_path = "";
		try {
			while (rd.read(buffer) != -1) {
				
				// Each chunk replaces the previous one, so the returned text is the last chunk
				// read, trimmed. {"result":-1} in any chunk returns null at once.
				firmware_path = new String(buffer);
				firmware_path = firmware_path.trim();
				if (firmware_path.contains("{\"result\":-1}")){
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogMgt.debug(TAG, "firmware_name " + firmware_path);
		return firmware_path;
	}
	
	// please run at a background thread
	@SuppressWarnings("unchecked")
	public String downloadDB(Context c, String strVIDcode, String strFirmwareVersion, String strVehicleType, String strListVersion, String strConvCode, String strDBversion)
			throws IOException {
		// Same request shape as downloadFirmware but with the DownloadDB operation. Its outcomes
		// are "networkError" for no IPv4 address or a mapping exception, null for {"result":-1}, a
		// null map or a checksum mismatch, and otherwise the path of the file written.
		ObjectMapper mapper = new ObjectMapper();

		String FirmwareVersion = URLEncoder.encode(strFirmwareVersion, "UTF-8");
		String localIp = this.getLocalIpAddress(kr.co.telvovo.viewcar.webservice.WebServiceHandler.INET4ADDRESS);
		if (localIp != null) {
			String ipAddress = URLEncoder.encode(localIp, "UTF-8");
			String url_String = url_base_header + "DownloadDB/" + strVIDcode
					+ "/" + FirmwareVersion + "/" + strVehicleType + "/"
					+ strConvCode + "/" + strListVersion + "/" + strDBversion
					+ "/" + ipAddress;
			URL url = new URL(url_String);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(1000 * 60);
			LogMgt.debug(TAG, "downloadDB url : " + url_String );
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			// The 256-byte buffer only sets the size of each read; the whole body is still
			// collected before mapping.
			int buff_Size = 256;
			byte[] buffer = new byte[buff_Size];
			int bRRcv = -1;
			ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
			while ((bRRcv = rd.read(buffer)) != -1) {
				theOutByte.write(buffer, 0, bRRcv);
			}
			String sResult = theOutByte.toString();
			LogMgt.debug(TAG, "downloadDB sResult : " + sResult );
			if (sResult.contains("{\"result\":-1}")) {
				LogMgt.debug(TAG, "downloadDB sResult : " + "null");
				return null;
			}
			sResult = sResult.replace("\"primaryKeyValue\":0,", "");
			TypeReference<HashMap<Integer, byte[]>> typeRef = new TypeReference<HashMap<Integer, byte[]>>() {};
			Map<Integer, byte[]> returnObject;
			try {
				returnObject = mapper.readValue(sResult, typeRef);
				// Jackson returns null for a body that is the JSON literal null, which leads to
				// this null return. A body that fails to parse throws instead and gives
				// "networkError".
				if (returnObject == null)
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return "networkError";
			}

			// 0 DBL
			// 1 DB
			// 2 CRC(4 Byte)
			String fileName = new String(returnObject.get(0));
			byte[] bResult = returnObject.get(1);
			/*
			 * check crc
			 */
			int nReceiveCRC = ObdCommand.byteArrayToInt(returnObject.get(2));
			int bcalclCheckSum = this.makeCheckSumFor4byte(bResult);
			if(nReceiveCRC != bcalclCheckSum){
				return null;
			}
			// the DB is stored under a random file name
			fileName = (new SessionIdentifierGenerator()).nextSessionId();
			// The server-supplied name read from key 0 has already been replaced by a random one,
			// so callers must keep this returned path to find the file again.
			String dbPath = c.getCacheDir() + File.separator + fileName;
			LogMgt.debug(TAG, "dbPath " + dbPath);
			FileOutputStream theOut = new FileOutputStream(dbPath);
			theOut.write(bResult);
			// flush then close both push all payload bytes to the file before the path is handed
			// back.
			theOut.flush();
			theOut.close();
			return dbPath;
		} else
			return "networkError";
	}

	// please run at a background thread
	public int saveAppLog(String sFilePath, String phone, String vidcode, String plat_Name) throws JsonProcessingException, IOException {
		// Reads the whole log file and POSTs its raw bytes. It returns the reply's "result", or -1
		// when no chunk longer than one character arrives. A missing file throws
		// FileNotFoundException from the constructor before any request is made.
		int bReturn = -1;
		byte[] sendBuffer = null;
		FileInputStream fIn = new FileInputStream(sFilePath);
		if (fIn != null) {
			try {
				// The array is sized from available(), which FileInputStream reports as the bytes
				// remaining in the file, and then filled by a single read.
				sendBuffer = new byte[fIn.available()];
				fIn.read(sendBuffer);
			} finally {
				fIn.close();
			}
		}

		if (sendBuffer != null) {
			// Only the plate name is form-encoded. phone and vidcode are inserted into the path
			// unchanged.
			String encodeResult = URLEncoder.encode(plat_Name, "UTF-8");
			String url_String = url_base_header + "saveAppLog/" + phone + "/" + vidcode + "/" + encodeResult;
			URL url = new URL(url_String);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type",
					"text/plain; charset=utf-8");
			int buff_Size = 2048;
			DataOutputStream outputStream = new DataOutputStream(
					urlConnection.getOutputStream());
			outputStream.write(sendBuffer);

			BufferedInputStream rd = new BufferedInputStream(
					urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				if (sResult.length() > 1) {
					JsonNode actualObj = mapper.readTree(sResult);
					bReturn = actualObj.get("result").getIntValue();
					LogMgt.debug(TAG, "saveAppLog  " + sResult);
				}
				LogMgt.debug(TAG, "saveAppLog  " + sResult);
			}
		}
		return bReturn;
	}

	// please run at a background thread
	public int sendSMS(String phoneNumber, String to, String string2) throws IOException {
		// Both the recipient and the message are form-encoded, so a space in the message travels
		// as "+". phoneNumber is inserted into the path unchanged.
		int nReturn = -1;

		// phoneNumber 인증된 핸드폰번호
		String encodeResult = URLEncoder.encode(string2, "UTF-8");
		String encodeToNumber = URLEncoder.encode(to, "UTF-8");
		String url_String = url_base_header + "sendSMS/" + phoneNumber + "/"
				+ encodeToNumber + "/" + encodeResult;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.setDoInput(true);
		String result = "";
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		int buff_Size = 2048;
		byte[] buffer = new byte[buff_Size];
		LogMgt.debug(TAG, "url_String = " + url_String);
		// Read failures after the connection opens are printed and leave result as the text read
		// so far. A failure to open the connection still throws from getInputStream above.
		try {
			while (rd.read(buffer) != -1) {
				result = new String(buffer);
				result = result.trim();
				LogMgt.debug(TAG, "sendSMS result " + result);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Success is decided by length alone, with no JSON parsing: a last chunk longer than four
		// characters after trimming returns 0, and anything shorter returns -1.
		nReturn = result.length() > 4 ? 0 : -1;
		LogMgt.debug(TAG, "sendSMS " + result);
		return nReturn;
	}

	// please run at a background thread
	public int saveOrUpdateRTDRivingGPX(byte[] b, String vidcode,
			String plateNumber, String phoneNumber, String strStartDate,
			String strEndDate) throws IOException {
		// A null byte array returns WSERROR_INPUT_ERROR without a request. Otherwise the bytes are
		// POSTed unchanged, and the start and end strings go into the path without encoding.
		int bReturn = -1;
		if (b == null) {
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else {
			String encodePlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
			String url_String = url_base_header + "saveOrUpdateRTDRivingGPX/"
					+ vidcode + "/" + encodePlateNumber + "/" + phoneNumber
					+ "/" + strStartDate + "/" + strEndDate;
			Log.d(TAG, "saveOrUpdateRTDRivingGPX " + url_String);
			URL url = new URL(url_String);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type",
					"text/plain; charset=utf-8");
			int buff_Size = 2048;
			DataOutputStream outputStream = new DataOutputStream(
					urlConnection.getOutputStream());
			outputStream.write(b);
			BufferedInputStream rd = new BufferedInputStream(
					urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				// Success is judged only by reply length, not by its content. A trimmed chunk
				// longer than 10 characters sets 0, and a shorter reply leaves -1.
				if (sResult.length() > 10){
					bReturn = 0;
					LogMgt.debug(TAG, "saveOrUpdateRTDrivingInfo  " + sResult);
				}
				LogMgt.debug(TAG, "saveOrUpdateRTDrivingInfo  " + sResult);
			}
		}
		return bReturn;
	}
	public int addDTCRecord(MDTC aDTC, String phoneNumber, String vidcode, String plat_Name) throws JsonGenerationException, JsonMappingException, IOException {
		// vidcode and phoneNumber must be non-empty, but plat_Name is not checked, and
		// URLEncoder.encode throws NullPointerException for null. The code is serialized and
		// POSTed, and the reply's "result" is returned.
		int bReturn = -1;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				String sendString = mapper.writeValueAsString(aDTC);
				String encodeResult = URLEncoder.encode(plat_Name, "UTF-8");

				String url_String = url_base_header + "addDTCRecord/" + vidcode + "/" + phoneNumber + "/" + encodeResult;
				URL url = new URL(url_String);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				urlConnection.setRequestProperty("Content-Type",
						"text/plain; charset=utf-8");
				int buff_Size = 2048;
				DataOutputStream outputStream = new DataOutputStream(
						urlConnection.getOutputStream());
				outputStream.write(sendString.getBytes());
				BufferedInputStream rd = new BufferedInputStream(
						urlConnection.getInputStream());
				byte[] buffer = new byte[buff_Size];

				while (rd.read(buffer) != -1) {
					String sResult = new String(buffer);
					sResult = sResult.trim();
					if (sResult.length() > 1) {
						JsonNode actualObj = mapper.readTree(sResult);
						bReturn = actualObj.get("result").getIntValue();
						LogMgt.debug(TAG, "addDTCRecord  " + sResult);
					}
					LogMgt.debug(TAG, "addDTCRecord  " + sResult);
				}
			} else
				bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}

	// please run at a background thread
	public String getLatestDTCRegDate(String vidcode, String phoneNumber, String plate_Name)
			throws JsonGenerationException, JsonMappingException, IOException {
		// Returns the "reg_date" text from the reply, null for {"result":-1}, or "" when the reply
		// has no data.
		String encodeResult = URLEncoder.encode(plate_Name, "UTF-8");

		String url_String = url_base_header + "getLatestDTCRecord/" + vidcode + "/" + phoneNumber + "/" + encodeResult;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		int buff_Size = 2048;
		BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		String sResult = "";
		ObjectMapper mapper = new ObjectMapper();
		while (rd.read(buffer) != -1) {
			sResult = new String(buffer);
			sResult = sResult.trim();
			if (sResult.contains("{\"result\":-1}")) {
				sResult = null;
				break;
			} else {
				JsonNode actualObj = mapper.readTree(sResult);
				// The JSON must hold "reg_date" as a string. The previous chunk's value is
				// overwritten, so only the last chunk's date is returned.
				sResult = actualObj.get("reg_date").getTextValue();
				LogMgt.debug(TAG, "getLatestDTCRegDate  " + sResult);
			}
			LogMgt.debug(TAG, "getLatestDTCRegDate  " + sResult);
		}
		return sResult;
	}

	// please run at a background thread
	public int setChangeRepairShop(String vidcode, String phoneNumber, String plate_Name, String repairShopCode)
			throws JsonGenerationException, JsonMappingException, IOException {
		// Path segments are the vidcode, the phone number, the form-encoded plate name and the
		// repair-shop code, with only the plate name encoded.
		int bReturn = -1;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				String encodeResult = URLEncoder.encode(plate_Name, "UTF-8");
				String url_String = url_base_header + "setChangeRepairShop/" + vidcode + "/" + phoneNumber + "/" + encodeResult + "/" + repairShopCode;
				URL url = new URL(url_String);
				URLConnection urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				urlConnection.setDoInput(true);
				// Set to 0 before reading, so an empty or one-character reply counts as success.
				// An IOException during the read loop resets it to -1.
				bReturn = 0;
				BufferedInputStream rd = new BufferedInputStream(
						urlConnection.getInputStream());
				int buff_Size = 2048;
				byte[] buffer = new byte[buff_Size];
				try {
					while (rd.read(buffer) != -1) {
						String sResult = new String(buffer);
						sResult = sResult.trim();
						if (sResult.length() > 1) {
							JsonNode actualObj = mapper.readTree(sResult);
							bReturn = actualObj.get("result").getIntValue();
							LogMgt.debug(TAG, "setChangeRepairShop  " + sResult);
						}
						LogMgt.debug(TAG, "setChangeRepairShop  " + sResult);
					}
				} catch (IOException e) {
					e.printStackTrace();
					bReturn = -1;
				}
			} else
				bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}

	public Map<Integer, MExchangeableItem> getExchangeableItems(String vidcode, String phoneNumber, String plateNumber)
			throws JsonGenerationException, JsonMappingException, IOException {
		// The request URL is logged before the call. Apart from that, the flow is the same as the
		// other map calls: a whole-body read, null for {"result":-1}, removal of
		// "primaryKeyValue":0, and Jackson mapping that throws on bad JSON.
		Map<Integer, MExchangeableItem> returnObject = null;
		String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
		String url_String = url_base_header + "getExchangeableItems/" + vidcode + "/" + phoneNumber + "/" + encodedPlateNumber;
		LogMgt.debug(TAG, "getExchangeableItems  " + url_String);
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		int buff_Size = 1024 * 3;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		String sResult = theOutByte.toString();
		LogMgt.debug(TAG, "getExchangeableItems  " + sResult);
		if (sResult.contains("{\"result\":-1}"))
			return null;
		sResult = sResult.replace("\"primaryKeyValue\":0,", "");
		TypeReference<HashMap<Integer, MExchangeableItem>> typeRef = new TypeReference<HashMap<Integer, MExchangeableItem>>() {
		};
		returnObject = mapper.readValue(sResult, typeRef);
		return returnObject;
	}

	// please run at a background thread
	public int updateExchangeableItemStatus(String vidcode, String phoneNumber,
											String plateNumber, String itemCode, int distance)
			throws JsonGenerationException, JsonMappingException, IOException {
		// No input checks are made. The item code and the decimal distance are appended after the
		// encoded plate, and the reply's "result" is returned, or -1 if no chunk was parsed.
		int bReturn = -1;
		String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
		String url_String = url_base_header + "updateExchangeableItemStatus/"
				+ vidcode + "/" + phoneNumber + "/" + encodedPlateNumber + "/"
				+ itemCode + "/" + distance;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		int buff_Size = 2048;
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		while (rd.read(buffer) != -1) {
			String sResult = new String(buffer);
			sResult = sResult.trim();
			if (sResult.length() > 1) {
				JsonNode actualObj = mapper.readTree(sResult);
				bReturn = actualObj.get("result").getIntValue();
				LogMgt.debug(TAG, "updateExchangeableItemStatus  " + sResult);
			}
		}
		return bReturn;
	}

	public Map<Integer, MExchangeableItemRecord> getExchangeableItemRecords(String vidcode, String phoneNumber,
			String plateNumber, String itemCode)
					throws JsonGenerationException, JsonMappingException, IOException {
		// The operation name in the path is the singular "getExchangeableItemRecord" although the
		// method returns many records keyed by integer.
		Map<Integer, MExchangeableItemRecord> returnObject = null;
		String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
		String url_String = url_base_header + "getExchangeableItemRecord/"
				+ vidcode + "/" + phoneNumber + "/" + encodedPlateNumber + "/"
				+ itemCode;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		int buff_Size = 1024 * 3;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		String sResult = theOutByte.toString();
		if (sResult.contains("{\"result\":-1}"))
			return null;
		sResult = sResult.replace("\"primaryKeyValue\":0,", "");
		LogMgt.debug(TAG, "getExchangeableItemRecords  " + sResult);
		TypeReference<HashMap<Integer, MExchangeableItemRecord>> typeRef = new TypeReference<HashMap<Integer, MExchangeableItemRecord>>() {
		};
		returnObject = mapper.readValue(sResult, typeRef);
		return returnObject;
	}

	// please run at a background thread
	public String getLatestDrivingRecordDate(String vidcode, String phoneNumber, String plate_Name)
			throws JsonGenerationException, JsonMappingException, IOException {
		// A null plate is encoded as an empty segment, giving a path that ends in "/" after the
		// phone number, instead of the NullPointerException other methods would get.
		String encodeResult = URLEncoder.encode(plate_Name == null ? ""
				: plate_Name, "UTF-8");
		String url_String = url_base_header + "getLatestDrivingRecordDate/"
				+ vidcode + "/" + phoneNumber + "/" + encodeResult;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		int buff_Size = 2048;
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		String sResult = "";
		ObjectMapper mapper = new ObjectMapper();
		while (rd.read(buffer) != -1) {
			sResult = new String(buffer);
			sResult = sResult.trim();
			if (sResult.contains("{\"result\":-1}")) {
				sResult = null;
				break;
			} else {
				JsonNode actualObj = mapper.readTree(sResult);
				// Reads "start_date" as text. Only the last chunk's value is returned, and
				// {"result":-1} in any chunk stops the loop with null.
				sResult = actualObj.get("start_date").getTextValue();
				LogMgt.debug(TAG, "getLatestDrivingRecordDate  " + sResult);
			}
			LogMgt.debug(TAG, "getLatestDrivingRecordDate  " + sResult);
		}
		return sResult;
	}

	//please run at a background thread
	public String getAndroidVersion() throws IOException 
	{
		// Returns the reply as trimmed plain text, with no JSON parsing. An empty reply returns
		// "", and a failure while reading is printed and returns what was read so far.
		String version_name = "";
		String url_String = url_base_header + "getAndroidVersion";
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.setDoInput(true);
		BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
		int buff_Size = 2048;
		byte[] buffer = new byte[buff_Size];
		try {
			while (rd.read(buffer) != -1) {
				version_name = new String(buffer);
				version_name = version_name.trim();	
				LogMgt.debug(TAG, "getAndroidVersion progress_size " + version_name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogMgt.debug(TAG, "getAndroidVersion " + version_name);
		
		return version_name;
	}
	
	public int addRepairReservation(String vidcode, String phoneNumber, String plateNumber, MRepairReservation theRecord) throws IOException 
	{
		// Requires all three keys to be non-empty, then serializes the reservation and POSTs it.
		// It returns the reply's "result" or an input error.
		int bReturn = -1;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				if (plateNumber != null && plateNumber.length() >= 1) {
					String encodedPlateNumber = URLEncoder.encode(plateNumber,
							"UTF-8");
					String sendString = mapper.writeValueAsString(theRecord);
					String url_String = url_base_header
							+ "addRepairReservation/" + vidcode + "/"
							+ phoneNumber + "/" + encodedPlateNumber;
					URL url = new URL(url_String);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					urlConnection.setRequestProperty("Content-Type",
							"text/plain; charset=utf-8");
					int buff_Size = 2048;
					DataOutputStream outputStream = new DataOutputStream(
							urlConnection.getOutputStream());
					outputStream.write(sendString.getBytes());
					BufferedInputStream rd = new BufferedInputStream(
							urlConnection.getInputStream());
					byte[] buffer = new byte[buff_Size];
					while (rd.read(buffer) != -1) {
						String sResult = new String(buffer);
						sResult = sResult.trim();
						if (sResult.length() > 1) {
							JsonNode actualObj = mapper.readTree(sResult);
							bReturn = actualObj.get("result").getIntValue();
							LogMgt.debug(TAG, "addRepairReservation  "
									+ sResult);
						}
						LogMgt.debug(TAG, "addRepairReservation  " + sResult);
					}
				} else
					bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
			} else
				bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}
	
	public int deleteRepairReservation(String vidcode, String phoneNumber, String plateNumber, String reservationDate )
			throws IOException {
		// reservationDate is not null-checked, and URLEncoder.encode throws NullPointerException
		// for null. A date containing a space is sent with "+" in its place.
		int bReturn = -1;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				if (plateNumber != null && plateNumber.length() >= 1) {
					String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
					String encodedReservationDate = URLEncoder.encode(reservationDate, "UTF-8");
					String url_String = url_base_header + "deleteRepairReservation/" + vidcode + "/" + phoneNumber + "/"+ encodedPlateNumber + "/" + encodedReservationDate;
					URL url = new URL(url_String);
					URLConnection urlConnection = url.openConnection();
					int buff_Size = 2048;
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
					byte[] buffer = new byte[buff_Size];
					while (rd.read(buffer) != -1) {
						String sResult = new String(buffer);
						sResult = sResult.trim();
						if (sResult.length() > 1){
							JsonNode actualObj = mapper.readTree(sResult);
							bReturn = actualObj.get("result").getIntValue();
							LogMgt.debug(TAG, "deleteVehicleInfoNVidUserRecord  " + sResult);
						}
					}
				} else
					bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
			} else
				bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}
	public int[] getScore(String vidcode, String phoneNumber, String plateNumber) throws IOException 
	{
		// Stays null if no chunk longer than one character arrives.
		int bReturn[] = null;
		String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
		String url_String = url_base_header + "getScore/" + vidcode + "/"
				+ phoneNumber + "/" + encodedPlateNumber;
		LogMgt.debug(TAG, "getScore url " + url_String);
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		int buff_Size = 2048;
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		while (rd.read(buffer) != -1) {
			String sResult = new String(buffer);
			sResult = sResult.trim();
			LogMgt.debug(TAG, "getScore  " + sResult);
			if (sResult.length() > 1) {
				JsonNode actualObj = mapper.readTree(sResult);				
				JsonNode node = actualObj.get("rtvVal");
				// "rtvVal" must be a JSON string of comma-separated integers in braces. For
				// example "{80,75,90}" becomes "80,75,90" and then [80,75,90].
				String str = node.getTextValue();
				str = str.replace("{", "");
				str = str.replace("}", "");				
				String spl[] = str.split(",");
				if(spl != null && spl.length > 0)
				{
					bReturn = new int[spl.length];
					for(int i = 0 ; i < spl.length ; i++)
					{
						// Each piece must be a bare integer. A piece containing a space or other
						// text makes parseInt throw NumberFormatException.
						bReturn[i] = Integer.parseInt(spl[i]);
					}		
				}
				
			}

		}
		return bReturn;
	}
	public Map<Integer, MRepairReservation> getRepairReservationList(String vidcode, String phoneNumber,
			String plateNumber) throws JsonGenerationException, JsonMappingException, IOException 
	{
		// Calls the "getRepairReservation" operation and maps a JSON object keyed by integers. A
		// body containing {"result":-1} returns null.
		Map<Integer, MRepairReservation> returnObject = null;
		String encodedPlateNumber = URLEncoder.encode(plateNumber, "UTF-8");
		String url_String = url_base_header + "getRepairReservation/" + vidcode + "/" + phoneNumber + "/" + encodedPlateNumber;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		int buff_Size = 4096;
		BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		String sResult = "";
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		sResult = theOutByte.toString();
		sResult = sResult.trim();
		if (sResult.contains("{\"result\":-1}"))
			return null;
		sResult = sResult.replace("\"primaryKeyValue\":0,", "");
		LogMgt.debug(TAG, "getRepairReservationList  " + sResult);
		TypeReference<HashMap<Integer, MRepairReservation>> typeRef = new TypeReference<HashMap<Integer, MRepairReservation>>() {
		};
		returnObject = mapper.readValue(sResult, typeRef);
		return returnObject;
	}

	// Please run at a background thread
	public Map<Integer, MRepairShopUser> getRepairShopUserList(int repairShopID) throws JsonGenerationException, JsonMappingException, IOException 
	{
		// The int shop id is appended in decimal. The rest of the flow matches
		// getRepairReservationList: trim, the -1 check, removal of "primaryKeyValue":0, and
		// mapping.
		Map<Integer, MRepairShopUser> returnObject = null;
		String url_String = url_base_header + "getRepairShopUser/" + repairShopID;
		URL url = new URL(url_String);
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		int buff_Size = 2048;
		BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		String sResult = "";
		ObjectMapper mapper = new ObjectMapper();
		ByteArrayOutputStream theOutByte = new ByteArrayOutputStream();
		int bRRcv = -1;
		while ((bRRcv = rd.read(buffer)) != -1) {
			theOutByte.write(buffer, 0, bRRcv);
		}
		sResult = theOutByte.toString();
		sResult = sResult.trim();
		if (sResult.contains("{\"result\":-1}"))
			return null;
		sResult = sResult.replace("\"primaryKeyValue\":0,", "");
		LogMgt.debug(TAG, "getRepairShopUserList  " + sResult);
		TypeReference<HashMap<Integer, MRepairShopUser>> typeRef = new TypeReference<HashMap<Integer, MRepairShopUser>>() {
		};
		returnObject = mapper.readValue(sResult, typeRef);
		return returnObject;
	}

	/**
	 * Streams the APK into the download folder on external storage, creating the folder if needed
	 * and overwriting any earlier file. It returns the path as a Uri string, or null when an
	 * IOException occurs, since the path is only set after the copy completes.
	 */
	public String downloadAPK() {
		String sFullPath = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			String appName = "viewcar.apk";
			URL url = new URL(VIEWCAR_APK_URL);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.connect();
			String PATH = Environment.getExternalStorageDirectory()
					+ "/download/";
			File file = new File(PATH);
			file.mkdirs();
			File outputFile = new File(file, appName);
			fos = new FileOutputStream(outputFile);
			is = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len1);
			}
			fos.close();
			is.close();
			// The returned value is the Uri string of a plain path with no scheme, for example
			// ".../download/viewcar.apk".
			sFullPath = PATH + appName;
			return Uri.parse(sFullPath).toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes both streams even after an exception. Closing the
			// already-closed streams again after a successful copy has no further effect.
			closeQuietly(fos);
			closeQuietly(is);
		}
		return sFullPath;
	}

	/**
	 * Null is ignored and any IOException from close is swallowed, so cleanup in a finally block
	 * never throws.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}

	/**
	 * No input checks are made. The reservation is serialized with the shared mapper and POSTed,
	 * and the reply's "result" is returned, or -1 if nothing was parsed.
	 */
	public int updateRepairReservation( MRepairReservation repairReservation) throws IOException {
		int bReturn = -1;
		String url_String = url_base_header + "updateRepairReservation";
		String sendString = mapper.writeValueAsString(repairReservation);
		URL url = new URL(url_String);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.setRequestMethod("POST");
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.setRequestProperty("Content-Type",
				"text/plain; charset=utf-8");
		int buff_Size = 2048;
		DataOutputStream outputStream = new DataOutputStream(
				urlConnection.getOutputStream());
		outputStream.write(sendString.getBytes());
		BufferedInputStream rd = new BufferedInputStream(
				urlConnection.getInputStream());
		byte[] buffer = new byte[buff_Size];
		while (rd.read(buffer) != -1) {
			String sResult = new String(buffer);
			sResult = sResult.trim();
			if (sResult.length() > 1) {
				JsonNode actualObj = mapper.readTree(sResult);
				bReturn = actualObj.get("result").getIntValue();
				LogMgt.debug(TAG, "updateRepairReservation  " + sResult);
			}
			LogMgt.debug(TAG, "updateRepairReservation  " + sResult);
		}
		return bReturn;
	}
	
	public int updateTotalDistance(String vidcode, String phoneNumber, String plateNumber, int totalDistance) throws IOException {
		int bReturn = -1;
		if (vidcode != null && vidcode.length() >= 1) {
			if (phoneNumber != null && phoneNumber.length() >= 1) {
				if (plateNumber != null && plateNumber.length() >= 1) {
					String encodedPlateNumber = URLEncoder.encode(plateNumber,"UTF-8");
					String url_String = url_base_header + "updateTotalDistance/" + vidcode + "/" + phoneNumber + "/" + encodedPlateNumber;		
					// The int distance becomes the last path segment, for example "/54321".
					url_String += "/" + totalDistance;
					URL url = new URL(url_String);
					URLConnection urlConnection = url.openConnection();
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					urlConnection.setDoInput(true);
					BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
					int buff_Size = 2048;
					byte[] buffer = new byte[buff_Size];
					// A failure while reading is printed and returns the last parsed result, or
					// -1. A failure to connect still throws from getInputStream.
					try {
						while (rd.read(buffer) != -1) {
							String sResult = new String(buffer);
							sResult = sResult.trim();
							if (sResult.length() > 1) {
								JsonNode actualObj = mapper.readTree(sResult);
								bReturn = actualObj.get("result").getIntValue();
								LogMgt.debug(TAG, "updateTotalDistance  "	+ sResult);
							}
							LogMgt.debug(TAG, "updateTotalDistance  " + sResult);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else
					bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
			} else
				bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
	}
	
	/**
	 * A null or empty phoneNumber returns WSERROR_INPUT_ERROR. Otherwise the user object is
	 * serialized and POSTed to a path ending in the phone number.
	 */
	public int updateVIDUser(MVIDUser mVIDUser , String phoneNumber) throws JsonGenerationException, JsonMappingException, IOException 
	{		
		int bReturn = -1;
		if (phoneNumber != null && phoneNumber.length() >= 1) {
			String sendString = mapper.writeValueAsString(mVIDUser);
			String url_String = url_base_header + "updateVIDUser/"
					+ phoneNumber;
			URL url = new URL(url_String);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestProperty("Content-Type",
					"text/plain; charset=utf-8");
			int buff_Size = 2048;
			DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.write(sendString.getBytes());
			BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[buff_Size];
			while (rd.read(buffer) != -1) {
				String sResult = new String(buffer);
				sResult = sResult.trim();
				if (sResult.length() > 1) {
					JsonNode actualObj = mapper.readTree(sResult);
					bReturn = actualObj.get("result").getIntValue();
					LogMgt.debug(TAG, "updateVIDUser  " + sResult);
				}
				LogMgt.debug(TAG, "updateVIDUser  " + sResult);
			}
		} else
			bReturn = MobileServiceExcpetion.WSERROR_INPUT_ERROR;
		return bReturn;
		
	}
	
	/**
	 * These two values are the only types getLocalIpAddress matches. Any other int makes it return
	 * null.
	 */
	public static final int INET4ADDRESS = 1;
	public static final int INET6ADDRESS = 2;

	/**
	 * Walks every network interface and each of its addresses, and returns the first non-loopback
	 * address of the requested family in the order the platform lists them. It returns null when
	 * none exists or when listing the interfaces throws SocketException.
	 */
	public String getLocalIpAddress(int type) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						switch (type) {
						case INET4ADDRESS:
							if (inetAddress instanceof Inet4Address)
								return inetAddress.getHostAddress().toString();
							break;
						case INET6ADDRESS:
							if (inetAddress instanceof Inet6Address)
								return inetAddress.getHostAddress().toString();
							break;
						}
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

	/**
	 * Copies the test APK into the same download folder under its own file name. Any IOException
	 * is swallowed without logging and gives null.
	 */
	public String downloadUnitTestAPK() {
		String sFullPath = null;
		try {
			String appName = "viewcarandroidtest.apk";
			URL url = new URL(VIEWCAR_UNITTEST_APK_URL);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.connect();
			String PATH = Environment.getExternalStorageDirectory()
					+ "/download/";
			File file = new File(PATH);
			file.mkdirs();
			File outputFile = new File(file, appName);
			FileOutputStream fos = new FileOutputStream(outputFile);
			InputStream is = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len1);
			}
			fos.close();
			is.close();
			sFullPath = PATH + appName;
			return Uri.parse(sFullPath).toString();
		} catch (IOException e) {
		}
		return sFullPath;
	}

	/*
	 * Generates random file names for downloaded DB files
	 */
	public final class SessionIdentifierGenerator {
		/**
		 * Each generator holds its own SecureRandom, and downloadDB creates a new generator for
		 * every download.
		 */
		private SecureRandom random = new SecureRandom();

		public String nextSessionId() {
			// Draws a random number uniformly from 0 to 2^130 - 1 and writes it in base 32. This
			// gives at most 26 characters, because each base-32 digit holds 5 bits and 130 / 5 =
			// 26. Leading zeros are dropped, so shorter names also occur.
			return new BigInteger(130, random).toString(32);
		}
	}
}
