/*
 * Feeds a grid of up to six picture cells, where the cell after the last picture is an add tile.
 * The picture source depends on the constructor flags. When changePic is true and certified is 0,
 * it uses local ImageBean files, loaded by path and marked when checked. Otherwise it uses
 * CardPicItem entries loaded from their pic values. getCount, getItem, getItemViewType and getView
 * all repeat that same test, so they always read the same list. getView picks the cell content
 * from getItemViewType.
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
import com.daltevio.imagepicker.ImageBean;
import com.daltevio.model.CardPicItem;
import com.daltevio.util.DeviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择图片的时候的adapter
 */
public class PicSelGVAdapter extends BaseAdapter {
  private Context context;
  private List<ImageBean> imageData;
  private List<CardPicItem> imgPics;
  private LayoutInflater inflater;
  private ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * Two view types let the grid keep separate recycled rows for pictures and for the add tile.
   */
  private final int TYPE_PICTURE = 0;
  private final int TYPE_ADD = 1;
  /**
   * Caps the cell count. Pictures past the sixth are not shown.
   */
  private final int TOTAL_ITEMS = 6;
  private int certified;
  private boolean changePic;

  public PicSelGVAdapter(Context context, List<ImageBean> imageData, List<CardPicItem> imgPics, int certified, boolean changePic) {
    this.context = context;
    this.imageData = imageData;
    this.imgPics = imgPics;
    this.certified = certified;
    this.changePic = changePic;
    inflater = LayoutInflater.from(context);
    // Cell height is the screen width divided by 3.5, e.g. 1080 / 3.5 gives 308 pixels.
    item_height = (int) (DeviceUtil.getScreenWidth(context) / 3.5);
  }

  /**
   * The 0 initializer runs before the constructor body, so the height set in the constructor is
   * kept.
   */
  private int item_height = 0;

  @Override
  public int getCount() {
    int i = 0;
    // Count is list size plus one add tile while under the cap. For example, 3 images give 4 cells
    // with the add tile at index 3, and 6 or more images give exactly 6 cells with no add tile.
    if (changePic && certified  == 0){
      if (imageData.size() < TOTAL_ITEMS){
        i = imageData.size()+1;
      } else {
        i = TOTAL_ITEMS;
      }
    }  else {
      if (imgPics.size() < TOTAL_ITEMS){
        i = imgPics.size()+1;
      } else {
        i = TOTAL_ITEMS;
      }
    }
    return i;
  }

  @Override
  public Object getItem(int position) {
    if (changePic && certified  == 0){
      // The add tile's position equals the list size, so calling this for it would go past the
      // list. getView only calls it for picture cells.
      return imageData.get(position);
    }  else {
      return imgPics.get(position);
    }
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
    int i = 0;
    if (changePic && certified  == 0){
      // Any position at or past the end of the active list is the add tile.
      i = position >= imageData.size() ? TYPE_ADD : TYPE_PICTURE;
    }  else {
      i = position >= imgPics.size() ? TYPE_ADD : TYPE_PICTURE;
    }
    return i;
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
    // The fixed height is set on every bind, so recycled cells keep the same square-like size.
    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, item_height));
    // The check mark is hidden first and shown again only for checked beans, so a reused cell does
    // not carry over a previous mark.
    holder.tv_ok.setVisibility(View.GONE);
    if (changePic && certified  == 0){
      switch (getItemViewType(position)) {
        case TYPE_PICTURE:
          ImageBean bean = (ImageBean)getItem(position);
          imageLoader.displayImage("file://" + bean.path, holder.iv_pic, Config.mImageOptions);
          if (bean.isChecked){
            holder.tv_ok.setVisibility(View.VISIBLE);
            holder.tv_ok.setSelected(true);
          }
          break;
        case TYPE_ADD://最后一个显示加号图片
          holder.iv_pic.setImageResource(R.drawable.btn_add_pic);
          break;
      }
    }  else {
      switch (getItemViewType(position)) {
        case TYPE_PICTURE:
          CardPicItem pic = (CardPicItem)getItem(position);
          // In this mode no check mark is shown. pic.getPic() is passed straight to the loader as
          // its URI.
          imageLoader.displayImage(pic.getPic(), holder.iv_pic, Config.mImageOptions);
          break;
        case TYPE_ADD://最后一个显示加号图片
          holder.iv_pic.setImageResource(R.drawable.btn_add_pic);
          break;
      }
    }

    return convertView;
  }

  private class ViewHolder {
    ImageView iv_pic;
    TextView tv_ok;
  }


}
