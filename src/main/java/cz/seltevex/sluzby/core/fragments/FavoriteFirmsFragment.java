/*
 * Shows the signed-in user's favourite firms and lets the user open or remove one.
 * onActivityCreated calls initData, which shows a sign-in prompt, a no-connection prompt or the
 * list. Both prompt buttons lead back into initData, the sign-in one through onActivityResult.
 * Because the instance is retained, data survives activity recreation: while it is null a fresh
 * load runs through loadFavoriteFirms, and otherwise the kept list is bound to a new adapter.
 * Removals go through onRemoveClick, which changes the same data list the adapter shows and allows
 * only one delete request at a time.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.adapter.FavoriteFirmsAdapter;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.SimpleFirm;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.utils.Network;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFirmsFragment extends ListFragment implements FavoriteFirmsAdapter.FavoriteFirmsListener{

    /**
     * Request code that onActivityResult matches to recognise the return from LoginActivity.
     */
    private int LOGIN_REQUEST_CODE = 1;

    private View loadingView;
    private FrameLayout infoFrameLayout;
    private TextView infoTextView;
    private Button infoButton;

    /**
     * Backing list shared with the adapter. It stays null until initData first starts a load, and
     * its elements are changed in place so the adapter sees them after notifyDataSetChanged.
     */
    private List<SimpleFirm> data;
    private FavoriteFirmsAdapter favoriteFirmsAdapter;

    public static FavoriteFirmsFragment newInstance() {
        return new FavoriteFirmsFragment();
    }

    public FavoriteFirmsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.favorite_firms);

        // Keeps this instance, and with it data and favoriteFirmsAdapter, across activity
        // recreation; initData relies on this to skip refetching.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_firms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.loadingView);
        infoFrameLayout = (FrameLayout) view.findViewById(R.id.infoFrameLayout);
        infoTextView = (TextView) view.findViewById(R.id.infoTextView);
        infoButton = (Button) view.findViewById(R.id.infoButton);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // Sign-in is checked before connectivity, so a signed-out user without network sees the
        // sign-in prompt rather than the connection one.
        if (!AccountManager.isAnyUserLogedIn() || !Network.isNetworkAvailable(getActivity())) {
            if (!AccountManager.isAnyUserLogedIn()) {
                showAskLoginQuestion();
            } else {
                showNoInternetConnection();
            }
        } else {
            // First load: show the loading view, attach an empty list and adapter, then fill the
            // list when the request completes.
            if (data == null) {

                initView();

                data = new ArrayList<SimpleFirm>();
                favoriteFirmsAdapter = new FavoriteFirmsAdapter(getActivity().getApplicationContext(), data, this);
                getListView().setAdapter(favoriteFirmsAdapter);

                loadFavoriteFirms(new SluzbyRestClientAsynch());
            } else {
                // Recreated view with retained data: no request is made. The views are set
                // directly and the kept list is bound to an adapter built for the current
                // activity.
                loadingView.setVisibility(View.GONE);
                infoFrameLayout.setVisibility(View.GONE);
                getListView().setVisibility(View.VISIBLE);

                favoriteFirmsAdapter = new FavoriteFirmsAdapter(getActivity(), data, this);
                setListAdapter(favoriteFirmsAdapter);
                ((FavoriteFirmsAdapter) getListView().getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The click position indexes data directly, which matches the rows because the adapter
        // shares this list.
        SimpleFirm simpleFirm = data.get(position);
        SearchResult searchResult = new SearchResult();
        searchResult.sluzbyId = simpleFirm.id;
        searchResult.name = simpleFirm.name;
        // Only the id and name are known here, so the detail screen is told that basic data is
        // missing and that it was opened from favourites.
        searchResult.hasBasicData = false;

        Intent intent = new Intent(getActivity(), FirmDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_RESULT", searchResult);
        bundle.putBoolean("ARG_IS_FROM_FAVORITE", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initView() {
        infoFrameLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showAskLoginQuestion() {
        infoFrameLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        infoTextView.setText(getString(R.string.text_must_be_sing_in));
        infoButton.setText(R.string.button_login);
        // The login screen is started for a result so that onActivityResult can reload the list
        // once sign-in succeeds.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG, true);
                startActivityForResult(intent, LOGIN_REQUEST_CODE);
            }
        });
    }

    private void showNoInternetConnection() {
        infoFrameLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        infoTextView.setText(getString(R.string.no_internet_connection));
        infoButton.setText(R.string.refresh);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the whole check, so a user who signed out in the meantime gets the
                // sign-in prompt instead.
                initData();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (LOGIN_REQUEST_CODE == requestCode) {
            // A cancelled or failed sign-in leaves the prompt on screen unchanged.
            if (resultCode == Activity.RESULT_OK) {
                initData();
            }
        }
    }

    private void loadFavoriteFirms(SluzbyRestClientAsynch restClient) {
        restClient.getFavoriteFirms(new RestCallback<SimpleFirm.FirmList>() {

            @Override
            public void onCompleted(RestResponse<SimpleFirm.FirmList> response) {
                // An empty favourites list is treated like a failed response and reported through
                // ErrorHandler. The || keeps getResult from being read when the response is
                // invalid.
                if (!response.isValid() || (response.getResult().firms.size() <= 0)) {
                    ErrorHandler.displayError(
                            FavoriteFirmsFragment.this.getView(),
                            response.getStatusCode(),
                            response.getException(),
                            FavoriteFirmsFragment.this.getActivity()
                    );
                } else {
                    // Replaces the contents rather than the list object, because the adapter holds
                    // a reference to this same list.
                    data.clear();
                    data.addAll(response.getResult().firms);
                    favoriteFirmsAdapter.notifyDataSetChanged();
                }
                // Runs on both outcomes, so the loading view never stays visible after the request
                // ends.
                loadingView.setVisibility(View.GONE);
                infoFrameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStarting() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Guards against overlapping deletes. It is cleared when a request starts and set again only
     * in that request's callback, so taps on any row are ignored in between.
     */
    private boolean canRemove = true;
    @Override
    public void onRemoveClick(View view) {
        if (!canRemove){
            return;
        }
        canRemove = false;

        // The clicked view's parent must be a LinearLayout that holds both the progress bar and
        // the remove button of the same row. The two are swapped while the request runs.
        ProgressBar progressBar = (ProgressBar) ((LinearLayout)view.getParent()).findViewById(R.id.progressBar);
        final ImageButton imageButton = (ImageButton) ((LinearLayout)view.getParent()).findViewById(R.id.removeButton);
        imageButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The row position is read from the view's tag, so the adapter must store an Integer
        // there. The position is captured so the callback removes the same index.
        final int position = (int) view.getTag();

        new SluzbyRestClientAsynch().deleteFavoriteFirm(data.get(position).id, new RestCallback<Void>() {
            @Override
            public void onCompleted(RestResponse<Void> response) {
                // Success is judged only by the absence of an exception; the row is then removed
                // from data and the list is refreshed.
                if (response.getException() == null){
                    data.remove(position);
                    favoriteFirmsAdapter.notifyDataSetChanged();
                } else {
                    // On failure the exception message is shown in a dialog and data is left
                    // untouched.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.error))
                            .setMessage(response.getException().getMessage())
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                // Restores the row's button and allows deletes again whatever the outcome.
                imageButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                canRemove = true;
            }

            @Override
            public void onStarting() {
            }
        });
    }
}
