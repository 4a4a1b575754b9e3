// Stand-in for the YouTube Android Player API: the type of a failed start, which never happens here.
package com.google.android.youtube.player;

public class YouTubeInitializationResult {
}
