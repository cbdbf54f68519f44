// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's footer option list (obfuscated a.a.a.a.b.f.l_2): the checked option and its rows.
package a.a.a.a.b.f;

import android.view.View;
import android.widget.CompoundButton;
import androidx.recyclerview.widget.RecyclerView;

public class l_2 {
    public CompoundButton g;

    public static class a_2 extends RecyclerView.ViewHolder {
        public CompoundButton v;

        public a_2(View itemView, CompoundButton v) {
            super(itemView);
            this.v = v;
        }
    }
}
