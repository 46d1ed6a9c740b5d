/*
 * Screen that fetches a list of online videos and shows it in a two-column grid, with a banner ad
 * and an interstitial ad shown on leaving. On create, if the network check passes, getApiData
 * obtains a Firebase instance token and hands it to LoadVideoTask. That task posts the token to
 * the server, parses the reply into ANMTNMSG_Model_class items and stores them in
 * ANMTNMSG_My_saved_data. setData then reads only from that store, so a failed fetch falls back to
 * whatever list was saved before. isPause tracks the pause state: onPause destroys the
 * interstitial, onResume builds a new one, and both exit paths show it only when the screen is not
 * paused.
 */
package com.belnevio.addfacevideo.download_vids_pack;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.ANMTNMSG_Second_Activity;
import com.belnevio.addfacevideo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANMTNMSG_Online_download_activity extends AppCompatActivity implements InterstitialAdListener {
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    ImageView back;
    ProgressBar progressBar;
    private AdView adView;
    private FirebaseApp firebase;
    /**
     * Persistent store of the video list; setData reads from this instance, while LoadVideoTask
     * writes through its own instance.
     */
    private ANMTNMSG_My_saved_data savedData;
    private ArrayList<ANMTNMSG_Model_class> list_All_Videos;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_online_down);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);

        // Created before getApiData so that a token failure can fall back to setData.
        savedData = new ANMTNMSG_My_saved_data(getApplicationContext());
        // Without a connection getApiData does nothing, so setData is not called and the grid
        // stays empty.
        getApiData();
        initBannerAdOnllineVideo();
        intertitialOnlineVideo();
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second activity is started before the ad is shown; unlike onBackPressed,
                // this activity is not finished.
                startActivity(new Intent(ANMTNMSG_Online_download_activity.this,ANMTNMSG_Second_Activity.class));
                try {
                    // Skipped while paused because onPause has destroyed the ad; any exception
                    // thrown by show is swallowed.
                    if (!isPause) {
                        interstitialAd.show();
                    }
                } catch (Exception ignored) { }
            }
        });
    }
    public void getApiData() {
        // checkConnection runs a ping and waits for it, which blocks the main thread here until
        // the ping ends.
        if (ANMTNMSG_Util_class.checkConnection(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            firebase= FirebaseApp.initializeApp(getApplicationContext());
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String mToken = instanceIdResult.getToken();
                            Log.e("token123", mToken);
                            // Only the application context is passed, which the task uses for the
                            // wake lock and its saved-data store.
                            new LoadVideoTask(getApplicationContext()).execute(mToken);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    Log.e("token", e.toString());
                    // Without a token no request is made: the grid shows the previously saved
                    // list, or nothing if none exists, and the progress bar stays visible.
                    setData();
                }
            });
        }
    }


   private void setData(){
       list_All_Videos = savedData.get_All_Video_List();
       // A null or empty list clears the adapter so no stale items remain.
       if (list_All_Videos == null || list_All_Videos.size() == 0) {
           recyclerView.setAdapter(null);
           return;
       }
       layoutManager = new LinearLayoutManager(getApplicationContext());
       recyclerView.setLayoutManager(layoutManager);

       ANMTNMSG_Vids_online_adapter adapter = new ANMTNMSG_Vids_online_adapter(this, list_All_Videos);
       // This two-column grid replaces the linear manager set just above, so the grid is the
       // layout in effect.
       GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
       recyclerView.setLayoutManager(gridLayoutManager);
       recyclerView.setAdapter(adapter);
   }

    @Override
    public void onBackPressed() {
    // Opens the second activity and finishes this one, then tries to show the interstitial.
    startActivity(new Intent(ANMTNMSG_Online_download_activity.this,ANMTNMSG_Second_Activity.class));
    finish();
        try {
            if (!isPause) {
                interstitialAd.show();
            }
        } catch (Exception ignored) { }
    }


    /**
     * Inner, non-static class so that onPostExecute can reach the activity's setData and
     * progressBar. It takes the token as its single argument and returns non-null only after a
     * successful HTTP response.
     */
    public class LoadVideoTask extends AsyncTask<Object, Void, String> {

        String all_category_iconStr = null;

        /**
         * Raw response body; it, not the returned value, is what onPostExecute parses.
         */
        String all_VideoStr = null;
         Context context;
        ANMTNMSG_My_saved_data savedData;
        /**
         * Held from the start of doInBackground until onPostExecute so the CPU stays awake during
         * the request.
         */
        private PowerManager.WakeLock mWakeLock;

        public LoadVideoTask(Context context) {
            this.context = context;
            savedData = new ANMTNMSG_My_saved_data(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... objects) {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            String token = null;
            // A null or empty token skips the request and returns null, which onPostExecute
            // handles as a failure.
            if (objects[0] != null && !objects[0].toString().equalsIgnoreCase("")) {
                token = objects[0].toString();
                OkHttpClient client = new OkHttpClient();
                // The server expects these three form fields, sent URL-encoded.
                FormBody formBody = new FormBody.Builder()
                        .add("package", "Animation_AddFaceOnVideo_Video")
                        .add("token", token)
                        .add("password", "YOUR_SERVER_PASSWORD")
                        .build();
                Request request = new Request.Builder()
                        .url(ANMTNMSG_Util_class.base_url)
                        .post(formBody)
                        .method("POST", formBody)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();
                try {
                    // execute blocks this background thread until the response arrives; I/O
                    // failures and codes outside 200–299 both reach the catch and return null.
                    Response response = client.newCall(request).execute();
                    Log.e("response :", String.valueOf(response));
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        // string() reads and closes the body, so it is read only here; the
                        // returned toString value serves only as a non-null marker of success.
                        all_VideoStr = response.body().string();

                        return response.body().toString();

                    }
                } catch (IOException e) {

                    Log.e("exc :", String.valueOf(e));
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Released before the try block so it is freed even if the parsing below throws.
            mWakeLock.release();
            try {

                Log.d("RESPONE_RESPONE", String.valueOf(result));
                if (result != null) {
                    Log.d("RESPONE_RESPONE", result);

                    if (all_category_iconStr != null && !TextUtils.isEmpty(all_category_iconStr)) {
                        ArrayList<ANMTNMSG_Model_class> list_of_allctegory_icon = ANMTNMSG_Util_class.getDiscoverCat(all_category_iconStr);
                        if (list_of_allctegory_icon != null && list_of_allctegory_icon.size() != 0) {
                            savedData.save_Category_List(list_of_allctegory_icon);
                        }
                    }
                    // Only a non-empty parsed list overwrites the stored one, so a malformed reply
                    // keeps the previous list.
                    if (all_VideoStr != null && !TextUtils.isEmpty(all_VideoStr)) {
                        ArrayList<ANMTNMSG_Model_class> list_of_all_Videos = ANMTNMSG_Util_class.getVideoList(all_VideoStr);
                        if (list_of_all_Videos != null && list_of_all_Videos.size() != 0) {
                            savedData.save_All_Video_List(list_of_all_Videos);

                        }
                    }
                    // The one-second delay runs on the main looper, after which setData reads back
                    // the list just saved.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, 1000);

                } else {
                    // Reached for every failure, whether no token, a network error or a non-2xx
                    // status, not only missing connectivity.
                    Toast.makeText(getApplicationContext(), "No Internet Connectivity Found,Please Again Later!", Toast.LENGTH_LONG).show();
                    setData();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True between onPause and onResume; it decides whether the interstitial may be shown.
     */
    private boolean isPause = false;


    private void initBannerAdOnllineVideo() {

        // The banner placement id comes from string resources, and the view is added to its
        // container before loading.
        adView = new AdView(this, getResources().getString(R.string.addvid_banner_bnr), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

    }
    private InterstitialAd interstitialAd;

    @Override
    protected void onPause() {
        // The interstitial is destroyed on every pause and rebuilt in onResume, so a destroyed
        // instance is not shown after returning.
        isPause = true;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already loaded one ad, so a new one is built only after a real pause, not on
        // the first resume.
        if (isPause) {
            intertitialOnlineVideo();
        }
        isPause = false;
    }
    public void intertitialOnlineVideo() {
        // Each call replaces the previous instance without destroying it; destruction happens only
        // in onPause.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.addvid_full_inter));
        // Set a listener to get notified on changes or when the user interact with the ad.


        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(this)
                .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                .withRewardData(new RewardData("YOUR_USER_ID", "YOUR_REWARD", 10))
                .build();
        // Loading is asynchronous, and its results arrive at this activity's listener methods,
        // which take no action.
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Ad loaded callback
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }
}
