/*
 * Button handler that reports the search dialog as closed, with code 0, only when its stopOnCancel
 * flag is set and a player controller is attached; otherwise it does nothing.
 */
package app.subtitle;

import android.content.DialogInterface;

import app.player.page.DialogHost;

/**
 * 对话框按钮回调：若 stopOnCancel 为真，则通知播放控制器。
 */
public class NoneSelectClickListener implements DialogInterface.OnClickListener {
    /**
     * 拥有者对象。
     */
    public final SubtitleSearchDialog owner;

    public NoneSelectClickListener(SubtitleSearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.stopOnCancel) {
            DialogHost controller = owner.playerController;
            if (controller != null) {
                ((DialogHost) controller).onDialogClosed(0);
            }
        }
    }
}
