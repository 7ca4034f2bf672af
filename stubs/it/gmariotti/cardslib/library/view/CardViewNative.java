// Stand-in for the card library's card view (the library isn't served here): a vertical list of
// the card's header and rows; a tap on a row calls the row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.layout, this, false);
        card.header.setupInnerViewElements(header);
        addView(header);
        for (CardWithList.ListObject row : card.rows) {
            View view = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
            view.setOnClickListener(clicked -> row.getOnItemClickListener().onItemClick(row));
            addView(view);
        }
    }

    /** Replaces the card shown. */
    public void replaceCard(CardWithList card) {
        removeAllViews();
        setCard(card);
    }
}
