// Stand-in for the MDID device-identifier SDK (a native vendor library not served by any registry): a type IdentifierClient names.
package com.bun.miitmdid.supplier.identifier;

public interface IdCallback {
}
