/*
 * Reuses the parent's bottom dialog and click routing with its own layout, which must also contain
 * the tv_modify and tv_cancel rows.
 */
package com.daltevio.view;

import com.daltevio.R;

/**
 * 名片图片删除选择弹出窗口构建者：同约车安排修改选择弹窗，行文字为“删除”，modify() 删除图片
 *
 */
public class CardModifyDeleteDialogCreator extends AppointmentModifySelDialogCreator {

    public CardModifyDeleteDialogCreator() {
        super(R.layout.dialog_card_modify_delete);
    }
}
