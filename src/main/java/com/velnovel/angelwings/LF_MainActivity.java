/*
 * Starts the flow in two directions. The start button opens the system picker for any image, and
 * the picked image's Uri goes on to LF_CropActivity. The other button opens LF_View_Image
 * directly, with no result to wait for.
 */
package com.velnovel.angelwings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start: picks a photo to cut out, or opens the saved works.
 */
public class LF_MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult tell the photo pick's result from any other result.
     */
    private static final int SELECT_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_main);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_my_work).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PHOTO);
                break;
            case R.id.btn_my_work:
                startActivity(new Intent(this, LF_View_Image.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing.
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, LF_CropActivity.class);
            // data.getData() is the chosen image's Uri, and LF_CropActivity reads it under the key
            // "imageUri".
            intent.putExtra("imageUri", data.getData());
            startActivity(intent);
        }
    }
}
