// Stand-in for the card library's card with a list of rows (a name that no registry serves):
// w() builds the header from a(), then b(), then the rows from c(); CardViewNative shows them.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> rows;
    protected boolean flag;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    /** Binds a row's view, inflated from d(), and returns it. */
    public abstract View a(c_2 row, View view);

    public abstract int d();

    protected void a(boolean flag) {
        this.flag = flag;
    }

    /** A row. */
    public interface c_2 {
        d_2 listener();
    }

    /** A row's click listener. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row with a click listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        public d_2 listener() {
            return listener;
        }
    }
}
