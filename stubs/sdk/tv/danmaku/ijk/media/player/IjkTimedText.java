// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkTimedText): a subtitle cue (the stand-in
// player has no subtitles to hand out).
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
}
