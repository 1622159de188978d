package network;

import android.content.Context;

/** Holds the application context for the quote network layer; AppContext sets it at start-up. */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();

    private Context applicationContext;

    public static NetworkManager getInstance() {
        return instance;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }
}
