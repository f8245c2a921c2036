/* Stand-in for Firebase Remote Config: what getInfo() gives, the settings in force. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
