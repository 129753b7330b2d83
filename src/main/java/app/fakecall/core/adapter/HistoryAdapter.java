/*
 * Shows HistoryEntry rows and turns a tap into a new caller. selectEntry writes the entry's name,
 * number and picture into AppPrefs, then sets the result and finishes the hosting screen. The
 * screen that started it therefore receives the result only after the caller is already saved.
 */
package app.fakecall.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrinor.game.R;
import com.galrinor.game.model.HistoryEntry;

import java.util.List;

import app.prefs.AppPrefs;
import app.util.ImageLoader;

/**
 * The saved calls of the history screen: picture, name, number, day and duration. A tap makes
 * the entry the current caller and returns to the main screen with result code 2604.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Must be the Activity hosting the list: selectEntry casts it to set the result and finish,
     * and any other Context throws ClassCastException on a tap.
     */
    private final Context context;
    private final List<HistoryEntry> entries;

    public HistoryAdapter(Context context, List<HistoryEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final HistoryEntry entry = entries.get(position);
        holder.name.setText(entry.getName());
        holder.number.setText(entry.getNumber());
        holder.day.setText(entry.getDay());
        holder.duration.setText(entry.getTimeCall());
        // A recycled row may still show or load another entry's picture.
        Glide.with(context).clear(holder.image);
        // null and an empty string both mean no picture and show the ic_account placeholder; any
        // other value goes to ImageLoader as given.
        if (entry.getImage() == null || entry.getImage().isEmpty()) {
            holder.image.setImageResource(R.drawable.ic_account);
        } else {
            ImageLoader.loadImage(context, holder.image, entry.getImage(), false);
        }
        holder.itemView.setOnClickListener(view -> selectEntry(entry));
    }

    private void selectEntry(HistoryEntry entry) {
        AppPrefs.setCallName(context, entry.getName());
        AppPrefs.setCallPhone(context, entry.getNumber());
        // The picture is written unchanged, whether null, empty or set, like the name and number.
        AppPrefs.setUriImage(context, entry.getImage());
        Activity activity = (Activity) context;
        // The result is set before finish, because a result set after finish no longer reaches the
        // screen that started this one.
        activity.setResult(2604, new Intent());
        activity.finish();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView number;
        final TextView day;
        final TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_history);
            name = itemView.findViewById(R.id.txt_history_name);
            number = itemView.findViewById(R.id.txt_history_number);
            day = itemView.findViewById(R.id.txt_history_day);
            duration = itemView.findViewById(R.id.txt_history_duration);
        }
    }
}
