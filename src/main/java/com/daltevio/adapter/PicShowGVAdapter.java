/*
 * Feeds a grid that shows up to six CardPicItem pictures, with an add tile after the last picture
 * while there are fewer than six. getItemViewType splits positions into picture cells, which are
 * inside the list, and the add tile, which is at the list end. getView uses that split to either
 * load the picture through the shared ImageLoader or show the add icon. Every cell gets a fixed
 * height of the screen width divided by 3.5.
 */
package com.daltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.imagepicker.Config;
import com.daltevio.model.CardPicItem;
import com.daltevio.util.DeviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 展示图片的adapter
 */
public class PicShowGVAdapter extends BaseAdapter {
  private Context context;
  private List<CardPicItem> imgPics;
  private LayoutInflater inflater;
  private ImageLoader imageLoader = ImageLoader.getInstance();
  private final int TYPE_PICTURE = 0;
  private final int TYPE_ADD = 1;
  /**
   * Caps the grid at six cells. With six or more pictures, no add tile appears.
   */
  private final int TOTAL_ITEMS = 6;

  public PicShowGVAdapter(Context context, List<CardPicItem> imgPics) {
    this.context = context;
    this.imgPics = imgPics;
    inflater = LayoutInflater.from(context);
    // For example, a 720-pixel-wide screen gives cells 205 pixels high.
    item_height = (int) (DeviceUtil.getScreenWidth(context) / 3.5);
  }

  /**
   * The field initializer runs before the constructor body, so this 0 does not override the
   * computed height.
   */
  private int item_height = 0;

  @Override
  public int getCount() {
    int i = 0;
    // For example, 2 pictures give 3 cells with the add tile at index 2, and 8 pictures give 6
    // cells.
    if (imgPics.size() < TOTAL_ITEMS){
      i = imgPics.size()+1;
    } else {
      i = TOTAL_ITEMS;
    }
    return i;
  }

  @Override
  public Object getItem(int position) {

    // Only valid for picture positions. The add tile's index equals the list size.
    return imgPics.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return position >= imgPics.size() ? TYPE_ADD : TYPE_PICTURE;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.item_gv_pic, null);
      holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
      holder.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, item_height));
    // The check mark view is always hidden here, since this grid only displays pictures.
    holder.tv_ok.setVisibility(View.GONE);
    switch (getItemViewType(position)) {
      case TYPE_PICTURE:
        CardPicItem pic = (CardPicItem) getItem(position);
        imageLoader.displayImage(pic.getPic(), holder.iv_pic, Config.mImageOptions);
        break;
      case TYPE_ADD://最后一个显示加号图片
        holder.iv_pic.setImageResource(R.drawable.btn_add_pic);
        break;
    }


    return convertView;
  }

  private class ViewHolder {
    ImageView iv_pic;
    TextView tv_ok;
  }


}
