/*
 * Pairs each service-management type id with the string resource for its label, and keeps one
 * fixed item per type in a static array.
 */
package com.obdelia.aps.mnt.data;

import com.obdelia.aps.R;

/**
 * <p/> 服务管理的底层item界面的实体
 */
public class MntCommItem {

    public static final int VALUEMACHINE = 0; //数值机调整
    public static final int SECURITY = 1; //安检
    public static final int BOARDING = 2; //登机
    public static final int TAX = 3; //出租车

    /**
     * Each entry sits at the index equal to its id, 0 to 3, so items[id] gives the entry for that
     * id.
     */
    public static MntCommItem[] items = {
            new MntCommItem(VALUEMACHINE, R.string.mnt_valuemachine),
            new MntCommItem(SECURITY, R.string.mnt_security),
            new MntCommItem(BOARDING, R.string.mnt_boarding),
            new MntCommItem(TAX, R.string.mnt_tax),
    };

    /**
     * 服务类型id
     */
    public int id;
    /**
     * string 资源
     */
    public int textRes;

    public MntCommItem(int id, int textRes) {
        this.id = id;
        this.textRes = textRes;
    }
}
