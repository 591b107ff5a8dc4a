/*
 * Shows a full-screen slideshow of the image file paths passed in "marray", cycling through three
 * ImageViews inside a ViewFlipper while the Music service plays a song. A Timer posts a tick to
 * the UI thread at a fixed interval, and each tick calls showNextImage, which flips to the already
 * loaded view and then loads the following picture into the view after it. The static currentplay
 * carries the song position between this activity and Music. Music is stopped in onPause, which
 * saves the position, and started again in onResume with that position.
 */
package com.lorravel.apps.imageplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayImageFlipper extends Activity {

    int count;
    ArrayList<String> marray;
    Timer t1;
    Random randint;
    boolean isrunning;
    String songUri = "none";

    ViewFlipper vf;
    /**
     * Shared with Music.onDestroy, which writes the song position here in milliseconds.
     */
    public static int currentplay = 0;
    int sizeofrandom = 0;
    ArrayList<Animation> inAnimation;

    int playspeed;
    int imageQuality;
    /**
     * 4000 ms stays in force when playspeed is not 1, 2 or 3.
     */
    int speedtime = 4 * 1000;
    boolean firstTimerun = true;

    boolean isPause = true;
    boolean[] animBool;
    /**
     * Starts at 1 because onCreate fills views 0 and 1, and view 0 is the one shown first.
     */
    int currentImgv = 1;
    boolean isAdsFree = false;

    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    ImageView[] imgvList;
    boolean switching;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isrunning = true;
        isPause = false;
        // Index of the image already loaded into the second view; showNextImage advances it before
        // loading.
        count = 1;
        randint = new Random();

        setContentView(R.layout.playlayout);
        vf = findViewById(R.id.mflipper);
        imgvList = new ImageView[3];
        imgvList[0] = (ImageView) vf.getChildAt(0);
        imgvList[1] = (ImageView) vf.getChildAt(1);
        imgvList[2] = (ImageView) vf.getChildAt(2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        marray = getIntent().getStringArrayListExtra("marray");
        songUri = getIntent().getStringExtra("song");
        // If the song path does not exist, "none" is sent instead, and Music then plays its
        // bundled track.
        File file = new File(songUri);
        if (!file.exists()) {
            songUri = "none";
        }
        imageQuality = getIntent().getIntExtra("imagequality", 2);
        playspeed = getIntent().getIntExtra("playspeed", 2);
        animBool = getIntent().getBooleanArrayExtra("animBool");
        isAdsFree = getIntent().getBooleanExtra("adsfree", false);

        loadAnimations();

        // With an empty list no timer is started, so there are no ticks.
        if (marray.size() > 0) {
            threadinit();
        }

        // Restored before the start intent is built so the song resumes at the saved position.
        if (savedInstanceState != null) {
            currentplay = savedInstanceState.getInt("playtime");
        }

        Intent intent = new Intent(
                getBaseContext(), Music.class);
        intent.putExtra("song", songUri);
        intent.putExtra("current", currentplay);
        startService(intent);

        if (marray.size() > 0) {
            setImage(1000, imgvList[0], 0);
            // The modulo makes a one-image list load image 0 into both views.
            setImage(1000, imgvList[1], 1 % marray.size());
        }

        vf.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        if (!isAdsFree) {
            StartAds();
        }

    }

    void StartAds() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    void loadAnimations() {
        inAnimation = new ArrayList<Animation>();
        ArrayList<Animation> localin = new ArrayList<Animation>();
        localin.add(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.slide_left));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.slide_right));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.open));

        localin.add(AnimationUtils.loadAnimation(this, R.anim.rotate_acw));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.side_up));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.slide_down));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.bounce));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.blink));

        localin.add(AnimationUtils.loadAnimation(this, R.anim.open));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.scale_up));
        localin.add(AnimationUtils.loadAnimation(this, R.anim.scale_down));

        // animBool[i] selects the i-th entry of localin, so the flags follow the order of the list
        // above.
        for (int i = 0; i < animBool.length; i++) {
            if (animBool[i]) {
                inAnimation.add(localin.get(i));
            }
        }
        // When this is 0, showNextImage keeps whatever in-animation was already set.
        sizeofrandom = inAnimation.size();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        count = savedInstanceState.getInt("count");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("count", count);
        outState.putInt("playtime", currentplay);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isrunning = true;
        if (mAdView != null) {
            mAdView.resume();
        }
        // onCreate has already started Music once; Music ignores this second start while it is
        // still running, so it matters only after onPause has stopped the service.
        Intent intent = new Intent(
                getBaseContext(), Music.class);
        intent.putExtra("song", songUri);
        intent.putExtra("current", currentplay);
        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isrunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping the service runs Music.onDestroy, which saves the song position into
        // currentplay for onResume.
        stopService(new Intent(
                getBaseContext(), Music.class));
        // The timer keeps firing, but its ticks do nothing until onResume sets this back to true.
        isrunning = false;
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    void threadinit() {
        // Maps 1, 2 and 3 to intervals of 2, 4 and 6 seconds; the same value is used for the first
        // delay and for the period.
        if (playspeed == 1) {
            speedtime = 2 * 1000;
        } else if (playspeed == 2) {
            speedtime = 4 * 1000;
        } else if (playspeed == 3) {
            speedtime = 6 * 1000;
        }

        t1 = new Timer();
        t1.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so the view work is posted to the UI
                // thread. The first tick comes after one period, so the first picture is shown as
                // long as the others.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e("too ", "running -------------------------");
                        if (isrunning) {
                            showNextImage();
                            Log.e("is ", "running -------------------------");
                        }
                    }
                });
            }
        }, speedtime, speedtime);
    }

    public void showNextImage() {
        // Quality 1, 2 and 3 give 512, 1000 and 2000; any other value keeps 1000.
        int imagesize = 1000;
        if (imageQuality == 1) {
            imagesize = 512;
        } else if (imageQuality == 2) {
            imagesize = 1000;
        } else if (imageQuality == 3) {
            imagesize = 2000;
        }
        // Both indexes wrap. With three views and five images, currentImgv goes 1→2→0 and count
        // goes 1→2→3→4→0.
        currentImgv += 1;
        count += 1;
        if (currentImgv >= imgvList.length) {
            currentImgv = 0;
        }

        if (count >= marray.size()) {
            count = 0;
        }

        if (sizeofrandom != 0) {
            int rand = randint.nextInt(sizeofrandom);
            vf.setInAnimation(inAnimation.get(rand));
        }
        // The flipper shows the view loaded on the previous tick, then the view after it receives
        // the next picture, so each image is loaded one interval before it appears.
        vf.showNext();
        setImage(imagesize, imgvList[currentImgv], count);
    }

    void setImage(int imagesize, ImageView imgv, int countn) {
        // The full bitmap is decoded here only to read its size; Picasso loads the file again to
        // display it.
        Bitmap bMap = BitmapFactory.decodeFile(marray.get(countn));
        int width, height;
        if (bMap == null) {
            // A missing or undecodable file shows the error picture.
            imgv.setImageResource(R.drawable.emptyerror);
            return;
        }
        // Integer division gives the scale. For a 3000×2000 image at size 1000, scale = 3000/500 =
        // 6, so it is resized to 500×333.
        if (bMap.getWidth() > imagesize) {
            int scale = bMap.getWidth() / (imagesize / 2);
            width = bMap.getWidth() / scale;
            height = bMap.getHeight() / scale;
        } else {
            width = bMap.getWidth();
            height = bMap.getHeight();
        }
        Picasso.with(this).load("file://" + marray.get(countn))
                .placeholder(R.drawable.emptypic)
                .error(R.drawable.emptyerror).resize(width, height).into(imgv);
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * When ads are enabled, an interstitial is requested here and shown from the listener once it
     * finishes loading.
     */
    @Override
    protected void onDestroy() {
        if (!isAdsFree) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.fullscreen_add));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });
        }

        // The next slideshow therefore begins the song from the start unless Music writes a new
        // position afterwards.
        currentplay = 0;
        if (t1 != null) {
            // cancel stops further ticks, and purge removes the cancelled task from the timer's
            // queue.
            t1.cancel();
            t1.purge();
        }
        super.onDestroy();

        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
