/*
 * Sends a request to one fixed servlet as a form with requestCode and requestJSON. requestJSON
 * carries the JSON text after it passes through BASE64Util.encryptBASE64. The HTTP call runs on an
 * AsyncTask background thread, and the body of a 200 response is passed through
 * BASE64Util.decryptBASE64. The result is then handed to the listener on the UI thread.
 */
package util;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class post {
	public post()
	{}
	
	public static void postjson(String action,JSONObject object,final datalisteber listener)
	{
		try {
			// A new client is made for each call, and the task's request and client are captured
			// through these final locals.
			final HttpClient httpclient=new DefaultHttpClient();
			String value=BASE64Util.encryptBASE64(object.toString());
			String url="http://api.carport.example/pAppServlet";
			final HttpPost httppost=new HttpPost(url);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("requestCode", action));
			params.add(new BasicNameValuePair("requestJSON", value));
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			class PostTask extends AsyncTask<String , Void, String>
			{
				private HttpResponse response;
				@Override
				protected String doInBackground(String... params) 
				{
					// json stays null on a non-200 status or on any exception, so the listener
					// then receives null.
					String json=null;
					try {
						response=httpclient.execute(httppost);
						if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
						{
							String body=EntityUtils.toString(response.getEntity(),"utf-8");
							json =BASE64Util.decryptBASE64(body);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					return json;
				}
				
                @Override
                protected void onPostExecute(String result) {
                	// onPostExecute runs on the main thread, so the listener can touch views, but
                	// it must handle a null result.
                	listener.onResponse(result);
                }
			}
			// No parameters are passed, because the task uses the captured request.
			new PostTask().execute();
		}catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (Exception e) {
			// If setup fails before the task starts, the listener is never called. Only the
			// general-exception branch prints a trace.
			e.printStackTrace();
		}
	}
}
