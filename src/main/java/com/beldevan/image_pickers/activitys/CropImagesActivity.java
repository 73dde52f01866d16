/*
 * Crops a list of image files one at a time with UCrop and hands the cropped file paths back to
 * the caller. onCreate reads the paths and target size from the launching intent. cropNext starts
 * the crop for currentIndex, and onActivityResult records each output, advances the index and
 * calls cropNext again until the list is used up.
 */
package com.beldevan.image_pickers.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import storage.StorageDirs;

public class CropImagesActivity extends Activity {
    public ArrayList<String> sourcePaths; 
    /**
     * Width and height fall back to -1 when the extras are absent; any non-positive value means a
     * free-style crop with no fixed ratio.
     */
    public int targetWidth, targetHeight, currentIndex; 
    public final ArrayList<String> croppedPaths = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        this.sourcePaths = getIntent().getStringArrayListExtra("sourcePaths"); 
        this.targetWidth = getIntent().getIntExtra("width", -1); 
        this.targetHeight = getIntent().getIntExtra("height", -1);
        if (this.sourcePaths == null || this.sourcePaths.isEmpty()) finishWithPaths(new ArrayList<>());
        else cropNext();
    }

    public final void cropNext() {
        if (this.currentIndex >= this.sourcePaths.size()) {
            finishWithPaths(this.croppedPaths);
            return;
        } 
        File source = new File(this.sourcePaths.get(this.currentIndex)); 
        
        // The timestamp plus index keeps names distinct within a run, such as crop_<millis>_2.jpg
        // for the third image.
        File dest = new File
        (
            new StorageDirs(this).getOutputDir(),
            "crop_" + System.currentTimeMillis() + "_" + this.currentIndex + ".jpg"
        );
        
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(this.targetWidth <= 0 || this.targetHeight <= 0);
        options.setShowCropGrid(true);
        
        UCrop ucrop = UCrop.of(
            Uri.fromFile(source), 
            Uri.fromFile(dest)
        ).withOptions(options);

        // A ratio is set only when both sizes are positive; 800 by 600 locks the frame to 4:3.
        if (this.targetWidth > 0 && this.targetHeight > 0) {
            ucrop.withAspectRatio(this.targetWidth, this.targetHeight);
        } 
        ucrop.start(this);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        if (requestCode == UCrop.REQUEST_CROP) {
            // A cancelled or failed crop discards every path collected so far.
            if (resultCode == Activity.RESULT_OK && data != null && UCrop.getOutput(data) != null) {
                this.croppedPaths.add(UCrop.getOutput(data).getPath()); 
                this.currentIndex++; 
                cropNext();
            }
            else finishWithPaths(new ArrayList<>());
        }
    }

    /**
     * The result code is always RESULT_OK, so an empty list is how a cancel or empty input reaches
     * the caller.
     */
    public final void finishWithPaths(ArrayList<String> paths) {
        Intent result = new Intent(); 
        result.putStringArrayListExtra("cropPaths", paths); 
        setResult(Activity.RESULT_OK, result); 
        finish();
    }
}
