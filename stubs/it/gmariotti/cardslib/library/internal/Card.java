// Stand-in for the card library's card (the library isn't served here): holds the Context with
// which a card builds its header.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }
}
