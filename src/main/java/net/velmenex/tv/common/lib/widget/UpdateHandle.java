/*
 * Declares the single-method listener whose onRefresh PullDownView2 calls when a refresh starts.
 */
package net.velmenex.tv.common.lib.widget;

public interface UpdateHandle {
	public interface UpdateListener {
		public void onRefresh();
	}
}
