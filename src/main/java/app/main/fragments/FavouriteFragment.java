package app.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldara.utils.FavoritesDb;
import com.caldara.versos.R;

import app.quotes.adapters.QuoteAdapter;

/**
 * The favourite quotes as a list, reread on every resume so a change made in the details screen
 * shows on return.
 */
public class FavouriteFragment extends Fragment {
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_latest, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        QuoteAdapter.showQuotes(root, new FavoritesDb(getActivity()).getFavorites(), false);
    }
}
