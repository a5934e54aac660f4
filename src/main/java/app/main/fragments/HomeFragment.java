/*
 * Builds the home screen: a ViewPager of two LatestFragment tabs, labelled through a TabLayout,
 * and a button that starts MakeQuotesActivity. The pager's position doubles as the LatestFragment
 * mode.
 */
package app.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldara.versos.MakeQuotesActivity;
import com.caldara.versos.R;
import com.google.android.material.tabs.TabLayout;

import app.latest.LatestFragment;

/**
 * Two tabs, image-type and text-type quotes, and the button that opens the quote maker. The tabs
 * live in the child fragment manager, so MainActivity's fragment list holds only its own screens.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        ViewPager pager = v.findViewById(R.id.pager_home);
        // With this behaviour only the visible tab's fragment reaches RESUMED; the other stays at
        // STARTED until it is selected.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks for an item only when no fragment exists yet for that
                // position. Position 0 is image mode and 1 is text mode, as in CategoryFragment.
                return LatestFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // This must agree with getPageTitle, which names only positions 0 and 1 and would
                // call any other position text.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // setupWithViewPager below reads these titles to label the tabs.
                return getString(position == 0 ? R.string.image : R.string.text);
            }
        });
        ((TabLayout) v.findViewById(R.id.tabs_home)).setupWithViewPager(pager);

        v.findViewById(R.id.fab_make_quote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MakeQuotesActivity.class));
            }
        });
        return v;
    }
}
