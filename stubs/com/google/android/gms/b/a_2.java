// Stand-in for the base class of Google Play services' task e (com.google.android.gms.b); e
// overrides nothing, so it declares nothing.
package com.google.android.gms.b;

public abstract class a_2 {
}
