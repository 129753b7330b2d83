/*
 * Binds MediaItem entries to item_photo cells. Each bind starts an ImageLoader load of the photo's
 * path and sets a tap that hands that same MediaItem to the listener. The list is the caller's own
 * object, read on every bind and count, so it must not change without notifying the adapter.
 */
package app.common.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrinor.game.R;
import com.galrinor.game.model.MediaItem;

import java.util.ArrayList;

import app.util.ImageLoader;

/**
 * The photos of one gallery folder, one picture per cell. A tap hands the photo to the listener.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    public interface OnPhotoClickListener {
        void onPhotoClick(MediaItem photo);
    }

    private final ArrayList<MediaItem> photos;
    private final OnPhotoClickListener listener;

    public PhotoAdapter(ArrayList<MediaItem> photos, OnPhotoClickListener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false; RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the caller's list directly, so it must still match what the adapter was
        // last told.
        final MediaItem photo = photos.get(position);
        ImageLoader.loadImage(holder.itemView.getContext(), holder.photo, photo.getPath(), false);
        // The lambda captures this bind's photo, so a recycled cell reports the photo it currently
        // shows.
        holder.itemView.setOnClickListener(view -> listener.onPhotoClick(photo));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;

        ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.img_photo);
        }
    }
}
