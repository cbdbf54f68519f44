// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
// The SDK's topic preference list (obfuscated a.a.a.a.b.f.m_2): what a row's option dialog is given.
package a.a.a.a.b.f;

import android.os.Parcelable;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;

public class m_2 {
    public ArrayList<Parcelable> h = new ArrayList<>();
    public String g;
    public String f_2;
    public String d_2;
    public boolean l;
    public Object j;
    public Object i;
    public Object e;

    public static class a_2 extends RecyclerView.ViewHolder {
        public a_2(View itemView) {
            super(itemView);
        }
    }
}
