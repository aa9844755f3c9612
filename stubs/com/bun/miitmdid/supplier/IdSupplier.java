// Stand-in for the MDID device-identifier SDK (a native vendor library not served by any registry): the supplier of the ids.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
