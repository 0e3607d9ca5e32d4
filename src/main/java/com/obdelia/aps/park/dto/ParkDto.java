/*
 * Holds the parkCondition response as a list of floors, each carrying its own list of areas, plus
 * a warm-tips text.
 */
package com.obdelia.aps.park.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ParkDto extends BaseDto {
    public static final String PATH = "/airport_platform/rest/parkHelp?operate=parkCondition&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}";

    public Floor[] floorList;

    public static class Floor {
        public String floor;

        public Area[] areaList;
    }

    public static class Area {
        public String area;
    }

    public String warmTips;
}
