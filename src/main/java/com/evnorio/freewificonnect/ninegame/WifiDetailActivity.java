/*
 * Shows one Wi-Fi point passed in the launching Intent: its name, a location line, a security
 * line, a map, and buttons to connect and to block or unblock it. onCreate binds views, resolves
 * the point in loadWifi, wires the listeners, requests the map asynchronously and slides the
 * detail panel up while the map shrinks. onResume redraws the screen from the wifi field in
 * showWifiDetails, and onMapReady lets the map fragment set up its map. The listeners, the block
 * button and the map fragment all work on the same wifi object, so a change made by one is seen by
 * the others.
 */
package com.evnorio.freewificonnect.ninegame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.evnorio.freewificonnect.ninegame.model.WifiPoint;
import com.evnorio.freewificonnect.ninegame.model.security.SecurityType;
import com.evnorio.freewificonnect.ninegame.service.WifiConnectService;
import com.evnorio.freewificonnect.ninegame.wifi.WifiMarker;
import com.evnorio.freewificonnect.ninegame.wifi.WifiUtils;

import java.util.List;

public class WifiDetailActivity extends AdActivity implements OnMapReadyCallback, WifiMarker {


    private TextView nameView = null;
    private TextView securityView = null;
    private TextView locationView = null;
    private Button connectButton = null;
    private Button blockButton = null;
    /**
     * The service's connected point. It is read in onCreate and again in loadWifi, and
     * showWifiDetails compares it with wifi to decide whether the connect button is shown.
     */
    private WifiPoint connectedWifi = null;
    private LinearLayout detailContainer = null;
    private RelativeLayout container = null;
    private WifiDetailMapFragment mapFragment = null;
    /**
     * Becomes true once wifi has both coordinates. It controls whether the map fragment is given
     * the point and whether taps on the name or location move the camera.
     */
    private boolean hasLocation = false;
    /**
     * The point this screen shows. It starts as the Intent's "wifi" extra and may be replaced by
     * the matching entry from WifiUtils' list.
     */
    private WifiPoint wifi = null;
    
    /**
     * For a usable point, open security means a direct connect, and any other security means the
     * capabilities string is copied to the clipboard with a toast. The system Wi-Fi settings
     * screen opens afterwards for every non-null wifi, including when isUsable is false.
     */
    private View.OnClickListener connectClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            
            if (wifi != null) {
                if (WifiUtils.isUsable(wifi)) {
                    
                    // valueOf throws IllegalArgumentException when the stored name matches no
                    // SecurityType constant. Points missing from the list get SECURITY_NONE's name
                    // in loadWifi.
                    SecurityType security = SecurityType.valueOf(wifi.getSecurity());
                    
                    // do direct connection if open
                    if (security == SecurityType.SECURITY_NONE)
                    {
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiUtils.connectOpenNetwork(wifiManager, wifi);
                    }
                    else
                    {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(getString(R.string.clipboard_pwd_copied), wifi.getCapabilities());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(WifiDetailActivity.this, R.string.clipboard_pwd_copied, Toast.LENGTH_SHORT).show();
                    }
                    
                }
                
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    };
    
    /**
     * Tapping the name or the location recentres the map only when the point has coordinates;
     * otherwise the tap does nothing.
     */
    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mapFragment != null && hasLocation) {
                mapFragment.moveCameraToWifi();
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameView = (TextView) findViewById(R.id.wifi_name);
        locationView = (TextView) findViewById(R.id.wifi_location_name);
        securityView = (TextView) findViewById(R.id.wifi_capability_status);
        mapFragment = (WifiDetailMapFragment) getFragmentManager().findFragmentById(R.id.map_detail_fragment);
        connectButton = (Button) findViewById(R.id.connect_btn);
        detailContainer = (LinearLayout)findViewById(R.id.wifi_detail_container);
        blockButton = (Button) findViewById(R.id.block_btn);
        container = (RelativeLayout)findViewById(R.id.container);
        connectedWifi = WifiConnectService.getInstance().getConnectedWifi();
        // loadWifi must fill wifi before the listeners and the map are set up, and before onResume
        // calls showWifiDetails.
        loadWifi();

        connectButton.setOnClickListener(connectClickListener);
        // The map may arrive before or after onResume calls setWifi. WifiDetailMapFragment places
        // the marker from whichever of initMap and setWifi runs second, so either order works.
        mapFragment.getMapAsync(this);
        
        locationView.setOnClickListener(mapClickListener);
        nameView.setOnClickListener(mapClickListener);
        
        // Moves the detail panel from one full panel height below its place up to its place,
        // starting 500 ms after launch and lasting 300 ms with deceleration.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f)
        {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // apply the same transformation on map height as well
                mapFragment.getView().getLayoutParams().height = (int) 
                        (container.getMeasuredHeight() - detailContainer.getMeasuredHeight() * interpolatedTime);
            }
        };
        animation.setDuration(300);
        animation.setStartOffset(500);
        animation.setInterpolator(new DecelerateInterpolator());
        detailContainer.startAnimation(animation);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if(item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    } 

    /**
     * Reads the point from the Intent. When its SSID is non-empty, the point is swapped for the
     * matching list entry; an unknown point is instead marked not auto-connect with open security.
     * An auto-connect point without coordinates takes the service's current location.
     */
    private void loadWifi(){
        wifi = (WifiPoint) getIntent().getSerializableExtra("wifi");
        // The action bar title shows the BSSID, and showWifiDetails puts the same value in
        // nameView.
        getSupportActionBar().setTitle(wifi.getBssid());
        String ssid = wifi.getSsid();
        String bssid = wifi.getBssid();
        String connState = this.getIntent().getStringExtra("connection_state");

        // A point with a null or empty SSID keeps the Intent's values: no list lookup, no default
        // security and no borrowed location.
        if(ssid!=null && !ssid.isEmpty())
        {
            List<WifiPoint> allWifiList = WifiUtils.getAllWifiList();
            connectedWifi = WifiConnectService.getInstance().getConnectedWifi();
            
            if (wifi == null) {
                // first check if it is a connected wifi
                if (connState!= null && NetworkInfo.State.valueOf(connState) == NetworkInfo.State.CONNECTED) {
                    wifi = WifiConnectService.getInstance().getConnectedWifi();
                }
                else {
                    wifi = new WifiPoint(ssid);
                    wifi.setBssid(bssid);
                }
            }
            
            if (wifi != null) {            
                //check if we have wifi already in our list and get its parameters
                int index = allWifiList.indexOf(wifi);
                if(index>-1)
                {
                    wifi = allWifiList.get(index);
                }
                else
                {
                    // Giving unknown points SECURITY_NONE's name means the valueOf calls in the
                    // connect listener and in showWifiDetails resolve to the open type.
                    wifi.setAutoConnect(false);
                    wifi.setSecurity(SecurityType.SECURITY_NONE.name());
                }
                
                if (wifi != null && wifi.getLatitude() != null && wifi.getLongitude() != null) {
                    hasLocation = true;
                }
                else if (wifi.isAutoConnect())
                {
                    // An auto-connect point without coordinates takes the service's current
                    // location. hasLocation stays false here, and showWifiDetails sets it on resume
                    // once the coordinates exist.
                    Location l = WifiConnectService.getInstance().getLocation();
                    if (l != null)
                    {
                        wifi.setLongitude(l.getLongitude());
                        wifi.setLatitude(l.getLatitude());
                    } 
                }
            }
        }
    }
    
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. On first start that is after loadWifi, so the point and any
        // borrowed coordinates are final before hasLocation and the marker are set.
        showWifiDetails();
    }

    /**
     * Applies the Intent's connection_state to the point. It then sets, from that point, the
     * connect button, the block label and listener, the map marker, the name, the location line
     * and the security line.
     */
    private void showWifiDetails(){
        if(wifi!=null)
        {
            
            
            String connState = this.getIntent().getStringExtra("connection_state");
            
            if(wifi!=null && wifi.getLatitude()!=null && wifi.getLongitude()!=null)
            {
                hasLocation = true;
            }
            
            
            
            // An unknown state name throws IllegalArgumentException. The exception is ignored, and
            // the point keeps its previous state.
            if (connState != null && !connState.isEmpty()) {
                try {
                    wifi.setState(NetworkInfo.State.valueOf(connState));
                }
                catch(IllegalArgumentException ex)
                {
                    
                }
            }
            
            // show the connect button for auto-connect networks
            // or for networks other than the connected one
            
            boolean showConnect = wifi.isAutoConnect();
            // Example: a non-auto-connect point equal to the connected one hides the button, while
            // a different point or any auto-connect point shows it. With no connected point and
            // auto-connect off, the button stays hidden.
            if (!showConnect && connectedWifi != null)
            {
                showConnect = !connectedWifi.equals(wifi);
            }
            if (showConnect) {
                connectButton.setVisibility(View.VISIBLE);
                findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            else {
                connectButton.setVisibility(View.GONE);
                findViewById(R.id.divider).setVisibility(View.GONE);
            }
            
            // A saved point gets the unblock label, and a null or false value gets the block
            // label.
            if (wifi.getSaved() != null && wifi.getSaved())
                blockButton.setText(R.string.btn_title_unblock);
            else
                blockButton.setText(R.string.btn_title_block);
            
            // A null getSaved counts as false. Blocking also forgets configured networks matched
            // by the BSSID. save() runs after either branch.
            blockButton.setOnClickListener(new View.OnClickListener() {
                
                // The listener is replaced on each resume. It toggles the saved flag on the shared
                // wifi object, and the next resume reads the new value.
                public void onClick(View v) {
                    if (wifi.getSaved() != null && wifi.getSaved()) {
                        wifi.setSaved(false);
                        blockButton.setText(R.string.btn_title_block);
                    }
                    else {
                        wifi.setSaved(true);
                        blockButton.setText(R.string.btn_title_unblock);
                        // forget so that we don't use to connect automatically
                        WifiUtils.forgetNetworksBySsid(WifiDetailActivity.this, wifi.getBssid());
                    }
                    // perform updation
                    wifi.save();
                }
            });
            
            // Without coordinates the fragment never receives the point, so it shows no marker and
            // no camera move.
            if (hasLocation) {
                mapFragment.setWifi(wifi);
            }
            
            nameView.setText(wifi.getBssid());
            
            // A point that is neither connected nor auto-connect shows the first non-empty value
            // among display name, address, vendor and IP address, or lbl_unknown. A connected or
            // auto-connect point shows lbl_right_here.
            if ((wifi.getState() != NetworkInfo.State.CONNECTED) && !wifi.isAutoConnect()) {
                if (wifi.getDisplayName() != null && !wifi.getDisplayName().isEmpty()) {
                    locationView.setText(wifi.getDisplayName());
                }
                else if (wifi.getAddress() != null && !wifi.getAddress().isEmpty()) {
                    locationView.setText(wifi.getAddress());
                } 
                else if (wifi.getVendor() != null && !wifi.getVendor().isEmpty()) {
                    locationView.setText(wifi.getVendor());
                }
                else if (wifi.getIpAddress() != null && !wifi.getIpAddress().isEmpty()) {
                    locationView.setText(wifi.getIpAddress());
                }
                else {
                    locationView.setText(R.string.lbl_unknown);
                }
            } else {
                locationView.setText(R.string.lbl_right_here);
            }
            
            // Open networks show the unlocked icon. Others show the locked icon with either the
            // capabilities string after a bold lbl_password prefix, or lbl_protected when that
            // string is null or empty.
            if (SecurityType.valueOf(wifi.getSecurity()) == SecurityType.SECURITY_NONE) {
                securityView.setText(R.string.security_type_none);
                securityView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_unlocked), null,null); 
            } else {
                securityView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_locked), null,null);
                
                if (wifi.getCapabilities() != null && !wifi.getCapabilities().isEmpty()) {
                    String prefix = getString(R.string.lbl_password);
                    SpannableString password = new SpannableString(prefix + ": " + wifi.getCapabilities());
                    // Only the prefix is bold, because the span runs from 0 to prefix.length().
                    // For an 8-character prefix, characters 0 to 7 are bold and the ": " and the
                    // value stay normal.
                    password.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    securityView.setText(password);
                }
                else {
                securityView.setText(R.string.lbl_protected);
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The fragment fetches its own map in initMap, so this callback only signals that a map is
        // available.
        if (map != null)
            mapFragment.initMap();
    }
}
