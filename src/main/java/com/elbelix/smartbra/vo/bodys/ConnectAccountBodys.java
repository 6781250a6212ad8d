/*
 * Holds related accounts as a list of ConnectAccountInfo; it does not extend Callback, so it
 * carries no status fields.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;

import java.util.ArrayList;

/**
 * ConnectAccountBodys
 */
public class ConnectAccountBodys {


    public ArrayList<ConnectAccountInfo> relates;
}
