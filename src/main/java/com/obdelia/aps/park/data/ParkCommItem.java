/*
 * Lists the three parking menu entries, each pairing a fixed integer id with the string resource
 * used as its label.
 */
package com.obdelia.aps.park.data;

import com.obdelia.aps.R;

public class ParkCommItem {
    public static final int SAVESPACES = 0;
    public static final int MYPARKING = 1;
    public static final int PARKINGSITUATION = 2;

    public int id;
    public int textRes;

    /**
     * The array order matches the id values 0, 1 and 2, so items[MYPARKING] is the entry whose id
     * is MYPARKING.
     */
    public static ParkCommItem[] items = {
            new ParkCommItem(SAVESPACES, R.string.park_savespaces),
            new ParkCommItem(MYPARKING, R.string.park_myparking),
            new ParkCommItem(PARKINGSITUATION, R.string.park_parkingsituation)
    };

    public ParkCommItem(int id, int textRes) {
        this.id = id;
        this.textRes = textRes;
    }
}
