// Stand-in for the maker's base library service factory type: a marker with no members called.
package com.dianxinos.base.service.loader.api;

public interface ServiceFactory {
}
