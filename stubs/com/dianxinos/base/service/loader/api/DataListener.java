// Stand-in for the maker's base library loader listener.
package com.dianxinos.base.service.loader.api;

public interface DataListener {

    void onLoadStart();

    void onLoadFinished();
}
