/*
 * Shows business register data for the id passed in the host activity's intent. The instance is
 * retained across configuration changes, so the request is made once and its response is kept;
 * each new view is redrawn from that response. The data is a list of groups, each drawn as a block
 * of items, where an item is a plain value line, a name–value row, or an empty placeholder.
 * Progress, empty and data views are switched so that one state shows at a time.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.ares.AresData;
import cz.seltevex.sluzby.core.model.ares.Group;
import cz.seltevex.sluzby.core.model.ares.Item;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

/**
 * Fragment displays details of specified company from ares
 */
public class AresDetailFragment extends Fragment {

    /**
     * Plain constructor; the data to show comes from the activity's intent, not from arguments.
     */
    public final static AresDetailFragment getInstance() {
        return new AresDetailFragment();
    }

    private LinearLayout dataContainer;
    private String resultId;
    private SearchResult.Type searchType;
    private AresData aresData;
    /**
     * Kept so that a retained instance can redraw after its view is recreated; null while the
     * request is still pending.
     */
    private RestResponse<AresData> aresResponse;
    View emptyView;
    View dataView;
    View progressView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps resultId and aresResponse across configuration changes, and
        // onActivityCreated relies on that.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ares_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(android.R.id.empty);
        dataView = view.findViewById(R.id.data);
        progressView = view.findViewById(android.R.id.progress);
        // Container for the group blocks; a freshly inflated view starts it empty.
        dataContainer = (LinearLayout) view.findViewById(R.id.root);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Only a retained instance has asked before; a new one, also one restored after the
        // process was killed, has not.
        boolean asked = resultId != null;
        // Must run after the asked check: once resultId is set here, that check would treat every
        // instance as having asked.
        resultId = intent.getStringExtra("id");
        searchType = (SearchResult.Type) intent.getSerializableExtra("type");

        // An instance that has not asked fetches the data. A retained one rebuilds the view from
        // the retained response, or, while the request still runs, its callback fills the new view.
        if (!asked) {
            // no result, get results from interent
            SluzbyRestClientAsynch rest = new SluzbyRestClientAsynch();
            rest.getBusinessRegisterData(resultId, new RestCallback<AresData>() {
                @Override
                public void onStarting() {
                    starting();
                }

                @Override
                public void onCompleted(RestResponse<AresData> response) {
                    // Stored before drawing, so that a view recreated later can redraw from it.
                    aresResponse = response;
                    completed(response);
                }
            });
        } else if (aresResponse != null) {
            completed(aresResponse);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void generateView() {
        LayoutInflater linf = getActivity().getLayoutInflater();
        // One block per group, appended to dataContainer in list order.
        for (int i = 0; i < aresData.groups.size(); i++) {
            Group group = aresData.groups.get(i);
            dataContainer.addView(generateSection(linf, group));
        }
    }

    private View generateSection(LayoutInflater linf, Group group) {
        // Inflated without attaching, because the caller adds it. The block's text1 gets the group
        // title, and the items are appended below it.
        LinearLayout block = (LinearLayout) linf.inflate(R.layout.item_ares_block, dataContainer, false);
        TextView title = (TextView) block.findViewById(android.R.id.text1);
        title.setText(group.title);
        for (int i = 0; i < group.items.size(); i++) {
            Item item = group.items.get(i);
            block.addView(generateItem(item, linf, block));
        }
        return block;
    }

    private View generateItem(Item item, LayoutInflater linf, ViewGroup parent) {

        // The type match is case-sensitive. "value" gives a single text line padded 8 px above and
        // below; "name_value" gives a key and value row.
        if ("value".equals(item.type)) {
            TextView tv = new TextView(linf.getContext());
            tv.setText(item.value);
            tv.setTextColor(getResources().getColor(R.color.text_primary));
            tv.setPadding(0, 8, 0, 8);
            return tv;
        } else if ("name_value".equals(item.type)) {
            LinearLayout llKv = (LinearLayout)linf.inflate(R.layout.item_ares_kv, parent, false);
            TextView key = (TextView) llKv.findViewById(R.id.key);
            TextView value = (TextView) llKv.findViewById(R.id.value);
            key.setText(item.name);
            value.setText(item.value);
            return llKv;
        }

        // Any other type, including null, yields an empty View, so the block still gets one child
        // per item.
        return new View(parent.getContext());
    }

    private void starting() {
        emptyView.setVisibility(View.GONE);
        dataView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

    }

    private void completed(RestResponse<AresData> response) {
        progressView.setVisibility(View.GONE);
        // A null result shows the empty view; a non-null one is kept in aresData and drawn.
        if (response.getResult() != null) {
            this.aresData = response.getResult();
            emptyView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
            try {
                // An exception while drawing is printed and dropped, and any blocks added before
                // it stay on screen.
                generateView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        }
    }

}
