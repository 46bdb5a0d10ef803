/*
 * Binds one stored message into the shared row. bind sets the time label, the title, which side's
 * avatar and frame are loaded, the bubble's alignment and background, the resend button and
 * whether the bubble shows at all. Both click handlers read the adapter's state at tap time,
 * either its link listener or its resend helper. They then fetch the message by position, so no
 * bound message is kept in the holder. Each branch of bind resets the views the other branch sets,
 * so a recycled row does not keep another message's avatar, frame or text.
 */
package com.tormelin.component.customservice.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import coil3.ImageLoader;
import coil3.SingletonImageLoader;
import coil3.request.ImageRequest;
import coil3.request.ImageRequests_androidKt;

import com.tormelin.component.core.CDComponent;
import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.CustomLinkListener;
import com.tormelin.component.customservice.util.CustomServiceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Shared bubble layout for chat rows: time label, title, avatar on the sender's side and a resend
 * button. Subclasses fill convMsgContainerView, which the adapter inflates into the common root.
 */
public abstract class BubbleMessageViewHolder extends BaseMessageViewHolder {
    /**
     * The owning adapter. Both click handlers read its link listener, resend helper and message
     * list through it at tap time.
     */
    public final ConversationAdapter adapter;
    public final TextView timeView;
    public final TextView titleView;
    public final ViewGroup convRootContainerView;
    public final ViewGroup toUserHeadGroupView;
    public final CircleImageView toUserHeadView;
    public final ImageView toUserHeadFrameView;
    public final ViewGroup fromUserHeadGroupView;
    public final CircleImageView fromUserHeadView;
    public final ImageView fromUserHeadFrameView;
    public final LinearLayout convMsgRootView;
    /**
     * The bubble itself: bind switches its background between the send and receive drawables, and
     * its taps go to onContentClick.
     */
    public final FrameLayout convMsgContainerView;
    public final ImageView failedBtn;

    /**
     * Every view is found once here, so each layout a subclass uses must carry all of these ids.
     * convMsgContainerView and failedBtn get listeners right away, so those two cannot be absent.
     */
    public BubbleMessageViewHolder(@NonNull View itemView, ConversationAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        timeView = itemView.findViewById(R.id.timeView);
        titleView = itemView.findViewById(R.id.titleView);
        convRootContainerView = itemView.findViewById(R.id.convRootContainerView);
        toUserHeadGroupView = itemView.findViewById(R.id.toUserHeadGroupView);
        toUserHeadView = itemView.findViewById(R.id.toUserHeadView);
        toUserHeadFrameView = itemView.findViewById(R.id.toUserHeadFrameView);
        fromUserHeadGroupView = itemView.findViewById(R.id.fromUserHeadGroupView);
        fromUserHeadView = itemView.findViewById(R.id.fromUserHeadView);
        fromUserHeadFrameView = itemView.findViewById(R.id.fromUserHeadFrameView);
        convMsgRootView = itemView.findViewById(R.id.convMsgRootView);
        convMsgContainerView = itemView.findViewById(R.id.convMsgContainerView);
        // A content tap opens the message's link only when the adapter has a link listener and the
        // message has a non-blank link.
        convMsgContainerView.setOnClickListener(this::onContentClick);
        // The resend button is part of the shared layout, and bind shows or hides it for each
        // message.
        failedBtn = itemView.findViewById(R.id.failedBtn);
        failedBtn.setOnClickListener(this::onFailedClick);
    }

    /**
     * Reads the listener on every tap, so a listener set on the adapter after this holder was
     * created still receives taps.
     */
    @SensorsDataInstrumented
    private void onContentClick(View view) {
        CustomLinkListener customLinkListener = adapter.linkListener;
        if (customLinkListener != null) {
            // getMessageAt returns null for a stale or out-of-range position, such as NO_POSITION
            // during a layout change, so a tap then does nothing.
            CustomServiceDbMsg dbMsg = adapter.getMessageAt(getAdapterPosition());
            if (dbMsg != null) {
                String linkUrl = dbMsg.getMsg().getLinkUrl();
                // isBlank also rejects a link made only of spaces, so such a link is not passed
                // on.
                if (linkUrl != null && !StringsKt.isBlank(linkUrl)) {
                    customLinkListener.onLinkClick(view, dbMsg.getMsg().getLinkUrl());
                }
            }
        }
        // Tracking runs for every tap, whether or not a link was passed on.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The message is fetched by position at tap time, so a row recycled for another message
     * resends the message it shows now.
     */
    @SensorsDataInstrumented
    private void onFailedClick(View view) {
        ResendMessageHelper resendHelper = adapter.resendHelper;
        if (resendHelper != null) {
            // Resend only runs when a resend helper is attached; the click is still tracked either
            // way.
            CustomServiceDbMsg msg = adapter.getMessageAt(getAdapterPosition());
            if (msg != null) {
                // The resend reaches the view model through the activity held by the helper.
                ChatViewModel viewModel = resendHelper.activity.viewModel;
                viewModel.resendMessage(msg);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Sets every view on each call, including views a message does not use, because a recycled
     * holder still carries the previous message's state.
     */
    @Override
    public void bind(@NotNull CustomServiceDbMsg msg) {
        if (msg.getShowTime()) {
            // The timestamp is in epoch milliseconds and is formatted with this row's context.
            timeView.setText(CustomServiceUtils.INSTANCE.formatDateTime(this.itemView.getContext(), msg.getTimestampInMillis()));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled row never keeps an old
            // timestamp.
            timeView.setText("");
        }
        // Null and whitespace-only titles are treated alike. A title of three spaces hides the
        // label just as a missing title does.
        if (msg.getMsg().getTitle() == null || StringsKt.isBlank(msg.getMsg().getTitle())) {
            titleView.setVisibility(View.GONE);
            titleView.setText("");
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(msg.getMsg().getTitle());
        }
        // Own messages put the avatar on the end side with the send background; others go on the
        // start side with the receive background.
        if (msg.getBeMyMsgType()) {
            fromUserHeadGroupView.setVisibility(View.VISIBLE);
            String url = CDComponent.getInstance().getUserHeadUrl();
            // The current user's avatar URL wins; the message's head URL is used only when that
            // URL is null or blank.
            if (url == null || StringsKt.isBlank(url)) {
                url = msg.getHeadUrl();
            } else {
                url = CDComponent.getInstance().getUserHeadUrl();
            }
            // Coil's shared loader loads into the avatar view and shows the default head drawable
            // until the image arrives.
            ImageLoader imageLoader = SingletonImageLoader.get(fromUserHeadView.getContext());
            ImageRequest.Builder builder = ImageRequests_androidKt.target(
                    new ImageRequest.Builder(fromUserHeadView.getContext())
                            .data(url),
                    fromUserHeadView
            );
            ImageRequests_androidKt.placeholder(builder, R.drawable.cdc_cs_default_user_head);
            imageLoader.enqueue(builder.build());
            // The url variable now holds the component's frame URL. Own messages therefore take
            // the current user's frame and never the message's frame.
            url = CDComponent.getInstance().getUserHeadFrameUrl();
            // The frame view is shown only when a non-blank frame URL exists; otherwise it is
            // hidden.
            if (url != null && !StringsKt.isBlank(url)) {
                fromUserHeadFrameView.setVisibility(View.VISIBLE);
                url = CDComponent.getInstance().getUserHeadFrameUrl();
                SingletonImageLoader.get(fromUserHeadFrameView.getContext())
                        .enqueue(ImageRequests_androidKt.target(
                                new ImageRequest.Builder(fromUserHeadFrameView.getContext())
                                        .data(url),
                                fromUserHeadFrameView
                        ).build());
            } else {
                fromUserHeadFrameView.setVisibility(View.GONE);
            }
            // The other side's avatar is INVISIBLE, not GONE, so it still takes its place in the
            // layout; its drawables are cleared for reuse.
            toUserHeadGroupView.setVisibility(View.INVISIBLE);
            toUserHeadView.setImageDrawable(null);
            toUserHeadFrameView.setImageDrawable(null);
            toUserHeadFrameView.setVisibility(View.GONE);
            // END gravity moves the bubble to the trailing edge. The other branch mirrors this
            // with START.
            convMsgRootView.setGravity(Gravity.END);
            convMsgContainerView.setBackgroundResource(R.drawable.cdc_cs_conv_list_item_type_send_bg);
        } else {
            toUserHeadGroupView.setVisibility(View.VISIBLE);
            // The other party's avatar always comes from the message's own head URL, with the same
            // placeholder.
            ImageLoader imageLoader = SingletonImageLoader.get(toUserHeadView.getContext());
            ImageRequest.Builder builder = ImageRequests_androidKt.target(
                    new ImageRequest.Builder(toUserHeadView.getContext())
                            .data(msg.getHeadUrl()),
                    toUserHeadView
            );
            ImageRequests_androidKt.placeholder(builder, R.drawable.cdc_cs_default_user_head);
            imageLoader.enqueue(builder.build());
            // A frame is shown for the other party only when the message is marked VIP and has a
            // non-blank frame URL.
            if (msg.getBeVip() && msg.getHeadFrameUrl() != null && !StringsKt.isBlank(msg.getHeadFrameUrl())) {
                toUserHeadFrameView.setVisibility(View.VISIBLE);
                SingletonImageLoader.get(toUserHeadFrameView.getContext())
                        .enqueue(ImageRequests_androidKt.target(
                                new ImageRequest.Builder(toUserHeadFrameView.getContext())
                                        .data(msg.getHeadFrameUrl()),
                                toUserHeadFrameView
                        ).build());
            } else {
                toUserHeadFrameView.setVisibility(View.GONE);
                toUserHeadFrameView.setImageDrawable(null);
            }

            // Mirrors the own-message branch: the unused side keeps its space but drops its old
            // images and frame.
            fromUserHeadGroupView.setVisibility(View.INVISIBLE);
            fromUserHeadView.setImageDrawable(null);
            fromUserHeadFrameView.setImageDrawable(null);
            fromUserHeadFrameView.setVisibility(View.GONE);
            convMsgRootView.setGravity(Gravity.START);
            convMsgContainerView.setBackgroundResource(R.drawable.cdc_cs_conv_list_item_type_recv_bg);
        }
        // The resend button is visible for any message whose send did not succeed.
        failedBtn.setVisibility(msg.getSendSuccess() ? View.GONE : View.VISIBLE);
        // Messages with empty content hide the whole bubble, and only the time and title stay
        // visible.
        convRootContainerView.setVisibility(msg.getMsg().isEmptyContent() ? View.GONE : View.VISIBLE);
    }
}
