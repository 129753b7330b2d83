/*
 * Binds AvatarModel entries to item_avatar rows. Each bind sets the picture, name and number, and
 * shows the selection bar from isSelected. The adapter only reports taps; the selection lives in
 * the models, so the listener must update their flags and notify the adapter for the bar to move.
 */
package app.fakecall.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrinor.game.R;
import com.galrinor.game.model.AvatarModel;

import java.util.ArrayList;

/**
 * The preset callers of the avatar chooser: picture, name and number, with a bar under the one
 * currently set. A tap hands the avatar to the listener.
 */
public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

    public interface OnAvatarClickListener {
        void onAvatarClick(AvatarModel avatar);
    }

    private final ArrayList<AvatarModel> avatars;
    private final OnAvatarClickListener listener;

    public AvatarAdapter(ArrayList<AvatarModel> avatars, OnAvatarClickListener listener) {
        this.avatars = avatars;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AvatarModel avatar = avatars.get(position);
        // getImage is passed to setImageResource, so it is a drawable resource id and is set
        // without any loader.
        holder.image.setImageResource(avatar.getImage());
        holder.name.setText(avatar.getName());
        holder.phone.setText(avatar.getPhone());
        // INVISIBLE rather than GONE keeps the bar's space, so a row has the same height whether
        // or not it is selected.
        holder.selected.setVisibility(avatar.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // Captures this bind's avatar, so a recycled row reports the avatar it now shows.
        holder.itemView.setOnClickListener(view -> listener.onAvatarClick(avatar));
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView phone;
        final View selected;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_avatar);
            name = itemView.findViewById(R.id.txt_avatar_name);
            phone = itemView.findViewById(R.id.txt_avatar_phone);
            selected = itemView.findViewById(R.id.avatar_selected);
        }
    }
}
