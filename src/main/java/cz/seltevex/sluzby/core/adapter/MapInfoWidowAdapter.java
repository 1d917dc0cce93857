/*
 * Supplies the content of Google Maps marker info windows, filled with the marker's title and
 * snippet. Because getInfoWindow returns null, the map keeps its default window frame and calls
 * getInfoContents for the inside.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import cz.seltevex.sluzby.core.R;

public class MapInfoWidowAdapter implements GoogleMap.InfoWindowAdapter {

    protected LayoutInflater mInflater;

    public MapInfoWidowAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the default frame and makes the map ask getInfoContents for the content.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A fresh view is inflated on each call without a parent, because the map renders the
        // returned view itself.
        View view = mInflater.inflate(R.layout.item_map_infowindow, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.tvName);
        TextView addressTextView = (TextView) view.findViewById(R.id.tvAddress);

        nameTextView.setText(marker.getTitle());
        addressTextView.setText(marker.getSnippet());

        return view;
    }
}
