/*
 * Empty class that declares no fields, no methods and no supertype beyond Object.
 */
package com.elbelix.smartbra.widget;

public class CharView  {

}
