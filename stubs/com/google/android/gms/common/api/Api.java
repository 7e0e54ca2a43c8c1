// Stand-in for Play services' Api (the real clients talk to the Google Play services app, absent
// here): names an API a GoogleApiClient is built for, such as LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
}
