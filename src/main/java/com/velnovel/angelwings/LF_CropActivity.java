/*
 * Lets the user load a picture, trace a freehand outline on LF_CropImageView, and cut that area
 * out onto a transparent bitmap. It then lets the user refine the cut with draw and wipe brushes,
 * feather its edges, and hand the result to LF_SetBackgroundBannerActivity. The picture comes from
 * the "imageUri" extra, or from the camera or gallery. Every load goes through gTarget, which
 * resets the shared crop state: imageView's source, cropped and path fields, myCanvas bound to
 * cropped, and the shader in paint. Three button trays mark the stages: buttons for tracing,
 * buttons3 with afterEdit for editing, and buttons2 with featherTray for feathering. onClick moves
 * forward through these stages and onBackPressed steps back through them.
 */
package com.velnovel.angelwings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

import lf.java.LF_BrushImageView;
import lf.java.LF_CropImageView;
import lf.java.LF_MyPath;

public class LF_CropActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera capture.
     */
    private  int REQUEST_CAMERA = 2, SELECT_FILE = 1;
    /**
     * Set on Done to a mutable copy of the cropped bitmap; being static, it stays readable after
     * this activity starts the next one.
     */
    public static Bitmap finalCropped;
    Context context;
    LF_CropImageView imageView;
    ImageView prView,fakePointer,img_back_crop1,btnCrop,btnReset,img_back_crop2,
            btnUndo,btnDoneFinal,img_back_crop3,btnDone;
    RelativeLayout previewTray;
    SeekBar featherSeekBar,brushSeekBar;
    LinearLayout featherTray;
    LF_BrushImageView brushImageView;
    Canvas myCanvas;
    LinearLayout buttons,buttons2,buttons3;
    Paint paint;
    BitmapShader shader;
    ImageView btnDraw,btnWipe,img_view;
    /**
     * Centre of the traced area's bounding box, computed when cropping; for example xMin 100 and
     * xMax 300 give fx 200. Both are sent as intent extras on Done.
     */
    float fx, fy;
    String userChoosenTask;
    LinearLayout afterEdit;
    Uri imageUri,cameraImageUri;
    ProgressDialog pd;
    /**
     * Copy of the crop view's image matrix taken on Done, kept static alongside finalCropped.
     */
    static Matrix matrix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_crop);
        context = this;
        // The wake lock must exist here because onResume acquires it and onPause releases it.
        pm1 = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm1.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        previewTray = (RelativeLayout)findViewById(R.id.preview_tray);
        imageView = (LF_CropImageView)findViewById(R.id.image_view_bg);
        prView = ((ImageView)findViewById(R.id.preview));
        fakePointer = (ImageView)findViewById(R.id.fake_pointer);
        // The crop view gets the preview tray, preview image and pointer views so it can drive
        // them itself.
        imageView.prView = prView;
        imageView.previewTray = previewTray;
        imageView.fakePointer = fakePointer;
        brushImageView = (LF_BrushImageView)findViewById(R.id.brush_image_view);
        img_back_crop1 = (ImageView)findViewById(R.id.img_back_crop1);
        btnCrop = (ImageView)findViewById(R.id.btn_crop);
        btnReset = (ImageView)findViewById(R.id.btn_reset);
        img_back_crop2 = (ImageView)findViewById(R.id.img_back_crop2);
        btnUndo = (ImageView)findViewById(R.id.btn_undo);
        btnDoneFinal = (ImageView)findViewById(R.id.btn_done_final);
        img_back_crop3 = (ImageView)findViewById(R.id.img_back_crop3);
        btnDone = (ImageView)findViewById(R.id.btn_done);
        buttons = (LinearLayout) findViewById(R.id.buttons);
        buttons2 = (LinearLayout)findViewById(R.id.buttons_2);
        buttons3 = (LinearLayout)findViewById(R.id.buttons_3);
        featherTray = (LinearLayout)findViewById(R.id.feather_tray);
        featherSeekBar = (SeekBar)findViewById(R.id.feather_seek_bar);
        featherSeekBar.setOnSeekBarChangeListener(this);
        btnDraw = (ImageView)findViewById(R.id.img_btn_draw);
        btnWipe = (ImageView)findViewById(R.id.img_btn_wipe);
        img_view = (ImageView)findViewById(R.id.img_view);
        afterEdit = (LinearLayout)findViewById(R.id.after_edit);
        brushSeekBar = (SeekBar)findViewById(R.id.brush_seek_bar);
        popuplayout();
        brushSeekBar.setOnSeekBarChangeListener(this);

        // Shown only in onActivityResult before a new load; gTarget dismisses it when the bitmap
        // arrives.
        pd = new ProgressDialog(context);
        pd.setTitle("Loading...");
        pd.setMessage("Please Wait");

        // Fills the traced path. Once a bitmap loads, its shader samples source, so filling a path
        // copies the source pixels inside the outline.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        Bundle extras = getIntent().getExtras();
        imageUri = (Uri) extras.get("imageUri");

        // Skips both memory and disk caches, so this first load is always decoded fresh; the later
        // loads in onActivityResult do not set these options.
        Glide.with(context)
                .load(imageUri)
                .asBitmap() //must
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(gTarget);


        img_back_crop1.setOnClickListener(this);
        img_back_crop2.setOnClickListener(this);
        img_back_crop3.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnDoneFinal.setOnClickListener(this);
        img_view.setOnClickListener(this);
        btnDraw.setOnClickListener(this);
        btnWipe.setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);

        // Pointer bitmap is 100 dp square; at density 3 that is 300 px, with the circle centred at
        // 150 and a radius of half the brush progress. onProgressChanged repeats this drawing when
        // the brush size changes.
        int size = (int) (imageView.metrics.density*100);
        imageView.fakeCircle = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(imageView.fakeCircle);
        c.drawCircle(size/2f, size/2f, brushSeekBar.getProgress()/2f, imageView.circlePaint);
        imageView.fakePointer.setImageBitmap(imageView.fakeCircle);
    }

    /**
     * Shared by all three load paths, with a requested size of 512 by 512. Each delivery replaces
     * the previous picture and its crop state, leaving the view in tracing mode.
     */
    private SimpleTarget gTarget= new SimpleTarget<Bitmap>(512,512) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            pd.dismiss();
            if(resource!=null){
                // A mutable ARGB_8888 copy serves as source for display and for the shader.
                imageView.source = resource.copy(Bitmap.Config.ARGB_8888, true);
                // A new ARGB_8888 bitmap starts fully transparent, so everything outside the
                // filled path stays transparent.
                imageView.cropped = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), Bitmap.Config.ARGB_8888);
                imageView.setImageBitmap(imageView.source);
                imageView.path = new Path();
                imageView.init(context);
                myCanvas = new Canvas(imageView.cropped);
                imageView.crop = true;
                // With CLAMP, path points beyond the bitmap edges take the nearest edge colour
                // instead of repeating the image.
                shader = new BitmapShader(imageView.source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                PreferenceManager.getDefaultSharedPreferences(context).getString("show", "yes").equals("yes");
            }
        }
    };

    void popuplayout(){
        // Sizes are scaled from a 1080 by 1920 reference. On a 720 by 1280 screen, 70*720/1080
        // gives 46 px wide and 70*1280/1920 gives 46 px high; multiplying first keeps integer
        // division from rounding to zero.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 70/1080,
                getResources().getDisplayMetrics().heightPixels * 70/1920);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_back_crop1.setLayoutParams(layoutParams);btnCrop.setLayoutParams(layoutParams);btnUndo.setLayoutParams(layoutParams);
        img_back_crop2.setLayoutParams(layoutParams);btnReset.setLayoutParams(layoutParams);btnDoneFinal.setLayoutParams(layoutParams);
        img_back_crop3.setLayoutParams(layoutParams);btnDone.setLayoutParams(layoutParams);

        // At 720 by 1280 this gives 90*720/1080 = 60 px wide and 80*1280/1920 = 53 px high.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90/1080,
                getResources().getDisplayMetrics().heightPixels * 80/1920);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnDraw.setLayoutParams(layoutParams1);btnWipe.setLayoutParams(layoutParams1);img_view.setLayoutParams(layoutParams1);

    }
    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);
    }

    private void cameraIntent()
    {
        // The capture goes to a file named by the current time in the external storage root. Its
        // Uri is kept in a field because the REQUEST_CAMERA branch loads from cameraImageUri
        // rather than from the returned intent.
        cameraImage = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        cameraImageUri = Uri.fromFile(cameraImage);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the progress dialog is not shown.
        if (resultCode == Activity.RESULT_OK) {
            pd.show();
            if (requestCode == SELECT_FILE) {
                // A gallery pick overwrites cameraImageUri with the chosen Uri before loading it.
                cameraImageUri = data.getData();
                Glide.with(this)
                        .load(cameraImageUri)
                        .asBitmap() //must
                        .into(gTarget);


            } else if (requestCode == REQUEST_CAMERA){
                Glide.with(this)
                        .load(cameraImageUri)
                        .asBitmap() //must
                        .into(gTarget);

            }
        }
    }


    File cameraImage;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_undo:
                imageView.undo();
                break;
            case R.id.btn_crop:
                // cropped is null until a bitmap has been delivered, so this guards cropping
                // before any picture exists.
                if(imageView.cropped==null){
                    Toast.makeText(context,"Please choose a photo",Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty path means nothing has been traced yet.
                if(imageView.path.isEmpty()){
                    Toast.makeText(context,"Please select an area",Toast.LENGTH_LONG).show();
                    return;
                }
                buttons.setVisibility(View.INVISIBLE);
                buttons3.setVisibility(View.VISIBLE);
                afterEdit.setVisibility(View.VISIBLE);
                imageView.crop = false;
                // Joining the outline back to its starting point closes the shape, so the fill
                // covers the enclosed area. The fill itself is drawn from realPath.
                imageView.path.lineTo(imageView.startCrop.x, imageView.startCrop.y);
                imageView.path.close();
                // The shaded fill is drawn through myCanvas into cropped, which then replaces
                // source on screen.
                myCanvas.drawPath(imageView.realPath, paint);
                imageView.setImageBitmap(imageView.cropped);
                fx = (imageView.xMax + imageView.xMin)/2f;
                fy = (imageView.yMax + imageView.yMin)/2f;
                // initUndo runs only after cropped already holds the fill.
                imageView.path.reset();
                imageView.initUndo();
                imageView.prView.setImageBitmap(imageView.cropped);

                // Brush edits in the editing stage draw through realCanvas onto the same cropped
                // bitmap.
                imageView.realCanvas = new Canvas(imageView.cropped);
                imageView.edit = false;
                imageView.enableZoom = true;
                // Enters zoom mode through the img_view case so the three tool icons are updated
                // in one place.
                img_view.performClick();
                break;
            // Returns to tracing. myCanvas must be rebound to the new empty bitmap, or the next
            // crop would draw into the discarded one.
            case R.id.btn_reset:
                if(imageView.cropped==null){
                    Toast.makeText(context,"Please choose a photo",Toast.LENGTH_LONG).show();
                    return;
                }
                featherTray.setVisibility(View.INVISIBLE);
                afterEdit.setVisibility(View.INVISIBLE);
                buttons.setVisibility(View.VISIBLE);
                buttons2.setVisibility(View.INVISIBLE);
                buttons3.setVisibility(View.INVISIBLE);
                imageView.crop = true;
                imageView.path.reset();
                imageView.realPath.reset();
                imageView.allPath.clear();
                imageView.startCrop = null;
                imageView.setImageBitmap(imageView.source);
                imageView.cropped = Bitmap.createBitmap(imageView.source.getWidth(), imageView.source.getHeight(), Bitmap.Config.ARGB_8888);
                myCanvas.setBitmap(imageView.cropped);
                imageView.enableZoom = false;
                imageView.edit = false;
                break;
            // Moves to the feathering stage. If the feather bar was not already 0, setProgress
            // fires onProgressChanged and redraws with the smallest blur.
            case R.id.btn_done_final:
                afterEdit.setVisibility(View.INVISIBLE);
                buttons3.setVisibility(View.INVISIBLE);
                featherTray.setVisibility(View.VISIBLE);
                buttons2.setVisibility(View.VISIBLE);
                buttons.setVisibility(View.INVISIBLE);
                imageView.realCanvas = new Canvas(imageView.cropped);
                imageView.edit = false;
                imageView.enableZoom = false;
                imageView.fitScreen();
                featherSeekBar.setProgress(0);
                break;
            // The draw flag is set before changeShader is called, so changeShader sees the newly
            // chosen mode; wipe below does the same with draw false.
            case R.id.img_btn_draw:
                imageView.enableZoom = false;
                imageView.edit = true;
                imageView.draw = true;
                btnDraw.setImageResource(R.drawable.replace_presed);
                btnWipe.setImageResource(R.drawable.eraser_unpresed);
                img_view.setImageResource(R.drawable.zoom_unpresed);
                imageView.changeShader();
                break;
            case R.id.img_btn_wipe:
                imageView.enableZoom = false;
                imageView.edit = true;
                imageView.draw = false;
                btnDraw.setImageResource(R.drawable.replace_unpresed);
                btnWipe.setImageResource(R.drawable.eraser_presed);
                img_view.setImageResource(R.drawable.zoom_unpresed);
                imageView.changeShader();
                break;
            case R.id.img_view:
                imageView.edit = false;
                imageView.enableZoom = true;
                btnDraw.setImageResource(R.drawable.replace_unpresed);
                btnWipe.setImageResource(R.drawable.eraser_unpresed);
                img_view.setImageResource(R.drawable.zoom_presed);
                break;
            case R.id.img_back_crop1:onBackPressed();break;
            case R.id.img_back_crop2:onBackPressed();break;
            case R.id.img_back_crop3:onBackPressed();break;
            // Item 0 opens the camera; any other item opens the gallery.
            case R.id.btn_photo:
                final CharSequence[] items = {"Take Photo", "Choose from Library"};
                new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        userChoosenTask = items[item].toString();
                        if (item == 0) cameraIntent(); else galleryIntent();
                    }
                }).show();
                break;
            case R.id.btn_done:
                // Copying the matrix keeps it fixed even if the view's matrix changes later. This
                // activity is not finished, so back returns here.
                matrix = new Matrix(imageView.getImageMatrix());
                Intent intent = new Intent(context, LF_SetBackgroundBannerActivity.class);
                finalCropped = imageView.cropped.copy(Bitmap.Config.ARGB_8888, true);
                intent.putExtra("fx", fx);
                intent.putExtra("fy", fy);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(afterEdit.getVisibility()==View.VISIBLE){
            imageView.enableZoom = false;
            imageView.fitScreen();
            // Reuses the reset case of onClick instead of repeating its steps.
            btnReset.performClick();
        }else if(featherTray.getVisibility()==View.VISIBLE){
            afterEdit.setVisibility(View.VISIBLE);
            buttons3.setVisibility(View.VISIBLE);
            featherTray.setVisibility(View.INVISIBLE);
            buttons2.setVisibility(View.INVISIBLE);
            // Copying keeps undoBitmap unchanged, so it can serve again. The saved vector paths
            // and the current myPath are then replayed on top, discarding the feather blur.
            imageView.cropped = imageView.undoBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageView.prView.setImageBitmap(imageView.cropped);

            imageView.realCanvas.setBitmap(imageView.cropped);
            for(LF_MyPath path : imageView.vector){
                imageView.realCanvas.drawPath(path.path, path.paint);
            }
            imageView.realCanvas.drawPath(imageView.myPath.path, imageView.myPath.paint);
            imageView.setImageBitmap(imageView.cropped);
            imageView.edit = true;
            imageView.enableZoom = true;
        }else{
            imageView.cropped = null;
            Intent intent = new Intent(this, LF_MainActivity.class);
            // These flags clear the task, so the main activity starts alone and this one cannot be
            // returned to with back.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    // Redraws the cropped area with edges blurred by the feather value
    private class BlurUpdater extends AsyncTask<LF_CropImageView, Void, Void>{

        @Override
        protected Void doInBackground(LF_CropImageView... params) {
            Paint p = new Paint(paint);
            p.setMaskFilter(new BlurMaskFilter(params[0].featherValue<4?1:params[0].featherValue/4f, BlurMaskFilter.Blur.NORMAL));
            // A fresh transparent bitmap on each run keeps blurs from building up across seek bar
            // moves.
            params[0].cropped = Bitmap.createBitmap(params[0].source.getWidth(), params[0].source.getHeight(), Bitmap.Config.ARGB_8888);
            myCanvas.setBitmap(params[0].cropped);
            myCanvas.drawPath(params[0].realPath, p);

            for(LF_MyPath path : params[0].allPath){
                path.paint.setMaskFilter(new BlurMaskFilter(params[0].featherValue<4?1:params[0].featherValue/4f, BlurMaskFilter.Blur.NORMAL));
                myCanvas.drawPath(path.path, path.paint);
            }

            Paint p2 = new Paint(params[0].myPath.paint);
            p2.setMaskFilter(new BlurMaskFilter(params[0].featherValue<4?1:params[0].featherValue/4f, BlurMaskFilter.Blur.NORMAL));
            myCanvas.drawPath(params[0].myPath.path, p2);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            imageView.setImageBitmap(imageView.cropped);
        }
    }

    /**
     * Holds the most recent feather task so the next progress change can cancel it.
     */
    BlurUpdater blurUpdater;
    PowerManager.WakeLock wl;
    PowerManager pm1;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.feather_seek_bar:
                imageView.featherValue = progress;
                // Cancelling the earlier run keeps its onPostExecute from firing, so the screen
                // shows the bitmap from the newest run.
                if(blurUpdater!=null)
                    blurUpdater.cancel(true);
                blurUpdater = new BlurUpdater();
                blurUpdater.execute(imageView);
                break;
            case R.id.brush_seek_bar:
                imageView.brushSize = progress;
                imageView.updateBrush();
                // The preview circle radius is half the bar value; for example progress 60 gives a
                // 30 px radius.
                float radius = progress/2f;
                brushImageView.circleRad = radius;
                brushImageView.paint = new Paint(imageView.circlePaint);
                brushImageView.invalidate();

                // The pointer bitmap stays 100 dp square whatever the brush size. At density 2
                // that is 200 px, so any radius above 100 px is clipped at its edges.
                int size = (int) (imageView.metrics.density*100);
                imageView.fakeCircle = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(imageView.fakeCircle);
                c.drawCircle(size/2f, size/2f, radius, imageView.circlePaint);
                imageView.fakePointer.setImageBitmap(imageView.fakeCircle);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The brush preview is visible only while the user drags the brush bar, from here until
        // onStopTrackingTouch.
        switch (seekBar.getId()){
            case R.id.brush_seek_bar:
                brushImageView.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.brush_seek_bar:
                brushImageView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FULL_WAKE_LOCK keeps the screen on and bright while the screen is in front; it is
        // acquired on every resume and released on every pause.
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume, so the lock is never held while the activity is
        // paused.
        wl.release();
    }
}
