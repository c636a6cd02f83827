/*
 * Shows a detail screen for one app whose AppInfo arrives in the launching intent under "app".
 * onCreate finds the views, wires the open and Play buttons to an AppActionHandler, and colors the
 * screen from the dark vibrant swatch of the app's icon bitmap, falling back to a fixed blue.
 * onResume re-checks whether the package is installed and updates the buttons and the uninstall
 * menu item to match. The options menu offers video, favorite, share, uninstall and home actions,
 * while a description panel is opened and closed with a circular reveal whose state, kept in
 * infoVisible, also decides what Back does.
 */
package goko.general;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import goko.general.c.AppInfo;
import goko.general.c.DeviceIdProvider;
import goko.ws2.MainActivity;
import goko.ws2.R;
import goko.ws2.ScreenshotsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

public class AppActivity_v3 extends AppCompatActivity {


    /**
     * Default locale captured once in onCreate.
     */
    Locale locale;
    Context context = this;
    AppInfo app;
    String deviceId;
    /**
     * Default shared preferences, read in onCreate for the density label and the user id.
     */
    private SharedPreferences prefs;
    /**
     * Created with this activity at construction time; onCreate attaches it again and starts its
     * load after the views and ImageLoader are ready.
     */
    private ScreenshotLoader screenshotLoader = new ScreenshotLoader(this);

    private int type = 1;

    private LinearLayout appShowLayout;

    int index = 0;


    private boolean loaded = false;
    private boolean dirty = false;


    private int state = 0;
    private int selected = 0;
    int count = 0;
    /**
     * True while the description panel is shown; toggleInformation flips it and onBackPressed
     * reads it to close the panel instead of leaving.
     */
    private boolean infoVisible = false;
    // data to show
    String description = "";
    private String changelog = "";
    private String developer = "";
    private String version = "";
    private String size = "";
    private int downloads = 0;





    boolean paused = false;
    private TextView titleText, creatorText;
    TextView promoText;

    private ImageView imageView;
    RatingBar ratingBar;
    private Button openButton;
    private Button googlePlayButton;
    int appId;
    private int devId;
    private String creatorName;
    String packageName;
    private String title;
    private String youtubeId;
    /**
     * Set by onResume from the package manager; onCreateOptionsMenu reads it to show or hide the
     * uninstall item.
     */
    private boolean installed;
    int padding;
    private String idAppString;
    private int adMode;
    private int userId;
    LinearLayout infosLayout;
    private LinearLayout buttonsLayout;
    LinearLayout adsLayout;
    private LinearLayout topView;
    private LinearLayout basicView;
    private Bitmap photo;
    /**
     * Density label from preferences, with "400" mapped to "xhdpi" and "tvdpi" to "hdpi" in
     * onCreate.
     */
    private String density;
    private Button moreDevButton;
    private LinearLayout moreDevLayout;
    TextView descriptionText, changelogText;
    LinearLayout changelogLayout, screenshotLayout;
    private Button screenshotButton;
    private Toolbar toolbar, secondToolbar;
    TextView showDescriptionText;
    ImageView categoryIcon;
    TextView categoryText;
    private ImageView downloadsIcon;
    TextView downloadsText;
    private ImageView sizeIcon;
    TextView sizeText;
    private ImageView ratingIcon;
    TextView ratingText;
    private ImageView ratingUsersIcon;
    TextView ratingUsersText;
    private TextView updateInfoText;
    TextView updateText;
    private ScrollView descriptionScroll;
    /**
     * Kept by onCreateOptionsMenu so onResume can refresh the uninstall item once the menu exists;
     * null before that.
     */
    private Menu menu;

    // scrollview
    ScrollView infosScroll;
    LinearLayout progressLayout;

    // screenshots
    ArrayList<Bitmap> screenshotBitmaps;
    ArrayList<String> screenshotUrls;
    String deviceInfo;
    LinearLayout thumbLayout;

    /**
     * Built in onCreate: cache images in memory but not on disk, and keep the current view content
     * while a new image loads.
     */
    DisplayImageOptions displayOptions;

    /**
     * Scales dp by densityDpi / 160 (DENSITY_DEFAULT); for example 4 dp on a 320 dpi screen gives
     * 4 * 2 = 8 px.
     */
    public static float dpToPx(final float dp, final Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Looks up the bitmap stored in AppActionHandler.bitmaps under the given key, shows it in the
     * header image view and returns it so onCreate can pass it on for coloring.
     */
    private Bitmap loadPhoto(int type) {
        Bitmap photo = AppActionHandler.bitmaps.get(type);

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageBitmap(photo);

        return photo;
    }

    /**
     * Fallback theme used when no bitmap or no dark vibrant swatch is available: every colored
     * view gets the fixed blue, and text on colored bars is white.
     */
    private void applyDefaultColors() {
        int color_base = context.getResources().getColor(R.color.materialLightBlue900);

        basicView.setBackgroundColor(color_base);
        moreDevLayout.setBackgroundColor(color_base);
        screenshotLayout.setBackgroundColor(color_base);
        // Any exception from topView is swallowed so the rest of the coloring still runs.
        try {
            topView.setBackgroundColor(color_base);
        } catch (Exception ex) {

        }
        toolbar.setBackgroundColor(color_base);
        // The toolbar keeps the base color but its background is made fully transparent, so the
        // header behind it shows through.
        toolbar.getBackground().setAlpha(0);

        categoryIcon.setBackgroundColor(color_base);
        // Label backgrounds use the string returned by ColorUtils.adjust with factor 0.2, parsed
        // back into a color, so each label differs from its icon's plain base color.
        categoryText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

        downloadsIcon.setBackgroundColor(color_base);
        downloadsText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

        sizeIcon.setBackgroundColor(color_base);
        sizeText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

        ratingIcon.setBackgroundColor(color_base);
        ratingUsersIcon.setBackgroundColor(color_base);
        ratingText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));
        ratingUsersText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

        updateInfoText.setBackgroundColor(color_base);
        updateText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

        titleText.setTextColor(Color.parseColor("#ffffff"));
        creatorText.setTextColor(Color.parseColor("#ffffff"));
        moreDevButton.setTextColor(Color.parseColor("#ffffff"));
        screenshotButton.setTextColor(Color.parseColor("#ffffff"));
        showDescriptionText.setTextColor(color_base);

        // Status bar coloring exists only from Lollipop on; older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    Color.parseColor(ColorUtils.adjust(color_base, 0.0)));
        }

        // Icons are set after the backgrounds so every color path ends with the same drawables.
        setIconDrawables();

    }

    /**
     * A null bitmap produces a null palette, which applyPalette turns into the default colors.
     */
    private void applyBitmapColors(Bitmap originalBimage) {

        // Palette.generate runs synchronously on the calling thread, here the UI thread during
        // onCreate.
        Palette palette = originalBimage != null ? Palette.generate(originalBimage) : null;
        applyPalette(palette);
    }

    // implementación de la paleta
    private void applyPalette(Palette palette) {
        // Two cases lead to the default colors: no palette, or a palette without a dark vibrant
        // swatch; otherwise the swatch RGB becomes the base color.
        if (palette != null) {

            Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();

            if (darkVibrantSwatch == null) {
                applyDefaultColors();
            } else {

                int color_base = darkVibrantSwatch.getRgb();

                basicView.setBackgroundColor(color_base);
                moreDevLayout.setBackgroundColor(color_base);
                screenshotLayout.setBackgroundColor(color_base);

                try {
                    topView.setBackgroundColor(color_base);
                } catch (Exception ex) {

                }

                categoryIcon.setBackgroundColor(color_base);
                categoryText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

                downloadsIcon.setBackgroundColor(color_base);
                downloadsText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

                sizeIcon.setBackgroundColor(color_base);
                sizeText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

                ratingIcon.setBackgroundColor(color_base);
                ratingUsersIcon.setBackgroundColor(color_base);
                ratingText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));
                ratingUsersText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

                updateInfoText.setBackgroundColor(color_base);
                updateText.setBackgroundColor(Color.parseColor(ColorUtils.adjust(color_base, 0.2)));

                toolbar.setBackgroundColor(color_base);
                toolbar.getBackground().setAlpha(0);

                // Title, creator and the two bar buttons take the swatch's title text color so
                // they stay readable on the swatch background.
                titleText.setTextColor(darkVibrantSwatch.getTitleTextColor());
                creatorText.setTextColor(darkVibrantSwatch.getTitleTextColor());
                moreDevButton.setTextColor(darkVibrantSwatch.getTitleTextColor());
                screenshotButton.setTextColor(darkVibrantSwatch.getTitleTextColor());
                // The "show description" link uses the base color itself, since it sits outside
                // the colored bars.
                showDescriptionText.setTextColor(color_base);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(
                            Color.parseColor(ColorUtils.adjust(color_base, 0.0)));
                }

                setIconDrawables();

            }

        } else {
            applyDefaultColors();
        }
    }

    /**
     * Reads the current favorites, then removes the app if it is already in the list or adds it if
     * not, and updates the menu icon to the new state.
     */
    private void toggleFavorite(MenuItem item) {
        FavoritesStore fstore = new FavoritesStore(context);
        ArrayList<AppInfo> favorites = fstore.getFavorites();
        if (fstore.contains(favorites, app)) {
            fstore.remove(favorites, app);
            updateFavoriteIcon(item, false);
        } else {
            fstore.add(favorites, app);
            updateFavoriteIcon(item, true);
        }
    }

    /**
     * Chooses the filled or empty favorite drawable from the flag and sets it on the menu item.
     */
    private void updateFavoriteIcon(MenuItem item, boolean favorite) {
        Resources resources = context.getResources();
        final int white = resources.getColor(R.color.white);
        Drawable draw = favorite ? ContextCompat.getDrawable(context, R.drawable.ic_favo_app) : ContextCompat.getDrawable(context, R.drawable.ic_favo_app_no);
        item.setIcon(draw);
    }


    /**
     * Shows or hides the description container; the v argument only supplies the reveal center,
     * the center of its bounds, and type is not read.
     */
    private void toggleInformation(View v, int type) {
        final View container = findViewById(R.id.information_container);
        // get the center for the clipping circle
        int cx = (v.getLeft() + v.getRight()) / 2;
        int cy = (v.getTop() + v.getBottom()) / 2;

        // get the final radius for the clipping circle
        float finalRadius = Math.max(container.getWidth(), container.getHeight())*2;

        if(container.getVisibility() == View.INVISIBLE) {
            container.setVisibility(View.VISIBLE);

            // create the animator for this view (the start radius is zero)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Animator anim = ViewAnimationUtils.createCircularReveal(container, cx, cy, 0, finalRadius);
                anim.setDuration(500).start();
            }

            infoVisible = true;
        }
        else {
            // create the animation (the final radius is zero)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Closing shrinks a circle centered at the container's top-left corner, not at v.
                Animator anim = ViewAnimationUtils.createCircularReveal(container, 0, 0, finalRadius, 0);
                // make the view invisible when the animation is done
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.setVisibility(View.INVISIBLE);

                    }
                });
                anim.setDuration(500).start();
            }else{
                container.setVisibility(View.INVISIBLE);
            }
            // The flag is cleared at once, before the closing animation finishes.
            infoVisible = false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false; any other package is reported as installed.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        boolean resp;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            resp = true;
        } catch (PackageManager.NameNotFoundException e) {
            resp = false;
        }
        return resp;
    }

    /**
     * Sets the download, size, rating and rating-users icons; both color paths end by calling
     * this.
     */
    private void setIconDrawables(){
        // downloads
        downloadsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download));
        // size
        sizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_size));
        // ratings
        ratingIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
        // ratings users
        ratingUsersIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_users));
    }

    /**
     * Posted through runOnUiThread, so it may be called from any thread; the ad view is disabled
     * and removed from the layout.
     */
    private void hideAds(){
        final AdView adView = (AdView)findViewById(R.id.adView);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adView.setEnabled(false);
                adView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Re-enables and shows the ad view, then requests a fresh ad on the UI thread.
     */
    private void showAds(){
        final AdView adView = (AdView)findViewById(R.id.adView);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adView.setEnabled(true);
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Has the public void (View) shape that layout onClick handlers need; opens ListAppsActivity
     * with the creator name, list type 11 and the developer id.
     */
    public void moreDevApps(View v){
        Intent i = new Intent(context, ListAppsActivity.class);
        i.putExtra("name_category", creatorName);
        i.putExtra("type", 11);
        i.putExtra("id_dev", devId);
        startActivity(i);
    }

    /**
     * Back first closes an open description panel; only when it is closed does the activity handle
     * Back normally.
     */
    @Override
    public void onBackPressed() {
        if (infoVisible) {
            toggleInformation(promoText, 0);
        } else super.onBackPressed();
    }

    /**
     * Sets up the whole screen; the "app" extra must be present, since its fields are read right
     * after it is fetched.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_v3);
        locale = Locale.getDefault();

        appShowLayout = (LinearLayout) findViewById(R.id.lL_appShow);


        toolbar = (Toolbar) findViewById(R.id.toolbar);

        secondToolbar = (Toolbar) findViewById(R.id.toolbar2);
        // The second toolbar heads the description panel: light grey background, black title and a
        // black-tinted close icon.
        secondToolbar.setBackgroundColor(Color.parseColor("#fff3f3f3"));
        secondToolbar.setTitle(context.getResources().getString(R.string.description));
        secondToolbar.setTitleTextColor(Color.parseColor("#000000"));
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_clear_mtrl_alpha);
        upArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        secondToolbar.setNavigationIcon(upArrow);

        // Elevation is only supported from Lollipop on, so older devices get a flat toolbar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            secondToolbar.setElevation(dpToPx(4, context));
        }

        // The close icon of the panel toolbar toggles the panel, which closes it because the panel
        // is open when this toolbar is visible.
        secondToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInformation(promoText, 0);
            }
        });

        // The main toolbar becomes the action bar with an up arrow; onOptionsItemSelected handles
        // that arrow as android.R.id.home.
        if (toolbar != null) {

            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        app = (AppInfo) getIntent().getSerializableExtra("app");

        appId = app.getId();
        packageName = app.getPackageName();
        devId = app.getDevId();
        title = app.getTitle();
        creatorName = app.getCreator();
        youtubeId = app.getYoutubeId();

        // The empty title leaves the header text views, not the action bar, to show the app name.
        setTitle("");

        // Converts 8 dp to pixels with the display density; at density 2.0 this is 16.
        padding = (int) (8 * (context.getResources().getDisplayMetrics().density));

        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
        deviceInfo = deviceIdProvider.getDeviceId();

        idAppString = context.getResources().getString(R.string.ID_APP);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        density = prefs.getString("density", "xhdpi");
        assert density != null;
        // Maps density labels onto ones the rest of the code expects: "400" becomes "xhdpi" and
        // "tvdpi" becomes "hdpi"; any other value is kept.
        if (density.equals("400")) density = "xhdpi";
        else if (density.equals("tvdpi")) density = "hdpi";
        userId = prefs.getInt("id_user", 0);
        prefs.getInt("in_app", 0);
        // With adMode fixed at 1 here, the next check takes the hideAds branch.
        adMode = 1;

        if (adMode == 0) {
            showAds();
        } else {
            hideAds();
        }


        basicView = (LinearLayout) findViewById(R.id.basicview);
        topView = (LinearLayout) findViewById(R.id.topview);
        buttonsLayout = (LinearLayout) findViewById(R.id.lL_buttons);
        openButton = (Button) findViewById(R.id.b_open);
        googlePlayButton = (Button) findViewById(R.id.b_googleplay);

        // One handler is shared by both buttons, so open and Play actions act on the same AppInfo.
        final AppActionHandler appActionHandler = new AppActionHandler(context, app);

        imageView = (ImageView) findViewById(R.id.imageView);

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appActionHandler.openApp();
            }
        });
        googlePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appActionHandler.openInMarket();
            }
        });

        // progress layout
        progressLayout=(LinearLayout)findViewById(R.id.lL_progress);
        infosScroll = (ScrollView) findViewById(R.id.sV_infos);
        screenshotLayout = (LinearLayout) findViewById(R.id.lL_screenshot);
        screenshotButton = (Button) findViewById(R.id.b_screenshot);
        descriptionScroll = (ScrollView) findViewById(R.id.sV_description);
        infosLayout = (LinearLayout) findViewById(R.id.lL_infos);
        adsLayout = (LinearLayout) findViewById(R.id.lL_ads);

        // The "photo" extra is used as the key into the shared bitmap store, defaulting to the
        // launcher icon resource id when it is missing.
        photo = loadPhoto(getIntent().getIntExtra("photo",
                R.drawable.ic_launcher));

        // grahics layouts
        creatorText = (TextView) findViewById(R.id.creator);
        showDescriptionText = (TextView) findViewById(R.id.tV_showdescription);
        titleText = (TextView) findViewById(R.id.title);
        promoText = (TextView) findViewById(R.id.tV_promo);
        descriptionText = (TextView) findViewById(R.id.tV_description);
        changelogText = (TextView) findViewById(R.id.tV_changelog);
        changelogLayout = (LinearLayout) findViewById(R.id.lL_changelog);

        moreDevLayout = (LinearLayout) findViewById(R.id.lL_moreDev);
        moreDevButton = (Button) findViewById(R.id.b_moreDev);
        // if devId == 0, hide button!!!
        if (devId == 0) moreDevLayout.setVisibility(View.GONE);


        // category
        categoryIcon = (ImageView) findViewById(R.id.iV_category);
        categoryText = (TextView) findViewById(R.id.tV_category);
        categoryText.setTextColor(Color.parseColor("#ffffff"));
        categoryText.setText(getResources().getText(R.string.apps));
        // downloads
        downloadsIcon = (ImageView) findViewById(R.id.iV_downloads);
        downloadsText = (TextView) findViewById(R.id.tV_downloads);
        downloadsText.setTextColor(Color.parseColor("#ffffff"));
        // size
        sizeIcon = (ImageView) findViewById(R.id.iV_size);
        sizeText = (TextView) findViewById(R.id.tV_size);
        sizeText.setTextColor(Color.parseColor("#ffffff"));
        // rating
        ratingIcon = (ImageView) findViewById(R.id.iV_rating);
        ratingText = (TextView) findViewById(R.id.tV_rating);
        ratingText.setTextColor(Color.parseColor("#ffffff"));
        // ratings users
        ratingUsersIcon = (ImageView) findViewById(R.id.iV_rating_users);
        ratingUsersText = (TextView) findViewById(R.id.tV_rating_users);
        ratingUsersText.setTextColor(Color.parseColor("#ffffff"));
        // lastUpdate
        updateInfoText = (TextView) findViewById(R.id.tV_update_info);
        updateText = (TextView) findViewById(R.id.tV_update);
        updateInfoText.setTextColor(Color.parseColor("#ffffff"));
        updateText.setTextColor(Color.parseColor("#ffffff"));

        ratingBar = (RatingBar) findViewById(R.id.rBar_ratingApp);

        thumbLayout=(LinearLayout)findViewById(R.id.lL_screenthumb);

        titleText.setText(title);
        titleText.setSelected(true);
        creatorText.setText(creatorName);

        // apply colors
        applyBitmapColors(photo);

        // Create configuration for ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(AppActivity_v3.this).build();
        // display options
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisk(false)
                .cacheInMemory(true)
                .build();
        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);

        // Launch loading info
       screenshotLoader.attach(this);
       screenshotLoader.load();

        // glow effect
        final String c = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.grey));
        // From Lollipop on, the ScrollView's private top and bottom edge-glow fields are replaced
        // by reflection with EdgeEffects in that grey.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EdgeEffect mCorTop = new EdgeEffect(AppActivity_v3.this);
            mCorTop.setColor(Color.parseColor(c));
            EdgeEffect mCorBottom = new EdgeEffect(AppActivity_v3.this);
            mCorBottom.setColor(Color.parseColor(c));

            try {
                Field edgeGlowTop = ScrollView.class.getDeclaredField("mEdgeGlowTop");
                edgeGlowTop.setAccessible(true);
                edgeGlowTop.set(descriptionScroll,mCorTop);

                Field edgeGlowBottom = ScrollView.class.getDeclaredField("mEdgeGlowBottom");
                edgeGlowBottom.setAccessible(true);
                edgeGlowBottom.set(descriptionScroll,mCorBottom);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else {
            try {
                // Before Lollipop the platform's overscroll drawables are looked up by name and
                // given a multiply filter in the grey color; failures are printed and ignored.
                int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
                Drawable mCorTop = getResources().getDrawable(glowDrawableId);
                mCorTop.setColorFilter(Color.parseColor(c), PorterDuff.Mode.MULTIPLY);

                int edgeDrawableIdTop = getResources().getIdentifier("overscroll_edge", "drawable", "android");
                Drawable mCorBottom = getResources().getDrawable(edgeDrawableIdTop);
                mCorBottom.setColorFilter(Color.parseColor(c), PorterDuff.Mode.MULTIPLY);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Inflates the menu, stores it for onResume and sets each item's icon and visibility from the
     * current app data.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;
        Resources resources = context.getResources();
        final int white = resources.getColor(R.color.white);
        getMenuInflater().inflate(R.menu.app_activity, menu);

        // The video item is shown only when the id is non-null, not the literal text "null" and
        // not empty.
        if (youtubeId != null && !youtubeId.equals("null") && !youtubeId.equals("")) {
            MenuItem youtubeMenu = menu.findItem(R.id.menu_youtube);
            Drawable draw = ContextCompat.getDrawable(context, R.drawable.ic_action_play2);
            draw.setColorFilter(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN));
            youtubeMenu.setIcon(draw);
            youtubeMenu.setVisible(true);
        }

        MenuItem uninstallMenu = menu.findItem(R.id.menu_uninstall);

        // Uses the installed flag from the latest onResume; onResume refreshes this item again
        // whenever the menu already exists.
        if (installed) {
            Drawable draw = ContextCompat.getDrawable(context, R.drawable.ic_delete);
            draw.setColorFilter(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN));
            draw.setAlpha(255);
            uninstallMenu.setIcon(draw);
            uninstallMenu.setVisible(true);
        } else {
            uninstallMenu.setVisible(false);
        }


        MenuItem shareMenu = menu.findItem(R.id.menu_share);

        Drawable drawShare = ContextCompat.getDrawable(context, R.drawable.ic_action_share2);
        drawShare.setColorFilter(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_ATOP));
        shareMenu.setIcon(drawShare);


        // The favorite icon reflects whether the stored favorites currently contain this app.
        FavoritesStore fstore = new FavoritesStore(context);
        ArrayList<AppInfo> favorites = fstore.getFavorites();
        MenuItem item = menu.findItem(R.id.menu_favo);
        if (fstore.contains(favorites, app)) {
            updateFavoriteIcon(item, true);
        } else {
            updateFavoriteIcon(item, false);
        }


        // Returning true makes the menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        // Every branch, including ids not listed, returns true and so marks the selection as
        // handled.
        switch (menuItem.getItemId()) {
            case R.id.menu_youtube:
                // Opens the video page for youtubeId with an ACTION_VIEW intent.
                String youtubeUrl = "https://www.youtube.com/watch?v=" + youtubeId;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl));
                context.startActivity(i);
                break;
            case R.id.menu_favo:
                toggleFavorite(menuItem);
                break;
            case R.id.menu_share:
                new ShareHelper(context, title, packageName).share();
                break;
            case R.id.menu_uninstall:
                // The "package:" URI names the package that the system uninstall screen should
                // remove.
                Uri packageURI = Uri.parse("package:" + app.getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                startActivity(uninstallIntent);
                break;
            case android.R.id.home:
                // Home starts MainActivity in a new, cleared task and finishes this screen instead
                // of just going back.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
        return true;
    }

    /**
     * Runs on every return to the screen, so installing or uninstalling elsewhere is reflected
     * when the user comes back.
     */
    @Override
    protected void onResume() {

        installed = isPackageInstalled(packageName, context);

        // The open button starts hidden and is shown only for an installed package that has a
        // launch intent.
        openButton.setVisibility(View.GONE);
        if (installed) {
            googlePlayButton.setText("GOOGLE PLAY");
            try {

                ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
                Intent intent = getPackageManager().getLaunchIntentForPackage(ai.packageName);
                if (intent != null) {
                    openButton.setVisibility(View.VISIBLE);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Uninstalled paid apps show the price in the button; a price of 1.99 gives the
            // install text followed by " ( 1.99 US$ )".
            if (!app.isFree()) {
                googlePlayButton.setText(context.getResources().getText(R.string.install) + " ( " + app.getPrice() + " US$ )");
            } else {
                googlePlayButton.setText(context.getResources().getText(R.string.install));
            }
        }

        // The menu is null until onCreateOptionsMenu has run, in which case that method sets up
        // the uninstall item itself.
        if (menu != null) {

            Resources resources = context.getResources();
            final int white = resources.getColor(R.color.white);
            MenuItem item = menu.findItem(R.id.menu_uninstall);

            if (installed) {
                Drawable drawUninstall = ContextCompat.getDrawable(context, R.drawable.ic_delete);
                drawUninstall.setColorFilter(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN));
                drawUninstall.setAlpha(255);
                item.setIcon(drawUninstall);

                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }


        super.onResume();
    }

    /**
     * Has the public void (View) click-handler shape; passes the screenshot URL list held at that
     * moment to ScreenshotsActivity under "imgListStrings".
     */
    public void sendScreenshots(View v){

        Intent i = new Intent(context, ScreenshotsActivity.class);
        i.putExtra("imgListStrings", screenshotUrls);
        startActivity(i);

    }

    /**
     * Click handler for the "show description" link; it opens or closes the panel around the promo
     * text's center.
     */
    public void showdescription(View v) {
        toggleInformation(promoText, 0);

    }


}
