/*
 * Inflates an item_color view for each colour int in the list and paints it with that colour. Item
 * positions match list indices, so position i shows colors.get(i).
 */
package ui.quote.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldara.versos.R;

import java.util.ArrayList;

/**
 * One round swatch per colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<Integer> colors;

    public ColorAdapter(Context context, ArrayList<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass stands in for a
        // holder class.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false)) {
        };
    }

    /**
     * Assumes the root of item_color is an ImageView and that each colour is an ARGB int.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageDrawable(new ColorDrawable(colors.get(position)));
    }

    @Override
    public int getItemCount() {
        // The count is read from the list on each call, so changes to the shared list need a
        // notify call to appear.
        return colors.size();
    }
}
