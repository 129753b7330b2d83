/*
 * Shows MediaStore images in a three-column grid, either all of them or only those directly in one
 * folder. newInstance puts the folder path in the arguments, onCreate reads it back, and
 * onCreateView builds the grid through setupRecyclerView, which creates the list and PhotoAdapter
 * once and then calls loadPhotos. A tapped image goes to the host activity, which onAttach takes
 * as the OnPhotoSelectedListener. loadPhotos is public, so a caller can refill the grid for
 * another folder.
 */
package com.galrinor.game.presenter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrinor.game.R;
import com.galrinor.game.model.MediaItem;

import app.common.core.adapter.PhotoAdapter;

import java.util.ArrayList;

public class PhotoFragment extends Fragment {
    /**
     * Handed to the PhotoAdapter when it is built; loadPhotos edits this object in place rather
     * than replacing it, then notifies photoAdapter.
     */
    private ArrayList<MediaItem> photos;
    private PhotoAdapter photoAdapter;
    private RecyclerView photoList;

    /**
     * Set only in onCreate from the arguments; null when the fragment was made without
     * newInstance, which loadPhotos treats like an empty path and so loads every image.
     */
    private String folderPath;
    private OnPhotoSelectedListener listener;

    /**
     * Hosts must implement this: onAttach casts the context to it and throws ClassCastException
     * otherwise.
     */
    public interface OnPhotoSelectedListener {
        void onPhotoSelected(MediaItem imagePath);
    }
    private void setupRecyclerView(View v) {
        photoList = v.findViewById(R.id.rcl_photo);
        photoList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        photoList.setHasFixedSize(true);

        if (photos == null) {
            photos = new ArrayList<>();
        }
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(photos, photo -> {
                notifyPhotoSelected(photo);
            });
        }

        photoList.setAdapter(photoAdapter);
        // Runs on every view creation, reusing the kept list and adapter and reloading the folder
        // from the arguments.
        loadPhotos(folderPath);
    }

    private void notifyPhotoSelected(MediaItem imagePath) {
        if (listener != null) {
            listener.onPhotoSelected(imagePath);
        }
    }

    public static PhotoFragment newInstance(String folderPath) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        // The key "folder" must match the one read back in onCreate.
        args.putString("folder", folderPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnPhotoSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            folderPath = args.getString("folder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String language = java.util.Locale.getDefault().getLanguage();
        // For Persian and Urdu the configuration takes the left-to-right direction of an English
        // locale before the layout is inflated.
        if (language.equals("fa") || language.equals("ur")) {
            getResources().getConfiguration().setLayoutDirection(new java.util.Locale("en"));
        }
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);

        setupRecyclerView(v);
        return v;
    }

    /**
     * setupRecyclerView must already have run, since photoAdapter is notified at the end without a
     * null check.
     */
    public void loadPhotos(String folderPath) {
        // Clearing first makes each call replace the grid's content instead of appending to it.
        if (photos != null && photos.size() > 0) { photos.clear(); }

        String selection = null;
        String[] selectionArgs = null;

        // The folder filter keeps the images right in the folder, as FolderFragment counts them.
        // Without a filter, every image is loaded.
        if (folderPath != null && !folderPath.isEmpty()) {
            selection = MediaStore.Images.Media.DATA + " like ? and " + MediaStore.Images.Media.DATA + " not like ?";
            selectionArgs = new String[]{folderPath + "/%", folderPath + "/%/%"};
        }
        Cursor cursor = null;
        // From Android 10 each item is a content URI built from _ID; before that each item is the
        // raw file path from DATA, so MediaItem receives one of two string forms depending on the
        // OS version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            final String[] imageProjection = new String[]{
                    MediaStore.Images.Media._ID
            };

            final String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
            cursor = getActivity().getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                // moveToFirst returns false when there are no rows, leaving the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(columnIndexID);
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        String uri = contentUri.toString();
                        MediaItem item = new MediaItem(uri);
                        photos.add(item);

                    } while (cursor.moveToNext());
                }
            }
        }else {
            // method for Android version < 10
            final String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
            // A null projection asks for every column, though only DATA is read.
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    do {
                        String matrixImage = cursor.getString(columnIndex);
                        MediaItem item = new MediaItem(matrixImage);
                        photos.add(item);
                    } while (cursor.moveToNext());
                }
            }
        }
        // One close covers whichever branch opened the cursor.
        if (cursor != null) {
            cursor.close();
        }
        // Notified even when nothing was found, so a grid emptied by the clear is redrawn.
        photoAdapter.notifyDataSetChanged();
    }
}
