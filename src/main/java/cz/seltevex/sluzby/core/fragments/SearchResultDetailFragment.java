package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.AddDetailInfoActivity;
import cz.seltevex.sluzby.core.activities.AresDetailActivity;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.RatingDetailActivity;
import cz.seltevex.sluzby.core.activities.RatingNewActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.SearchResultDetail;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.utils.StarRatingIndicator;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

/**
 * A firm's detail. A result without detail data (a search result, a favourite with only an id, or
 * a firm menu entry with only a URL) is completed from its detail URL first. From here open the
 * ratings, a new rating, the business-register data and the owner's unlock by password.
 */
public class SearchResultDetailFragment extends Fragment {

    private static final int ADD_DETAIL_INFO_REQUEST_CODE = 1;

    private SearchResult result;
    private boolean isOwner;

    private View rootView;
    private ProgressBar progressBar;

    public static SearchResultDetailFragment newInstance(SearchResult result, boolean isFromFavorite, boolean isOwner) {
        SearchResultDetailFragment fragment = new SearchResultDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(FirmDetailActivity.ARG_RESULT, result);
        args.putBoolean(FirmDetailActivity.ARG_IS_FROM_FAVORITE, isFromFavorite);
        args.putBoolean(FirmDetailActivity.ARG_IS_OWNER, isOwner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = (SearchResult) getArguments().getSerializable(FirmDetailActivity.ARG_RESULT);
        isOwner = getArguments().getBoolean(FirmDetailActivity.ARG_IS_OWNER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result_detail, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        rootView.findViewById(R.id.ratingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RatingDetailActivity.class);
                intent.putExtra(RatingDetailActivity.ID_EXTRA, result.sluzbyId);
                intent.putExtra(RatingDetailActivity.DATA_EXTRA, result.ratings);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.newRatingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RatingNewActivity.class);
                intent.putExtra(RatingNewActivity.ID_EXTRA, result.sluzbyId);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.aresButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AresDetailActivity.class);
                intent.putExtra(AresDetailActivity.ID_EXTRA, result.aresId);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.addDetailInfoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddDetailInfoActivity.class);
                intent.putExtra(AddDetailInfoActivity.SLUZBY_ID_EXTRA, result.sluzbyId);
                startActivityForResult(intent, ADD_DETAIL_INFO_REQUEST_CODE);
            }
        });

        showData();
        if (!result.hasDetailData) {
            loadDetail();
        }
        return rootView;
    }

    /**
     * GET of the detail URL; a favourite knows only its id, so its URL is built from that.
     * Logged in, the call is secured so the firm's favourite and owner flags are the user's.
     */
    private void loadDetail() {
        String url = result.detailUrl != null ? result.detailUrl : SluzbyRestClient.getApiUrl() + "firms/" + result.sluzbyId;
        RestCallback<SearchResultDetail> callback = new RestCallback<SearchResultDetail>() {
            @Override
            public void onStarting() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(RestResponse<SearchResultDetail> response) {
                // The page may have been dropped by the pager while the request ran.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (response.isValid()) {
                    result.fillDetailData(response.getResult());
                    showData();
                } else {
                    ErrorHandler.displayError(rootView, response.getStatusCode(), response.getException(), getActivity());
                }
            }
        };
        if (AccountManager.isAnyUserLogedIn()) {
            new SluzbyRestClient().getSecuredAsync(url, callback, SearchResultDetail.class, null);
        } else {
            new SluzbyRestClient().getAsync(url, callback, SearchResultDetail.class);
        }
    }

    private void showData() {
        setText(R.id.nameTextView, result.name);
        setText(R.id.categoriesTextView, result.categoryNames == null ? null : TextUtils.join(", ", result.categoryNames));
        setText(R.id.addressTextView, result.getAddress());
        setText(R.id.phoneTextView, result.phone);
        setText(R.id.phone2TextView, result.phone2);
        setText(R.id.emailTextView, result.email);
        setText(R.id.webTextView, result.web);
        setText(R.id.idNumberTextView, TextUtils.isEmpty(result.aresId) ? null : getString(R.string.firm_detail_id_number, result.aresId));
        setText(R.id.descriptionTextView, result.description);

        ((StarRatingIndicator) rootView.findViewById(R.id.ratingIndicator)).setRating(result.ratingPercentage);
        setText(R.id.ratingTextView, getString(R.string.firm_detail_rating_info, result.ratingPercentage, result.ratingsCount));
        ((TextView) rootView.findViewById(R.id.ratingsButton)).setText(getString(R.string.firm_detail_ratings, result.ratingsCount));

        // The ratings and the rating form need the firm's id, the register data its id number.
        boolean hasId = result.sluzbyId != 0;
        rootView.findViewById(R.id.ratingsButton).setVisibility(hasId && result.ratings != null ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.newRatingButton).setVisibility(hasId ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.aresButton).setVisibility(TextUtils.isEmpty(result.aresId) ? View.GONE : View.VISIBLE);
        // The owner edits the firm from its menu, so the unlock by password is for others.
        rootView.findViewById(R.id.addDetailInfoButton).setVisibility(hasId && !isOwner ? View.VISIBLE : View.GONE);
    }

    private void setText(int id, String text) {
        TextView textView = (TextView) rootView.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unlocked firm's edit form.
        if (requestCode == ADD_DETAIL_INFO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Intent form = new Intent(getActivity(), FormActivity.class);
            form.putExtra("FORM_DEFINION_URL_EXTRA", data.getStringExtra(AddDetailInfoActivity.EDIT_URL_EXTRA));
            startActivity(form);
        }
    }
}
