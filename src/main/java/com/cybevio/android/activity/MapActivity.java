/*
 * Shows a venue on a map fragment under a title bar. Callers build the launch intent with either a
 * title and uri or an ObjectType serialized to JSON under "objectid". init calls getExtras before
 * setUpVariables, so mTitle and mObject are already read when the title is set. When the map is
 * ready, onMapReady places a marker at the object's parsed coordinates and zooms there.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.utils.AppUtils;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    private static final String URI = "uri";
    private static final String TITLE = "TITLE";
    private GoogleMap mMap;
    String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_map);
    }

    /**
     * The order matters: getExtras must fill mTitle and mObject before setUpVariables reads them.
     */
    private void init(int resId) {
        setContentView(resId);
        getExtras();
        initializeComponents();
        setUpComponents();
        setUpVariables();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    void initializeComponents() {

    }

    void setUpComponents() {

    }

    void setUpVariables() {
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // A title extra takes precedence; otherwise the deserialized object's name is shown.
        if(mTitle != null){
            tvTitle.setText("" + mTitle);
        }else {
            tvTitle.setText(mObject.getName());
        }

        findViewById(R.id.iv_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static Intent createIntent(Activity activity,String title,String uri){
        Intent intent =new Intent(activity, MapActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URI, uri);
        return intent;
    }

    /**
     * The object travels as a JSON string under "objectid", and getExtras parses it back with
     * Gson.
     */
    public static Intent createIntent(Activity activity,ObjectType object){
        Intent intent =new Intent(activity, MapActivity.class);
        intent.putExtra("objectid", AppUtils.convertToJson(object));
        return intent;
    }

    ObjectType mObject;

    void getExtras() {
        String data = getIntent().getStringExtra("objectid");
        // Gson returns null for a null string, so an intent without "objectid", such as one from
        // the title/uri factory, leaves mObject null.
        mObject = new Gson().fromJson(data, ObjectType.class);
        mTitle =getIntent().getStringExtra(TITLE);
    }

    public void onClick(View v) {

    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker at the venue location and moves the camera there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map reference is fetched from the fragment by id.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Without an object there is nothing to mark, so the map stays at its default view.
        if (mObject == null) {
            return;
        }
        // Add a marker at the venue and move the camera
        LatLng venue = new LatLng(Double.parseDouble(mObject.getVenueinfo().getLat()), Double.parseDouble(mObject.getVenueinfo().getLng()));
        mMap.addMarker(new MarkerOptions().position(venue).title(mObject.getAddr()));
        // Centers the camera on the venue at zoom level 13.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(venue,13));
    }
}
