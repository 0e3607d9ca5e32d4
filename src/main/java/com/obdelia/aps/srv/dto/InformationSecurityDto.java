/*
 * Response for the checkNote query, which takes only the device, user and session values; each
 * entry pairs a title with a content URL.
 */
package com.obdelia.aps.srv.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class InformationSecurityDto extends BaseDto {
  public static final String PATH = "/airport_platform/rest/airService?operate=checkNote&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}";
  
  public InformationSecurity[] list;
  
  public static class InformationSecurity {
    public String title;
    public String contentURL;
  }
}
