/*
 * Opens with the query as the toolbar title and lists the matching quotes. The mode chooses both
 * the quote type searched and whether QuoteAdapter shows them as a grid or a list.
 */
package com.caldara.versos;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caldara.utils.QuoteHelper;

import app.quotes.adapters.QuoteAdapter;

/**
 * The quotes of one type matching the search "search"; "pos" is LatestFragment's mode (0 image
 * type as a grid, other text type as a list).
 */
public class SearchQuotes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        String query = getIntent().getStringExtra("search");
        // A missing "pos" extra means mode 0, the image type.
        int mode = getIntent().getIntExtra("pos", 0);

        Toolbar toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(query);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // For example, mode 1 searches the text type and passes false, so the results are shown as
        // a list.
        QuoteAdapter.showQuotes(findViewById(android.R.id.content), new QuoteHelper(this)
                .searchQuotes(getString(mode == 0 ? R.string.image : R.string.text), query), mode == 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, returning to the one that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
