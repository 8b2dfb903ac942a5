/*
 * Stand-in for the StartApp ad SDK (not served by any registry): an ad request's handle.
 */
package com.startapp.android.publish;

public class Ad {
}
