/*
 * Lists ratings passed in as arguments, with a footer button that opens the rating form of the
 * firm given by id. newInstance stores the data and the id, onCreate reads them back, onCreateView
 * builds the list with its footer, and onActivityCreated sets the adapter when there is data.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.adapter.RatingListAdapter;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.io.Serializable;

public class RatingDetailFragment extends ListFragment {

    protected static final String ARG_ID = "id";
    protected static final String ARG_DATA = "data";

    private Button mBtnNewRating;
    private View mRootView;
    /**
     * Filled from ARG_DATA; the cast in onCreate needs the passed Serializable to be an Object
     * array, or a ClassCastException is thrown.
     */
    private Object[] ratings;
    private RatingListAdapter mAdapter;
    private int id;

    public static RatingDetailFragment newInstance(final int id, final Serializable data) {
        final RatingDetailFragment fragment = new RatingDetailFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ratings = (Object[]) getArguments().getSerializable(ARG_DATA);
        id = getArguments().getInt(ARG_ID);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_rating_detail, null);
        final View footerLayout = inflater.inflate(R.layout.footer_rating_detail, null);
        final ListView listView = (ListView) mRootView.findViewById(android.R.id.list);
        // The footer is added here, before onActivityCreated sets the adapter; older Android
        // versions require addFooterView to come before setAdapter.
        listView.addFooterView(footerLayout);
        listView.setFooterDividersEnabled(false);
        mBtnNewRating = (Button) footerLayout.findViewById(R.id.btnSubmit);
        mBtnNewRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent form = new Intent(getActivity(), FormActivity.class);
                // For id 42 this gives the API base followed by "firms/42/ratings/form".
                final String url = String.format(SluzbyRestClient.getApiUrl() + "firms/%s/ratings/form", id);
                form.putExtra("FORM_DEFINION_URL_EXTRA", url);
                startActivity(form);
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without data no adapter is set.
        if (null != ratings) {
            mAdapter = new RatingListAdapter(getActivity(), ratings);
            setListAdapter(mAdapter);
        }

        setRetainInstance(true);
    }

    protected void initData() {

    }

}
