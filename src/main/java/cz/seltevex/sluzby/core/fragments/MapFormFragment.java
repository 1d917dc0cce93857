/*
 * Map screen for choosing a position: the centre of the map is the chosen point, with no marker.
 * onCreateView places the map view of SupportMapFragment inside a layout with a coordinates label
 * and reads the starting point from the activity's Intent under GPS_POSITION_TAG, with a fixed
 * default. When the map is ready it centres and zooms there, builds the done and cancel action
 * bar, and updates the label whenever the camera moves. Done reads the camera target in save and
 * returns it as the result; cancel returns RESULT_CANCELED.
 */
package cz.seltevex.sluzby.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.LatLngSerializable;

public class MapFormFragment extends SupportMapFragment {

    public static final String GPS_POSITION_TAG = "GPS_POSITION_TAG";
    /**
     * Starting position; after onCreateView it is never null.
     */
    private LatLngSerializable latLngSerializable;
    private TextView coordinatesTextView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_form_map, container, false);
        // The superclass creates the actual map view, which is then added into layMapRoot of this
        // fragment's own layout.
        final View mapView = super.onCreateView(inflater, view, savedInstanceState);
        coordinatesTextView = (TextView) view.findViewById(R.id.coordinatesTextView);

        final FrameLayout layMapRoot = (FrameLayout) view.findViewById(R.id.layMapRoot);
        layMapRoot.addView(mapView);

        // The position comes from the host activity's Intent, not from fragment arguments.
        latLngSerializable = (LatLngSerializable) getActivity().getIntent().getSerializableExtra(GPS_POSITION_TAG);
        if (null == latLngSerializable) {
            latLngSerializable = new LatLngSerializable(50.0816841, 14.4268399);
        }

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // setMyLocationEnabled throws SecurityException unless location permission has
                // been granted, so the own position is shown only with it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

                // The action bar is set up only once the map is ready, so Done cannot be pressed
                // before a map exists.
                initActionBar();

                // Centring and zooming are two separate camera moves; zoomTo keeps the centre set
                // just before.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latLngSerializable.latitude, latLngSerializable.longitude)));
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(15f));

                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(final CameraPosition position) {
                        // Shows the centre with four decimals separated by a semicolon, e.g.
                        // 12.345678 becomes 12.3457. String.format without a Locale uses the
                        // device's default, so the decimal mark follows it.
                        coordinatesTextView.setText(String.format("%.4f; %.4f", position.target.latitude, position.target.longitude));
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initActionBar() {
        // Inflating through the action bar's themed context gives the custom view the action bar's
        // styling.
        final LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                save();
            }
        });
        // cancel
        customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        final ActionBar actionBar = getSupportActionBar();
        // The mask lets this call show the custom view and hide the home icon and the title in one
        // step.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // hide home button left to title
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Gets the map again through getMapAsync and returns its camera target as the result, written
     * into the activity's own Intent.
     */
    private void save() {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                final Intent intent = getActivity().getIntent();
                final Bundle bundle = new Bundle();
                // The camera target converted into a LatLngSerializable so it can travel as a
                // Serializable extra.
                bundle.putSerializable(GPS_POSITION_TAG, new LatLngSerializable(googleMap.getCameraPosition().target));
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    private ActionBar getSupportActionBar() {
        // The cast requires the host to be an AppCompatActivity.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
