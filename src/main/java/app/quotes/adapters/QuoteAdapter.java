/*
 * Shared base of GridQuoteAdapter and ListQuoteAdapter. It holds the list, inflates the layout its
 * subclass names, and wires each row's tap. The static showQuotes picks a subclass and a layout
 * manager and fills a fragment_latest view. Subclasses only bind fields.
 */
package app.quotes.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldara.versos.QuoteDetailsText;
import com.caldara.versos.R;

import java.util.ArrayList;

import app.quotes.models.Quote;

/**
 * What the grid and list adapters share: the item views and the tap that opens the quote's
 * details with the whole list ("arr") and the tapped position ("pos").
 */
public abstract class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.Holder> {
    /**
     * These fields are package-private so the subclasses can read them in onBindViewHolder.
     */
    final Context context;
    /**
     * The list is held by reference, so changes made to it elsewhere show in the next bind.
     */
    final ArrayList<Quote> quotes;
    private final int layout;

    /**
     * The constructor is package-private, so only adapters in this package can extend the class.
     */
    QuoteAdapter(Context context, ArrayList<Quote> quotes, int layout) {
        this.context = context;
        this.quotes = quotes;
        this.layout = layout;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching keeps the parent's layout params and
        // lets RecyclerView add the view itself.
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
        // The listener is set once per holder, not on every bind, so it has to look up the
        // position at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuoteDetailsText.class);
                intent.putExtra("arr", quotes);
                // At click time getAdapterPosition gives the holder's current row, or NO_POSITION
                // (-1) while a layout change is pending.
                intent.putExtra("pos", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    /**
     * Fills a fragment_latest layout: the quotes in a 2-column grid or a list, or the empty
     * message when there are none.
     */
    public static void showQuotes(View root, ArrayList<Quote> quotes, boolean grid) {
        Context context = root.getContext();
        RecyclerView list = root.findViewById(R.id.rv_latest);
        if (grid) {
            // The grid uses two columns, so six quotes fill three rows.
            list.setLayoutManager(new GridLayoutManager(context, 2));
            list.setAdapter(new GridQuoteAdapter(context, quotes));
        } else {
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(new ListQuoteAdapter(context, quotes));
        }
        // Both views are set on every call, so refilling after an empty list brings the list back
        // and hides the empty message.
        list.setVisibility(quotes.isEmpty() ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.ll_empty).setVisibility(quotes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * findViewById returns null for an id the layout lacks, so a subclass should read only the
     * fields its layout provides.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView text, counts;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.tv_quote);
            counts = view.findViewById(R.id.tv_counts);
        }
    }
}
