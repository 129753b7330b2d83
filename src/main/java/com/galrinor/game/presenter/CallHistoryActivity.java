/*
 * Shows the call history stored by AlarmDatabaseHelper in a list, in the reverse of the order
 * loadHistory returns, with an empty-state view when there is no history. A delete menu item asks
 * for confirmation, then clears the store and the shown list together. Back, from the system or
 * the toolbar arrow, just finishes.
 */
package com.galrinor.game.presenter;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrinor.game.R;
import com.galrinor.game.configuration.ServiceLocator;
import com.galrinor.game.persistance.AlarmDatabaseHelper;
import com.galrinor.game.model.HistoryEntry;

import app.fakecall.core.adapter.HistoryAdapter;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CallHistoryActivity extends AppCompatActivity {
    /**
     * Fetched once from the lazy value ServiceLocator gives for this tag, then passed to the
     * database helper.
     */
    private final Logger logger = ServiceLocator.lazyLogger("CallHistoryActivity").getValue();
    private LinearLayout emptyView;
    /**
     * The same list object is handed to HistoryAdapter, so clearing it here empties what the
     * adapter shows.
     */
    private List<HistoryEntry> history = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private AlarmDatabaseHelper historyStore;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String currentLang = Locale.getDefault().getLanguage();
        if (currentLang.equals("fa") || currentLang.equals("ur")) {
            Configuration newConfig = getResources().getConfiguration();
            Locale locale = new Locale("en");
            newConfig.setLayoutDirection(locale);
        }
        setContentView(R.layout.activity_call_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView backImage = findViewById(R.id.back);
        if (currentLang.equals("ar")) {
            backImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallHistoryActivity.this.finish();
            }
        });
        emptyView = findViewById(R.id.noHistory);
        historyStore = new AlarmDatabaseHelper(this, logger);
        history = historyStore.loadHistory();
        // Reversed in place, so the last loaded entry sits at the top.
        Collections.reverse(history);
        // The adapter is made only when there is history. With none, only the placeholder shows
        // and historyAdapter stays null.
        if (history.size() > 0) {
            RecyclerView listHistory = findViewById(R.id.listHistory);
            listHistory.setLayoutManager(new LinearLayoutManager(this));
            historyAdapter = new HistoryAdapter(this, history);
            listHistory.setAdapter(historyAdapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // The dialog is offered only for a non-empty list, so historyAdapter is always set
            // when the confirm handler runs.
            if (history.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.tab_item_delete_history);
                builder.setMessage(R.string.tab_item_delete_confirm);
                builder.setPositiveButton(R.string.btn_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the store first, then the shared list, then refreshes the adapter
                        // and shows the empty view.
                        historyStore.clearHistory();
                        history.clear();
                        historyAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
                // Cancel has no action of its own; the dialog just closes.
                builder.setNegativeButton(R.string.btn_cancel_dialog_timer, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
            // The delete item counts as handled even when there is nothing to delete. Any other
            // item returns false.
            return true;
        } else return false;
    }
}
