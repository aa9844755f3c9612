/*
 * Event class with no fields; only its type carries meaning.
 */
package com.mobile.webzhuan.event;

public class WXLoginEvent {
}
