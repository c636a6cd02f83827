/*
 * Shows an app's screenshots in a grid, with a checkbox that filters the grid down to type 3
 * (wear) screenshots. onCreateView takes the list from the "appInfo" argument and copies its
 * entries into screenShotListTemp. It scans the types to decide the checkbox's enabled state and
 * label, then builds the grid with 2 columns in portrait and 4 otherwise. onCheckedChanged
 * replaces the adapter's list with either a filtered type 3 list or the full copy. On SDK levels
 * above 20, a tap passes the tapped image's bitmap and a wear flag to
 * AppActivity.prepareNotification.
 */
package goko.app.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;

import goko.app.AppActivity;
import goko.app.R;
import goko.app.adapter.ScreenshotsRecyclerAdapter;
import goko.app.interfaces.RecyclerViewClickListener;
import goko.app.model.AppInfo;
import goko.app.model.ScreenShot;
import goko.app.util.Device;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotFragment extends Fragment implements RecyclerViewClickListener, CompoundButton.OnCheckedChangeListener {

    private GoogleApiClient.Builder mGoogleApiClient;
    private AppInfo appInfo;
    private ScreenshotsRecyclerAdapter recyclerAdapter;
    /**
     * screenShotListTemp holds the full set of entries, so switching the adapter to a filtered
     * list never loses the unfiltered screenshots.
     */
    private List<ScreenShot> screenShotList, screenShotListTemp = new ArrayList<ScreenShot>();

    /**
     * Each flag becomes true when at least one screenshot of its kind exists.
     */
    private boolean wearScreenshotAvailable = false, phoneScreenshotAvailable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        appInfo = (AppInfo) getArguments().getSerializable("appInfo");
        screenShotList = appInfo.getScreenShots();
        screenShotListTemp.addAll(screenShotList);

        View rootView = inflater.inflate(R.layout.fragment_screenshot, container, false);

        RecyclerView recyclerViewScreenshots = (RecyclerView) rootView.findViewById(R.id.recyclerview_screenshots);
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        LinearLayout linearLayoutCheckBox = (LinearLayout) rootView.findViewById(R.id.linear_checkbox);

        checkBox.setOnCheckedChangeListener(this);

        linearLayoutCheckBox.setVisibility(View.VISIBLE);

        // Find out which screenshots for the current app are available
        for (int i = 0; i < screenShotList.size(); i++) {
            if (screenShotList.get(i).getType() == 3) {
                wearScreenshotAvailable = true;
                break;
            }
        }
        for (int i = 0; i < screenShotList.size(); i++) {
            if (screenShotList.get(i).getType() == 1 || screenShotList.get(i).getType() == 2) {
                phoneScreenshotAvailable = true;
                break;
            }
        }

        LinearLayout lo = (LinearLayout) rootView.findViewById(R.id.linear_checkbox);

        lo.setVisibility(View.VISIBLE);

        // A top padding of 40 dp, converted to pixels, combined with clipping to padding turned
        // off, makes the first grid row start below that gap while items still draw into it when
        // scrolled.
        recyclerViewScreenshots.setPadding(0, (int) new Device(getContext()).convertDpToPixel(40), 0, 0);
        recyclerViewScreenshots.setClipToPadding(false);

        // React differently on the availability of certain screenshots
        if (wearScreenshotAvailable && phoneScreenshotAvailable) {
            checkBox.setEnabled(true);
            checkBox.setText(getString(R.string.show_screenshots_wear_only));

        } else if (wearScreenshotAvailable && !phoneScreenshotAvailable) {
            checkBox.setEnabled(false);
            checkBox.setText((getString(R.string.screenshots_wear_only)));

        } else if (!wearScreenshotAvailable && phoneScreenshotAvailable) {
            checkBox.setEnabled(false);
            checkBox.setText((getString(R.string.no_screenshots_wear_available)));
        }

        // The adapter starts with the full list, matching the unchecked state.
        recyclerAdapter = new ScreenshotsRecyclerAdapter(screenShotList, getContext(), this);

        RecyclerView.LayoutManager mLayoutManager;
        // Any orientation other than portrait, including undefined, gets 4 columns.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        else
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4);

        recyclerViewScreenshots.setLayoutManager(mLayoutManager);
        recyclerViewScreenshots.setItemAnimator(new DefaultItemAnimator());
        recyclerViewScreenshots.setAdapter(recyclerAdapter);

        return rootView;
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {

        // On SDK 20 and below, taps do nothing.
        if (new Device().getAndroidSdk() > 20) {

            boolean wearScreenshot = false;

            if (screenShotList.get(position).getType() == 3) wearScreenshot = true;

            ImageView imgScreenshot = (ImageView) v.findViewById(R.id.image_screenshot);
            // The cast needs the image view to hold a BitmapDrawable at tap time; any other
            // drawable type throws a ClassCastException.
            Bitmap bitmapImage = ((BitmapDrawable) imgScreenshot.getDrawable()).getBitmap();

            ((AppActivity) getActivity()).prepareNotification(wearScreenshot, bitmapImage);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // When checked, a new list of only type 3 entries is built from the full copy; when
        // unchecked, the full copy is restored. Both paths end with a full redraw.
        if (compoundButton.isChecked()) {
            List<ScreenShot> screenShotListNew = new ArrayList<ScreenShot>();

            for (int i = 0; i < screenShotListTemp.size(); i++) {
                if (screenShotListTemp.get(i).getType() == 3) {
                    screenShotListNew.add(screenShotListTemp.get(i));
                }
            }
            recyclerAdapter.setNewList(screenShotListNew);
        } else {
            recyclerAdapter.setNewList(screenShotListTemp);
        }
        recyclerAdapter.notifyDataSetChanged();

    }
}
