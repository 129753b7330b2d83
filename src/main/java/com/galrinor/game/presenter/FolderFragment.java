/*
 * Lists the device's image folders for the user to pick from, built from the external images table
 * of MediaStore. When the view is created, setupRecyclerView makes the list and its FolderAdapter
 * once, binds them, and then loadFolders fills the list: one entry per parent folder of an image,
 * each with its own count from countImagesInFolder, plus an all-images entry in front. A tap on an
 * entry goes through notifyFolderSelected to the hosting activity, which onAttach takes as the
 * OnFolderSelectedListener.
 */
package com.galrinor.game.presenter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrinor.game.R;
import com.galrinor.game.model.FolderItem;

import app.common.core.adapter.FolderAdapter;

import java.io.File;
import java.util.ArrayList;

public class FolderFragment extends Fragment {

    /**
     * Created once in setupRecyclerView and handed to the FolderAdapter; loadFolders clears and
     * refills this same object and then calls notifyDataSetChanged.
     */
    private ArrayList<FolderItem> folders;
    private FolderAdapter folderAdapter;
    private RecyclerView folderList;
    private OnFolderSelectedListener listener;


    /**
     * Host activities must implement this, because onAttach casts the context to it; a context
     * that does not implement it throws ClassCastException.
     */
    public interface OnFolderSelectedListener {
        void onFolderSelected(FolderItem folder);
    }

    private void loadFolders() {
        // A recreated view loads into the kept list, so it starts empty.
        folders.clear();
        Uri collection;
        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };

        // Newest images come first, so each folder's entry carries the URI of its newest image,
        // and the very first row also supplies firstImageUri.
        Cursor cursor = getContext().getContentResolver().query(
                collection,
                projection,
                null,
                null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

        // With no cursor the list stays cleared, no all-images entry is added and the adapter is
        // not notified.
        if (cursor != null) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            ArrayList<String> seenFolders = new ArrayList<>();
            String firstImageUri = null;
            int totalImages = 0;

            while (cursor.moveToNext()) {
                String bucketName = cursor.getString(bucketColumn);
                String imagePath = cursor.getString(dataColumn);
                long id = cursor.getLong(idColumn);
                // The thumbnail URI is built from the row id, not from the file path.
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                String uri = contentUri.toString();
                File f = new File(imagePath);

                // Buckets are keyed by folder path, so each folder produces one entry.
                if (!seenFolders.contains(f.getParent())) {
                    seenFolders.add(f.getParent());
                    if (firstImageUri == null) {
                        firstImageUri = uri; // Lưu URI của ảnh đầu tiên
                    }

                    String folderPath = f.getParentFile().getPath();
                    // Each new folder costs one more MediaStore query, all run on the UI thread
                    // because this is reached from onCreateView.
                    int imageCount = countImagesInFolder(folderPath);
                    totalImages += imageCount;

                    // Example: a first row for /storage/Pics/a.jpg adds /storage/Pics with its
                    // bucket name, a.jpg's URI and the number of images directly in /storage/Pics.
                    folders.add(new FolderItem(folderPath, bucketName, uri, imageCount));
                }
            }

            // Add "Tất cả" folder at the start with the total count and the URI of the first image
            folders.add(0, new FolderItem("", getString(R.string.all), firstImageUri, totalImages));
            // The all-images entry has an empty path, the value PhotoFragment.loadPhotos reads as
            // no filter, so it lists every image; the adapter is notified only once the list is
            // complete.
            folderAdapter.notifyDataSetChanged();
            cursor.close();
        }
    }

    /**
     * Counts images right in folderPath, not in its subfolders, using LIKE matches. Returns 0 when
     * the query yields no cursor.
     */
    private int countImagesInFolder(String folderPath) {
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA
        };
        String selection = MediaStore.Images.Media.DATA + " like ? and " + MediaStore.Images.Media.DATA + " not like ?";
        // Example: for /a/b the patterns are /a/b/% and /a/b/%/%, so /a/b/c.jpg counts but
        // /a/b/d/e.jpg does not.
        String[] selectionArgs = new String[]{folderPath + "/%", folderPath + "/%/%"};

        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Runs each time the view is created; the list and adapter survive as long as the fragment
     * instance, so a new RecyclerView gets the same adapter and the list is reloaded.
     */
    private void setupRecyclerView(View v) {
        folderList = v.findViewById(R.id.rcl_folder);
        folderList.setLayoutManager(new LinearLayoutManager(getContext()));
        folderList.setHasFixedSize(true);

        if (folders == null) {
            folders = new ArrayList<>();
        }
        if (folderAdapter == null) {
            folderAdapter = new FolderAdapter(folders, folder -> {
                notifyFolderSelected(folder);
            });
        }
        folderList.setAdapter(folderAdapter);

        // Must come after the adapter exists, since loadFolders calls notifyDataSetChanged on it.
        loadFolders();
    }

    private void notifyFolderSelected(FolderItem folder) {
        if (listener != null) {
            listener.onFolderSelected(folder);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnFolderSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_folder, container, false);
        setupRecyclerView(v);
        return v;
    }


}
