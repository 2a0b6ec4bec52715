/*
 * Shows one saved work from the app's external-storage folder as a looping video and lets the user
 * delete it, share it or go back to LF_View_Image. onCreate reads the file path and list position
 * from the launching intent and builds the share Uri from the list entry at that position. The
 * delete and back paths both start LF_View_Image again and finish this screen. A full-screen ad is
 * requested at start and shown on share or back only if it has loaded by then.
 */
package com.velnovel.angelwings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class LF_Item_MyWork extends Activity {

    ImageView img_btn_Delete, img_btn_Share, img_btn_back, img_btn_yes, img_btn_no;
    /**
     * Filled only when the app folder exists, sorted newest first; the intent's position indexes
     * into this array.
     */
    File arr_files[];
    File path;
    String filename;
    String pos;
    int len, screenWidth;
    PowerManager.WakeLock wl;
    Bitmap selected_bmp, my_bmp;
    Uri tempUri1;
    String folder;
    VideoView videoView;
    LinearLayout maindailog, layout_share, arrow;
    InterstitialAd mInterstitialAd;
    /**
     * Parsed from the "position" extra; Integer.valueOf throws NumberFormatException if that extra
     * is not a whole number.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_item_mywork);

        // Loading starts here so the ad has the whole time the screen is open to become ready
        // before share or back checks isLoaded().
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Only created here; onResume acquires it and onPause releases it, so each acquire is
        // matched by one release.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        img_btn_Delete = (ImageView) findViewById(R.id.delete_ll1);
        img_btn_Share = (ImageView) findViewById(R.id.share_ll1);
        img_btn_back = (ImageView) findViewById(R.id.img_back11);

        // Must come after the three findViewById calls above, because it sets layout params on
        // those views.
        popuplayout();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        folder = getResources().getString(R.string.app_name);
        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        // Saved works, newest first
        File file = new File(Environment.getExternalStorageDirectory(), folder);
        if (file.isDirectory()) {
            arr_files = file.listFiles();
            Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            len = arr_files.length;
        }

        filename = getIntent().getExtras().getString("filepath");
        pos = getIntent().getExtras().getString("position");
        position = Integer.valueOf(pos);

        path = new File(filename);

        videoView = (VideoView) findViewById(R.id.videoView);
        // The extra holds a plain file path, which Uri.parse turns into a Uri with no scheme for
        // the VideoView.
        videoView.setVideoURI(Uri.parse(filename));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Looping is set on the prepared player so the video restarts on its own; start()
                // then begins playback.
                mp.setLooping(true);
                videoView.start();

            }
        });

        final BitmapFactory.Options options1 = new BitmapFactory.Options();
        selected_bmp = BitmapFactory.decodeFile(filename, options1);

        // From Android M a content Uri is built through FileProvider, with the authority being the
        // package name plus ".provider"; older versions share a file Uri. Both point at the list
        // entry at position, not at the filename extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempUri1 = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext()
                            .getPackageName() + ".provider", arr_files[position]);

        } else {
            tempUri1 = Uri.fromFile(arr_files[position]);
        }

        img_btn_Delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so its buttons are looked up and resized
                // every time.
                final Dialog d_delete = new Dialog(LF_Item_MyWork.this);
                d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_delete.setContentView(R.layout.lf_dialog_delete);

                final TextView maintext = d_delete.findViewById(R.id.maintext);

                img_btn_yes = d_delete.findViewById(R.id.img_btn_yes);
                img_btn_no = d_delete.findViewById(R.id.img_btn_no);

                maindailog = d_delete.findViewById(R.id.maindailog);
                // Reads img_btn_yes, img_btn_no and maindailog, so it has to run after the three
                // lookups above.
                popuplayout_dialog();

                maintext.setText(getResources().getString(R.string.delete_msg));

                img_btn_yes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The file removed is the one at position in the sorted list, the same
                        // entry the share Uri was built from.
                        File fileDelete = new File(arr_files[position].getAbsolutePath());
                        fileDelete.delete();
                        Intent intent = new Intent(getApplicationContext(), LF_View_Image.class);
                        // CLEAR_TOP drops any screens stacked above an existing LF_View_Image, so
                        // the list comes back without this screen under it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        d_delete.dismiss();
                    }
                });
                img_btn_no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d_delete.dismiss();
                    }
                });

                d_delete.show();
            }
        });

        img_btn_Share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, tempUri1);
                // The MIME type is always video/mp4, whatever the file's real type; the chooser
                // lets the user pick the receiving app.
                share.setType("video/mp4");
                startActivity(Intent.createChooser(
                        share,
                        getResources().getString(
                                R.string.share_using)));
                // The chooser is launched first; if the ad is not loaded yet it is simply skipped
                // for this tap.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        img_btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken on every resume, alongside the keep-screen-on flag, and let go on every pause.
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    public void onBackPressed() {
        // The ad, when ready, is shown before this screen hands over to LF_View_Image.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }


        Intent in = new Intent(LF_Item_MyWork.this, LF_View_Image.class);
        // CLEAR_TASK together with NEW_TASK starts LF_View_Image in a fresh task, removing this
        // screen and everything else in it.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
        super.onBackPressed();
    }

    /**
     * Sizes the buttons as fractions of a 1080x1920 reference screen; on a 720x1280 screen delete
     * and share become 720*174/1080 = 116 by 1280*171/1920 = 114 pixels, and integer division
     * drops any remainder. One params object is shared by the delete and share buttons.
     */
    void popuplayout() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 174 / 1080, getResources().getDisplayMetrics().heightPixels * 171 / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_Delete.setLayoutParams(layoutParams);
        img_btn_Share.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 70 / 1080, getResources().getDisplayMetrics().heightPixels * 70 / 1920);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_back.setLayoutParams(layoutParams1);
    }

    void popuplayout_dialog() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 150 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_yes.setLayoutParams(layoutParams);
        img_btn_no.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 900 / 1080, getResources().getDisplayMetrics().heightPixels * 350 / 1920);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        maindailog.setLayoutParams(layoutParams1);
    }
}
