/*
 * Holds one page's search hits as a list of Rect markers. toString joins the rectangles with
 * commas, or shows "no markers" when the list is null or empty; finalize logs when the object is
 * collected.
 */
package com.midatix.nt.tools.tiles;

import android.graphics.Rect;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public final class FindResult {
	public int page;
	public List markers;

	public final void finalize() {
		Log.i("myLog", this + ".finalize()");
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FindResult(");
		if ((markers == null) || (markers.isEmpty())) {
			sb.append("no markers");
		} else {
			for (Iterator i = markers.iterator(); i.hasNext();) {
				// The cast throws ClassCastException if the list holds anything other than Rect.
				sb.append((Rect) i.next());
				if (i.hasNext())
					sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}
}
