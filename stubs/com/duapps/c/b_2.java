// Stand-in for a vendor library's IO helper: closes a stream quietly.
package com.duapps.c;

import java.io.Closeable;
import java.io.IOException;

public class b_2 {

    private b_2() {
    }

    public static void a(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
