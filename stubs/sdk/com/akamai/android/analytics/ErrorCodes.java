// Stand-in for Akamai media analytics' ErrorCodes: the error codes the player reports.
package com.akamai.android.analytics;

public enum ErrorCodes {
    Stream_Not_Found, Application_Close
}
