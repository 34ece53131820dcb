/*
 * Runs HTTP calls to a host server on Android background threads and hands each outcome back
 * through a caller-supplied Handler as a Message whose obj is a String. requestNetAddress sends a
 * GET with the JSON URL-encoded into the path and tags its reply getServerWhat. The two requestNet
 * overloads POST a JSONObject or JSONArray body to a URL built from BaseApp's static host, port
 * and path fields, and tag their reply strWhat. Each call returns at once, and the reply arrives
 * later through onPostExecute. Failures come back as marker strings: "0000", "0001", or a 网络状态
 * prefix plus the HTTP code.
 */
package apputil;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import evnevik.com.fastsales.BaseApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具类，用于获取接口数据
 */
public class AppNet {
	// Handler 消息类型
	public static int getServerWhat = 1, strWhat = 2;

	private static String[] resultEnd;

	/**
	 * Receives the result Messages of every request made through this instance, so one Handler
	 * must be able to tell the what values apart.
	 */
	private Handler handler;

	public AppNet(Handler handler) {
		this.handler = handler;
	}

	/** 查询主机信息 */
	public void requestNetAddress(final String address, final String port, final JSONObject json) {

		// Each call starts a new AsyncTask: the network work runs in doInBackground off the UI
		// thread, and onPostExecute posts the returned string.
		new AsyncTask<String, Void, String>() {
			// Default reply that is kept when an IOException or MalformedURLException is caught,
			// so the receiver sees "0000" for a failed connection.
			String result = "0000";

			@Override
			protected String doInBackground(String... params) {
				HttpClient hc = null;
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					// Connect and read timeouts are 10000 ms each, so a silent server ends in an
					// IOException after about 10 s and the reply stays "0000".
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					hc = new DefaultHttpClient(httpParams);
					HttpGet hg = new HttpGet("http://" + address + ":" + port + "/" + "datasnap" + "/"
						+ "rest" + "/" + "ws" + "/" + "gethostinfo" + "/" + URLEncoder.encode(json.toString(), "UTF-8"));
					Log.i("发送数据", "数据：http://" + address + ":" + port + "/" + "datasnap" + "/" + "rest" + "/" + "ws"
						+ "/" + "gethostinfo" + "/" + json.toString());
					HttpResponse hr = hc.execute(hg);// 在这个过程中一直处于等待状态等待server返回数据
					// A non-200 status returns "网络状态：" plus the code, for example "网络状态：404",
					// without reading the entity.
					if (hr.getStatusLine().getStatusCode() != 200) {
						result = "网络状态：" + hr.getStatusLine().getStatusCode();
						return result;
					}
					result = EntityUtils.toString(hr.getEntity(), "UTF-8"); // result为server端返回的数据

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager in finally releases the client on
					// success, on the early status return and after a caught exception.
					if (hc != null) hc.getConnectionManager().shutdown();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Message msg = new Message();
				// getServerWhat lets a shared Handler tell host-info replies from the strWhat
				// replies of requestNet.
				msg.what = getServerWhat;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.execute("");

	}

	/**
	 * Posts json as the raw request body to BaseApp.strHost:strPort/strUrl followed directly by
	 * param, so any separator between strUrl and param must already be in one of them; a null json
	 * sends an empty body.
	 */
	public void requestNet(final JSONObject json, final String param) {

		new AsyncTask<String, Void, String>() {
			String result = "0000";

			@Override
			protected String doInBackground(String... params) {
				HttpURLConnection con = null;
				try {
					URL urls;
					if (json != null) {// 根据json是否为null进行请求
						urls = new URL("http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + param);
						// Only this logged string has the JSON appended after the path; the real
						// URL ends at param and the JSON travels in the body.
						String num = "http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + param
							+ "/" + json.toString();
						Log.i("发送数据", "num" + num);
					} else {
						urls = new URL("http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + param);
						Log.i("发送数据", "http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + param);
					}

					con = (HttpURLConnection) urls.openConnection();
					con.setRequestProperty("Connection", "close");
					con.setConnectTimeout(10000);// 设置连接超时为10秒
					con.setReadTimeout(10000);// 设置读取超时为10秒
					// setDoOutput(true) together with POST allows a request body; all of these
					// properties are set before connect because they cannot change once connected.
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestMethod("POST");
					con.setRequestProperty("accept", "*/*");
					con.setRequestProperty("user-agent", "Android/1.0");
					con.setRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
					con.connect();
					OutputStream out = con.getOutputStream();
					// getBytes() uses the platform default charset, which is UTF-8 on Android and
					// matches the Content-Type header.
					if (json != null) out.write(json.toString().getBytes());// 注意编码
					out.flush();

					// HttpURLConnection caches the response code, so the second getResponseCode
					// below does not resend the request.
					Log.e("status", "code: " + con.getResponseCode());
					if (con.getResponseCode() != 200) {
						result = "网络状态：" + con.getResponseCode();
						return result;
					}
					StringBuilder body = new StringBuilder();
					InputStream inStream = con.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(inStream));// 将字节流转换成字符流
					String temp = "";
					// readLine drops line terminators, so a multi-line body is joined into one
					// string with no newlines.
					while ((temp = in.readLine()) != null) {
						body.append(temp);
					}
					result = body.toString();
					in.close();
					inStream.close();
					con.disconnect();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
					return "0001";
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return "0001";
				} finally {
					if (con != null) con.disconnect();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Message msg = new Message();
				msg.what = strWhat;
				// An empty body is mapped to "0000", so the receiver reports a connection failure
				// instead of parsing an empty string.
				msg.obj = result.equals("") ? "0000" : result;
				handler.sendMessage(msg);
			}
		}.execute("");

	}

	/**
	 * Same flow as the JSONObject overload, but it does not log the status code, and it passes an
	 * empty body through unchanged instead of mapping it to "0000".
	 */
	public void requestNet(final JSONArray json, final String param) {

		new AsyncTask<String, Void, String>() {
			String result = "0000";

			@Override
			protected String doInBackground(String... params) {
				HttpURLConnection con = null;
				try {
					URL urls;
					if (json != null) {// 根据json是否为null进行请求
						urls = new URL("http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + param);
						String num = "http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + param
							+ "/" + json.toString();
						Log.i("发送数据", "num" + num);
					} else {
						urls = new URL("http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + param);
						Log.i("发送数据", "http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + param);
					}

					con = (HttpURLConnection) urls.openConnection();
					con.setRequestProperty("Connection", "close");
					con.setConnectTimeout(10000);// 设置连接超时为10秒
					con.setReadTimeout(10000);// 设置读取超时为10秒
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestMethod("POST");
					con.setRequestProperty("accept", "*/*");
					con.setRequestProperty("user-agent", "Android/1.0");
					con.setRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
					con.connect();
					OutputStream out = con.getOutputStream();
					if (json != null) out.write(json.toString().getBytes());// 注意编码
					out.flush();
					if (con.getResponseCode() != 200) {
						result = "网络状态：" + con.getResponseCode();
						return result;
					}
					StringBuilder body = new StringBuilder();
					InputStream inStream = con.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(inStream));// 将字节流转换成字符流
					String temp = "";
					while ((temp = in.readLine()) != null) {
						body.append(temp);
					}
					result = body.toString();
					in.close();
					inStream.close();
					con.disconnect();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
					return "0001";
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return "0001";
				} finally {
					if (con != null) con.disconnect();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Message msg = new Message();
				msg.what = strWhat;
				// Unlike the JSONObject overload, an empty string is sent as is and reaches the
				// receiver's parsing branch.
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.execute("");

	}

}
