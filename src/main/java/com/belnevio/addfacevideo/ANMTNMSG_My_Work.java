/*
 * Lists every entry of the "Add Face On Video - Funny Face Video Changer" folder on external
 * storage in a two-column RecyclerView. Tapping an entry opens it in ANMTNMSG_Preview_Process
 * under the "path" extra. onCreate adds a banner ad to banner_container and loads an interstitial.
 * The back icon, the back key and each grid tap try to show that interstitial, but only while
 * isPause is false. onPause destroys the interstitial and onResume builds and loads a new one, so
 * after a pause the field points to a fresh ad.
 */
package com.belnevio.addfacevideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.videos.ANMTNMSG_Preview_Process;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

public class ANMTNMSG_My_Work  extends AppCompatActivity implements InterstitialAdListener {

    ImageView back;
    private String TAG = "TAG";
    /**
     * Shared with NewAdapter: the adapter stores this same list as mList, while its click and load
     * code read imagePaths directly.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    File listFile[];
    int width, height;
    /**
     * After a scan this holds the path of the last entry in listFiles order, not the last entry of
     * the sorted list.
     */
    String other_path;
    String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Add Face On Video - Funny Face Video Changer";

    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * True between onPause and the next onResume. It keeps show() from being called on the
     * interstitial that onPause has destroyed.
     */
    private boolean isPause = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmtnmsg_activity_face);
        back = findViewById(R.id.back);

        // The banner is added to banner_container from the layout set above, so this call has to
        // follow setContentView.
        initBannerAdCreation();
        intertitialMycreation();

        back.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),ANMTNMSG_Second_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This screen is not finished here. The interstitial is tried right after the next
                // activity starts, and any exception from show() is swallowed, so navigation still
                // goes ahead.
                startActivity(intent);

                try {
                    if (!isPause) {
                        interstitialAd.show();
                    }
                } catch (Exception e) {
                }
            }
        });

        imagePaths.clear();
        getFromSdcard();

        RecyclerView recyclerView = findViewById(R.id.recycle);

        // Two columns, matching the half-screen-width cell size applied in onBindViewHolder.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),2);
        recyclerView.setLayoutManager(layoutManager);
        NewAdapter newAdapter = new NewAdapter(imagePaths);
        recyclerView.setAdapter(newAdapter);

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
    }

    /**
     * Every entry is added, files and subdirectories alike; a missing folder or a null listing
     * leaves the list empty.
     */
    public void getFromSdcard() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path+"/Add Face On Video - Funny Face Video Changer");
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile == null) {
                return;
            }
            for (int i=0;i<listFile.length;i++) {
                imagePaths.add(listFile[i].getAbsolutePath());
                other_path = listFile[i].getAbsolutePath();
                // Re-sorting on each pass leaves the list in descending string order at the end,
                // e.g. ".../2.mp4" before ".../1.mp4".
                Collections.sort(imagePaths,Collections.<String> reverseOrder());
            }
        }
    }

    public class NewAdapter extends RecyclerView.Adapter<NewAdapter.Holder> {
        ArrayList<String> mList;

        public NewAdapter(ArrayList<String> imagePaths) {
            this.mList=imagePaths;
        }

        @NonNull
        @Override
        public NewAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anmtnmsg_gelleryitem, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final NewAdapter.Holder holder, final int position) {
            // Reapplied on every bind: with width 1080 a cell is 533 wide and 547 tall. width is
            // set at the end of onCreate, before RecyclerView binds rows during layout.
            holder.rel.setLayoutParams(new RelativeLayout.LayoutParams(width/2-7,width/2+7));
            holder.imageview.setTag(holder);
            holder.imageview.setDrawingCacheEnabled(true);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ANMTNMSG_Preview_Process.class);
                    // position is the value captured at bind time; a cell that is rebound for
                    // another item gets a new listener with the new position.
                    intent.putExtra("path", imagePaths.get(position));
                    startActivity(intent);
                    try {
                        if (!isPause) {
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            Glide.with(ANMTNMSG_My_Work.this).load(imagePaths.get(position)).into(holder.imageview);
        }

        @Override
        public int getItemCount() {
            // mList is the same list as imagePaths, so the count matches the indexes used in
            // onBindViewHolder.
            return mList.size();
        }

        protected class Holder extends RecyclerView.ViewHolder {
             ImageView imageview;
             RelativeLayout rel;
            public Holder(@NonNull View itemView) {
                super(itemView);

                imageview = itemView.findViewById(R.id.thumbImage);
                rel = itemView.findViewById(R.id.rel);
            }
        }
    }

    class ViewHolder {
        ImageView imageview;
        RelativeLayout rel;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), ANMTNMSG_Second_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        try {
            if (!isPause) {
                interstitialAd.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the asset cannot be opened, the IOException is printed and the stream, still null, is
     * passed to decodeStream.
     */
    private Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(istr);
    }

    /**
     * The ad unit id comes from the addvid_banner_bnr string resource, and the banner uses the
     * fixed 50 dp height size.
     */
    private void initBannerAdCreation() {
        adView = new AdView(this, getResources().getString(R.string.addvid_banner_bnr), AdSize.BANNER_HEIGHT_50);
        LinearLayout lay = findViewById(R.id.banner_container);
        lay.addView(adView);
        adView.loadAd();
    }

    /**
     * Pausing destroys the interstitial, and onResume creates and loads it again.
     */
    @Override
    protected void onPause() {
        isPause = true;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        // isPause is true only after onPause, so the first resume after onCreate keeps the ad
        // loaded there instead of loading a second one.
        super.onResume();
        if (isPause) {
            intertitialMycreation();
        }
        isPause = false;
    }

    public void intertitialMycreation() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.addvid_full_inter));
        // Registers this activity as the listener, asks for video assets to be cached with the ad
        // and attaches reward data; loadAd then starts the request.
        InterstitialAd.InterstitialLoadAdConfig config = interstitialAd.buildLoadAdConfig().withAdListener(this).withCacheFlags(EnumSet.of(CacheFlag.VIDEO)).withRewardData(new RewardData("YOUR_USER_ID", "YOUR_REWARD", 10)).build();
        interstitialAd.loadAd(config);
    }

    /**
     * The listener callbacks are empty, so load errors, dismissals and clicks change nothing here;
     * show() is only attempted when navigating.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
