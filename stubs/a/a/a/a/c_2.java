// Stand-in for the crash-report SDK's entry point: nothing is reported.
package a.a.a.a;

import android.content.Context;

import com.b.a.a_2;

public class c_2 {

    private c_2() {
    }

    public static void a(Context context, a_2 config) {
    }
}
