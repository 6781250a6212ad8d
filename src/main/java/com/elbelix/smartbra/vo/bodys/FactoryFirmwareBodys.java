/*
 * Response whose bodys is a list of FactoryFirmwareInfo entries; the list stays null until
 * assigned.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.FactoryFirmwareInfo;

import java.util.ArrayList;

/**
 * FactoryFirmwareBodys
 */
public class FactoryFirmwareBodys extends Callback {


    public ArrayList<FactoryFirmwareInfo> bodys;
}
