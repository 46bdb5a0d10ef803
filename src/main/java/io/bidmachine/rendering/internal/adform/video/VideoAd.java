/*
 * Plays a video ad element and forwards its playback, visibility and error events to an optional
 * video measurer and to tracking. loadMedia picks the media URLs from the element's params and
 * posts player creation to the UI thread. At the same time it hands the source to the media
 * loader, whose MediaCallback later posts the loaded Uri into the player on the UI thread. Public
 * control calls such as play, pause and stop are each posted to the UI thread and dropped while no
 * player exists. destroyAd lets the measurer finish before the player is released.
 */
package io.bidmachine.rendering.internal.adform.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import io.bidmachine.rendering.Repository;
import io.bidmachine.rendering.internal.Logger2;
import io.bidmachine.rendering.internal.adform.AdElementListener;
import io.bidmachine.rendering.internal.adform.BaseAdElementView;
import io.bidmachine.rendering.internal.adform.video.player.VideoPlayer;
import io.bidmachine.rendering.internal.adform.video.player.VideoPlayerFactory;
import io.bidmachine.rendering.internal.adform.video.player.VideoPlayerListener;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.AdEventListener;
import io.bidmachine.rendering.measurer.Measurer;
import io.bidmachine.rendering.measurer.VideoMeasurer;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.model.MediaSource;
import io.bidmachine.rendering.model.Resource;
import io.bidmachine.rendering.model.ResourceSource;
import io.bidmachine.rendering.model.UrlResourceSource;
import io.bidmachine.rendering.utils.UiUtils;
import io.bidmachine.util.SystemComponent;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class VideoAd extends BaseAdElementView {

    /**
     * Optional measurement hook; when null, every measurer call in this class is skipped and only
     * tracking events and listener callbacks run.
     */
    @Nullable
    public final VideoMeasurer measurer;
    /**
     * Set by createPlayer and cleared by destroyPlayer, both on the UI thread; the dispatch
     * helpers read it there and do nothing while it is null.
     */
    @Nullable
    public VideoPlayer player;

    public VideoAd(@NonNull Context context,
            @NonNull Object viewParent,
            @NonNull Repository repository,
            @NonNull AdElementParams adElementParams,
            @NonNull AdElementListener listener,
            @NonNull AdEventListener adEventListener,
            @NonNull BrokenCreativeDetector brokenCreativeDetector,
            @Nullable VideoMeasurer measurer) {
        super(context, viewParent, repository, adElementParams, listener, adEventListener,
                brokenCreativeDetector);
        this.measurer = measurer;
    }

    @Override
    public void onAdShown() {
        super.onAdShown();
        if (measurer != null) {
            measurer.onShown();
        }
    }

    /**
     * Resolves the media, chooses the player type, then starts player creation and media loading
     * side by side.
     */
    @Override
    public void loadMedia() {
        List<String> adm = null;
        Resource resource = getAdElementParams().getResource();
        // A resource source takes precedence over the plain url param; the single url is only used
        // when there is no resource source.
        ResourceSource resourceSource = resource != null ? resource.getSource() : null;
        if (resourceSource != null) {
            if (resourceSource instanceof UrlResourceSource) {
                adm = ((UrlResourceSource) resourceSource).getUrls();
            } else {
                failWithMessage(
                        "Invalid resource type (" + resourceSource.getClass().getSimpleName() + ")," +
                        " it should be UrlResourceSource"
                );
            }
        } else {
            String url = getAdElementParams().getUrl();
            if (url != null) {
                adm = CollectionsKt.listOf(url);
            }
        }
        // An empty list is passed rather than null when no URLs were found, and a null result from
        // fromUrls is reported as a load error naming the adm value.
        MediaSource source = MediaSource.Companion.fromUrls(adm != null ? adm : CollectionsKt.emptyList());
        if (source == null) {
            notifyPlayerError(new io.bidmachine.rendering.model.Error("Invalid adm url (" + adm + ")"));
            return;
        }
        final String type;
        // Streamed media always uses the "exo" player; any other delivery type uses the element's
        // "player" string param, which may be null and is handed to the factory as is.
        if (source.getDeliveryType() == MediaSource.DeliveryType.STREAM) {
            type = "exo";
        } else {
            type = getAdElementParams().getStringParam("player");
        }
        // Creation is posted to the UI thread while loading starts right away, so
        // MediaCallback.loadUri must cope with a player that is still missing.
        UiUtils.runOnUi(() -> createPlayer(type));

        getMediaLoader().load(source, getRepository(), new MediaCallback());
    }

    /**
     * With a measurer, player teardown is passed as the callback of measurer.destroy, so the
     * player is released when the measurer invokes it; without one it is scheduled at once.
     */
    @Override
    public void destroyAd() {
        if (measurer != null) {
            measurer.destroy(this::scheduleDestroy);
        } else {
            scheduleDestroy();
        }
    }

    @Override
    public void onComponentClicked(SystemComponent component) {
        if (measurer != null) {
            measurer.onClicked();
        }
        super.onComponentClicked(component);
    }

    @Override
    public void play() {
        UiUtils.runOnUi(this::dispatchPlay);
    }

    @Override
    public void resume() {
        UiUtils.runOnUi(this::dispatchResume);
    }

    /**
     * The base class handles its own pause logic first; the player pause is then posted to the UI
     * thread.
     */
    @Override
    public void pause() {
        super.pause();
        UiUtils.runOnUi(this::dispatchPause);
    }

    @Override
    public void stop() {
        UiUtils.runOnUi(this::dispatchStop);
    }

    /**
     * A resume request goes through the same path as resume, posted to the UI thread.
     */
    @Override
    public void onResumeRequested() {
        resume();
    }

    @Nullable
    @Override
    public View getPlayerView() {
        return player != null ? player.getView() : null;
    }

    /**
     * Visibility and id changes are posted to the UI thread and forwarded to the player only if
     * one exists by then.
     */
    @Override
    public void onViewVisibilityChanged(@Nullable Integer type) {
        UiUtils.runOnUi(() -> dispatchViewVisibility(type));
    }

    @Override
    public void onViewIdChanged(@Nullable Integer id) {
        UiUtils.runOnUi(() -> dispatchVisibility(id));
    }

    /**
     * The measurer gets the player view and its container only when both a measurer and a player
     * exist when the post runs.
     */
    @Override
    public void onAddedToContainer(@NonNull ViewGroup container) {
        UiUtils.runOnUi(() -> dispatchAddedToContainer(container));
    }

    // ---------------- Tools

    private void dispatchPlay() {
        if (player != null) {
            player.play();
        }
    }

    private void dispatchPause() {
        if (player != null) {
            player.pause();
        }
    }

    private void dispatchStop() {
        if (player != null) {
            player.stop();
        }
    }

    private void dispatchResume() {
        if (player != null) {
            player.resume();
        }
    }

    public final void scheduleDestroy() {
        UiUtils.runOnUi(this::destroyPlayer);
    }

    /**
     * Nulls the field even when no player exists, so a second call is harmless and later
     * dispatches become no-ops.
     */
    @UiThread
    private void destroyPlayer() {
        if (player != null) {
            player.destroy();
        }
        player = null;
    }

    /**
     * Any failure in the factory, while adding the listener or in the measurer's view hook is
     * logged and reported as a load error, and the player field stays null.
     */
    @UiThread
    private void createPlayer(String type) {
        try {
            VideoPlayer videoPlayer = VideoPlayerFactory.create(getContext(), type);
            videoPlayer.addListener(new PlayerListener());
            if (measurer != null) {
                measurer.onViewCreated(videoPlayer.getView());
            }
            // The field is assigned last, so a player is only exposed once its listener is
            // attached and the measurer has seen its view.
            player = videoPlayer;
        } catch (Throwable e) {
            Logger2.logError(e);
            notifyPlayerError(io.bidmachine.rendering.model.Error.Companion.fromThrowable(e));
        }
    }

    /**
     * Local copies keep the null checks and the calls on the same values within one run.
     */
    private void dispatchAddedToContainer(@NonNull ViewGroup container) {
        VideoPlayer player = this.player;
        VideoMeasurer measurer = this.measurer;
        if (measurer != null && player != null) {
            measurer.onViewAddedToContainer(player.getView(), container);
        }
    }

    private void dispatchVisibility(@Nullable Integer visibility) {
        VideoPlayer player = this.player;
        if (player != null) {
            player.onViewIdChanged(visibility);
        }
    }

    private void dispatchViewVisibility(@Nullable Integer visibility) {
        VideoPlayer player = this.player;
        if (player != null) {
            player.onViewVisibilityChanged(visibility);
        }
    }

    /**
     * Used for fatal player errors: informs the measurer, then reports through reportError rather
     * than as a load failure.
     */
    private void notifyError(@NonNull io.bidmachine.rendering.model.Error error) {
        if (measurer != null) {
            measurer.onError(error);
        }
        getListener().reportError(this, error);
    }

    /**
     * Used for media resolution, loading, player creation and ordinary player errors: informs the
     * measurer, then reports through onLoadError.
     */
    private void notifyPlayerError(@NonNull io.bidmachine.rendering.model.Error error) {
        if (measurer != null) {
            measurer.onError(error);
        }
        getListener().onLoadError(this, error);
    }

    /**
     * Receives the player's callbacks on the instance it was attached to in createPlayer and
     * translates them into measurer and tracking calls on the enclosing ad.
     */
    public final class PlayerListener implements VideoPlayerListener {

        @Override
        public void onPrepared(@NonNull VideoPlayer player) {
            onAdShown();
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaResumed();
            }
            getTrackingEvents().trackResumed();
        }

        @Override
        public void onStarted(@NonNull VideoPlayer player) {
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaFirstQuartile();
            }
            getTrackingEvents().trackFirstQuartile();
        }

        @Override
        public void onPaused(@NonNull VideoPlayer player) {
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaSkipped();
            }
            getTrackingEvents().trackSkipped();
        }

        @Override
        public void onResumed(@NonNull VideoPlayer player) {
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaPaused();
            }
            getTrackingEvents().trackPaused();
        }

        @Override
        public void onCompleted(@NonNull VideoPlayer player) {
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaStarted(player.getDuration(), player.getVolume());
            }
            getTrackingEvents().trackStarted();
        }

        @Override
        public void onSkipped(@NonNull VideoPlayer player) {
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaThirdQuartile();
            }
            getTrackingEvents().trackThirdQuartile();
        }

        @Override
        public void onStopped(@NonNull VideoPlayer player) {
            Measurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onViewReady(player.getView());
            }
            getListener().onShown(VideoAd.this);
        }

        @Override
        public void onReleased(@NonNull VideoPlayer player) {
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaCompleted();
            }
            getTrackingEvents().trackCompleted();
        }

        @Override
        public void onVolumeChanged(@NonNull VideoPlayer player, float volume) {
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaVolumeChanged(volume);
            }
        }

        /**
         * Position updates go only to tracking, together with the player's current duration; the
         * measurer is not told.
         */
        @Override
        public void onPositionChanged(@NonNull VideoPlayer player, long position) {
            getTrackingEvents().trackPosition(player.getDuration(), position);
        }

        @Override
        public void onReset(@NonNull VideoPlayer player) {
            VideoMeasurer measurer = VideoAd.this.measurer;
            if (measurer != null) {
                measurer.onMediaMidpoint();
            }
            getTrackingEvents().trackMidpoint();
        }

        /**
         * The id of this element's own view, not the player view, is attached to mute tracking; it
         * is null when there is no view.
         */
        @Override
        public void onMuteChanged(@NonNull VideoPlayer player, boolean mute) {
            View playerView = getView();
            Integer id = playerView != null ? playerView.getId() : null;
            if (mute) {
                getTrackingEvents().trackMuted(id);
            } else {
                getTrackingEvents().trackUnmuted(id);
            }
        }

        /**
         * A non-fatal player error counts as a load error, while onFatalError below goes through
         * reportError.
         */
        @Override
        public void onError(@NonNull VideoPlayer player, @NonNull io.bidmachine.rendering.model.Error error) {
            notifyPlayerError(error);
        }

        @Override
        public void onFatalError(@NonNull VideoPlayer player, @NonNull io.bidmachine.rendering.model.Error error) {
            notifyError(error);
        }
    }

    /**
     * Receives the result of the media loader; a successful result is expected to be a Uri.
     */
    public final class MediaCallback implements Repository.ResultCallback {

        @Override
        public void onSuccess(@NonNull Object result) {
            // The cast assumes the loader returns a Uri; the Uri is then applied on the UI thread,
            // where the player is created and used.
            Uri uri = (Uri) result;
            UiUtils.runOnUi(() -> loadUri(uri));
        }

        /**
         * If the player is absent, for example because creation failed or the ad was destroyed,
         * the loaded Uri is dropped; setSource and prepare failures are logged and reported as a
         * load error.
         */
        @UiThread
        private void loadUri(@NonNull Uri uri) {
            try {
                VideoPlayer player = VideoAd.this.player;
                if (player != null) {
                    player.setSource(uri);
                    player.prepare();
                }
            } catch (Throwable e) {
                Logger2.logError(e);
                notifyPlayerError(io.bidmachine.rendering.model.Error.Companion.fromThrowable(e));
            }
        }

        /**
         * A loader failure is reported the same way as a player load error.
         */
        @Override
        public void onError(@NonNull io.bidmachine.rendering.model.Error error) {
            notifyPlayerError(error);
        }
    }
}
