package de.dallatia.postcard.new_card.text_side;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List with a fast-scroll index; the index letters come from the adapter's SectionIndexer.
 */
public class IndexableListView extends ListView {

    /**
     * The constructors taking an AttributeSet let the view be inflated from XML layouts.
     */
    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
