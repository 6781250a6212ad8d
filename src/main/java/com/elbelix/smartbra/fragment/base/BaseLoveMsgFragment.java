/*
 * Lets subclasses handle only onAcceptLove, by giving the massage, interaction and acceptance
 * callbacks empty bodies.
 */
package com.elbelix.smartbra.fragment.base;

import com.elbelix.smartbra.vo.push.Interact;

public abstract class BaseLoveMsgFragment extends BasePushMsgFragment {


    @Override
    public void onMassageCmd(String data) {
    }

    @Override
    public void onBoMiMsgCome(Interact interact, String sourceData) {
    }

    @Override
    public void onAccepted(boolean isAccept) {
    }
}
