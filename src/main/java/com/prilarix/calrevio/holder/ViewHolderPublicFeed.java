/*
 * Binds one feed post to a list row, shows its text and like state, and plays its media on demand.
 * updateView fills the row from a Messages object, and a tap on the player area runs playVideo.
 * playVideo resets per-attempt state, reads the post's media URL and its first response's URL,
 * then fetches each into the AQuery cache or marks it ready without fetching. Once
 * isDownloadedFirst and isDownloadedSecond are both true, it hands both paths to the shared
 * VideoPlayController. Like, report and delete requests go through Retrofit callbacks that update
 * the row, broadcast UPDATE_FEED or DELETE_FEED with the post and its position, or show a
 * SnackBar.
 */
package com.prilarix.calrevio.holder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.api.RetrofitApiModel;
import com.prilarix.calrevio.api.response.model.RequestResponse;
import com.prilarix.calrevio.base.CalreVioApplication;
import com.prilarix.calrevio.listener.PostPlaySyncListiner;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.player.UniversalMediaController;
import com.prilarix.calrevio.player.UniversalVideoView;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utils.AQProgressBar;
import com.prilarix.calrevio.utils.AQProgressWheel;
import com.prilarix.calrevio.utils.VideoPlayController;
import com.calrevio.giggle.R;
import com.github.mrengineer13.snackbar.SnackBar;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Five child views are registered as click targets in initComponents, and onClick dispatches them
 * by id. This holder is also the callback target of the first video view.
 */
public class ViewHolderPublicFeed extends BaseViewHolder
        implements UniversalVideoView.VideoViewCallback {
    public View row;
    public Context mContext;
    public TextView mTvName, mTvTime, mTvUsername, mTvLikes,
            mTvCaption;
    public ImageView mIvThumb1, mIvThumb2, mIvLikes, mIvImg, mIvUser, mIvMore, mIvMute,
            mIvImg2;
    public RelativeLayout mRlBottomView, mRlLikes, mRlPlayer,
            mRlThumb2;
    public UniversalMediaController mMediaController;
    public AQProgressWheel mCenterProgressVideo2;
    public AQProgressWheel mCenterProgressVideo;
    public AQProgressBar mCenterProgressVideoInvisible2;
    public AQProgressBar mCenterProgressVideoInvisible;
    private UniversalVideoView mVvPlayVideo, mVvPlayVideo2;
    private MediaPlayer mMediaPlayer, mMediaPlayer2;
    /**
     * Readiness flags for the two halves of playback. The controller is started only after a ready
     * check finds both true, and setPlayViews clears them before every attempt.
     */
    private boolean isDownloadedFirst, isDownloadedSecond;
    private Messages data;
    private PostPlaySyncListiner playSyncListiner;
    /**
     * After getVideoUrls these hold remote URLs, and each is overwritten with its local cache path
     * once that file is ready. An empty path2 means the post has no response to play.
     */
    private String path = null, path2 = null;
    private ProgressDialog mProgressDialog;
    /**
     * List index of the bound post, sent back in UPDATE_FEED and DELETE_FEED bundles so listeners
     * can locate the row.
     */
    private int position;
    /**
     * Read and written only through isImage and setImage; no other code here uses it.
     */
    private boolean isImage = false;

    /**
     * Only the context is kept. The AQuery argument is not stored, and downloads fetch their own
     * instance from UtilityImage.
     */
    public ViewHolderPublicFeed(Context context, View base, AQuery aq) {
        super(null, base);
        mContext = context;
    }

    @Override
    protected void initComponents(View base) {
        super.initComponents(base);
        row = base;
        mCenterProgressVideo = (AQProgressWheel) row
                .findViewById(R.id.rpost_center_progress_video);
        mCenterProgressVideoInvisible = (AQProgressBar) row
                .findViewById(R.id.rpost_center_progress_video_invisible);
        mCenterProgressVideo2 = (AQProgressWheel) row
                .findViewById(R.id.rpost_center_progress_video2);
        mCenterProgressVideoInvisible2 = (AQProgressBar) row
                .findViewById(R.id.rpost_center_progress_video_invisible2);
        mTvName = (TextView) row.findViewById(R.id.tv_name);
        mTvCaption = (TextView) row.findViewById(R.id.tv_caption);
        mTvUsername = (TextView) row.findViewById(R.id.tv_username);
        mTvLikes = (TextView) row.findViewById(R.id.tv_likes);
        mTvTime = (TextView) row.findViewById(R.id.tv_time);
        mIvLikes = (ImageView) row.findViewById(R.id.iv_like);
        mIvThumb2 = (ImageView) row.findViewById(R.id.iv_thumb2);
        mIvThumb1 = (ImageView) row.findViewById(R.id.iv_thumb1);
        mIvUser = (ImageView) row.findViewById(R.id.ui_user_photo);
        mIvImg2 = (ImageView) row.findViewById(R.id.iv_img2);
        mIvImg = (ImageView) row.findViewById(R.id.iv_img_play);
        mIvMore = (ImageView) row.findViewById(R.id.iv_more);
        mIvMute = (ImageView) row.findViewById(R.id.iv_mute);
        mRlBottomView = (RelativeLayout) row.findViewById(R.id.rl_info);
        mRlLikes = (RelativeLayout) row.findViewById(R.id.rl_likes);
        mRlThumb2 = (RelativeLayout) row.findViewById(R.id.rl_thumb2);
        mRlPlayer = (RelativeLayout) row.findViewById(R.id.rl_players);
        mVvPlayVideo = (UniversalVideoView) row.findViewById(R.id.vv_video);
        mVvPlayVideo2 = (UniversalVideoView) row.findViewById(R.id.iv_second_video);
        mMediaController = (UniversalMediaController) row.findViewById(R.id.media_controller_1);
        // The first video view reports playback callbacks to this holder, and those callbacks are
        // empty here. The second is set as a media overlay so its surface is drawn above the first
        // one when both are visible.
        mVvPlayVideo.setVideoViewCallback(this);
        mVvPlayVideo2.setZOrderMediaOverlay(true);
        mIvMore.setOnClickListener(this);
        mRlLikes.setOnClickListener(this);
        mRlPlayer.setOnClickListener(this);
        mIvMute.setOnClickListener(this);
        mIvUser.setOnClickListener(this);
    }

    /**
     * A null post leaves the row showing whatever it was last bound to. setDefaultViews runs first
     * so playback left over from a recycled row stops before new text is set.
     */
    public void updateView(Messages onj, int position) {

        if (onj != null) {
            this.data = onj;
            this.position = position;
            setDefaultViews();
            setName();
            setCaption();
            setLikes();
            setTimeAgo();
        }

    }

    /**
     * Only hides the video layout and the second video and stops both players. Thumbnails and
     * progress indicators are reset later, in setPlayViews.
     */
    public void setDefaultViews() {
        row.findViewById(R.id.video_layout_1).setVisibility(View.GONE);
        mVvPlayVideo2.setVisibility(View.GONE);
        mVvPlayVideo.stopPlayback();
        mVvPlayVideo2.stopPlayback();
    }

    /**
     * An empty caption hides the view and a non-empty one shows it again, so a recycled row that
     * once had no caption shows the next one. A null caption throws.
     */
    public void setCaption() {
        if (!data.getCaption().equalsIgnoreCase("")) {
            mTvCaption.setText(data.getCaption());
            mTvCaption.setVisibility(View.VISIBLE);
        } else {
            mTvCaption.setVisibility(View.GONE);
        }
    }

    public void setName() {
        // Only the first user in the list is shown. With a null or empty list, the name and
        // username from the previously bound post stay on screen.
        if (data.getUser() != null && data.getUser().size() > 0) {
            mTvName.setText(getName(data.getUser().get(0)));
            mTvUsername.setText(data.getUser().get(0).getUsername());
        }
    }

    public void setTimeAgo() {
        // The added value must be a numeric string, because parseLong throws NumberFormatException
        // on null or non-digits.
        long statTime = Long.parseLong(data.getAdded());
        mTvTime.setText(AppUtil.getTimeEstimations(statTime));
    }

    public void setLikes() {
        mTvLikes.setText(data.getLikes() + " LIKES");
        // Any value other than "0" counts as liked. That includes the like count that likeDislike
        // stores in this field.
        if (!data.getLiked().equalsIgnoreCase("0")) {
            mIvLikes.setImageResource(R.drawable.icon_liked);
        } else {
            mIvLikes.setImageResource(R.drawable.icon_like);
        }
    }

    /**
     * Falls back in three steps: first and last name, then first name alone, then the username,
     * and the literal text "null" counts as missing. Example: first "Sam" with last "null" gives
     * "Sam". A null first name gives the username, and a null user returns null.
     */
    public String getName(User u) {
        String output = null;
        if (u != null) {
            if (u.getFirst_name() != null && !u.getFirst_name().equalsIgnoreCase("null")) {
                if (u.getLast_name() != null && !u.getLast_name().equalsIgnoreCase("null")) {
                    output = u.getFirst_name() + " " + u.getLast_name();
                } else {
                    output = u.getFirst_name();
                }
            } else {
                output = u.getUsername();
            }
        }
        return output;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and ids not listed below are ignored here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_mute:
                onMute();
                break;
            case R.id.ui_user_photo:
                showUserProfile();
                break;
            case R.id.rl_players:
                playPauseVideo();
                break;
            case R.id.rl_likes:
                likeDislike();
                break;
            case R.id.iv_more:
                showPopUpMenu();
                break;

        }
    }

    /**
     * Updates the count and icon before the request is sent, and the local change stays whether
     * the request succeeds or fails. Example: likes "4" with liked "0" becomes likes "5" and liked
     * "5", then sends "1". Pressing again turns "5" into "4", resets liked to "0" and sends "0". A
     * non-numeric count throws in parseInt.
     */
    public void likeDislike() {
        if (data != null) {
            if (data.getLiked().equalsIgnoreCase("0")) {
                int temp = Integer.parseInt(data.getLikes()) + 1;
                data.setLiked(temp + "");
                data.setLikes(temp + "");
                mIvLikes.setImageResource(R.drawable.icon_liked);
                mTvLikes.setText(data.getLikes() + " LIKES");
                likeFeed("1");
            } else {
                int temp = Integer.parseInt(data.getLikes()) - 1;
                data.setLikes(temp + "");
                data.setLiked("0");
                mTvLikes.setText(data.getLikes() + " LIKES");
                mIvLikes.setImageResource(R.drawable.icon_like);
                likeFeed("0");
            }
        }
    }

    /**
     * Re-applies the like icon from the stored post, then broadcasts UPDATE_FEED with the post and
     * its position so other holders of this data can match the server state. It is reached only
     * from onSuccess.
     */
    public void updateUser() {
        if (!data.getLiked().equalsIgnoreCase("0")) {
            mIvLikes.setImageResource(R.drawable.icon_liked);
        } else {
            mIvLikes.setImageResource(R.drawable.icon_like);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppParams.MESSAGE.getKey(), data);
        bundle.putInt(AppParams.POSITION.getKey(), position);
        EventsListeners.getInstance().broadCastEvent(
                ListinerCategory.UPDATE_FEED, ChangeEvents.UPDATE_FEED, bundle);
    }

    /**
     * Required by VideoViewCallback; none of the video callbacks do anything in this holder.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }

    /**
     * Cache locations for the current attempt. setPlayViews sets them back to null, and
     * downloadFile computes them again from the URL.
     */
    private File videoFile1, videoFile2;

    /**
     * Disables the player area, shows the progress indicators, and maps the URL to a file in the
     * app's AQuery cache directory. If that file exists and has no ".tmp" companion, it is used
     * directly; otherwise the matching download method fetches it. isFirst decides which file,
     * flag and sync setter are used.
     */
    void downloadFile(Context context, String url, AQProgressBar mCenterProgressVideoInvisible,
                      AQProgressWheel mCenterProgressVideo, boolean isFirst) {
        mRlPlayer.setEnabled(false);
        mCenterProgressVideo.setVisibility(View.VISIBLE);
        mCenterProgressVideoInvisible.setVisibility(View.VISIBLE);
        AQuery aQuery = null;
        if (aQuery == null) {
            aQuery = UtilityImage.getAqueryInstance(mContext);
        }
        File cacheFile;
        if (isFirst) {
            videoFile1 = AQUtility
                    .getCacheFile(CalreVioApplication.getAQCacheDir(), url);
            cacheFile = videoFile1;
        } else {
            videoFile2 = AQUtility
                    .getCacheFile(CalreVioApplication.getAQCacheDir(), url);
            cacheFile = videoFile2;
        }
        if (cacheFile.exists()) {
            mCenterProgressVideoInvisible.setVisibility(View.GONE);
            mCenterProgressVideo.setVisibility(View.GONE);
            // A leftover ".tmp" file marks an unfinished download, so the cached file is discarded and fetched again
            File tempFile = new File(cacheFile.getAbsolutePath() + ".tmp");
            if (tempFile.exists()) {
                tempFile.delete();
                cacheFile.delete();
                aQuery.invalidate(url);
                // The cache file has just been deleted, so this call takes the download branch.
                downloadFile(context, url, mCenterProgressVideoInvisible,
                        mCenterProgressVideo, isFirst);
            } else {
                // Both files are checked here, not only the one requested. downloadVideoFromUrl
                // asks for the second file before the first, so when both are cached the first
                // call finds videoFile1 still null. The second call then sees both files and
                // starts playback.
                if (videoFile1 != null && videoFile1.exists()) {
                    isDownloadedFirst = true;
                    this.path = videoFile1.getAbsolutePath();
                    playSyncListiner.setVideoReady(true);
                }
                if (videoFile2 != null && videoFile2.exists()) {
                    isDownloadedSecond = true;
                    this.path2 = videoFile2.getAbsolutePath();
                    playSyncListiner.setResponseReady(true);
                }
                if (isDownloadedFirst && isDownloadedSecond) {
                    VideoPlayController.getInstance().startPlayingVideo(this, mVvPlayVideo, mVvPlayVideo2, path, path2, playSyncListiner);
                }
            }
        } else {
            mCenterProgressVideoInvisible.setVisibility(View.VISIBLE);
            mCenterProgressVideo.setVisibility(View.VISIBLE);
            // Registers the visible wheel as the listener of the bar that AQuery reports download
            // progress to.
            mCenterProgressVideoInvisible.setAqProgressListener(mCenterProgressVideo);
            if (isFirst) {
                firstVideoDownload(aQuery, url, mCenterProgressVideoInvisible,
                        mCenterProgressVideo);
            } else {
                secondVideoDownload(aQuery, url, mCenterProgressVideoInvisible,
                        mCenterProgressVideo);
            }
        }

    }

    /**
     * AQuery writes the download into videoFile1. A non-null result switches path to the local
     * file and marks the video ready. A null result only hides the indicators and leaves
     * isDownloadedFirst false, so this attempt never starts playback.
     */
    public void firstVideoDownload(AQuery aQuery, String url, final AQProgressBar mCenterProgressVideoInvisible, final AQProgressWheel mCenterProgressVideo) {
        // progress returns the AQuery set to report the next request's progress to this bar.
        aQuery = aQuery.progress(mCenterProgressVideoInvisible);
        aQuery.download(url, videoFile1, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File object, AjaxStatus status) {
                if (object != null) {

                    mCenterProgressVideoInvisible.setVisibility(View.GONE);
                    mCenterProgressVideo.setVisibility(View.GONE);
                    isDownloadedFirst = true;
                    path = videoFile1.getAbsolutePath();
                    playSyncListiner.setVideoReady(true);
                    // The other half may still be pending, and whichever ready check runs last
                    // starts the controller.
                    if (isDownloadedFirst && isDownloadedSecond) {
                        VideoPlayController.getInstance().startPlayingVideo(ViewHolderPublicFeed.this, mVvPlayVideo, mVvPlayVideo2, path, path2, playSyncListiner);
                    }

                } else {
                    mCenterProgressVideoInvisible.setVisibility(View.GONE);
                    mCenterProgressVideo.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Same as firstVideoDownload, but for videoFile2, path2 and the response-ready flag of the
     * sync listener.
     */
    public void secondVideoDownload(AQuery aQuery, String url, final AQProgressBar mCenterProgressVideoInvisible, final AQProgressWheel mCenterProgressVideo) {
        aQuery = aQuery.progress(mCenterProgressVideoInvisible);
        aQuery.download(url, videoFile2, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File object, AjaxStatus status) {
                if (object != null) {
                    mCenterProgressVideoInvisible.setVisibility(View.GONE);
                    mCenterProgressVideo.setVisibility(View.GONE);
                    isDownloadedSecond = true;
                    path2 = videoFile2.getAbsolutePath();
                    playSyncListiner.setResponseReady(true);
                    if (isDownloadedFirst && isDownloadedSecond) {
                        VideoPlayController.getInstance().startPlayingVideo(ViewHolderPublicFeed.this, mVvPlayVideo, mVvPlayVideo2, path, path2, playSyncListiner);
                    }

                } else {
                    mCenterProgressVideoInvisible.setVisibility(View.GONE);
                    mCenterProgressVideo.setVisibility(View.GONE);
                }

            }

        });

    }

    /**
     * Must run before getVideoUrls and any download, because those call the sync listener. A new
     * PostPlaySyncListiner is made for each attempt, so readiness from an earlier attempt is not
     * carried over.
     */
    public void setPlayViews() {
        videoFile1 = null;
        videoFile2 = null;
        isDownloadedFirst = false;
        isDownloadedSecond = false;
        mIvThumb1.setVisibility(View.VISIBLE);
        mIvImg.setVisibility(View.GONE);
        mIvImg2.setVisibility(View.GONE);
        mIvThumb2.setVisibility(View.VISIBLE);
        mCenterProgressVideo.setVisibility(View.GONE);
        mCenterProgressVideoInvisible.setVisibility(View.GONE);
        playSyncListiner = new PostPlaySyncListiner();
    }

    /**
     * Reads the post's own URL into path. It reads the first response's URL into path2, or sets
     * path2 to "" and hides the second thumbnail when there are no responses.
     */
    public void getVideoUrls() {
        path = data.getMedia_url();
        if (data.getResponses() != null && data.getResponses().size() > 0) {
            Messages temp = (Messages) data.getResponses().get(0);
            path2 = temp.getMedia_url();
        } else {
            mRlThumb2.setVisibility(View.GONE);
            path2 = "";
        }
    }

    public void downloadVideoFromUrl() {
        // An empty path2 means there is nothing to fetch, so the second half is marked ready at
        // once and only the first file is downloaded.
        if (path2 != null && path2.equalsIgnoreCase("")) {
            mCenterProgressVideo2.setVisibility(View.GONE);
            mCenterProgressVideoInvisible2.setVisibility(View.GONE);
            mVvPlayVideo2.setVisibility(View.GONE);
            isDownloadedSecond = true;
            playSyncListiner.setResponseReady(true);
        } else {
            downloadFile(mContext, path2, mCenterProgressVideoInvisible2, mCenterProgressVideo2, false);
        }
        // The first file is always requested after the second. That order is what the both-files
        // check in the cache-hit branch depends on.
        downloadFile(mContext, path, mCenterProgressVideoInvisible, mCenterProgressVideo, true);
    }

    /**
     * Used when the main media is not an mp4. It is marked ready without a download and path stays
     * the remote URL. With no response, playback starts right away with an empty path2. Otherwise
     * the second file is fetched, and its callback starts playback because isDownloadedFirst is
     * already true.
     */
    public void showImage() {
        isDownloadedFirst = true;
        playSyncListiner.setVideoReady(true);
        row.findViewById(R.id.video_layout_1).setVisibility(View.GONE);
        mIvThumb1.setVisibility(View.VISIBLE);
        if (path2 != null && path2.equalsIgnoreCase("")) {
            mCenterProgressVideo2.setVisibility(View.GONE);
            mCenterProgressVideoInvisible2.setVisibility(View.GONE);
            mVvPlayVideo2.setVisibility(View.GONE);
            isDownloadedSecond = true;
            playSyncListiner.setResponseReady(true);
            VideoPlayController.getInstance().startPlayingVideo(this, mVvPlayVideo, mVvPlayVideo2, path, path2, playSyncListiner);
        } else {
            downloadFile(mContext, path2, mCenterProgressVideoInvisible2, mCenterProgressVideo2, false);
        }
    }

    public void playVideo() {
        setPlayViews();
        getVideoUrls();
        // A case-sensitive substring test. "clip.mp4?x=1" matches, "clip.MP4" does not, and a null
        // URL throws.
        if (path.contains(".mp4")) {
            downloadVideoFromUrl();
        } else {
            showImage();
        }

    }

    /**
     * Changes the volume of the player held by the VideoPlayController singleton, not a player
     * owned by this row. When that player is null, the flag and icon stay as they are.
     */
    public void onMute() {
        if (isMute) {
            if (VideoPlayController.getInstance().getmMediaPlayer() != null) {
                isMute = false;
                mIvMute.setImageResource(R.drawable.icon_sound);
                VideoPlayController.getInstance().getmMediaPlayer().setVolume(1.0f, 1.0f);
            }
        } else {
            if (VideoPlayController.getInstance().getmMediaPlayer() != null) {
                isMute = true;
                mIvMute.setImageResource(R.drawable.icon_muted);
                VideoPlayController.getInstance().getmMediaPlayer().setVolume(0, 0);
            }
        }
    }

    /**
     * Per-row mute flag. The player it controls is shared, so another row's flag can differ from
     * the actual volume.
     */
    private boolean isMute = false;

    /**
     * If either video is playing, both are stopped. Otherwise both are stopped first and the full
     * playVideo sequence runs again, which reuses cached files when they are present.
     */
    public void playPauseVideo() {
        if ((mVvPlayVideo != null && mVvPlayVideo.isPlaying()) || (mVvPlayVideo2 != null && mVvPlayVideo2.isPlaying())) {
            VideoPlayController.getInstance().stopPlayingVideo(mVvPlayVideo, mVvPlayVideo2);
        } else {
            VideoPlayController.getInstance().stopPlayingVideo(mVvPlayVideo, mVvPlayVideo2);
            playVideo();
        }
    }

    /**
     * Opens the first user's profile. mContext must be an Activity, or the cast throws
     * ClassCastException.
     */
    public void showUserProfile() {
        if (data.getUser() != null && data.getUser().size() > 0) {
            Intent intnet = new Intent(mContext, ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(AppParams.USER.getKey(),
                    data.getUser().get(0));
            intnet.putExtras(bundle);
            ((Activity) mContext).startActivity(intnet);
        }
    }

    public ImageView getmIvThumb1() {
        return mIvThumb1;
    }

    public void setmIvThumb1(ImageView mIvThumb1) {
        this.mIvThumb1 = mIvThumb1;
    }

    public ImageView getmIvThumb2() {
        return mIvThumb2;
    }

    public void setmIvThumb2(ImageView mIvThumb2) {
        this.mIvThumb2 = mIvThumb2;
    }

    public RelativeLayout getmRlThumb2() {
        return mRlThumb2;
    }

    public void setmRlThumb2(RelativeLayout mRlThumb2) {
        this.mRlThumb2 = mRlThumb2;
    }

    public ImageView getmIvImg2() {
        return mIvImg2;
    }

    public void setmIvImg2(ImageView mIvImg2) {
        this.mIvImg2 = mIvImg2;
    }

    public ImageView getmIvImg() {
        return mIvImg;
    }

    public void setmIvImg(ImageView mIvImg) {
        this.mIvImg = mIvImg;
    }

    public UniversalVideoView getmVvPlayVideo() {
        return mVvPlayVideo;
    }

    public UniversalVideoView getmVvPlayVideo2() {
        return mVvPlayVideo2;
    }

    public RelativeLayout getmRlPlayer() {
        return mRlPlayer;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean isImage) {
        this.isImage = isImage;
    }

    /**
     * Non-cancelable spinner. It is dismissed in onSuccessDelete and onFailure, so those paths
     * must run or the dialog stays on screen.
     */
    public void showProgressDialog(String message, int maxProgress) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(maxProgress);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Sends the feed id with "1" or "0". Retrofit delivers the result asynchronously, success to
     * onSuccess and failure to the shared onFailure.
     */
    public void likeFeed(String likeStatus) {
        RetrofitApiModel.executeRequestHeaders("https://www.feedserver.example/api").likeFeed(data.getFeed_id(), likeStatus, new Callback<RequestResponse>() {
            @Override
            public void success(RequestResponse requestResponse, Response response) {
                onSuccess(requestResponse);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                onFailure(retrofitError);
            }
        });
    }

    /**
     * The status is compared with "success" ignoring case, and any other status shows the server's
     * message instead. A null status throws.
     */
    public void onSuccess(RequestResponse requestResponse) {
        if (requestResponse.getStatus().equalsIgnoreCase("success")) {
            updateUser();
        } else {

            new SnackBar.Builder((Activity) mContext).withMessage(
                    requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK)
                    .show();

        }
    }

    /**
     * Either status shows the server's message in a SnackBar, and nothing else on the row changes.
     */
    public void reportFeed() {
        RetrofitApiModel.executeRequestHeaders("https://www.feedserver.example/api").reportFeed(data.getFeed_id(), new Callback<RequestResponse>() {
            @Override
            public void success(RequestResponse requestResponse, Response response) {
                onSuccessReport(requestResponse);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                onFailure(retrofitError);

            }
        });
    }

    public void onSuccessReport(RequestResponse requestResponse) {
        if (requestResponse.getStatus().equalsIgnoreCase("success")) {
            new SnackBar.Builder((Activity) mContext).withMessage(requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();

        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(
                    requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK)
                    .show();

        }
    }

    /**
     * The blocking dialog is shown before the request starts, and both callback paths dismiss it.
     */
    public void deleteFeed() {
        showProgressDialog("Deleting feed", 100);
        RetrofitApiModel.executeRequestHeaders("https://www.feedserver.example/api").deleteFeed(data.getFeed_id(), new Callback<RequestResponse>() {
            @Override
            public void success(RequestResponse requestResponse, Response response) {
                onSuccessDelete(requestResponse);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                onFailure(retrofitError);
            }
        });

    }

    /**
     * The dialog is dismissed before the status is checked, so it closes whatever the outcome. On
     * success, DELETE_FEED carries the post and its position so a listener can remove the row.
     */
    public void onSuccessDelete(RequestResponse requestResponse) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (requestResponse.getStatus().equalsIgnoreCase("success")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(AppParams.MESSAGE.getKey(), data);
            bundle.putInt(AppParams.POSITION.getKey(), position);
            EventsListeners.getInstance().broadCastEvent(
                    ListinerCategory.DELETE_FEED, ChangeEvents.DELETE_FEED,
                    bundle);
            new SnackBar.Builder((Activity) mContext).withMessage(requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();

        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(requestResponse.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }

    }

    /**
     * Shared by like, report and delete. Only delete opens the dialog, and the null check covers
     * calls made before any dialog exists. A dialog left over from an earlier delete is simply
     * dismissed again.
     */
    public void onFailure(RetrofitError retrofitError) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Network errors get a fixed message, and every other error shows Retrofit's own message.
        if (retrofitError.isNetworkError()) {
            new SnackBar.Builder((Activity) mContext).withMessage("Network Connection Error").withDuration(SnackBar.SHORT_SNACK).show();
        } else {
            new SnackBar.Builder((Activity) mContext).withMessage(retrofitError.getMessage()).withDuration(SnackBar.SHORT_SNACK).show();
        }
    }

    private void showPopUpMenu() {
        PopupMenu popup = new PopupMenu(mContext, mIvMore);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_public_feed, popup.getMenu());
        MenuItem mDetele = popup.getMenu().findItem(R.id.action_delete);
        // Delete is offered only when the post's user id equals the stored auth id, ignoring case.
        // A null user id throws.
        if (data.getUser_id().equalsIgnoreCase(AppPreference.getValue(mContext, "X-API-AUTHID"))) {
            mDetele.setVisible(true);
        } else {
            mDetele.setVisible(false);
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_report:
                        reportFeed();
                        break;
                    case R.id.action_delete:
                        deleteFeed();
                        break;
                }
                // Returns true for every item, so each click counts as handled, including ids not
                // listed above.
                return true;
            }
        });
        popup.show();
    }

    public View getRow() {
        return row;
    }

    public Messages getData() {
        return data;
    }

    public AQProgressWheel getmCenterProgressVideo() {
        return mCenterProgressVideo;
    }

    public AQProgressWheel getmCenterProgressVideo2() {
        return mCenterProgressVideo2;
    }

    public AQProgressBar getmCenterProgressVideoInvisible() {
        return mCenterProgressVideoInvisible;
    }

    public AQProgressBar getmCenterProgressVideoInvisible2() {
        return mCenterProgressVideoInvisible2;
    }

    public ImageView getmIvLikes() {
        return mIvLikes;
    }

    public Context getmContext() {
        return mContext;
    }

    public ImageView getmIvMute() {
        return mIvMute;
    }

    public ImageView getmIvUser() {
        return mIvUser;
    }

    public UniversalMediaController getmMediaController() {
        return mMediaController;
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public MediaPlayer getmMediaPlayer2() {
        return mMediaPlayer2;
    }

    public RelativeLayout getmRlBottomView() {
        return mRlBottomView;
    }

    public RelativeLayout getmRlLikes() {
        return mRlLikes;
    }

    /**
     * Returns the remote URL or the local cache path, depending on how far the current attempt has
     * gone.
     */
    public String getPath() {
        return path;
    }

    public String getPath2() {
        return path2;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    /**
     * setPlayViews replaces this on every play attempt, so a reference taken earlier belongs to an
     * older attempt.
     */
    public PostPlaySyncListiner getPlaySyncListiner() {
        return playSyncListiner;
    }

    /**
     * A listener set here is replaced the next time setPlayViews runs.
     */
    public void setPlaySyncListiner(PostPlaySyncListiner playSyncListiner) {
        this.playSyncListiner = playSyncListiner;
    }
}
