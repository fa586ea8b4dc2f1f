/*
 * Sends UDB SOAP requests over HTTP and parses the replies. The key and service URL are static,
 * and both must be set through setKey and setUDBUrl before IMSILogin. launch copies the key into
 * the request, posts the envelope, and returns the body of a 200 reply, or null otherwise.
 */
package cn.welverex.hainanyiyou.android.udb;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class UDBInterface {
	
	private static final int HTTP_CODE_OK = 200;
	// 密钥
	public static String key = null;
	public static String wsUrl = null;
	
	private static UDBInterface instance = null;
	
	private UDBInterface() {
		
	}
	
	/**
	 * Lazy creation without locking; the instance holds no state, because key and wsUrl are
	 * static.
	 */
	public static UDBInterface getInstance() {
		if (instance == null) {
			instance = new UDBInterface();
		}
		
		return instance;
	}
	
	/**
	 * 设置动态密码验证服务URL
	 */
	public void setUDBUrl(String url) {
		wsUrl = url;
	}
	
	/**
	 * 设置密钥
	 */
	public void setKey(String keyStr) {
		key = keyStr;
	}
	
	/**
	 * IMSILogin, 通过IMSI登录UDB和智能导览的UDB账号关联
	 * @param req IMSILogin请求
	 */
	public IMSILoginResult IMSILogin(IMSILoginRequest req) throws UDBParaNotInitedException {
		if (key == null || wsUrl == null) {
			throw new UDBParaNotInitedException();
		}
		
		// A null reply makes parse throw. That exception is caught below, so the caller gets a
		// result with all fields null.
		String soapRsp = launch(req);
		
		IMSILoginResult rsp = new IMSILoginResult();
		
		try {			
			rsp.parse(soapRsp);		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rsp;
	}
	
	/*
	 * 向智能导览UDB的WebService发起请求
	 */
	private String launch(UDBRequest req) {
		String rspBack = null;
		
		try {
			// Sets the static key in UDBRequest, which genAuthenticator reads when getSoap builds
			// the envelope.
			req.setKey(key);
			
			String soapStr = req.getSoap();
			
			String actionName = req.getActionName();
			
			Log.d("Soap: " + actionName + " : Req: ", soapStr);
			
			// Call ws interface for response
			URL url = new URL(wsUrl);
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			conn.setRequestMethod("POST");
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("Content-Length", String.valueOf(soapStr.length()));
			conn.setRequestProperty("SOAPAction", 
					new StringBuilder()
							.append("http://udb.chinatelecom.com/").append(actionName)
							.toString());

			OutputStream outStream = conn.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(outStream, "UTF-8");
			osw.write(soapStr);
			osw.flush();
			// Closing the writer finishes the body before getResponseCode sends the request and
			// waits for the reply.
			osw.close();
			
			int code = conn.getResponseCode();
			
			if(code == HTTP_CODE_OK) {
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String tmpStr = null;
				// readLine drops line breaks, so the reply is joined into one line. The reader
				// uses the platform default charset.
				while ((tmpStr = br.readLine()) != null) {
					sb.append(tmpStr);
				}
				
				rspBack = sb.toString();
				
				Log.d("Soap: " + actionName + " : Rsp: ", rspBack);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rspBack;
	}
	
	
	
	/**
	 * An inner non-static class, so each instance is tied to a UDBInterface instance, as it is in
	 * IMSILogin.
	 */
	public class UDBParaNotInitedException extends Exception {
		// 调用之前还没有设置密钥和服务url
	}

}
