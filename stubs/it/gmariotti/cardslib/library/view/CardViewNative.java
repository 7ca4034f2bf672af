// Stand-in for the card library's card view (a name that no registry serves): a vertical list of
// the card's header and rows; a tap on a row calls the row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.layout, this, false);
        card.header.a(header);
        addView(header);
        for (a_2.c_2 row : card.rows) {
            View view = card.a(row, inflater.inflate(card.d(), this, false));
            view.setOnClickListener(clicked -> row.listener().a(row));
            addView(view);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        removeAllViews();
        setCard(card);
    }
}
