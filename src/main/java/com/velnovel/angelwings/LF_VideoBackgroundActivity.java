/*
 * Shows a collage view built from LF_Common.videoAnimationImage together with a looping, muted
 * background video, lets the user switch among eight clips from a horizontal thumbnail list, and
 * sets the collage's opacity with a seek bar. Save opens a duration dialog; each duration button
 * sets time and asks for screen capture permission. onActivityResult switches to the recording
 * layout and, one second later, hands the projection to screenRecorder (Lollipop and later),
 * starts the on-screen countdown and starts recording. The isFinish flag, shared by the dialog
 * buttons, onPause and the countdown, decides whether the countdown ends by opening
 * LF_SaveVideoActivity. Output goes to a folder named after the app on external storage, the
 * folder LF_View_Image lists.
 */
package com.velnovel.angelwings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import lf.commonUse.LF_Common;
import lf.customView.LF_CollageViewMaker;
import lf.customView.LF_HorizontalListView;

public class LF_VideoBackgroundActivity extends Activity {

    LF_HorizontalListView hlv;
    RelativeLayout mainLayout;
    ImageView back_vbg;
    LF_VideorecyclerAdapter effectsAdapter;
    int effectPositon = 0;
    SeekBar seekBar;
    private ImageView userImage;

    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Stays 20 until the user moves the seek bar, because the initial setProgress(10) runs before
     * the listener is attached.
     */
    private int fps = 20;
    private LF_FramesSequenceAnimation framesSequenceAnimation = null;
    ImageView img_btn_yes,img_btn_no,img_btn_five,img_btn_ten,img_btn_fifteen,img_btn_twenty;
    /**
     * Seconds shown on the countdown label: raised once per tick by incrementTimerTicks and reset
     * to 0 in onFinish.
     */
    private int timerTicks = 0;
    private boolean isCheck = false;
    private boolean isElseCalled = false;
    /**
     * Set true by every duration button so that the pause caused by the permission screen is
     * skipped once; onPause then flips it, and onFinish only opens the save screen while it is
     * false.
     */
    private boolean isFinish = false;
    LF_CollageViewMaker collageViewMaker;
    LF_ScreenRecorder screenRecorder;
    /**
     * Passed to startActivityForResult and compared in onActivityResult's delayed runnable, which
     * returns early for any other code.
     */
    private static final int REQUEST_CODE_CAPTURE_PERM = 1234;
    RelativeLayout main_frame,bottomrel,maindailog1;
    LinearLayout header,maindailog;
    public SharedPreferences sharedPreferences;
    TextView timmer;
    AlertDialog alertDialog;
    boolean  inviteTAG, rateTAG;
    PowerManager pm1;
    PowerManager.WakeLock wl;
    public static File myDirectory;
    public static String Path;
    int frameCount = 1;
    VideoView videoView;
    public static float randomVideo;
    RelativeLayout ratioLayout;
    ImageView saveImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lf_video_background);

        // Loaded once here; save shows it only if loading has finished by then.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);
        pm1 = (PowerManager) getSystemService(Activity.POWER_SERVICE);
        // Created once; acquired in every onResume and released in every onPause.
        wl = pm1.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        collageViewMaker = (LF_CollageViewMaker) findViewById(R.id.collageViewMaker);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        rateTAG = sharedPreferences.getBoolean("RateTAG", false);           //Deafult false
        inviteTAG = sharedPreferences.getBoolean("InviteTAG", false);
        header = (LinearLayout) findViewById(R.id.headerLayout);
        hlv = (LF_HorizontalListView) findViewById(R.id.hlv);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // mStitch is already filled here because field initializers run when the activity is
        // constructed, before onCreate; thumbnail i pairs with video[i].
        effectsAdapter = new LF_VideorecyclerAdapter(LF_VideoBackgroundActivity.this, mStitch);
        hlv.setAdapter(effectsAdapter);
        timmer = (TextView) findViewById(R.id.countDown);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        back_vbg = (ImageView) findViewById(R.id.back_vbg);
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        main_frame = (RelativeLayout)findViewById(R.id.screen_view_anim_layout);
        ratioLayout = (RelativeLayout)findViewById(R.id.ratioLayout);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Makes ratioLayout a square as wide as the screen, e.g. a 1080 x 1920 display gives 1080
        // x 1080.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ratioLayout.getLayoutParams();
        lp.width = width;
        lp.height = width;
        ratioLayout.setLayoutParams(lp);
        saveImageView = (ImageView)findViewById(R.id.save);
        userImage = (ImageView)findViewById(R.id.userImage);
        bottomrel = (RelativeLayout) findViewById(R.id.bottomrel);

        // Must run after back_vbg and saveImageView are looked up, since it sets their layout
        // params directly.
        popuplayout();
        // LF_COMMON.videoAnimationImage must be set before this activity starts; copy(..., true)
        // hands the collage a new mutable ARGB_8888 bitmap rather than the shared one.
        collageViewMaker.loadImages(this, LF_Common.videoAnimationImage.copy(Bitmap.Config.ARGB_8888, true), false);
        videoView = (VideoView) findViewById(R.id.screen_view_anim);
        MediaController mediaController = new  MediaController(this);
        mediaController.setAnchorView(videoView);
        // The first clip, the same resource as video[0].
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video1);

        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                // This listener stays on the VideoView, so every clip picked from the list is also
                // looped and muted once prepared.
                mp.setLooping(true);
                mp.setVolume(0, 0);
                videoView.start();
            }
        });
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes video directly; mStitch and video both have eight entries, so
                // positions 0 to 7 map one to one.
                Uri uri1 = Uri.parse("android.resource://" + getPackageName() + "/" + video[position]);
                videoView.setVideoURI(uri1);
            }
        });


        // Consume down, up and move touches on the main layout
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    default:
                        return false;
                }
            }
        });
        back_vbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Goes through onBackPressed so the confirmation dialog appears instead of
                // finishing directly.
                onBackPressed();
            }
        });

        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked example: progress 5 gives fps 10 and alpha 0.5; progress 10 gives fps 15
                // and full opacity.
                fps = progress + 5;
                float values = ((float) progress) / 10;
                Log.e("progrsss value", "in int" + progress);
                Log.e("progrsss value", "in float" + values);
                collageViewMaker.setAlpha(values);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });




        // External storage folder named by app_name, created with any missing parents on first
        // run.
        myDirectory = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        Path = Environment.getExternalStorageDirectory() + getString(R.string.app_name);

        if (myDirectory.exists()) {
            Log.e("File", "Already Existed");
        } else {
            myDirectory.mkdirs();
            Log.e("File", "Crfeated");
        }

    }


        public int[] mStitch = {R.drawable.thamba_1, R.drawable.thamba_2, R.drawable.thamba_3, R.drawable.thamba_4,
            R.drawable.thamba_5, R.drawable.thamba_6, R.drawable.thamba_7, R.drawable.thamba_8};


    int[] video = {R.raw.video1,R.raw.video2,R.raw.video3,R.raw.video4,R.raw.video5,R.raw.video6,R.raw.video7,R.raw.video8};


    @Override
    protected void onStart() {
        Log.e("LF_MainActivity", "onStart is called");
        // Restores the editing layout each time the activity becomes visible, for instance after
        // returning from LF_SaveVideoActivity.
        hlv.setVisibility(View.VISIBLE);
        bottomrel.setVisibility(View.VISIBLE);
        header.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        timmer.setVisibility(View.INVISIBLE);
        mainLayout.setBackgroundColor(Color.WHITE);

        super.onStart();
    }


    /**
     * Returns the value after incrementing, so the first tick shows 1, not 0.
     */
    static int incrementTimerTicks(LF_VideoBackgroundActivity activity) {
        activity.timerTicks += 1;
        return activity.timerTicks;
    }


    @Override
    protected void onPause() {
        Log.e("LF_MainActivity", "onPause isCalled");
        Log.e("LF_MainActivity", "checking onPause" + isFinish);
        // True here means a duration was just chosen and the permission screen caused this pause:
        // clear the flag and keep recording state. Otherwise the pause interrupts a recording:
        // encoders are released and the flag set, so the countdown's onFinish will not open the
        // save screen.
        if (isFinish) {
            isFinish = false;
        } else {
            try {
                isFinish = true;
                // screenRecorder is null until permissionDialog has run, so a pause before any
                // recording throws here and is discarded by the empty catch.
                screenRecorder.releaseEncoders();
            } catch (Exception e) {
            }
        }
        // Pairs with the acquire in onResume.
        wl.release();
        super.onPause();

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {


        // The recording layout is applied before the result is checked. The cancel branch below
        // restores only the header, the seek bar, the list and the bottom bar.
        header.setVisibility(View.INVISIBLE);
        hlv.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        timmer.setVisibility(View.VISIBLE);
        bottomrel.setVisibility(View.GONE);
        mainLayout.setBackgroundColor(Color.BLACK);

        timmer.setText("00:00");
        Log.e("LF_MainActivity", "onActivityResult is called");
        // The result is acted on one second after the layout switch.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (REQUEST_CODE_CAPTURE_PERM != requestCode) {

                    return;
                }
                if (resultCode == RESULT_OK) {
                    // The projection and the countdown are set up only on Lollipop and later;
                    // startRecording is called on every OK result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        screenRecorder.mMediaProjection =  mMediaProjectionManager.getMediaProjection(resultCode, intent);
                        countDown();
                    }
                    screenRecorder.startRecording();

                } else {
                    header.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    hlv.setVisibility(View.VISIBLE);
                    bottomrel.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);

    }


    @Override
    protected void onResume() {
        Log.e("LF_MainActivity", "onResume is called");
        super.onResume();
        // The wake lock is acquired on every resume and released on every pause.
        wl.acquire();
        hideStatusBar();
    }
    int uiOptions;
    View decorView;
    public void hideStatusBar() {
        decorView = getWindow().getDecorView();
        // Hides the navigation and status bars; IMMERSIVE_STICKY lets a swipe show them briefly
        // without clearing these flags. Reapplied on every resume.
        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Swallow the volume keys
        if ((keyCode ==  KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    public void save(View view) {
        // A new value in [0, 1) is stored on every save.
        randomVideo= (float) (Math.random());
        // The duration dialog is shown first, and the interstitial, if loaded, is shown on top of
        // it.
        showTimmerDialog();
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }


    public void permissionDialog() {
        // A fresh recorder is made for each capture request, replacing any previous one.
        screenRecorder = new LF_ScreenRecorder(this);

        Intent permissionIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            permissionIntent = mMediaProjectionManager.createScreenCaptureIntent();
        }
        // The system capture-permission screen pauses this activity, which is why the duration
        // buttons set isFinish first.
        startActivityForResult(permissionIntent, REQUEST_CODE_CAPTURE_PERM);

    }

    InterstitialAd mInterstitialAd;
    /**
     * Recording length in milliseconds, set by a duration button and read by countDown.
     */
    long time;

    public void showTimmerDialog() {
        final Dialog d_duration = new Dialog(LF_VideoBackgroundActivity.this);
        d_duration.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d_duration.setContentView(R.layout.lf_videoduration);
        img_btn_five = (ImageView)d_duration.findViewById(R.id.img_btn_five);
        img_btn_ten = (ImageView)d_duration.findViewById(R.id.img_btn_ten);
        img_btn_fifteen = (ImageView)d_duration.findViewById(R.id.img_btn_fifteen);
        img_btn_twenty = (ImageView)d_duration.findViewById(R.id.img_btn_twenty);
        maindailog1 = (RelativeLayout)d_duration.findViewById(R.id.maindailog1);
        // Must follow the findViewById calls above, since it sizes those fields.
        popuplayout_dialog_sec();
        img_btn_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each duration value is 1000 ms more than a multiple of five seconds (6000,
                // 11000, 16000, 21000).
                time = 6000;
                permissionDialog();
                isFinish = true;

                d_duration.dismiss();
            }
        });
        img_btn_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time = 11000;
                permissionDialog();
                isFinish = true;

                d_duration.dismiss();
            }
        });
        img_btn_fifteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time = 16000;
                permissionDialog();
                isFinish = true;

                d_duration.dismiss();
            }
        });
        img_btn_twenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time = 21000;
                permissionDialog();
                isFinish = true;
                d_duration.dismiss();
            }
        });

        d_duration.show();
    }

    public void countDown() {


        // Ticks every 1000 ms until time has elapsed, then calls onFinish.
        new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                Log.e("LF_MainActivity", "countdown" + isFinish);

                // Pads to two digits: ticks 0 to 8 become labels 00:01 to 00:09, and tick 9
                // becomes 00:10.
                if (timerTicks <= 8) {
                    timmer.setText("00:0" + incrementTimerTicks(LF_VideoBackgroundActivity.this));
                } else {
                    timmer.setText("00:" + incrementTimerTicks(LF_VideoBackgroundActivity.this));
                }

            }

            @Override
            public void onFinish() {
                timerTicks = 0;
                // isFinish is false only if no pause happened since the permission screen closed,
                // so the recording ran its full length.
                if (!isFinish) {
                    screenRecorder.releaseEncoders();


                    startActivity(new Intent(LF_VideoBackgroundActivity.this, LF_SaveVideoActivity.class));

                }
            }
        }.start();

    }

    /**
     * Releases the encoders without changing isFinish or stopping the countdown, so onFinish still
     * runs when the time is up.
     */
    public void stopRecording(View view) {
        screenRecorder.releaseEncoders();

    }

    public void back(View view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {

        // The dialog is offered only in the editing layout; while recording the list is hidden, so
        // back does nothing.
        if (hlv.getVisibility() == View.VISIBLE) {
            final Dialog d_delete = new Dialog(LF_VideoBackgroundActivity.this);
            d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            d_delete.setContentView(R.layout.lf_dialog_delete);
            TextView maintext = (TextView) d_delete.findViewById(R.id.maintext);
            img_btn_yes = (ImageView) d_delete.findViewById(R.id.img_btn_yes);
            img_btn_no = (ImageView) d_delete.findViewById(R.id.img_btn_no);
            maindailog = (LinearLayout)d_delete.findViewById(R.id.maindailog);
            popuplayout_dialog();
            maintext.setText(getResources().getString(R.string.backhome));
            img_btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    d_delete.dismiss();

                }
            });

            img_btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d_delete.dismiss();

                }
            });
            d_delete.show();
        }

    }


    void popuplayout() {
        // Scales a 70-pixel size from a 1080 x 1920 design to the screen, e.g. 720 x 1280 gives 46
        // x 46 with integer division.
        int width = getResources().getDisplayMetrics().widthPixels * 70 / 1080;
        int height = getResources().getDisplayMetrics().heightPixels * 70 / 1920;

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        back_vbg.setLayoutParams(params1);
        saveImageView.setLayoutParams(params1);

    }


    void popuplayout_dialog() {
        // Same scaling: on 720 x 1280 the buttons become 100 x 66 and the dialog body 600 x 233.
        int width = getResources().getDisplayMetrics().widthPixels * 150 / 1080;
        int height = getResources().getDisplayMetrics().heightPixels * 100 / 1920;

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_yes.setLayoutParams(params1);
        img_btn_no.setLayoutParams(params1);

        int width1 = getResources().getDisplayMetrics().widthPixels * 900 / 1080;
        int height1 = getResources().getDisplayMetrics().heightPixels * 350 / 1920;

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width1, height1);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        maindailog.setLayoutParams(params2);

    }


    void popuplayout_dialog_sec() {
        // On 720 x 1280 each duration button becomes 238 x 86 and the dialog body 500 x 525.
        int width = getResources().getDisplayMetrics().widthPixels * 357 / 1080;
        int height = getResources().getDisplayMetrics().heightPixels * 130 / 1920;

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_five.setLayoutParams(params1);
        img_btn_ten.setLayoutParams(params1);
        img_btn_fifteen.setLayoutParams(params1);
        img_btn_twenty.setLayoutParams(params1);

        int width1 = getResources().getDisplayMetrics().widthPixels * 750 / 1080;
        int height1 = getResources().getDisplayMetrics().heightPixels * 788 / 1920;

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width1, height1);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        maindailog1.setLayoutParams(params2);

    }

}
