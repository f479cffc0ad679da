package com.app.quba.mainhome.channel;

import android.os.Bundle;

import com.yilan.sdk.entity.Channel;

/**
 * The "关注" tab: the video list of channel "-99", the creators the user follows.
 */
public class FollowChannelFragment extends FeedFragment2 {

    public FollowChannelFragment() {
        Channel channel = new Channel();
        channel.setId("-99");
        channel.setName("关注");
        Bundle args = new Bundle();
        args.putSerializable("category", channel);
        setArguments(args);
    }
}
