/*
 * Response for the airportCommonSense query for one airport. Each entry holds a code, title,
 * picture URL and content URL; AirportServiceAdapter shows the title and picture.
 */
package com.obdelia.aps.srv.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class AirportServiceDto extends BaseDto {
  public static final String PATH = "/airport_platform/rest/airService?operate=airportCommonSense&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}";
  
  public Service[] list;
  
  public static class Service {
    public String serviceCode;
    public String title;
    public String pictureUrl;
    public String contentURL;
  }
}
