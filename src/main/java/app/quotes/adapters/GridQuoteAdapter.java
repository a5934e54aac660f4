/*
 * Binds only each quote's text into the grid card layout. The counts view is never set here.
 */
package app.quotes.adapters;

import android.content.Context;

import com.caldara.versos.R;

import java.util.ArrayList;

import app.quotes.models.Quote;

/** Image-type quotes: the text on a coloured card. */
public class GridQuoteAdapter extends QuoteAdapter {

    public GridQuoteAdapter(Context context, ArrayList<Quote> quotes) {
        super(context, quotes, R.layout.item_quote_grid);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(quotes.get(position).getText());
    }
}
