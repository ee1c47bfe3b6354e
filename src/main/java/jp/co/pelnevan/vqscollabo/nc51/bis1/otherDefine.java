/*
 * Integer codes built from a base of 1000, with two derived codes at 1010 and 1020.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

public class otherDefine {
    static final int CLASS_CTest2Thread                     = 1000;
    static final int CLASS_METHOD_CTest2Thread_GetVML2GetMaterial  = CLASS_CTest2Thread +10;
    static final int CLASS_METHOD_CTest2Thread_FuncTool_VMLDl      = CLASS_CTest2Thread +20;

}
