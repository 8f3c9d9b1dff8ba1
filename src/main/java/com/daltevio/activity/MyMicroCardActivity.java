/*
 * Shows a coach's card, loads it from the server and lets the coach edit it. onCreate looks up the
 * views, creates empty lists and starts getCoachMicroCardInfo. The response goes through
 * parserData into microCardGroup and the ground, car and tag lists, which are then turned into Tag
 * lists for three TagListViews and a picture grid. Each edit first checks the card's certified
 * flag. The avatar path is camera or album, then crop, then upload. Grid pictures are uploaded as
 * soon as they are picked and deleted by long press. Tag, ground and car pickers return through
 * onActivityResult, and submitting goes through a confirm dialog, then validation, then a POST.
 */
package com.daltevio.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.adapter.ClassChangeAdapter;
import com.daltevio.adapter.PicShowGVAdapter;
import com.daltevio.biz.Constants;
import com.daltevio.http.ClientHttpConfig;
import com.daltevio.imagepicker.Config;
import com.daltevio.imagepicker.ImageBean;
import com.daltevio.imagepicker.ImageGroup;
import com.daltevio.imagepicker.ImagePickerActivity;
import com.daltevio.model.CardPicItem;
import com.daltevio.model.CoachCarTypeItem;
import com.daltevio.model.CoachGroundItem;
import com.daltevio.model.MicroCardGroup;
import com.daltevio.model.Param;
import com.daltevio.model.SelPickerItem;
import com.daltevio.model.ServiceTagItem;
import com.daltevio.util.CommonUtil;
import com.daltevio.util.SharedPreferencesUtil;
import com.daltevio.view.AvatarSelDialogCreator;
import com.daltevio.view.COSToast;
import com.daltevio.view.CancelOrderDialogCreator;
import com.daltevio.view.CardModifyDeleteDialogCreator;
import com.daltevio.view.LogoutDialogCreator;
import com.daltevio.widget.MeasureGridView;
import com.joooonho.SelectableRoundedImageView;
import com.daltevio.widget.tagview.Tag;
import com.daltevio.widget.tagview.TagListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for view clicks, grid clicks and long clicks, and for the avatar choice
 * dialog that showDialog builds.
 */
public class MyMicroCardActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AvatarSelDialogCreator.OnAvatarSelItemListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Set to this in initViews and used for toasts, intents and dialogs, including inside network
     * callbacks.
     */
    private Context context;
    private SelectableRoundedImageView iv_user_avatar;
    /**
     * One view each for chosen service tags, chosen car types and chosen teaching grounds, fed
     * from mTags, mCarTags and mGroundTags.
     */
    private TagListView mTagListView, mCarListView, mGroundListView;
    private Dialog avatarSelDialog;
    /**
     * Row that takePhoto inserts into MediaStore and hands to the camera as its output target.
     * onActivityResult falls back to it when a result carries no data uri.
     */
    private Uri photoUri;
    /**
     * These three lists are final and are cleared and refilled in place, never replaced, so a view
     * that was handed the list keeps the same instance.
     */
    private final List<Tag> mTags = new ArrayList<Tag>();
    private final List<Tag> mGroundTags = new ArrayList<Tag>();
    private final List<Tag> mCarTags = new ArrayList<Tag>();
    /**
     * Four tag backgrounds; each setUp*Data method picks one of them at random for every tag it
     * builds.
     */
    private final int[] tagBgResIds = new int[] { R.drawable.service_tag_bg_d9f1e4,
            R.drawable.service_tag_bg_dbf2fc, R.drawable.service_tag_bg_f8e3d0,
            R.drawable.service_tag_bg_fadbdb };

    private TextView title_center, tv_ensure_submit,
            tv_driver_tag_value, tv_ground_value, tv_car_type_value,
            tv_driver_type_value;
    /**
     * Plain text fields the user types into directly, unlike the text views above, which open a
     * popup or a picker.
     */
    private EditText tv_name_value,
            tv_driver_time_value, tv_phone_value,
            tv_person_description_value;
    /**
     * Holds the loaded card; its certified value gates every edit (0 means editable).
     */
    private MicroCardGroup microCardGroup;
    /**
     * License classes offered by the driver-type popup; initDataSet fills it with two entries.
     */
    private List<SelPickerItem> selectItems;
    /**
     * Inflated once in initViews and reused by each PopupWindow that initPopupChange builds.
     */
    private View classView;
    private PopupWindow classPopupWindow;
    private ClassChangeAdapter changeAdapter;
    private ListView listView;
    private Intent intent;
    /**
     * 选择图片请求码
     */
    private final int REQUEST_PIC_SEL = 0x09;
    /**
     * Only the service tags whose choose flag is 1; setUpTagData turns each one into a Tag.
     */
    private List<ServiceTagItem> tagItems;
    /**
     * The images from the most recent picker result; cleared on every new result.
     */
    private List<ImageBean> imageData;
    /**
     * Confirm dialog, created on first submit and reused afterwards.
     */
    private CancelOrderDialogCreator creator;
    /**
     * cutPhotoFilePath is set before the crop starts and read when the crop result arrives.
     * credentialFilePath ends up as the last picked image's path.
     */
    private String cutPhotoFilePath, credentialFilePath;
    private final String FLAG = "MyMicroCardActivity";
    /**
     * The avatar flow's request codes: codes 0 to 2 all lead into the crop, and 3 returns from the
     * crop.
     */
    private final int SELECT_PICTURE = 0;
    private final int SELECT_PICTURE_KITKAT = 1;
    private final int SELECT_CAMERA = 2;
    private final int OPERATION_FINISH = 3;
    private int avatar;
    private MeasureGridView gv_img;
    private PicShowGVAdapter picShowAdapter;
    private DisplayImageOptions options;
    private List<CoachGroundItem> groundItems;
    private List<CoachCarTypeItem> carItems;
    /**
     * Request codes for the service tag, ground and car type pickers; onActivityResult rebuilds
     * the matching lists from each one's tagsSel array.
     */
    public static final int REQUEST_MODIFY = 0x04;
    public static final int REQUEST_GROUND = 0x05;
    public static final int REQUEST_CARTYPE = 0x06;
    private Map<String, Object> coachAccountItem = new HashMap<String, Object>();
    private LogoutDialogCreator logoutDialogCreator;
    /**
     * Id of the picture being deleted. It is set before deletePic runs and read in its success
     * callback to find the entry to remove.
     */
    private int deletePicId;

    /**
     * Dispatches on the request code: avatar source, then crop, then upload; tag, ground and car
     * picker results; and picked grid pictures.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PICTURE:
            case SELECT_PICTURE_KITKAT:
            case SELECT_CAMERA:
                // Album picks return their image as the intent's data uri.
                Uri originalUri = null;
                if (data != null && data.getData() != null) {
                    originalUri = data.getData();
                }
                // The camera writes into the MediaStore uri passed as EXTRA_OUTPUT and may return
                // no data, so the uri kept by takePhoto is used instead. A cancelled pick crops
                // nothing.
                if (originalUri == null && photoUri != null) {
                    originalUri = photoUri;
                }

                // Only a successful result leads to a crop. The crop output goes to a new file
                // under SKIN_PIC_PATH named "cut_" plus the current millis plus ".png", so no
                // earlier crop is overwritten.
                if (originalUri != null && resultCode == RESULT_OK) {
                    System.out.println("PerSettingActivity the uri toString: " + originalUri);
                    cutPhotoFilePath = Constants.SKIN_PIC_PATH + "cut_" + System.currentTimeMillis() + ".png";
                    startImageCut(originalUri);
                }
                Log.d("tag", "pic do");
                break;

            case OPERATION_FINISH:// 跳入裁剪页面结束时候的返回数据
                // A cancelled crop wrote no file, so nothing is uploaded.
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // startImageCut told the crop to write into cutPhotoFilePath, so that file is
                    // what gets uploaded. Any exception here resets the avatar background instead.
                    uploadPicture(new File(cutPhotoFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                    iv_user_avatar.setBackgroundResource(R.drawable.bg_user_avatar);
                }
                break;

            case REQUEST_MODIFY:// 选择服务特色
                if (data != null) {
                    // The result replaces the shown tags entirely. Each checked Tag goes into
                    // mTags, and its flag is written to the i-th entry of getTagItems_total. The
                    // returned array is therefore taken to be in the same order as the list sent
                    // out as tagArray.
                    mTags.clear();
                    Object[] os = (Object[]) data.getSerializableExtra("tagsSel");
                    for (int i = 0; i < os.length; i++) {
                        Tag tagItem = (Tag) os[i];
                        if (tagItem.isChecked()) {
                            mTags.add(tagItem);
                            microCardGroup.getTagItems_total().get(i).setItemIsChoose(1);
                        } else {
                            microCardGroup.getTagItems_total().get(i).setItemIsChoose(0);
                        }
                    }
                    mTagListView.setTags(mTags);
                }

                break;

            case REQUEST_GROUND:// 选择教学区域
                if (data != null) {
                    // Every returned ground, checked or not, is kept in groundItems with its
                    // choose flag, so the next picker launch receives the full list. Only the
                    // checked ones go into mGroundTags for display.
                    mGroundTags.clear();
                    groundItems.clear();
                    Object[] os = (Object[]) data.getSerializableExtra("tagsSel");
                    for (int i = 0; i < os.length; i++) {
                        Tag tagItem = (Tag) os[i];
                        CoachGroundItem coachGroundItem = new CoachGroundItem();
                        coachGroundItem.setId(tagItem.getId());
                        coachGroundItem.setName(tagItem.getTitle());
                        if (tagItem.isChecked()) {
                            mGroundTags.add(tagItem);
                            coachGroundItem.setItemIsChoose(1);
                        } else {
                            coachGroundItem.setItemIsChoose(0);
                        }
                        groundItems.add(coachGroundItem);
                    }
                    mGroundListView.setTags(mGroundTags);
                }

                break;

            case REQUEST_CARTYPE:// 选择车型
                if (data != null) {
                    // Same rebuild as for grounds: carItems keeps every returned car type, while
                    // mCarTags holds only the checked ones, and judgeToRegister later sends their
                    // ids.
                    mCarTags.clear();
                    carItems.clear();
                    Object[] os = (Object[]) data.getSerializableExtra("tagsSel");
                    for (int i = 0; i < os.length; i++) {
                        Tag tagItem = (Tag) os[i];
                        CoachCarTypeItem carTypeItem = new CoachCarTypeItem();
                        carTypeItem.setId(tagItem.getId());
                        carTypeItem.setName(tagItem.getTitle());
                        if (tagItem.isChecked()) {
                            mCarTags.add(tagItem);
                            carTypeItem.setItemIsChoose(1);
                        } else {
                            carTypeItem.setItemIsChoose(0);
                        }
                        carItems.add(carTypeItem);
                    }
                    mCarListView.setTags(mCarTags);
                }

                break;
            case REQUEST_PIC_SEL:
                if (data != null) {
                    // Each chosen image is uploaded right away with one POST per image. The grid
                    // only grows once each upload's success callback appends the server's picture
                    // entry.
                    imageData.clear();
                    ImageGroup imageGroup = (ImageGroup) data.getSerializableExtra("imageSelected");

                    List<ImageBean> selData = imageGroup.getImageSets();
                    for (int i = 0; i < selData.size(); i++) {
                        imageData.add(selData.get(i));
                        // Clears the picker's selection mark on the stored bean.
                        imageData.get(i).setChecked(false);
                        credentialFilePath = selData.get(i).path;
                        upCoachPicture(new File(credentialFilePath));
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_micro_card);

        // Views must be found before initDataSet, because setViewData writes into them and creates
        // picShowAdapter. parserData later calls notifyDataSetChanged on that adapter.
        initViews();

        initDataSet();
    }

    private void initViews() {
        context = this;
        title_center = (TextView) findViewById(R.id.title_center);

        mTagListView = (TagListView) findViewById(R.id.mTagListView);
        mCarListView = (TagListView) findViewById(R.id.mCarListView);
        mGroundListView = (TagListView) findViewById(R.id.mGroundListView);

        gv_img = (MeasureGridView) findViewById(R.id.gv_img);

        title_center.setText("微名片");

        iv_user_avatar = (SelectableRoundedImageView) findViewById(R.id.iv_user_avatar);
        tv_name_value = (EditText) findViewById(R.id.tv_name_value);
        tv_driver_time_value = (EditText) findViewById(R.id.tv_driver_time_value);
        tv_driver_type_value = (TextView) findViewById(R.id.tv_driver_type_value);
        tv_phone_value = (EditText) findViewById(R.id.tv_phone_value);
        tv_person_description_value = (EditText) findViewById(R.id.tv_person_description_value);
        tv_car_type_value = (TextView) findViewById(R.id.tv_car_type_value);
        tv_driver_tag_value = (TextView) findViewById(R.id.tv_driver_tag_value);
        tv_ground_value = (TextView) findViewById(R.id.tv_ground_value);
        tv_ensure_submit = (TextView) findViewById(R.id.tv_ensure_submit);

        // The driver-type popup's layout is inflated once here rather than on every popup.
        classView = getLayoutInflater().inflate(R.layout.class_change_popup, null);

        initEvent();
    }

    private void initDataSet() {
        selectItems = new ArrayList<SelPickerItem>();
        microCardGroup = new MicroCardGroup();
        tagItems = new ArrayList<ServiceTagItem>();
        imageData = new ArrayList<ImageBean>();
        groundItems = new ArrayList<CoachGroundItem>();
        carItems = new ArrayList<CoachCarTypeItem>();

        // The driver-type popup lists exactly these two classes.
        selectItems.add(new SelPickerItem("C1", "C1"));

        selectItems.add(new SelPickerItem("C2", "C2"));

        // First draw with the empty group: it builds the picture adapter, and getData then
        // replaces the content once the server answers.
        setViewData();
        getData(true);
    }

    /**
     * Every editable view routes its click to onClick. The text fields are registered too, so that
     * a tap runs the certified check.
     */
    private void initEvent() {
        gv_img.setOnItemClickListener(this);
        gv_img.setOnItemLongClickListener(this);

        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.iv_user_avatar).setOnClickListener(this);
        tv_driver_type_value.setOnClickListener(this);
        tv_ensure_submit.setOnClickListener(this);

        tv_name_value.setOnClickListener(this);
        tv_driver_time_value.setOnClickListener(this);
        tv_phone_value.setOnClickListener(this);
        tv_driver_tag_value.setOnClickListener(this);
        tv_ground_value.setOnClickListener(this);
        tv_person_description_value.setOnClickListener(this);
        tv_car_type_value.setOnClickListener(this);
    }

    /**
     * Enables every editable view and the grid. onClick calls it whenever the card is uncertified.
     */
    private void setOnClick() {
        iv_user_avatar.setEnabled(true);
        tv_name_value.setEnabled(true);
        tv_driver_time_value.setEnabled(true);
        tv_driver_type_value.setEnabled(true);
        tv_phone_value.setEnabled(true);
        tv_car_type_value.setEnabled(true);
        tv_driver_tag_value.setEnabled(true);
        tv_ground_value.setEnabled(true);
        tv_person_description_value.setEnabled(true);
        gv_img.setEnabled(true);
    }

    /**
     * Disables the same views. It runs the first time a certified card is touched, so after that
     * the inputs stop accepting edits.
     */
    private void setUnOnClick() {
        iv_user_avatar.setEnabled(false);
        tv_name_value.setEnabled(false);
        tv_driver_time_value.setEnabled(false);
        tv_driver_type_value.setEnabled(false);
        tv_phone_value.setEnabled(false);
        tv_car_type_value.setEnabled(false);
        tv_driver_tag_value.setEnabled(false);
        tv_ground_value.setEnabled(false);
        tv_person_description_value.setEnabled(false);
        gv_img.setEnabled(false);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示弹出框
     *
     * @param view
     */
    private void showPopup(View view) {
        // Works as a toggle: a second tap while the popup is open dismisses it. Otherwise a new
        // window is built and anchored below the tapped view.
        if (classPopupWindow != null && classPopupWindow.isShowing()) {
            classPopupWindow.dismiss();
        } else {
            initPopupChange(view);
            classPopupWindow.showAsDropDown(view);
        }
    }

    /**
     * 初始化驾照类型选择弹出框
     *
     * @param v
     */
    private void initPopupChange(View v) {
        listView = (ListView) classView.findViewById(R.id.class_select_list);
        // The popup size comes from the field's size: for a 200×40 px field the popup is 240×100
        // px.
        classPopupWindow = new PopupWindow(classView, tv_driver_type_value.getWidth() * 6 / 5,
                tv_driver_type_value.getHeight() * 5 / 2);
        classPopupWindow.setFocusable(true);
        // Setting a background lets the focusable popup close when the user touches outside it.
        classPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        changeAdapter = new ClassChangeAdapter(context, selectItems);
        listView.setAdapter(changeAdapter);
        listView.measure(0, 0);

        // 响应点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (classPopupWindow != null) {
                    classPopupWindow.dismiss();
                }
                // The chosen class goes only into the text view; judgeToRegister reads it back
                // from there on submit.
                tv_driver_type_value.setText(selectItems.get(position).getItemName());
            }
        });
    }

    private void setViewData() {
        // Fills every field from microCardGroup. It runs once with the empty group during startup
        // and again after each successful load.
        getImageLoader().displayImage(microCardGroup.getPortrait(), iv_user_avatar);
        tv_name_value.setText(microCardGroup.getReal_name());
        // Years are shown with the 年 suffix, and judgeToRegister strips it again: a stored "5"
        // shows as "5年" and is sent back as "5".
        tv_driver_time_value.setText(microCardGroup.getDriver_time() + "年");
        tv_driver_type_value.setText(microCardGroup.getDriver_type());
        tv_phone_value.setText(microCardGroup.getPhone());
        tv_person_description_value.setText(microCardGroup.getSignature());

        // The adapter is built over the group's picture list. Later uploads and deletes change
        // that list and then call notifyDataSetChanged.
        picShowAdapter = new PicShowGVAdapter(this, microCardGroup.getPicItems());
        gv_img.setAdapter(picShowAdapter);

        mTagListView.setTags(mTags);
        mGroundListView.setTags(mGroundTags);
    }

    @Override
    public void onClick(View v) {
        // Every edit target first checks certified == 0. A certified card shows a toast and
        // disables all inputs instead of opening anything.
        switch (v.getId()) {
            case R.id.tv_driver_type_value:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                    showPopup(v);
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }
                break;

            case R.id.iv_user_avatar:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                    showDialog();
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }
                break;

            case R.id.tv_name_value:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }
                break;

            case R.id.tv_driver_time_value:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }
                break;

            case R.id.tv_phone_value:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }
                break;

            case R.id.tv_car_type_value:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                    intent = new Intent(context, CarModelChooseActivity.class);
                    // The car picker gets the full carItems list, which after an earlier pick also
                    // contains the unchecked entries.
                    intent.putExtra("tagArray", carItems.toArray());
                    startActivityForResult(intent, REQUEST_CARTYPE);
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }

                break;

            case R.id.tv_driver_tag_value:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                    intent = new Intent(context, ServiceCharacteristicsModifyActivity.class);
                    // The tag picker receives every tag, chosen or not, so the user can toggle any
                    // of them.
                    intent.putExtra("tagArray", microCardGroup.getTagItems_total().toArray());
                    startActivityForResult(intent, REQUEST_MODIFY);
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }

                break;

            case R.id.tv_ground_value:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                    intent = new Intent(context, GroundChooseActivity.class);
                    intent.putExtra("tagArray", groundItems.toArray());
                    startActivityForResult(intent, REQUEST_GROUND);
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }

                break;

            case R.id.tv_person_description_value:
                if (microCardGroup.getCertified() == 0) {
                    setOnClick();
                } else {
                    COSToast.showNormalToast(context, "已认证，信息不能修改");
                    setUnOnClick();
                }
                break;

            case R.id.tv_ensure_submit:
                // Submit only opens the confirm dialog; the certified check and validation run
                // when the user confirms.
                showEnsureModifyDialog();
                break;

            case R.id.title_left:
                finish();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Any grid cell opens the image picker, with the selection limit set to 6 first. The
        // picked images come back under REQUEST_PIC_SEL.
        if (microCardGroup.getCertified() == 0) {
            setOnClick();
            Config.setLimit(6);
            Intent intent = new Intent(MyMicroCardActivity.this, ImagePickerActivity.class);
            startActivityForResult(intent, REQUEST_PIC_SEL);
        } else {
            COSToast.showNormalToast(context, "已认证，信息不能修改");
            setUnOnClick();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
        try {
            if (microCardGroup.getCertified() == 0) {
                setOnClick();
                showModifySelDialog(microCardGroup.getPicItems().get(i));
            } else {
                COSToast.showNormalToast(context, "已认证，信息不能修改");
                setUnOnClick();
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * 显示修改删除图片对话框
     */
    private void showModifySelDialog(final CardPicItem item) {
        // The dialog's modify callback deletes the picture and then closes the dialog.
        final CardModifyDeleteDialogCreator creator = new CardModifyDeleteDialogCreator();
        creator.setOnSelItemListener(new CardModifyDeleteDialogCreator.OnSelItemListener() {
            public void modify() {
                // Stored in a field so the asynchronous success callback knows which id to remove.
                deletePicId = item.getId();
                deletePic(item);
                creator.dismissDialog();
            }
        });
        creator.createDialog(context).show();
    }

    private void deletePic(CardPicItem item) {
        showWaiting("正在删除图片");
        RequestParams requestParams = new RequestParams();
        // The server is told the user id and the picture id; the local list only changes after it
        // reports success.
        requestParams.addBodyParameter("uid", getLoginUser().getUserId() + "");
        requestParams.addBodyParameter("pic_id", item.getId() + "");
        getHttp().post(ClientHttpConfig.DELETE_COACH_CREDENTIAL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d("tag", "############# Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // An error_no of 1 means success in every response handler in this activity;
                    // otherwise the server's msg is shown.
                    if (obj.getInt("error_no") == 1) {
                        List<CardPicItem> items = microCardGroup.getPicItems();
                        for (int i = 0; i < items.size(); i++) {
                            CardPicItem cardPicItem = items.get(i);
                            if (cardPicItem.getId() == deletePicId) {
                                microCardGroup.getPicItems().remove(cardPicItem);
                            }
                        }

                        picShowAdapter.notifyDataSetChanged();
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    COSToast.showNormalToast(context, "证书删除失败，请重试");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                dismissWaiting();
                COSToast.showNormalToast(context, "证书删除失败，请重试");
            }
        });
    }


    /**
     * Builds one Tag per chosen service tag, using its position as the Tag id. The text colour
     * comes from the tag's icon_style number, and a non-numeric value falls back to 0 and the grey
     * default. For example, icon_style "3" gives rgb(219,115,22) and looks up the drawable named
     * NATIVE_PIC_PREFIX followed by "3".
     */
    private void setUpTagData() {
        mTags.clear();
        for (int i = 0; i < tagItems.size(); i++) {
            ServiceTagItem tagItem = tagItems.get(i);
            Tag tag = new Tag();

            tag.setId(i);
            if (tagItem.getItemIsChoose() == 1) {
                tag.setChecked(true);
            } else {
                tag.setChecked(false);
            }
            tag.setTitle(tagItem.getItemName());

            int s = 0;
            try {
                s = Integer.parseInt(tagItem.getItemIconStyle());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            switch (s) {
                case 2:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                case 14:
                    tag.setTextColorResId(Color.rgb(66, 183, 120));
                    break;
                case 3:
                    tag.setTextColorResId(Color.rgb(219, 115, 22));
                    break;
                case 4:
                case 11:
                case 16:
                    tag.setTextColorResId(Color.rgb(232, 74, 74));
                    break;
                case 1:
                case 6:
                case 9:
                case 13:
                case 15:
                case 17:
                case 18:
                    tag.setTextColorResId(Color.rgb(77, 190, 239));
                    break;

                default:
                    tag.setTextColorResId(Color.rgb(85, 85, 85));
                    break;
            }
            // Math.random() is below 1, so j runs from 0 to 3; the clamp keeps the index inside
            // the four backgrounds.
            int j = ((int) (Math.random() * 4));
            tag.setBackgroundResId(tagBgResIds[(j > 3) ? 3 : j]);

            String picName = Constants.NATIVE_PIC_PREFIX + tagItem.getItemIconStyle();
            // getIdentifier returns 0 when no drawable has that name.
            int resId = getResources().getIdentifier(picName, "drawable", context.getPackageName());
            tag.setLeftDrawableResId(resId);
            mTags.add(tag);

        }
    }

    /**
     * Builds one Tag per ground, using its position as the Tag id. The colour comes from the
     * ground's own id through a table that runs to 41: id 21 gives rgb(66,183,120), and an id
     * outside the table gives grey.
     */
    private void setUpGroundData() {
        mGroundTags.clear();
        for (int i = 0; i < groundItems.size(); i++) {
            CoachGroundItem tagItem = groundItems.get(i);
            Tag tag = new Tag();

            tag.setId(i);
            tag.setTitle(tagItem.getName());

            int s = 0;
            try {
                s = tagItem.getId();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            switch (s) {
                case 2:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                case 14:
                case 21:
                case 26:
                case 30:
                case 33:
                case 37:
                case 39:
                    tag.setTextColorResId(Color.rgb(66, 183, 120));
                    break;
                case 3:
                case 19:
                case 22:
                case 28:
                case 34:
                case 38:
                    tag.setTextColorResId(Color.rgb(219, 115, 22));
                    break;
                case 4:
                case 11:
                case 16:
                case 20:
                case 24:
                case 27:
                case 31:
                case 36:
                case 40:
                    tag.setTextColorResId(Color.rgb(232, 74, 74));
                    break;
                case 1:
                case 6:
                case 9:
                case 13:
                case 15:
                case 17:
                case 18:
                case 23:
                case 25:
                case 29:
                case 32:
                case 35:
                case 41:
                    tag.setTextColorResId(Color.rgb(77, 190, 239));
                    break;

                default:
                    tag.setTextColorResId(Color.rgb(85, 85, 85));
                    break;
            }
            int j = ((int) (Math.random() * 4));
            tag.setBackgroundResId(tagBgResIds[(j > 3) ? 3 : j]);

            mGroundTags.add(tag);

        }
    }

    /**
     * Builds one Tag per car type, coloured from the car type id through a table that runs only to
     * 18. Id 3 gives rgb(219,115,22), while id 20 falls to grey here even though it is coloured in
     * the ground table.
     */
    private void setUpCarData() {
        mCarTags.clear();
        for (int i = 0; i < carItems.size(); i++) {
            CoachCarTypeItem tagItem = carItems.get(i);
            Tag tag = new Tag();

            // The tag id is the car type id, as CarModelChooseActivity gives it; judgeToRegister
            // sends these ids.
            tag.setId(tagItem.getId());
            tag.setTitle(tagItem.getName());

            int s = 0;
            try {
                s = tagItem.getId();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            switch (s) {
                case 2:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                case 14:
                    tag.setTextColorResId(Color.rgb(66, 183, 120));
                    break;
                case 3:
                    tag.setTextColorResId(Color.rgb(219, 115, 22));
                    break;
                case 4:
                case 11:
                case 16:
                    tag.setTextColorResId(Color.rgb(232, 74, 74));
                    break;
                case 1:
                case 6:
                case 9:
                case 13:
                case 15:
                case 17:
                case 18:
                    tag.setTextColorResId(Color.rgb(77, 190, 239));
                    break;

                default:
                    tag.setTextColorResId(Color.rgb(85, 85, 85));
                    break;
            }
            int j = ((int) (Math.random() * 4));
            tag.setBackgroundResId(tagBgResIds[(j > 3) ? 3 : j]);
            mCarTags.add(tag);

        }
    }

    /**
     * The flag only decides whether a waiting view is shown; both callbacks of the request dismiss
     * it.
     */
    private void getData(boolean isShowWaitingView) {
        if (isShowWaitingView) {
            showWaiting("");
        }

        getCoachMicroCardInfo();
    }

    /**
     * 获取教练微名片信息
     */
    private void getCoachMicroCardInfo() {
        List<Param> params = new ArrayList<Param>();
        // The request carries an empty parameter list.
        getHttp().get(ClientHttpConfig.COACH_MICRO_CARD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d(FLAG, "Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    // On success the card is parsed and every field is redrawn; a server error
                    // only shows its msg.
                    if (obj.getInt("error_no") == 1) {
                        String json = obj.getString("data");

                        parserData(json);
                        setViewData();
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Log.d(FLAG, "Failure!");
                dismissWaiting();
                COSToast.showNormalToast(context, "获取信息失败");
            }
        });
    }

    /**
     * 解析教练微名片信息
     *
     * @param json
     */
    private void parserData(String json) {
        try {
            // Expects the keys Coach, AllTag, Pic and Ground. A JSONException stops parsing at the
            // first bad field, leaving whatever was already cleared or filled. The Tag rebuild
            // after the catch still runs.
            JSONObject obj_data = new JSONObject(json);
            JSONObject obj_coach = obj_data.getJSONObject("Coach");
            microCardGroup.setDriver_time(obj_coach.getString("driver_time"));
            microCardGroup.setCar_type_id(obj_coach.getString("car_type_id"));
            microCardGroup.setCar_type_name(obj_coach.getString("car_type_name"));
            String car_type_id = obj_coach.getString("car_type_id");
            String car_type_name = obj_coach.getString("car_type_name");

            // Ids and names arrive as two parallel comma-separated strings, matched by position.
            // For example, "1,3" with "A,B" gives two car items. An empty id string splits into
            // one empty piece, which the check below skips.
            String[] car_id_array = car_type_id.split(",");
            String[] car_name_array = car_type_name.split(",");
            carItems.clear();
            for (int j = 0; j < car_id_array.length; j++) {
                CoachCarTypeItem carTypeItem = new CoachCarTypeItem();
                String car_id = car_id_array[j];
                String car_name = car_name_array[j];
                if (!car_id.equals("") && !car_name.equals("")) {
                    carTypeItem.setId(Integer.parseInt(car_id));
                    carTypeItem.setName(car_name);
                    // Every car type the server lists counts as chosen.
                    carTypeItem.setItemIsChoose(1);
                    carItems.add(carTypeItem);
                }
            }

            microCardGroup.setSignature(obj_coach.getString("signature"));
            microCardGroup.setReal_name(obj_coach.getString("real_name"));
            microCardGroup.setPhone(obj_coach.getString("phone"));
            microCardGroup.setPortrait(obj_coach.getString("portrait"));
            microCardGroup.setCertified(obj_coach.getInt("certified"));
            microCardGroup.setDriver_type(obj_coach.getString("driver_type"));

            JSONArray array = obj_data.getJSONArray("AllTag");
            List<ServiceTagItem> mTagItems = microCardGroup.getTagItems_total();
            tagItems.clear();
            mTagItems.clear();
            // Every tag from AllTag goes into the full list, but only those with choose 1 go into
            // tagItems, which is what gets displayed.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ServiceTagItem tagItem = new ServiceTagItem();
                tagItem.setItemId(obj.getInt("id"));
                tagItem.setItemName(obj.getString("tag_name"));
                tagItem.setItemIconStyle(obj.getString("icon_style"));
                int choose = obj.getInt("choose");
                tagItem.setItemIsChoose(choose);
                if (choose == 1) {
                    tagItems.add(tagItem);
                }
                mTagItems.add(tagItem);
            }
            microCardGroup.setTagItems_total(mTagItems);

            List<CardPicItem> imgPics = microCardGroup.getPicItems();
            imgPics.clear();
            JSONArray obj_pic = obj_data.getJSONArray("Pic");
            // The picture list is cleared and refilled from Pic with each picture's url and id.
            for (int m = 0; m < obj_pic.length(); m++) {
                JSONObject obj = obj_pic.getJSONObject(m);
                CardPicItem cardPicItem = new CardPicItem();
                cardPicItem.setPic(obj.getString("pic"));
                cardPicItem.setId(obj.getInt("id"));
                imgPics.add(cardPicItem);
            }
            microCardGroup.setPicItems(imgPics);

            List<CoachGroundItem> mgroundItems = microCardGroup.getGroundItems();
            groundItems.clear();
            mgroundItems.clear();
            JSONArray obj_ground = obj_data.getJSONArray("Ground");
            for (int n = 0; n < obj_ground.length(); n++) {
                JSONObject obj = obj_ground.getJSONObject(n);
                CoachGroundItem item = new CoachGroundItem();
                item.setId(obj.getInt("id"));
                item.setName(obj.getString("name"));
                // Every ground the server returns is marked chosen.
                item.setItemIsChoose(1);
                groundItems.add(item);
                mgroundItems.add(item);
            }
            microCardGroup.setGroundItems(mgroundItems);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rebuilds and redraws all three tag views. The adapter refresh below relies on
        // setViewData having created picShowAdapter during startup.
        setUpTagData();
        setUpGroundData();
        setUpCarData();
        mTagListView.setTags(mTags);
        mGroundListView.setTags(mGroundTags);
        mCarListView.setTags(mCarTags);
        picShowAdapter.notifyDataSetChanged();
    }

    /**
     * Creates a MediaStore entry titled with a year_month_day_hour_minute_second stamp and asks
     * the camera to write into it. The uri is kept in photoUri for onActivityResult. If the insert
     * or launch throws, a storage toast appears. The choice dialog is dismissed either way.
     */
    public void takePhoto() {

        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(cameraIntent, SELECT_CAMERA);
        } catch (Exception e) {
            COSToast.showNormalToast(context, "请检查Sd卡");
        }

        avatarSelDialog.dismiss();
    }

    /**
     * Opens a chooser for any openable image. The request code depends on the SDK level, but
     * onActivityResult treats both codes the same way.
     */
    public void albumSelection() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE_KITKAT);
        } else {
            startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);
        }
        avatarSelDialog.dismiss();
    }


    /**
     * 跳转裁剪图片
     *
     * @param originalUri
     */
    public void startImageCut(Uri originalUri) {
        CommonUtil.createFolder(Constants.SKIN_PIC_PATH);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("output", Uri.fromFile(new File(cutPhotoFilePath)));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);// 输出图片大小
        intent.putExtra("outputY", 600);
        intent.putExtra("return-data", false);// 不直接返回图片数据
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, OPERATION_FINISH);
    }

    /**
     * Builds the choice dialog once and reuses it; takePhoto and albumSelection dismiss it.
     */
    private void showDialog() {
        if (avatarSelDialog == null) {
            AvatarSelDialogCreator avatarSelDialogCreator = new AvatarSelDialogCreator();
            avatarSelDialogCreator.setOnAvatarSelItemListener(this);
            avatarSelDialog = avatarSelDialogCreator.createDialog(this);
        }
        avatarSelDialog.show();
    }

    /**
     * Posts the cropped file as img together with uid and a time value. That value is device
     * seconds plus the stored time difference: 1000 s on the device with a difference of 5 gives
     * 1005. On success the returned url becomes the login user's avatar, the stored user row is
     * deleted and saved again, and the image view reloads.
     */
    private void uploadPicture(File avatarFile) {
        showWaiting("正在发送图片");
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("uid", getLoginUser().getUserId() + "");
        long differTime = SharedPreferencesUtil.getTimeDifference(context);
        requestParams.addBodyParameter("time", (System.currentTimeMillis() / 1000 + differTime) + "");
        requestParams.addBodyParameter("img", avatarFile);
        getHttp().post(ClientHttpConfig.CHANGE_COACH_PHOTO, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d("tag", "############# Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    if (obj.getInt("error_no") == 1) {
                        JSONObject jsonObject = obj.getJSONObject("data");
                        getLoginUser().setUserAvatar(jsonObject.getString("url"));
                        getDbHandle().deleteUser();
                        getDbHandle().saveUser(getLoginUser());
                        setAvatar();
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    COSToast.showNormalToast(context, "头像修改失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                dismissWaiting();
                COSToast.showNormalToast(context, "头像修改失败");
            }
        });
    }

    private void setAvatar() {
        getImageLoader().displayImage(getLoginUser().getUserAvatar(), iv_user_avatar, Constants.options);
    }


    /**
     * Uploads one picked picture with the same uid and time parameters as the avatar upload. On
     * success the returned url and id are appended to the card's picture list, so a later long
     * press can delete it by that id.
     */
    private void upCoachPicture(File credentialFile) {
        showWaiting("正在发送图片");
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("uid", getLoginUser().getUserId() + "");
        long differTime = SharedPreferencesUtil.getTimeDifference(context);
        requestParams.addBodyParameter("time", (System.currentTimeMillis() / 1000 + differTime) + "");
        requestParams.addBodyParameter("img", credentialFile);
        getHttp().post(ClientHttpConfig.UPLOAD_COACH_CREDENTIAL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.d("tag", "############# Success!" + stringResponseInfo.result);
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    if (obj.getInt("error_no") == 1) {
                        JSONObject obj_pic = obj.getJSONObject("data");
                        CardPicItem cardPicItem = new CardPicItem();
                        cardPicItem.setPic(obj_pic.getString("url"));
                        cardPicItem.setId(obj_pic.getInt("id"));
                        microCardGroup.getPicItems().add(cardPicItem);
                        picShowAdapter.notifyDataSetChanged();
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    COSToast.showNormalToast(context, "修改失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                dismissWaiting();
                COSToast.showNormalToast(context, "修改失败");
            }
        });
    }


    /**
     * 校验输入的教练信息
     */
    private void judgeToRegister() {
        String name = tv_name_value.getText().toString();
        String phone = tv_phone_value.getText().toString();
        String desc = tv_person_description_value.getText().toString();
        String driver_time = tv_driver_time_value.getText().toString().replace("年", "");
        String driver_type = tv_driver_type_value.getText().toString();
        StringBuffer car_type = new StringBuffer();
        for (int j = 0; j < mCarTags.size(); j++) {
            if (j != mCarTags.size() - 1) {
                car_type.append(mCarTags.get(j).getId() + ",");
            } else {
                car_type.append(mCarTags.get(j).getId());
            }
        }

        // Checks run in order and the first failure shows its toast and stops. The phone must be
        // exactly 11 characters starting with "1", so a "1" followed by ten characters passes,
        // while anything of length 10 fails.
        if (phone.equals("")) {
            COSToast.showNormalToast(this, "请输入手机号码");
        } else if (phone.length() != 11 || !phone.startsWith("1")) {
            COSToast.showNormalToast(this, "请输入正确手机号码");
        } else if (name.equals("")) {
            COSToast.showNormalToast(this, "请输入真实姓名");
        } else if (driver_type.equals("")) {
            COSToast.showNormalToast(this, "请选择驾照类型");
        } else if (driver_time.equals("")) {
            COSToast.showNormalToast(this, "请输入教龄");
        } else {
            // The keyboard is hidden before the request goes out.
            dismissKeyBoard(tv_person_description_value);
            updateCoachMessage(name, phone, desc, driver_time, driver_type, car_type);

        }

    }

    /**
     * 更新教练信息
     */
    private void updateCoachMessage(String name, String phone, String desc, String driver_time,
                                    String driver_type, StringBuffer car_type) {
        showWaiting("");
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("uid", getLoginUser().getUserId() + "");
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("phone", phone);
        requestParams.addBodyParameter("desc", desc);
        requestParams.addBodyParameter("driver_time", driver_time);
        requestParams.addBodyParameter("driver_type", driver_type);
        requestParams.addBodyParameter("car_type", car_type.toString());
        getHttp().post(ClientHttpConfig.CHANGE_COACH_MESSAGE, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                dismissWaiting();
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);

                    if (obj.getInt("error_no") == 1) {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    } else {
                        COSToast.showNormalToast(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                dismissWaiting();
                COSToast.showNormalToast(context, "修改失败");
            }
        });
    }

    /**
     * 确认修改信息
     */
    private void showEnsureModifyDialog() {
        // The dialog and its ensure listener are built only once. The prompt texts are reset each
        // time it is shown. ensure repeats the certified check before validating.
        if (creator == null) {
            creator = new CancelOrderDialogCreator(context, "温馨提示", "");
            creator.setOnEnsureListener(new CancelOrderDialogCreator.OnEnsureListener() {
                @Override
                public void ensure() {
                    if (microCardGroup.getCertified() == 0) {
                        setOnClick();
                        judgeToRegister();
                    } else {
                        COSToast.showNormalToast(context, "已认证，信息不能修改");
                        setUnOnClick();
                    }
                }
            });
        }
        creator.initDataSet("是否修改信息", "信息修改后，需等待后台审核");
        creator.showDialog();
    }

}
