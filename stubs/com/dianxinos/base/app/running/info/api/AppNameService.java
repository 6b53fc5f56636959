// Stand-in for the maker's base library app-name type.
package com.dianxinos.base.app.running.info.api;

public interface AppNameService {

    /** The app's label. */
    String getName();
}
