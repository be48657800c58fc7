/*
 * Shows nearby Wi-Fi networks in a sticky-header list grouped into connected, open, shared and
 * protected sections, and keeps that list current from EventBus events, location callbacks and a
 * timed refresh loop. onCreate starts WifiConnectService, wires the list and the navigation
 * drawer, then either asks for location permission or starts location updates. onResume registers
 * for sticky events and starts a handler loop that posts WifiAction.REFRESH every 10 seconds while
 * running is true. Wi-Fi events, location changes and the refresh button all lead to
 * refreshWifiList, which rebuilds wifiItems and then resets the empty-state panel. The drawer
 * entry list is shared with NavigationDrawerFragment, and its length tells whether the Logout
 * entry is present.
 */
package com.evnorio.freewificonnect.ninegame;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.a.b_2;
import com.evnorio.freewificonnect.ninegame.adapter.WifiListAdapter;
import com.evnorio.freewificonnect.ninegame.event.AuthState;
import com.evnorio.freewificonnect.ninegame.event.Event;
import com.evnorio.freewificonnect.ninegame.event.WifiAction;
import com.evnorio.freewificonnect.ninegame.model.ConnectParams;
import com.evnorio.freewificonnect.ninegame.model.ExtendedWifiPoint;
import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;
import com.evnorio.freewificonnect.ninegame.util.LocationHelper;
import com.evnorio.freewificonnect.ninegame.util.Logger;
import com.evnorio.freewificonnect.ninegame.wifi.WifiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AdActivity implements LocationListener, b_2,
        NavigationDrawerFragment.DrawerCallbacks {

    private WifiListAdapter wifiAdapter;
    private FrameLayout parentLayout;
    private List<ConnectParams> drawerItems;
    private NavigationDrawerFragment drawerFragment;
    private CharSequence title;
    /**
     * Set true in onCreate and false in onDestroy; the handler reads it to decide whether to
     * schedule the next 10-second refresh.
     */
    private boolean running;

    Toolbar toolbar;
    FloatingActionButton fabButton;
    TextView locationButton;

    private WifiManager wifiManager = null;
    /**
     * Flat list that mixes header rows (an ExtendedWifiPoint whose bssid holds the section label)
     * with network rows. a() returns this field, so the sticky header manager always reads
     * whichever list object is current.
     */
    List<WifiPoint> wifiItems = new ArrayList<WifiPoint>();

    /**
     * Each message posts WifiAction.REFRESH and, while running, queues the next message 10 000 ms
     * (10*1000) later, which forms a repeating poll. Once running is false it clears pending
     * messages instead of queueing another.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventBus.getDefault().post(WifiAction.REFRESH);
            if(running) sendEmptyMessageDelayed(0, 10*1000);
            else removeMessages(0);
        }
    };

    /**
     * Stays null until onPrepareOptionsMenu runs, so the event handlers check it before setting
     * its state.
     */
    private SwitchCompat wifiSwitch = null;
    /**
     * Holds only the first fix received. previousLocation keeps it while the provider is off, so
     * onProviderEnabled can restore it.
     */
    private Location lastLocation = null;
    private Location previousLocation = null;
    private LocationManager locationManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Set before onResume queues the first handler message, so the loop keeps itself going
        // from the start.
        running = true;

        fabButton = (FloatingActionButton) findViewById(R.id.fab);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Toast.makeText(MainActivity.this, R.string.syncing_nearby_wifi_text, Toast.LENGTH_SHORT).show();
                // The rotation keeps going until setSyncAnimation(false) is called from a Wi-Fi
                // enable, disable or download event, or from onProviderDisabled.
                setSyncAnimation(true);
                EventBus.getDefault().post(WifiAction.REFRESH);
            }
        });

        // addConnectedWifi later reads the connected network through
        // WifiConnectService.getInstance().
        Intent intent = new Intent(this, WifiConnectService.class);
        startService(intent);
        parentLayout = (FrameLayout) findViewById(R.id.fl_parent);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        wifiAdapter = new WifiListAdapter(this);
        wifiAdapter.setItemClickListener(itemClickListener);
        // The activity passes itself as the b_2 provider; a() and b() below supply the row list
        // and the parent view for the headers.
        recyclerView.setLayoutManager(new StickyLayoutManager(this, this));
        recyclerView.setAdapter(wifiAdapter);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        locationButton = (TextView) findViewById(R.id.turn_on_location_btn);

        title = getString(R.string.app_name);
        getSupportActionBar().setTitle(title);

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        // Location state first decides between the list and the "turn on location" panel.
        // updateWifiVisibility runs afterwards and replaces the panel text when Wi-Fi is off.
        refreshEmptyState();

        setupDrawer();
        updateWifiVisibility();
        showBannerAd(true);

        if(LocationHelper.isLocationEnabled()) {
            Toast.makeText(MainActivity.this, R.string.location_waiting_text, Toast.LENGTH_SHORT).show();
        }

        // On API 23 or higher with neither fine nor coarse location granted, both are requested
        // with code 10. onRequestPermissionsResult then calls requestLocation or closes the
        // activity. On lower API levels, or when either permission is already held, updates start
        // at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION} , 10);
        } else {
            requestLocation();
        }
    }

    /**
     * Location off: the list is hidden and the panel is shown together with a button that opens
     * the system location settings. Location on: the list is shown and both the panel and the
     * button are hidden.
     */
    private void refreshEmptyState() {
        if(LocationHelper.isLocationEnabled()) {
            locationButton.setVisibility(View.GONE);
            findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_no_wifi_found).setVisibility(View.GONE);
        } else {
            locationButton.setVisibility(View.VISIBLE);
            findViewById(R.id.recycler_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_no_found)).setText(R.string.no_wifi_found_text);
            findViewById(R.id.ll_no_wifi_found).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds five fixed entries at positions 0 to 4, and adds Logout at position 5 only when
     * logged in. onDrawerItemSelected branches on these positions, so reordering here changes what
     * each tap does. The fragment stores this same list object.
     */
    private void setupDrawer() {
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerItems = new ArrayList<>();
        ConnectParams prm = new ConnectParams("Home", R.drawable.home);
        drawerItems.add(prm);

        prm = new ConnectParams("Settings", R.drawable.settings);
        drawerItems.add(prm);

        prm = new ConnectParams("Rate App", R.drawable.rate);
        drawerItems.add(prm);

        prm = new ConnectParams("Share this App", R.drawable.share);
        drawerItems.add(prm);

        prm = new ConnectParams("About Us", R.drawable.help);
        drawerItems.add(prm);

        if(settings.isLoggedIn()) {
            prm = new ConnectParams("Logout", R.drawable.logout);
            drawerItems.add(prm);
        }

        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, drawerItems);
    }

    /**
     * Logging out removes the last entry, which is Logout whenever it was added. Logging in
     * appends Logout as position 5. The list is then given to the drawer adapter and the drawer
     * header is refreshed.
     */
    public void updateLoginState(boolean isLogout) {
        if(isLogout) {
            drawerItems.remove(drawerItems.size() - 1);
            Toast.makeText(this, "Successfully Logout", Toast.LENGTH_SHORT).show();
        } else {
            ConnectParams prm = new ConnectParams("Logout", R.drawable.logout);
            drawerItems.add(prm);
            Toast.makeText(this, "Successfully Login", Toast.LENGTH_SHORT).show();
        }

        drawerFragment.setDrawerItems(drawerItems);
        if(drawerFragment != null) drawerFragment.updateUserInfo();
    }

    /**
     * A size of 5 means Logout is not present yet. The check stops a second Logout entry from
     * being added when SIGNED_IN is delivered again, for example as a sticky event on each
     * registerSticky.
     */
    public void onEventMainThread(AuthState state) {
        if(state == AuthState.SIGNED_IN && drawerItems != null && drawerItems.size() == 5 &&
                settings.isLoggedIn()) {
            updateLoginState(false);
        }
    }

    @Override
    public void onDrawerItemSelected(int position, boolean isInitial, boolean isOpen) {
        Logger.log("position=", "" + position);
        // isInitial is true for the fragment's open and close notifications, which only reset the
        // title. Navigation happens only for calls with isInitial false, such as those from
        // selectItem.
        if(!isInitial) {
            if(position == 0) {
                Logger.log(MainActivity.class.getSimpleName(), "In Default");
            } else if(position == 1) {
                Intent intent = new Intent(this, SettingsActivity.class);
                // The entry's label, read through getSsid, becomes the title of the Settings
                // screen.
                intent.putExtra("title", drawerItems.get(1).getSsid());
                startWithAd(this, intent, false);
            } else if(position == 2) {
                b.a.a.a_2.a(this);
            } else if(position == 3) {
                shareApp();
            } else if(position == 4) {
                Intent intent = new Intent(this, AboutUsActivity.class);
                intent.putExtra("title", drawerItems.get(4).getSsid());
                startWithAd(this, intent, false);
            } else if(position == 5){
                confirmLogout();
            }

            if (drawerFragment != null) drawerFragment.closeDrawer();
        }
        getSupportActionBar().setTitle(title);
    }

    /**
     * Builds a plain-text ACTION_SEND whose text includes the app name and package name, then
     * wraps it in a chooser. Any exception from the launch is printed rather than thrown.
     */
    public void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Get"+this.getResources().getString(R.string.app_name)+
                "- The App which give you Free wifi connection. Download it here - http://play.google.com/store/apps/details?id="
                + getPackageName());

        String title = "Invite your friends to " + getString(R.string.app_name);
        // Create intent to show chooser
        Intent chooser = Intent.createChooser(sendIntent, title);

        try {
            startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with unregister(this) in onPause. Keep the two calls symmetric across the
        // lifecycle.
        EventBus.getDefault().registerSticky(this);
        // On every resume the refresh button starts spinning and a refresh is queued for 10
        // seconds later.
        setSyncAnimation(true);
        handler.sendEmptyMessageDelayed(0, 10*1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wi-Fi on/off events set the menu switch once it exists, so its checked state follows the
     * radio, and refresh the list.
     */
    public void onEventMainThread(Event event) {
        // Only these event types are handled; other types leave the list unchanged.
        switch (event.getType()) {
            case WIFI_ENABLED:
                if(wifiSwitch != null) {
                    wifiSwitch.setChecked(true);
                }
                setSyncAnimation(false);
                locationButton.setVisibility(View.VISIBLE);
                refreshWifiList();
                break;
            case WIFI_DISABLED:
                if(wifiSwitch != null) {
                    wifiSwitch.setChecked(false);
                }
                setSyncAnimation(false);
                refreshWifiList();
                break;
            case WIFI_CONNECTED:
            // Connection changes and errors only rebuild the list. Any running sync animation
            // keeps going until an enable, disable or download event.
            case WIFI_DISCONNECTED:
            case WIFI_SUPPLICANT_STATE_CHANGE:
            case ERROR:
            case ADDRESS_ERROR:
                refreshWifiList();
                break;
            case WIFI_DOWNLOADED:
                setSyncAnimation(false);
                refreshWifiList();
                break;
        }
    }

    /**
     * When the service reports a connected network, a "Connected Wifi" header row and that network
     * are added. refreshWifiList calls this before the other sections, so the connected network
     * comes first.
     */
    private void addConnectedWifi() {
        WifiPoint wifiPoint = WifiConnectService.getInstance().getConnectedWifi();

        if(wifiPoint != null) {
            ExtendedWifiPoint wp = new ExtendedWifiPoint();
            wp.setBssid("Connected Wifi");
            wifiItems.add(wp);
            wifiItems.add(wifiPoint);
        }
    }

    /**
     * Sections whose list is null or empty get no header. Example: 1 connected, 2 open, 0 shared
     * and 3 protected give [Connected header, c, Open header, o1, o2, Protected header, p1, p2,
     * p3], which is 9 rows.
     */
    private void refreshWifiList() {
        HashMap<String, List<WifiPoint>> wifiGroups =  WifiUtils.getAllWifiGroups();
        List<WifiPoint> openList = wifiGroups.get("open_wifi");
        List<WifiPoint> sharedList = wifiGroups.get("shared_wifi");
        List<WifiPoint> protectedList = wifiGroups.get("protected_wifi");

        wifiItems.clear();
        // A new list object replaces the old one, so a() returns the new list after this line.
        wifiItems = new ArrayList<WifiPoint>();
        addConnectedWifi();
        ExtendedWifiPoint wp;

        if(openList != null && openList.size() > 0) {
            wp = new ExtendedWifiPoint();
            wp.setBssid("Open Wifi");
            wifiItems.add(wp);
            wifiItems.addAll(openList);
        }

        if(sharedList != null && sharedList.size() > 0) {
            wp = new ExtendedWifiPoint();
            wp.setBssid("Shared Wifi");
            wifiItems.add(wp);
            wifiItems.addAll(sharedList);
        }

        if(protectedList != null && protectedList.size() > 0) {
            wp = new ExtendedWifiPoint();
            wp.setBssid("Protected Wifi");
            wifiItems.add(wp);
            wifiItems.addAll(protectedList);
        }

        // An empty list reaches the adapter too, so no rows of an earlier list stay.
        wifiAdapter.setItems(wifiItems);
        wifiAdapter.notifyDataSetChanged();

        // The Wi-Fi and location state set the list and the panel; an empty list then shows the
        // panel with the text they chose.
        updateWifiVisibility();
        // updateWifiVisibility may hide the panel when Wi-Fi and location are on. An empty list
        // forces the panel back into view with the text chosen there.
        if(wifiItems.isEmpty()) {
            findViewById(R.id.ll_no_wifi_found).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wi-Fi off takes priority: the list is hidden and the panel says Wi-Fi is disabled. With
     * Wi-Fi on, the list is shown and refreshEmptyState then applies the location rule, which can
     * hide the list again.
     */
    private void updateWifiVisibility() {
        if (!WifiUtils.isWifiEnabled(this)) {
            findViewById(R.id.recycler_view).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_no_found)).setText(R.string.txt_disabled_wifi);
            findViewById(R.id.ll_no_wifi_found).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_no_found)).setText(R.string.no_wifi_found_text);
            findViewById(R.id.ll_no_wifi_found).setVisibility(View.GONE);
            refreshEmptyState();
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Expects each row view to carry its WifiPoint as its tag. The point is passed to
            // WifiDetailActivity under the "wifi" extra.
            WifiPoint wifiPoint = (WifiPoint) view.getTag();
            Intent intent = new Intent(MainActivity.this, WifiDetailActivity.class);
            intent.putExtra("wifi", wifiPoint);
            startWithAd(MainActivity.this, intent, false);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler loop stops at its next message once running is false. removeUpdates stops
        // the location callbacks that requestLocation registered.
        running = false;
        if (locationManager != null) locationManager.removeUpdates(this);
        BaseApplication.getInstance().activityCount = 0;
    }

    /**
     * true restarts the rotation from its beginning. false cancels and detaches only when an
     * animation is attached, so repeated false calls do nothing.
     */
    public void setSyncAnimation(boolean makeVisible) {
        if (fabButton != null) {
            if (makeVisible) {
                fabButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_animation));
            } else if(fabButton.getAnimation() != null) {
                fabButton.getAnimation().reset();
                fabButton.getAnimation().cancel();
                fabButton.setAnimation(null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wifi_switch, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is invalidated, including on drawer open and close. It fetches
        // the switch again and matches it to the radio before attaching the listener.
        wifiSwitch = (SwitchCompat) menu.findItem(R.id.switch_wifi).getActionView();

        if(wifiManager != null && wifiSwitch != null) {
            wifiSwitch.setChecked(wifiManager.isWifiEnabled());
        }

        wifiSwitch.setPadding(-getResources().getDimensionPixelSize(R.dimen.extra_extra_small_padding),0,0,0);
        wifiSwitch.setMinimumWidth(0);

        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Comparing with the current radio state means setChecked calls from Wi-Fi events,
                // which already match the radio, do not switch it again.
                if(wifiManager != null && wifiManager.isWifiEnabled() != isChecked) {
                    wifiManager.setWifiEnabled(isChecked);
                }
            }
        });

        ImageView imageView = (ImageView) menu.findItem(R.id.icon_wifi).getActionView();
        imageView.setImageResource(R.drawable.ic_menu_wifi);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = getResources().getDimensionPixelSize(R.dimen.menu_icon_size);
        imageView.setLayoutParams(new ActionMenuView.LayoutParams(size, size));
        imageView.setPadding(imageView.getPaddingLeft(), imageView.getPaddingTop(), -getResources().getDimensionPixelSize(R.dimen.medium_padding), imageView.getPaddingBottom());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer toggle gets the first chance at the item, so the toolbar indicator opens and
        // closes the drawer.
        if (drawerFragment != null && drawerFragment.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise the activity finishes, and when the
        // isAppQuit preference is set a reminder dialog is shown first.
        if((drawerFragment == null) || !drawerFragment.closeDrawer()) {
            if (AppPrefs.getInstance(this).isAppQuit()) {
                confirmExit();
            } else {
                finish();
            }
        }
    }

    // Items shown by the sticky header layout manager.
    @Override
    public List<?> a() {
        return wifiItems;
    }

    // Parent view that holds the sticky headers.
    @Override
    public ViewGroup b() {
        return parentLayout;
    }

    /**
     * Seeds LocationHelper with the last known GPS fix, falling back to the network provider, as
     * both the current and the fallback location. It then asks for GPS updates with a minimum
     * interval of 60*60*1000 = 3 600 000 ms (one hour) and a minimum distance of 100 m. Exceptions
     * are printed and the activity goes on without updates.
     */
    private void requestLocation() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
            } else {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (location != null) {
                    LocationHelper.pushLocation(location);
                    LocationHelper.pushFallbackLocation(location);
                }

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 60 * 1000, 100, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Code 10 matches both requestPermissions calls in this activity.
        if(requestCode == 10) {
            // grantResults holds ACCESS_FINE_LOCATION, then ACCESS_COARSE_LOCATION. If neither is
            // granted, the activity closes.
            if(grantResults.length>0 && (grantResults[0] ==PackageManager.PERMISSION_GRANTED
                    || grantResults.length>1 && grantResults[1] ==PackageManager.PERMISSION_GRANTED)){
                requestLocation();
            } else
            {
                finish();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first non-null fix is used; later ones are ignored until onProviderDisabled
        // clears lastLocation.
        if(lastLocation == null && location != null) {
            lastLocation = location;
            LocationHelper.pushLocation(lastLocation);
            refreshWifiList();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Restores the fix saved when the provider was disabled, if there is one, and rebuilds the
        // list with it.
        locationButton.setVisibility(View.GONE);
        if(previousLocation != null) {
            lastLocation = previousLocation;
            LocationHelper.pushLocation(lastLocation);
            refreshWifiList();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        locationButton.setVisibility(View.VISIBLE);
        // The fix is saved before it is cleared, so onProviderEnabled can bring it back.
        previousLocation = lastLocation;
        lastLocation = null;
        LocationHelper.pushLocation(null);
        setSyncAnimation(false);
        refreshWifiList();
    }

    /**
     * Shown only when the isAppQuit preference is set. Ok finishes the activity and Cancel only
     * dismisses the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Kind Reminder");
        builder.setMessage("The icon on notification bar will remain active after quitting. which could be turned off in settings.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout?");
        builder.setMessage("Are you sure want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored profile and flag are cleared before updateLoginState, so
                // updateUserInfo then shows the signed-out header.
                settings.setName("");
                settings.setEmail("");
                settings.setUserId("");
                settings.setLoggedIn(false);
                updateLoginState(true);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
