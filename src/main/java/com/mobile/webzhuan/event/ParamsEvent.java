package com.mobile.webzhuan.event;

/**
 * Posted after each settings fetch, whether it succeeded or not.
 */
public class ParamsEvent {
}
