// Stand-in for Google Play services' measurement type cd, held by com.google.firebase.analytics.FirebaseAnalytics.
package com.google.android.gms.measurement.internal;

public class cd {
}
