// Stand-in for Akamai media analytics' EndReasonCodes: why a play ended.
package com.akamai.android.analytics;

public enum EndReasonCodes {
    Play_End_Detected
}
