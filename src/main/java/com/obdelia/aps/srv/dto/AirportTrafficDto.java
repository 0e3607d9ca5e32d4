/*
 * Response for the airTrans query for one airport. Each entry holds a code, title, picture URL and
 * content URL; AirportTrafficAdapter shows the title and picture.
 */
package com.obdelia.aps.srv.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class AirportTrafficDto extends BaseDto {
  public static final String PATH = "/airport_platform/rest/airService?operate=airTrans&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}";
  
  public Traffic[] list;
  
  public static class Traffic {
    public String serviceCode;
    public String title;
    public String pictureUrl;
    public String contentURL;
  }
}
