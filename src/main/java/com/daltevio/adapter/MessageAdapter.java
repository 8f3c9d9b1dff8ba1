/*
 * Feeds a ListView with two kinds of rows: date header rows and message rows. Each item's msg_type
 * picks the kind. Type 0 gets a bare padded TextView holding the formatted date. Any other type
 * inflates item_message and shows title, sender, date, content and a read or unread icon. While
 * the owning activity reports its delete view as showing, message rows also show a selection
 * toggle. The toggle flips the item's select flag and redraws the list. Each item's opened flag
 * decides whether its content block is shown or collapsed.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.activity.MessageActivity;
import com.daltevio.model.MessageItem;
import com.daltevio.util.Adjustment;
import com.daltevio.util.DipPixelUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Same object as context, cast once so getView can ask it whether delete mode is on.
     */
    private MessageActivity activity;
    private LayoutInflater inflater;
    /**
     * Stored as passed in, so the adapter always reads the caller's current list.
     */
    private List<MessageItem> messageItems;
    /**
     * Turns a width-based reference size into the title row padding.
     */
    private Adjustment adjustment;
    /**
     * ListView needs view types in the range 0 to getViewTypeCount() - 1, and these two values
     * fill that range.
     */
    private final int TYPE_TITLE = 0x0;
    private final int TYPE_CONTENT = 0x1;

    public MessageAdapter(Context context, List<MessageItem> messageItems, Adjustment adjustment) {
        this.context = context;
        // Throws ClassCastException unless the context is a MessageActivity.
        activity = (MessageActivity) context;
        this.messageItems = messageItems;
        this.adjustment = adjustment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return messageItems.size();
    }

    @Override
    public Object getItem(int i) {
        return messageItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows cannot be clicked.
        return getItemViewType(position) != TYPE_TITLE;
    }

    @Override
    public int getItemViewType(int position) {
        MessageItem item = (MessageItem) getItem(position);
        // The -1 never survives, because the default branch covers every msg_type other than 0.
        int result = -1;
        switch (item.getMsg_type()) {
            case 0:
                result = TYPE_TITLE;
                break;
            default:
                result = TYPE_CONTENT;
                break;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants. ListView keeps a recycle pool per type, so a
        // reused view always carries the holder class its type expects.
        return 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        TitleHolder titleHolder = null;
        int type = getItemViewType(position);
        // A null view means there is no recycled row, so the row is built and its holder stored as
        // the tag; otherwise the tag is read back.
        if (view == null) {
            switch (type) {
                case TYPE_TITLE:
                    titleHolder = new TitleHolder();
                    TextView tv_title = new TextView(context);
                    tv_title.setTextColor(Color.rgb(51, 51, 51));
                    // Reference size 38 is scaled to the screen width; the left side gets the full
                    // amount and the top and bottom get half each.
                    int padding = adjustment.calculateCurrentNormalSizeViaWidth(38);
                    tv_title.setPadding(padding, padding / 2, 0, padding / 2);
                    titleHolder.tv_title = tv_title;
                    view = titleHolder.tv_title;
                    view.setTag(titleHolder);
                    break;
                case TYPE_CONTENT:
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_message, null);
                    holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
                    holder.iv_select_status = (ImageView) view.findViewById(R.id.iv_select_status);
                    holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                    holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
                    holder.tv_from = (TextView) view.findViewById(R.id.tv_from);
                    holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                    holder.rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
                    view.setTag(holder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_TITLE:
                    titleHolder = (TitleHolder) view.getTag();
                    break;
                case TYPE_CONTENT:
                    holder = (ViewHolder) view.getTag();
                    break;
            }
        }
        final MessageItem item = (MessageItem) getItem(position);
        String date = item.getMsg_date();
        String dateStr = item.getFormatDate();
        switch (type) {
            case TYPE_TITLE:
                // Header rows show only the formatted date, never the message title.
                titleHolder.tv_title.setText(dateStr);
                break;
            case TYPE_CONTENT:
                holder.tv_date.setText(dateStr);
                holder.tv_content.setText(item.getContent());
                holder.tv_from.setText(item.getMsg_from());
                holder.tv_title.setText(item.getMsg_title());

                // Only status 0 counts as unread; any other value shows the read icon.
                if (item.getMsg_status() == 0) {
                    holder.iv_status.setImageResource(R.drawable.message_unread);
                } else {
                    holder.iv_status.setImageResource(R.drawable.message_read);
                }

                if (activity.isDeleteViewShow()) {
                    holder.iv_select_status.setVisibility(View.VISIBLE);
                    // The listener is set again on every bind because a recycled view may now hold
                    // another item; the closure captures this row's item.
                    holder.iv_select_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.setMsg_select(!item.isMsg_select());
                            // Redrawing rebinds the row, so the toggle icon follows the new select
                            // flag.
                            notifyDataSetChanged();
                        }
                    });
                    if (item.isMsg_select()) {
                        holder.iv_select_status.setImageResource(R.drawable.icon_select);
                    } else {
                        holder.iv_select_status.setImageResource(R.drawable.icon_unselect);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the toggle's space, so the row layout does
                    // not shift when delete mode changes.
                    holder.iv_select_status.setVisibility(View.INVISIBLE);
                }
                // The cast holds only if rl_content sits directly inside a LinearLayout in
                // item_message. The params object is changed in place.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rl_content.getLayoutParams();
                if (item.isOpened()) {
                    params.bottomMargin = 0;
                    holder.rl_content.setVisibility(View.VISIBLE);
                } else {
                    // When collapsed, the block is hidden and given a bottom margin of minus 500
                    // dp converted to pixels.
                    params.bottomMargin = DipPixelUtil.dip2px(context, 500) * -1;
                    holder.rl_content.setVisibility(View.GONE);
                }
                break;
        }
        return view;
    }

    /**
     * Caches the item_message child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        ImageView iv_status, iv_select_status;
        TextView tv_title;
        TextView tv_date;
        TextView tv_from;
        TextView tv_content;
        RelativeLayout rl_content;
    }

    /**
     * For header rows the held TextView is the whole row view.
     */
    private class TitleHolder {
        TextView tv_title;
    }

}
