/*
 * Binds a list of FolderItem to item_folder rows. onCreateViewHolder inflates a row and ViewHolder
 * looks its three views up once; onBindViewHolder fills them for a position and sets the tap. The
 * constructor keeps the caller's list itself, so whoever changes that list must notify the
 * adapter.
 */
package app.common.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrinor.game.R;
import com.galrinor.game.model.FolderItem;

import java.util.ArrayList;

import app.util.ImageLoader;

/**
 * The image folders of the gallery: cover picture, name and image count. A tap hands the folder
 * to the listener.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface OnFolderClickListener {
        void onFolderClick(FolderItem folder);
    }

    private final ArrayList<FolderItem> folders;
    private final OnFolderClickListener listener;

    public FolderAdapter(ArrayList<FolderItem> folders, OnFolderClickListener listener) {
        this.folders = folders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FolderItem folder = folders.get(position);
        holder.name.setText(folder.getName());
        // The int count is turned into text first; an int passed straight to setText would be
        // taken as a string resource id.
        holder.count.setText(String.valueOf(folder.getCount()));
        // A recycled row may still show another folder's cover; "all" has none when there is no image.
        Glide.with(holder.itemView.getContext()).clear(holder.cover);
        // Started after the clear, so this request is the only one bound to the cover view.
        ImageLoader.loadImage(holder.itemView.getContext(), holder.cover, folder.getCoverUri(), false);
        // A new listener per bind captures this folder, so a recycled row reports the folder it
        // shows now.
        holder.itemView.setOnClickListener(view -> listener.onFolderClick(folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_folder_cover);
            name = itemView.findViewById(R.id.txt_folder_name);
            count = itemView.findViewById(R.id.txt_folder_count);
        }
    }
}
