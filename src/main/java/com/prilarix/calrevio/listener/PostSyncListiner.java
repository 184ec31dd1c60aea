/*
 * Contract for tracking whether a post's response and video are ready, with playback readiness
 * derived from the two, plus a video-post flag.
 */
package com.prilarix.calrevio.listener;

public interface PostSyncListiner 
{
	public boolean isResponseReady();
	public void setResponseReady(boolean responseReady);
	public boolean isVideoReady();
	public void setVideoReady(boolean videoReady);
	public boolean isPlayBackReady();
	public void setVideoPost(boolean videoPost);
	public boolean isVideoPost();
}
