// Stand-in for the Play Games input mapping library's InputMappingClient: holds the provider
// that Google Play Games on PC would ask for the key map.
package com.google.android.libraries.play.games.inputmapping;

public class InputMappingClient {
    private InputMappingProvider provider;

    InputMappingClient() {
    }

    public void setInputMappingProvider(InputMappingProvider provider) {
        this.provider = provider;
    }

    public void clearInputMappingProvider() {
        provider = null;
    }
}
