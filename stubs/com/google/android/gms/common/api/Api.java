// Stand-in for a Play services API key (not rebuilt): names the API a client is built for.
package com.google.android.gms.common.api;

public class Api {
}
