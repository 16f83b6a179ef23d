// Stand-in for the maker's remote configuration service (a server that is not reached here): it
// answers the local defaults.
package com.lordavia.remote;

public class RemoteConfig {
    private static RemoteConfig instance;
    /**
     * Local default: no remote image, so callers use their bundled one.
     */
    private String imageUrl = null;

    public static RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
