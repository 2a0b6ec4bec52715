/*
 * A Gallery with only the XML-inflation constructor, so it is created from layouts; all scrolling
 * and selection come from Gallery.
 */
package lf.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * One horizontally scrolling row of its adapter's views; a tapped item goes to its
 * OnItemClickListener with its position.
 */
public class LF_HorizontalListView extends Gallery {

    public LF_HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
