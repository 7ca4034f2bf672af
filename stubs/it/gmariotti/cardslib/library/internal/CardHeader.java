// Stand-in for the card library's card header (the library isn't served here): its title and its
// layout, which CardViewNative inflates and hands to setupInnerViewElements to bind.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public String mTitle;
    public final int layout;

    public CardHeader(Context context, int layout) {
        this.layout = layout;
    }

    public void setupInnerViewElements(View view) {
    }
}
