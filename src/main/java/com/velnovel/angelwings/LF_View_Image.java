/*
 * Lists the files in the app-named folder on external storage, newest first, and shows them in a
 * three-column grid. onCreate fills the static arr_lst1 with their absolute paths and passes that
 * list to LF_VIew_Image_Adapter. Both the on-screen back button and the system back key leave by
 * starting LF_MainActivity with NEW_TASK and CLEAR_TOP and then finishing. A full wake lock is
 * held from onResume to onPause.
 */
package com.velnovel.angelwings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class
LF_View_Image extends Activity {

    RecyclerView rcv;
    LF_VIew_Image_Adapter adapter;
    /**
     * Static, so the arrays outlive this activity and are replaced on each load.
     */
    public static File[] arr_files;
    public static ArrayList<String> arr_lst1 = new ArrayList<String>();
    String folder;
    int screenWidth;
    int screenHeight;
    int pixel;
    ImageView img_btn_back;
    GridLayoutManager grid;
    PowerManager.WakeLock wl;
    GridView grid_mywork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_view_image);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        rcv = (RecyclerView) findViewById(R.id.rcv_view_image);
        img_btn_back = (ImageView)findViewById(R.id.img_back);
        // Must run after img_btn_back is found, since it sets that view's layout params.
        popuplayout();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager manager = (PowerManager) getSystemService(Activity.POWER_SERVICE);
        wl = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");
        DisplayMetrics m = getResources().getDisplayMetrics();
        screenWidth = m.widthPixels;
        screenHeight = m.heightPixels;


        folder = getResources().getString(R.string.app_name);

        // Runs after folder is set and before the adapter is built, so the adapter receives the
        // filled list.
        getImageFromSd();
        grid = new GridLayoutManager(this, 3);

        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(grid);

        adapter = new LF_VIew_Image_Adapter(this, arr_lst1);

        rcv.setAdapter(adapter);

        img_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LF_View_Image.this, LF_MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

    }

    /**
     * Converts with the system density and truncates, e.g. 24 dp at density 2.0 gives 48 px, and
     * 10 dp at 1.5 gives 15.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }


    private void getImageFromSd() {

        File path = new File(Environment.getExternalStorageDirectory(), folder);
        // Cleared first because the static list keeps entries from earlier visits; if the folder
        // is not a directory it stays empty and the grid shows nothing.
        arr_lst1.clear();
        if (path.isDirectory()) {
            arr_files = path.listFiles();
            // LASTMODIFIED_REVERSE puts the most recently modified file first.
            Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (int i = 0; i < arr_files.length; i++) {
                arr_lst1.add(arr_files[i].getAbsolutePath());
            }


        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }


    @Override
    public void onBackPressed() {
        // The default handling finishes this activity; the intent below then brings
        // LF_MainActivity to the front, clearing anything above it.
        super.onBackPressed();

        Intent i = new Intent(LF_View_Image.this, LF_MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    void popuplayout() {
        // Scales a 70-pixel size from a 1080 x 1920 design, e.g. 1440 x 2560 gives 93 x 93.
        int width = getResources().getDisplayMetrics().widthPixels * 70 / 1080;
        int height = getResources().getDisplayMetrics().heightPixels * 70 / 1920;

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_back.setLayoutParams(params1);

    }


}
