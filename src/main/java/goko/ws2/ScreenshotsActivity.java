/*
 * Shows the screenshot URLs from the "imgListStrings" extra as a grid, each cell's image fetched
 * by the shared ImageLoader, and opens FullScreenViewActivity on a tap. The whole URL list goes
 * along as a JSON array string, with the tapped position as "screenID", so the full-screen view
 * can start at that image and page through the rest.
 */
package goko.ws2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;

import goko.general.FullScreenViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A grid of the "imgListStrings" screenshots; a tap opens them full screen at that position.
 */
public class ScreenshotsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshots);

        // The cast is unchecked because the extra comes back as a plain Serializable.
        @SuppressWarnings("unchecked")
        ArrayList<String> shots = (ArrayList<String>) getIntent().getSerializableExtra("imgListStrings");
        // AppActivity_v3 hands over null until its details have answered: an empty grid then.
        final ArrayList<String> urls = shots != null ? shots : new ArrayList<String>();

        GridView grid = (GridView) findViewById(R.id.gridView);
        // The cell layout must have a GridViewItem root, since getView casts the inflated or
        // recycled view to it.
        grid.setAdapter(new ArrayAdapter<String>(this, R.layout.grid_item, urls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused and only gets a new image request for its new
                // position.
                GridViewItem item = (GridViewItem) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.grid_item, parent, false));
                ImageLoader.getInstance().displayImage(getItem(position), item);
                return item;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ScreenshotsActivity.this, FullScreenViewActivity.class);
                // new JSONArray(urls) writes the list as a JSON string array, such as
                // ["a.png","b.png"].
                i.putExtra("jsonString", new JSONArray(urls).toString());
                i.putExtra("screenID", position);
                startActivity(i);
            }
        });
    }
}
