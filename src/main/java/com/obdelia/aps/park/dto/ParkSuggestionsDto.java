/*
 * Holds the parking advice for one flight, requested by flightId under operate=queryParkOptions:
 * flight number, airport, title, and the advised park, area and extra information.
 */
package com.obdelia.aps.park.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class ParkSuggestionsDto extends BaseDto {
    public static final String PATH = "/airport_platform/rest/myFocus?operate=queryParkOptions&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightId={flightId}";

    public String flightNo;

    public String airport;

    public String flightTitle;

    public String advisePark;

    public String adviseArea;

    public String adviseInfo;
}
