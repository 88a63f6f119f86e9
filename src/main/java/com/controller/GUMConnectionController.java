/*
 * Client for a CGI endpoint on one of two controller hosts: it posts JSON requests, manages a
 * login session and a lock number, and checks return codes. All state is static, so every instance
 * shares the host list, credentials, session ID and lock number, and each constructor call
 * overwrites them. Every request goes through execute, which posts the body, rejects an
 * Unauthorized Status header, captures a Session-ID header when none was sent, and feeds the body
 * lines to the response object. getSessionID logs in lazily and logout releases any held lock
 * first. A non-success return code from gumRequest triggers a release and a logout before the
 * exception.
 */
package com.controller;

import com.Define;
import com.data.GUMInfoData;
import com.data.GUMRequestData;
import com.data.GUMResponseData;
import com.data.GUMSessionInfoData;
import com.exception.JTException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class GUMConnectionController {

	/**
	 * Shared by every instance and overwritten by each constructor call from the supplied
	 * connection info.
	 */
	public static String userID= "";
	private static String pass = "";
	/**
	 * Entries 0 and 1 are the two controller addresses. Both defaults are replaced in
	 * setConnectInfo, and gumIndex selects which one the URLs use.
	 */
	public static String[] gumIP			= {"192.168.0.16", "192.168.0.17"};
	private static int gumIndex				= 0;
	/**
	 * Null means not logged in. It is set from the Session-ID response header during login and
	 * cleared only after a successful logout.
	 */
	private static String sessionID 		= null;
	/**
	 * Lock number returned by the DKC lock action; null means no lock is held, and lock and logout
	 * use this to skip requests.
	 */
	private static String incNum 			= null;
	/**
	 * A response counts as successful only when its return code equals one of these strings
	 * exactly.
	 */
	public static final String[] SUCCESS_RETCODE = {"30762-200000", "30662-200000"};

	/**
	 * コンストラクタ
	 * @param gumData 接続情報
	 * @param sessionData セッション情報
	 */
	public GUMConnectionController(GUMInfoData gumData, GUMSessionInfoData sessionData){
		// Addresses and credentials are copied in first. Session data is optional, and passing
		// null keeps whatever session and lock the static fields already hold.
		setConnectInfo(gumData);
		if(null!= sessionData){
			setSessionInfo(sessionData);
		}
	}

	/**
	 * セッションIDを返します。
	 * 未ログインの場合、ログインを行います。
	 * @return セッションID
	 * @throws Exception
	 */
	public String getSessionID() throws Exception{
		// When no session is stored, login runs and the ID taken from the response header is
		// returned; if the server sent no Session-ID header, this still returns null.
		if(null == sessionID){
			//login
			login();
		}
		return sessionID;
	}

	/**
	 * ロックの取得、解除を行います。
	 * @param lock true:ロックの取得 false:ロックの解除
	 * @throws JTException
	 */
	public void lock(boolean lock)
				throws JTException
	{
		// Requests are skipped when the state already matches: locking while a number is held, or
		// releasing when none is held, only prints a message.
		if( lock && null != incNum ){
			//Lock
			System.out.println("UserID:" + userID + " already got Lock(NOP).");
			return;
		}else if( !lock && null == incNum){
			//release
			System.out.println("UserID:" + userID + " did not get Lock(NOP).");
			return;
		}

		GUMRequestData req = new GUMRequestData();
		req.setService("DKC");
		if(lock){
			req.setAction("lock");
		}else{
			req.setAction("release");
			// The held number identifies the lock to release. It is cleared before the request, so
			// even a failed release leaves no lock recorded here.
			req.getRequestMap().put("incNumber", incNum);
			incNum = null;
		}

		try{
			// getSessionID may log in here. For a lock, the response map must hold incNumber as a
			// String; absence or any other type is treated as failure.
			GUMResponseData resp = execute(req, getSessionID());
			Object gotNum = resp.getResponseMap().get("incNumber");
			if( lock && gotNum instanceof String){
				incNum = (String)gotNum;
			}else if( lock ){
				// ロック番号が返らない場合は取得失敗
				throw new Exception("Lock was not got.");
			}
		}catch (Exception e){
			e.printStackTrace();
			System.err.println("Failed to get/release Lock.");
			// Every failure, including a missing lock number or a failed login inside
			// getSessionID, surfaces as the communication error code.
			throw new JTException(Define.ERRORCODE_COMMUNICATION_ERROR);
		}
	}

	/**
	 * GUMコントローラIndexの変更を行います。
	 * 変更を行う前に、ログアウトを行います。
	 * @param index
	 * @throws Exception
	 */
	public void changeGUMIndex(int index) throws Exception{
		// Logging out clears sessionID, so the next request logs in again on the newly selected
		// host. Only 0 and 1 are valid; other values make the next URL build throw
		// ArrayIndexOutOfBoundsException.
		logout();
		gumIndex = index;
	}

	/**
	 * Loginを行います。
	 * @throws JTException
	 */
	public void login()
				throws JTException{
		try{
			// Any existing session is ended first. A failed logout is only reported, so the login
			// request is still sent.
			logout();
		}catch(JTException e){
			System.out.println("Failed to Logout(ignored)");
		}
		GUMRequestData req = new GUMRequestData();
		req.setService("Auth");
		req.setAction("login");
		req.getRequestMap().put("userId", userID);
		req.getRequestMap().put("password", pass);
		try{
			// No session header is sent, and execute stores the returned Session-ID header in
			// sessionID. An Unauthorized status or a connection error becomes
			// ERRORCODE_LOGIN_FAILED.
			execute(req, null);
		}catch (Exception e){
			e.printStackTrace();
			System.err.println("Failed to Login.");
			throw new JTException(Define.ERRORCODE_LOGIN_FAILED);
		}
	}

	/**
	 * Logoutを行います。
	 * 未ログインの場合は、Logoutを行いません。
	 * @throws JTException
	 */
	public void logout()
				throws JTException
	{
		// If already logged out, return
		if(null == sessionID ){
			System.out.println("UserID:" + userID + " did not Login(NOP).");
			return;
		}
		// If already got incNum, Pls release before logoff.
		if(null != incNum){
			try {
				// A held lock is released before the session ends. Release failures are only
				// printed, so logout still goes ahead.
				lock(false);
			} catch (Exception e) {
				// Ignore
				e.printStackTrace();
			}
		}

		GUMRequestData req = new GUMRequestData();
		req.setService("Auth");
		req.setAction("logout");
		try{
			// sessionID is non-null here, so getSessionID cannot trigger a login.
			execute(req, getSessionID());
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("Failed to Logout.");
			throw new JTException(Define.ERRORCODE_COMMUNICATION_ERROR);
		}
		// Cleared only after the request succeeds; on failure the old ID stays, and a later logout
		// sends it again.
		sessionID = null;
	}

	/**
	 * GUMへのリクエストを実行します。
	 * @param req GUMRequestData
	 * @return GUMResponseData
	 * @throws JTException
	 */
	public GUMResponseData gumRequest(GUMRequestData req) throws JTException{
		GUMResponseData resp;
		try {
			resp = execute(req, getSessionID());
		}catch (Exception e){
			e.printStackTrace();
			System.err.println("Failed to Request.");
			throw new JTException(Define.ERRORCODE_COMMUNICATION_ERROR);
		}
		// Check response
		boolean success = false;
		// Every code is checked without breaking out of the loop. A null return code matches none
		// and counts as failure.
		for( String code : SUCCESS_RETCODE){
			if(code.equals(resp.getReturnCode())){
				success = true;
			}
		}
		if( !success){
			// Irregal Result
			System.err.println("Irregal ReturnCode:" + resp.getReturnCode());
			try{
				// On an unexpected code the lock is released and the session closed, with failures
				// of either step ignored, so the next call starts with a fresh login.
				lock(false);
			}catch(Exception e){
				e.printStackTrace();
				System.err.println("Failed to release Lock(ignored)");
			}
			try{
				logout();
			}catch (Exception e){
				e.printStackTrace();
				System.err.println("Failed to logout(ignored)");
			}
			throw new JTException(Define.ERRORCODE_COMMUNICATION_ERROR);
		}
		return resp;
	}

	/**
	 * GUMへのリクエストを実行します。
	 * @param req JSON文字列
	 * @return GUMResponseData
	 * @throws JTException
	 */
	public GUMResponseData gumRequest(String req) throws JTException{
		GUMResponseData resp;
		try {
			// Same flow as the GUMRequestData overload, but the caller supplies the JSON body
			// directly.
			resp = execute(req, getSessionID());
		}catch (Exception e){
			e.printStackTrace();
			System.err.println("Failed to Request.");
			throw new JTException(Define.ERRORCODE_COMMUNICATION_ERROR);
		}
		// Check response
		boolean success = false;
		for( String code : SUCCESS_RETCODE){
			if(code.equals(resp.getReturnCode())){
				success = true;
			}
		}
		if( !success){
			// Irregal Result
			System.err.println("Irregal ReturnCode:" + resp.getReturnCode());
			try{
				lock(false);
			}catch(Exception e){
				e.printStackTrace();
				System.err.println("Failed to release Lock(ignored)");
			}
			try{
				logout();
			}catch (Exception e){
				e.printStackTrace();
				System.err.println("Failed to logout(ignored)");
			}
			throw new JTException(Define.ERRORCODE_COMMUNICATION_ERROR);
		}
		return resp;
	}

	/**
	 * GUMへのリクエストを実行します。
	 * @param req GUMRequestData
	 * @param currentSID セッションID
	 * @return GUMResponseData
	 * @throws Exception
	 */
	private GUMResponseData execute(GUMRequestData req, String currentSID)
			throws Exception
	{
		// Serializes the request to JSON and delegates to the string form.
		return execute(req.getJSONData(), currentSID);
	}

	/**
	 * GUMへのリクエストを実行します。
	 * @param contents JSON文字列
	 * @param currentSID セッションID
	 * @return GUMResponseData
	 * @throws Exception
	 */
	private GUMResponseData execute(String contents, String currentSID)
			throws Exception
	{
		URLConnection connection = null;
		boolean complete = false;
		GUMResponseData resp = new GUMResponseData();
		// Loops only to retry after an SSL handshake failure, building a fresh connection on each
		// pass. Any other IOException ends the call with a plain Exception.
		while (false == complete){
			try {
				connection = createConnection(contents, currentSID);
				connection.connect();
				// The body is written and its stream closed before headers are read, because
				// getHeaderFields sends the request and waits for the response.
				doPOST(contents, connection.getOutputStream());
				// GET HTTP HEADER
				Map<String, List<String>> headers = connection.getHeaderFields();
				// 認証エラーの確認
				boolean auth = true;
				Pattern p = Pattern.compile(".*Unauthorized.*");
				for(Iterator<String> i = headers.keySet().iterator(); i.hasNext();){
					String key = i.next();
					System.out.println(key +": " +headers.get(key));
					// Only a header named Status is checked. Any of its values containing
					// Unauthorized, for example "401 Unauthorized", marks the request as rejected.
					if("Status".equals(key)){
						for( String st : headers.get(key) ){
							Matcher m = p.matcher(st);
							if(m.matches()){
								auth = false;
							}
						}
					}
				}
				if( false == auth ){
					System.err.println("Authentication Error");
					throw new Exception();
				}
				// SessionID取得
				if(currentSID == null
						&& null != headers.get("Session-ID")
						&& headers.get("Session-ID").size() > 0)
				{
					// A new session ID is taken only when the request was sent without one, which
					// is the login case, and the first header value is used.
					sessionID = headers.get("Session-ID").get(0);
					currentSID = sessionID;
				}

				// GET RESPONSE BODY
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"JISAutoDetect"));
				String buffer = reader.readLine();
				while( null != buffer){
					System.out.println(buffer);
					resp.setJSONData(buffer);
					buffer = reader.readLine();
				}
				reader.close();
				// Set only after the body is fully read, so a handshake failure anywhere above
				// repeats the whole request.
				complete = true;
			} catch(SSLHandshakeException e){
				e.printStackTrace();
				System.err.println("handshakeException(Ignored)");
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("Connection Error");
				throw new Exception();
			}
		}
		return resp;
	}
	/**
	 * Builds an HTTPS connection to the same CGI path, with a socket factory that accepts any
	 * certificate and a host name verifier that accepts any host. The other settings match
	 * createConnection.
	 */
	private HttpsURLConnection createSSLConnection(String contents, String sessionID)
			throws Exception
	{
		HttpsURLConnection connection =
			(HttpsURLConnection)( new URL( "https://"+gumIP[gumIndex] + "/cgi-bin/easygui.cgi").openConnection() );
		// Create the SSL connection
		connection.setSSLSocketFactory(createNoCheckSSLFactory());
		// Use an HostnameVerifier that always return true
		connection.setHostnameVerifier(new HostnameVerifier(){
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("Accept-Language", "ja-JP,en;q=0.7,en-US;q=0.3");
		connection.setRequestProperty("Content-Length", Integer.toString(contents.length()));
		connection.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		if( null != sessionID){
			connection.setRequestProperty("Session-ID", sessionID);
		}
		return connection;
	}

	private HttpURLConnection createConnection(String contents, String sessionID)
			throws Exception
	{
		// The URL uses the currently selected host from gumIP, and the Session-ID request header
		// carries the session on every call after login.
		HttpURLConnection connection =
		(HttpURLConnection)( new URL( "http://"+gumIP[gumIndex] + "/cgi-bin/easygui.cgi").openConnection() );
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Redirects are not followed, so a redirect response reaches execute as it is.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("Accept-Language", "ja-JP,en;q=0.7,en-US;q=0.3");
		connection.setRequestProperty("Content-Length", Integer.toString(contents.length()));
		connection.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		if( null != sessionID){
			connection.setRequestProperty("Session-ID", sessionID);
		}
		return connection;
	}

	private void doPOST(String contents, OutputStream os)
			throws Exception
	{
		PrintWriter pw =
		new PrintWriter(new BufferedWriter(new OutputStreamWriter(os,"utf-8")));
		pw.print(contents);
		pw.close();
	}

	/**
	 * 証明書を検証しないSSLSocketFactoryを作成します。
	 * @return SSLSocketFactory
	 */
	private SSLSocketFactory createNoCheckSSLFactory()
			throws Exception
	{
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] {
				new X509TrustManager() {
					public X509Certificate[] getAcceptedIssuers() {
						return null;
					}
					public void checkClientTrusted(
							X509Certificate[] certs, String authType) throws CertificateException {
					}
					public void checkServerTrusted(
							X509Certificate[] certs, String authType) throws CertificateException {
					}
				}
		};

		// Install the all-trusting trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		// The trust manager's check methods are empty, so any certificate chain is accepted.
		sc.init(null, trustAllCerts, new SecureRandom());
		return sc.getSocketFactory();
	}

	/**
	 * GUM接続情報を設定します。
	 * @param gumData GUM接続情報
	 */
	private void setConnectInfo(GUMInfoData gumData){
		// Overwrites the shared defaults in place, so every instance sees the most recent
		// addresses and credentials.
		gumIP[0] = gumData.getCtl1IP();
		gumIP[1] = gumData.getCtl2IP();
		userID = gumData.getUserID();
		pass = gumData.getPassword();
	}

	/**
	 * セッション情報を設定します。
	 * @param sessionData セッション情報
	 */
	public void setSessionInfo(GUMSessionInfoData sessionData){
		// Both values may be null, which restores a logged-out, unlocked state.
		incNum = sessionData.getIncNum();
		sessionID = sessionData.getSessionID();
	}

	/**
	 * セッション情報を返します。
	 * @return GUMSessionInfoData
	 */
	public GUMSessionInfoData getSessionInfo(){
		// Returns a new snapshot of the shared session ID and lock number, which setSessionInfo
		// can later put back.
		GUMSessionInfoData ret = new GUMSessionInfoData();
		ret.setSessionID(sessionID);
		ret.setIncNum(incNum);
		return ret;
	}
}
