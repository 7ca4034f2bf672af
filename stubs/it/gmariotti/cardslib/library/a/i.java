// Stand-in for the card library's card header (a name that no registry serves): its title A and
// its layout, which CardViewNative inflates and hands to a(View) to bind.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public final int layout;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public void a(View view) {
    }
}
