/*
 * Places the search results from the SearchResultClient singleton on a Google map as markers, lets
 * the user request another page from a bottom bar, and opens the browser activity when a marker's
 * info window is tapped. onCreate reads the shared list and total count and registers a local
 * broadcast receiver. setUpMap rebuilds all markers whenever the map is ready in onStart and after
 * each broadcast, recording in mDataMap which position in mData each marker came from. When the
 * arguments carry ARG_SELECTED, the marker at that position is opened and zoomed to. The camera is
 * fitted to all markers on the first onStart and again after every broadcast.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultBrowserActivity;
import cz.seltevex.sluzby.core.adapter.MapInfoWidowAdapter;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultMapFragment extends SupportMapFragment {
    private static final int NO_DATA = -1;

    /**
     * Marker to its position in mData; filled in setUpMap and read by the info window click
     * listener.
     */
    private HashMap<Marker, Integer> mDataMap = new HashMap<Marker, Integer>();
    private ArrayList<SearchResult> mData;
    /**
     * Read once in onCreate and shown as the second number of the count text.
     */
    private Integer itemsCount;
    /**
     * Markers split by isRecommended; zoomToAllMarkers includes every one of these lists in the
     * camera bounds.
     */
    private List<Marker> listRecommended = new ArrayList<Marker>();
    private List<Marker> listActual = new ArrayList<Marker>();
    private List<Marker> listOthers = new ArrayList<Marker>();
    private Button loadMoreButton;
    private SearchResultReciever searchResultReciever;

    private LinearLayout mapBottomBar;

    /**
     * This index is compared with the result's position in setUpMap. The matching marker becomes
     * selMarker.
     */
    private int selected = NO_DATA;

    public static final String ARG_DATA = "data";
    public static final String ARG_SELECTED = "selected";

    Marker selMarker = null;

    private TextView searchResultCountTextView;

    /**
     * onCreate calls getArguments().containsKey without a null check, so the fragment must be
     * created with arguments, as this factory does.
     */
    public static SearchResultMapFragment  newInstance(ArrayList<SearchResult> data) {
        SearchResultMapFragment fragment = new SearchResultMapFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_DATA, data);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemsCount = SearchResultClient.getInstance().itemsTotalCount;
        mData = SearchResultClient.getInstance().searchResults;

        // The receiver lives from onCreate to onDestroy, beyond any single view, which is why
        // onReceive checks getActivity before touching views.
        searchResultReciever = new SearchResultReciever();
        IntentFilter intentFilter =
                new IntentFilter("cz.seltevex.sluzby.core.SEARCH_RESULT_BROADCAST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchResultReciever, intentFilter);

        if (getArguments().containsKey(ARG_SELECTED)) {
            selected = getArguments().getInt(ARG_SELECTED, NO_DATA);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_search_result_map, container, false);
        FrameLayout layMapRoot = (FrameLayout) view.findViewById(R.id.layMapRoot);
        // The map view built by the parent is placed inside this fragment's own layout, alongside
        // the bottom bar and count text.
        layMapRoot.addView(super.onCreateView(inflater, view, savedInstanceState));
        mapBottomBar = (LinearLayout) view.findViewById(R.id.mapBottomBar);

        // Acts only if setUpMap has already chosen selMarker when the map becomes ready.
        getMapAsync(googleMap -> {
            if (selMarker != null) {
                selMarker.showInfoWindow();
                // Centres on the marker at zoom 10 at once, then animates a zoom-in followed by a
                // two-second zoom back to 10.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selMarker.getPosition(), 10));
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
            }

        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadMoreButton = (Button) view.findViewById(R.id.loadMoreButton);
        searchResultCountTextView = (TextView) view.findViewById(R.id.searchResultCountTextView);

        loadMoreButton.setText(R.string.load_more);
        // Shows loaded against total, e.g. 20 of 57 with the count values at hand.
        searchResultCountTextView.setText(getString(R.string.sr_map_count_info, mData.size(), itemsCount));

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onReceive enables it again, so one click sends one request.
                loadMoreButton.setEnabled(false);
                SearchResultClient.getInstance().getMoreSearchResults(getActivity());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchResultReciever);
    }

    /**
     * After the first fit a later onStart keeps the user's camera; broadcasts refit regardless of
     * this flag.
     */
    boolean wasZoomed = false;

    @Override
    public void onStart() {
        super.onStart();

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                setUpMap(googleMap);
                if(!wasZoomed) {
                    zoomToAllMarkers(googleMap);
                    wasZoomed = true;
                }
            }
        });
        // The count text is refreshed on every start.
        searchResultCountTextView.setText(getString(R.string.sr_map_count_info, mData.size(), itemsCount));
    }

    private void setUpMap(GoogleMap googleMap) {
        // Once the client reports no more results, the bottom bar is hidden; nothing here shows it
        // again.
        if(!SearchResultClient.getInstance().canGetMoreResults) {
            mapBottomBar.setVisibility(View.GONE);
        }
        // Markers of an earlier call are dropped, so each result has one marker.
        googleMap.clear();
        mDataMap.clear();
        listRecommended.clear();
        listOthers.clear();
        // Starts at -1 so the first increment gives position 0, keeping i equal to the index even
        // when results are skipped.
        int i = -1;
        for (SearchResult searchResult: mData) {
            // i is the result's position in mData. A result without a position gets no marker.
            i++;
            if (searchResult.getGpsPos() == null) {
                continue;
            }
            int img = searchResult.getMapIconResourceId();
            // a failing result is skipped and the remaining ones are still added
            try {
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(searchResult.getGpsPos())
                        .title(searchResult.name)
                        .snippet(searchResult.simpleAddress)
                        .icon(BitmapDescriptorFactory.fromResource(img)));

                if (searchResult.isRecommended) {
                    listRecommended.add(marker);
                } else {
                    listOthers.add(marker);
                }

                if (i == selected) {
                    // aktualni pozice
                    Log.d("sel marker", ""+i);
                    selMarker = marker;
                }

                // Only markers added without an exception enter the map, so a click always finds
                // its position here.
                mDataMap.put(marker, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The info window look and click handling are set again on every rebuild.
        googleMap.setInfoWindowAdapter(new MapInfoWidowAdapter(getActivity()));

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // pos is the result's position in mData, stored in setUpMap.
                int pos = mDataMap.get(marker);

                Intent intent = new Intent(getActivity(), SearchResultBrowserActivity.class);
                intent.putExtra("data", mData);
                intent.putExtra("pos", pos);
                startActivity(intent);
            }
        });
    }

    private void zoomToAllMarkers(GoogleMap googleMap) {
        // Returns early with no markers, since LatLngBounds.Builder.build throws when nothing has
        // been included.
        if (listActual.isEmpty() && listOthers.isEmpty() && listRecommended.isEmpty()) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Marker marker : listActual) {
            builder.include(marker.getPosition());
        }

        for (Marker marker : listOthers) {
            builder.include(marker.getPosition());
        }

        for (Marker marker : listRecommended) {
            builder.include(marker.getPosition());
        }

        LatLngBounds bounds = builder.build();
        // Pixels left between the outermost markers and the map edge.
        int padding = 46;

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        if (googleMap != null) {
            // With a single result the camera centres on it at zoom 15 instead of fitting bounds
            // around one point.
            if(mData.size() > 1) {
                googleMap.moveCamera(cu);
            }  else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mData.get(0).getGpsPos(), 15));
            }
        }
    }

    private class SearchResultReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast brings a longer list: markers are rebuilt, the camera is refitted and
            // the count text updated.
            mData = SearchResultClient.getInstance().searchResults;
            // getActivity is null once the fragment is detached, and then no view is touched.
            if(getActivity() != null) {
                getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        setUpMap(googleMap);
                        zoomToAllMarkers(googleMap);
                    }
                });
                searchResultCountTextView.setText(getString(R.string.sr_map_count_info, mData.size(), itemsCount));
                // Re-enables the button that the click listener disabled.
                loadMoreButton.setEnabled(true);
            }
        }
    }
}
