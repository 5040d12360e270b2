// Stand-in for Google Play services' Task, the base of TaskImpl (com.google.android.gms.tasks).
// The real one is served, but TaskImpl implements none of its abstract methods, so this declares
// nothing.
package com.google.android.gms.tasks;

public abstract class Task {
}
