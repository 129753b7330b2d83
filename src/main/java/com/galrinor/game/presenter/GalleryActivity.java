/*
 * Lets the user pick a photo from device folders, crop it to a square and hand the cropped image's
 * URI back to the calling activity. A photo grid fragment and a folder list fragment live in two
 * stacked containers, and the title label switches between them. Choosing a folder closes the list
 * and reloads the grid when the folder differs from the current one. Choosing a photo opens the
 * cropper, and a successful crop ends this activity with the result.
 */
package com.galrinor.game.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrinor.game.R;
import com.galrinor.game.model.FolderItem;
import com.galrinor.game.model.MediaItem;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Locale;

public class GalleryActivity extends AppCompatActivity implements PhotoFragment.OnPhotoSelectedListener, FolderFragment.OnFolderSelectedListener {


    @Override
    public void onPhotoSelected(MediaItem photo) {
        // Paths that are already content URIs are parsed as they are; anything else is treated as
        // a file path and wrapped in a file URI, so both sources reach the cropper as a Uri.
        String path = photo.getPath();
        Uri uri;
        if (photo.getPath().startsWith("content://")) {
            uri = Uri.parse(path);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        startCrop(uri);
    }

    @Override
    public void onFolderSelected(FolderItem folder) {
        // Selecting a folder goes through the same toggle as a title tap, so it closes the folder
        // list and loads that folder's photos if the path changed.
        toggleFolder(folder.getPath());
    }

    private FrameLayout galleryContainer, folderContainer;
    private TextView titleLabel;
    private ImageView backButton;
    private PhotoFragment imageFragment;
    private FolderFragment folderFragment;
    /**
     * Path whose photos the grid shows; it starts empty and is what the grid is first created
     * with.
     */
    private String currentFolder = "";

    private FragmentManager fragmentManager;
    // Folder list state: 0 = hidden, 1 = visible
    private int folderListState = 0;
    private void initViews() {
        // The toolbar must be set as the action bar before getSupportActionBar() is called on the
        // next line, or that call returns null.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        backButton = findViewById(R.id.back);
        // Arabic locales get a mirrored back arrow.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }

        titleLabel = findViewById(R.id.lbl_title);
        galleryContainer = findViewById(R.id.frl_gallery);
        folderContainer = findViewById(R.id.frl_folder);
        backButton.setOnClickListener(view -> onBackClick(view));
        titleLabel.setOnClickListener(view -> onTitleClick(view));
        // The first toggle call only creates and attaches both fragments, because fragmentManager
        // is still null; it changes no visibility or state.
        toggleFolder(currentFolder);

    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void onTitleClick(View view) {
        toggleFolder(currentFolder);
    }

    private void toggleFolder(String folderPath) {
        // A null fragmentManager marks the first call. It is set inside this branch, so every
        // later call takes the else branch and toggles instead.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
            if (imageFragment == null) {
                imageFragment = PhotoFragment.newInstance(folderPath);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frl_gallery, imageFragment);
                transaction.commit();
            }
            if (folderFragment == null) {
                folderFragment = new FolderFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frl_folder, folderFragment);
                transaction.commit();
            }
        } else {
            // State 0 opens the folder list over the grid and flips the title arrow up; state 1
            // closes it, restores the grid and flips the arrow down.
            if (folderListState == 0) {
                galleryContainer.setVisibility(View.GONE);
                folderContainer.setVisibility(View.VISIBLE);
                titleLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_white_up, 0);
                folderListState = 1;
            } else {
                folderContainer.setVisibility(View.GONE);
                galleryContainer.setVisibility(View.VISIBLE);
                titleLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_white, 0);

                // Reloading only on a changed path means closing the list from the title, which
                // passes currentFolder, keeps the grid as it is.
                if (!currentFolder.equals(folderPath)) {
                    imageFragment.loadPhotos(folderPath);
                    currentFolder = folderPath;
                }
                folderListState = 0;
            }
        }
    }

    private void startCrop(Uri uri) {
        // The cropper is locked to a 1:1 rectangle with rotation, flipping and guidelines turned
        // off, so every result is a square crop of the chosen image.
        CropImage.ActivityBuilder cropImage = CropImage.activity(uri);
        cropImage.setGuidelines(CropImageView.Guidelines.OFF);
        cropImage.setAllowFlipping(false);
        cropImage.setAllowRotation(false);
        cropImage.setCropMenuCropButtonIcon(R.drawable.ic_keyboard);
        cropImage.setAutoZoomEnabled(true);
        cropImage.setAspectRatio(1, 1);
        cropImage.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImage.setActivityTitle("Crop Image");
        cropImage.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the cropper's request code is handled here; other results go to the superclass. A
        // cancelled or failed crop leaves the gallery open.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri uri = result.getUri();

                // Pass the URI back to the previous activity
                Intent intentCropped = new Intent();
                // The caller reads the cropped image as a string under the "uri" extra.
                intentCropped.putExtra("uri", uri.toString());
                setResult(RESULT_OK, intentCropped);

                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = Locale.getDefault().getLanguage();
        // Persian and Urdu are given a left-to-right layout direction before setContentView, so
        // the inflated layout uses it.
        if (lang.equals("fa") || lang.equals("ur")) {
            getResources().getConfiguration().setLayoutDirection(new Locale("en"));
        }
        setContentView(R.layout.activity_gallery);
        initViews();
    }
}
