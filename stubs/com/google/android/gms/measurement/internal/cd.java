// Stand-in for Google Play services' measurement type cd, held by com.google.firebase.a.a_2.
package com.google.android.gms.measurement.internal;

public class cd {
}
