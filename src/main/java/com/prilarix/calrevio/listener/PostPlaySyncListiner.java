/*
 * Holds four boolean flags for a post's playback; the response and video flags must both be set
 * before playback counts as ready.
 */
package com.prilarix.calrevio.listener;

public class PostPlaySyncListiner implements PostSyncListiner 
{
	
	/**
	 * All four flags start false until a setter changes them.
	 */
	private boolean responseReady;
	private boolean videoReady;
	private boolean playingResponse;
	private boolean videoPost;
	
	public PostPlaySyncListiner()
	{
		
	}

	@Override
	public boolean isResponseReady() 
	{
		return responseReady;
	}

	@Override
	public void setResponseReady(boolean responseReady) 
	{
		this.responseReady = responseReady;
	}

	@Override
	public boolean isVideoReady() 
	{
		return videoReady;
	}

	@Override
	public void setVideoReady(boolean videoReady) 
	{
		this.videoReady = videoReady;
	}

	@Override
	public boolean isPlayBackReady() 
	{
		// True only when both flags are set; for example, a ready response with no ready video
		// gives false.
		return (isResponseReady() && isVideoReady());
	}
	
	
	/**
	 * playingResponse is not part of PostSyncListiner, so callers need this class type to reach
	 * it.
	 */
	public boolean isPlayingResponse() {
		return playingResponse;
	}

	public void setPlayingResponse(boolean playingResponse) {
		this.playingResponse = playingResponse;
	}
	

	public boolean isVideoPost() {
		return videoPost;
	}

	public void setVideoPost(boolean videoPost) {
		this.videoPost = videoPost;
	}


	/**
	 * Lists only the two readiness flags; playingResponse and videoPost are left out.
	 */
	@Override
	public String toString() 
	{
		return "PostPlaySyncListiner [responseReady=" + responseReady
				+ ", videoReady=" + videoReady + "]";
	}
}
