// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.feed.FeedFragment): the SDK's feed
// page type (the app shows its own FeedFragment2 under this class's tag).
package com.yilan.sdk.ui.feed;

import androidx.fragment.app.Fragment;

public class FeedFragment extends Fragment {
}
