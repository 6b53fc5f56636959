// Stand-in for the crash-report SDK's report configuration: carries no settings.
package com.b.a;

public class a_2 {

    public a_2() {
    }
}
