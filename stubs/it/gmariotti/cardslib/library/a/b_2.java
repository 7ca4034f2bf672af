// Stand-in for the card library's card (a name that no registry serves): holds the Context with
// which a card builds its header.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
