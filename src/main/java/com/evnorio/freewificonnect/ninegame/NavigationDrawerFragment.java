/*
 * Hosts the navigation drawer: a list of entries supplied by the activity, a header that shows
 * either a sign-in link or the user's name and email from AppPrefs, and an ActionBarDrawerToggle.
 * onAttach requires the host activity to implement DrawerCallbacks. The host must call setUp after
 * the view exists, because setUp uses drawerListView and the activity's own views. Opening or
 * closing the drawer reports position 0 with isInitial true, while selectItem reports a chosen
 * position with isInitial false.
 */
package com.evnorio.freewificonnect.ninegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnorio.freewificonnect.ninegame.adapter.DrawerItemAdapter;
import com.evnorio.freewificonnect.ninegame.model.ConnectParams;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;

import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in onCreateView; updateUserInfo reads through it, so it needs the view to have been
     * created first.
     */
    View rootView;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    NavigationDrawerFragment.DrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View drawerContainer;
    private DrawerItemAdapter drawerAdapter;

    List<ConnectParams> drawerItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the login flag on every call, so it also reflects changes made elsewhere, such as in
     * MainActivity's logout.
     */
    public void updateUserInfo() {
        AppPrefs prefs = AppPrefs.getInstance(getActivity());
        if(prefs.isLoggedIn()) {
            rootView.findViewById(R.id.txt_sign_in).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_user_detail).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.username)).setText(prefs.getName());
            ((TextView) rootView.findViewById(R.id.email)).setText(prefs.getEmail());
        } else {
            rootView.findViewById(R.id.txt_sign_in).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_user_detail).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the interface the activity must
            // implement.
            callbacks = (NavigationDrawerFragment.DrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to its activity.
        callbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView = (ListView) rootView.findViewById(R.id.list_drawer);

        rootView.findViewById(R.id.txt_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                ((AdActivity)getActivity()).startWithAd(getActivity(), intent, false);
                closeDrawer();
            }
        });

        updateUserInfo();

        return rootView;
    }

    /**
     * Does nothing before setUp has created the adapter.
     */
    void setDrawerItems(List<ConnectParams> menuItems) {
        if(drawerAdapter != null) {
            drawerAdapter.setItems(menuItems);
            drawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, List<ConnectParams> drawerItems) {
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerItems = drawerItems;
        drawerAdapter = new DrawerItemAdapter(this, getActivity(), R.layout.custom_drawer_item, drawerItems);
        // Home, at position 0, starts out highlighted.
        drawerAdapter.setSelectedPosition(0);
        drawerListView.setAdapter(drawerAdapter);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Both drawer callbacks pass isInitial true, so MainActivity only resets the title
                // and does not navigate.
                callbacks.onDrawerItemSelected(0, true, false);
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                callbacks.onDrawerItemSelected(0, true, true);
            }
        };

        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // syncState is posted, so it runs after the drawer layout has been laid out.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Returns true only when the start drawer was open and a close was started. MainActivity's
     * back handling uses this to decide whether back has been consumed.
     */
    public boolean closeDrawer() {
        boolean isOpen = false;

        if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            isOpen = true;
        }

        return isOpen;
    }

    /**
     * Closes the drawer and reports the position with isInitial false, which makes MainActivity
     * act on it.
     */
    public void selectItem(int position) {
        drawerLayout.closeDrawer(drawerContainer);
        callbacks.onDrawerItemSelected(position, false, false);
    }


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface DrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position, boolean isInitial, boolean isOpen);
    }
}
