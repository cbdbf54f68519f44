// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's custom preference list (obfuscated a.a.a.a.b.f.k_2): what a row's option dialog is given.
package a.a.a.a.b.f;

import android.os.Parcelable;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;

public class k_2 {
    public ArrayList<Parcelable> j = new ArrayList<>();
    public String h;
    public String g;
    public String e;
    public boolean l;
    public Object i;
    public Object d_2;
    public Object f_2;

    public static class a_2 extends RecyclerView.ViewHolder {
        public a_2(View itemView) {
            super(itemView);
        }
    }
}
