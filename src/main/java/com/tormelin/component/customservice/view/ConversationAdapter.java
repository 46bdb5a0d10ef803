/*
 * Feeds a RecyclerView with customer-service chat messages from a public list, choosing a row
 * layout and view holder from each message's type code. getItemViewType returns the message's own
 * type, onCreateViewHolder maps that code to a holder, and onBindViewHolder hands the message to
 * that holder's bind. The public helper and listener fields are set from outside. Every holder
 * except the system note holder receives the adapter itself, which gives it a path to those shared
 * objects. Callers replace or change the message list and must then notify the adapter.
 */
package com.tormelin.component.customservice.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.CustomLinkListener;

import java.util.ArrayList;

public final class ConversationAdapter extends RecyclerView.Adapter<BaseMessageViewHolder> {
    public ConversationMediaHelper mediaHelper;
    public PictureViewOpener pictureOpener;
    public ResendMessageHelper resendHelper;
    public ConversationEvaluateHelper evaluateHelper;
    public CustomLinkListener linkListener;
    /**
     * Backing data: item count, view type and binding all read from it by position, so it must not
     * change without a matching notify call.
     */
    public ArrayList<CustomServiceDbMsg> messages = new ArrayList<>();

    @Nullable
    public final CustomServiceDbMsg getMessageAt(int position) {
        try {
            return this.messages.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the raw message type code, so any code not listed in
        // onCreateViewHolder's switch falls through to the system note row.
        CustomServiceDbMsg msg = messages.get(position);
        return msg.getMsg().getMsgType();
    }

    @NonNull
    @Override
    public BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes 1, 2, 100 to 103, 99998 and 99999 inflate a common root layout and then inflate a
        // message-specific layout into its container; 104 and the default case use a standalone
        // layout instead.
        switch (viewType) {
            case 1: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // attachToRoot is false because RecyclerView adds the row to the parent itself.
                View rootView = inflater.inflate(R.layout.cdc_cs_conv_list_item_type_common_root, parent, false);
                FrameLayout convMsgContainerView = rootView.findViewById(R.id.convMsgContainerView);
                // Passing the container as root with no flag attaches the inner layout directly to
                // the container.
                inflater.inflate(R.layout.cdc_cs_conv_list_item_type_assistant_image_text, convMsgContainerView);
                return new AssistantImageTextViewHolder(rootView, this);
            }
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View rootView = inflater.inflate(R.layout.cdc_cs_conv_list_item_type_common_root, parent, false);
                FrameLayout convMsgContainerView = rootView.findViewById(R.id.convMsgContainerView);
                inflater.inflate(R.layout.cdc_cs_conv_list_item_type_assistant_book, convMsgContainerView);
                return new AssistantBookViewHolder(rootView, this);
            }
            case 100:
            case 101:
            case 102:
            case 103: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View rootView = inflater.inflate(R.layout.cdc_cs_conv_list_item_type_common_root, parent, false);
                FrameLayout convMsgContainerView = rootView.findViewById(R.id.convMsgContainerView);
                inflater.inflate(R.layout.cdc_cs_conv_list_item_type_msg, convMsgContainerView);

                return new RichMessageViewHolder(rootView, this);
            }
            case 104: {
                View itemView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(
                                        R.layout.cdc_cs_conv_list_item_type_104,
                                        parent, false);

                return new EvaluateMsgViewHolder(itemView, this);
            }
            case 99998:
            case 99999: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View rootView = inflater.inflate(R.layout.cdc_cs_conv_list_item_type_common_root, parent, false);
                FrameLayout convMsgContainerView = rootView.findViewById(R.id.convMsgContainerView);
                inflater.inflate(R.layout.cdc_cs_conv_list_item_type_normal, convMsgContainerView);
                return new ImageMessageViewHolder(rootView, this);
            }
            default: {
                View itemView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(
                                        R.layout.cdc_cs_conv_list_item_type_system_note,
                                        parent, false);

                // This holder gets no adapter reference, so the note row has no access to the
                // adapter's helpers.
                return new SystemNoteViewHolder(itemView);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageViewHolder holder, int position) {
        CustomServiceDbMsg msg = messages.get(position);
        // The holder bound here was created for this position's type code, so bind receives the
        // message kind that matches its layout.
        holder.bind(msg);
    }

}
