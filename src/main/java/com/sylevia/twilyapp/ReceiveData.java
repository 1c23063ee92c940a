/*
 * Posts three form fields (setting, value, key) to a fixed endpoint on a background thread and
 * collects the reply text into the shared response field. doInBackground runs getData, and
 * onPostExecute then reads response on the UI thread. A non-empty reply shows a toast naming the
 * version and sets MainActivity.newVersion to 1. The URL arguments passed to execute are not used.
 */
package com.sylevia.twilyapp;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ReceiveData extends AsyncTask<URL, Integer, Long> {

    String ajaxSetting;
    String ajaxValue;
    String ajaxKey;
    String response = "";
    Context myContext;

    ReceiveData(Context context, String setting, String value, String key) {
        myContext = context;
        ajaxValue = value;
        ajaxSetting = setting;
        ajaxKey = key;
    }

    /**
     * Joins the pairs as URL-encoded key=value separated by "&", in HashMap iteration order, which
     * is not fixed; for example setting "a b" becomes setting=a+b.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();

        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first flag puts "&" only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();

    }

    /**
     * Blocks on network I/O, so it must run off the main thread, which doInBackground provides.
     */
    public void getData() throws IOException {

        HttpURLConnection urlConnection = null;


        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("setting", ajaxSetting);
        postDataParams.put("value", ajaxValue);
        postDataParams.put("key", ajaxKey);


        try {
            //Connect
            URL url = new URL("https://appsite.example/ajaxapp.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));

            // The body must be flushed and closed before getResponseCode, which sends the request
            // and waits for the status.
            writer.flush();
            writer.close();
            os.close();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // readLine drops line breaks, so a reply of "1.2\n" is stored as "1.2".
                while ((line=br.readLine()) != null) {
                    response+=line;
                }
            }
            else {
                // Any status other than 200 leaves response empty, which onPostExecute treats as
                // no update.
                response="";
            }
        } catch (MalformedURLException e) {
            // Other IOExceptions are not caught here and reach doInBackground.
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, including thrown exceptions.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }


    }


    /**
     * The returned byte count uses the platform default charset; onPostExecute ignores it and
     * reads response directly.
     */
    protected Long doInBackground(URL... urls) {
        try {
            getData();
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing response on any I/O failure suppresses the toast.
            response = "";
        }
        return (long) response.getBytes().length;
    }

    protected void onPostExecute(Long result) {
        // Runs on the UI thread, so it can show a toast and update MainActivity.
        if (!response.equals("")){
            CharSequence text = "Version " + response + " available! Update from App Menu. -Dev";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(myContext, text, duration);
            toast.show();
            MainActivity.newVersion = 1;
        }
    }
}
