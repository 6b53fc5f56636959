// Stand-in for the scene SDK's configuration: only the referrer source type the app implements.
package com.duapps.scene;

public class SceneConfig {

    private SceneConfig() {
    }

    public interface ReferrerSource {
    }
}
