package org.ta.easy.queries.api.utils;

import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;

/**
 * Picks the taxi service a request of this customer goes to.
 */
public class Options {

    private final TaxiService mService;

    public Options(TaxiService service, Customer customer) {
        mService = service;
    }

    /**
     * Always the service given to the constructor.
     */
    public TaxiService getService() {
        return mService;
    }
}
