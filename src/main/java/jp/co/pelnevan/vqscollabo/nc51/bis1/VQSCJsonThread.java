/*
 * Posts a JSON object to a URL on its own thread and passes the parsed JSON reply, or an error
 * code, to a callback. The two-argument constructor sets the target, the body and default timeouts
 * and user agent. The setters may change these before the thread starts. run then sends the
 * request, reads a 200 reply through streamToString, closes the connection and calls
 * recvJsonParams with the outcome.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VQSCJsonThread extends Thread{
	private static final String TAG = "VQSCJsonThread";
	public static final int DEFAULT_CONNECTION_TIMEOUT = 10000; // デフォルトのHTTP接続タイムアウトミリ秒(10秒)
	public static final int DEFAULT_READ_TIMEOUT = 10000; // デフォルトのHTTP読込タイムアウトミリ秒(10秒)
	private VQSCJsonCallbacks m_jsonCallbacks; // コールバックインタフェースオブジェクト
	/**
	 * Built once when the class loads, and embeds the device's Android release string.
	 */
	public static final String DEFAULT_USER_AGENT = String.format("Mozilla/5.0 (Linux; U; Android %s;)", // デフォルトのUser agent文字列
			Build.VERSION.RELEASE);
	
	URL m_url; // 接続先URL
	JSONObject m_jsonObject; // 送信JSONオブジェクト
	private int m_iConnectionTimeoutMillis; // HTTP接続タイムアウトミリ秒
	private int m_iReadTimeoutMillis; // HTTP読込タイムアウトミリ秒
	private String m_strUserAgent; // User agent 文字列
	
	// コールバックインタフェース
	public interface VQSCJsonCallbacks {
		/**
		 * jsonParams is non-null only when iErrCode is 0. Otherwise iErrCode is the HTTP status of
		 * a non-200 reply, -1 for a timeout, -2 for an unparsable reply or -999 for other I/O
		 * failures.
		 */
		public void recvJsonParams(JSONObject jsonParams, int iErrCode);
	}

	// コールバックインタフェースオブジェクトのセット
	public void setCallbacks(VQSCJsonCallbacks vqscjsoncb) {
		// Needs to be set before the thread runs, because run calls it at the end of every caught
		// outcome.
		m_jsonCallbacks = vqscjsoncb;
	}
	
	// デフォルトコンストラクタ
	public VQSCJsonThread() {
	}

	// コンストラクタ 
	public VQSCJsonThread(JSONObject jsonObject, URL url) {
		m_jsonObject = jsonObject;
		m_url = url;
		m_strUserAgent = DEFAULT_USER_AGENT; // デフォルトユーザエージェントセット
		m_iConnectionTimeoutMillis = DEFAULT_CONNECTION_TIMEOUT; // デフォルトHTTP接続タイムアウトミリ秒セット
		m_iReadTimeoutMillis = DEFAULT_READ_TIMEOUT; // デフォルトHTTP読込タイムアウトミリ秒セット
	}
	// HTTP接続タイムアウトミリ秒設定
	public void setConnectTimeout(int iTimeoutMillis) {
		// Negative values are ignored and keep the previous value; 0 is accepted, which
		// HttpURLConnection treats as no timeout.
		if (iTimeoutMillis >= 0) { // 引数チェックしてセット
			m_iConnectionTimeoutMillis = iTimeoutMillis;
		}
	}
	// HTTP読込タイムアウトミリ秒設定
	public void setReadTimeout(int iTimeoutMillis) {
		if (iTimeoutMillis >= 0) { // 引数チェックしてセット
			m_iReadTimeoutMillis = iTimeoutMillis;
		}
	}
	// User agent 文字列設定
	public void setUserAgent(String strUserAgent) {
		if (strUserAgent != null) { // 引数チェックしてセット
			m_strUserAgent = strUserAgent;
		}
	}

	@Override
	public void run() {
		HttpURLConnection httpUrlConnection = null;
		JSONObject retJsonObject = null;
		int iErrCode = 0; // エラーコード
		try {
			Log.d(TAG, "Start VQSCJsonThread : " + m_url.toString());
			httpUrlConnection = (HttpURLConnection) m_url.openConnection();
			// POSTを指定
			httpUrlConnection.setRequestMethod("POST");
			// パラメータのセット
			httpUrlConnection.setDoOutput(true);
			// レスポンスを受け取る
			httpUrlConnection.setDoInput(true);
			// キャッシュを使わない
			httpUrlConnection.setUseCaches(false);
			
			// タイムアウトミリ秒を設定
			httpUrlConnection.setConnectTimeout(m_iConnectionTimeoutMillis);
			httpUrlConnection.setReadTimeout(m_iReadTimeoutMillis);
			
			// HTTP requestヘッダをセット
			httpUrlConnection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
			httpUrlConnection.setRequestProperty("Accept","application/json");
			// JSON文字列の長さを算出
			String strContentLength = String.valueOf(m_jsonObject.toString().getBytes().length);
			httpUrlConnection.setRequestProperty("Content-Length", strContentLength);
			// User_Agent を指定
			httpUrlConnection.setRequestProperty("User-Agent", m_strUserAgent);
			
			// JSONを送信
			OutputStream outputStream = httpUrlConnection.getOutputStream();
			// getOutputStream opens the connection, so every request property has to be set before
			// this call.
			outputStream.write(m_jsonObject.toString().getBytes("UTF-8"));
			outputStream.close();
			
			Log.d(TAG, "Send JsonParams : " + m_url.toString());
			Log.d(TAG, m_jsonObject.toString());
			
			// This call waits for the reply headers, so the read timeout applies here as well as
			// to the body.
			int iResponseCode = httpUrlConnection.getResponseCode(); // レスポンスコード取得
			Log.d(TAG, "ResponseCode = " + iResponseCode);

			switch (iResponseCode) {
				case HttpURLConnection.HTTP_OK:
					// InputStreamから読み込んで返す
					InputStream inputStream = httpUrlConnection.getInputStream();
					String strResult = streamToString(inputStream);
					// An empty or non-JSON body throws JSONException, which is reported as -2.
					retJsonObject = new JSONObject(strResult);
					iErrCode = 0;
					Log.d(TAG, "Recv JsonParams : " + m_url.toString());
					Log.d(TAG, retJsonObject.toString());
					break;
				default:
					// Every non-200 status, including other 2xx codes, is passed on as the error
					// code with a null object.
					iErrCode = iResponseCode;
			}
		} catch (SocketTimeoutException e) {
			Log.d(TAG, "SocketTimeoutException");
			e.printStackTrace();
			iErrCode = -1; // タイムアウト
		} catch (JSONException e){
			Log.d(TAG, "JSONException");
			e.printStackTrace();
			retJsonObject = null;
			iErrCode = -2; // JSONエラー
		} catch (IOException e) {
			Log.d(TAG, "IOException");
			e.printStackTrace();
			iErrCode = -999;
		} finally {
			// The connection is released before the callback runs, on every caught path.
			if (httpUrlConnection != null)
				httpUrlConnection.disconnect();
		}
		// コールバックメソッド
		m_jsonCallbacks.recvJsonParams(retJsonObject, iErrCode);
	}
	/**
	 * InputStreamを文字列に変換するメソッド
	 * @return HTTPからの戻り文字列
	 */
	public static String streamToString(InputStream is) {
		// readLine drops each line terminator and the loop appends one newline per line, so
		// "a\r\nb" comes back as "a\nb". An empty stream gives an empty string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = "";
		String strRet = "";
		try {
			while ((line = reader.readLine()) != null) {
				strRet += line + "\n";
			}
			// 末尾の改行を取り除く
			if (strRet.length() > 0) {
				strRet = strRet.substring(0, strRet.length() - "\n".length());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure yields an empty string, which new JSONObject then rejects, so run
			// reports -2.
			strRet = "";
		}
		return strRet;
	}
}
