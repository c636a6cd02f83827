/*
 * Builds a tappable list of information rows for one app from the two serialized objects passed in
 * the fragment arguments under "app" and "appInfo". onCreateView reads those objects and sets up
 * the RecyclerView with an adapter built over the arrayAppInfo list. It then calls prepareData,
 * which fills that list and notifies the adapter, so the adapter must exist first. Each row
 * carries a numeric id (0 kind, 1 price, 2 rating, 3 downloads, 4 developer, 7 short description,
 * 5 full description, 6 changelog). recyclerViewListClicked switches on that id: id 4 opens the
 * developer's app list, and ids 5 and 6 call setTextSet on the row and redraw.
 */
package goko.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import goko.app.Open;
import goko.app.R;
import goko.app.adapter.AppInfoRecyclerAdapter;
import goko.app.adapter.AppListRecyclerAdapter;
import goko.app.interfaces.RecyclerViewClickListener;
import goko.app.model.App;
import goko.app.model.AppInfo;
import goko.app.model.AppInfoDisplay;
import goko.app.rest.RetrofitManager;
import goko.app.util.StringFormatter;

import java.util.ArrayList;

/**
 * Fragment showing the app's information like, description, changelog, company,
 * rating etc .
 */
public class InfoFragment extends Fragment implements RecyclerViewClickListener {

    private ListView listView_appInfo;
    private LinearLayout linearLayoutAd;
    private ArrayList<AppInfoDisplay> arrayAppInfo;
    private AppListRecyclerAdapter adapaterAppInfo;

    private AppInfo appInfo;
    private App mApp;
    private RetrofitManager retrofitManager;
    private AppInfoRecyclerAdapter recyclerAdapter;
    private AdView mAdView;

    @Override
    /**
     * Create fragment view.
     * *** saveInstanceState is unused. ***
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both objects must be present: getSerializable returns null for a missing key, and
        // prepareData then dereferences appInfo and mApp without checks, throwing a
        // NullPointerException.
        mApp = (App) getArguments().getSerializable("app");
        appInfo = (AppInfo) getArguments().getSerializable("appInfo");

        View rootView = inflater.inflate(R.layout.fragment_app, container, false);

        RecyclerView recyclerViewAppInfo = (RecyclerView) rootView.findViewById(R.id.recyclerview_appinfo);

        // The list starts empty and is handed to the adapter before prepareData fills it; the
        // fragment then signals changes through notifyDataSetChanged rather than passing a new
        // list.
        arrayAppInfo = new ArrayList<AppInfoDisplay>();

        // The "background" argument falls back to 0 when it is absent.
        recyclerAdapter = new AppInfoRecyclerAdapter(getContext(), getArguments().getInt("background", 0 ), arrayAppInfo, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                recyclerViewAppInfo.setLayoutManager(mLayoutManager);
        recyclerViewAppInfo.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAppInfo.setAdapter(recyclerAdapter);

        prepareData();

        return rootView;
    }

    /**
     * Fill ArrayList with relevant app information.
     */
    private void prepareData() {

        AppInfoDisplay appInfoDisplay;
        String text_info = "";
        Drawable icon = null;

        // A special value of 1 overrides the app type and gives a watch face row. Otherwise type 1
        // gives the app row and type 2 the game row. Any other type keeps the initial text and
        // null icon, and the id 0 row is still added.
        if (appInfo.getSpecial() == 1) {
            icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_watch_black_24dp, null);
            text_info = getString(R.string.watchface);
            appInfoDisplay = new AppInfoDisplay(0, text_info, icon);
            arrayAppInfo.add(appInfoDisplay);
        } else {
            switch (mApp.getType()) {
                case 1:
                    icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_android_black_24dp, null);
                    text_info = getString(R.string.app);
                    break;

                case 2:
                    icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_videogame_asset_black_24dp, null);
                    text_info = getString(R.string.game);
                    break;
            }
            appInfoDisplay = new AppInfoDisplay(0, text_info, icon);
            arrayAppInfo.add(appInfoDisplay);
        }

        // Price row: a nonzero getFree shows the price followed by " $", so a price of 1.99 reads
        // "1.99 $". Otherwise a nonzero freemium flag shows the freemium string, and anything else
        // shows the free string.
        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_attach_money_black_24dp, null);
        if (mApp.getFree() != 0) {
            text_info = mApp.getPrice() + " $";
        } else if (mApp.getFreemium() != 0) {
            text_info = getString(R.string.freemium);
        } else {
            text_info = getString(R.string.free);
        }
        appInfoDisplay = new AppInfoDisplay(1, text_info, icon);
        arrayAppInfo.add(appInfoDisplay);

        // The rating row is added only when at least one rating exists. A rating of 3.75 or more
        // gives a full star, 2.25 up to below 3.75 a half star, and lower values an outline, so
        // 3.0 shows a half star.
        if ( appInfo.getRatingCount() > 0) {
            if (mApp.getRatingApp() >= 3.75)
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_black_24dp, null);
            else if (mApp.getRatingApp() >= 2.25)
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_half_black_24dp, null);
            else
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_border_black_24dp, null);

            appInfoDisplay = new AppInfoDisplay(2, String.format(getString(R.string.rating_info), mApp.getRatingApp(), appInfo.getRatingCount()), icon);
            arrayAppInfo.add(appInfoDisplay);
        }

        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file_download_black_24dp, null);
        // The download row is always added, with the count formatted through the download_info
        // string.
        appInfoDisplay = new AppInfoDisplay(3, String.format(getString(R.string.download_info), appInfo.getDownloads()), icon);
        arrayAppInfo.add(appInfoDisplay);

        icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_developer_mode_black_24dp, null);
        // Row id 4 is the only id that opens another screen when tapped.
        appInfoDisplay = new AppInfoDisplay(4, mApp.getNameDev(), icon);
        arrayAppInfo.add(appInfoDisplay);

        // The three text rows are added only when their text is not empty, and each getter must
        // not return null, since isEmpty is called on it directly. Their order is short
        // description (id 7), full description (5), then changelog (6), each passed through
        // newLineReplace and tagged.
        if (!appInfo.getShortDescription().isEmpty()) {
            icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_short_black_24dp, null);
            appInfoDisplay = new AppInfoDisplay(7, new StringFormatter().newLineReplace(appInfo.getShortDescription()), icon);
            appInfoDisplay.setTag("short description");
            arrayAppInfo.add(appInfoDisplay);
        }

        if (!appInfo.getDescription().isEmpty()) {
            icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_black_24dp, null);
            appInfoDisplay = new AppInfoDisplay(5, new StringFormatter().newLineReplace(appInfo.getDescription()), icon);
            appInfoDisplay.setTag("full description");
            arrayAppInfo.add(appInfoDisplay);
        }

        if (!appInfo.getChangelog().isEmpty()) {
            icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_new_black_24dp, null);
            appInfoDisplay = new AppInfoDisplay(6, new StringFormatter().newLineReplace(appInfo.getChangelog()), icon);
            appInfoDisplay.setTag("changelog");
            arrayAppInfo.add(appInfoDisplay);
        }

        // A single notification after all rows are added makes the adapter redraw the complete
        // list at once.
        recyclerAdapter.notifyDataSetChanged();

    }

    @Override
    public void recyclerViewListClicked(View v, int position){

        // Rows are matched by id, not position, because the optional rating row shifts positions.
        // With no ratings, the developer row sits at position 3 instead of 4.
        switch (arrayAppInfo.get(position).getId()){
            case 4:
                new Open(getContext()).openDevAppsList(mApp.getIdDev(), mApp.getNameDev());
                break;

            // Only the full description and changelog rows toggle on tap; the short description
            // (id 7) and the other rows fall through and do nothing.
            case 5:
            case 6:
                arrayAppInfo.get(position).setTextSet();
                recyclerAdapter.notifyDataSetChanged();
        }

    }
}
