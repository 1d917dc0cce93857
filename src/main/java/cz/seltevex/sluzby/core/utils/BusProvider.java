package cz.seltevex.sluzby.core.utils;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Its events are posted and received on the main thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    public enum BusEvent {
        LOGIN_EVENT, LOGOUT_EVENT
    }

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
