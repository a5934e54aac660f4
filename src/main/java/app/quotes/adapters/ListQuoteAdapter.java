/*
 * Binds a quote's text and its two counts into the list row layout.
 */
package app.quotes.adapters;

import android.content.Context;

import com.caldara.versos.R;

import java.util.ArrayList;

import app.quotes.models.Quote;

/** Text-type quotes: the text with its like and view counts. */
public class ListQuoteAdapter extends QuoteAdapter {

    public ListQuoteAdapter(Context context, ArrayList<Quote> quotes) {
        super(context, quotes, R.layout.item_quote_list);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Quote quote = quotes.get(position);
        holder.text.setText(quote.getText());
        // The quote_counts format gets the like count first and the view count second. Both are
        // the raw strings from the quote, for example "12" and "340".
        holder.counts.setText(context.getString(R.string.quote_counts, quote.getLikeCount(), quote.getViewCount()));
    }
}
