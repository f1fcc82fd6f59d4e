/*
 * Shows location details for an IP address. On creation it binds views, loads banner and
 * interstitial ads and wires the check button. It then fetches the device's public IP with
 * ParseIP, prefills the input and starts IpService if it is not running. Pressing check runs
 * checkIP, immediately or after a loaded interstitial closes. checkIP launches
 * ThreadRequestHelper, whose result arrives at handler, which fills the text views, stores the IP
 * and posts a notification. Each request opens the Funtions progress dialog first and stops it in
 * its completion path.
 */
package com.ip.manager.xx;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ip.manager.xx.service.IpService;
import com.ip.manager.xx.utils.Funtions;
import com.ip.manager.xx.utils.Variable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    LinearLayout layoutMain;
    Button btnCheck;
    TextView tvIp,tvCountry,tvCountryCode,tvRegion,tvRegionCode,tvCity,tvZipCode,tvLatitude,tvLogitude,tvTimezone,tvISP,tvOrganization,tvAS;
    EditText edtIp;
    Context context;
    private AdView avBanner ;

    /**
     * It is loaded once in getControl and reloaded each time it closes after a click.
     */
    InterstitialAd interstitialAd = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getControl();
        // The order matters: Event needs btnCheck bound by getControl, and ParseIP later writes
        // into edtIp.
        Event();
        getData();
    }

    private void getData() {
        new ParseIP().execute();
    }

    private void getControl() {
        context = this;
        layoutMain = findViewById(R.id.layoutMain);
        edtIp = findViewById(R.id.edtIp);
        btnCheck = findViewById(R.id.btnCheck);
        tvAS = findViewById(R.id.tvAS);
        tvOrganization = findViewById(R.id.tvOrganization);
        tvISP = findViewById(R.id.tvISP);
        tvTimezone = findViewById(R.id.tvTimezone);
        tvLogitude = findViewById(R.id.tvLogitude);
        tvLatitude = findViewById(R.id.tvLatitude);
        tvZipCode = findViewById(R.id.tvZipCode);
        tvCity = findViewById(R.id.tvCity);
        tvRegionCode = findViewById(R.id.tvRegionCode);
        tvRegion = findViewById(R.id.tvRegion);
        tvCountryCode = findViewById(R.id.tvCountryCode);
        tvCountry = findViewById(R.id.tvCountry);
        tvIp = findViewById(R.id.tvIp);
        avBanner = findViewById(R.id.av_banner);
        avBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                int heightAd = avBanner.getHeight();
                // The bottom margin is set to the banner's height so the content sits above the
                // ad; the cast needs the parent to supply margin layout params.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutMain.getLayoutParams();
                params.bottomMargin = heightAd;
                layoutMain.setLayoutParams(params);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutMain.getLayoutParams();
                // If the ad fails to load there is no banner to clear, so the margin goes back to
                // zero.
                params.bottomMargin = 0;
                layoutMain.setLayoutParams(params);

            }
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
        avBanner.loadAd(new AdRequest.Builder().build());
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void Event() {
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When an interstitial is ready, the lookup is deferred until it closes; otherwise
                // it runs at once.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            // The next ad is requested first so a later click can show one, and
                            // only then does the lookup run.
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            checkIP();
                            super.onAdClosed();
                        }
                    });
                }
                else
                    checkIP();
            }
        });
    }


    private void checkIP() {
        // Empty or whitespace-only input only shows a notification; no request is made.
        if (edtIp.getText().toString().trim().equals(""))
            Funtions.showNotification(this,getString(R.string.strX1),getString(R.string.strX2),getString(R.string.strX3));
        else {
            Funtions.loadDialog(this);
            // The trimmed input is placed in the lookup path, null pairs mean a POST with no body,
            // and the reply goes to handler.
            ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://ip-api.com/json/"+edtIp.getText().toString().trim()+"?fields=520191&lang=en",null,handler);
            threadRequestHelper.start();
        }

    }
    Handler handler_ip = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                edtIp.setText(result);
            } else {
                Funtions.showNotification(context,getString(R.string.strX1),getString(R.string.notication_error),getString(R.string.btnDaHieu));
            }
            startService();
            Funtions.stopDialog();
        }
    };
    /**
     * Runs on the main thread because the handler is created while the activity is constructed. A
     * null result makes the JSONObject constructor throw, and so does any missing key in
     * getString, and either lands in the catch. Every getString call comes before the first
     * setText, so the views are either all updated or all left as they were.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            try {
                JSONObject obj = new JSONObject(result);
                String country = obj.getString("country");
                String city = obj.getString("city");
                String regionName = obj.getString("regionName");
                String query = obj.getString("query");
                query = query.trim();
                String ass = obj.getString("as");
                String countryCode = obj.getString("countryCode");
                String isp = obj.getString("isp");
                // getString returns numeric values such as lat and lon in their text form.
                String lat = obj.getString("lat");
                String lon = obj.getString("lon");
                String org = obj.getString("org");
                String timezone = obj.getString("timezone");
                String zip = obj.getString("zip");
                String region = obj.getString("region");
                tvIp.setText(query);
                tvCountry.setText(country);
                tvCountryCode.setText(countryCode);
                tvRegion.setText(regionName);
                tvRegionCode.setText(region);
                tvCity.setText(city);
                tvZipCode.setText(zip);
                tvLatitude.setText(lat);
                tvLogitude.setText(lon);
                tvTimezone.setText(timezone);
                tvISP.setText(isp);
                tvOrganization.setText(org);
                tvAS.setText(ass);
                // The trimmed IP is passed under key Variable.IP to Funtions.setDataNote before
                // the notification is sent.
                Funtions.setDataNote(context,Variable.IP,query);
                sendNotification("IP: "+query+", Country: "+country+", Region:"+regionName);
            }catch (Exception e) {
                Funtions.showNotification(context,getString(R.string.strX1),getString(R.string.notication_error),getString(R.string.btnDaHieu));
            }
            // The dialog opened by checkIP is stopped on both the success and the error path.
            Funtions.stopDialog();
        }
    };
    public void sendNotification(String messageBody) {
        Funtions.sendNotification(this, messageBody);
    }
    /**
     * Fetches the device's public IP as plain text with a GET request. The value is passed from
     * the background step to the UI step through the ip field, because the task's result type is
     * Void.
     */
    class ParseIP extends AsyncTask<Void, Void, Void> {
        String ip = null;
        /**
         * Both timeouts are in milliseconds, so connecting and reading may each take up to 5
         * seconds.
         */
        public static final int READ_TIMEOUT = 5000;
        public static final int CONNECTION_TIMEOUT = 5000;
        public static final String REQUEST_METHOD = "GET";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Funtions.loadDialog(MainActivity.this);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection myConnection = null;
            try {
                URL url = new URL("https://api.ipify.org/");
                // Create connection
                myConnection =(HttpURLConnection) url.openConnection();
                myConnection.setRequestMethod(REQUEST_METHOD);
                myConnection.setReadTimeout(READ_TIMEOUT);
                myConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                myConnection.connect();
                InputStreamReader responseBodyReader =
                        new InputStreamReader(myConnection.getInputStream());
                BufferedReader reader = new BufferedReader(responseBodyReader);
                StringBuilder log =new StringBuilder();
                String line;
                // Lines are joined without separators, so a one-line body such as an address keeps
                // its text but loses any trailing newline.
                while((line = reader.readLine()) != null){
                    log.append(line);
                }
                reader.close();
                responseBodyReader.close();
                ip = log.toString();
            } catch (IOException e) {
                e.printStackTrace();
                ip = null;
            } finally {
                if (myConnection != null)
                    myConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread. It prefills the input or shows an error, then starts the
            // service and stops the dialog on either path.
            if (ip != null) {
                edtIp.setText(ip);
            } else {
                Funtions.showNotification(context,getString(R.string.strX1),getString(R.string.notication_error),getString(R.string.btnDaHieu));
            }
            startService();

            Funtions.stopDialog();
            super.onPostExecute(aVoid);
        }
    }
    /**
     * This no-argument method is distinct from the framework's startService(Intent), which it
     * calls below, so there is no recursion.
     */
    private void startService() {
        // start service here
        if (!isServiceRunning()){
            startService(new Intent(MainActivity.this, IpService.class));
        }
    }
    /**
     * Walks every running service the system reports, with Integer.MAX_VALUE meaning no cap, and
     * matches IpService by full class name.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (IpService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * It is static, so it persists across activity instances in the process; it starts at 0, so
     * the first press always shows the toast.
     */
    private static long back_pressed;

    @Override
    public void onBackPressed() {
        // Exit happens only if this press is within 2000 ms of the previous one: a press at 10000
        // then one at 11500 gives 12000 > 11500, so the app clears all its notifications and goes
        // back.
        if (back_pressed + 2000 > System.currentTimeMillis()){
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            super.onBackPressed();
        }
        else
            Toast.makeText(getBaseContext(), R.string.strback, Toast.LENGTH_SHORT).show();
        // The time is updated on every press, so after 10000 a press at 13000 only shows the toast
        // again and restarts the window.
        back_pressed = System.currentTimeMillis();
    }
}
