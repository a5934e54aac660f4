/*
 * Lists font file names, showing each without its .otf or .ttf extension and drawn in the font it
 * names. Names are paths relative to assets/fonts.
 */
package ui.quote.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldara.versos.R;

import java.util.ArrayList;

/**
 * Each font file of assets/fonts by name, shown in its own font.
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<String> fontNames;

    public FontAdapter(Context context, ArrayList<String> fontNames) {
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        String name = fontNames.get(position);
        // For example, "Lobster.ttf" shows as "Lobster"; replace removes the extension text
        // wherever it appears in the name, not just at the end.
        textView.setText(name.replace(".otf", "").replace(".ttf", ""));
        // A name with no matching asset file makes createFromAsset throw a RuntimeException, and a
        // new Typeface is built on every bind.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + name));
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }
}
