// Stand-in for the card library's card with a list of rows (the library isn't served here):
// init() builds the header from initCardHeader(), then initCard(), then the rows from
// initChildren(); CardViewNative shows them.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> rows;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Binds a row's view, inflated from getChildLayoutId(), and returns it. */
    public abstract View setupChildView(ListObject row, View view);

    public abstract int getChildLayoutId();

    protected void a(boolean flag) {
    }

    /** A row. */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** A row's click listener. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /** A row with a click listener. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
