/*
 * Callbacks a listener implements to receive a time, an enable flag, a direction byte, power
 * levels, heating temperature and time, pushed commands, care interactions and plain events.
 */
package com.elbelix.smartbra.activity.listener;

import com.elbelix.smartbra.vo.push.Interact;

public interface OnDirectionListener {
    void onTime(int time);

    void onEnable(boolean startMassage);

    void onNewDirect(byte dir);

    void onPower(int powerProgress);

    void onHeating(float temperature, int heatingTime);

    void onMassageCmdPush(String cmd);

    void onAcceptCare(Interact interact);

    void oCancelCare();

    void onRightPower(int powerProgress);

    void onShutDown();

    void onInputDeviceCode();

    void onClickConnectBtn();
}
