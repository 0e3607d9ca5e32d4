/*
 * Response for the commonPhones query for one airport; each list entry pairs an address with a
 * phone number.
 */
package com.obdelia.aps.srv.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class PhoneDto extends BaseDto {
  public static final String PATH = "/airport_platform/rest/airService?operate=commonPhones&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}";
  
  public PhoneInfo[] list;
  
  public static class PhoneInfo {
    public String address;
    public String tel;
  }
}
