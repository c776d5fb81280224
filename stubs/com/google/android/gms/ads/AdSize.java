/* Stand-in for Google's ads library (com.google.android.gms.ads.AdSize), not served here. */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
