/*
 * Holds public integer arrays, each of one to thirteen consecutive values, plus one empty array.
 * Each non-empty array starts right after the last value of the array before it.
 */
package com.midatix.filechooser;

public final class StyleableIds {
	public static final int[] attrsSetOne = {
		2130771968, 2130771969, 2130771970
	};
	/**
	 * A shared zero-length array, so callers can pass an empty set without allocating a new one.
	 */
	public static final int[] emptyAttrs = new int[0];
	public static final int[] attrsSetThree = {
		2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978
	};
	public static final int[] attrsSetFour = {
		2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986
	};
	public static final int[] attrsSetFive = {
		2130771987, 2130771988
	};
	public static final int[] tileBackgroundAttrs = {
		2130771989
	};
	public static final int[] attrsSetSeven = {
		2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995
	};
	public static final int[] attrsSetEight = {
		2130771996
	};
	public static final int[] attrsSetNine = {
		2130771997, 2130771998
	};
	public static final int[] attrsSetTen = {
		2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004
	};
	public static final int[] attrsSetEleven = {
		2130772005, 2130772006, 2130772007
	};
	public static final int[] attrsSetTwelve = {
		2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014
	};
	public static final int[] attrsSetThirteen = {
		2130772015
	};
	public static final int[] attrsSetFourteen = {
		2130772016, 2130772017, 2130772018
	};
	/**
	 * The largest set, with thirteen consecutive values.
	 */
	public static final int[] attrsSetFifteen = {
		2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031
	};
	public static final int[] attrsSetSixteen = {
		2130772032, 2130772033, 2130772034, 2130772035
	};
}
