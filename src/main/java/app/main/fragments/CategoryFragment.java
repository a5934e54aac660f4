/*
 * Lists the two quote types. A tap stacks a LatestFragment for that type over the current screen
 * and renames the toolbar to match.
 */
package app.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caldara.versos.R;

import app.latest.LatestFragment;

/**
 * The quote types as categories; position p is LatestFragment's mode p.
 */
public class CategoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order must follow LatestFragment's modes: index 0 is image and index 1 is text, the
        // same as HomeFragment's tabs.
        final String[] names = {getString(R.string.image), getString(R.string.text)};
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stacked the way MainActivity stacks its drawer screens: hide the top one, add
                // this one above it with its name as tag, back-stack entry and title.
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The index is the back-stack depth. This assumes the manager's list holds the
                // base screen plus one fragment per entry. With the base screen and one stacked
                // screen, the count is 1 and index 1 is the one on top.
                transaction.hide(
                        fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                // The tag and the back-stack name are the same string, so the entry can be looked
                // up either way.
                transaction.add(R.id.frame_layout, LatestFragment.newInstance(position), names[position]);
                transaction.addToBackStack(names[position]);
                transaction.commit();
                // commit runs later, so the title changes before the new fragment is shown.
                activity.getSupportActionBar().setTitle(names[position]);
            }
        });
        return list;
    }
}
