/*
 * Response body for the map-detail request, which is keyed by airport, terminal and twoClass.
 * Floor entries appear both at the top level and nested inside each MapDetail.
 */
package com.obdelia.aps.map.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class MapDetailDto extends BaseDto {
    public static final String PATH = "/airport_platform/rest/restAirMapResource?operate=getMapDetail&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}&twoClass={twoClass}";

    public MapDetail[] list;

    public Floor[] floorList;

    public static class MapDetail {

        public int start;

        public int pageSize;

        public String name;

        /**
         * The same Floor type as the top-level floorList, so both lists can go to the same
         * consumers.
         */
        public Floor[] floorList;
    }

    public static class Floor {

        public String twoClass;

        public String idPoi;

        public String address;

        /**
         * The coordinates are text. MapDetailFirstFragment parses them with Float.parseFloat, so a
         * value that is not numeric fails only at that point.
         */
        public String y;

        public String x;

        public String name;

        public String logo;

        public String idBuild;

        public String poiNo;
    }
}
