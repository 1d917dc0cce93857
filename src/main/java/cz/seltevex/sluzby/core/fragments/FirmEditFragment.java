/*
 * Shows a firm's editing menu, fetched from a secured address, and opens the matching screen for
 * each tapped item. newInstance stores the menu address and firm name as arguments. onCreate reads
 * the name, and onActivityCreated reads the address and calls loadData, whose callback filters the
 * language menus and installs a FirmEditAdapter. onListItemClick then dispatches on the item's
 * type, and for API items on its action type, to form, rich-text and image editors, firm detail,
 * commissions or a web page.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.JobActivity;
import cz.seltevex.sluzby.core.activities.SearchResultWebViewActivity;
import cz.seltevex.sluzby.core.adapter.FirmEditAdapter;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.form.ImageSetActivity;
import cz.seltevex.sluzby.core.form.Menu;
import cz.seltevex.sluzby.core.form.WysiwygActivity;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.ArrayList;
import java.util.List;

public class FirmEditFragment extends ListFragment {

    private String languageUrl;
    private String firmName;

    private View loadingView;

    private Menu menu;

    /**
     * These two argument keys must match the ones read in onCreate and onActivityCreated.
     */
    public static FirmEditFragment newInstance(String url, String firmName) {
        FirmEditFragment fragment = new FirmEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FIMR_LANGUAGE_URL_EXTRA", url);
        bundle.putString("FIRM_NAME_EXTRA", firmName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            firmName = getArguments().getString("FIRM_NAME_EXTRA");
        }

        // Keeps this instance, and so the loaded menu, across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_firm_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.loadingView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            languageUrl = getArguments().getString("FIMR_LANGUAGE_URL_EXTRA");
        }

        // Only a first load shows the loading view. A retained menu stays visible while loadData
        // fetches it again.
        if (menu == null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        loadData();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions whose adapter item is null are ignored.
        Menu.MenuItem menuItem = (Menu.MenuItem) getListAdapter().getItem(position);
        if (menuItem == null) {
            return;
        }

        Menu.ItemType type = menuItem.getItemType();
        // Form, Wysiwyg and Image_List items all start their editor for a result under request
        // code 185. The form editor is also passed MUST_BE_SECURED set to true.
        if (type == Menu.ItemType.Form) {
            Intent intent = new Intent(getActivity(), FormActivity.class);
            intent.putExtra("FORM_DEFINION_URL_EXTRA", menuItem.formUrl);
            intent.putExtra("FORM_TITLE_EXTRA", menuItem.title);
            intent.putExtra("MUST_BE_SECURED", true);
            startActivityForResult(intent, 185);

        } else if (type == Menu.ItemType.Wysiwyg) {
            Intent intent = new Intent(getActivity(), WysiwygActivity.class);
            intent.putExtra("WYSIWYG_URL_EXTRA", menuItem.wysiwygUrl);
            intent.putExtra("SUBMIT_URL_EXTRA", menuItem.submitUrl);
            intent.putExtra("FORM_TITLE_EXTRA", menuItem.title);
            startActivityForResult(intent, 185);

        } else if (type == Menu.ItemType.Image_List) {
            Intent intent = new Intent(getActivity(), ImageSetActivity.class);
            intent.putExtra("URL_EXTRA_KEY", menuItem.listUrl);
            startActivityForResult(intent, 185);

        } else if (type == Menu.ItemType.Api) {

            // API items open a screen only for Show_Firm, opened as owner, or for
            // List_Commissions; any other action type does nothing.
            if (menuItem.getActionType() == Menu.ActionType.Show_Firm) {
                Intent intent = new Intent(getActivity(), FirmDetailActivity.class);
                intent.putExtra("ARG_RESULT", new SearchResult(menuItem.url));
                intent.putExtra("ARG_IS_OWNER", true);
                startActivity(intent);
            } else if (menuItem.getActionType() == Menu.ActionType.List_Commissions) {
                Intent intent = new Intent(getActivity(), JobActivity.class);
                intent.putExtra("COMMISSION_URL", menuItem.url);
                startActivity(intent);
            }

        } else if (type == Menu.ItemType.Url) {
            Intent intent = new Intent(getActivity(), SearchResultWebViewActivity.class);
            intent.putExtra("WEB_URL_EXTRA", menuItem.url);
            // The firm name, not the item title, becomes the title of the web page.
            intent.putExtra("WEB_TITLE_EXTRA", firmName);
            startActivity(intent);
        }
    }

    private void loadData() {
        // The menu is fetched from the address given at creation and parsed as Menu; the callback
        // runs the filtering and adapter setup below.
        new SluzbyRestClient().getSecuredAsync(languageUrl, new RestCallback<Menu>() {
            @Override
            public void onCompleted(RestResponse<Menu> response) {
                if (response.isValid()) {
                    menu = response.getResult();

                    // Leave out wysiwyg and image list items from the language menus
                    for (Menu.LangMenu langMenu : menu.langMenus) {
                        List<Menu.MenuItem> newItems = new ArrayList<Menu.MenuItem>();

                        for (Menu.MenuItem item : langMenu.items) {
                            // Only items inside language menus are filtered, and menu.menuItems
                            // reaches the adapter unfiltered. For example, a language menu with
                            // form, wysiwyg and url items keeps only the form and url items.
                            if (!item.type.equals("wysiwyg") && !item.type.equals("image_list")) {
                                newItems.add(item);
                            }
                        }

                        langMenu.items = newItems;
                    }

                    // A new adapter is set on every successful load and replaces the previous one.
                    FirmEditAdapter adapter = new FirmEditAdapter(getActivity(), menu.menuItems, menu.langMenus);
                    setListAdapter(adapter);
                } else {
                    // On an invalid response the list is left as it was, and the error is shown
                    // through ErrorHandler.
                    ErrorHandler.displayError(
                            FirmEditFragment.this.getView(),
                            response.getStatusCode(),
                            response.getException(),
                            FirmEditFragment.this.getActivity()
                    );
                }

                // Hidden on both outcomes so the loading view never outlasts the request.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onStarting() {
            }
        }, Menu.class, null);
    }
}
