/*
 * Inflates the drawer panel and keeps the references its host passes in. These are the listener
 * for item picks and, through setUp, the drawer layout and the view found by fragment id.
 */
package info.ixvavio.kartushe.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.ixvavio.kartushe.R;

/**
 * The navigation drawer's panel. Its rows are wired by the screen that hosts it.
 */
public class DrawerFrag extends Fragment {

    private View containerView;
    private DrawerLayout mDrawerLayout;
    private FragmentDrawerListener drawerListener;

    public DrawerFrag() {
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False because the fragment manager attaches the view to the container itself.
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Needs getActivity() to be non-null, so setUp must be called after the fragment is
        // attached to its activity.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public interface FragmentDrawerListener {
        /**
         * Implemented by the host, which receives the tapped view and its position.
         */
        void onDrawerItemSelected(View view, int position);
    }
}
