// Stand-in for Google Play services' Api: names a service a GoogleApiClient connects to. The
// stand-in client serves location (LocationServices.API) only, from android.location.
package com.google.android.gms.common.api;

public final class Api {
}
