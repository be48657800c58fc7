/*
 * Shows a splash screen while it fetches ad settings from a web service and waits at least five
 * seconds, then opens MainActivity through AdActivity's startWithAd. Two flags join the two paths.
 * The background task sets adFetched once it has handled the response, the timer sets timerDone,
 * and whichever finishes second calls openMainActivity. Parsed values go into the inherited
 * settings object. BaseApplication's appForeground is set on create and cleared on back press.
 */
package com.evnorio.freewificonnect.ninegame;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.evnorio.freewificonnect.ninegame.util.LaunchHelper;
import com.evnorio.freewificonnect.ninegame.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that is responsible for setup some initial state and data
 *
 */
public class SplashActivity extends AdActivity {

    /**
     * Both flags are read and written only on the main thread, by the Handler's runnable and by
     * onPostExecute, so the check-then-open in each path needs no locking.
     */
    boolean adFetched;
    boolean timerDone;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        BaseApplication.appForeground = true;
        fetchSettingsAndWait();
      
    }

    /**
     * Calls the method to start fetching data
     */
    private void fetchSettingsAndWait() {
        fetchAdSettings();
        // The timer and the fetch run at the same time. Example: a response at 2 s finds timerDone
        // false and only sets adFetched, then at 5 s the runnable sees adFetched and opens. With a
        // response at 8 s, the runnable does nothing and applyAdSettings opens instead.
        new Handler().postDelayed(new Runnable() {
             public void run() {
                 timerDone = true;
                 if (adFetched)
                     openMainActivity();
               }
         }, 5000l);
    }
    
    @Override
    public void onBackPressed() {
        BaseApplication.appForeground = false;
        super.onBackPressed();
    }

    /**
     * Fetches setting from the server
     */
    public void fetchAdSettings() {

        // The request query carries the package name and is_app_store, which is 1 when
        // LaunchHelper reports a Play Store install and 0 otherwise.
        boolean fromPlaystore = LaunchHelper.isInstalledFromPlayStore(SplashActivity.this);
        
        String url = "http://adsettings.example/webservices_all_apps/get_ad_settings.php?package_name="
            + getPackageName() + "&is_app_store=" + (fromPlaystore ? "1" : "0");

        // The request runs on a background thread, and the result comes back on the main thread
        // through onPostExecute.
        new AdSettingsTask().execute(new String[]{url});

    }
    
    private void openMainActivity() {
        // Clearing both flags returns the join to its starting state. A later completion on either
        // path then only sets its own flag and does not open MainActivity again.
        adFetched = false;
        LaunchHelper.nextRotatingId(this, true);
        timerDone = false;
        startWithAd(SplashActivity.this, new Intent(SplashActivity.this, MainActivity.class),
                true);
    }
    
        
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    private class AdSettingsTask extends AsyncTask {
        @Override
        protected String doInBackground(Object... args) {
            // execute received a String[] as its whole varargs array, so the runtime array really
            // is a String[], this cast succeeds and args[0] is the URL.
            return fetchContent((String[])args);
        }

        @Override
        protected void onPostExecute(Object args) {
            applyAdSettings((String) args);
        }

        protected String fetchContent(String... args) {
            // Any network or read failure is caught, and the empty or partial text is returned, so
            // applyAdSettings still runs. Lines are joined with no separator. The client's shutdown
            // closes its connection and the response stream either way.
            String response = "";
            HttpClient httpClient = new DefaultHttpClient();
            try {

                HttpGet httpGet = new HttpGet(args[0]);

                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream in = httpEntity.getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = br.readLine()) != null) {
                    response += line;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return response;
        }
        /**
         * Parses the data in JSON format and updates the status of
         * settings-parameters accordingly
         */
        protected void applyAdSettings(String result) {
            Logger.log("result", result);
            try {
                // An empty or partial response makes this constructor throw JSONException, which
                // is printed and leaves the settings unchanged. A missing key gives optString's
                // empty string or optInt's 0 rather than an exception.
                JSONObject responseObj = new JSONObject(result);

                settings.setAdFlag(responseObj.optString("ad_flag"));
                settings.setApplyPlaystore(responseObj.optString("apply_playstore"));
                settings.setIsRandom(responseObj.optString("is_random"));

                settings.setAdCount(responseObj.optInt("total_ad_count"));
                settings.setAdDisable(responseObj.optString("ad_disable"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // Set whether or not parsing succeeded, so a failed request still lets the splash move
            // on once the timer has fired too.
            adFetched = true;
            if (timerDone)
                openMainActivity();
        }

    }

}
