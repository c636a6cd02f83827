/*
 * An ImageView that lays itself out as a square sized by the width it is offered, for use as a
 * grid cell.
 */
package goko.ws2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridViewItem extends ImageView {
    public GridViewItem(Context context) {
        super(context);
    }

    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // keeps the item square by using the width for both dimensions
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Because the width spec is passed twice, the parent's height constraint is never
        // consulted.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
